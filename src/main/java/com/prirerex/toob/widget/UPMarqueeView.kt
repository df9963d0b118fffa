package com.prirerex.toob.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ViewAnimator

/**
 * Vertical notice marquee: shows one view at a time and flips upwards to the next every 3 s while
 * attached.
 */
class UPMarqueeView : ViewAnimator {
    constructor(context: Context) : super(context) { init() }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init() }

    private val flip = object : Runnable {
        override fun run() {
            showNext()
            postDelayed(this, INTERVAL)
        }
    }

    private fun init() {
        inAnimation = slide(1f, 0f)
        outAnimation = slide(0f, -1f)
    }

    private fun slide(fromY: Float, toY: Float): Animation =
        TranslateAnimation(
            Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
            Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY
        ).apply { duration = 500 }

    /**
     * Replaces the shown views; flipping runs only when there is more than one.
     */
    fun setViews(views: List<View>) {
        removeAllViews()
        for (view in views) {
            addView(view)
        }
        if (views.isNotEmpty()) displayedChild = 0
        restart()
    }

    private fun restart() {
        removeCallbacks(flip)
        if (childCount > 1) postDelayed(flip, INTERVAL)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restart()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(flip)
        super.onDetachedFromWindow()
    }

    companion object {
        private const val INTERVAL = 3000L
    }
}
