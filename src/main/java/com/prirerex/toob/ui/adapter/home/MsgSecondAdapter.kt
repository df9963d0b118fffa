/*
 * Binds second-level message rows into item_msg_second from CommitListBean entries, the same bean
 * CommitAdapter uses. It reads title, createtime and memo instead of the user fields.
 */
package com.prirerex.toob.ui.adapter.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.CommitListBean

/**
 * 二级消息列表
 */
class MsgSecondAdapter(data: MutableList<CommitListBean.DataBean>?) :
    BaseQuickAdapter<CommitListBean.DataBean, BaseViewHolder>(R.layout.item_msg_second, data) {
    override fun convert(holder: BaseViewHolder, item: CommitListBean.DataBean) {
        holder.setText(R.id.content, item.title)
        holder.setText(R.id.time, item.createtime)
        holder.setText(R.id.liuyan, item.memo)

    }


}
