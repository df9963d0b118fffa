/*
 * Fills shop list cards with a topic's name, description, price, struck-through original price and
 * tested count. Two badge images are shown or hidden from flags on the item.
 */
package com.prirerex.toob.ui.adapter.test

import android.annotation.SuppressLint
import android.graphics.Paint
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.AppraisalTopicListBean.DataBean
import com.prirerex.toob.utils.glide.GlideUtils

class ShopListAdapter(data: MutableList<DataBean>?) : BaseQuickAdapter<DataBean, BaseViewHolder>(R.layout.item_shop_list, data!!) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: DataBean) {

        holder.setText(R.id.content, item.name)
                .setText(R.id.tv_point, item.des)
                .setText(R.id.tv_money, item.price)
                .setText(R.id.tv_original_price, "￥" + item.original_price)
                .setText(R.id.tv_per, item.appraisal_amount.toString() + "人已测")
        val paint = holder.getView<TextView>(R.id.tv_original_price).paint
        // This is an assignment, not a bitwise combination, so strike-through becomes the only
        // flag set on this paint.
        paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

        // Both branches set visibility on every bind, so a recycled row never keeps the badge from
        // an earlier item. Only the value 1 shows it.
        if (item.is_recommend == 1) {
            holder.setVisible(R.id.im_xiaobian, true)
        } else {
            holder.setVisible(R.id.im_xiaobian, false)
        }

        // The same rule applies here: only a snap_up value of 1 shows this badge.
        if (item.snap_up == 1) {
            holder.setVisible(R.id.im_xianshi, true)
        } else {
            holder.setVisible(R.id.im_xianshi, false)
        }

        GlideUtils.showImageView(context, R.mipmap.ic_placeholder_2_1, item.path, holder.getView(R.id.image))
    }
}
