/*
 * Shared constants for the app: string keys for passing extras, saving preferences and naming
 * request parameters, plus integer codes for screens, question and answer modes, message types,
 * notification ids and broadcast actions. Every field is implicitly public static final because it
 * sits in an interface, so a class can implement Constant and use the names unqualified. Keys and
 * codes here only work if the reader and the writer of a value use the same constant.
 */
package com.jalvonex.quickwork.config;

/**
 * Anything added here becomes a compile-time constant, so code that uses it has the value copied
 * in and must be rebuilt when the value changes.
 */
public interface Constant {

    /** DES加解密 */
    String DES_KEY = "YOUR_DES_KEY_16B";

    /** 用户id */
    String KEY_USER_ID = "userId";

    /** COOKIE */
    String COOKIE_STRING = "cookie_string";

    /** 消息列表页提交参数 */
    String KEY_MAXID = "maxId";
    /**
     * Paging parameters sent with the message list request; they go out together with KEY_MAXID
     * above.
     */
    String KEY_MINID = "minid";
    String KEY_COUNT = "count";
    String KEY_INCLASS = "inclass";
    /** 用户固定题目 */
    String KEY_USER_Q_ID = "key_user_q_id";
    /** 问答id */
    String KEY_Q_ID = "qId";

    /** 存放文件的目录 */
    String STORAGE_PATH = "storagepath";
    /**
     * Key for a stored version date; UPDATETIME below is a separate key for a stored update time.
     */
    String VERSION_DATE = "version_date";

    String UPDATETIME = "updateTime";

    /** 是否是第一次登录，如果不包含这个键，说明是刚安装app,第一次登录 */
    String IS_FIRST = "1.0.0_is_first";

    /**
     * Charset name given to encode and decode calls that take a charset string.
     */
    String ENCODING = "UTF-8";

    /* ##记录是从哪个页跳转过去 */
    String SKIP_TO = "FRAG_WHICH";
    /**
     * Screen codes stored under SKIP_TO to record which page a jump started from. The numbers are
     * not in declaration order: FRAG_ASK is 2 and FRAG_FIND is 3.
     */
    int FRAG_ALL_QUES = 0;
    int FRAG_CURRENT = 1;
    int FRAG_FIND = 3;
    int FRAG_ASK = 2;
    /**
     * FRAG_MESSAGE holds 1, the same number as FRAG_CURRENT above.
     */
    int FRAG_MESSAGE = 1;
    int FRAG_MINE = 4;

    /**
     * 问题的属性
     */
    String OTHERQA_TYPE = "type";

    /**
     * 学科id
     */
    String KE_SUBJECT_ID = "key_subject_id";
    /*
     * 魔豆余额
     */
    String USER_COUNT = "user_count";
    /**
     * LOGIN_SET and LOGIN_SET_ISFIRSTLOGIN hold the same string, so both names read and write one
     * stored entry.
     */
    String LOGIN_SET = "login_set";
    String LOGIN_SET_ISFIRSTLOGIN = "login_set";

    String KEY_HEAD_ICON =  "key_head_icon";

    /*
     * 新问题在第一道的属性值
     */
    String Q_TYPE = "q_type";
    String KEY_Q_TYPE = "key_q_type";
    /* 新问题的模式 */
    String QUES_MODE = "ques_mode";
    /**
     * Values stored under QUES_MODE. They match the answer modes below for the same kind: 1 for
     * QIANG and 3 for CHAT.
     */
    int QUES_MODE_QIANG = 1;
    int QUES_MODE_CHAT = 3;

    /* 新问题属性，能否被推送 */
    String QUES_PUSHABLE = "is_pushable";
    /* 答案名字 */
    String ANSWER_NAME = "answer_name";
    /* 回答模式 */
    String ANSWER_MODE = "answer_mode";
    /**
     * Values stored under ANSWER_MODE. Mode 2, the challenge mode, exists only on the answer side.
     */
    int ANSWER_MODE_QIANG = 1;
    int ANSWER_MODE_CHANLLEBGE = 2;
    int ANSWER_MODE_CHAT = 3;


    /********************************
     * 分享
     ***begin**-
     ***************************************/
    String SHARE_CONTENT = "share_content";
    /**
     * Keys for a pending share. The two cancel_share_ques keys hold the question and the time of a
     * cancelled share.
     */
    String SHARE_GOODS_ID = "share_good_id";// 开课礼包
    String SHARE_QUES_ID = "cancel_share_ques_date";
    String SHARE_QUES_TIME = "cancel_share_ques_times";
	String SHARE_IMG_URL ="share_img_url";
    String SHARE_TITLE ="share_title";
/****************************************************
 * 分享
 ****-end-****************************************/

