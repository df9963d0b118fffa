package com.prirerex.toob.widget.cardbanner

import android.content.Context
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Settings of a BannerPager; sizes are in px. Made with PagerOptions.Builder.
 */
class PagerOptions private constructor() {
    // Time between two automatic turns, in ms
    var turnDuration = 3000
    var pageTransformer: ViewPager.PageTransformer? = null
    var indicatorSize = 0
    // Gap between two pages
    var pagePadding = 0
    // Visible width of the previous and the next page at each side
    var prePagerWidth = 0
    var indicatorVisibility = View.VISIBLE
    var indicatorMarginBottom = 0

    class Builder(context: Context) {
        private val options = PagerOptions().apply {
            val density = context.resources.displayMetrics.density
            indicatorSize = (6 * density).toInt()
            indicatorMarginBottom = (8 * density).toInt()
        }

        fun setTurnDuration(duration: Int) = apply { options.turnDuration = duration }

        fun setPageTransformer(transformer: ViewPager.PageTransformer) = apply { options.pageTransformer = transformer }

        fun setIndicatorSize(size: Int) = apply { options.indicatorSize = size }

        fun setPagePadding(padding: Int) = apply { options.pagePadding = padding }

        fun setPrePagerWidth(width: Int) = apply { options.prePagerWidth = width }

        fun setIndicatorVisibility(visibility: Int) = apply { options.indicatorVisibility = visibility }

        fun setIndicatorMarginBottom(margin: Int) = apply { options.indicatorMarginBottom = margin }

        fun build(): PagerOptions = options
    }
}
