/*
 * Shows a video detail screen by hosting a VideoFragment built from the "id" integer in the
 * launching intent, and holds share logic built on the Umeng share SDK. initView chooses between
 * adding the fragment and showing the error view of the LoadService that wraps fragment_container,
 * depending on whether the intent carries extras. Sharing runs in a fixed order: shareApi fetches
 * the share text, image and link into shareInfoBean, then sendWX asks for storage permission and
 * opens the share board, and shareBoardlistener reads shareInfoBean when a platform is picked.
 * Back presses go to the video player first, and activity results are passed on to the share SDK.
 */
package com.prirerex.toob.ui.activity.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.view.View

import cn.jzvd.Jzvd

import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.CommonEntity
import com.prirerex.toob.ext.LoadServiceInit
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.net.loadCallBack.ErrorCallback
import com.prirerex.toob.showToast
import com.prirerex.toob.ui.fragment.home.VideoFragment
import com.kingja.loadsir.core.LoadService
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_a_video_details.*

/**
 * A视频详情页面
 **/
class AVideoDetailsActivity : BaseActivity(), View.OnClickListener {

    // Wraps fragment_container so it can switch between the fragment and the error view; it is
    // lateinit and is set at the start of initView.
    private lateinit var loadsir: LoadService<Any>
    private var rightButton: QMUIAlphaImageButton? = null
    // Video id read from the intent extras and passed to VideoFragment.getInstance.
    private var subjectId = 0
    // Filled by a successful shareApi response; until then it is a fresh CommonEntity, so the
    // share board should open only after that response arrives.
    private var shareInfoBean = CommonEntity()

    override fun initData() {

    }

    override fun layoutId(): Int {
        return R.layout.activity_a_video_details
    }

    override fun onClick(v: View) {

    }

    override fun initView() {
        // The retry block is empty, so tapping the error view does not reload anything.
        loadsir = LoadServiceInit(fragment_container) {
        }

        val extras = intent.extras
        if (extras != null) {
            loadsir.showSuccess()
            // getInt returns 0 when the bundle exists but has no "id" key, so the fragment is then
            // built with id 0 instead of the error view being shown.
            subjectId = extras.getInt("id")
            //加载其他Fragment
            supportFragmentManager.beginTransaction().add(
                R.id.fragment_container,
                VideoFragment.getInstance(subjectId)
            )
                .commit()
        } else {
            loadsir.showCallback(ErrorCallback::class.java)
        }
        mBaseLayout.visibility = View.GONE
    }

    override fun start() {
        initData()
    }

    override fun onBackPressed() {
        // When Jzvd.backPress returns true, the press counts as handled by the player and the
        // activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
    }

    private fun shareApi() {
        val commonMap = getCommonMap(baseContext)

        ApiServerResponse.getInstence()
            .shareApi(
                commonMap,
                object : RetrofitObserver<BaseResponse<CommonEntity>>(this) {

                    override fun onSuccess(response: BaseResponse<CommonEntity>) {
                        // This must be stored before sendWX runs, because the board listener reads
                        // these fields when the user picks a platform.
                        shareInfoBean = response.data
                        sendWX()
                    }

                    override fun onServiceError(response: BaseResponse<CommonEntity>) {
                        showToast(response.msg)
                    }

                    override fun onNetError(e: Throwable) {
                        ExceptionHandle.handleException(e)
                    }

                })
    }


    @SuppressLint("CheckResult")
    private fun sendWX() {
        // Storage permission is requested before the board opens, and the granted or denied result
        // arrives in accept.
        RxPermissions(this@AVideoDetailsActivity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe(object : Consumer<Boolean> {
                override fun accept(hasPermission: Boolean) {
                    if (hasPermission) {
                        // Only these four platforms are listed, and picking one calls
                        // shareBoardlistener.
                        ShareAction(this@AVideoDetailsActivity).setDisplayList(
                            SHARE_MEDIA.WEIXIN,
                            SHARE_MEDIA.WEIXIN_CIRCLE,
                            SHARE_MEDIA.QQ,
                            SHARE_MEDIA.QZONE
                        ).setShareboardclickCallback(shareBoardlistener).open()
                    } else {
                        showToast("拒绝权限")
                    }
                }
            })
    }

    private val shareBoardlistener = object : ShareBoardlistener {
        override fun onclick(snsPlatform: SnsPlatform, share_media: SHARE_MEDIA?) {
            // A null media means a custom board button rather than a platform; only the one with
            // the keyword "umeng_sharebutton_custom" shows a toast.
            if (share_media == null) {
                if (snsPlatform.mKeyword == "umeng_sharebutton_custom") {
                    showToast("add button success")
                }
            } else {
                val image = UMImage(
                    this@AVideoDetailsActivity.baseContext,
                    shareInfoBean.share_img
                )
                // Builds a link card from share_url with a title, a thumbnail from share_img and a
                // description, and sends it to the chosen platform.
                val web = UMWeb(shareInfoBean.share_url)
                web.setTitle(shareInfoBean.share_title) //标题
                web.setThumb(image) //缩略图
                web.setDescription(shareInfoBean.share_desc)//描述
                ShareAction(this@AVideoDetailsActivity).setPlatform(share_media).withMedia(web)
                    .share()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on so the share SDK can finish the callbacks from the platform apps it
        // launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

}
