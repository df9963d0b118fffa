/*
 * Lets the user pick a payment option and reports it as a PayTypeEvent on RxBus. Back presses and
 * outside touches are disabled, so the dialog closes only through the close icon (posting 0) or
 * the confirm button (posting the chosen code). The radio listener only records the choice.
 */
package com.prirerex.toob.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.prirerex.toob.R
import com.prirerex.toob.event.PayTypeEvent
import com.hwangjr.rxbus.RxBus

class PayTypeDialog(activity: Activity) : Dialog(activity, R.style.dialog_d),
    RadioGroup.OnCheckedChangeListener {
    /**
     * Stays 0 until a radio is checked, so confirming with nothing chosen posts the same 0 as
     * closing.
     */
    private var type = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pay_order)
        val window = window!!
        window.attributes.gravity = Gravity.CENTER
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        window.setBackgroundDrawableResource(android.R.color.transparent)
        initView()
        initData()
        findViewById<RadioGroup>(R.id.tab_layout).setOnCheckedChangeListener(this)

    }

    /**
     * onCreate runs inside the first super.show(), so these attributes are applied afterwards and
     * override its centered gravity; the dialog ends up full width at the bottom.
     */
    override fun show() {
        super.show()
        val window = window!!
        val params = window.attributes
        params.gravity = Gravity.BOTTOM
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            // Radio ids map in reverse order: rb_0 to 3, rb_1 to 2, rb_2 to 1.
            R.id.rb_0 -> {
                type = 3
            }
            R.id.rb_1 -> {
                type = 2

            }
            R.id.rb_2 -> {
                type = 1
            }
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.close).setOnClickListener {
            RxBus.get().post(
                PayTypeEvent(
                    0
                )
            )
            dismiss()
        }
        findViewById<TextView>(R.id.btn).setOnClickListener {
            RxBus.get().post(
                PayTypeEvent(
                    type
                )
            )
            dismiss()
        }
    }

    private fun initData() {

    }
}
