/*
 * Binds a tip entry into an item_kit row. The title, know_how, the teacher nickname with a "  锦囊"
 * suffix and the view count with a "人查看" suffix are set as text, and the username slot depends on
 * the anonymity flag.
 */
package com.prirerex.toob.ui.adapter.home

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.QuesListBean

/**
 * 锦囊列表
 */
class KitAdapter(data: MutableList<QuesListBean.DataBean>?) :
    BaseQuickAdapter<QuesListBean.DataBean, BaseViewHolder>(R.layout.item_kit, data) {
    override fun convert(holder: BaseViewHolder, item: QuesListBean.DataBean) {
        holder.setText(R.id.liuyan, item.title)
        holder.setText(R.id.per, item.teacher_nickname + "  锦囊")
        holder.setText(R.id.hot, item.know_how)
        holder.setText(R.id.click, item.view.toString() + "人查看")

        // The username text is overwritten on every bind: is_anonymity equal to 1 gives the fixed
        // 匿名用户 label, and any other value gives user_nickname.
        val tv = holder.getView<TextView>(R.id.username)
        //是否匿名
        if (1 == item.is_anonymity) {
            tv.text = "匿名用户"
        } else {
            tv.text = item.user_nickname
        }
    }


}
