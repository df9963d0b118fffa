/*
 * Binds teaching-team members into item_teacher: teacher_label goes to username, description to
 * content and name to liuyan. The avatar is loaded into the image through GlideUtils with
 * ic_placeholder_1_1.
 */
package com.prirerex.toob.ui.adapter.home

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.LecturerListBean
import com.prirerex.toob.utils.glide.GlideUtils

/**
 * 教学团队
 */
class TeacherAdapter(data: MutableList<LecturerListBean.DataBean>?) :
    BaseQuickAdapter<LecturerListBean.DataBean, BaseViewHolder>(R.layout.item_teacher, data) {
    override fun convert(holder: BaseViewHolder, item: LecturerListBean.DataBean) {
        holder.setText(R.id.username, item.teacher_label)
        holder.setText(R.id.content, item.description)
        holder.setText(R.id.liuyan, item.name)

        val iv = holder.getView<ImageView>(R.id.image)
        GlideUtils.showImageView(context, R.mipmap.ic_placeholder_1_1, item.avatar, iv)

    }
}
