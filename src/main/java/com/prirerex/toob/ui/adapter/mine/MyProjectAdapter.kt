/*
 * Renders course entries as item_my_project rows. Each row shows the name, the like, collect and
 * comment counts as text, and the path sent to GlideUtils. Like and collect icons switch on the
 * item's is_like and is_collect flags.
 */
package com.prirerex.toob.ui.adapter.mine

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.changeBtnDW
import com.prirerex.toob.R
import com.prirerex.toob.bean.CourseListBean
import com.prirerex.toob.utils.glide.GlideUtils

class MyProjectAdapter(data: MutableList<CourseListBean.DataBean>?) :
    BaseQuickAdapter<CourseListBean.DataBean, BaseViewHolder>(R.layout.item_my_project, data) {
    override fun convert(holder: BaseViewHolder, item: CourseListBean.DataBean) {
        // Each count is turned into text with toString, so a like_count of 3 shows as "3" next to
        // its icon.
        holder.setText(R.id.content, item.name)
            .setText(R.id.dianzan, item.like_count.toString())
            .setText(R.id.shoucang, item.collect_count.toString())
            .setText(R.id.liuyan, item.comment_count.toString())
        GlideUtils.showImageView(
            context,
            R.mipmap.ic_placeholder_1_1,
            item.path,
            holder.getView<ImageView>(R.id.image)
        )
        // The like and collect count TextViews also hold the icons, which go in the left slot of
        // setCompoundDrawables.
        val zan = holder.getView<TextView>(R.id.dianzan)
        val shoucang = holder.getView<TextView>(R.id.shoucang)
        // Only a flag value of exactly 1 picks the selected icon, and 0 or any other value gets
        // the common one. Both branches always set a drawable, so a recycled row never keeps the
        // previous item's icon.
        if (item.is_like == 1) {
            // setCompoundDrawables draws using the drawable's current bounds, so the drawable
            // returned by changeBtnDW needs its bounds set already, or nothing is drawn.
            zan.setCompoundDrawables(changeBtnDW(context, R.mipmap.ic_dianzan_select), null, null, null)
        } else {
            zan.setCompoundDrawables(changeBtnDW(context, R.mipmap.ic_common_dianzan), null, null, null)
        }
        if (item.is_collect == 1) {
            shoucang.setCompoundDrawables(changeBtnDW(context, R.mipmap.ic_shoucang_select), null, null, null)
        } else {
            shoucang.setCompoundDrawables(changeBtnDW(context, R.mipmap.ic_common_shoucang), null, null, null)
        }
    }
}
