/*
 * Shows the signed-in user's profile page: it fetches the user record, fills in the avatar, phone
 * number and membership label, and routes taps on each entry to its screen. initView must run
 * first, because it builds the load-state wrapper that lazyLoad and loadData switch between
 * loading, error and success. The latest fetched record is kept in userInfo so click handlers can
 * pass its fields on. The profile is fetched again when the fragment is shown again after being
 * hidden, and on resume only after one of its entries was tapped.
 */
package com.prirerex.toob.ui.fragment.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import com.prirerex.toob.R
import com.prirerex.toob.base.AppManager
import com.prirerex.toob.base.BaseFragment
import com.prirerex.toob.bean.UserBean
import com.prirerex.toob.ext.LoadServiceInit
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.net.loadCallBack.ErrorCallback
import com.prirerex.toob.net.loadCallBack.LoadingCallback
import com.prirerex.toob.ui.activity.H5UrlActivity
import com.prirerex.toob.ui.activity.home.ActMyActivity
import com.prirerex.toob.ui.activity.login.LoginActivity
import com.prirerex.toob.ui.activity.mine.FeedbackActivity
import com.prirerex.toob.ui.activity.mine.InvCodeActivity
import com.prirerex.toob.ui.activity.mine.MyContributionActivity
import com.prirerex.toob.ui.activity.mine.MyPointActivity
import com.prirerex.toob.ui.activity.mine.MyProjectActivity
import com.prirerex.toob.ui.activity.mine.MyRecordActivity
import com.prirerex.toob.ui.activity.mine.MyTeamActivity
import com.prirerex.toob.ui.activity.mine.MyWalletActivity
import com.prirerex.toob.ui.activity.mine.TopUpActivity
import com.prirerex.toob.ui.activity.mine.UserInfoActivity
import com.prirerex.toob.ui.dialog.CallServiceDialog
import com.prirerex.toob.utils.MMKVUtil
import com.prirerex.toob.utils.glide.GlideUtils
import com.prirerex.toob.changeBtnDW
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.showToast
import com.kingja.loadsir.core.LoadService
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.zj.singclick.SingleClick

class MineFragment : BaseFragment(), View.OnClickListener {
    /**
     * Wraps the scroll view; lateinit, so initView must assign it before lazyLoad or any fetch
     * result touches it.
     */
    private lateinit var loadsir: LoadService<Any>
    /**
     * Starts as a default UserBean and is replaced on each successful fetch, so taps made before
     * the first success read the default fields.
     */
    private var userInfo = UserBean()
    /**
     * Set by every tap and cleared by onResume, so returning from a screen opened here reloads the
     * profile exactly once.
     */
    private var isResume = false
    override fun lazyLoad() {
        // Shows the loading state before the request; the retry action also goes through here, so
        // a retry shows the loading state again.
        loadsir.showCallback(LoadingCallback::class.java)
        loadData()
    }

