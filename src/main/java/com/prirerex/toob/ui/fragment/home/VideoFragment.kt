/*
 * Shows one course's detail screen: it loads the course from the server, fills an intro tab and a
 * catalog tab, and plays the selected chapter in the MyJzvdStd player as either video or audio.
 * Chapter selection, payment outcomes and play or pause state arrive as RxBus events. Those events
 * share pos, baseList, isCanPlay and isAudio with the click handlers, so baseList must be filled
 * by courseDetail before any event or click indexes into it. Paid chapters open a VIP or price
 * dialog, and a paid order goes through createPay to Alipay, WeChat or a direct success. Liking,
 * collecting, commenting and sharing each call their own API and update the UI only after the
 * server answers.
 */
package com.prirerex.toob.ui.fragment.home

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.renderscript.Allocation
import androidx.renderscript.Element
import androidx.renderscript.RenderScript
import androidx.renderscript.ScriptIntrinsicBlur
import cn.jzvd.Jzvd
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.RequestOptions
import com.prirerex.toob.Constants
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseFragment
import com.prirerex.toob.bean.CommonEntity
import com.prirerex.toob.bean.CourseDetailBean
import com.prirerex.toob.bean.PayInfoEntity
import com.prirerex.toob.bean.PayResult
import com.prirerex.toob.event.PasueOrStartEvent
import com.prirerex.toob.event.PayTypeEvent
import com.prirerex.toob.event.PlayEvent
import com.prirerex.toob.event.PlayedEvent
import com.prirerex.toob.event.VideoEvent
import com.prirerex.toob.event.WXPayEvent
import com.prirerex.toob.ext.LoadServiceInit
import com.prirerex.toob.ext.hideSoftKeyboard
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.showToast
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.net.loadCallBack.ErrorCallback
import com.prirerex.toob.ui.activity.home.CommitListActivity
import com.prirerex.toob.ui.activity.mine.TopUpActivity
import com.prirerex.toob.ui.adapter.HomePageAdapter
import com.prirerex.toob.ui.dialog.EditCommentDialog
import com.prirerex.toob.ui.dialog.PayTypeDialog
import com.prirerex.toob.utils.MMKVUtil
import com.prirerex.toob.utils.glide.GlideUtils
import com.prirerex.toob.utils.pay.WechatPayUtil
import com.prirerex.toob.widget.video.MyJzvdStd
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.kingja.loadsir.core.LoadService
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelpay.PayReq
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener
import com.zj.singclick.SingleClick
import kotlinx.android.synthetic.main.fragment_video.*
import java.security.MessageDigest

/**
 * Implements OnButtonListener so the comment dialog can hand the typed text back through
 * onSendDialog.
 */
class VideoFragment : BaseFragment(), View.OnClickListener, EditCommentDialog.OnButtonListener {

    /**
     * Course id read from the "id" argument in initView; every API call here sends it as
     * video_subject_id.
     */
    private var subjectId = 0
    private var isCollect = false
    private var isLike = false
    private var isAudio = false
    /**
     * Set only by a VideoEvent of type 1; the audio/video switch refuses to act while it is false.
     */
    private var isCanPlay = false
    /**
     * Armed when the VIP dialog opens the top-up screen, so onResume knows to post PlayedEvent
     * once on return.
     */
    private var isResume = false
    private lateinit var loadsir: LoadService<Any>
    private val titles: ArrayList<String> = ArrayList()
    private val fragments = ArrayList<Fragment>()
    private var chapterId = 0
    /**
     * Index into baseList of the current chapter; it is replaced by VideoEvent and advanced by the
     * auto-next logic.
     */
    var pos = 0
    private var price: String = ""
    /**
     * Used as the Message.what tag that marks Alipay results for mHandler.
     */
    var SDK_PAY_FLAG = 0
    /**
     * Payment channel taken from PayTypeEvent: 1 Alipay, 2 WeChat, 3 settled at once with no
     * client SDK step.
     */
    var type = 0
    var thread: Thread? = null
    /**
     * Filled by shareApi before the share board opens; shareBoardlistener reads it when a platform
     * is picked.
     */
    private var shareInfoBean = CommonEntity()
    /**
     * Chapter list from courseDetail; it is appended to and never cleared, and pos indexes into
     * it.
     */
    private var baseList:ArrayList<CourseDetailBean.ListBean> = ArrayList()
    private var isPlayAudio = true
    private var time = 20

