/*
 * Binds past tip entries into the same item_kit layout that KitAdapter uses, with title, know_how
 * and view count set as text. Unlike KitAdapter, it hides the per view when there is no teacher
 * nickname. The username slot follows is_anonymity in the same way.
 */
package com.prirerex.toob.ui.adapter.home

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.QuesListBean

/**
 * 往期锦囊列表
 */
class KitLateAdapter(data: MutableList<QuesListBean.DataBean>?) :
    BaseQuickAdapter<QuesListBean.DataBean, BaseViewHolder>(R.layout.item_kit, data) {
    override fun convert(holder: BaseViewHolder, item: QuesListBean.DataBean) {

        holder.setText(R.id.liuyan, item.title)
        holder.setText(R.id.hot, item.know_how)
        holder.setText(R.id.click, item.view.toString() + "人查看")

        val tv1 = holder.getView<TextView>(R.id.per)
        // Both null and empty hide per. VISIBLE is set again in the else branch because a recycled
        // row may have been hidden by an earlier item.
        if ("" == item.teacher_nickname || item.teacher_nickname == null) {
            tv1.visibility = View.GONE
        } else {
            tv1.visibility = View.VISIBLE
            tv1.text = item.teacher_nickname + "  锦囊"
        }


        val tv2 = holder.getView<TextView>(R.id.username)
        //是否匿名
        if (1 == item.is_anonymity) {
            tv2.text = "匿名用户"
        } else {
            tv2.text = item.user_nickname
        }
    }


}
