/*
 * Collects the app's server addresses as string constants: four host bases, endpoint URLs formed
 * by appending a path to one of them, help links formed by adding a fragment to HELP, and a few
 * values that are not URLs. Every field is a constant expression, so the compiler inlines the
 * final strings into each class that reads them. An edited host or path therefore takes effect
 * only in classes recompiled afterwards. Several constants hold identical strings under different
 * names, and changing one leaves the others as they are.
 */
package com.jalvonex.quickwork.config;

/**
 * Serves only as a constant holder with no methods. Interface fields are implicitly public static
 * final, so the modifiers repeated on each line change nothing, and an implementing class can use
 * the names unqualified.
 */
public interface UrlConfig {

    /**
     * A String rather than an int, so it must be compared with equals, not ==.
     */
    public final static String HTTP_ERROR = "-1";
    /**
     * Base of most endpoints, including the /Iteration, /Super, /Shop, /DetailQue and /Myquest
     * paths and the HELP page. Changing it moves all of them at once.
     */
    public final static String DAFAULT_HOST = "http://zuoye.example";
    /**
     * Only UPLOAD_QUES_PIC and UPLOAD_QUES_AN_IMG are built on this host.
     */
    public final static String PIC_HOST = "http://zuoyepic1.example";
    /**
     * Base for the account, registration, password, phone-code and user-profile paths below.
     */
    public final static String PUBLIC_HOST = "http://user.example";
    /**
     * Only the three /qd sign-in constants are built on this host.
     */
    public final static String SIGN_HOST = "http://bxt.example";
    /**
     * A complete absolute URL that uses none of the host constants, so editing the hosts never
     * affects it.
     */
    public final static String QQ_INFO = "https://graph.qq.com/user/get_user_info";
    public final static String QQ_LOGIN = PUBLIC_HOST + "/Account/AppQqLogin";
    /**
     * USER_REGIST, APP_REGIST and APP_REGIST_SECURITY are three distinct paths. The first two
     * differ only by a trailing "s", so a one-letter edit silently targets a different endpoint;
     * USER_LOGIN and APP_LOGIN below follow the same pattern.
     */
    public static final String USER_REGIST = PUBLIC_HOST + "/Account/RegistApp";// 用户注册

    public static final String APP_REGIST = PUBLIC_HOST + "/Account/RegistApps";// 用户注册

    public static final String APP_REGIST_SECURITY = PUBLIC_HOST + "/Account/RegistAppSecurity";

    public static final String APP_LOGIN_SECURITY = PUBLIC_HOST + "/Account/LoginAppSecurity";

    public static final String USER_LOGIN = PUBLIC_HOST + "/Account/LoginApp";// 用户登录

    public static final String APP_LOGIN = PUBLIC_HOST + "/Account/LoginApps";// 用户登录

    public static final String BIND_QQ = PUBLIC_HOST + "/Account/AppBindQq";// 绑定qq

    public static final String GET_VERIFY = PUBLIC_HOST + "/Comm/MakeCaptchas";// 获取图片验证码

    public static final String CHECK_VERIFY = PUBLIC_HOST + "/Account/CheckCommonCodes";// 验证图片验证码是否正确

    public static final String CHECK_PHONE_VERIFY = PUBLIC_HOST + "/Account/CheckPhoneCodes";// 验证手机验证码是否正确

    /**
     * Its path is /Iteration/Comm/GetUserInfo, unlike GET_USER_CENTER and GET_MYINFO, which both
     * hold /Iteration/User/GetUserInfo.
     */
    public static final String GET_USERINFO = DAFAULT_HOST + "/Iteration/Comm/GetUserInfo";// 获取用户信息

    public static final String GET_H5_CONFIG = DAFAULT_HOST + "/Iteration/Comm/GetH5Config";// 获取网页配置信息

    public static final String UPLOAD_QUES_PIC = PIC_HOST + "/Upload/UploadWendaPicNew";// 上传图片

    public static final String UPLOAD_QUES_AN_IMG = PIC_HOST + "/Upload/UploadWendaPic";// 上传答案图片

    public static final String UPLOAD_PIC = PUBLIC_HOST + "/Grzx/UploadUserPhoto";// 上传头像

    public static final String CHANGE_HEAD_PHOTO = PUBLIC_HOST + "/grzx/updatephoto";// 修改头像

    /**
     * The path segment is spelled "Qeustion" here and in the other /Iteration/Qeustion constants.
     * It is sent exactly as written, so normalising the spelling changes the request URL.
     */
    public static final String ADD_QUES = DAFAULT_HOST + "/Iteration/Qeustion/AddQuestion";// 提交问题

