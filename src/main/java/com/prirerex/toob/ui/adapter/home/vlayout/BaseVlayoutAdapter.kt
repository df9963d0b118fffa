package com.prirerex.toob.ui.adapter.home.vlayout

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.alibaba.android.vlayout.DelegateAdapter
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * One section of a vlayout page (DelegateAdapter): its rows use layoutResId with layoutParams and
 * are laid out by layoutHelper. Subclasses bind a row in convert().
 */
abstract class BaseVlayoutAdapter<T>(
    private val mLayoutHelper: LayoutHelper,
    private val mLayoutResId: Int,
    data: List<T>?,
    private val mLayoutParams: VirtualLayoutManager.LayoutParams
) : DelegateAdapter.Adapter<BaseViewHolder>() {

    /** context of the list, known once the first row is created */
    protected lateinit var mContext: Context

    private var mData: List<T> = data ?: ArrayList()

    override fun onCreateLayoutHelper(): LayoutHelper = mLayoutHelper

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        mContext = parent.context
        val view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false)
        view.layoutParams = VirtualLayoutManager.LayoutParams(mLayoutParams)
        return BaseViewHolder(view)
    }

    // binding happens in onBindViewHolderWithOffset, which DelegateAdapter calls right after this
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
    }

    override fun onBindViewHolderWithOffset(holder: BaseViewHolder, position: Int, offsetTotal: Int) {
        convert(holder, mData.getOrNull(position), position, offsetTotal)
    }

    /**
     * Binds row position; item is null when the data has no entry at that position.
     */
    abstract fun convert(helper: BaseViewHolder, item: T?, position: Int, offsetTotal: Int)

    fun setNewData(data: List<T>?) {
        mData = data ?: ArrayList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mData.size
}
