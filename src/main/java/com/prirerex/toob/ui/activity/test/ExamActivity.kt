/*
 * Runs an exam one question at a time: it reads the storeroom id from the intent extras, loads the
 * topic list and shows each question in a horizontal list, with a "current/total" counter in the
 * top bar. A next click requires a chosen option, posts the answer, and on success scrolls either
 * to the following question or to the question number written in a jump option's text. Going back
 * is refused when any option of the current question is a jump. Once the final question, or one
 * flagged is_last, is answered, finishTask submits the exam and opens ExamCommitActivity.
 * LoadService switches the page between loading, empty, error and content.
 */
package com.prirerex.toob.ui.activity.test

import android.annotation.SuppressLint
import android.os.Bundle
import android.content.Intent
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager

import com.prirerex.toob.R
import com.prirerex.toob.getCommonMap
import com.prirerex.toob.listSplitStr
import com.prirerex.toob.showToast
import com.prirerex.toob.base.BaseActivity
import com.prirerex.toob.bean.AppraisalTopicListBean
import com.prirerex.toob.bean.CommonEntity
import com.prirerex.toob.ext.LoadServiceInit
import com.prirerex.toob.ext.setNbOnItemChildClickListener
import com.prirerex.toob.net.ApiServerResponse
import com.prirerex.toob.net.BaseResponse
import com.prirerex.toob.net.RetrofitObserver
import com.prirerex.toob.net.exception.ExceptionHandle
import com.prirerex.toob.net.loadCallBack.EmptyCallback
import com.prirerex.toob.net.loadCallBack.ErrorCallback
import com.prirerex.toob.net.loadCallBack.LoadingCallback
import com.prirerex.toob.widget.CustomLinearLayoutManager
import com.kingja.loadsir.core.LoadService
import kotlinx.android.synthetic.main.activity_exam_list.*

class ExamActivity : BaseActivity() {
    // Top-bar text button used as the "current/total" question counter; it is set in initView, and
    // every later `!!` relies on that.
    var rightButton: Button? = null
    private var testId = 0
    // initData uses this, so initView must have assigned it before initData runs.
    private lateinit var loadsir: LoadService<Any>
    // Question count from the last successful load; it drives the counter text and tells addAnswer
    // when the final question has been answered.
    var examNum = 0
    // The same list instance backs the adapter, so loadData clears and refills it before calling
    // setList.
    private var baseList = ArrayList<AppraisalTopicListBean.DataBean>()

