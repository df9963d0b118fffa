/*
 * Loads each banner page's image through GlideUtils with a placeholder drawable, passing the path
 * on in its string form.
 */
package com.prirerex.toob.utils

import android.content.Context
import android.widget.ImageView
import com.prirerex.toob.R
import com.prirerex.toob.utils.glide.GlideUtils
import com.youth.banner.loader.ImageLoader

/**
 * Banner pages: the path is an image URL.
 */
class BannerImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any, imageView: ImageView) {
        GlideUtils.showImageView(context, R.mipmap.ic_placeholder_2_1, path.toString(), imageView)
    }
}
