/*
 * Draws one home-screen block with a header, a "more" link and a card-style carousel of classic
 * courses. convert sets the header, wires the "more" link, takes the BannerPager from the bound
 * row and turns each classic_list entry into an image path. It passes both lists to initBanner,
 * which sets paging options, supplies a factory for BannerPagerHolder pages, routes page taps to
 * the video detail screen and starts the automatic turning. Each page takes its image from the
 * path list and its name from the bean list at the same position, so the two lists must stay
 * index-aligned.
 */
package com.prirerex.toob.ui.adapter.home.vlayout

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.VirtualLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirerex.toob.R
import com.prirerex.toob.bean.HomeEntity
import com.prirerex.toob.ui.activity.home.AVideoDetailsActivity
import com.prirerex.toob.ui.activity.home.CourseListActivity
import com.prirerex.toob.widget.cardbanner.BannerPager
import com.prirerex.toob.widget.cardbanner.PagerOptions
import com.prirerex.toob.widget.cardbanner.ScaleTransformer
import com.prirerex.toob.widget.cardbanner.holder.ViewHolder
import com.prirerex.toob.widget.cardbanner.holder.ViewHolderCreator
import com.prirerex.toob.widget.roundImage.RoundedImageView

class HomeProBannerAdapter(
        context: Context, layoutHelper: LayoutHelper,
        layoutResId: Int,
        bannerPager: BannerPager<String>?,
        data: MutableList<HomeEntity>?
) :
        BaseVlayoutAdapter<HomeEntity>(
                layoutHelper,
                layoutResId,
                data,
                VirtualLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        ) {

    var context: Context = context

    var qrCodeClickListener: QRCodeClickListener? = null

    /**
     * convert replaces this constructor value with the pager inside the row being bound, so
     * initBanner always works on the pager that is on screen.
     */
    var bannerPager: BannerPager<String>? = bannerPager

    /**
     * Fixed at 1, so this block is laid out once whatever the size of the data list.
     */
    override fun getItemCount(): Int {
        return 1
    }

    override fun convert(helper: BaseViewHolder, item: HomeEntity?, position: Int, offsetTotal: Int) {
        helper.getView<TextView>(R.id.title_tv).text = "精品课程"
        // The "more" link opens the course list with the fixed id -3 and the same title the header
        // shows.
        helper.getView<TextView>(R.id.more_tv).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("id", -3)
            bundle.putString("title", "精品课程")
            mContext.startActivity(Intent(mContext, CourseListActivity::class.java).putExtras(bundle))
        }

        // This must run before initBanner, which dereferences bannerPager with !! and would throw
        // if it were still null.
        bannerPager = helper.getView(R.id.card_banner)
        // initBanner is called only when classic_list is non-null and non-empty; otherwise the
        // pager is not set up in this bind.
        if (item?.classic_list != null) {
            if (item.classic_list!!.isNotEmpty()) {
                // Paths are added in classic_list order, so three beans give paths at indices 0 to
                // 2, matching the bean indices. path!! throws if any entry has a null path.
                val list = ArrayList<String>()
                for (i in item.classic_list!!) {
                    list.add(i.path!!)
                }
                initBanner(item.classic_list!!, list)
            }
        }
    }

    /**
     * 创建PagerHolder
     */
    private inner class BannerPagerHolder(var imgList: ArrayList<HomeEntity.ClassicListBean>, itemView: View) : ViewHolder<String>(itemView) {
        /**
         * Binds one carousel page: data is that page's image path, and the caption is read from
         * imgList at the same position.
         */
        private val mImage: RoundedImageView = itemView.findViewById(R.id.image)
        private val title: TextView = itemView.findViewById(R.id.title)

        override fun onBindView(view: View, data: String, position: Int) {
            title.text = imgList[position].name
            Glide.with(mImage.context).load(data).into(mImage)
        }
    }

    private fun initBanner(imgList: List<HomeEntity.ClassicListBean>, bannerList: MutableList<String>) {
        val pagerOptions = PagerOptions.Builder(context)
                .setTurnDuration(5000)//自动滑动一页的间隔
                .setPageTransformer(ScaleTransformer())
                .setIndicatorSize(20)//圆点大小
                .setPagePadding(30)
                .setPrePagerWidth(180)
                .setIndicatorVisibility(View.GONE)
                .setIndicatorMarginBottom(40)//圆点底部边距
                .build()

        // The creator inflates item_image_banner without a parent each time the pager asks for a
        // page holder.
        bannerPager!!.setPagerOptions(pagerOptions)
                .setPages(bannerList, object : ViewHolderCreator<ViewHolder<*>> {
                    override fun createViewHolder(): BannerPagerHolder {
                        val view = LayoutInflater.from(context).inflate(R.layout.item_image_banner, null)
                        // imgList must be an ArrayList at runtime for this cast to succeed.
                        return BannerPagerHolder(imgList as ArrayList<HomeEntity.ClassicListBean>, view)
                    }
                })
        // A tap on page n opens AVideoDetailsActivity with the id of classic_list entry n.
        bannerPager!!.setOnItemClickListener { _, position ->
            val item = imgList[position]
            val bundle = Bundle()
            bundle.putInt("id", item.id)
            mContext.startActivity(Intent(mContext, AVideoDetailsActivity::class.java).putExtras(bundle))
        }

        // Turning starts only after the options, pages and click handler are set, with a 5000 ms
        // interval between pages.
        bannerPager?.startTurning()
    }

    /**
     * 设置点击监听
     */
    fun initClickListener(listener: QRCodeClickListener) {
        this.qrCodeClickListener = listener
    }

    /**
     * 点击事件
     */
    public interface QRCodeClickListener {
        fun codeClick()
    }

}
