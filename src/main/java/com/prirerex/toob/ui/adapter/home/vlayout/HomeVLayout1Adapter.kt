/*
 * Draws one home-screen block with a "more" link and a horizontally scrolling row of exce_list
 * items shown through HomeItem1Adapter. Each bind creates a new inner adapter, attaches it to the
 * row's RecyclerView with a horizontal LinearLayoutManager, and sets a tap handler. The "more"
 * link opens the course list, and an item tap opens the video detail screen for that item's id.
 */
package com.prirerex.toob.ui.adapter.home.vlayout

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.HomeEntity
import com.prirerex.toob.ui.activity.home.AVideoDetailsActivity
import com.prirerex.toob.ui.activity.home.CourseListActivity

class HomeVLayout1Adapter(
        layoutHelper: LayoutHelper,
        layoutResId: Int,
        var type: Int,
        data: MutableList<HomeEntity>?
) : BaseVlayoutAdapter<HomeEntity>(
        layoutHelper,
        layoutResId,
        data,
        VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)) {

    /**
     * Fixed at 1, so this block is laid out once.
     */
    override fun getItemCount(): Int {
        return 1
    }

    /**
     * The whole block is left unbound when item is null.
     */
    override fun convert(helper: BaseViewHolder, item: HomeEntity?, position: Int, offsetTotal: Int) {
        if (item != null) {
            helper.getView<TextView>(R.id.more_tv).setOnClickListener {
                val bundle = Bundle()
                bundle.putInt("id", -1)
                bundle.putString("title", "太乙优讲")
                // The course list opens with the fixed id -1 and this block's title.
                mContext.startActivity(Intent(mContext, CourseListActivity::class.java).putExtras(bundle))
            }

            val recyclerView = helper.getView<RecyclerView>(R.id.recycler_view)
            // exce_list is cast to the inner adapter's element type; a null list is allowed
            // because the parameter is nullable.
            val adapter = HomeItem1Adapter(item.exce_list as MutableList<HomeEntity.ExcellentListBean>?)
            recyclerView.apply {
                setHasFixedSize(true)
                // Turning off nested scrolling keeps this inner horizontal list out of nested
                // scrolling with the outer vertical list.
                isNestedScrollingEnabled = false
                layoutManager = LinearLayoutManager(this.context)
                (layoutManager as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL
                this.adapter = adapter
            }
            adapter.setOnItemClickListener { adapter, view, position ->
                val item = adapter.getItem(position) as HomeEntity.ExcellentListBean
                val bundle = Bundle()
                bundle.putInt("id", item.id)
                mContext.startActivity(Intent(mContext, AVideoDetailsActivity::class.java).putExtras(bundle))
            }
        }
    }
}
