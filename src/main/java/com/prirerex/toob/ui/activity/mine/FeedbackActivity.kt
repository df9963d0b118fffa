/*
 * Collects a feedback text plus up to six images and posts them to the feedback API. Picked image
 * paths accumulate in pathResult, and loadSystemImg rebuilds the thumbnail strip from that list
 * after every pick or delete. On submit with no images, the text goes straight to feedback.
 * Otherwise updateImgs uploads the files first, and its success hands the returned image list to
 * feedback, so the two requests run strictly one after the other. The loading indicator stays up
 * across both requests and is dismissed by whichever callback ends the chain.
 */
package com.prirerex.toob.ui.activity.mine

import android.Manifest
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.blankj.utilcode.util.StringUtils
import com.bumptech.glide.Glide
import com.prirerex.toob.Constants
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.CommonEntity
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.listSplitStr
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.showToast
import com.prirerex.toob.utils.picture.PictureSelectUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhihu.matisse.Matisse
import com.zj.singclick.SingleClick
import java.io.File
import kotlinx.android.synthetic.main.activity_feedback.*
import okhttp3.MediaType
import okhttp3.RequestBody

class FeedbackActivity : BaseActivity(), View.OnClickListener {

    override fun initView() {
        mTopBar.setTitle("意见反馈")
        mTopBar.addLeftBackImageButton().setOnClickListener { this.finish() }
        commit.setOnClickListener(this)
        // Passing null draws only the add button, since nothing has been picked yet.
        loadSystemImg(null)
    }

    override fun initData() {

    }

    override fun layoutId() = R.layout.activity_feedback

    override fun start() {
        initData()
    }
    @SingleClick
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.commit -> {
                if (checkInfo()) {
                    showLoading()
                    // An empty string tells feedback to leave the images key out of the request.
                    if(pathResult.size==0){
                        feedback("")
                    }else{
                        updateImgs(pathResult)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            Constants.RESULT_CODE_1 -> {
                try {
                    // Paths returned by the picker are appended to earlier picks rather than
                    // replacing them, and then the strip is redrawn.
                    if (Matisse.obtainPathResult(data) != null) {
                        val listResult = Matisse.obtainPathResult(data)
                        pathResult.addAll(listResult)
                        loadSystemImg(pathResult)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    private fun checkInfo(): Boolean {
        if (StringUtils.isTrimEmpty("${content.text}")) {
            showToast(this, "请输入您的反馈意见")
            return false
        }
        return true
    }

    private var pathResult = arrayListOf<String>()
    /**
     * Every thumbnail is removed and re-inflated on each call, so each delete listener's index i
     * always matches the image's current position in the list. The parameter shadows the field,
     * but callers pass either the field itself or null, so a delete changes pathResult directly.
     */
    private fun loadSystemImg(pathResult: ArrayList<String>?) {
        if (img_flexbox.childCount > 0) {
            img_flexbox.removeAllViews()
        }
        val num = if (pathResult != null) {
            pathResult.size
        } else {
            0
        }
        if (pathResult != null) {
            for (i in pathResult.indices) {
                val view = LayoutInflater.from(this).inflate(R.layout.common_choose_img_item, null)
                val img = view.findViewById<ImageView>(R.id.img)
                val del = view.findViewById<ImageView>(R.id.del)
                Glide.with(this).load(pathResult[i]).into(img)
                del.setOnClickListener {
                    pathResult.removeAt(i)
                    loadSystemImg(pathResult)
                }
                img_flexbox.addView(view)
            }
        }
        // 最多 6 张，已满时不再显示添加按钮
        val view = LayoutInflater.from(this).inflate(R.layout.common_choose_img_add, null)
        // With exactly six images the add button is left out. With four, it is shown, and the
        // picker below is limited to 6 - 4 = 2 more images.
        if (6 != num) {
            val chooseImg = view.findViewById<RelativeLayout>(R.id.choose_img)
            img_flexbox.addView(view)
            chooseImg.setOnClickListener {
                // The picker opens only when the storage and camera permissions are granted. The
                // subscription is handed to addSubscribe.
                val disposable = RxPermissions(this)
                    .request(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    )
                    .subscribe { granted ->
                        if (granted) PictureSelectUtils.SelectSystemPhoto(
                            this,
                            Constants.RESULT_CODE_1,
                            if (pathResult != null) 6 - pathResult.size else 6
                        )
                    }
                addSubscribe(disposable)
            }
        }

    }
    /**
     * 上传图片
     */
    private fun updateImgs(paths: List<String>) {
        // There is one multipart body per path, each read from the file on disk with an image/jpeg
        // type.
        val params = HashMap<String, RequestBody>()
        //for遍历list集合
        for (i in paths.indices) {
            //根据文件路径生成file实例
            val file = File(paths[i])
            val fileRequestBody = RequestBody.create(MediaType.parse("image/jpeg"), file)
            // 键名以 file[] 开头并拼入 filename，每张图片一项
            params["file[]\"; filename=\"$i" + "_" + file.name] = fileRequestBody
        }
        // onClick has already called showLoading before this call.
        showLoading()
        ApiServerResponse.getInstence()
            .uploadImgs(params, object : RetrofitObserver<BaseResponse<CommonEntity>>(this) {
                override fun onSuccess(response: BaseResponse<CommonEntity>) {
                    // Loading is not dismissed here, because feedback's callbacks do it once the
                    // second request ends. The returned imgs value is converted by listSplitStr
                    // and becomes the images parameter.
                    feedback(listSplitStr(response.data.imgs!!))
                }

                override fun onServiceError(response: BaseResponse<CommonEntity>) {
                    dismissLoading()
                    showToast(this@FeedbackActivity, response.msg)
                }

                override fun onNetError(e: Throwable) {
                    dismissLoading()
                    ExceptionHandle.handleException(e)
                }

            })
    }

    /**
     * Sends the text with the shared common map. Success shows the server message and closes the
     * screen. A service or network error keeps the screen open, so the text and picked images
     * remain for resubmission.
     */
    private fun feedback(img: String) {
        val map = getCommonMap(baseContext)
        map["content"] = "${content.text}"
        if("" != img){
            map["images"] = img
        }
        ApiServerResponse.getInstence().feedback(map, object : RetrofitObserver<BaseResponse<Any>>(this) {
            override fun onSuccess(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(this@FeedbackActivity, response.msg)
                finish()
            }

            override fun onServiceError(response: BaseResponse<Any>) {
                dismissLoading()
                showToast(this@FeedbackActivity, response.msg)

            }

            override fun onNetError(e: Throwable) {
                dismissLoading()
                ExceptionHandle.handleException(e)
            }

        })
    }
}
