/*
 * Builds the home screen's tabbed pager from a category list fetched from the server, and opens
 * search or messages from the header. lazyLoad triggers loadData, whose success callback appends
 * one fixed first page plus one page per category to the parallel fragments and titles lists. It
 * then hands both lists to a HomePageAdapter and binds the SlidingTabLayout to the same ViewPager.
 * initView only wires the two header views, whose clicks onClick routes to activities.
 */
package com.prirerex.toob.ui.fragment.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseFragment
import com.prirerex.toob.bean.TopCateBean
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.ui.activity.SearchActivity
import com.prirerex.toob.ui.activity.home.MsgActivity
import com.prirerex.toob.ui.adapter.HomePageAdapter
import com.kingja.loadsir.core.LoadService
import com.zj.singclick.SingleClick

class HomeFragment : BaseFragment(), View.OnClickListener {
    private var loadsir: LoadService<Any>? = null

    /**
     * Kept in step with fragments: entry i of titles labels page i of the pager.
     */
    private val titles = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()
    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun lazyLoad() {
        loadData()
    }

    override fun initView() {
        requireView().findViewById<RelativeLayout>(R.id.search_lay).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.right_msg).setOnClickListener(this)
    }

    private fun loadData() {

        ApiServerResponse.getInstence().indexTopCate(requireContext().getCommonMap(), object : RetrofitObserver<BaseResponse<TopCateBean>>(this) {
            override fun onSuccess(response: BaseResponse<TopCateBean>) {
                // A null or empty category list leaves the pager without an adapter, so no tabs
                // appear.
                if (response.data.data != null && !response.data.data!!.isEmpty()) {
                    fragments.add(Home1Fragment.getInstance(0))
                    titles.add("推荐")
                    // Example: two categories give three pages, the fixed Home1Fragment at index 0
                    // followed by one Home2Fragment per category id, in list order; each category
                    // needs a non-null name here.
                    for (i in 0 until response.data.data!!.size) {
                        fragments.add(Home2Fragment.getInstance(response.data.data!![i].id))
                        titles.add(response.data.data!![i].name!!)
                    }
                    requireView().findViewById<ViewPager>(R.id.viewpager).adapter = HomePageAdapter(childFragmentManager).apply { setData(fragments, titles) }
                    // Setting the limit to the page count keeps every page alive while swiping,
                    // e.g. a limit of 3 for the three pages above.
                    requireView().findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = titles.size
                    // The tab strip is bound only after the adapter is set, so it can build its
                    // tabs from the adapter's pages and titles.
                    requireView().findViewById<SlidingTabLayout>(R.id.sliding_tabs).setViewPager(requireView().findViewById<ViewPager>(R.id.viewpager))
                    requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 0
                }
            }

            override fun onNetError(e: Throwable) {
                // Network failures go to ExceptionHandle; nothing here retries or rebuilds the
                // pager.
                ExceptionHandle.handleException(e)
            }

            override fun onServiceError(response: BaseResponse<TopCateBean>) {

            }

        })

    }


    companion object {

        fun getInstance(title: String): HomeFragment {
            val fragment = HomeFragment()

            val bundle = Bundle()

            fragment.arguments = bundle
            return fragment
        }
    }

    @SingleClick
    override fun onClick(v: View) {
        when (v.id) {
            R.id.search_lay ->
                run {
                    val bundle = Bundle()
                    // SearchActivity receives type 0 in its extras.
                    bundle.putInt("type", 0)
                    startActivity(Intent(requireContext(), SearchActivity::class.java).putExtras(bundle))
                }
            R.id.right_msg ->
                run {
                    startActivity(Intent(requireContext(), MsgActivity::class.java))
                }

        }
    }
}