    companion object {
        /**
         * The id stored under "id" is read back by initView through requireArguments.
         */
        fun getInstance(id: Int): VideoFragment {
            val bundle = Bundle()
            val fragment = VideoFragment()
            fragment.arguments = bundle
            bundle.putInt("id", id)
            return fragment
        }
    }

    override fun getLayoutId(): Int =R.layout.fragment_video

    override fun lazyLoad() {
        courseDetail()
    }

    override fun initView() {
        // Read here, before lazyLoad runs courseDetail, because that request depends on this
        // value.
        subjectId = requireArguments().getInt("id")
        // The error screen's retry runs lazyLoad again, which repeats courseDetail.
        loadsir = LoadServiceInit(baseLayout) { lazyLoad() }
        commit_lay.setOnClickListener(this)
        pingjia.setOnClickListener(this)
        zan.setOnClickListener(this)
        xin.setOnClickListener(this)
        share.setOnClickListener(this)
        videoplayer.tvSwitch.setOnClickListener(this)
        // clicks within 1500 ms of the previous one are ignored
        var lastBackClick = 0L
        videoplayer.back.setOnClickListener {
            // The timestamp updates on every click, ignored or not. With clicks at 0, 1000 and
            // 2000 ms, the last two are ignored because each is only 1000 ms after the one before
            // it.
            val interval = System.currentTimeMillis() - lastBackClick
            lastBackClick = System.currentTimeMillis()
            if (interval >= 1500){
                activity!!.finish()
            }
        }

        // Same 1500 ms rule as the back button. The first click always passes because the stored
        // time starts at 0.
        var lastShareClick = 0L
        videoplayer.shareIcon.setOnClickListener {
            val interval = System.currentTimeMillis() - lastShareClick
            lastShareClick = System.currentTimeMillis()
            if (interval >= 1500){
                shareApi()
            }
        }

        // Same 1500 ms rule. PlayedEvent is posted only when the player is neither playing nor paused.
        var lastStarClick = 0L
        videoplayer.star.setOnClickListener {
            val interval = System.currentTimeMillis() - lastStarClick
            lastStarClick = System.currentTimeMillis()
            if (interval >= 1500){
                if (videoplayer.state!=Jzvd.STATE_PLAYING&&videoplayer.state!=Jzvd.STATE_PAUSE) {
                    RxBus.get().post(PlayedEvent(pos))
                }
            }
        }

        // Runs when a chapter ends, and can advance to the next chapter without user input.
        videoplayer.setPlayFinishListener(object :MyJzvdStd.PlayFinishListener{
            override fun playFinish() {
                // On the last chapter nothing is played, and the player stays at its finished
                // state.
                if (pos!=(baseList.size-1)) {
                    val isVip = MMKVUtil.decodeInt("SP_IS_VIP")
                    // The next chapter plays if its is_free is 1 or 0, or if it is 2 and the
                    // stored SP_IS_VIP flag is 1. In any other case pos is left unchanged.
                    if (baseList[pos+1].is_free==1||(baseList[pos+1].is_free==0)||(baseList[pos+1].is_free==2&&isVip!=null&&isVip==1)){
                        pos +=1
                        // Posts the new index so other listeners know which chapter is now
                        // playing.
                        RxBus.get().post(PlayEvent(pos))
                        // Always starts the video file, even if the previous chapter was playing
                        // as audio; playVideo switches the mode back to video.
                        playVideo(baseList[pos].video_file!!,baseList[pos].video_image!!)
                    }
                }
            }

            override fun normal() {
            }

            override fun fullScreen() {
            }

            override fun onTouchUp() {
            }

            override fun start() {
            }

            override fun onPause() {
            }

        })
    }

