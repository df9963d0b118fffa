/*
 * Provides a full-width comment input anchored to the bottom of the screen. The caller builds it
 * with an optional name to reply to and registers a listener through setListener; on send, the
 * listener receives the typed text and the dialog closes. The hint switches between a
 * reply-to-name text and a general prompt depending on whether name is empty, and the edit box
 * takes focus on creation. showSoftInput is a separate call for bringing up the keyboard.
 */
package com.prirerex.toob.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.prirerex.toob.R

class EditCommentDialog : Dialog {

    private var onButtonListener: OnButtonListener? = null
    private var mContext: Context? = null
    /**
     * An empty value selects the general hint; the two-argument constructor leaves it empty.
     */
    private var name: String = ""

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        this.mContext = context
    }

    constructor(context: Context, themeResId: Int, name: String) : super(context, themeResId) {
        this.mContext = context
        this.name = name
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_edit_comment)
        val dialogWindow = window!!
        val lp = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT // 宽度
        lp.horizontalMargin = 0.0f;
        dialogWindow.attributes = lp
        dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogWindow.decorView.setPadding(0, 0, 0, 0)
        dialogWindow.setGravity(Gravity.BOTTOM)
        if ("" != name) {
            findViewById<EditText>(R.id.editCommentDialog).hint = "回复给：$name"
        } else {
            findViewById<EditText>(R.id.editCommentDialog).hint = "写下你的感想吧"
        }
        findViewById<TextView>(R.id.tvSendCommentDialog).setOnClickListener {
            // setListener must have been called before send is tapped, since the listener is
            // force-unwrapped here; empty text is passed on unchecked.
            onButtonListener!!.onSendDialog(findViewById<EditText>(R.id.editCommentDialog).text.toString())
            dismiss()
        }

        findViewById<EditText>(R.id.editCommentDialog).requestFocus()
    }

    fun setListener(onButtonListener: OnButtonListener): EditCommentDialog {
        this.onButtonListener = onButtonListener
        return this
    }

    fun showSoftInput(mContext: Context) {
        val imm =
            mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput flips the keyboard's state, so calling this while the keyboard is
        // already shown hides it.
        imm.toggleSoftInput(
            0,
            InputMethodManager.HIDE_NOT_ALWAYS
        )
    }

    interface OnButtonListener {
        fun onSendDialog(editsString: String)
    }
}
