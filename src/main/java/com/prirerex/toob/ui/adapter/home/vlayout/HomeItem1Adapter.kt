/*
 * Binds one excellent-list entry into item_home_vlayout_1_second. The entry's name goes into the
 * title view, and its path image is loaded into the image view through GlideUtils, with
 * ic_placeholder_2_1 as the placeholder resource.
 */
package com.prirerex.toob.ui.adapter.home.vlayout

import android.annotation.SuppressLint
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.HomeEntity
import com.prirerex.toob.utils.glide.GlideUtils

class HomeItem1Adapter(data: MutableList<HomeEntity.ExcellentListBean>?)
    : BaseQuickAdapter<HomeEntity.ExcellentListBean, BaseViewHolder>(R.layout.item_home_vlayout_1_second, data) {
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: HomeEntity.ExcellentListBean) {
        holder.setText(R.id.title, item.name)
        GlideUtils.showImageView(
                context, R.mipmap.ic_placeholder_2_1,
                item.path, holder.getView(R.id.image))
    }
}