    /**
     * Starts the img_animation on the disc image. The linear interpolator keeps its speed even
     * instead of easing in and out.
     */
    private fun setAnimator() {
        val animation: Animation = AnimationUtils.loadAnimation(requireActivity(), R.anim.img_animation)
        animation.interpolator = LinearInterpolator()
        music_img.startAnimation(animation)
    }

    @SingleClick
    override fun onClick(v: View) {
        when(v.id){
            R.id.commit_lay->{
                val dialog = EditCommentDialog(context!!, R.style.dialog_soft_input)
                dialog.setListener(this)
                dialog.show()
            }

            // The button label always names the mode the next click will switch to, so it reads
            // "播放视频" while audio plays.
            R.id.tv_switch->{
                if (isCanPlay) {
                    if (!isAudio) {
                        isAudio = true
                        videoplayer.tvSwitch.text = "播放视频"
                        // Both branches take the file and cover from baseList at pos, so the mode
                        // switch stays on the current chapter.
                        playAudio(baseList[pos].audio_file!!,baseList[pos].video_image!!)
                    } else {
                        isAudio = false
                        videoplayer.tvSwitch.text = "播放音频"
                        playVideo(baseList[pos].video_file!!,baseList[pos].video_image!!)
                    }
                } else {
                    // Shown while the last chapter event was a VIP or pay-wall result, or when no
                    // chapter has been opened yet.
                    showToast(this, "此章节为会员或单独付费课程")
                }
            }

            R.id.pingjia->{
                val bundle = Bundle()
                bundle.putInt("id",subjectId)
                startActivity(Intent(context, CommitListActivity::class.java).putExtras(bundle))
            }

            R.id.share->{
               shareApi()
            }

            R.id.zan->{
                likeCommon(subjectId.toString())
            }

            R.id.xin->{
                collectCommon(subjectId.toString())
            }


        }
    }

    /**
     * On success it sets the like and collect icons from the flags the server sends, then builds
     * the two tabs, then shows the first chapter's cover as the poster.
     */
    private fun courseDetail() {
        val params = getCommonMap(context!!)
        params["video_subject_id"] = subjectId
        ApiServerResponse.getInstence().courseDetail(params,object : RetrofitObserver<BaseResponse<CourseDetailBean>>(this){
            override fun onSuccess(response: BaseResponse<CourseDetailBean>) {
                loadsir.showSuccess()
                // A flag counts as set only when it equals 1; any other value shows the unselected
                // icon.
                isCollect = 1 == response.data.subject!!.is_collect
                isLike = 1 == response.data.subject!!.is_like
                if (isCollect) {
                    xin.setImageDrawable(resources.getDrawable(R.mipmap.ic_shoucang_select))
                } else {
                    xin.setImageDrawable(resources.getDrawable(R.mipmap.ic_details_shoucang))
                }

                if (isLike) {
                    zan.setImageDrawable(resources.getDrawable(R.mipmap.ic_dianzan_select))
                } else {
                    zan.setImageDrawable(resources.getDrawable(R.mipmap.ic_common_dianzan))
                }
                // The intro tab gets the subject's introduce_content, and the catalog tab gets the
                // whole response along with subjectId.
                fragments.add(SchoolD1Fragment.getInstance( response.data.subject!!.introduce_content!!))
                baseList.addAll(response.data.list!!)
                fragments.add(SchoolD2Fragment.getInstance(subjectId, 1,response.data))
                titles.add("简介")
                titles.add("目录")
                viewpager.adapter = HomePageAdapter(childFragmentManager).apply {
                    setData(fragments, titles)
                }
                // With two tabs this keeps both pages alive, so the catalog is not rebuilt when
                // the user swipes to the intro tab.
                viewpager.offscreenPageLimit = titles.size
                sliding_tabs.setViewPager(viewpager)
                viewpager.currentItem = 0
                // Takes the cover from the first chapter, so the list must hold at least one
                // chapter.
                GlideUtils.showImageView(
                    context,
                    R.mipmap.ic_placeholder_2_1,
                    response.data.list!![0].video_image,
                    videoplayer.posterImageView
                )
            }

            override fun onServiceError(response: BaseResponse<CourseDetailBean>) {
                showToast(this@VideoFragment, response.msg)
                // Server and network failures both switch the layout to the error state, whose
                // retry was bound in initView.
                loadsir.showCallback(ErrorCallback::class.java)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
                loadsir.showCallback(ErrorCallback::class.java)
            }

        })
    }

