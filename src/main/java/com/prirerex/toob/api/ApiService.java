/*
 * Declares the app's server API as a Retrofit interface; Retrofit generates the implementation, so
 * each method describes one HTTP POST to a path resolved against the Retrofit instance's base URL.
 * Most methods send the caller's map as URL-encoded form fields, while the two upload methods send
 * multipart bodies. Each call returns an RxJava Observable of a BaseResponse wrapping the
 * endpoint's data type, which needs an RxJava call adapter registered with Retrofit. The request
 * goes out only when the Observable is subscribed.
 */
package com.prirerex.toob.api;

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
import com.prirerex.toob.net.BaseResponse;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

/**
 * Each form-encoded method turns every map entry into a field, converting values with Retrofit's
 * string converter, so an Integer 1 is sent as "1"; a null key or value makes Retrofit throw
 * instead of sending. Several endpoints share one data type: CommitListBean for comments,
 * contributors and messages, ScoreLogBean for score and money logs, AppraisalTopicListBean for
 * three appraisal lists, and CommonEntity for many detail calls, so changing one of these beans
 * changes parsing for all of them. In uploadImgs each map key becomes a part name.
 */
public interface ApiService {
    //首页
    @FormUrlEncoded
    @POST("Index/index")
    Observable<BaseResponse<HomeEntity>> index(@FieldMap Map<String, Object> map);

    //二级分类页面
    @FormUrlEncoded
    @POST("Index/videoCateIndex")
    Observable<BaseResponse<HomeCateBean>> videoCateIndex(@FieldMap Map<String, Object> map);

    //获取首页分类
    @FormUrlEncoded
    @POST("Index/indexTopCate")
    Observable<BaseResponse<TopCateBean>> indexTopCate(@FieldMap Map<String, Object> map);

    //获取首页免费列表
    @FormUrlEncoded
    @POST("Index/getFreeList")
    Observable<BaseResponse<FreeListBean>> getFreeList(@FieldMap Map<String, Object> map);

    //获取讲师列表
    @FormUrlEncoded
    @POST("Lecturer/lecturerList")
    Observable<BaseResponse<LecturerListBean>> lecturerList(@FieldMap Map<String, Object> map);

    //获取讲师详情
    @FormUrlEncoded
    @POST("Lecturer/lecturerDetail")
    Observable<BaseResponse<CommonEntity>> lecturerDetail(@FieldMap Map<String, Object> map);

    //获取二级分类下的视频列表
    @FormUrlEncoded
    @POST("Course/twoVideoCate")
    Observable<BaseResponse<VideoCateBean>> twoVideoCate(@FieldMap Map<String, Object> map);

    //获取课程列表
    @FormUrlEncoded
    @POST("Course/courseList")
    Observable<BaseResponse<CourseListBean>> courseList(@FieldMap Map<String, Object> map);

    //获取课程详情
    @FormUrlEncoded
    @POST("Course/courseDetail")
    Observable<BaseResponse<CourseDetailBean>> courseDetail(@FieldMap Map<String, Object> map);

    //获取评论列表
    @FormUrlEncoded
    @POST("Comment/commentList")
    Observable<BaseResponse<CommitListBean>> commentList(@FieldMap Map<String, Object> map);

    //添加评论
    @FormUrlEncoded
    @POST("Comment/addComment")
    Observable<BaseResponse<Object>> addComment(@FieldMap Map<String, Object> map);

    //文件上传
    @POST("Common/upload")
    @Multipart
    Observable<BaseResponse<String>> uploadImg(@Part MultipartBody.Part file);

    //获取首页轮播图
    @FormUrlEncoded
    @POST("index/getIndexLunbo")
    Observable<BaseResponse<WelcomeInfo>> getIndexLunbo(@FieldMap Map<String, Object> map);

    //发送短信验证码
    @FormUrlEncoded
    @POST("Sms/send")
    Observable<BaseResponse<Object>> send(@FieldMap Map<String, Object> map);

    //手机号登录
    @FormUrlEncoded
    @POST("User/mobileLogin")
    Observable<BaseResponse<UserBean>> mobileLogin(@FieldMap Map<String, Object> map);

    //第三方登录
    @FormUrlEncoded
    @POST("User/thirdLogin")
    Observable<BaseResponse<UserBean>> thirdLogin(@FieldMap Map<String, Object> map);

    //绑定手机号
    @FormUrlEncoded
    @POST("User/bindMobile")
    Observable<BaseResponse<UserBean>> bindMobile(@FieldMap Map<String, Object> map);

