/*
 * Fills each item_home_v_layout_3 row from one ClassicListBean: its name goes to the content text,
 * and its path is handed to GlideUtils together with the 1:1 placeholder mipmap and the row's
 * image view.
 */
package com.prirerex.toob.ui.adapter.home.vlayout

import android.annotation.SuppressLint
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.HomeEntity
import com.prirerex.toob.utils.glide.GlideUtils

class HomeVLayoutItem3Adapter(data: MutableList<HomeEntity.ClassicListBean>?) :
    BaseQuickAdapter<HomeEntity.ClassicListBean, BaseViewHolder>(R.layout.item_home_v_layout_3, data) {
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: HomeEntity.ClassicListBean) {
        holder.setText(R.id.content, item.name)
        GlideUtils.showImageView(
            context,
            R.mipmap.ic_placeholder_1_1,
            item.path,
            holder.getView<ImageView>(R.id.image)
        )
    }
}