    /**
     * Decides what happens when a chapter is chosen: 1 plays it, 20003 needs VIP and 20004 needs a
     * single purchase. Any other type changes nothing.
     */
    @Subscribe
    fun getVideoEventResult(event: VideoEvent) {
        when(event.type){
            1 ->{
                isCanPlay= true
                pos = event.pos
                // The video file comes from the event, and the cover comes from baseList at the
                // event's pos.
                playVideo(event.videoFile,baseList[pos].video_image!!)
            }
            20003 ->{
                isCanPlay = false
                pos = event.pos
                showVipDialog()
            }
            20004 ->{
                isCanPlay = false
                pos = event.pos
                // Price and chapterId are saved here because showMoneyDialog and a later createPay
                // read them.
                price = baseList[event.pos].price.toString()
                chapterId = baseList[event.pos].id
                showMoneyDialog()
            }
        }
    }

    /**
     * Always leaves the player in video mode: it resets isAudio and the label, then hides the
     * blurred background, the disc and the hint.
     */
    private fun playVideo(url:String,cover:String){
        isAudio = false
        videoplayer.tvSwitch.text = "播放音频"
        // setUp loads the new source before startVideo plays it; the second argument is the title
        // the player shows.
        videoplayer.setUp(url,"视频")
        GlideUtils.showImageView(context, R.mipmap.ic_placeholder_2_1, cover, videoplayer.posterImageView)
        videoplayer.startVideo()
        videoplayer.backGroundImage.visibility = View.GONE
        music_img.clearAnimation()
        music_img.visibility = View.GONE
        tv_hint.visibility = View.GONE
    }

    /**
     * Leaves isAudio unchanged, so the caller must set it first. The blurred cover becomes the
     * background and the cover also shows on the spinning disc.
     */
    private fun playAudio(url:String,cover:String){
        videoplayer.setUp(url,"音频")
        setBlur(cover,videoplayer.backGroundImage)
        setAnimator()
        GlideUtils.showImageView(context, R.mipmap.ic_placeholder_2_1, cover, music_img)
        videoplayer.startVideo()
        videoplayer.backGroundImage.visibility = View.VISIBLE
        music_img.visibility = View.VISIBLE
        tv_hint.visibility = View.VISIBLE
    }

    /**
     * Called by EditCommentDialog with the entered text; the keyboard is hidden before the request
     * starts.
     */
    override fun onSendDialog(editsString: String) {
        hideSoftKeyboard(activity)
        addComment(editsString)
    }

    /**
     * Posts the comment with the course id. Success and server errors both toast the server
     * message, and the loading view closes on every path.
     */
    private fun addComment(content: String) {
        showLoading()
        val params = getCommonMap(context!!)
        params["video_subject_id"] = subjectId
        params["content"] = content
        ApiServerResponse.getInstence().addComment(params,object : RetrofitObserver<BaseResponse<Any>>(this){
            override fun onSuccess(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(this@VideoFragment,response.msg)
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(this@VideoFragment, response.msg)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }

        })
    }

    /**
     * The server is called once per tap, and the local like state flips only on success, so a
     * failed request leaves the icon unchanged.
     */
    private fun likeCommon(tid: String) {
        showLoading()
        val params = getCommonMap(context!!)
        params["video_subject_id"] = tid
        ApiServerResponse.getInstence().likeOperation(params,object : RetrofitObserver<BaseResponse<Any>>(this){
            override fun onSuccess(response: BaseResponse<Any>) {
                dismissLoading()
                if (isLike) {
                    isLike = false
                    zan.setImageDrawable(resources.getDrawable(R.mipmap.ic_common_dianzan))
                } else {
                    isLike = true
                    zan.setImageDrawable(resources.getDrawable(R.mipmap.ic_dianzan_select))
                }
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(this@VideoFragment, response.msg)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }

        })
    }

