/*
 * Binds each activity entry into an item_act row: name, description and active_start_time fill
 * three text views, and item.cover is loaded into actImg through GlideUtils.
 */
package com.prirerex.toob.ui.adapter.home

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.ActListBean
import com.prirerex.toob.utils.glide.GlideUtils

/**
 * 活动列表
 */
class ActAdapter(data: MutableList<ActListBean.DataBean>?) :
    BaseQuickAdapter<ActListBean.DataBean, BaseViewHolder>(R.layout.item_act, data) {
    override fun convert(holder: BaseViewHolder, item: ActListBean.DataBean) {
        holder.setText(R.id.content, item.name)
            .setText(R.id.liuyan, item.description)
            .setText(R.id.time, item.active_start_time)

        val iv = holder.getView<ImageView>(R.id.actImg)
        // Runs on every bind, including for recycled rows, with ic_placeholder_2_1 passed next to
        // item.cover.
        GlideUtils.showImageView(context,R.mipmap.ic_placeholder_2_1,item.cover,iv)

    }
}
