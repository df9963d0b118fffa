package com.prirerex.toob.utils.picture

import android.app.Activity
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType

object PictureSelectUtils {

    /**
     * Opens the picker for up to maxSelectable images; the result comes back to the activity's
     * onActivityResult with requestCode (read it with Matisse.obtainResult / obtainPathResult).
     */
    fun SelectSystemPhoto(activity: Activity, requestCode: Int, maxSelectable: Int) {
        Matisse.from(activity)
            .choose(MimeType.ofImage())
            .maxSelectable(maxSelectable)
            .forResult(requestCode)
    }
}
