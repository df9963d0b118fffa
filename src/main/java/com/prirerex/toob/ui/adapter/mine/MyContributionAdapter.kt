/*
 * Binds each contribution record to an item_c_my_contribution row, putting the contributor's
 * nickname in the content text and passing the avatar to GlideUtils for the image view.
 */
package com.prirerex.toob.ui.adapter.mine

import android.annotation.SuppressLint
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.CommitListBean
import com.prirerex.toob.utils.glide.GlideUtils

class MyContributionAdapter(data: MutableList<CommitListBean.DataBean>?) :
    BaseQuickAdapter<CommitListBean.DataBean, BaseViewHolder>(R.layout.item_c_my_contribution, data) {
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: CommitListBean.DataBean) {
        // Uses the same content and image view IDs as the other list rows, but fills them with the
        // nickname rather than a title.
        holder.setText(R.id.content, item.nickname)
        // Passes the default-head mipmap with the avatar, unlike the project and team rows, which
        // pass the 1:1 placeholder mipmap.
        GlideUtils.showImageView(
            context,
            R.mipmap.ic_default_head,
            item.avatar,
            holder.getView<ImageView>(R.id.image)
        )
    }
}
