/*
 * Renders the exclusive-classroom section as one vlayout row over a FreeListBean. Binding sets a
 * fixed heading, wires a more link to the course list, and fills a nested vertical list with the
 * bean's data through HomeSchoolAdapter. Tapping a row reads that Data entry back from the inner
 * adapter and opens its video details with the entry's id.
 */
package com.prirerex.toob.ui.adapter.home.vlayout

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.Data
import com.prirerex.toob.bean.FreeListBean
import com.prirerex.toob.ui.activity.home.AVideoDetailsActivity
import com.prirerex.toob.ui.activity.home.CourseListActivity

class HomePro3Adapter(layoutHelper: LayoutHelper, layoutResId: Int, var type: Int, data: MutableList<FreeListBean>?)
    : BaseVlayoutAdapter<FreeListBean>(layoutHelper, layoutResId, data, VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)) {
    override fun convert(helper: BaseViewHolder, item: FreeListBean?, position: Int, offsetTotal: Int) {
        if (item != null) {
            // The heading is written in code on every bind rather than taken from the bean.
            helper.getView<TextView>(R.id.title_tv).text = "专属课堂"

            helper.getView<TextView>(R.id.more_tv).setOnClickListener {
                val bundle = Bundle()
                // This uses the same CourseListActivity route as HomePro1Adapter's more link, told
                // apart only by id -4 and its title.
                bundle.putInt("id", -4)
                bundle.putString("title", "专属课堂")
                mContext.startActivity(Intent(mContext, CourseListActivity::class.java).putExtras(bundle))
            }

            run {
                val adapter = HomeSchoolAdapter(item.data as MutableList<Data>?)
                val recyclerView = helper.getView<RecyclerView>(R.id.recycler)
                recyclerView.setHasFixedSize(true)
                recyclerView.isNestedScrollingEnabled = false
                // A vertical LinearLayoutManager stacks one row per Data entry. Because nested
                // scrolling is off and the size is fixed, the outer layout does the scrolling.
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
                recyclerView.adapter = adapter
                adapter.setOnItemClickListener { adapter, v: View, position: Int ->
                    val news = adapter.getItem(position) as Data
                    val bundle = Bundle()
                    bundle.putInt("id", news.id)
                    mContext.startActivity(Intent(mContext, AVideoDetailsActivity::class.java).putExtras(bundle))
                }
            }
        }

    }

    override fun getItemCount(): Int {
        return 1
    }
}
