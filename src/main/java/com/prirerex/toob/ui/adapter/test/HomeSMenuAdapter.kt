/*
 * Binds each second-level category's name and logo into a menu cell. Unlike the paged header
 * adapter, it shows the whole list it is given.
 */
package com.prirerex.toob.ui.adapter.test

import android.annotation.SuppressLint

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.HomeCateBean
import com.prirerex.toob.utils.glide.GlideUtils

/**
 * The !! means a null list throws at construction instead of giving an empty adapter.
 */
class HomeSMenuAdapter(data: MutableList<HomeCateBean.TwoCateListBean>?) : BaseQuickAdapter<HomeCateBean.TwoCateListBean, BaseViewHolder>(R.layout.item_shop_menu, data!!) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: HomeCateBean.TwoCateListBean) {

        holder.setText(R.id.title, item.name)
        GlideUtils.showImageView(context, R.mipmap.ic_placeholder_1_1, item.logo, holder.getView(R.id.iv_icon))
    }
}
