/*
 * Lists team members as item_my_team rows, with nickname, mobile number and join time as text. The
 * avatar is passed to GlideUtils with the 1:1 placeholder mipmap.
 */
package com.prirerex.toob.ui.adapter.mine

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.MyTeamBean
import com.prirerex.toob.utils.glide.GlideUtils

class MyTeamAdapter(data: MutableList<MyTeamBean.DataBean>?) :
    BaseQuickAdapter<MyTeamBean.DataBean, BaseViewHolder>(R.layout.item_my_team, data) {
    override fun convert(holder: BaseViewHolder, item: MyTeamBean.DataBean) {
        // The nickname, mobile and jointime values go straight to setText with no formatting, so
        // they are shown exactly as given.
        holder.setText(R.id.nameTv, item.nickname)
            .setText(R.id.phoneTv, item.mobile)
            .setText(R.id.time, item.jointime)
        GlideUtils.showImageView(
            context,
            R.mipmap.ic_placeholder_1_1,
            item.avatar,
            holder.getView<ImageView>(R.id.image)
        )
    }
}
