/*
 * Binds each Data entry to an item_school row: its name, description and heat value as text, plus
 * an image loaded from path through GlideUtils with a placeholder.
 */
package com.prirerex.toob.ui.adapter.home.vlayout

import android.annotation.SuppressLint

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.Data
import com.prirerex.toob.utils.glide.GlideUtils

class HomeSchoolAdapter(data: MutableList<Data>?) :
    BaseQuickAdapter<Data, BaseViewHolder>(R.layout.item_school, data) {

    /**
     * heat is converted to a String so setText shows the number, instead of treating an Int as a
     * resource id.
     */
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: Data) {
        holder
            .setText(R.id.title_tv, item.name)
            .setText(R.id.content, item.description)
            .setText(R.id.vv_tv, item.heat.toString())

        GlideUtils.showImageView(context, R.mipmap.ic_placeholder_2_1, item.path, holder.getView(R.id.image))
    }
}
