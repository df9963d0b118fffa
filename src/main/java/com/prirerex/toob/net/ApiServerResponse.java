/*
 * Wraps each endpoint of RetrofitManager's service in a void method that takes request parameters
 * and a RetrofitObserver. Every method follows the same path: it gets the Observable from the
 * service, applies RxUtil's transformer, and subscribes the caller's observer, so results arrive
 * only through that observer's callbacks. No Disposable is returned. Cancelling a request depends
 * on RetrofitObserver.onSubscribe passing the Disposable to the bound activity or fragment. The
 * class keeps no state beyond its own lazily created single instance, obtained through
 * getInstence.
 */
package com.prirerex.toob.net;

import com.prirerex.toob.bean.ActListBean;
import com.prirerex.toob.bean.AppraisalHistoryListBean;
import com.prirerex.toob.bean.AppraisalIndexBean;
import com.prirerex.toob.bean.AppraisalTopicListBean;
import com.prirerex.toob.bean.CommitListBean;
import com.prirerex.toob.bean.CommonEntity;
import com.prirerex.toob.bean.CourseChapterBean;
import com.prirerex.toob.bean.CourseDetailBean;
import com.prirerex.toob.bean.CourseListBean;
import com.prirerex.toob.bean.FreeListBean;
import com.prirerex.toob.bean.HomeCateBean;
import com.prirerex.toob.bean.HomeEntity;
import com.prirerex.toob.bean.LecturerListBean;
import com.prirerex.toob.bean.MessageCenterBean;
import com.prirerex.toob.bean.MyTeamBean;
import com.prirerex.toob.bean.PayInfoEntity;
import com.prirerex.toob.bean.QuesBannerBean;
import com.prirerex.toob.bean.QuesCateBean;
import com.prirerex.toob.bean.QuesDetailsBean;
import com.prirerex.toob.bean.QuesListBean;
import com.prirerex.toob.bean.ScoreLogBean;
import com.prirerex.toob.bean.TopCateBean;
import com.prirerex.toob.bean.UserBean;
import com.prirerex.toob.bean.VideoCateBean;
import com.prirerex.toob.bean.WelcomeInfo;
import com.prirerex.toob.utils.RxUtil;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ApiServerResponse {


    /**
     * Holds the single shared instance and stays null until the first getInstence call creates it.
     */
    private static ApiServerResponse apiServerResponse;


    public static ApiServerResponse getInstence() {
        // The unlocked check lets every call after the first return without taking the class lock.
        if (apiServerResponse == null) {
            synchronized (ApiServerResponse.class) {
                // Re-checked under the lock because another thread may have waited here while the
                // first one created the instance; without this check both threads would construct
                // one.
                if (apiServerResponse == null) {
                    apiServerResponse = new ApiServerResponse();
                }
            }
        }
        return apiServerResponse;
    }

    /**
     * 上传图片
     */
    public void uploadImg(MultipartBody.Part file, RetrofitObserver<BaseResponse<String>> observer) {
        // Sends a single file part, unlike uploadImgs below, and expects a plain String as the
        // body of the BaseResponse passed to onSuccess when the code is 200.
        Observable<BaseResponse<String>> observable = RetrofitManager.INSTANCE.getService().uploadImg(file);
        // subscribe hands over the observer, whose onSubscribe passes the Disposable to the bound
        // screen; that is the only way this call can later be cancelled.
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }
    
    /**
     * 上传多图
     */
    public void uploadImgs(Map<String, RequestBody> file, RetrofitObserver<BaseResponse<CommonEntity>> observer) {
        // Takes several parts keyed by form field name as a map of RequestBody values, and its
        // reply is parsed as CommonEntity rather than String.
        Observable<BaseResponse<CommonEntity>> observable = RetrofitManager.INSTANCE.getService().uploadImgs(file);
        // Same chain as every other method here: the RxUtil transformer is applied before
        // subscribing, so a change to it affects all requests in this class.
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * B_Index:首页-标签分类列表
     */
    public void indexTopCate(Map<String, Object> map, RetrofitObserver<BaseResponse<TopCateBean>> observer) {
        // The map is passed through unchanged as the request parameters; this class adds no
        // defaults, so callers must supply every field the endpoint needs.
        Observable<BaseResponse<TopCateBean>> observable = RetrofitManager.INSTANCE.getService().indexTopCate(map);
        // The observer is subscribed directly; if one instance is shared between two calls, its
        // onSubscribe adds both Disposables to the same screen.
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * B_Index:首页
     */
    public void index(Map<String, Object> map, RetrofitObserver<BaseResponse<HomeEntity>> observer) {
        // Returns HomeEntity; a reply whose code is neither 200 nor 40001 reaches the observer's
        // onServiceError, which does nothing unless overridden.
        Observable<BaseResponse<HomeEntity>> observable = RetrofitManager.INSTANCE.getService().index(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * A_Exchange: 免费兑换
     */
    public void getFreeList(Map<String, Object> map, RetrofitObserver<BaseResponse<FreeListBean>> observer) {
        // Free exchange list parsed as FreeListBean; any paging values must already be in the
        // caller's map because none are added here.
        Observable<BaseResponse<FreeListBean>> observable = RetrofitManager.INSTANCE.getService().getFreeList(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 乐牛首页Tab分类列表
     */
    public void videoCateIndex(Map<String, Object> map, RetrofitObserver<BaseResponse<HomeCateBean>> observer) {
        // Top tab categories come back as HomeCateBean, while the second-level list below uses
        // VideoCateBean, so the two calls are not interchangeable.
        Observable<BaseResponse<HomeCateBean>> observable = RetrofitManager.INSTANCE.getService().videoCateIndex(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 乐牛首页 二级分类列表
     */
    public void twoVideoCate(Map<String, Object> map, RetrofitObserver<BaseResponse<VideoCateBean>> observer) {
        // Second-level categories; any parent category key has to come from the caller's map since
        // this method adds nothing.
        Observable<BaseResponse<VideoCateBean>> observable = RetrofitManager.INSTANCE.getService().twoVideoCate(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 课程列表
     */
    public void courseList(Map<String, Object> map, RetrofitObserver<BaseResponse<CourseListBean>> observer) {
        // CourseListBean is also the reply type of myCourseList and myRecord, so a parsing change
        // to that bean affects all three calls.
        Observable<BaseResponse<CourseListBean>> observable = RetrofitManager.INSTANCE.getService().courseList(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 视频详情
     */
    public void courseDetail(Map<String, Object> map, RetrofitObserver<BaseResponse<CourseDetailBean>> observer) {
        // Detail reply parsed as CourseDetailBean; the chapter listing for a course is a separate
        // call, getCourseChapter.
        Observable<BaseResponse<CourseDetailBean>> observable = RetrofitManager.INSTANCE.getService().courseDetail(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * B_Login: 手机号登陆
     */
    public void mobileLogin(Map<String, Object> map, RetrofitObserver<BaseResponse<UserBean>> observer) {
        // mobileLogin, bindMobile, thirdLogin and getUserInfo all return UserBean, so a change to
        // that bean touches every login path.
        Observable<BaseResponse<UserBean>> observable = RetrofitManager.INSTANCE.getService().mobileLogin(map);
        // An exception thrown while onSuccess handles this reply is caught in
        // RetrofitObserver.onNext and reported through onError like a network failure.
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }
    
    /**
     * B_Login: 手机号绑定
     */
    public void bindMobile(Map<String, Object> map, RetrofitObserver<BaseResponse<UserBean>> observer) {
        // Binding reuses the login reply type; a 40001 code here still triggers the observer's
        // forced return to the login screen.
        Observable<BaseResponse<UserBean>> observable = RetrofitManager.INSTANCE.getService().bindMobile(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * B_Login: 微信、QQ登陆
     */
    public void thirdLogin(Map<String, Object> map, RetrofitObserver<BaseResponse<UserBean>> observer) {
        // Third-party login sends whatever credential fields the caller placed in the map and
        // shares the UserBean reply with the other login calls.
        Observable<BaseResponse<UserBean>> observable = RetrofitManager.INSTANCE.getService().thirdLogin(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * C_Member:个人信息
     */
    public void getUserInfo(Map<String, Object> map, RetrofitObserver<BaseResponse<UserBean>> observer) {
        // Profile read; a 40001 code makes RetrofitObserver clear the stored user id, token and
        // user info instead of calling onSuccess.
        Observable<BaseResponse<UserBean>> observable = RetrofitManager.INSTANCE.getService().getUserInfo(map);
        // Loading indicators are dismissed by the observer in onComplete or onError, not in this
        // class.
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * C_Member: 修改个人信息
     */
    public void profile(Map<String, Object> map, RetrofitObserver<BaseResponse<Object>> observer) {
        // Profile update returns BaseResponse<Object>, so callers can act only on the response
        // code, not on a typed body.
        Observable<BaseResponse<Object>> observable = RetrofitManager.INSTANCE.getService().profile(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }


    /**
     * C_Member: 更改手机号
     */
    public void changeMobile(Map<String, Object> map, RetrofitObserver<BaseResponse<Object>> observer) {
        // Changing the mobile number also has an untyped body; success shows only as code 200
        // reaching onSuccess.
        Observable<BaseResponse<Object>> observable = RetrofitManager.INSTANCE.getService().changeMobile(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * C_Member: 积分/金额 变动日志
     */
    public void scoreLog(Map<String, Object> map, RetrofitObserver<BaseResponse<ScoreLogBean>> observer) {
        // scoreLog and moneyLog below share ScoreLogBean and differ only in the service method
        // they call.
        Observable<BaseResponse<ScoreLogBean>> observable = RetrofitManager.INSTANCE.getService().scoreLog(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * C_Member: 积分/金额 变动日志
     */
    public void moneyLog(Map<String, Object> map, RetrofitObserver<BaseResponse<ScoreLogBean>> observer) {
        // Money change log parsed with the same bean as scoreLog, so a field added to that bean
        // must suit both logs.
        Observable<BaseResponse<ScoreLogBean>> observable = RetrofitManager.INSTANCE.getService().moneyLog(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * M_Course:讲师、名家 讲师列表
     */
    public void lecturerList(Map<String, Object> map, RetrofitObserver<BaseResponse<LecturerListBean>> observer) {
        // Lecturer list parsed as LecturerListBean, while lecturerDetail returns the generic
        // CommonEntity.
        Observable<BaseResponse<LecturerListBean>> observable = RetrofitManager.INSTANCE.getService().lecturerList(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * M_Course:讲师、名家 讲师详情
     */
    public void lecturerDetail(Map<String, Object> map, RetrofitObserver<BaseResponse<CommonEntity>> observer) {
        // Detail replies are typed CommonEntity here, in activityDetail and in several appraisal
        // calls, so that one type is parsed for many different endpoints.
        Observable<BaseResponse<CommonEntity>> observable = RetrofitManager.INSTANCE.getService().lecturerDetail(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * I_Activity:乐活动	 活动列表
     */
    public void activityList(Map<String, Object> map, RetrofitObserver<BaseResponse<ActListBean>> observer) {
        // activityList and myactivityList both yield ActListBean; only the service method differs.
        Observable<BaseResponse<ActListBean>> observable = RetrofitManager.INSTANCE.getService().activityList(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * I_Activity:乐活动	 活动详情
     */
    public void activityDetail(Map<String, Object> map, RetrofitObserver<BaseResponse<CommonEntity>> observer) {
        // Activity detail, typed CommonEntity like lecturerDetail.
        Observable<BaseResponse<CommonEntity>> observable = RetrofitManager.INSTANCE.getService().activityDetail(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * I_Question:发现 发现问题首页(广告栏)
     */
    public void questionsBanner(Map<String, Object> map, RetrofitObserver<BaseResponse<QuesBannerBean>> observer) {
        // Banner data for the question page comes from its own call, separate from the question
        // list and the category list.
        Observable<BaseResponse<QuesBannerBean>> observable = RetrofitManager.INSTANCE.getService().questionsBanner(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * I_Question:发现 添加问题
     */
    public void addQuestions(Map<String, Object> map, RetrofitObserver<BaseResponse<Object>> observer) {
        // Posting a question returns only a response code; nothing here refreshes questionsList
        // afterwards.
        Observable<BaseResponse<Object>> observable = RetrofitManager.INSTANCE.getService().addQuestions(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * I_Question:发现 发现问题首页(列表)
     */
    public void questionsList(Map<String, Object> map, RetrofitObserver<BaseResponse<QuesListBean>> observer) {
        // questionsList and questionsRecentlyList both return QuesListBean; which list is fetched
        // depends only on the service method.
        Observable<BaseResponse<QuesListBean>> observable = RetrofitManager.INSTANCE.getService().questionsList(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * I_Question:发现 发现问题首页(分类列表)
     */
    public void questionsCateList(Map<String, Object> map, RetrofitObserver<BaseResponse<QuesCateBean>> observer) {
        // Question categories parsed as QuesCateBean.
        Observable<BaseResponse<QuesCateBean>> observable = RetrofitManager.INSTANCE.getService().questionsCateList(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * I_Question: 发现  用户最近问题栏目列表
     */
    public void questionsRecentlyList(Map<String, Object> map, RetrofitObserver<BaseResponse<QuesListBean>> observer) {
        // Recent questions share the main question list's bean type.
        Observable<BaseResponse<QuesListBean>> observable = RetrofitManager.INSTANCE.getService().questionsRecentlyList(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * I_Question: 发现  问题详情
     */
    public void questionsDetail(Map<String, Object> map, RetrofitObserver<BaseResponse<QuesDetailsBean>> observer) {
        // Single question detail parsed as QuesDetailsBean.
        Observable<BaseResponse<QuesDetailsBean>> observable = RetrofitManager.INSTANCE.getService().questionsDetail(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * C_Member: 意见反馈
     */
    public void feedback(Map<String, Object> map, RetrofitObserver<BaseResponse<Object>> observer) {
        // Feedback submission returns an untyped body, so code 200 is the only success signal.
        Observable<BaseResponse<Object>> observable = RetrofitManager.INSTANCE.getService().feedback(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 商品、课程推荐
     */
    public void accessAppraisalReport(Map<String, Object> map, RetrofitObserver<BaseResponse<CommonEntity>> observer) {
        // Report access reply is parsed as CommonEntity.
        Observable<BaseResponse<CommonEntity>> observable = RetrofitManager.INSTANCE.getService().accessAppraisalReport(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 测评列表
     */
    public void AppraisalHistoryList(Map<String, Object> map, RetrofitObserver<BaseResponse<AppraisalHistoryListBean>> observer) {
        // The only method here whose name starts with an upper-case letter, matching the service
        // method it calls.
        Observable<BaseResponse<AppraisalHistoryListBean>> observable = RetrofitManager.INSTANCE.getService().AppraisalHistoryList(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 测评题目结果提交
     */
    public void appraisalSubmit(Map<String, Object> map, RetrofitObserver<BaseResponse<CommonEntity>> observer) {
        // Submitting appraisal results returns CommonEntity, unlike appraisalAnswer below, which
        // returns an untyped body.
        Observable<BaseResponse<CommonEntity>> observable = RetrofitManager.INSTANCE.getService().appraisalSubmit(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }


    /**
     * 测评答案提交
     */
    public void appraisalAnswer(Map<String, Object> map, RetrofitObserver<BaseResponse<Object>> observer) {
        // Answer submission yields only a response code.
        Observable<BaseResponse<Object>> observable = RetrofitManager.INSTANCE.getService().appraisalAnswer(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }


    /**
     * 测评答案详情
     */
    public void appraisalDetail(Map<String, Object> map, RetrofitObserver<BaseResponse<CommonEntity>> observer) {
        // Answer detail reply is parsed as CommonEntity.
        Observable<BaseResponse<CommonEntity>> observable = RetrofitManager.INSTANCE.getService().appraisalDetail(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }


    /**
     * 测评题目列表
     */
    public void appraisalTopicList(Map<String, Object> map, RetrofitObserver<BaseResponse<AppraisalTopicListBean>> observer) {
        // appraisalTopicList, appraisalList and appraisalIndexList all parse into
        // AppraisalTopicListBean, while appraisalIndex uses AppraisalIndexBean.
        Observable<BaseResponse<AppraisalTopicListBean>> observable = RetrofitManager.INSTANCE.getService().appraisalTopicList(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 测评题库列表
     */
    public void appraisalList(Map<String, Object> map, RetrofitObserver<BaseResponse<AppraisalTopicListBean>> observer) {
        // Question bank list, with the same reply type as the topic list above.
        Observable<BaseResponse<AppraisalTopicListBean>> observable = RetrofitManager.INSTANCE.getService().appraisalList(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 心理测评首页(分类列表)
     *
     * @param map
     * @param observer
     */
    public void appraisalIndexList(Map<String, Object> map, RetrofitObserver<BaseResponse<AppraisalTopicListBean>> observer) {
        // Category list for the appraisal home page, still typed AppraisalTopicListBean.
        Observable<BaseResponse<AppraisalTopicListBean>> observable = RetrofitManager.INSTANCE.getService().appraisalIndexList(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * L_Appraisal: 心理测评首页(列表)
     */
    public void appraisalIndex(Map<String, Object> map, RetrofitObserver<BaseResponse<AppraisalIndexBean>> observer) {
        // The appraisal home list is the only call here typed AppraisalIndexBean.
        Observable<BaseResponse<AppraisalIndexBean>> observable = RetrofitManager.INSTANCE.getService().appraisalIndex(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 消息首页
     *
     * @param map
     * @param observer
     */
    public void messageCenter(Map<String, Object> map, RetrofitObserver<BaseResponse<MessageCenterBean>> observer) {
        // Message home summary parsed as MessageCenterBean, while the system message list uses
        // CommitListBean.
        Observable<BaseResponse<MessageCenterBean>> observable = RetrofitManager.INSTANCE.getService().messageCenter(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }


    /**
     * 收藏
     *
     * @param map
     * @param observer
     */
    public void collectOperation(Map<String, Object> map, RetrofitObserver<BaseResponse<Object>> observer) {
        // Collect action; the reply body is untyped.
        Observable<BaseResponse<Object>> observable = RetrofitManager.INSTANCE.getService().collectOperation(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 点赞
     *
     * @param map
     * @param observer
     */
    public void likeOperation(Map<String, Object> map, RetrofitObserver<BaseResponse<Object>> observer) {
        // Like action, with the same untyped reply as collectOperation.
        Observable<BaseResponse<Object>> observable = RetrofitManager.INSTANCE.getService().likeOperation(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 添加评论/回复
     *
     * @param map
     * @param observer
     */
    public void addComment(Map<String, Object> map, RetrofitObserver<BaseResponse<Object>> observer) {
        // Adding a comment or reply returns only a code; this method does not fetch the updated
        // list.
        Observable<BaseResponse<Object>> observable = RetrofitManager.INSTANCE.getService().addComment(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 评论/回复 列表
     *
     * @param map
     * @param observer
     */
    public void commentList(Map<String, Object> map, RetrofitObserver<BaseResponse<CommitListBean>> observer) {
        // Comment list parsed as CommitListBean, the type also used by messageList and
        // schoolContributor.
        Observable<BaseResponse<CommitListBean>> observable = RetrofitManager.INSTANCE.getService().commentList(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 删除评论/回复
     *
     * @param map
     * @param observer
     */
    public void commentDel(Map<String, Object> map, RetrofitObserver<BaseResponse<Object>> observer) {
        // Deleting a comment or reply returns an untyped body.
        Observable<BaseResponse<Object>> observable = RetrofitManager.INSTANCE.getService().commentDel(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 我的课程
     *
     * @param map
     * @param observer
     */
    public void myCourseList(Map<String, Object> map, RetrofitObserver<BaseResponse<CourseListBean>> observer) {
        // The user's own courses reuse CourseListBean from courseList.
        Observable<BaseResponse<CourseListBean>> observable = RetrofitManager.INSTANCE.getService().myCourseList(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 我的活动
     *
     * @param map
     * @param observer
     */
    public void myactivityList(Map<String, Object> map, RetrofitObserver<BaseResponse<ActListBean>> observer) {
        // The user's own activities reuse ActListBean from activityList.
        Observable<BaseResponse<ActListBean>> observable = RetrofitManager.INSTANCE.getService().myactivityList(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 活动报名
     *
     * @param map
     * @param observer
     */
    public void activityApply(Map<String, Object> map, RetrofitObserver<BaseResponse<Object>> observer) {
        // Activity sign-up returns only a response code.
        Observable<BaseResponse<Object>> observable = RetrofitManager.INSTANCE.getService().activityApply(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 绑定银行卡
     *
     * @param map
     * @param observer
     */
    public void bindBankCard(Map<String, Object> map, RetrofitObserver<BaseResponse<Object>> observer) {
        // Bank card binding returns an untyped body; the card fields travel in the map exactly as
        // given.
        Observable<BaseResponse<Object>> observable = RetrofitManager.INSTANCE.getService().bindBankCard(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }


    /**
     * 近7天签到情况
     *
     * @param map
     * @param observer
     */
    public void signInData(Map<String, Object> map, RetrofitObserver<BaseResponse<CommonEntity>> observer) {
        // Sign-in status for recent days arrives as CommonEntity; addSignIn below submits a
        // sign-in.
        Observable<BaseResponse<CommonEntity>> observable = RetrofitManager.INSTANCE.getService().signInData(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 提交签到
     *
     * @param map
     * @param observer
     */
    public void addSignIn(Map<String, Object> map, RetrofitObserver<BaseResponse<Object>> observer) {
        // Sign-in submission returns only a code and does not refresh signInData.
        Observable<BaseResponse<Object>> observable = RetrofitManager.INSTANCE.getService().addSignIn(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 会员价格
     *
     * @param map
     * @param observer
     */
    public void memberPrice(Map<String, Object> map, RetrofitObserver<BaseResponse<CommonEntity>> observer) {
        // Membership prices parsed as CommonEntity.
        Observable<BaseResponse<CommonEntity>> observable = RetrofitManager.INSTANCE.getService().memberPrice(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }


    /**
     * 系统消息列表
     *
     * @param map
     * @param observer
     */
    public void messageList(Map<String, Object> map, RetrofitObserver<BaseResponse<CommitListBean>> observer) {
        // System messages are parsed as CommitListBean, the same type as the comment list.
        Observable<BaseResponse<CommitListBean>> observable = RetrofitManager.INSTANCE.getService().messageList(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }


    /**
     * 校博贡献值排行榜
     *
     * @param map
     * @param observer
     */
    public void schoolContributor(Map<String, Object> map, RetrofitObserver<BaseResponse<CommitListBean>> observer) {
        // The contribution ranking is also parsed as CommitListBean.
        Observable<BaseResponse<CommitListBean>> observable = RetrofitManager.INSTANCE.getService().schoolContributor(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 最近浏览
     *
     * @param map
     * @param observer
     */

    public void myRecord(Map<String, Object> map, RetrofitObserver<BaseResponse<CourseListBean>> observer) {
        // Recently viewed items come back as CourseListBean.
        Observable<BaseResponse<CourseListBean>> observable = RetrofitManager.INSTANCE.getService().myRecord(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 统一下单
     *
     * @param map
     * @param observer
     */
    public void createPay(Map<String, Object> map, RetrofitObserver<BaseResponse<PayInfoEntity>> observer) {
        // Order creation is the only call here typed with PayInfoEntity.
        Observable<BaseResponse<PayInfoEntity>> observable = RetrofitManager.INSTANCE.getService().createPay(map);
        // Payment goes through the same transformer as every other call, and no retry is added
        // here.
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }


    /**
     * 短信/邮件 -获取手机验证码
     *
     * @param map
     * @param observer
     */
    public void smsSend(Map<String, Object> map, RetrofitObserver<BaseResponse<Object>> observer) {
        // The public name smsSend wraps the service method named send, so the two names differ
        // across the layers.
        Observable<BaseResponse<Object>> observable = RetrofitManager.INSTANCE.getService().send(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }


    /**
     * 课程目录
     *
     * @param map
     * @param observer
     */
    public void getCourseChapter(Map<String, Object> map, RetrofitObserver<BaseResponse<CourseChapterBean>> observer) {
        // Course chapters parsed as CourseChapterBean.
        Observable<BaseResponse<CourseChapterBean>> observable = RetrofitManager.INSTANCE.getService().getCourseChapter(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 提现
     *
     * @param map
     * @param observer
     */
    public void destoonFinanceCash(Map<String, Object> map, RetrofitObserver<BaseResponse<Object>> observer) {
        // Cash withdrawal returns an untyped body; only the code tells the caller whether it
        // succeeded.
        Observable<BaseResponse<Object>> observable = RetrofitManager.INSTANCE.getService().destoonFinanceCash(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 会员转换
     *
     * @param map
     * @param observer
     */
    public void memberConversion(Map<String, Object> map, RetrofitObserver<BaseResponse<Object>> observer) {
        // Member conversion returns only a response code.
        Observable<BaseResponse<Object>> observable = RetrofitManager.INSTANCE.getService().memberConversion(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 我的团队
     *
     * @param map
     * @param observer
     */
    public void myTeam(Map<String, Object> map, RetrofitObserver<BaseResponse<MyTeamBean>> observer) {
        // Team data parsed as MyTeamBean.
        Observable<BaseResponse<MyTeamBean>> observable = RetrofitManager.INSTANCE.getService().myTeam(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 我的邀请码页面接口
     *
     * @param map
     * @param observer
     */

    public void shareApi(Map<String, Object> map, RetrofitObserver<BaseResponse<CommonEntity>> observer) {
        // Invite code page data parsed as CommonEntity.
        Observable<BaseResponse<CommonEntity>> observable = RetrofitManager.INSTANCE.getService().shareApi(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }


    /**
     * 分享课程接口
     *
     * @param map
     * @param observer
     */
    public void shareCurriculumApi(Map<String, Object> map, RetrofitObserver<BaseResponse<CommonEntity>> observer) {
        // Course sharing data, also typed CommonEntity.
        Observable<BaseResponse<CommonEntity>> observable = RetrofitManager.INSTANCE.getService().shareCurriculumApi(map);
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }

    /**
     * 首页广告轮播接口
     *
     * @param map
     * @param observer
     */
    public void getIndexLunbo(Map<String, Object> map, RetrofitObserver<BaseResponse<WelcomeInfo>> observer) {
        // Carousel data is parsed as WelcomeInfo rather than a bean of its own.
        Observable<BaseResponse<WelcomeInfo>> observable = RetrofitManager.INSTANCE.getService().getIndexLunbo(map);
        // A new endpoint added here gets RetrofitObserver's code routing only if it is subscribed
        // with one, as every method in this class is.
        observable.compose(RxUtil.rxObservableSchedulerHelper()).subscribe(observer);
    }


}
