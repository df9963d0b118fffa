package com.prirerex.toob.utils.glide

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

object GlideUtils {

    /**
     * Loads url into imageView; the placeholder (when given) shows while loading and on error.
     * A null context falls back to the view's own.
     */
    fun showImageView(context: Context?, placeholder: Int?, url: String?, imageView: ImageView) {
        var options = RequestOptions()
        if (placeholder != null) {
            options = options.placeholder(placeholder).error(placeholder)
        }
        Glide.with(context ?: imageView.context)
            .load(url)
            .apply(options)
            .into(imageView)
    }
}
