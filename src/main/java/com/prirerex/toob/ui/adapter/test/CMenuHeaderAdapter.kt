/*
 * Shows one page of a grid menu of second-level categories that is split across several pages.
 * Every page adapter gets the same full list plus its page index and page size, and shifts its
 * local positions by mIndex * mPageSize. For example, with 10 entries and a page size of 8, page 1
 * reports 2 items, and its local position 0 reads entry 8.
 */
package com.prirerex.toob.ui.adapter.test

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.HomeCateBean
import com.prirerex.toob.utils.glide.GlideUtils

class CMenuHeaderAdapter(homeEntrances: List<HomeCateBean.TwoCateListBean>?, val mIndex: Int,
        val mPageSize: Int) : BaseQuickAdapter<HomeCateBean.TwoCateListBean, BaseViewHolder>(R.layout.item_shop_menu, homeEntrances as MutableList<HomeCateBean.TwoCateListBean>?) {

    private val mDatas: List<HomeCateBean.TwoCateListBean>?

    init {
        mDatas = homeEntrances
    }

    override fun convert(holder: BaseViewHolder,item: HomeCateBean.TwoCateListBean) {
        // The title and logo come from mDatas at this shifted index, not from the item argument.
        val pos = holder.adapterPosition + mIndex * mPageSize
        if (mDatas == null) throw NullPointerException()
        holder.setText(R.id.title, mDatas[pos].name)
        GlideUtils.showImageView(context, R.mipmap.ic_placeholder_1_1, mDatas[pos].logo,
                holder.getView(R.id.iv_icon))
    }

    override fun getItemCount(): Int {
        if (mDatas == null) throw NullPointerException()
        // Every page but the last reports mPageSize items. The last page reports what is left
        // over.
        return if (mDatas.size <= (mIndex + 1) * mPageSize) {
            mDatas.size - mIndex * mPageSize
        } else {
            mPageSize
        }
    }

    override fun getItemId(position: Int): Long {
        // The id is the entry's index in the full list, so ids stay unique across pages.
        return (position + mIndex * mPageSize).toLong()
    }

}
