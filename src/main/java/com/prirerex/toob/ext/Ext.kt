package com.prirerex.toob.ext

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir

/**
 * Puts the view under LoadSir (callbacks set up in App); onRetry runs when the user taps the
 * error or empty page.
 */
fun LoadServiceInit(view: View, onRetry: () -> Unit): LoadService<Any> {
    return LoadSir.getDefault().register<Any>(view) { onRetry() }
}

@JvmName("LoadServiceInitExt")
fun View.LoadServiceInit(onRetry: () -> Unit): LoadService<Any> = LoadServiceInit(this, onRetry)

fun Activity.hideSoftKeyboard() {
    val view = currentFocus ?: window.decorView
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

@JvmName("hideSoftKeyboardOf")
fun hideSoftKeyboard(activity: Activity?) {
    activity?.hideSoftKeyboard()
}

/**
 * Item click that ignores a repeat within interval ms (no double opening of a screen).
 */
fun BaseQuickAdapter<*, *>.setNbOnItemClickListener(
    interval: Long = 500,
    block: (adapter: BaseQuickAdapter<*, *>, view: View, position: Int) -> Unit
) {
    var lastClick: Long? = null
    setOnItemClickListener { adapter, view, position ->
        val now = SystemClock.elapsedRealtime()
        if (lastClick == null || now - lastClick!! >= interval) {
            lastClick = now
            block(adapter, view, position)
        }
    }
}

/**
 * Child-view click (ids given by addChildClickViewIds) that ignores a repeat within interval ms.
 */
fun BaseQuickAdapter<*, *>.setNbOnItemChildClickListener(
    interval: Long = 500,
    block: (adapter: BaseQuickAdapter<*, *>, view: View, position: Int) -> Unit
) {
    var lastClick: Long? = null
    setOnItemChildClickListener { adapter, view, position ->
        val now = SystemClock.elapsedRealtime()
        if (lastClick == null || now - lastClick!! >= interval) {
            lastClick = now
            block(adapter, view, position)
        }
    }
}
