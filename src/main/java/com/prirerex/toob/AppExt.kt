package com.prirerex.toob

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.prirerex.toob.utils.MMKVUtil

/**
 * Helpers shared by the screens. Most come both as an extension and as a plain function taking the
 * receiver first; the extensions carry a @JvmName so the two forms don't clash on the JVM.
 */

fun showToast(context: Context, msg: String?) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

fun showToast(fragment: Fragment, msg: String?) {
    // a detached fragment has no context: nothing to show then
    val context = fragment.context ?: return
    showToast(context, msg)
}

@JvmName("showToastExt")
fun Context.showToast(msg: String?) {
    showToast(this, msg)
}

@JvmName("showToastExt")
fun Fragment.showToast(msg: String?) {
    showToast(this, msg)
}

/**
 * A new map of the common request fields on every call; callers add their own keys to it.
 * Holds the login token when one is stored.
 */
fun getCommonMap(context: Context): HashMap<String, Any> {
    val map = HashMap<String, Any>()
    val token = MMKVUtil.decodeString("SP_KEY_TOKEN")
    if (!token.isNullOrEmpty()) {
        map["token"] = token
    }
    return map
}

@JvmName("getCommonMapExt")
fun Context.getCommonMap(): HashMap<String, Any> = getCommonMap(this)

/**
 * The drawable with its bounds set to its own size, ready for setCompoundDrawables.
 */
fun changeBtnDW(context: Context, @DrawableRes res: Int): Drawable? {
    val drawable = ContextCompat.getDrawable(context, res)
    drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
    return drawable
}

@JvmName("changeBtnDWExt")
fun Context.changeBtnDW(@DrawableRes res: Int): Drawable? = changeBtnDW(this, res)

/**
 * Joins the items with ",", e.g. ["A", "C"] -> "A,C".
 */
fun listSplitStr(list: List<String>): String = list.joinToString(",")

/**
 * Sizes a shown dialog's window: 80% of the screen width, height from its content.
 */
fun windowSet(activity: Activity, dialog: Dialog) {
    val window = dialog.window ?: return
    val params = window.attributes
    params.width = (activity.resources.displayMetrics.widthPixels * 0.8f).toInt()
    window.attributes = params
}