    /**
     * Works like likeCommon, but success also toasts the server message before the collect icon
     * flips.
     */
    private fun collectCommon(tid: String) {
        showLoading()
        val params = getCommonMap(context!!)
        params["video_subject_id"] = tid
        ApiServerResponse.getInstence().collectOperation(params,object : RetrofitObserver<BaseResponse<Any>>(this){
            override fun onSuccess(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(this@VideoFragment, response.msg)
                if (isCollect) {
                    isCollect = false
                    xin.setImageDrawable(resources.getDrawable(R.mipmap.ic_details_shoucang))
                } else {
                    isCollect = true
                    xin.setImageDrawable(resources.getDrawable(R.mipmap.ic_shoucang_select))
                }
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(this@VideoFragment, response.msg)
            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }

        })
    }

    /**
     * The dialog cannot be dismissed by tapping outside or pressing back, so only the two buttons
     * close it.
     */
    private fun showMoneyDialog() {
        QMUIDialog.MessageDialogBuilder(context)
            .setTitle("该课程章节需要付费[${price}]才可观看")
            .setCanceledOnTouchOutside(false)
            .setCancelable(false)
            .addAction("取消") { dialog, _ ->
                dialog.dismiss()
            }
            .addAction(0, "前往") { dialog, _ ->
                dialog.dismiss()
                // Opens the pay channel picker; the chosen channel is handled in
                // getPayTypeEventResult.
                PayTypeDialog(activity!!).show()
            }
            .create(R.style.QMUI_Dialog).show()
    }


    private fun showVipDialog() {
        QMUIDialog.MessageDialogBuilder(context)
            .setTitle("该课程章节需要开通会员才可观看")
            .setCanceledOnTouchOutside(false)
            .setCancelable(false)
            .addAction("取消") { dialog, _ ->
                dialog.dismiss()
            }
            .addAction(0, "前往") { dialog, _ ->
                dialog.dismiss()
                // Set before leaving for top-up, so the return to this screen triggers a
                // PlayedEvent for the same pos.
                isResume = true
                startActivity(Intent(context,TopUpActivity::class.java))
            }
            .create(R.style.QMUI_Dialog).show()
    }

    /**
     * Consumes the isResume flag, so the event is posted once per visit to the top-up screen.
     */
    override fun onResume() {
        super.onResume()
        if (isResume) {
            isResume = false
            RxBus.get().post(PlayedEvent(pos))
        }
    }

    override fun onPause() {
        super.onPause()
        // Releases the player only in video mode, so audio keeps playing while the fragment is
        // paused.
        if (!isAudio){
            Jzvd.releaseAllVideos()
        }
    }

