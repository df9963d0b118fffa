/*
 * Binds a course entry into an item_my_project row. The name and the like, collect and comment
 * counts become text, and item.path is loaded into the image. The dianzan and shoucang views get a
 * left-side icon chosen by is_like and is_collect.
 */
package com.prirerex.toob.ui.adapter.home

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.CourseListBean
import com.prirerex.toob.changeBtnDW
import com.prirerex.toob.utils.glide.GlideUtils

/**
 * 课程列表
 */
class CourseListAdapter(data: MutableList<CourseListBean.DataBean>?) :
    BaseQuickAdapter<CourseListBean.DataBean, BaseViewHolder>(R.layout.item_my_project, data) {
    override fun convert(holder: BaseViewHolder, item: CourseListBean.DataBean) {
        holder.setText(R.id.content, item.name)
        // Counts are converted to strings because BaseViewHolder also has a setText overload that
        // takes an Int as a string resource id.
        holder.setText(R.id.dianzan, item.like_count.toString())
        holder.setText(R.id.shoucang, item.collect_count.toString())
        holder.setText(R.id.liuyan, item.comment_count.toString())

        val dianzanView = holder.getView<TextView>(R.id.dianzan)
        val shoucangView = holder.getView<TextView>(R.id.shoucang)

        val iv = holder.getView<ImageView>(R.id.image)
        GlideUtils.showImageView(context,R.mipmap.ic_placeholder_1_1,item.path,iv)

        // Only the value 1 selects the _select icon, and 0 or any other value gets the common one.
        // Both branches set a drawable so a recycled row never keeps the previous item's icon.
        if (item.`is_like`==1){
            dianzanView.setCompoundDrawables(context.changeBtnDW(R.mipmap.ic_dianzan_select), null, null, null)
        }else {
            dianzanView.setCompoundDrawables(context.changeBtnDW(R.mipmap.ic_common_dianzan), null, null, null)
        }

        if (item.`is_collect`==1){
            shoucangView.setCompoundDrawables(context.changeBtnDW(R.mipmap.ic_shoucang_select), null, null, null)
        }else {
            shoucangView.setCompoundDrawables(context.changeBtnDW(R.mipmap.ic_common_shoucang), null, null, null)
        }
    }
}
