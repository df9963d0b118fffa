/*
 * Search input screen that behaves by the type extra. With type 0, the default, a non-blank query
 * opens CourseListActivity and passes the query under search. Any other type hands the query back
 * to the caller as a RESULT_OK result. Types 1 and 2 also set their own hint. The screen then
 * finishes, and cancel finishes it without a result.
 */
package com.prirerex.toob.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import com.blankj.utilcode.util.StringUtils
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.ui.activity.home.CourseListActivity
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseActivity() {

    private var type = 0



    override fun initView() {
        mBaseLayout.visibility = View.GONE
        val extras = intent.extras
        if (null != extras) {
            type = extras.getInt("type")
            if (1 == type) {
                search_title.setHint("输入课程名称")
            } else if (2 == type) {
                search_title.setHint("输入名师昵称")
            }
        }
        // Only the IME search action with non-blank text acts, and blank text leaves the screen
        // open. The listener returns false, so the editor's default action handling still runs.
        search_title.setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!StringUtils.isTrimEmpty(search_title.text.toString())) {
                    if (type == 0) {
                        val bundle = Bundle()
                        bundle.putString("search", search_title.text.toString())
                        val intent = Intent(baseContext, CourseListActivity::class.java).putExtras(bundle)
                        startActivity(intent)
                    } else {
                        val intent = Intent()
                        intent.putExtra("search", search_title.text.toString())
                        setResult(RESULT_OK, intent)
                    }
                    finish()
                }
            }
            false
        }

        cancel.setOnClickListener {
            finish()
        }
    }


    override fun initData() {
    }

    override fun start() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_search
    }
}
