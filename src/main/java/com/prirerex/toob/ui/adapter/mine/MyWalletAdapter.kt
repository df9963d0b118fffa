/*
 * Uses the same item_point layout and view IDs as the points list, but the signed figure on each
 * log row is the entry's money rather than its score.
 */
package com.prirerex.toob.ui.adapter.mine

import android.annotation.SuppressLint
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.ScoreLogBean

class MyWalletAdapter(data: MutableList<ScoreLogBean.DataBean>?) :
    BaseQuickAdapter<ScoreLogBean.DataBean, BaseViewHolder>(R.layout.item_point, data) {
    //type：1+ 2-
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: ScoreLogBean.DataBean) {
        holder.setText(R.id.title, item.memo)
            .setText(R.id.time, item.createtime.toString())
        val pointTv = holder.getView<TextView>(R.id.pointTv)
        // Type 1 adds "+" and air_color_red, and type 2 adds "-" and color_first_text, so a money
        // value of 12.5 with type 2 shows "-12.5". Other types leave pointTv as it was last bound.
        when (item.type) {
            1 -> {
                pointTv.text = "+${item.money}"
                pointTv.setTextColor(ContextCompat.getColor(context, R.color.air_color_red))
            }
            2 -> {
                pointTv.text = "-${item.money}"
                pointTv.setTextColor(ContextCompat.getColor(context, R.color.color_first_text))
            }
        }
    }
}
