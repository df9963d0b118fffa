/*
 * Draws one home-screen block with a fixed header and a horizontally scrolling row of classic_list
 * items shown through HomeVLayoutItem3Adapter. Each bind with a non-null item sets the title,
 * creates a new inner adapter from classic_list, and attaches it to the row's RecyclerView with a
 * horizontal LinearLayoutManager and nested scrolling turned off.
 */
package com.prirerex.toob.ui.adapter.home.vlayout

import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.HomeEntity

class HomeVLayout3Adapter(
    layoutHelper: LayoutHelper,
    layoutResId: Int,
    var type: Int,
    data: MutableList<HomeEntity>?
) : BaseVlayoutAdapter<HomeEntity>(
    layoutHelper,
    layoutResId,
    data,
    VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
) {

    /**
     * Fixed at 1, so this block is laid out once.
     */
    override fun getItemCount(): Int {
        return 1
    }

    override fun convert(helper: BaseViewHolder, item: HomeEntity?, position: Int, offsetTotal: Int) {
        // The block is left unbound when item is null.
        if (item != null) {
            helper.getView<TextView>(R.id.title_tv).text = "精品课程"
            helper.getView<TextView>(R.id.more_tv).setOnClickListener {

            }

            val recyclerView = helper.getView<RecyclerView>(R.id.recycler_view)
            // classic_list is cast to the inner adapter's element type; a null list is passed
            // through as nullable.
            val adapter = HomeVLayoutItem3Adapter(item.classic_list as MutableList<HomeEntity.ClassicListBean>?)
            recyclerView.apply {
                setHasFixedSize(true)
                // Nested scrolling is off, so this inner horizontal list does not join nested
                // scrolling with the outer list.
                isNestedScrollingEnabled = false
                layoutManager = LinearLayoutManager(this.context)
                (layoutManager as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL
                this.adapter = adapter
            }
            adapter.setOnItemClickListener { _, _, _ ->

            }
        }
    }
}
