/*
 * Binds message-center entries into item_msg, setting name, createtime and memo as text and
 * showing item.logo in the image view.
 */
package com.prirerex.toob.ui.adapter.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.MessageCenterBean

/**
 * 消息列表
 */
class MsgAdapter(data: MutableList<MessageCenterBean.PropertyMessageBean>?) :
    BaseQuickAdapter<MessageCenterBean.PropertyMessageBean, BaseViewHolder>(R.layout.item_msg, data) {
    override fun convert(holder: BaseViewHolder, item: MessageCenterBean.PropertyMessageBean) {
        holder.setText(R.id.content, item.name)
        holder.setText(R.id.time, item.createtime)
        holder.setText(R.id.liuyan, item.memo)
        // item.logo is handed to setImageResource, so it is used as a drawable resource id rather
        // than as an image URL.
        holder.setImageResource(R.id.image, item.logo)
    }


}
