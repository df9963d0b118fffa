/*
 * Renders the daily-recommendation section as one vlayout row. The row has a more link to the
 * course list and a nested two-column grid of the item's new_list entries, drawn by
 * HomeItemProNewAdapter. Every bind rewires both click paths, so taps act on the item bound last.
 * A grid tap reads the tapped entry back from the inner adapter and opens its video details by id.
 */
package com.prirerex.toob.ui.adapter.home.vlayout

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.HomeEntity
import com.prirerex.toob.ui.activity.home.AVideoDetailsActivity
import com.prirerex.toob.ui.activity.home.CourseListActivity

class HomePro1Adapter(layoutHelper: LayoutHelper, layoutResId: Int, var type: Int, data: List<HomeEntity>?)
    : BaseVlayoutAdapter<HomeEntity>(layoutHelper, layoutResId, data, VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)) {
    override fun convert(helper: BaseViewHolder, item: HomeEntity?, position: Int, offsetTotal: Int) {
        if (item != null) {
            helper.getView<TextView>(R.id.more_tv).setOnClickListener {
                val bundle = Bundle()
                // The fixed id -2 and the title are the only extras. None of the section's own
                // data is passed.
                bundle.putInt("id", -2)
                bundle.putString("title", "每日推荐")
                mContext.startActivity(Intent(mContext, CourseListActivity::class.java).putExtras(bundle))
            }
            val recyclerView = helper.getView<RecyclerView>(R.id.recycler)
            run {
                val adapter = HomeItemProNewAdapter(item.new_list as MutableList<HomeEntity.NewListBean>?)
                recyclerView.setHasFixedSize(true)
                recyclerView.setNestedScrollingEnabled(false)
                recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 2)
                recyclerView.adapter = adapter
                // The entry is looked up from the inner adapter at click time instead of being
                // captured, so it matches whatever list that adapter holds when the tap happens.
                adapter.setOnItemClickListener { loopAdapter, view: View, position: Int ->
                    val news = loopAdapter.getItem(position) as HomeEntity.NewListBean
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
