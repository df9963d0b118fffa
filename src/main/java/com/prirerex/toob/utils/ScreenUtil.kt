package com.prirerex.toob.utils

import android.content.res.Resources

object ScreenUtil {

    /** screen width in px */
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels
}