    override fun initView() {
        loadsir = LoadServiceInit(requireView().findViewById<NestedScrollView>(R.id.nestScroll)) {
            //点击重试时触发的操作
            lazyLoad()
        }
        // Sets the top spacer's height to the status bar height measured on this device.
        requireView().findViewById<RelativeLayout>(R.id.real_lib_lay).layoutParams.height =
            QMUIStatusBarHelper.getStatusbarHeight(context)
        requireView().findViewById<RelativeLayout>(R.id.user_lay).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.user_code).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.wallet_lay).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.point_lay).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.project_lay).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.member_lay).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.team_lay).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.school_lay).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.act_lay).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.record_lay).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.feed_back_lay).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.service_lay).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.url_1).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.url_2).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.log_out).setOnClickListener(this)
    }

    private fun loadData() {
        // Only this path shows the loading state first; reloads from onHiddenChanged and onResume
        // refresh the content in place.
        val commonMap = getCommonMap(context!!)
        ApiServerResponse.getInstence()
            .getUserInfo(commonMap, object : RetrofitObserver<BaseResponse<UserBean>>(this){
                @SuppressLint("SetTextI18n")
                override fun onSuccess(t: BaseResponse<UserBean>) {
                    loadsir.showSuccess()
                    // Saves the record for the click handlers before any view is updated.
                    userInfo = t.data
                    GlideUtils.showImageView(context,R.mipmap.ic_default_head,
                        userInfo.avatar,
                        requireView().findViewById<QMUIRadiusImageView>(R.id.user_img))
                    requireView().findViewById<TextView>(R.id.user_name).text = userInfo.mobile
                    // Only is_vip equal to 1 gets the crown icon and the lifetime label; any other
                    // value clears the icons and shows the regular-user label, so a downgraded
                    // account loses the crown on the next load.
                    if (userInfo.is_vip == 1) {
                        requireView().findViewById<TextView>(R.id.user_name).setCompoundDrawables(null, null,
                            changeBtnDW(context!!, R.mipmap.ic_mine_huangguan), null)
                        requireView().findViewById<TextView>(R.id.user_time).text = "终身会员"
                    }else{
                        requireView().findViewById<TextView>(R.id.user_name).setCompoundDrawables(null, null,null, null)
                        requireView().findViewById<TextView>(R.id.user_time).text = "普通用户"
                    }
                    // Stores the raw flag so other screens can read membership status without a
                    // fetch.
                    MMKVUtil.encode("SP_IS_VIP",t.data.is_vip)
                }
                // The server answered but rejected the request: its message is shown as a toast
                // and the error page is shown, whose retry runs lazyLoad.
                override fun onServiceError(t: BaseResponse<UserBean>) {
                    showToast(this@MineFragment, t.msg)
                    loadsir.showCallback(ErrorCallback::class.java)
                }
                override fun onNetError(t: Throwable) {
                    // Switches to the error page before handing the throwable to the shared
                    // exception handler.
                    loadsir.showCallback(ErrorCallback::class.java)
                    ExceptionHandle.handleException(t)
                }
            })
    }

    @SingleClick
    override fun onClick(v: View) {
        // Set for every tap, including ids with no branch, so the next onResume reloads even if no
        // screen was opened.
        isResume = true
        // Only the invitation-code and agreement branches put values in this bundle; the other
        // branches start their screen without extras.
        val bundle = Bundle()
        when (v.id) {
            R.id.feed_back_lay -> {
                startActivity(Intent(context, FeedbackActivity::class.java))
            }
            R.id.service_lay -> {
                // The dialog gets the service number from the last fetched record.
                CallServiceDialog(requireActivity(),userInfo.service_tel).show()
            }
            R.id.user_lay -> {
                startActivity(Intent(context, UserInfoActivity::class.java))
            }
            R.id.user_code -> {
                // Passes the avatar, code and code-image fields from the last fetch, so the
                // invitation screen needs no request of its own.
                bundle.putString("avatar",userInfo.avatar)
                bundle.putString("invitation_code",userInfo.invitation_code)
                bundle.putString("invitation_code_ewm",userInfo.invitation_code_ewm)
                startActivity(Intent(context, InvCodeActivity::class.java).putExtras(bundle))
            }
            R.id.project_lay -> {
                startActivity(Intent(context, MyProjectActivity::class.java))
            }
            R.id.member_lay ->{
                startActivity(Intent(context, TopUpActivity::class.java))
            }
            R.id.point_lay ->{
                startActivity(Intent(context, MyPointActivity::class.java))
            }
            R.id.wallet_lay ->{
                startActivity(Intent(context, MyWalletActivity::class.java))
            }
            R.id.team_lay ->{
                startActivity(Intent(context, MyTeamActivity::class.java))
            }
            R.id.act_lay -> {
                startActivity(Intent(context, ActMyActivity::class.java))
            }
            R.id.school_lay -> {
                startActivity(Intent(context, MyContributionActivity::class.java))
            }
            R.id.record_lay -> {
                startActivity(Intent(context, MyRecordActivity::class.java))
            }
            R.id.url_1 -> {
                // Both agreement entries open the same web-page screen with type -1 and differ
                // only in title and address.
                bundle.putInt("type", -1)
                bundle.putString("title","用户协议")
                bundle.putString("url", "http://app-host.example/UserAgreement.html")
                startActivity(Intent(context, H5UrlActivity::class.java).putExtras(bundle))
            }
            R.id.url_2 -> {
                bundle.putInt("type", -1)
                bundle.putString("title","隐私协议")
                bundle.putString("url", "http://app-host.example/PrivacyPolicy.html")
                startActivity(Intent(context, H5UrlActivity::class.java).putExtras(bundle))
            }
            R.id.log_out -> {
                // Clears the stored user id, token and user record before leaving, so the login
                // screen starts with no saved session.
                MMKVUtil.removeKey("SP_KEY_USER_ID")
                MMKVUtil.removeKey("SP_KEY_TOKEN")
                MMKVUtil.removeKey("SP_KEY_USER_INFO")
                // Every tracked activity is finished first, then the login screen is started, so
                // the user cannot go back to this page after logging out.
                AppManager.finishAllActivity()
                startActivity(Intent(context, LoginActivity::class.java))
            }
            else -> {
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    /**
     * Fragments switched by show and hide get no onResume, so this is where the profile is
     * refreshed each time the page becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) loadData()
    }

    override fun onResume() {
        super.onResume()
        // Clears the flag before loading. Example: a tap on the wallet entry sets it, and on
        // return onResume reloads once; a later resume, such as coming back from the background,
        // skips the fetch.
        if(isResume){
            isResume = false
            loadData()
        }
    }
    companion object {
        /**
         * Returns a new fragment with an empty arguments bundle attached.
         */
        fun getInstance(title: String): MineFragment {
            val fragment = MineFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }
}
