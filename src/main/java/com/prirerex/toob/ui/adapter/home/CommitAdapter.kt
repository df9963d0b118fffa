/*
 * Binds a comment entry into an item_commit row. The author's nickname, createtime and content are
 * set as text, and the author's avatar is loaded through GlideUtils. A del icon is shown only when
 * the author id matches the value stored under SP_KEY_USER_ID.
 */
package com.prirerex.toob.ui.adapter.home

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.CommitListBean
import com.prirerex.toob.utils.MMKVUtil
import com.prirerex.toob.utils.glide.GlideUtils

/**
 * 评论列表
 */
class CommitAdapter(data: MutableList<CommitListBean.DataBean>?) :
    BaseQuickAdapter<CommitListBean.DataBean, BaseViewHolder>(R.layout.item_commit, data) {
    override fun convert(holder: BaseViewHolder, item: CommitListBean.DataBean) {
        val user: CommitListBean.DataBean.UserBean? = item.user
        // item.user must be non-null here, because a null user throws before any view of the row
        // is set.
        holder.setText(R.id.username, user!!.nickname)
        holder.setText(R.id.time, item.createtime)
        holder.setText(R.id.liuyan, item.content)

        val del = holder.getView<ImageView>(R.id.del)
        val id = item.user!!.id

        val userId = MMKVUtil.decodeInt("SP_KEY_USER_ID")
        // Both branches set visibility because rows are recycled. For example, author id 7 with
        // stored id 7 shows del, and any other id hides it.
        if (id == userId) {
            del.visibility = View.VISIBLE
        } else {
            del.visibility = View.GONE
        }

        val iv = holder.getView<ImageView>(R.id.image)
        GlideUtils.showImageView(context,R.mipmap.ic_default_head, item.user!!.avatar,iv)
    }
}
