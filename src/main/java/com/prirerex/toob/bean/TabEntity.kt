/*
 * Wraps a title and selected/unselected icon values as a flyco CustomTabEntity, returning them
 * unchanged.
 */
package com.prirerex.toob.bean

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * Only the title can be reassigned from outside.
 */
class TabEntity(var title: String, private var selectedIcon: Int, private var unSelectedIcon: Int) : CustomTabEntity {
    override fun getTabTitle(): String {
        return title
    }

    override fun getTabSelectedIcon(): Int {
        return selectedIcon
    }

    override fun getTabUnselectedIcon(): Int {
        return unSelectedIcon
    }
}