    //获取用户信息
    @FormUrlEncoded
    @POST("User/getUserInfo")
    Observable<BaseResponse<UserBean>> getUserInfo(@FieldMap Map<String, Object> map);

    //绑定银行卡
    @FormUrlEncoded
    @POST("BankCard/bindBankCard")
    Observable<BaseResponse<Object>> bindBankCard(@FieldMap Map<String, Object> map);

    //提现
    @FormUrlEncoded
    @POST("Withdraw/destoonFinanceCash")
    Observable<BaseResponse<Object>> destoonFinanceCash(@FieldMap Map<String, Object> map);

    //积分记录
    @FormUrlEncoded
    @POST("User/scoreLog")
    Observable<BaseResponse<ScoreLogBean>> scoreLog(@FieldMap Map<String, Object> map);

    //余额记录
    @FormUrlEncoded
    @POST("User/moneyLog")
    Observable<BaseResponse<ScoreLogBean>> moneyLog(@FieldMap Map<String, Object> map);

    //修改个人信息
    @FormUrlEncoded
    @POST("User/profile")
    Observable<BaseResponse<Object>> profile(@FieldMap Map<String, Object> map);

    //反馈意见
    @FormUrlEncoded
    @POST("User/feedback")
    Observable<BaseResponse<Object>> feedback(@FieldMap Map<String, Object> map);


    //获取我的团队
    @FormUrlEncoded
    @POST("User/myTeam")
    Observable<BaseResponse<MyTeamBean>> myTeam(@FieldMap Map<String, Object> map);

    //获取课程章节
    @FormUrlEncoded
    @POST("Course/getCourseChapter")
    Observable<BaseResponse<CourseChapterBean>> getCourseChapter(@FieldMap Map<String, Object> map);

    //收藏
    @FormUrlEncoded
    @POST("Like/collectOperation")
    Observable<BaseResponse<Object>> collectOperation(@FieldMap Map<String, Object> map);

    //点赞
    @FormUrlEncoded
    @POST("Like/likeOperation")
    Observable<BaseResponse<Object>> likeOperation(@FieldMap Map<String, Object> map);

    //获取我的课程列表
    @FormUrlEncoded
    @POST("Course/myCourseList")
    Observable<BaseResponse<CourseListBean>> myCourseList(@FieldMap Map<String, Object> map);

    //获取我的课程记录
    @FormUrlEncoded
    @POST("Course/myRecord")
    Observable<BaseResponse<CourseListBean>> myRecord(@FieldMap Map<String, Object> map);

    //换绑手机号
    @FormUrlEncoded
    @POST("User/changeMobile")
    Observable<BaseResponse<Object>> changeMobile(@FieldMap Map<String, Object> map);

    //贡献者列表
    @FormUrlEncoded
    @POST("User/schoolContributor")
    Observable<BaseResponse<CommitListBean>> schoolContributor(@FieldMap Map<String, Object> map);

    //删除评论
    @FormUrlEncoded
    @POST("Comment/commentDel")
    Observable<BaseResponse<Object>> commentDel(@FieldMap Map<String, Object> map);

    //消息中心
    @FormUrlEncoded
    @POST("User/messageCenter")
    Observable<BaseResponse<MessageCenterBean>> messageCenter(@FieldMap Map<String, Object> map);

    //消息列表
    @FormUrlEncoded
    @POST("User/messageList")
    Observable<BaseResponse<CommitListBean>> messageList(@FieldMap Map<String, Object> map);

    //创建支付信息
    @FormUrlEncoded
    @POST("Pay/createPay")
    Observable<BaseResponse<PayInfoEntity>> createPay(@FieldMap Map<String, Object> map);

    //会员价格
    @FormUrlEncoded
    @POST("Member/memberPrice")
    Observable<BaseResponse<CommonEntity>> memberPrice(@FieldMap Map<String, Object> map);

    //会员兑换
    @FormUrlEncoded
    @POST("Member/memberConversion")
    Observable<BaseResponse<Object>> memberConversion(@FieldMap Map<String, Object> map);

    //签到
    @FormUrlEncoded
    @POST("Signin/addSignIn")
    Observable<BaseResponse<Object>> addSignIn(@FieldMap Map<String, Object> map);

    //签到数据
    @FormUrlEncoded
    @POST("Signin/signInData")
    Observable<BaseResponse<CommonEntity>> signInData(@FieldMap Map<String, Object> map);

