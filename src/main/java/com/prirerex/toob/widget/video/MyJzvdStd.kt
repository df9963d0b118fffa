package com.prirerex.toob.widget.video

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.jzvd.JzvdStd
import com.hwangjr.rxbus.RxBus
import com.prirerex.toob.R
import com.prirerex.toob.event.PasueOrStartEvent

/**
 * Course player: JzvdStd with its own back, share and start buttons, the audio/video switch and a
 * background image (the blurred cover in audio mode). Reports its state changes to a
 * PlayFinishListener and posts PasueOrStartEvent (0 paused, 1 playing).
 */
class MyJzvdStd : JzvdStd {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    interface PlayFinishListener {
        fun playFinish()
        fun normal()
        fun fullScreen()
        fun onTouchUp()
        fun start()
        fun onPause()
    }

    private var playFinishListener: PlayFinishListener? = null

    val tvSwitch: TextView get() = findViewById(R.id.tv_switch)
    val back: ImageView get() = findViewById(R.id.video_back)
    val shareIcon: ImageView get() = findViewById(R.id.video_share)
    // Start button shown before anything is playing
    val star: ImageView get() = findViewById(R.id.video_star)
    val backGroundImage: ImageView get() = findViewById(R.id.video_bg)

    override fun getLayoutId(): Int = R.layout.layout_my_jzvd_std

    fun setPlayFinishListener(listener: PlayFinishListener) {
        playFinishListener = listener
    }

    // Also reached through reset()
    override fun onStateNormal() {
        super.onStateNormal()
        star.visibility = View.VISIBLE
        playFinishListener?.normal()
    }

    override fun onStatePreparing() {
        super.onStatePreparing()
        star.visibility = View.GONE
    }

    override fun onStatePlaying() {
        super.onStatePlaying()
        star.visibility = View.GONE
        playFinishListener?.start()
        RxBus.get().post(PasueOrStartEvent(1))
    }

    override fun onStatePause() {
        super.onStatePause()
        playFinishListener?.onPause()
        RxBus.get().post(PasueOrStartEvent(0))
    }

    override fun onStateAutoComplete() {
        super.onStateAutoComplete()
        RxBus.get().post(PasueOrStartEvent(0))
        playFinishListener?.playFinish()
    }

    override fun gotoFullscreen() {
        super.gotoFullscreen()
        playFinishListener?.fullScreen()
    }

    override fun touchActionUp() {
        super.touchActionUp()
        playFinishListener?.onTouchUp()
    }
}