    /**
     * Drives the disc animation from the player's play state; pos 0 stops the spin and any other
     * value restarts it. In video mode the event is ignored.
     */
    @Subscribe
    fun getVideoStatus(event: PasueOrStartEvent){
        if (!isAudio){
            return
        }
        if (event.pos==0){
            music_img.clearAnimation()
        }else{
            setAnimator()
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment. This lets the Alipay result from the worker thread update the UI.
     */
    @SuppressLint("HandlerLeak")
    val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == SDK_PAY_FLAG) {
                // The map is the one payV2 returned in createPay.
                val payResult =  PayResult(msg.obj as Map<String, String>)
                // Only a resultStatus equal to Constants.PAY_RESULT_STATUS counts as paid; any
                // other status shows the SDK's memo text.
                if (TextUtils.equals(payResult.resultStatus, Constants.PAY_RESULT_STATUS)) {
                    showToast(this@VideoFragment, "支付成功")
                    paySuccess()
                } else {
                    ToastUtils.showShort(payResult.memo)
                }
            }
        }
    }

    /**
     * Type 0 posts PlayedEvent for the current pos without creating an order; any other type is
     * stored and starts createPay.
     */
    @Subscribe
    fun getPayTypeEventResult(event: PayTypeEvent){
        if (event.type==0){
            RxBus.get().post(PlayedEvent(pos))
        }else{
            type = event.type
            createPay()
        }
    }

    /**
     * Requests an order for chapterId, the chapter saved from the last 20004 event, using the
     * chosen pay_type. The response is then handled according to that type.
     */
    private fun createPay() {
        val params = getCommonMap(context!!)
        // A fixed order kind sent with every chapter purchase from this screen.
        params["type"] = 5
        params["pay_type"] = type
        params["detail_id"] = chapterId
        ApiServerResponse.getInstence().createPay(params,object : RetrofitObserver<BaseResponse<PayInfoEntity>>(this){
            override fun onSuccess(response: BaseResponse<PayInfoEntity>) {
                when (type) {
                    1 -> {
                        val payInfo = response.data.sign
                        // payV2 runs on its own thread, and its result map is handed to mHandler
                        // as a Message tagged SDK_PAY_FLAG.
                        val payRunnable = Runnable {
                            val alipay = PayTask(activity)
                            val result: Map<String, String> = alipay.payV2(payInfo,true)
                            val msg = Message()
                            msg.what = SDK_PAY_FLAG
                            msg.obj = result
                            mHandler.sendMessage(msg)
                        }
                        thread =  Thread(payRunnable)
                        thread?.start()
                    }
                    2 -> {
                        // Builds the WeChat request from the order fields; the result arrives
                        // later as a WXPayEvent.
                        val pay = WechatPayUtil.getInstance(context)
                        val api = pay.api
                        val request = PayReq()
                        request.appId = response.data.appid
                        request.partnerId = response.data.partnerid
                        request.prepayId = response.data.prepayid
                        // WeChat's app payment API expects the fixed package value "Sign=WXPay".
                        request.packageValue = "Sign=WXPay"
                        request.nonceStr = response.data.noncestr
                        request.timeStamp = response.data.timestamp.toString()
                        request.sign = response.data.sign
                        api.sendReq(request)
                    }
                    // Type 3 needs no client SDK, so a successful order response counts as paid at
                    // once.
                    3 -> {
                        showToast(this@VideoFragment, "支付成功")
                        paySuccess()
                    }
                }

            }

            override fun onServiceError(response: BaseResponse<PayInfoEntity>) {
                showToast(this@VideoFragment, response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }

        })
    }

    /**
     * Only a message of 1 counts as success; any other value is ignored with no feedback.
     */
    @Subscribe
    fun getWXPayResult(event: WXPayEvent){
        if (1==event.message){
            showToast(this, "支付成功")
            paySuccess()
        }
    }

    /**
     * Posts the same PlayedEvent as the star button, the return from top-up and pay type 0, all
     * for the current pos.
     */
    fun paySuccess(){
        RxBus.get().post(PlayedEvent(pos))
    }

    /**
     * Fetches share text and links first, so that sendWX and the board listener have shareInfoBean
     * filled before the user picks a platform.
     */
    private fun shareApi() {
        val params = getCommonMap(context!!)
        params["video_subject_id"] = subjectId
        ApiServerResponse.getInstence().shareCurriculumApi(params,object : RetrofitObserver<BaseResponse<CommonEntity>>(this){
            override fun onSuccess(response: BaseResponse<CommonEntity>) {
                shareInfoBean = response.data
                sendWX()
            }

            override fun onServiceError(response: BaseResponse<CommonEntity>) {
                showToast(this@VideoFragment, response.msg)
            }

            override fun onNetError(e: Throwable) {
                ExceptionHandle.handleException(e)
            }

        })
    }

    /**
     * Opens the share board only after storage permission is granted; a refusal shows a toast and
     * shares nothing.
     */
    @SuppressLint("CheckResult")
    private fun sendWX() {
        RxPermissions(this)
            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { granted ->
                if (granted) {
                    ShareAction(activity as Activity)
                        .setDisplayList(
                            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE
                            , SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE
                        ).setShareboardclickCallback(shareBoardlistener).open()
                } else {
                    showToast(this, "拒绝权限")
                }
            }
    }

    private val shareBoardlistener = object : ShareBoardlistener {
        // A null SHARE_MEDIA means a custom board button was tapped. Otherwise the shared web link
        // uses the title, description, thumbnail and URL from shareInfoBean.
        override fun onclick(snsPlatform: SnsPlatform, share_media: SHARE_MEDIA?) {
            if (share_media == null) {
                if (snsPlatform.mKeyword == "umeng_sharebutton_custom") {
                    showToast(this@VideoFragment, "add button success")
                }
            } else {
                val umImage = UMImage(context, shareInfoBean.share_img)
                val umWeb = UMWeb(shareInfoBean.share_url)
                umWeb.title = shareInfoBean.share_title
                umWeb.setThumb(umImage)
                umWeb.description = shareInfoBean.share_desc
                ShareAction(activity as Activity)
                    .setPlatform(share_media)
                    .withMedia(umWeb)
                    .share()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results from the social apps to UMShareAPI so the share SDK can finish its
        // callbacks.
        UMShareAPI.get(activity as Context).onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Loads the cover through Glide and blurs it with radius 5 after shrinking it to one eighth
     * before placing it in the view.
     */
    private fun setBlur(url: String,mImageView: ImageView) {
        Glide.with(requireActivity())
            .load(url)
            .apply(
                RequestOptions().transform(object : BitmapTransformation() {
                    override fun transform(
                        pool: BitmapPool,
                        toTransform: Bitmap,
                        outWidth: Int,
                        outHeight: Int
                    ): Bitmap {
                        return blurBitmap(context, toTransform, 5, 8)!!
                    }

                    override fun updateDiskCacheKey(messageDigest: MessageDigest) {}
                })
            )
            .into(mImageView)
    }

    /**
     * Throws IllegalArgumentException unless blurRadius is in 1..25 and scaleRatio is at least 1.
     * 25 is the largest radius ScriptIntrinsicBlur accepts.
     */
    fun blurBitmap(
        context: Context?,
        originImage: Bitmap,
        blurRadius: Int,
        scaleRatio: Int
    ): Bitmap? {
        if (blurRadius <= 0 || blurRadius > 25 || scaleRatio < 1) {
            throw  java.lang.IllegalArgumentException("ensure blurRadius in (0, 25] and scaleRatio >= 1")
        }
        // Integer division sets the size, so an 800×400 cover with ratio 8 becomes 100×50. The
        // image must be at least scaleRatio pixels on each side, or a size comes out as 0.
        val scaledBitmap = Bitmap.createScaledBitmap(
            originImage,
            originImage.width / scaleRatio,
            originImage.height / scaleRatio,
            false
        )
        val script = RenderScript.create(context)
        val blurScript = ScriptIntrinsicBlur.create(
            script,
            Element.U8_4(script)
        )
        val inAlloc = Allocation.createFromBitmap(script, scaledBitmap)
        val outAlloc = Allocation.createTyped(script, inAlloc.getType())
        blurScript.setRadius(blurRadius.toFloat())
        blurScript.setInput(inAlloc)
        blurScript.forEach(outAlloc)
        // The blur result is copied back into the scaled bitmap, and that smaller bitmap is
        // returned. The ImageView enlarges it, which softens it further.
        outAlloc.copyTo(scaledBitmap)
        // The allocations, the script and the RenderScript context are destroyed after the copy,
        // because the result already lives in scaledBitmap.
        inAlloc.destroy()
        outAlloc.destroy()
        blurScript.destroy()
        script.destroy()
        return scaledBitmap
    }

    /**
     * Counts down 2500 ms with a 1000 ms tick. Each tick does nothing, and the finish hides the
     * audio/video switch button.
     */
    private val mTimer = object : CountDownTimer(2500, 1000) {
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            videoplayer.tvSwitch.visibility = View.GONE
        }
    }


}