    public static final String ADD_QUES_ANSWER = DAFAULT_HOST + "/Iteration/Answer/AttachAnswer";// 回答追问

    public static final String GET_QUESTION_LIST = DAFAULT_HOST + "/Iteration/Qeustion/GetQuestionList";// 获取问题列表

    public static final String GET_QUESTION_DETAIL = DAFAULT_HOST + "/Iteration/Qeustion/GetQuestionDetail";// 获取问题详情

    public static final String GET_CHAT_LIST = DAFAULT_HOST + "/Iteration/Answer/GetAttachAnswerList";// 获取追问列表

    public static final String ANSWER_QUESTION = DAFAULT_HOST + "/Iteration/Answer/AnswerQues";// 回答问题

    public static final String PERSON_RANK = DAFAULT_HOST + "/Iteration/Rank/GetUserRank";// 实时排行榜

    public static final String WEEK_RANK = DAFAULT_HOST + "/Iteration/Rank/GetWeekRank";// 周排行榜

    /**
     * Holds the same string as ADD_CHAT_ANSW further down; the two are separate constants.
     */
    public static final String REPLENISH_THE_QUESTION = DAFAULT_HOST + "/DetailQue/ReplenishQueApp";// 补充问题

    public static final String EVALUATE_URL = DAFAULT_HOST + "/Iteration/Answer/DealAnswer";// 评分

    /**
     * Same value as GET_USER_QUES, and USER_ANSWER_LIST matches GET_USER_ANS, so an edit to one of
     * a pair must be repeated on the other.
     */
    public static final String USER_QUESTION_LIST = DAFAULT_HOST + "/Iteration/User/GetUserQuestions";// 用户问题列表

    public static final String USER_ANSWER_LIST = DAFAULT_HOST + "/Iteration/User/GetUserAnswers";// 用户问题回答列表

    public static final String ANSWER_HOME = DAFAULT_HOST + "/Iteration/Comm/GetQCount";// 答题首页

    public static final String GET_USER_CENTER = DAFAULT_HOST + "/Iteration/User/GetUserInfo";// 用户个人中心

    public static final String QUIT_ANSWRER = DAFAULT_HOST + "/Iteration/Answer/CancelAnswer";

    /**
     * The root help page that the XB_*_HELP, SIGNIN_HELP and RANK_HELP constants extend with
     * "#..." fragments, e.g. HELP + "#Hqd". CONTINUE_ANSWER_HELP spells the same page path out
     * itself, so it does not follow an edit here.
     */
    public static final String HELP = DAFAULT_HOST + "/chelp/helpAndroid3_0.html";// 帮助页面

    public static final String FEED_BACK = DAFAULT_HOST + "/Iteration/User/FeedBack";// 反馈

    public static final String GET_REPORT_LIST = DAFAULT_HOST + "/Iteration/Inform/InformList";// 获取举报列表

    public static final String REPORT_QUES_ANSWRER = DAFAULT_HOST + "/Iteration/Inform/InformMessage";// 举报问答

    public static final String RACE_ANSWER_HOME = DAFAULT_HOST + "/Iteration/Answer/RaceAnswerHome";

    public static final String RACE_ANSWER = DAFAULT_HOST + "/Iteration/Answer/RaceAnswer";

    public static final String CHANGE_PWD = PUBLIC_HOST + "/User/UpdatePwdApps";// 修改密码

    public static final String CHANGE_PWD_SECURITY = PUBLIC_HOST + "/User/UpdatePwdAppSecurity";

    public static final String GET_MYINFO = DAFAULT_HOST + "/Iteration/User/GetUserInfo";

    public static final String MY_QUESTION = DAFAULT_HOST + "/Myquest/GetOneQuestApp";

    public static final String MY_ANSWER = DAFAULT_HOST + "/Myquest/GetOneAnswerApp";

    public static final String QUIZ_QUESTION = DAFAULT_HOST + "/DetailQue/getQuestionsApp";

    public static final String CHECK_VERSION = DAFAULT_HOST + "/Iteration/Comm/CheckUpdate";

    public static final String CHALLENGE_RESULT = DAFAULT_HOST + "/Super/Rise/ChallengeResult";// 升级结果

    public static final String MODIFY_GRADE_TIMES = PUBLIC_HOST + "/Grzx/GetModifyTimes";// 获取学生修改年级可用次数

    public static final String MODIFY_GRADE = PUBLIC_HOST + "/Grzx/UpdateUserClass";// 修改年级

    public static final String SIGN_URL = SIGN_HOST + "/qd/Index/DailyQd";// 签到

