/*
 * Hosts the bottom-tab root screen. Its three tabs are built from parallel title and icon arrays,
 * and each is backed by a fragment that is created on first selection and afterwards only shown or
 * hidden. The selected index lives in mIndex: it is restored from saved state or the launch intent
 * before setup and written back on save. Loading data may show MainDialog, whose answer returns as
 * a MainFEvent that sets or clears a persisted flag. Back must be pressed twice within two seconds
 * to finish.
 */
package com.prirerex.toob.ui.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.FragmentTransaction
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.prirerex.toob.R
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.TabEntity
import com.prirerex.toob.event.MainFEvent
import com.prirerex.toob.showToast
import com.prirerex.toob.ui.dialog.MainDialog
import com.prirerex.toob.ui.fragment.home.HomeFragment
import com.prirerex.toob.ui.fragment.mine.MineFragment
import com.prirerex.toob.ui.fragment.test.TestFragment
import com.prirerex.toob.ui.fragment.type.TypeFragment
import com.prirerex.toob.utils.MMKVUtil
import com.prirerex.toob.windowSet
import com.hwangjr.rxbus.annotation.Subscribe
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    private var isUser: Boolean = false

    private var mIndex = 0
    private var mHomeFragment: HomeFragment? = null
    private var mTypeFragment: TypeFragment? = null
    private var mTestFragment: TestFragment? = null
    private var mMineFragment: MineFragment? = null

    private var mExitTime: Long = 0

    // The three arrays must keep the same length and order, because initTab reads all of them with
    // the same index.
    private val mTitles = arrayOf("首页", "测评", "我的")
    private val mIconUnSelectIds = intArrayOf(R.mipmap.ic_home_normal, R.mipmap.ic_test_normal,
            R.mipmap.ic_my_normal)
    private val mIconSelectIds = intArrayOf(R.mipmap.ic_home_selected, R.mipmap.ic_test_selected,
            R.mipmap.ic_my_selected)
    private val mTabEntities = ArrayList<CustomTabEntity>()


    override fun onCreate(savedInstanceState: Bundle?) {
        // Restores the tab saved in onSaveInstanceState; a fresh start opens the tab of the
        // "currTabIndex" extra (ExamCommitActivity asks for 1), else 0 (home).
        if (savedInstanceState != null) {
            mIndex = savedInstanceState.getInt("currTabIndex")
        } else mIndex = intent.getIntExtra("currTabIndex", 0)
        super.onCreate(savedInstanceState)

        mBaseLayout.visibility = View.GONE
        setSwipeBackEnable(false)

        initTab()

        tab_layout.currentTab = mIndex
        // Opens the restored or requested tab. An index outside 0 to 2 matches no branch, so the
        // fragments are only hidden.
        switchFragment(mIndex)
    }

    override fun initView() {
    }

    private fun initTab() {
        // Builds one TabEntity per title, with the selected icon id before the unselected one.
        // Selecting a tab calls switchFragment, while reselecting does nothing.
        for (i in mTitles.indices) {
            mTabEntities.add(TabEntity(mTitles[i], mIconSelectIds[i], mIconUnSelectIds[i]))
        }

        tab_layout.setTabData(mTabEntities)
        tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                switchFragment(position)
            }

            override fun onTabReselect(position: Int) {}
        })
    }

    private fun switchFragment(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        hideFragments(transaction)
        when (position) {
            // Because of the short-circuit, a null fragment is created and added under its tag. An
            // existing fragment goes to show, which returns the transaction rather than null, so
            // it is not added a second time.
            0 -> if (mHomeFragment == null || transaction.show(mHomeFragment!!) == null) {
                mHomeFragment = HomeFragment.getInstance(mTitles[position])
                transaction.add(R.id.fl_container, mHomeFragment!!, "home")
            }
            1 -> if (mTestFragment == null || transaction.show(mTestFragment!!) == null) {
                mTestFragment = TestFragment.getInstance(mTitles[position])
                transaction.add(R.id.fl_container, mTestFragment!!, "test")
            }
            2 -> if (mMineFragment == null || transaction.show(mMineFragment!!) == null) {
                mMineFragment = MineFragment.getInstance(mTitles[position])
                transaction.add(R.id.fl_container, mMineFragment!!, "mine")
            }
        }

        mIndex = position
        tab_layout.currentTab = mIndex
        // commitAllowingStateLoss lets a switch made after the state is saved go through without
        // an exception, but that switch is not kept in the saved state.
        transaction.commitAllowingStateLoss()
    }

    // Hides every fragment created so far, so only the one the caller shows stays visible; the
    // hides and the show commit together.
    private fun hideFragments(transaction: FragmentTransaction) {
        if (mHomeFragment != null) {
            transaction.hide(mHomeFragment!!)
        }
        if (mTypeFragment != null) {
            transaction.hide(mTypeFragment!!)
        }
        if (mTestFragment != null) {
            transaction.hide(mTestFragment!!)
        }
        if (mMineFragment != null) {
            transaction.hide(mMineFragment!!)
        }
    }

    // Skips super, so only the tab index is kept and the fragment manager saves none of its
    // fragments.
    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        //避免多次加载Fragment
        if (tab_layout != null) {
            outState.putInt("currTabIndex", mIndex)
        }
    }

    override fun start() {
    }


    override fun layoutId(): Int {
        return R.layout.activity_main
    }

    override fun initData() {
        // The dialog reappears on every launch until a MainFEvent with refused false stores
        // true.
        var isStatus = MMKVUtil.decodeBoolean("SP_KEY_STATUS")
        if (!isStatus!!) {
            var dialog = MainDialog(this)
            dialog.show()
            windowSet(this, dialog)
        }
    }

    @Subscribe
    fun getMainEventResult(event: MainFEvent) {
        // refused true resets the flag and closes the app; false marks the dialog as handled.
        if (event.refused) {
            MMKVUtil.encode("SP_KEY_STATUS", false)
            finish()
        } else {
            MMKVUtil.encode("SP_KEY_STATUS", true)
        }
    }

    // Example: presses at 5000 ms and 6500 ms are 1500 apart, which is within 2000, so the second
    // press finishes the activity. A press at 8000 ms after one at 5000 only resets mExitTime and
    // shows the toast again. Returning true consumes back in both cases.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mExitTime <= 2000) {
                finish()
            } else {
                mExitTime = System.currentTimeMillis()
                showToast(this, "再按一次退出程序")
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
