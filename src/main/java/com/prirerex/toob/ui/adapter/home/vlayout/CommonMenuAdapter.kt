/*
 * Renders the home screen's core-menu section as a single vlayout row whose binding builds a
 * nested four-column grid from the item's nav_cate_list through HomeMenuAdapter. Each bind creates
 * a fresh inner adapter and click listener, so the grid shows the item passed to the latest
 * convert call. Cell taps are routed by index alone to four fixed screens, whatever the tapped
 * cell contains.
 */
package com.prirerex.toob.ui.adapter.home.vlayout

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.HomeEntity
import com.prirerex.toob.ui.activity.home.ActActivity
import com.prirerex.toob.ui.activity.home.KitActivity
import com.prirerex.toob.ui.activity.home.SignInActivity
import com.prirerex.toob.ui.activity.home.TeacherActivity

/**
 * Description: 主页 - 核心功能
 */
class CommonMenuAdapter(layoutHelper: LayoutHelper, layoutResId: Int, data: MutableList<HomeEntity>?)
    : BaseVlayoutAdapter<HomeEntity>(layoutHelper, layoutResId, data, VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)) {
    // 首页宫格菜单显示数量
    private val HOME_ENTRANCE_PAGE_SIZE = 4

    override fun convert(helper: BaseViewHolder, item: HomeEntity?, position: Int, offsetTotal: Int) {
        if (item != null) {
            run {
                val adapter = HomeMenuAdapter(item.nav_cate_list as MutableList<HomeEntity.NavCateListBean>?)
                val recyclerView = helper.getView<RecyclerView>(R.id.recycler)
                recyclerView.setHasFixedSize(true)
                // Turning nested scrolling off leaves scroll gestures to the outer
                // VirtualLayoutManager list.
                recyclerView.setNestedScrollingEnabled(false)
                // The column count is HOME_ENTRANCE_PAGE_SIZE, so six entries, for example, lay
                // out as a row of four and a row of two.
                recyclerView.layoutManager = GridLayoutManager(recyclerView.context, HOME_ENTRANCE_PAGE_SIZE)
                recyclerView.adapter = adapter
                adapter.setOnItemClickListener { adapter, view: View, position: Int ->
                    val bundle = Bundle()
                    // Only positions 0 to 3 start a screen, and a tap on a fifth or later cell
                    // matches no branch and does nothing. The bundle is empty in every branch.
                    when (position) {
                        0 -> mContext.startActivity(Intent(mContext, SignInActivity::class.java).putExtras(bundle))
                        1 -> mContext.startActivity(Intent(mContext, ActActivity::class.java).putExtras(bundle))
                        // 工具箱
                        2 -> mContext.startActivity(Intent(mContext, KitActivity::class.java).putExtras(bundle))
                        // 优选教师
                        3 -> mContext.startActivity(Intent(mContext, TeacherActivity::class.java).putExtras(bundle))
                    }
                }
            }
        }
    }

    /**
     * Always one row, whatever the size of data. The grid inside that row holds the actual
     * entries.
     */
    override fun getItemCount(): Int {
        return 1
    }
}
