/*
 * Binds second-level home entries into item_home_v_layout_new. It writes the entry name and loads
 * item.path into the image through GlideUtils with ic_placeholder_2_1. The constructor requires a
 * non-null list, since it unwraps the list with !! before passing it to the base adapter.
 */
package com.prirerex.toob.ui.adapter.home

import android.annotation.SuppressLint
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.HomeCateBean
import com.prirerex.toob.utils.glide.GlideUtils

/**
 * 首页二级列表
 */
class Home2Adapter(data: MutableList<HomeCateBean.VideoSubjectListBean.DataBean>?) :
    BaseQuickAdapter<HomeCateBean.VideoSubjectListBean.DataBean, BaseViewHolder>(
        R.layout.item_home_v_layout_new,
        data!!
    ) {
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: HomeCateBean.VideoSubjectListBean.DataBean) {
        holder.setText(R.id.content, item.name)
        val iv = holder.getView<ImageView>(R.id.image)
        GlideUtils.showImageView(context,R.mipmap.ic_placeholder_2_1,item.path,iv)
    }

}
