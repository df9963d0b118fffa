package com.prirerex.toob.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.prirerex.toob.R

/**
 * Page dots under a ViewPager: one dot per page, the current one in the primary colour.
 */
class IndicatorView : View {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var count = 0
    private var current = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val normalColor = ContextCompat.getColor(context, R.color.color_line)
    private val selectedColor = ContextCompat.getColor(context, R.color.colorPrimary)

    // Dot diameter and the gap between dots, in px
    var dotSize = (6 * resources.displayMetrics.density).toInt()
        set(value) {
            field = value
            requestLayout()
        }
    private val dotGap get() = dotSize

    fun setIndicatorCount(count: Int) {
        this.count = count
        if (current >= count) current = 0
        requestLayout()
        invalidate()
    }

    fun setCurrentIndicator(position: Int) {
        current = position
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = paddingLeft + paddingRight + if (count > 0) count * dotSize + (count - 1) * dotGap else 0
        val h = paddingTop + paddingBottom + dotSize
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        if (count <= 0) return
        // The row of dots is centred in the view
        val rowWidth = count * dotSize + (count - 1) * dotGap
        val r = dotSize / 2f
        var cx = (width - rowWidth) / 2f + r
        val cy = height / 2f
        for (i in 0 until count) {
            paint.color = if (i == current) selectedColor else normalColor
            canvas.drawCircle(cx, cy, r, paint)
            cx += dotSize + dotGap
        }
    }
}
