/*
 * Shows a paged list of comments for one subject id, and lets the user post a comment through a
 * dialog or delete one with a child view in a row. initView wires pull-to-refresh, load-more, the
 * list and the dialog. start and initData show the loading state, and loadData then fetches the
 * page held in CURRENT_PAGE. On success that page either replaces or extends baseList, which the
 * adapter displays. Adding or deleting a comment resets CURRENT_PAGE to 1 and reloads, so the list
 * is rebuilt from the server's data.
 */
package com.prirerex.toob.ui.activity.home

import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirerex.toob.R
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.showToast
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.CommitListBean
import com.prirerex.toob.ext.LoadServiceInit
import com.prirerex.toob.ext.hideSoftKeyboard
import com.prirerex.toob.ext.setNbOnItemChildClickListener
import com.prirerex.toob.ext.setNbOnItemClickListener
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.net.loadCallBack.EmptyCallback
import com.prirerex.toob.net.loadCallBack.ErrorCallback
import com.prirerex.toob.net.loadCallBack.LoadingCallback
import com.prirerex.toob.ui.adapter.home.CommitAdapter
import com.prirerex.toob.ui.dialog.EditCommentDialog
import com.kingja.loadsir.core.LoadService
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class CommitListActivity : BaseActivity(), EditCommentDialog.OnButtonListener {
    private lateinit var loadsir: LoadService<Any>
    private var subjectId: Int = 0
    /**
     * Backing list for the adapter and the accumulator for all pages: page 1 clears it, and later
     * pages append to it.
     */
    private var baseList = arrayListOf<CommitListBean.DataBean>()
    /**
     * Built lazily on first use in initView, and wraps this same baseList instance.
     */
    private val mAdapter: CommitAdapter by lazy { CommitAdapter(baseList) }
    /**
     * When true, the next onResume reloads from page 1 and clears the flag, so the reload happens
     * once per set.
     */
    private var isResume: Boolean = false

    override fun initView() {
        // The lambda calls initData, which shows loading again and refetches the current page.
        loadsir = LoadServiceInit(findViewById<SmartRefreshLayout>(R.id.refreshLayout)) { initData() }

        val extras = intent.extras
        if (extras != null)
            // With no extras, subjectId stays 0 and is sent as video_subject_id.
            subjectId = extras.getInt("id")
        mTopBar.setTitle("评论")
        mTopBar.addLeftBackImageButton().setOnClickListener { finish() }

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // A refresh resets paging, so onSuccess clears baseList before adding the new rows.
            CURRENT_PAGE = 1
            loadData()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // Increments before the request. For example, from page 2 this asks for page 3, whose
            // items are appended.
            CURRENT_PAGE++
            loadData()
        }
        findViewById<RecyclerView>(R.id.recycler).apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }

        mAdapter.setNbOnItemClickListener {baseQuickAdapter, view, i ->

        }

        //点击事件
        mAdapter.addChildClickViewIds(R.id.del)
        // del is the only child id registered, so this handler only deletes; the row's item id
        // goes to delComment.
        mAdapter.setNbOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as CommitListBean.DataBean
            when (view.id) {
                R.id.del -> {
                    delComment(bean.id)
                }
            }
        }

        findViewById<LinearLayout>(R.id.commit_lay).setOnClickListener {
            val dialog = EditCommentDialog(this, R.style.dialog_soft_input)
            // The activity itself is the listener, so sending text from the dialog calls
            // onSendDialog.
            dialog.setListener(this)
            dialog.show()
        }
    }

    override fun start() {
        CURRENT_PAGE = 1
        initData()
    }

    override fun initData() {
        // Shows loading first; the callbacks in loadData then switch to success, empty or error.
        loadsir.showCallback(LoadingCallback::class.java)
        loadData()
    }

    private fun loadData() {
        val map = baseContext.getCommonMap().apply {
            put("video_subject_id", subjectId)
            put("page", CURRENT_PAGE)
        }
        ApiServerResponse.getInstence().commentList(map, object : RetrofitObserver<BaseResponse<CommitListBean>>(this) {
            override fun onSuccess(t: BaseResponse<CommitListBean>) {
                dismissRefresh(findViewById(R.id.refreshLayout))
                loadsir.showSuccess()
                // The empty state is shown only when page 1 comes back empty. An empty later page
                // takes the else branch and appends nothing.
                if (t.data.data!!.isEmpty() && CURRENT_PAGE <= 1) {
                    loadsir.showCallback(EmptyCallback::class.java)
                } else {
                    // For example, with last_page 3 and CURRENT_PAGE 3, load-more is closed.
                    // Otherwise it is reopened, which undoes an earlier no-more-data state after a
                    // refresh.
                    if (CURRENT_PAGE >= t.data.last_page)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    else
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
                    if (CURRENT_PAGE == 1)
                        baseList.clear()
                    baseList.addAll(t.data.data!!)
                    // The adapter is handed baseList itself, which now holds every page loaded so
                    // far.
                    mAdapter.setList(baseList)
                }
            }
            override fun onServiceError(t: BaseResponse<CommitListBean>) {
                dismissRefresh(findViewById(R.id.refreshLayout))
                showToast(t.msg)
                // Replaces the content with the error view even when a load-more request fails, so
                // rows that were already loaded are hidden.
                loadsir.showCallback(ErrorCallback::class.java)
            }
            override fun onNetError(e: Throwable) {
                dismissRefresh(findViewById(R.id.refreshLayout))
                loadsir.showCallback(ErrorCallback::class.java)
                ExceptionHandle.handleException(e)
            }
        })
    }

    override fun onSendDialog(editsString: String) {
        // Closes the keyboard opened for the dialog before the request goes out.
        hideSoftKeyboard()
        addComment(editsString)
    }

    private fun addComment(content: String) {
        val map = baseContext.getCommonMap().apply {
            put("video_subject_id", subjectId)
            put("content", content)
        }
        ApiServerResponse.getInstence().addComment(map, object : RetrofitObserver<BaseResponse<Any>>(this) {
            override fun onSuccess(t: BaseResponse<Any>) {
                showToast(t.msg)
                // Reloads from page 1 so the new comment shows in a freshly fetched list. The two
                // error paths only report the failure and leave the list as it was.
                CURRENT_PAGE = 1
                loadData()
            }

            override fun onServiceError(t: BaseResponse<Any>) {
                showToast(t.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }

    private fun delComment(commentId: Int) {
        val map = baseContext.getCommonMap().apply {
            // Only the comment id is added to the common parameters; subjectId is not sent here.
            put("video_comment_id", commentId)
        }
        ApiServerResponse.getInstence().commentDel(map, object : RetrofitObserver<BaseResponse<Any>>(this) {
            override fun onSuccess(t: BaseResponse<Any>) {
                showToast(t.msg)
                // As with adding, a successful delete reloads from page 1 rather than removing the
                // row locally.
                CURRENT_PAGE = 1
                loadData()
            }

            override fun onServiceError(t: BaseResponse<Any>) {
                showToast(t.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })

    }

    override fun layoutId(): Int {
        return R.layout.activity_commit
    }

    override fun onResume() {
        super.onResume()
        // The flag is checked and cleared before start runs, so later resumes do not reload again
        // until the flag is set.
        if (isResume) {
            isResume = false
            start()
        }
    }
}
