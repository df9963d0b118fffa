package com.prirerex.toob.widget.cardbanner

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.prirerex.toob.widget.IndicatorView
import com.prirerex.toob.widget.cardbanner.holder.ViewHolder
import com.prirerex.toob.widget.cardbanner.holder.ViewHolderCreator

/**
 * Card banner: a ViewPager showing the side pages at its edges, endless when there are two or more
 * pages, turning on its own every turnDuration ms between startTurning and stopTurning (paused while
 * touched), with page dots at the bottom.
 */
class BannerPager<T> : RelativeLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun interface OnItemClickListener {
        /** position is the index in the page list */
        fun onItemClick(view: View, position: Int)
    }

    private val viewPager = ViewPager(context)
    private val indicator = IndicatorView(context)
    private var turnDuration = 3000L
    private var pages: List<T> = emptyList()
    private var creator: ViewHolderCreator<ViewHolder<*>>? = null
    private var clickListener: OnItemClickListener? = null
    private var turning = false

    private val turnTask = object : Runnable {
        override fun run() {
            if (pages.size > 1) viewPager.currentItem = viewPager.currentItem + 1
            postDelayed(this, turnDuration)
        }
    }

    init {
        clipChildren = false
        viewPager.clipChildren = false
        viewPager.clipToPadding = false
        viewPager.offscreenPageLimit = 2
        addView(viewPager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(indicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(ALIGN_PARENT_BOTTOM)
            addRule(CENTER_HORIZONTAL)
        })
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                if (pages.isNotEmpty()) indicator.setCurrentIndicator(position % pages.size)
            }
        })
    }

    fun setPagerOptions(options: PagerOptions): BannerPager<T> {
        turnDuration = options.turnDuration.toLong()
        viewPager.setPadding(options.prePagerWidth, 0, options.prePagerWidth, 0)
        viewPager.pageMargin = options.pagePadding
        viewPager.setPageTransformer(false, options.pageTransformer)
        indicator.dotSize = options.indicatorSize
        indicator.visibility = options.indicatorVisibility
        (indicator.layoutParams as LayoutParams).bottomMargin = options.indicatorMarginBottom
        indicator.requestLayout()
        return this
    }

    fun setPages(pages: List<T>, creator: ViewHolderCreator<ViewHolder<*>>) {
        this.pages = pages
        this.creator = creator
        viewPager.adapter = BannerAdapter()
        indicator.setIndicatorCount(pages.size)
        indicator.setCurrentIndicator(0)
        // Start in the middle of the endless range, on the first page, so both directions work
        viewPager.setCurrentItem(if (pages.size > 1) pages.size * LOOP / 2 else 0, false)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        clickListener = listener
    }

    fun startTurning() {
        turning = true
        removeCallbacks(turnTask)
        postDelayed(turnTask, turnDuration)
    }

    fun stopTurning() {
        turning = false
        removeCallbacks(turnTask)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> removeCallbacks(turnTask)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (turning) startTurning()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (turning) startTurning()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(turnTask)
        super.onDetachedFromWindow()
    }

    private inner class BannerAdapter : PagerAdapter() {

        override fun getCount(): Int = if (pages.size > 1) pages.size * LOOP else pages.size

        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        @Suppress("UNCHECKED_CAST")
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val index = position % pages.size
            val holder = creator!!.createViewHolder() as ViewHolder<T>
            val view = holder.itemView
            holder.onBindView(view, pages[index], index)
            view.setOnClickListener { clickListener?.onItemClick(it, index) }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }

    companion object {
        // The endless range is LOOP rounds of the page list
        private const val LOOP = 300
    }
}