    public static final String SIGN_INFO = SIGN_HOST + "/qd/Comm/GetQdInfo";// 签到信息

    public static final String SIGN_DIARY = SIGN_HOST + "/qd/Comm/GetQdList";// 签到日记

    public static final String UNINSTALL_URL = DAFAULT_HOST + "/Iteration/Comm/smUnload";// 卸载回调

    /**
     * A static HTML page rather than an API action; the share-callback endpoints are separate
     * constants.
     */
    public static final String QUES_SHARE_URL = DAFAULT_HOST + "/Areas/H5/HTML/Challenge.html";// 分享问题页面

    /**
     * Ends with "/" so that the caller appends a single path segment directly.
     */
    public static final String SHOP_SHARE_URL = DAFAULT_HOST + "/Shop/Shop/Shopdetail/";

    public static final String SHARE_QUES_CALLBACK = DAFAULT_HOST + "/Iteration/Comm/ShareToHtml";// 分享问题回调

    public static final String GET_AD_URL = DAFAULT_HOST + "/Iteration/Comm/GetShare";

    public static final String GET_BEAN = PUBLIC_HOST + "/User/getBeanAllApp";// 获取bean信息

    /**
     * Same string as GET_PER_PUB. GET_USER_INFO_T, despite the similar name, points to
     * /Comm/LoginApp on the default host.
     */
    public static final String GET_USER_INFO = PUBLIC_HOST + "/User/getUserByIds";// 获取用户信息,支持批量获获取

    public static final String GET_USER_SUM = PUBLIC_HOST + "/Account/GetRegistCount";// 获取注册用户数

    public static final String GET_USER_INFO_T = DAFAULT_HOST + "/Comm/LoginApp";// 获取用户信息

    public static final String MSG_SETTING_STATUS = DAFAULT_HOST + "/Iteration/Message/SetMsgState";// 系统消息设置状态

    /**
     * TYPE_ATT and TYPE_FANS are the only int constants in this interface and hold distinct
     * values.
     */
    public static final int TYPE_ATT = 1;

    public static final int TYPE_FANS = 2;

    public static final String GET_CHAT_LAST = DAFAULT_HOST + "/Iteration/User/GetUserTalkCount";// 获取追问长度

    public static final String GET_USER_ANS = DAFAULT_HOST + "/Iteration/User/GetUserAnswers";// 获取个人主页回答

    public static final String GET_USER_QUES = DAFAULT_HOST + "/Iteration/User/GetUserQuestions";// 获取个人主页提问

    public static final String ADD_ATTATION_CANNEL = DAFAULT_HOST + "/Iteration/User/AttentUser";// 关注取消

    public static final String GET_FANS_ATT_LIST = DAFAULT_HOST + "/Iteration/User/GetUserAtts";// 关注/粉丝列表

    public static final String SMALL_TASK = DAFAULT_HOST + "/Iteration/User/GetUserConAnswer";// 新手任务

    public static final String MSG_MODULE_COUNT = DAFAULT_HOST + "/Iteration/Message/GetModularCount";// 消息模块计数

    public static final String MSG_MODULE_LIST = DAFAULT_HOST + "/Iteration/Message/GetMessageList";// 消息列表

    /**
     * Points to a static image under /Content rather than an endpoint.
     */
    public static final String SHARE_LOGO = DAFAULT_HOST + "/Content/Css/H5/Img/share.png"; // 分享问题时的图标

    public static final String ANSWER_THE_QUESTION = DAFAULT_HOST + "/DetailQue/getQuestionByIdApp";  // talKids天问提问问题

    public static final String CHAT_LIST = DAFAULT_HOST + "/DetailQue/getDetailsAnswerApp";  //talKids天问回答列表

    public static final String MORE_CHAT_LIST = DAFAULT_HOST + "/DetailQue/getMoreDetailsAnswerApp";  //talKids天问回答列表

    public static final String ADD_CHAT_ANSW = DAFAULT_HOST + "/DetailQue/ReplenishQueApp";  //  talKids天问公开提问补充回答

    public static final String ADD_CHAT_QUES = DAFAULT_HOST + "/DetailQue/AddQuestionApp";  //  talKids天问提交问题

    public static final String GET_RED_BAG = DAFAULT_HOST + "/DetailQue/GetQesRedNum"; // 获取天问下面的红包数量

    public static final String HAND_CLOSE_ACOUNT = DAFAULT_HOST + "/Iteration/Inform/HandleBlockApply"; // 处理封号申请

    public static final String GET_CHECK_CLOSE_ACOUNT_MSG = DAFAULT_HOST + "/Iteration/Inform/InformApplyList"; //获取封号申请信息

