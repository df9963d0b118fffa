package com.prirerex.toob

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The view and every view below it. */
fun viewTree(v: View): List<View> =
    listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { viewTree(v.getChildAt(it)) } else emptyList()

/** The non-empty texts shown in this view and below it, in layout order. */
fun View.texts() = viewTree(this).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotEmpty() }

/** Taps the clickable row or view that shows this text. */
fun View.tap(text: String) {
    var v: View = viewTree(this).filterIsInstance<TextView>().first { it.text.toString() == text }
    while (!v.hasOnClickListeners()) v = v.parent as View
    v.performClick()
}

/** Starts a pull (refresh or load-more) once the last one has settled, and lets its animation run out. */
fun pull(layout: SmartRefreshLayout, action: (SmartRefreshLayout) -> Boolean): Boolean {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    val started = action(layout)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    return started
}
