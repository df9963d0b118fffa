/*
 * Renders each QuesCateBean.ListBean as a tag in item_kit_tip. The name goes into rb_1, and the
 * choose flag picks between a primary-bordered background with white text and a line-bordered
 * background with first-text color.
 */
package com.prirerex.toob.ui.adapter.home

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.QuesCateBean

/**
 * 锦囊
 */
class KitTipAdapter(data: MutableList<QuesCateBean.ListBean>?) :
    BaseQuickAdapter<QuesCateBean.ListBean, BaseViewHolder>(R.layout.item_kit_tip, data) {
    override fun convert(holder: BaseViewHolder, item: QuesCateBean.ListBean) {
        val tv = holder.getView<TextView>(R.id.rb_1)
        tv.text = item.name


        // Each branch sets both the background and the text color, so a recycled tag cannot keep
        // the previous item's style.
        if (item.choose) {
            tv.setBackgroundResource(R.drawable.common_textview_border_primary_20);
            tv.setTextColor(context.resources.getColor(R.color.color_white))
        } else {
            tv.setBackgroundResource(R.drawable.common_textview_border_line_20);
            tv.setTextColor(context.resources.getColor(R.color.color_first_text))
        }

    }

}
