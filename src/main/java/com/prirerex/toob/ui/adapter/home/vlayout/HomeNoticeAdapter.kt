/*
 * Renders the home notice bar as a single vlayout row. Binding that row fills a UPMarqueeView with
 * one inflated title view per entry in the item's notice_list. Each title gets its own click
 * listener, so the marquee views and their targets are rebuilt together on every bind.
 */
package com.prirerex.toob.ui.adapter.home.vlayout

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.HomeEntity
import com.prirerex.toob.ui.activity.H5UrlActivity
import com.prirerex.toob.widget.UPMarqueeView

/**
 * Description: 主页 - 公告栏
 */
class HomeNoticeAdapter(layoutHelper: LayoutHelper, layoutResId: Int, data: List<HomeEntity>?)
    : BaseVlayoutAdapter<HomeEntity>(layoutHelper, layoutResId, data, VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)) {
    override fun convert(helper: BaseViewHolder, item: HomeEntity?, position: Int, offsetTotal: Int) {
        if (item != null) {
            val upView = helper.getView<UPMarqueeView>(R.id.up_view)
            // Clearing first keeps a rebind from stacking a second set of titles on top of the old
            // ones.
            upView.removeAllViews()

            val views = mutableListOf<View>()
            // An empty list skips setViews entirely, so the bar stays cleared.
            if (item.notice_list!!.isNotEmpty()) {
                for (i in 0 until item.notice_list!!.size) {
                    val view = LayoutInflater.from(mContext).inflate(R.layout.item_view, null) as LinearLayout
                    val title = view.findViewById<TextView>(R.id.up_title)
                    title.text = item.notice_list!![i].name
                    // The lambda captures index i, so each title opens H5UrlActivity with the
                    // content of the notice at its own position. Type 0 and a fixed title are sent
                    // along as extras.
                    title.setOnClickListener {
                        val bundle = Bundle()
                        bundle.putInt("type", 0)
                        bundle.putString("title", "公告详情")
                        bundle.putString("content", item.notice_list!![i].content)
                        mContext.startActivity(Intent(mContext, H5UrlActivity::class.java).putExtras(bundle))
                    }
                    views.add(view)
                }
                upView.setViews(views)
            }
        }

    }

    override fun getItemCount(): Int {
        return 1
    }
}
