/*
 * Binds appraisal history entries into rows that show the name, description, a tested count and a
 * cover image loaded with a placeholder.
 */
package com.prirerex.toob.ui.adapter.test

import android.annotation.SuppressLint

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.AppraisalHistoryListBean.DataBean
import com.prirerex.toob.utils.glide.GlideUtils

/**
 * A null list throws here instead of becoming empty.
 */
class TestHisAdapter(data: MutableList<DataBean>?) : BaseQuickAdapter<DataBean, BaseViewHolder>(R.layout.item_test_his, data!!) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, item: DataBean) {

        holder.setText(R.id.content, item.name)
             .setText(R.id.tv_point,item.des)
            .setText(R.id.tv_person,item.appraisal_amount.toString()+"人已测")

        GlideUtils.showImageView(context, R.mipmap.ic_placeholder_2_1, item.path, holder.getView(R.id.image))
    }


}
