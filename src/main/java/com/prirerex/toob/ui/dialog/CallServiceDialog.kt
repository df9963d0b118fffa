/*
 * Shows a service phone number in a centered dialog with a transparent window background. One
 * button closes the dialog, and the other hands the number to the system dialer.
 */
package com.prirerex.toob.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.prirerex.toob.R

class CallServiceDialog(var activity: Activity,var servicePhone: String) : Dialog(activity, R.style.dialog_d) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_call_service)
        val window = window!!
        window.attributes.gravity = Gravity.CENTER
        window.setBackgroundDrawableResource(android.R.color.transparent)

        initView()

    }

    private fun initView() {
        findViewById<TextView>(R.id.content).text = servicePhone
        findViewById<TextView>(R.id.btn2).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.btn1).setOnClickListener {
            //Android调用系统的电话拨打功能
            var intent = Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL only opens the dialer with the number filled in, so the user still
            // places the call and no call permission is needed. This dialog is not dismissed
            // afterwards.
            intent.data = Uri.parse("tel:" + servicePhone)
            activity.startActivity(intent)
        }
    }
}
