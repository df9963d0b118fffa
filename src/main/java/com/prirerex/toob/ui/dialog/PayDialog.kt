/*
 * Collects a redeem code. The close icon only dismisses, and the confirm button either warns about
 * an empty entry or posts the entered code as a PayCDKEvent on RxBus and closes.
 */
package com.prirerex.toob.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.prirerex.toob.R
import com.prirerex.toob.event.PayCDKEvent
import com.prirerex.toob.showToast
import com.hwangjr.rxbus.RxBus

/**
 * 输入兑换码的
 */
class PayDialog(var activity: Activity) : Dialog(activity, R.style.dialog_d) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pay)
        val window = window!!
        window.attributes.gravity = Gravity.CENTER
        window.setBackgroundDrawableResource(android.R.color.transparent)

        initView()

    }

    private fun initView() {
        findViewById<ImageView>(R.id.close_img).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.btn).setOnClickListener {
            // isTrimEmpty treats whitespace-only input as empty, so "   " shows the prompt and
            // keeps the dialog open; a non-blank code is posted untrimmed, e.g. " AB12 " keeps its
            // spaces.
            if (StringUtils.isTrimEmpty(findViewById<EditText>(R.id.content).text.toString())) {
                showToast(activity, "请填写您的兑换码")
            } else {
                RxBus.get().post(
                    PayCDKEvent(
                        findViewById<EditText>(R.id.content).text.toString()
                    )
                )
                dismiss()
            }

        }
    }
}
