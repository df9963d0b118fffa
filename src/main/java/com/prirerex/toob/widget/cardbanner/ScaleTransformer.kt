package com.prirerex.toob.widget.cardbanner

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/**
 * Card look: the centred page at full size, the side pages scaled down.
 */
class ScaleTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        // In a padded pager the centred page sits at paddingLeft / clientWidth, not at 0
        var pos = position
        val pager = page.parent as? ViewPager
        if (pager != null) {
            val clientWidth = pager.measuredWidth - pager.paddingLeft - pager.paddingRight
            if (clientWidth > 0) pos -= pager.paddingLeft.toFloat() / clientWidth
        }
        val scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - minOf(1f, abs(pos)))
        page.scaleX = scale
        page.scaleY = scale
    }

    companion object {
        private const val MIN_SCALE = 0.85f
    }
}
