/*
 * Binds one navigation category into a cell of the core-menu grid that CommonMenuAdapter builds.
 * The name goes to the title view, and the logo URL is loaded through GlideUtils with
 * ic_placeholder_1_1 as the placeholder.
 */
package com.prirerex.toob.ui.adapter.home.vlayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.HomeEntity
import com.prirerex.toob.utils.glide.GlideUtils

class HomeMenuAdapter(data: MutableList<HomeEntity.NavCateListBean>?) :
    BaseQuickAdapter<HomeEntity.NavCateListBean, BaseViewHolder>(R.layout.item_home_menu_2, data) {
    override fun convert(holder: BaseViewHolder, item: HomeEntity.NavCateListBean) {
        holder.setText(R.id.title, item.name)

        GlideUtils.showImageView(
                context, R.mipmap.ic_placeholder_1_1,
                item.logo, holder.getView(R.id.image)
        )
    }
}
