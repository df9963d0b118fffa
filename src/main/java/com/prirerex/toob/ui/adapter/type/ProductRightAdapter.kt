/*
 * Binds each category's name and logo, with a square placeholder, into the right-hand panel.
 */
package com.prirerex.toob.ui.adapter.type

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.VideoCateBean.DataBean
import com.prirerex.toob.utils.glide.GlideUtils

/**
 * 右侧商品分类填充
 */
class ProductRightAdapter(data: MutableList<DataBean>?) : BaseQuickAdapter<DataBean, BaseViewHolder>(R.layout.item_right, data) {
    override fun convert(holder: BaseViewHolder, item: DataBean) {
        holder.setText(R.id.tv_name, item.name)
        GlideUtils.showImageView(context, R.mipmap.ic_placeholder_1_1, item.logo, holder.getView(R.id.image))
    }

}
