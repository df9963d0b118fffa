/*
 * Binds each JsonBean option to a row of item_study_exam, putting its key in tvId and its value in
 * tvTitle, and marks the key as selected (white text on the primary round background) when choose
 * is true.
 */
package com.prirerex.toob.ui.activity.test

import android.annotation.SuppressLint
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.AppraisalTopicListBean.DataBean.JsonBean

class Exam2Adapter(data: MutableList<JsonBean>?) : BaseQuickAdapter<JsonBean, BaseViewHolder>(R.layout.item_study_exam, data) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: JsonBean) {
        val tvId = holder.getView<TextView>(R.id.tvId)
        val tvTitle = holder.getView<TextView>(R.id.tvTitle)
        holder.run {
            tvId.text = item.key
            tvTitle.text = item.value
            // Both branches set the colour and the background because rows are recycled, and a
            // reused row would otherwise keep the previous option's selected look.
            if (item.choose) {
                tvId.setTextColor(context.resources.getColor(R.color.color_white))
                tvId.setBackgroundResource(R.drawable.bg_round_primary)
            } else {
                tvId.setTextColor(context.resources.getColor(R.color.color_first_text))
                tvId.setBackgroundResource(R.drawable.bg_round_line)
            }
        }
    }
}
