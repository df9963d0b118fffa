package com.prirerex.toob.utils.picture

import android.app.Activity
import android.net.Uri
import com.yalantis.ucrop.UCrop
import java.io.File

object PictureCropUtils {

    /**
     * Square crop with a round mask (for the avatar). The result comes back to the activity with
     * UCrop.REQUEST_CROP; UCrop.getOutput gives the cropped file in the cache dir.
     */
    fun cropCirclePicture(activity: Activity, source: Uri) {
        val destination = Uri.fromFile(File(activity.cacheDir, "crop_${System.currentTimeMillis()}.jpg"))
        val options = UCrop.Options()
        options.setCircleDimmedLayer(true)
        options.setShowCropFrame(false)
        options.setShowCropGrid(false)
        UCrop.of(source, destination)
            .withAspectRatio(1f, 1f)
            .withOptions(options)
            .start(activity)
    }
}