    String SAVE_COOKIE = "saveCookie";
    String CLEAR_PSW = "clear_psw";
    String IS_OTHER = "is_other";

    /**
     * Keys under which the push service's user id and channel id are saved.
     */
    String BAIDU_PUSH_UID = "baidu_push_uid";
    String BAIDU_PUSH_CHANELID = "baidu_push_chinelId";
    String ANSWER_RESULT = "answer_result";// 0为无结果1为回答成功2为回答失败

    /**
     * 用户的标示
     */
    String KEY_USER_A_ID = "key_user_a_id";

    /*
     * 消息类型
     */
    String KEY_MSG_TYPE = "key_msg_type";


/*********************************        底下的网络异常和业务异常消息，服务器端参见操作结果ID字典 begin             
*******************************************************************************************************/

    int NET_ERR_CODE = 1;
    /**
     * Error kinds passed with failed requests: 1 for a network failure and 0 for a business error
     * sent back by the server. EMP_ERR_CODE, 2, near the end of this interface is a third kind.
     */
    int SER_ERR_CODE = 0;


/*********************************        底下的网络异常和业务异常消息，服务器端参见操作结果ID字典 end             
*********************************************************************************************************/


    /*
     * 提问按钮服务器点击效果
     */
    String KEY_SOLVED = "solved";
    /*
     * 回答默认解决
     */
    String KEY_PATTERN = "pattern";
    /*
     * 求助，放弃的个数
     */
    String SURPLUS_GIVEUP_COUNT = "surplus_giveup_count";
    /*
     * 求助发给的人数
     */
    String KEY_OFFER = "offer";
    /*
     * 来源
     */
    String KEY_SOURCE = "source";
    /*
     * 科目
     */
    String KEY_SUB = "sub";

    /*
     * 答案id
     */
    String KEY_ANSWER_ID = "key_answer_id";

    // 追问或者补充
    String KEY_M_ID = "key_m_id";
    String KEY_AN_ID = "key_an_id";
    String KEY_RECEIVE_MID = "key_receive_id";

    /*
     * 发送收到的消息id,用来更改界面，数据库状态
     */
    String KEY_SEND_MID = "key_send_id";
    /*
     * 发送到服务器，修改数据库状态，重发使用
     */
    String KEY_MSG_ID = "key_msg_id";
    /*
     * 是否接受回答
     */
    String KEY_IS_ACCEPT = "key_is_accept";
    /*
     * msg的状态
     */
    String KEY_MSG_STATE = "key_msg_state";

    /*
     * 关注或粉丝类型
     */
    String KEY_ATT_OR_FANFS_TYPE = "fans_or_att";
    /**
     * The two values allowed under KEY_ATT_OR_FANFS_TYPE; they pick the fans list or the followed
     * list.
     */
    String VAL_FANS_TYPE = "fans";
    String VAL_ATTION_TYPE = "attion";


    /* 离开首页的时候，再次点击首页的ListView的刷新时间 */
    int KEY_PULLFRESH_TIME = 0;

    /********************* 历史回答推荐题目 ==begin====== ****************************/

    /** 问题提问模式 */
    String KEY_QUES_MODEL = "key_ques_model";
    /** 问题的文字体 */
    String KEY_QUESTION_BODY = "body";
    /** 问题的图片 */
    String KEY_QUESTION_PIC = "pic";
    /** 答案的解析 */
    String KEY_COMPLETE_ANSWER = "key_complete_answer";
    /** 提问上传的中中图片路径 */
    String KEY_UPLOAD_PIC_PATH = "key_upload_pic_path";
    /** 是否查看大图 */
    String KEY_SHOWPIC = "showpic";

    // 新增按钮的key
    String KEY_OTHER_M_ID = "other_m_id";
    String KEY_MID_LIST = "mid_list";
    String KEY_NEW_VERSION = "key_new_verswion";

    /*
    * 记录点赞数量
    * */
    String KEY_MAX_COUNT="max_count";

    /**
     * 通知id
     */
    int NOTIFY_ID = 2321;

    /**
     * Separate notification ids, so a notice posted under one id is tracked apart from notices
     * under NOTIFY_ID or the other id.
     */
    int NOTIFY_ID_ENEMY_ONLINE = 2445;
    int NOTIFY_ID_GAME_OVER = 2444;
    /**
     * 传递的消息体
     */
    String MSGKEY = "message";

