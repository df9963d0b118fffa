/*
 * Home-screen popup that cannot be closed by touching outside it. Two links open agreement pages
 * in H5UrlActivity, and the two buttons post a MainFEvent carrying true or false on RxBus and then
 * close, leaving the response to whoever subscribes.
 */
package com.prirerex.toob.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.prirerex.toob.R
import com.prirerex.toob.event.MainFEvent
import com.prirerex.toob.ui.activity.H5UrlActivity
import com.hwangjr.rxbus.RxBus

/**
 * 首页弹窗
 */
class MainDialog(activity: Context) : Dialog(activity, R.style.dialog_d) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_main)
        val window = window!!
        window.attributes.gravity = Gravity.CENTER
        window.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(false)
        initView()

    }

    private fun initView() {
        // One Bundle is shared by both link handlers; each click rewrites all three keys, so the
        // second link never keeps the first link's values.
        var bundle=Bundle()
        findViewById<TextView>(R.id.url_1).setOnClickListener {
            bundle.putInt("type", -1)
            bundle.putString("title", "用户协议")
            bundle.putString("url", "http://school.example/UserAgreement.html")
            // The dialog stays open after a page is launched, so the user comes back to it on
            // returning.
            context.startActivity(
                Intent(context, H5UrlActivity::class.java)
                    .putExtras(bundle)
            )
        }
        findViewById<TextView>(R.id.url_2).setOnClickListener {
            bundle.putInt("type", -1)
            bundle.putString("title", "隐私协议")
            bundle.putString("url", "http://school.example/PrivacyPolicy.html")
            context.startActivity(
                Intent(context, H5UrlActivity::class.java)
                    .putExtras(bundle)
            )
        }
        // btn1 posts true and btn2 posts false, each before dismissing.
        findViewById<TextView>(R.id.btn1).setOnClickListener {
            RxBus.get().post(
                MainFEvent(
                    true
                )
            )
            dismiss()
        }
        findViewById<TextView>(R.id.btn2).setOnClickListener {
            RxBus.get().post(
                MainFEvent(
                    false
                )
            )
            dismiss()
        }
    }
}
