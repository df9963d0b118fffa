package com.prirerex.toob.utils

import android.content.Context
import android.graphics.Bitmap

object BlurUtil {

    /**
     * A blurred copy of sentBitmap: three box-blur passes each way (close to a Gaussian blur of
     * the given radius in px). The source bitmap is left as it is.
     */
    fun fastblur(context: Context, sentBitmap: Bitmap, radius: Int): Bitmap {
        val bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true)
        if (radius < 1) return bitmap
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        val tmp = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        repeat(3) {
            boxBlur(pixels, tmp, w, h, radius, true)
            boxBlur(tmp, pixels, w, h, radius, false)
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        return bitmap
    }

    /**
     * One pass along rows (horizontal) or columns: each pixel becomes the mean of the 2r+1 pixels
     * around it, edge pixels repeated past the border.
     */
    private fun boxBlur(src: IntArray, dst: IntArray, w: Int, h: Int, r: Int, horizontal: Boolean) {
        val lines = if (horizontal) h else w
        val len = if (horizontal) w else h
        val div = 2 * r + 1
        for (line in 0 until lines) {
            fun at(i: Int): Int {
                val c = if (i < 0) 0 else if (i >= len) len - 1 else i
                return if (horizontal) src[line * w + c] else src[c * w + line]
            }
            var sa = 0
            var sr = 0
            var sg = 0
            var sb = 0
            for (i in -r..r) {
                val p = at(i)
                sa += p ushr 24
                sr += (p shr 16) and 0xff
                sg += (p shr 8) and 0xff
                sb += p and 0xff
            }
            for (i in 0 until len) {
                val out = ((sa / div) shl 24) or ((sr / div) shl 16) or ((sg / div) shl 8) or (sb / div)
                if (horizontal) dst[line * w + i] = out else dst[i * w + line] = out
                val old = at(i - r)
                val new = at(i + r + 1)
                sa += (new ushr 24) - (old ushr 24)
                sr += ((new shr 16) and 0xff) - ((old shr 16) and 0xff)
                sg += ((new shr 8) and 0xff) - ((old shr 8) and 0xff)
                sb += (new and 0xff) - (old and 0xff)
            }
        }
    }
}