    /** 未停止 */
    String NO_END = "1";
    /** 已终止 */
    String HAS_END = "2";

    /** 设置中存放点赞消息开关 */
    String ACCEPT_ANSWER_STATUS = "answerpushstatus";
    /** 设置中存助教消息开关 */
    String ACCEPT_ASSIST_STATUS = "assistpushstatus";
    /** 设置中存收到采纳消息开关 */
    String ACCEPT_ADOPT_STATUS = "adoptpushstatus";
    /** 设置中存系统消息开关 */
    String ACCEPT_SYS_STATUS = "syspushstatus";


    /** 设置中存通用消息发送开关 */
    String MSG_SEND_HELP = "msgsendhelp";
    /** 是否显示图片 */
    String IS_SHOWIMG_STATUS = "showimagestatus";
    /** 是否只在wifi下保存图片 */
    String IS_NOTWIFISAVE_STATUS = "notwifisavestatus";
    /** 是否震动通知 */
    String NOTI_VIBRARTIONS_STATUS = "notivibrationsstatus";
    /** 是否声音通知 */
    String NOTI_SOUND_STATUS = "notisoundstatus";
    /** 是否省电模式 */
    String IS_SAVEMODE_STATUS = "savemodestatus";
    /** 签到时间戳 */
    String HAS_SIGN = "signtimestamp";


    /** 消息类型 */
    int MSG_TYPE_QUES = 0;
    /**
     * Message type codes stored under KEY_MSG_TYPE. They run from -1 to 13. -1 marks a
     * recommended-user message, and 10 is not assigned.
     */
    int MSG_TYPE_FIND_XB = -1;
    int MSG_TYPE_ANS = 1;
    int MSG_TYPE_SUPPLY_QUES = 2;
    int MSG_TYPE_SEEK_ASK = 3;
    int MSG_TYPE_SUPPLY_ANS = 4;
    int MSG_TYPE_ADOPT = 5;
    int MSG_TYPE_SYSTEM = 6;
    int MSG_TYPE_RACE_ANS = 7;
    int MSG_TYPE_DISCUSS = 8;
    int MSG_TYPE_UNSATISFY = 9;//不满意
    int MSG_TYPE_REPORT = 11; //举报
    int MSG_TYPE_XUEBA = 12;//学霸推荐
    int MSG_TYPE_CLOSE_ACOUNT = 13;//结算

    /**
     * Question states; QUES_CHAT is 2 here, while the chat mode constants above use 3.
     */
    int QUES_QIANG = 1;
    int QUES_CHAT = 2;
    int QUES_CLOSED = 3;

    /**
     * Action strings for broadcasts between the app's own components. A sender and its receiver
     * must use the same constant.
     */
    String ACTION = "com.mfg.worktogether.message";
    String ACTION_CLICK_TAB_MSG = "action_click_tab_msg";
    String ACTION_CLICK_TAB_CENTER = "action_click_tab_center";
    String ACTION_ASK_BACK = "action_ask_back";
    String ACTION_NEW_MSG = "action_new_msg";
    String ACTION_UPDATE_VERSION = "action_update_version";
    /** Receivers of these actions are registered with it, so only apps signed like this one can send them. */
    String APP_BROADCAST_PERMISSION = "com.jalvonex.quickwork.permission.APP_BROADCAST";

    String ACTION_ACCEPT_MY_ANSWER = "accept_my_answer";
    String ACTION_USER_INFO_UPDATE_COMPLETE = "action_user_info_update_complete";


    /**
     * Action of the broadcast that drives a timed task.
     */
    String ACTION_TIME_TASK = "com.mofang.action_time_task";

    // 退出app键
    String BACKKEY_ACTION = "com.mfg.worktogether.backKey";
    /**
     * A number for an update notice; it is separate from the NOTIFY_ID values above.
     */
    int NOTIFY_UPDATE = 1;

    /**
     * Preference keys for whether a QQ account is bound and for a saved list position.
     */
    String HAS_QQ_BIND = "has_qq_bind";
    String SELECT_POSITION = "select_position";

    /** 手机通讯信息 */
    String PHONE_INFO = "phoneinfo";

    /**
     * Third error kind beside NET_ERR_CODE 1 and SER_ERR_CODE 0.
     */
    int EMP_ERR_CODE = 2;

    /**
     * Key for a stored date tied to H5 content.
     */
    String H5_DATE = "h5_date";

}
