package com.prirerex.toob.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Layout manager of the exam pages. Swiping is switched off, so the question only changes through
 * scrollToPosition from the page's own buttons.
 */
class CustomLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun canScrollHorizontally(): Boolean = false

    override fun canScrollVertically(): Boolean = false
}
