package com.prirerex.toob.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.hwangjr.rxbus.RxBus
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Base of every fragment. initView() runs once the view exists; lazyLoad() runs once per view,
 * after initView(), the first time the fragment is really visible: the current page of a
 * FragmentPagerAdapter (user visible hint) that is not hidden by add/show/hide.
 */
abstract class BaseFragment : Fragment() {

    /** page of the list being loaded; list fragments reset it to 1 on refresh */
    @JvmField
    var CURRENT_PAGE = 1

    private var isViewReady = false
    private var isLoaded = false

    private var mLoadingDialog: QMUITipDialog? = null
    private val mCompositeDisposable = CompositeDisposable()

    abstract fun getLayoutId(): Int

    abstract fun initView()

    abstract fun lazyLoad()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        RxBus.get().register(this)
        initView()
        isViewReady = true
    }

    override fun onResume() {
        super.onResume()
        tryLazyLoad()
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        tryLazyLoad()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        tryLazyLoad()
    }

    @Suppress("DEPRECATION")
    private fun tryLazyLoad() {
        if (isViewReady && !isLoaded && isResumed && userVisibleHint && !isHidden) {
            isLoaded = true
            lazyLoad()
        }
    }

    fun showLoading(msg: String = "加载中...") {
        dismissLoading()
        val context = context ?: return
        mLoadingDialog = QMUITipDialog.Builder(context)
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

    override fun onDestroyView() {
        // requests and events of this view end with it; a new view loads again when visible
        dismissLoading()
        mCompositeDisposable.clear()
        if (isViewReady) {
            RxBus.get().unregister(this)
        }
        isViewReady = false
        isLoaded = false
        super.onDestroyView()
    }

    override fun onDestroy() {
        mCompositeDisposable.clear()
        super.onDestroy()
    }
}
