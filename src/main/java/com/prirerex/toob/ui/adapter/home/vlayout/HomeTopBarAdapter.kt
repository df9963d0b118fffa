/*
 * Draws one home-screen block holding an auto-playing image banner built from
 * HomeEntity.banner_list. convert collects each entry's path in list order and configures the
 * Banner widget: a tap handler, a circle indicator, the image loader, the default transformer,
 * autoplay every 5000 ms and a centred indicator. start() comes last, after all the settings are
 * applied. A banner tap opens the video detail screen for the entry at the tapped position.
 */
package com.prirerex.toob.ui.adapter.home.vlayout

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup

import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.HomeEntity
import com.prirerex.toob.ui.activity.home.AVideoDetailsActivity
import com.prirerex.toob.utils.BannerImageLoader
import com.youth.banner.Banner
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer

class HomeTopBarAdapter(
    layoutHelper: LayoutHelper,
    layoutResId: Int,
    data: MutableList<HomeEntity>?
) : BaseVlayoutAdapter<HomeEntity>(
    layoutHelper,
    layoutResId,
    data,
    VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
) {
    var qrCodeClickListener: QRCodeClickListener? = null

    /**
     * Fixed at 1, so the banner block appears once.
     */
    override fun getItemCount(): Int {
        return 1
    }

    override fun convert(helper: BaseViewHolder, item: HomeEntity?, position: Int, offsetTotal: Int) {
        // Nothing is bound when item is null. Otherwise banner_list must be non-null and every
        // path non-null, or the !! operators throw.
        if (item != null) {
            val list = ArrayList<String>()
            for (i in item.banner_list!!) {
                list.add(i.path!!)
            }
            val banner: Banner = helper.getView(R.id.banner_view)
            banner.apply {
                // position indexes banner_list directly, which works because images were added in
                // the same order. The id sent is video_subject_id, not the entry's own id.
                setOnBannerListener { position ->
                    val item = item.banner_list!![position]
                    val bundle = Bundle()
                    bundle.putInt("id", item.video_subject_id)
                    mContext.startActivity(Intent(mContext, AVideoDetailsActivity::class.java).putExtras(bundle))
                }
                setBannerStyle(BannerConfig.CIRCLE_INDICATOR)
                setImageLoader(BannerImageLoader())
                setImages(list)
                setBannerAnimation(Transformer.Default)
                // 设置开始自动轮播
                isAutoPlay(true)
                // 设置轮播时间
                setDelayTime(5000)
                // 设置指示器位置（当banner模式中有指示器时）
                setIndicatorGravity(BannerConfig.CENTER)
                // 设置完成，开始
                start()
            }
        }
    }


    /**
     * 设置点击监听
     */
    public fun initClickListener(listener: QRCodeClickListener) {
        this.qrCodeClickListener = listener
    }

    /**
     * 点击事件
     */
    public interface QRCodeClickListener {
        fun codeClick()
    }
}