    public static final String GET_EFFECT_REPOER_COUNT = DAFAULT_HOST + "/Iteration/Inform/InformMfgIDCount"; //获取有效举报数量

    public static final String HANDLE_REPOER = DAFAULT_HOST + "/Iteration/Inform/CheckInform"; //确认或取消举报问题

    public static final String GET_CHECK_AUTH = DAFAULT_HOST + "/Iteration/Inform/InformLimit";//查看用户举报权限

    public static final String GET_QUESTION_STATE = DAFAULT_HOST + "/Super/Rise/GetQuestionStatus"; // 获取问题当前状态

    public static final String SELECT_QUESTION = DAFAULT_HOST + "/Super/Rise/RandomQuestion"; // 选题

    public static final String GET_CHALLENGE_DETAIL = DAFAULT_HOST + "/Super/Rise/ChallengeInfo"; // 挑战详情

    public static final String ADD_Q_CLICK = DAFAULT_HOST + "/Iteration/Comm/AddQClick"; // 增加浏览量，进入问答详情页面时调用

    /**
     * Ends with "?riserankId=", so a value is concatenated straight onto it: appending 42 gives
     * DAFAULT_HOST + "/Super/Rise/Share?riserankId=42".
     */
    public static final String PROMOTION_RESULT_SHARE_URL = DAFAULT_HOST + "/Super/Rise/Share?riserankId="; // 学皇争霸分享结果页面，分享时调用

    /**
     * The four MALL_* constants share the /Shop/Shop prefix with SHOP_SHARE_URL.
     */
    public static final String MALL_GOODS_LIST = DAFAULT_HOST+ "/Shop/Shop/GetShopList"; // 商城商品列表

    public static final String MALL_GOODS_DETAILS = DAFAULT_HOST+ "/Shop/Shop/GetShopDetail"; // 商城商品详情

    public static final String MALL_MY_GOODS = DAFAULT_HOST+ "/Shop/Shop/GetUserShops"; // 商城我的商品

    public static final String MALL_GET_PRIZE = DAFAULT_HOST+ "/Shop/Shop/ExchangeWares"; // 商城兑换商品

    public static final String MALL_INFO = DAFAULT_HOST + "/Shop/Shop/GetConfig"; //商店兑换说明


    // 学霸
    public static final String XB_INFO = DAFAULT_HOST + "/Super/Home/SuperEnter";  // 点击进入

    /**
     * The XB_* and challenge constants split between /Super/User, /Super/Rise, /Super/Home and
     * /Super/Comm. Pick the prefix by the route, not by the name.
     */
    public static final String XB_DIARY_LIST = DAFAULT_HOST + "/Super/User/SuperDiary";

    public static final String XB_UP_GRADE_RESULT_LIST = DAFAULT_HOST + "/Super/Rise/GetRiseInfo";

    // 学霸宣言
    public static final String XB_DIARY = DAFAULT_HOST + "/Super/User/SuperInfo";

    // 提交宣言
    public static final String XB_SUBMIT_RIVAL = DAFAULT_HOST + "/Super/User/UpdateManifesto";

    // 点赞
    public static final String XB_ZAN = DAFAULT_HOST + "/Super/User/Praise";

    // 学霸查找对手
    public static final String XB_SEARCH_RIVAL = DAFAULT_HOST + "/Super/Rise/SearchRival";

    // 升级
    public static final String XB_UP_GRADE_RESULT = DAFAULT_HOST + "/Super/Rise/RiseResult";

    // 学霸开始晋级
    public static final String XB_BEGIN_CHALLENGE = DAFAULT_HOST + "/Super/Rise/OpenChallenge";

    // 放弃晋级
    public static final String GIVEUP_CHALLENGE = DAFAULT_HOST + "/Super/Rise/GiveUpChallenge";

    // 脑力竞技时调用
    public static final String MAKE_EVENT_COUNT = DAFAULT_HOST + "/Super/Comm/MakeEventCount";

    // 摇一摇
    public static final String SHAKE = DAFAULT_HOST + "/Super/Rise/ShakeAward";

    // 学霸晋级规则
    public static final String XB_JINJI_HELP = HELP + "#XBexplain";

    // 学霸等级说明
    public static final String XB_NAME_HELP = HELP + "#XBlv";


    // 支持学霸晋级规则
    public static final String SELECT_QUESTION_HELP = HELP + "#XBrule";

    // 学霸大脑帮助
    public static final String BRAINS_HELP = HELP + "#XBmental";

