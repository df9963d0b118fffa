/*
 * Shows a two-pane category browser: a vertical list of top-level video categories on the left and
 * a three-column grid of their subcategories on the right. lazyLoad shows the loading state and
 * calls getCatList, which fills the left list, marks its first entry as chosen, stores that
 * entry's id in cateId and then calls getSecondCatList. getSecondCatList sends cateId as
 * video_category_id and replaces the right grid's contents. Tapping an unselected left item moves
 * the selection and refetches the grid, and tapping a grid item opens CourseListActivity. loadsir
 * is lateinit and assigned in initView, so initView must run before lazyLoad or any request
 * callback.
 */
package com.prirerex.toob.ui.fragment.type

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnItemClickListener
import com.prirerex.toob.R
import com.prirerex.toob.showToast
import com.prirerex.toob.base.BaseFragment
import com.prirerex.toob.bean.VideoCateBean
import com.prirerex.toob.ext.LoadServiceInit
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.net.loadCallBack.EmptyCallback
import com.prirerex.toob.net.loadCallBack.ErrorCallback
import com.prirerex.toob.net.loadCallBack.LoadingCallback
import com.prirerex.toob.ui.activity.home.CourseListActivity
import com.prirerex.toob.ui.adapter.type.ProductRightAdapter
import com.prirerex.toob.ui.adapter.type.ProductSortAdapter
import com.kingja.loadsir.core.LoadService
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

/**
 * 描述：分类Fragment
 */
class TypeFragment : BaseFragment(), View.OnClickListener {

    companion object {
        fun getInstance(title: String): TypeFragment {
            val sf = TypeFragment()
            sf.arguments = Bundle()
            return sf
        }
    }

    private lateinit var loadsir: LoadService<Any>
    /**
     * The same list instance is handed to mAdapter and changed in place, so choose flags set on
     * its items are what the adapter draws.
     */
    private var baseList = ArrayList<VideoCateBean.DataBean>()
    private val mAdapter by lazy { ProductSortAdapter(baseList) }
    /**
     * Id of the selected top-level category, read by getSecondCatList; stays 0 until the first
     * request succeeds or an item is tapped.
     */
    private var cateId = 0

    private var rightList = ArrayList<VideoCateBean.DataBean>()
    private val rightAdapter by lazy { ProductRightAdapter(rightList) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_type
    }

    override fun lazyLoad() {
        loadsir.showCallback(LoadingCallback::class.java)
        loadData()
    }

    override fun initView() {
        // Sizes the top bar to the status bar height.
        requireView().findViewById<RelativeLayout>(R.id.real_lib_lay).layoutParams.height =
            QMUIStatusBarHelper.getStatusbarHeight(context)
        // Wraps home_lay in the loading, empty and error states; retry re-runs only the
        // first-level request, and the grid is reloaded from its success path.
        loadsir = LoadServiceInit(requireView().findViewById<LinearLayout>(R.id.home_lay)) {
            //点击重试时触发的操作
            loadData()

        }
        val rv_sort = requireView().findViewById<RecyclerView>(R.id.rv_sort)
        rv_sort.setHasFixedSize(true)
        rv_sort.isNestedScrollingEnabled = false
        rv_sort.layoutManager = LinearLayoutManager(rv_sort.context)
        rv_sort.adapter = mAdapter
        mAdapter.setOnItemClickListener(
            OnItemClickListener { _, _, position ->
                val dataBean: VideoCateBean.DataBean = mAdapter.getItem(position)
                // A tap on the already chosen entry does nothing and sends no request. Otherwise
                // every flag is cleared first so exactly one entry stays chosen: tapping position
                // 2 while 0 is chosen sets 0 false, 2 true, and cateId to item 2's id.
                if (!dataBean.choose) {
                    for (index in baseList.indices) {
                        baseList[index].choose = false
                    }
                    dataBean.choose = true
                    mAdapter.notifyDataSetChanged()
                    cateId = dataBean.id
                    getSecondCatList()
                }

            })

        val rv_right = requireView().findViewById<RecyclerView>(R.id.rv_right)
        rv_right.isNestedScrollingEnabled = false
        // The grid shows three subcategories per row.
        rv_right.layoutManager = GridLayoutManager(rv_right.context, 3)
        rv_right.adapter = rightAdapter
        rightAdapter.setOnItemClickListener(
            OnItemClickListener { _, _, position ->
                val dataBean: VideoCateBean.DataBean = rightAdapter.getItem(position)
                val bundle = Bundle()
                // CourseListActivity reads these extras under the keys "id" and "title".
                bundle.putInt("id", dataBean.id)
                bundle.putString("title", dataBean.name)
                startActivity(
                    Intent(context, CourseListActivity::class.java).putExtras(bundle)
                )
            })
    }

    private fun loadData() {
        getCatList()
    }

    private fun getCatList() {
        val hashMap = HashMap<String, Any>()
        // Sent with an empty map, unlike getSecondCatList, which adds video_category_id.
        ApiServerResponse.getInstence().twoVideoCate(hashMap, object :
            RetrofitObserver<BaseResponse<VideoCateBean>>(this@TypeFragment) {

            override fun onSuccess(response: BaseResponse<VideoCateBean>) {
                loadsir.showSuccess()
                // A null list is treated like an empty one and shows EmptyCallback; only a
                // non-empty list reaches baseList[0] below.
                if (response.data.data?.isNotEmpty() == true) {
                    requireView().findViewById<RecyclerView>(R.id.rv_sort).visibility =
                        View.VISIBLE
                    baseList.clear()
                    baseList.addAll(response.data.data!!)
                    // The first entry is preselected and its subcategories are loaded at once, so
                    // the grid matches the highlighted item from the start.
                    baseList[0].choose = true
                    mAdapter.setList(baseList)
                    cateId = baseList[0].id
                    getSecondCatList()
                } else {
                    loadsir.showCallback(EmptyCallback::class.java)
                }
            }

            override fun onServiceError(response: BaseResponse<VideoCateBean>) {
                loadsir.showCallback(ErrorCallback::class.java)
            }

            override fun onNetError(e: Throwable) {
                loadsir.showCallback(ErrorCallback::class.java)
                ExceptionHandle.handleException(e)
            }
        })
    }

    private fun getSecondCatList() {
        val hashMap = HashMap<String, Any>()
        hashMap["video_category_id"] = cateId
        ApiServerResponse.getInstence().twoVideoCate(hashMap, object :
            RetrofitObserver<BaseResponse<VideoCateBean>>(this@TypeFragment) {
            override fun onSuccess(response: BaseResponse<VideoCateBean>) {
                rightList.clear()
                // A null list clears the grid instead of keeping the previous category's items.
                rightList.addAll(response.data.data ?: emptyList())
                rightAdapter.setList(rightList)
            }

            override fun onServiceError(response: BaseResponse<VideoCateBean>) {
                // Failures here only toast; the page state set by the first request is left
                // unchanged.
                this@TypeFragment.showToast(response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })

    }

    override fun onClick(v: View?) {

    }
}
