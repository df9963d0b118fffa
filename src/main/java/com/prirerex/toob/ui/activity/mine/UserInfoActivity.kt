/*
 * Shows and edits the signed-in user's profile: getUserInfo fetches the user once on load and
 * again after the bank-card or phone screen opened from here returns, then fills the avatar,
 * nickname and phone views. An avatar change runs as a chain: the click requests storage and
 * camera permissions and opens the photo picker, onActivityResult crops the first picked image to
 * a circle, updateHeadImg uploads the cropped file, and profile saves the returned value as the
 * avatar before re-fetching the user. The nickname is saved through the same profile call, but
 * only from the button. The isResume flag, shared by onClick and onResume, limits reloads to
 * returns from those launched screens.
 */
package com.prirerex.toob.ui.activity.mine

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.StringUtils
import com.prirerex.toob.Constants
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.showToast
import com.prirerex.toob.windowSet
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.UserBean
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.ui.dialog.CancellationDialog
import com.prirerex.toob.utils.glide.GlideUtils
import com.prirerex.toob.utils.picture.PictureCropUtils
import com.prirerex.toob.utils.picture.PictureSelectUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse
import com.zj.singclick.SingleClick

import java.io.File

import kotlinx.android.synthetic.main.activity_my_info.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UserInfoActivity : BaseActivity(), View.OnClickListener {

    /**
     * Uris returned by the picker; only the first one is cropped.
     */
    private lateinit var pathResult: List<Uri>
    /**
     * Set true just before the bank-card or phone screen is started; onResume clears it and
     * reloads.
     */
    private var isResume: Boolean = false
    /**
     * Holds an empty bean until the first fetch succeeds, so the nickname comparison and bank
     * extras see blank values before then.
     */
    private var userInfo = UserBean()

    /**
     * Takes the file path of the cropped image. The loading shown here is dismissed on the error
     * paths, but on success it stays up until the profile call that follows has finished.
     */
    private fun updateHeadImg(paths: String) {
        showLoading()
        val file = File(paths)

        val requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file)
        // The server receives the image in the multipart form field "file", under the file's own
        // name.
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        ApiServerResponse.getInstence()
            .uploadImg(body, object : RetrofitObserver<BaseResponse<String>>(this) {
                override fun onNetError(e: Throwable) {
                    dismissLoading()
                    ExceptionHandle.handleException(e)
                }

            override fun onServiceError(t: BaseResponse<String>) {
                showToast(this@UserInfoActivity, t.msg)
                dismissLoading()
            }
            override fun onSuccess(t: BaseResponse<String>) {
                // The upload's data string becomes the new avatar value (type 1).
                profile(1, t.data)
            }
        })
    }

    override fun initData() {
       getUserInfo()
    }

    private fun getUserInfo() {
        // The request is sent with no parameters.
        val map = HashMap<String, Any>()
        ApiServerResponse.getInstence()
            .getUserInfo(map, object : RetrofitObserver<BaseResponse<UserBean>>(this) {
                override fun onNetError(e: Throwable) {
                    ExceptionHandle.handleException(e)
                }

                override fun onServiceError(t: BaseResponse<UserBean>) {
                    showToast(this@UserInfoActivity, t.msg)
                }
                @SuppressLint("SetTextI18n")
                override fun onSuccess(t: BaseResponse<UserBean>) {
                    // Replacing userInfo keeps the nickname check and the bank-card extras in step
                    // with the latest server data.
                    userInfo = t.data
                    // R.mipmap.ic_default_head is passed alongside the avatar URL for the head
                    // image view.
                    GlideUtils.showImageView(
                        baseContext,
                        R.mipmap.ic_default_head,
                        userInfo.avatar,
                        user_img
                    )
                    nick_name.setText(userInfo.nickname)
                    phone.text = userInfo.mobile
                }

            })
    }

    // type 1 updates the avatar, type 2 the nickname
    private fun profile(type: Int, value: String) {
        val map = getCommonMap(baseContext)
        if (1 == type) {
            map["avatar"] = value
        } else if (2 == type) {
            map["nickname"] = value
        }
        ApiServerResponse.getInstence()
            .profile(map, object : RetrofitObserver<BaseResponse<Any>>(this) {
                override fun onNetError(e: Throwable) {
                    dismissLoading()
                    ExceptionHandle.handleException(e)
                }

            override fun onServiceError(t: BaseResponse<Any>) {
                showToast(this@UserInfoActivity, t.msg)
                dismissLoading()
            }
            override fun onSuccess(t: BaseResponse<Any>) {
                showToast(this@UserInfoActivity, t.msg)
                getUserInfo()
                dismissLoading()
            }
        })

    }


    override fun layoutId(): Int {
        return R.layout.activity_my_info
    }

    override fun initView() {
        mTopBar.setTitle("个人信息")
        mTopBar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        user_img_lay.setOnClickListener(this)
        nick_name_lay.setOnClickListener(this)
        phone_lay.setOnClickListener(this)
        bank_lay.setOnClickListener(this)
        cancellation_lay.setOnClickListener(this)
        btn.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs on first start, so the flag restricts reloading to returns from
        // screens started here; it is cleared first so later resumes do not fetch again.
        if (isResume) {
            isResume = false
            initData()
        }
    }

    @SingleClick
    override fun onClick(p0: View?) {
        // A null view throws here.
        when (p0!!.id) {
            R.id.btn -> {
                // A blank entry such as "  " trims to empty and is skipped, and a name equal to
                // the loaded one sends no request, so only a real change calls profile(2, ...).
                if (!StringUtils.isTrimEmpty(nick_name.text.toString()) && nick_name.text.toString() != userInfo.nickname) {
                    profile(2, nick_name.text.toString())
                }
            }
            R.id.user_img_lay -> {
                // The picker opens only when the subscriber receives true for all three
                // permissions; a refusal does nothing.
                val rxPermissions = RxPermissions(this)
                val disposable = rxPermissions.request(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.CAMERA
                )
                    .subscribe { granted ->
                        if (granted) PictureSelectUtils.SelectSystemPhoto(
                            this,
                            Constants.RESULT_CODE_1,
                            1
                        )
                    }
                // The subscription is handed to addSubscribe, not kept here.
                addSubscribe(disposable)
            }
            R.id.bank_lay -> {
                // The bank fields of the current userInfo are forwarded so the next screen starts
                // from them.
                isResume = true
                val bundle = Bundle()
                bundle.putString("bankcard_name", userInfo.bankcard_name)
                bundle.putString("bankcard_number", userInfo.bankcard_number)
                bundle.putString("bankcard_id_number", userInfo.bankcard_id_number)
                bundle.putString("bankcard_mobile", userInfo.bankcard_mobile)
                startActivity(
                    Intent(this, BankCardActivity::class.java)
                        .putExtras(bundle)
                )
            }
            R.id.phone_lay -> {
                // Same reload flag as the bank card; the bundle sent is empty.
                isResume = true
                val bundle = Bundle()
                startActivity(Intent(this, RepairPhoneActivity::class.java).putExtras(bundle))
            }
            R.id.cancellation_lay ->{
                val dialog = CancellationDialog(this)
                dialog.show()
                windowSet(this, dialog)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Picker result: the first Uri goes to circle cropping, and any exception is printed and
        // dropped, so the avatar stays unchanged.
        if (requestCode == Constants.RESULT_CODE_1) {
            try {
                if (Matisse.obtainPathResult(data) != null) {
                    pathResult = Matisse.obtainResult(data)
                    PictureCropUtils.cropCirclePicture(this, pathResult[0])
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == UCrop.REQUEST_CROP && data != null) {
            try {
                val resultUri = UCrop.getOutput(data)
                val outPath = resultUri!!.path
                updateHeadImg(outPath!!)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun start() {

    }
}
