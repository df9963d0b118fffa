/*
 * Renders the category list and marks the chosen entry with white text on a bordered primary
 * background. All other entries use the regular text colour with no background.
 */
package com.prirerex.toob.ui.adapter.type

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.VideoCateBean.DataBean

class ProductSortAdapter(data: MutableList<DataBean>?) : BaseQuickAdapter<DataBean, BaseViewHolder>(R.layout.item_sort, data) {

    override fun convert(holder: BaseViewHolder, item: DataBean) {
        val view = holder.getView<TextView>(R.id.tv_name)
        view.text=item.name
        // The choose flag on each item decides its style, so selection is tracked in the data
        // rather than in the adapter.
        if (item.choose){
            view.setTextColor(ContextCompat.getColor(context, R.color.color_white))
            view.background=ContextCompat.getDrawable(context,R.drawable.common_textview_border_primary_20)
        }else{
            view.setTextColor(ContextCompat.getColor(context, R.color.color_first_text))
            // Clearing the background stops a recycled view from keeping the highlight of an
            // earlier chosen item.
            view.background=null
        }
    }
}
