/*
 * Creates one item_my_record row per string; convert binds nothing from the string, so each row is
 * the inflated layout unchanged.
 */
package com.prirerex.toob.ui.adapter.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R

class MyRecordAdapter(data: MutableList<String>?) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_my_record, data) {
    override fun convert(holder: BaseViewHolder, item: String) {
    }
}
