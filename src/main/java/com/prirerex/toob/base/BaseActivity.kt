package com.prirerex.toob.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.hwangjr.rxbus.RxBus
import com.prirerex.toob.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of every screen: a top bar (activity_base) above the screen's own layout, the loading
 * dialog, the request disposables, RxBus registration and swipe-back.
 * onCreate runs initView() then initData(); start() is the subclasses' reload hook and is not
 * called here.
 */
abstract class BaseActivity : AppCompatActivity() {

    /** header container (holds the top bar); screens with their own header hide it */
    lateinit var mBaseLayout: LinearLayout
    lateinit var mTopBar: QMUITopBarLayout

    /** page of the list being loaded; list screens reset it to 1 on refresh */
    @JvmField
    var CURRENT_PAGE = 1

    private var mLoadingDialog: QMUITipDialog? = null
    private val mCompositeDisposable = CompositeDisposable()

    // swipe-back: a rightward drag starting at the left edge closes the screen
    private var swipeBackEnable = true
    private var swipeStartX = -1f
    private var swipeStartY = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        mBaseLayout = findViewById<LinearLayout>(R.id.base_layout)!!
        mTopBar = findViewById<QMUITopBarLayout>(R.id.base_top_bar)!!
        LayoutInflater.from(this).inflate(layoutId(), findViewById<FrameLayout>(R.id.base_content)!!, true)
        AppManager.addActivity(this)
        RxBus.get().register(this)
        initView()
        initData()
    }

    abstract fun layoutId(): Int

    abstract fun initView()

    abstract fun initData()

    abstract fun start()

    fun showLoading(msg: String = "加载中...") {
        dismissLoading()
        if (isFinishing) return
        mLoadingDialog = QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(msg)
            .create()
        mLoadingDialog?.show()
    }

    fun dismissLoading() {
        mLoadingDialog?.let {
            if (it.isShowing) it.dismiss()
        }
        mLoadingDialog = null
    }

    fun addSubscribe(d: Disposable) {
        mCompositeDisposable.add(d)
    }

    fun dismissRefresh(refreshLayout: SmartRefreshLayout) {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    fun setSwipeBackEnable(enable: Boolean) {
        swipeBackEnable = enable
        swipeStartX = -1f
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (swipeBackEnable) {
            val metrics = resources.displayMetrics
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // only a touch that starts within 24dp of the left edge can close the screen
                    swipeStartX = if (ev.x <= 24 * metrics.density) ev.x else -1f
                    swipeStartY = ev.y
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = ev.x - swipeStartX
                    val dy = Math.abs(ev.y - swipeStartY)
                    // past a third of the screen width, and more sideways than up or down
                    if (swipeStartX >= 0 && dx > metrics.widthPixels / 3f && dx > dy) {
                        swipeStartX = -1f
                        // the views under the finger get a cancel instead of the rest of the drag
                        val cancel = MotionEvent.obtain(ev)
                        cancel.action = MotionEvent.ACTION_CANCEL
                        super.dispatchTouchEvent(cancel)
                        cancel.recycle()
                        finish()
                        return true
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> swipeStartX = -1f
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        dismissLoading()
        mCompositeDisposable.clear()
        RxBus.get().unregister(this)
        AppManager.removeActivity(this)
        super.onDestroy()
    }
}
