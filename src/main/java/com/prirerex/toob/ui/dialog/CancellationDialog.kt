/*
 * Asks the user to confirm an account cancellation; the cancel button only closes the dialog.
 * Confirming shows a success tip dialog, closes this dialog at once, and schedules the tip's
 * removal 1500 ms later.
 */
package com.prirerex.toob.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.prirerex.toob.R
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

/**
 * 注销账号dialog
 */
class CancellationDialog(var activity: Context) : Dialog(activity, R.style.dialog_d) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_cancellation)
        val window = window!!
        window.attributes.gravity = Gravity.CENTER
        window.setBackgroundDrawableResource(android.R.color.transparent)
        initView()

    }

    private fun initView() {
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.go).setOnClickListener {
           var t=QMUITipDialog.Builder(activity).setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS).setTipWord(
                activity.getString(
                    R.string.tishi8
                )
            ).create()
            t.show()
            // The tip's removal is posted on a view of this dialog rather than waited for, so
            // dismiss() below runs immediately while the tip remains visible until the delayed
            // runnable fires.
            findViewById<TextView>(R.id.content).postDelayed({
                t.dismiss()
            },1500)
            dismiss()
        }
    }
}