    // 分享奖励
    public static final String SHARE_REWARD = DAFAULT_HOST + "/Iteration/Comm/SharedPrizeApp";

    // 继续求助帮助页面
    public static final String CONTINUE_ANSWER_HELP = DAFAULT_HOST + "/chelp/helpAndroid3_0.html#HcAnswer";

    // 签到帮助页面
    public static final String SIGNIN_HELP = HELP + "#Hqd";

    // 等级头衔帮助页面
    public static final String RANK_HELP = HELP + "#Hhonour";

    /**
     * Not a URL. As a compile-time constant, its text is copied into every class that reads it, so
     * changing it needs those classes rebuilt.
     */
    public static final String DES_KEY = "DES_KEY_16_CHARS";
    public static final String BIND_INFO = PUBLIC_HOST + "/Grzx/UserBindInfo";
    public static final String PHONE_VERIFY = PUBLIC_HOST + "/Account/FindPhoneApp";
    /**
     * Identical to GET_USER_INFO; both request /User/getUserByIds on the public host.
     */
    public static final String GET_PER_PUB = PUBLIC_HOST + "/User/getUserByIds";
    public static final String GET_PHONE_VERIFY = PUBLIC_HOST + "/Account/SendCodeApps";
    public static final String POST_NEW_PSW = PUBLIC_HOST + "/Account/FindPwdChApps";
    public static final String POST_NEW_PSW_SECURITY = PUBLIC_HOST + "/Account/FindPwdChAppSecurity";
    public static final String CHANGE_NAME_HEADPIC = PUBLIC_HOST + "/User/UpdateInfoApps";
    public static final String GET_BIND_PHONE_VERIFY = PUBLIC_HOST + "/Account/SendPhoneCodes";
    /**
     * The path segment reads "BingPhones" and is sent exactly as spelled.
     */
    public static final String CHECK_BIND_PHONE_VERIFY = PUBLIC_HOST + "/Account/BingPhones";
    /**
     * Belongs to the /Iteration/Message group, together with MSG_SETTING_STATUS, MSG_MODULE_COUNT
     * and MSG_MODULE_LIST.
     */
    public static final String GET_MSG_TOTAL = DAFAULT_HOST + "/Iteration/Message/GetMessageTotCount";
    public static final String GET_HIS_QUES_DEL = DAFAULT_HOST + "/DetailQue/getDetailsQuestionApp"; //talKids问题详情
    public static final String COMPLETE_QUESTION = DAFAULT_HOST + "/Iteration/Qeustion/ReplenishQues"; // talKids补充天问

    /**
     * Sits on the public host, unlike GET_MY_BILL, which is on the default host; GET_BEAN is a
     * separate path on the same public host.
     */
    public static final String GET_USERBEAN = PUBLIC_HOST + "/User/GetUserBean"; // 获取成长值信息

    public static final String GET_MY_BILL = DAFAULT_HOST + "/Iteration/User/GetUserBill"; // 获取我的账单(成长值明细)

    /**
     * Distinct from SHARE_QUES_CALLBACK: /QuestionShare versus /ShareToHtml, both under
     * /Iteration/Comm.
     */
    public static final String COMMENTS_SHARE = DAFAULT_HOST + "/Iteration/Comm/QuestionShare"; // 问题分享

    public static final String GET_OTHER_ANSWER = DAFAULT_HOST + "/Iteration/Answer/GetOtherAnswer"; // 获取其他回答

    public static final String GET_ANS_STATE = DAFAULT_HOST + "/Iteration/Answer/GetAnswerState"; // 回答状态

    public static final String PRAISE_QUESTION = DAFAULT_HOST + "/Iteration/Comm/PraiseAnswer"; //点赞问答

    public static final String MSG_SET_PUSH_TYPE = DAFAULT_HOST + "/Iteration/User/SetUserPushType"; //消息设置线上线下

    /**
     * Uses "/MyQuest/" with a capital Q, while MY_QUESTION and MY_ANSWER use "/Myquest/". Keep the
     * case as written, since a server may match path segments case-sensitively.
     */
    public static final String GET_GOODSUB = DAFAULT_HOST + "/MyQuest/SetUserGoodsSub"; //个人主页关注

    public static final String RUSHANSWER_STATE = DAFAULT_HOST + "/Super/Home/GetRaceTrend"; //抢答状态

    /**
     * Its path is under /Super/User, while the share page it pairs with,
     * PROMOTION_RESULT_SHARE_URL, is under /Super/Rise.
     */
    public static final String PROMOTION_RESULT_SHARE_COUNT = DAFAULT_HOST + "/Super/User/ShareRisk"; //分享学皇争霸结果成功调用
}