    //测评列表
    @FormUrlEncoded
    @POST("Appraisal/appraisalList")
    Observable<BaseResponse<AppraisalTopicListBean>> appraisalList(@FieldMap Map<String, Object> map);

    //测评首页信息
    @FormUrlEncoded
    @POST("Appraisal/appraisalIndex")
    Observable<BaseResponse<AppraisalIndexBean>> appraisalIndex(@FieldMap Map<String, Object> map);

    //测评首页列表
    @FormUrlEncoded
    @POST("Appraisal/appraisalIndexList")
    Observable<BaseResponse<AppraisalTopicListBean>> appraisalIndexList(@FieldMap Map<String, Object> map);

    //测评题目列表
    @FormUrlEncoded
    @POST("Appraisal/appraisalTopicList")
    Observable<BaseResponse<AppraisalTopicListBean>> appraisalTopicList(@FieldMap Map<String, Object> map);

    //测评问题答案
    @FormUrlEncoded
    @POST("Appraisal/appraisalAnswer")
    Observable<BaseResponse<Object>> appraisalAnswer(@FieldMap Map<String, Object> map);

    //提交测评
    @FormUrlEncoded
    @POST("Appraisal/appraisalSubmit")
    Observable<BaseResponse<CommonEntity>> appraisalSubmit(@FieldMap Map<String, Object> map);

    //测评报告历史记录
    @FormUrlEncoded
    @POST("Appraisal/AppraisalHistoryList")
    Observable<BaseResponse<AppraisalHistoryListBean>> AppraisalHistoryList(@FieldMap Map<String, Object> map);

    //进入测评报告
    @FormUrlEncoded
    @POST("Appraisal/accessAppraisalReport")
    Observable<BaseResponse<CommonEntity>> accessAppraisalReport(@FieldMap Map<String, Object> map);

    //测评详情
    @FormUrlEncoded
    @POST("Appraisal/appraisalDetail")
    Observable<BaseResponse<CommonEntity>> appraisalDetail(@FieldMap Map<String, Object> map);

    //活动列表
    @FormUrlEncoded
    @POST("Activity/activityList")
    Observable<BaseResponse<ActListBean>> activityList(@FieldMap Map<String, Object> map);

    //活动详情
    @FormUrlEncoded
    @POST("Activity/activityDetail")
    Observable<BaseResponse<CommonEntity>> activityDetail(@FieldMap Map<String, Object> map);

    //活动报名
    @FormUrlEncoded
    @POST("Activity/activityApply")
    Observable<BaseResponse<Object>> activityApply(@FieldMap Map<String, Object> map);

    //分享
    @FormUrlEncoded
    @POST("Share/shareApi")
    Observable<BaseResponse<CommonEntity>> shareCurriculumApi(@FieldMap Map<String, Object> map);

    //我的活动
    @FormUrlEncoded
    @POST("Activity/myactivityList")
    Observable<BaseResponse<ActListBean>> myactivityList(@FieldMap Map<String, Object> map);

    //用户分享
    @FormUrlEncoded
    @POST("User/shareApi")
    Observable<BaseResponse<CommonEntity>> shareApi(@FieldMap Map<String, Object> map);

    //多图上传
    @POST("Common/uploadArr")
    @Multipart
    Observable<BaseResponse<CommonEntity>> uploadImgs(@PartMap Map<String, RequestBody> map);

    //问答分类列表
    @FormUrlEncoded
    @POST("Question/questionsCateList")
    Observable<BaseResponse<QuesCateBean>> questionsCateList(@FieldMap Map<String, Object> map);

    //问答首页banner列表
    @FormUrlEncoded
    @POST("Question/questionsBanner")
    Observable<BaseResponse<QuesBannerBean>> questionsBanner(@FieldMap Map<String, Object> map);

    //添加问题
    @FormUrlEncoded
    @POST("Question/addQuestions")
    Observable<BaseResponse<Object>> addQuestions(@FieldMap Map<String, Object> map);

    //最近提问
    @FormUrlEncoded
    @POST("Question/questionsRecentlyList")
    Observable<BaseResponse<QuesListBean>> questionsRecentlyList(@FieldMap Map<String, Object> map);

    //获取问答问题列表
    @FormUrlEncoded
    @POST("Question/questionsList")
    Observable<BaseResponse<QuesListBean>> questionsList(@FieldMap Map<String, Object> map);

    //获取问答问题详情
    @FormUrlEncoded
    @POST("Question/questionsDetail")
    Observable<BaseResponse<QuesDetailsBean>> questionsDetail(@FieldMap Map<String, Object> map);

}
