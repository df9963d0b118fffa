package com.prirerex.toob.widget.cardbanner.holder

/**
 * Makes a new holder (and page view) each time the BannerPager needs a page.
 */
interface ViewHolderCreator<out VH : ViewHolder<*>> {
    fun createViewHolder(): VH
}
