/*
 * Shows a course's chapter list from a CourseDetailBean passed in the arguments, and fetches
 * chapter video data for the first chapter and for any tapped chapter not already chosen. On
 * success only that chapter is flagged chosen and a VideoEvent carrying type, position and video
 * file is posted over RxBus; codes 20003 and 20004 are posted as VideoEvents with an empty file,
 * and other errors are toasted. PlayedEvent and PlayEvent handlers update the same list in place
 * and redraw it. Arguments must come from getInstance, because initView reads all three keys.
 */
package com.prirerex.toob.ui.fragment.home

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseFragment
import com.prirerex.toob.bean.CourseChapterBean
import com.prirerex.toob.bean.CourseDetailBean
import com.prirerex.toob.event.PlayEvent
import com.prirerex.toob.event.PlayedEvent
import com.prirerex.toob.event.VideoEvent
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.showToast
import com.prirerex.toob.ui.adapter.home.SchoolD2Adapter
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import kotlinx.android.synthetic.main.common_list_white.*

class SchoolD2Fragment : BaseFragment(), View.OnClickListener {

    // Read from the arguments in initView and sent with every chapter request as video_subject_id.
    private var subjectId: Int = 0
    // Passed back as the first value of the VideoEvent posted on a successful fetch.
    internal var type: Int = 0
    internal var baseInfo = CourseDetailBean()
    internal val mAdapter by lazy {
        SchoolD2Adapter(mutableListOf())
    }

    override fun onClick(v: View?) {
    }

    override fun getLayoutId(): Int = R.layout.common_list_white

    override fun initView() {
        subjectId = requireArguments().getInt("subjectId")
        type = requireArguments().getInt("type")
        // The list inside must be non-null, since every use below dereferences it with !!.
        baseInfo = requireArguments().getSerializable("baseInfo") as CourseDetailBean
        refreshLayout.setEnableRefresh(false)//是否启用下拉刷新功能
        refreshLayout.setEnableLoadMore(false)//是否启用上拉加载功能
        recycler.setHasFixedSize(true)
        recycler.isNestedScrollingEnabled = false
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        recycler.addItemDecoration(DividerItemDecoration(recycler.context, DividerItemDecoration.VERTICAL))
        recycler.adapter = mAdapter
        //给列表加载数据
        if (baseInfo.list!!.isNotEmpty()) getCourseChapter(baseInfo.list!![0], 0)
        mAdapter.setList(baseInfo.list!!)
        mAdapter.setOnItemClickListener { adapter, view, i ->
            //获取到数据的实体类
            val item = adapter.getItem(i) as CourseDetailBean.ListBean
            // Tapping the chapter that is already chosen sends no new request.
            if (!item.choose) {
                getCourseChapter(item, i)
            }
        }
    }

    override fun lazyLoad() {}

    @Subscribe
    fun getPlayedEventResult(event: PlayedEvent) {
        // event.pos indexes baseInfo.list: the chapter is fetched again and then marked paid with
        // is_pay = 1.
        getCourseChapter(baseInfo.list!![event.pos], event.pos)
        baseInfo.list!![event.pos].is_pay = 1
        mAdapter.notifyDataSetChanged()
    }

    @Subscribe
    fun getPlayEvent(event: PlayEvent) {
        // pos must be at least 1 and below the list size; for example, pos 3 clears chapter 2 and
        // selects chapter 3.
        baseInfo.list!![event.pos - 1].choose = false
        baseInfo.list!![event.pos].choose = true
        mAdapter.notifyDataSetChanged()
    }


    private fun getCourseChapter(item: CourseDetailBean.ListBean, position: Int) {
        val params = context!!.getCommonMap()
        params["video_subject_id"] = subjectId //课程id
        params["video_chapter_id"] = item.id // 课程章节id
        ApiServerResponse.getInstence().getCourseChapter(params, object : RetrofitObserver<BaseResponse<CourseChapterBean>>(this) {
            override fun onSuccess(response: BaseResponse<CourseChapterBean>) {
                // Clears every flag first so that only the fetched chapter stays chosen.
                for (i in 0 until baseInfo.list!!.size) baseInfo.list!![i].choose = false
                item.choose = true
                RxBus.get().post(VideoEvent(type, position, response.data.video_file!!))
                mAdapter.notifyDataSetChanged()
            }

            override fun onServiceError(response: BaseResponse<CourseChapterBean>) {
                // For 20003 and 20004 the error code takes the place of type in the VideoEvent,
                // and the file is empty.
                when (response.code) {
                    20003 -> {
                        RxBus.get().post(VideoEvent(20003, position, ""))
                    }
                    20004 -> {
                        RxBus.get().post(VideoEvent(20004, position, ""))
                    }
                    else -> {
                        showToast(response.msg)
                    }
                }
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }
        })
    }

    companion object {
        fun getInstance(subjectId: Int, type: Int, baseInfo: CourseDetailBean): SchoolD2Fragment {
            val fragment = SchoolD2Fragment()
            val args = Bundle()
            // The same Bundle is attached before it is filled, so the puts below still reach the
            // fragment's arguments.
            fragment.arguments = args
            args.putInt("subjectId", subjectId)
            args.putInt("type", type)
            args.putSerializable("baseInfo", baseInfo)
            return fragment
        }
    }
}
