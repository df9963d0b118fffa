/*
 * Shows the invitation code, avatar and code image passed in through the launching intent's
 * extras, lets the code be copied to the clipboard, and shares an invitation link. Sharing runs in
 * a fixed order. The share button calls shareApi, whose success callback stores the server's
 * CommonEntity in shareInfoBean and then calls sendWX. sendWX asks for storage permission and
 * opens the share board, and the board's listener builds the web card from the data stored in that
 * first step. onActivityResult passes activity results on to the share SDK.
 */
package com.prirerex.toob.ui.activity.mine

import android.Manifest.permission
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.CommonEntity
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.showToast
import com.prirerex.toob.utils.glide.GlideUtils
import com.prirerex.toob.widget.roundImage.RoundedImageView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener
import com.zj.singclick.SingleClick

class InvCodeActivity : BaseActivity(), View.OnClickListener {
    private var avatar: String? = ""
    var invitation_code: String? = ""
    private var invitation_code_ewm: String? = ""
    private var shareInfoBean: CommonEntity = CommonEntity()


    /**
     * A null SHARE_MEDIA means a custom board button was tapped instead of a platform, and only
     * the keyword umeng_sharebutton_custom gets a toast. For a platform, every card field comes
     * from shareInfoBean, so shareApi must have succeeded before the board opened.
     */
    private val shareBoardlistener = ShareBoardlistener { snsPlatform: SnsPlatform, share_media: SHARE_MEDIA? ->
        if (share_media == null) {
            if (snsPlatform.mKeyword == "umeng_sharebutton_custom") {
                showToast(this, "add button success")
            }
        } else {
            val image = UMImage(baseContext, shareInfoBean.share_img)
            val web = UMWeb(shareInfoBean.share_url)
            web.title = shareInfoBean.share_title//标题
            web.setThumb(image)  //缩略图
            web.description = shareInfoBean.share_desc//描述
            ShareAction(this@InvCodeActivity)
                .setPlatform(share_media)
                .withMedia(web)
                .share()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Without extras, the code text, both images and the copy handler are never set up; only
        // the top bar and share button below are.
        val extras = intent.extras
        if (extras != null) {
            avatar = extras.getString("avatar")
            invitation_code = extras.getString("invitation_code")
            invitation_code_ewm = extras.getString("invitation_code_ewm")

            val invCode = findViewById<TextView>(R.id.invCode)
            invCode.text = "邀请码：${invitation_code}"

            GlideUtils.showImageView(
                baseContext,
                R.mipmap.ic_default_head,
                avatar,
                findViewById<RoundedImageView>(R.id.image)
            )

            GlideUtils.showImageView(
                baseContext,
                R.mipmap.ic_placeholder_1_1,
                invitation_code_ewm,
                findViewById<ImageView>(R.id.inv_image)
            )

            val invCopy = findViewById<LinearLayout>(R.id.invCopy)
            // This local is captured by the listener, so the guard belongs to this one listener.
            // Its start value of 0 lets the first click through.
            var lastClick: Long = 0
            invCopy.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // every click restarts the 1.5 s guard window
                    val elapsed = System.currentTimeMillis() - lastClick
                    lastClick = System.currentTimeMillis()
                    // Example: clicks at 10000, 11000 and 12000 ms. The second is ignored (1000 <
                    // 1500), and so is the third, because it is measured from 11000. A click at
                    // 13600 passes.
                    if (elapsed < 1500) return

                    val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                    val clipData = ClipData.newPlainText("Label", invitation_code)
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(clipData)
                    } else {
                        throw NullPointerException()
                    }
                    // QMUI tips 自动消失
                    val mDialog: QMUITipDialog
                    mDialog =
                        QMUITipDialog.Builder(this@InvCodeActivity).setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                            .setTipWord("邀请码已复制")
                            .create()
                    mDialog.show()
                    // The tip closes after the same 1500 ms as the click guard. Posting on the
                    // view runs the dismiss on the main thread.
                    invCopy.postDelayed(Runnable { mDialog.dismiss() }, 1500)
                }
            })

        }



        // The title and the share button are set up whether or not extras were present.
        mTopBar.setTitle("邀请码")
        mTopBar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })


        val btn = findViewById<TextView>(R.id.btn)
        btn.setOnClickListener(this)
    }

    override fun initData() {}

    @SingleClick
    override fun onClick(v: View) {
        // Only R.id.btn is routed; any other id falls through the when with no action.
        when (v.id) {
            R.id.btn ->
                shareApi()
        }
    }


    private fun shareApi() {
        val commonMap = getCommonMap(baseContext)
        ApiServerResponse.getInstence()
            .shareApi(commonMap,
                object : RetrofitObserver<BaseResponse<CommonEntity>>(this) {
                    override fun onSuccess(response: BaseResponse<CommonEntity>) {
                        // This replaces the default empty entity that the share board listener
                        // reads later.
                        shareInfoBean = response.data
                        sendWX()
                    }

                    // On a server error the message is shown and the board is never opened.
                    override fun onServiceError(response: BaseResponse<CommonEntity>) {
                        showToast(this@InvCodeActivity, response.msg)
                    }

                    override fun onNetError(e: Throwable) {
                        ExceptionHandle.handleException(e)
                    }
                })
    }

    @SuppressLint("CheckResult")
    private fun sendWX() {
        // The board opens only after the permission request emits true. A denial shows a toast and
        // nothing is shared.
        RxPermissions(this).request(permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { aBoolean ->
                if (aBoolean) {
                    // Offers the four listed platforms; each tap is routed to shareBoardlistener.
                    ShareAction(this)
                        .setDisplayList(
                            SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE
                        )
                        .setShareboardclickCallback(shareBoardlistener)
                        .open()
                } else {
                    showToast(this@InvCodeActivity, "拒绝权限")
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The share SDK only receives results from the platform apps it launched if they are
        // forwarded here.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun layoutId(): Int {
        return R.layout.activity_inv_code
    }

    /**
     * Empty, so the base class's start step does nothing for this screen.
     */
    override fun start() {
    }

}
