/*
 * Binds one new-list entry for the two-column grid that HomePro1Adapter builds. The entry's name
 * fills the content view, and its path image is loaded into the image view through GlideUtils,
 * with ic_placeholder_2_1 as the placeholder.
 */
package com.prirerex.toob.ui.adapter.home.vlayout

import android.annotation.SuppressLint
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.HomeEntity
import com.prirerex.toob.utils.glide.GlideUtils

class HomeItemProNewAdapter(data: MutableList<HomeEntity.NewListBean>?)
    : BaseQuickAdapter<HomeEntity.NewListBean, BaseViewHolder>(R.layout.item_home_v_layout_new, data) {
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: HomeEntity.NewListBean) {
        holder.setText(R.id.content, item.name)
        GlideUtils.showImageView(
                context, R.mipmap.ic_placeholder_2_1,
                item.path, holder.getView(R.id.image))
    }
}