    private val mAdapter: ExamAdapter by lazy {
        ExamAdapter(false, baseList)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // The block given here calls initData, so whatever triggers it repeats the full loading
        // flow.
        loadsir = LoadServiceInit(baseLay) {
            initData()
        }
        val bundle: Bundle? = intent.extras
        if (bundle != null) {
            testId = bundle.getInt("id", 0)
        }
        mTopBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        mTopBar.setTitle("考试")
        rightButton = mTopBar.addRightTextButton("", R.id.right)
        recycler.run {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            // The layout is horizontal and only scrollToPosition moves between questions, so the
            // counter text is updated by hand next to each scroll.
            layoutManager = CustomLinearLayoutManager(this.context)
            (layoutManager as CustomLinearLayoutManager).orientation =
                LinearLayoutManager.HORIZONTAL
            adapter = mAdapter
            //点击事件
            mAdapter.run {
                // Only these two child views are registered, so the listener below only ever
                // receives tv_last or tv_next.
                addChildClickViewIds(R.id.tv_last, R.id.tv_next)
                setNbOnItemChildClickListener { adapter, view, i ->
                    val item = adapter.getItem(i) as AppraisalTopicListBean.DataBean
                    when (view.id) {
                        R.id.tv_last ->
                            if (item.json!!.all { it.is_jump == 0 }) {
                                // i is the zero-based position of the current question, so the
                                // previous one sits at i - 1 and is labelled i; at i = 2 this
                                // scrolls to 1 and shows "2/N".
                                recycler.scrollToPosition(i - 1)
                                rightButton!!.text = "$i/$examNum"
                            } else {
                                showToast(this@ExamActivity, "跳转题不可返回上一题")
                            }

                        R.id.tv_next -> {
                            // Only the first chosen option is found, and its is_jump alone decides
                            // which submit path is taken.
                            var isChoose = false
                            var choosePos = 0
                            for (index in item.json!!.indices) {
                                if (item.json!![index].choose) {
                                    isChoose = true
                                    choosePos = index
                                    break
                                }
                            }
                            if (isChoose) {
                                if (item.json!![choosePos].is_jump == 0) {//提交并自动跳转下一题
                                    // Passes the one-based number of the answered question; for
                                    // example, answering position 1 of 5 gives pos 2.
                                    addAnswer(item, i + 1)
                                } else {//提交并上传题目，并跳转
                                    // Passes the index of the chosen option, whose value text
                                    // holds the jump target.
                                    addAnswerJumpQuestion(item, choosePos)
                                }
                            } else {
                                showToast(this@ExamActivity, "请先选择此题答案")
                            }

                        }
                    }
                }
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_exam_list
    }

    override fun start() {
        // Reset before the first load, since start is the entry point that triggers initData.
        CURRENT_PAGE = 1
        initData()
    }

    override fun initData() {
        loadsir.showCallback(LoadingCallback::class.java)
        loadData()
    }

    private fun loadData() {
        val map = getCommonMap(baseContext)
        map["appraisal_storeroom_id"] = testId
        ApiServerResponse.getInstence().appraisalTopicList(map,
            object : RetrofitObserver<BaseResponse<AppraisalTopicListBean>>(this@ExamActivity) {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(response: BaseResponse<AppraisalTopicListBean>) {
                    loadsir.showSuccess()
                    mAdapter.run {
                        // A null data list throws here; an empty one replaces the success state
                        // that was just shown with the empty page.
                        if (response.data.data!!.isNotEmpty()) {
                            examNum = response.data.data!!.size
                            rightButton!!.text = "1/$examNum"
                            baseList.clear()
                            baseList.addAll(response.data.data!!)
                            setList(baseList)
                        } else {
                            loadsir.showCallback(EmptyCallback::class.java)
                        }

                    }
                }

                override fun onServiceError(response: BaseResponse<AppraisalTopicListBean>) {
                    showToast(this@ExamActivity, response.msg)
                    loadsir.showCallback(ErrorCallback::class.java)
                }

                override fun onNetError(e: Throwable) {
                    ExceptionHandle.handleException(e)
                    loadsir.showCallback(ErrorCallback::class.java)
                }
            })
    }

    // pos is the one-based number of the answered question; the keys of every chosen option are
    // joined with listSplitStr into user_answer.
    private fun addAnswer(item: AppraisalTopicListBean.DataBean, pos: Int) {
        val id = item.id
        val userAnswer = ArrayList<String>()
        for (index in item.json!!.indices) {
            if (item.json!![index].choose) {
                userAnswer.add(item.json!![index].key!!)
            }
        }
        val map = getCommonMap(baseContext)
        map["appraisal_topic_id"] = id
        map["appraisal_storeroom_id"] = testId
        map["user_answer"] = listSplitStr(userAnswer)
        ApiServerResponse.getInstence().appraisalAnswer(map,
            object : RetrofitObserver<BaseResponse<Any>>(this@ExamActivity) {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(response: BaseResponse<Any>) {
                    // When pos equals examNum the last question has been answered; otherwise index
                    // pos is the next question, labelled pos + 1, for example pos 2 of 5 shows
                    // "3/5" and scrolls to index 2.
                    if (pos == examNum) {//已经答完题，去提交
                        finishTask()
                    } else {
                        rightButton!!.text = "${pos + 1}/$examNum"
                        recycler.scrollToPosition(pos)
                    }
                }

                override fun onServiceError(response: BaseResponse<Any>) {
                    showToast(this@ExamActivity, response.msg)
                }

                override fun onNetError(e: Throwable) {
                    ExceptionHandle.handleException(e)
                }
            })
    }

    // Sends the same request as addAnswer; only the navigation after success differs, using the
    // chosen option at index pos.
    private fun addAnswerJumpQuestion(item: AppraisalTopicListBean.DataBean, pos: Int) {
        val id = item.id
        val userAnswer = ArrayList<String>()
        for (index in item.json!!.indices) {
            if (item.json!![index].choose) {
                userAnswer.add(item.json!![index].key!!)
            }
        }
        val map = getCommonMap(baseContext)
        map["appraisal_topic_id"] = id
        map["appraisal_storeroom_id"] = testId
        map["user_answer"] = listSplitStr(userAnswer)
        ApiServerResponse.getInstence().appraisalAnswer(map,
            object : RetrofitObserver<BaseResponse<Any>>(this@ExamActivity) {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(response: BaseResponse<Any>) {
                    // A question flagged is_last ends the exam here, whatever its jump target is.
                    if (item.is_last == 1) {
                        finishTask()
                    } else {
                        // The target question number is the text after the arrow in the option
                        // value; for example, a value of "X → 5" gives 5, so the counter shows
                        // "5/N" and the list scrolls to index 4. A value without an arrow, or with
                        // a non-number after it, throws.
                        val jumpStr = item.json!![pos].value!!.split("→")[1].trim()
                        val jumpI = jumpStr.toInt()
                        rightButton!!.text = "$jumpI/$examNum"
                        recycler.scrollToPosition(jumpI - 1)
                    }
                }

                override fun onServiceError(response: BaseResponse<Any>) {
                    showToast(this@ExamActivity, response.msg)
                }

                override fun onNetError(e: Throwable) {
                    ExceptionHandle.handleException(e)
                }
            })
    }

    // Submits the whole storeroom; on success it forwards test_id, the returned order id and point
    // to ExamCommitActivity and closes this screen, so back navigation does not return to the
    // exam.
    internal fun finishTask() {
        val map = getCommonMap(baseContext)
        map["appraisal_storeroom_id"] = testId
        ApiServerResponse.getInstence().appraisalSubmit(map,
            object : RetrofitObserver<BaseResponse<CommonEntity>>(this@ExamActivity) {
                @SuppressLint("SetTextI18n")
                override fun onSuccess(response: BaseResponse<CommonEntity>) {
                    val bundle = Bundle()
                    bundle.putInt("test_id", testId)
                    bundle.putInt("order_id", response.data.appraisal_user_order_id)
                    bundle.putString("point", response.data.point)
                    this@ExamActivity.startActivity(
                        Intent(baseContext, ExamCommitActivity::class.java).putExtras(bundle)
                    )
                    finish()
                }

                override fun onServiceError(response: BaseResponse<CommonEntity>) {
                    showToast(this@ExamActivity, response.msg)
                }

                override fun onNetError(e: Throwable) {
                    ExceptionHandle.handleException(e)
                }
            })
    }
}
