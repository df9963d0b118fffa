/*
 * Offers two options as radio buttons and reports the choice immediately: checking one posts a
 * SexEvent with 1 or 2 on RxBus and closes the dialog. There is no confirm button.
 */
package com.prirerex.toob.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.RadioGroup
import com.prirerex.toob.R
import com.prirerex.toob.event.SexEvent
import com.hwangjr.rxbus.RxBus

class SexDialog(activity: Activity) : Dialog(activity, R.style.dialog_d),
    RadioGroup.OnCheckedChangeListener {
    /**
     * Set only just before posting, so its starting 0 is never sent.
     */
    private var type = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sex)
        val window = window!!
        window.attributes.gravity = Gravity.CENTER
        window.setBackgroundDrawableResource(android.R.color.transparent)
        initView()
        initData()
        findViewById<RadioGroup>(R.id.tab_layout).setOnCheckedChangeListener(this)

    }

    /**
     * Because onCreate runs within the first super.show(), these settings win over the centered
     * gravity set there, placing the dialog full width at the bottom.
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

    /**
     * Any other checked id is ignored and leaves the dialog open.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rb_1 -> {
                type = 1
                RxBus.get().post(
                    SexEvent(
                        type
                    )
                )
                dismiss()
            }
            R.id.rb_2 -> {
                type = 2
                RxBus.get().post(
                    SexEvent(
                        type
                    )
                )
                dismiss()
            }
        }
    }

    private fun initView() {

    }

    private fun initData() {

    }
}
