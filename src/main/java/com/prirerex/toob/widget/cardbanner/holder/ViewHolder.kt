package com.prirerex.toob.widget.cardbanner.holder

import android.view.View

/**
 * One page of a BannerPager: holds the page view and binds a data item into it.
 */
abstract class ViewHolder<T>(val itemView: View) {

    /** position is the index of data in the page list */
    abstract fun onBindView(view: View, data: T, position: Int)
}
