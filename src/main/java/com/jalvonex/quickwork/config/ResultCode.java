/*
 * Names for the result codes the server sends back, so responses can be compared with these names
 * instead of bare strings. They use the same group-number form that ErrorCode2Msg uses as keys.
 * The first number is the group: 1 success, 2 input, 3 account, 4 database, 5 other, 6 question
 * and answer, 7 upload, 8 sign-in, 10 statistics.
 */
package com.jalvonex.quickwork.config;

/**
 * Some codes here, namely 6-011, 6-014, 10-003 and 10-004, have no entry in
 * ErrorCode2Msg.errorMap, so getDefaultError returns its fallback text for them. The comments on
 * 6-005 and 6-010 here are worded differently from the messages errorMap keeps for those codes.
 */
public class ResultCode {
    /** 插入失败 */
    public static final String CRSB = "4-002";
    /** 删除失败 */
    public static final String SCSB = "4-004";
    /** 更新失败 */
    public static final String GXSB = "4-003";
    /** 查询失败 */
    public static final String CXSB = "4-001";
    /** 操作成功 */
    public static final String CZCG = "1-001";
    /** 参数错误 */
    public static final String CSCW = "2-001";
    /** 用户名密码错误 */
    public static final String YHMMACW = "3-001";
    /** 未绑定错误 */
    public static final String BOUND = "3-014";
    /** 用户被锁定 */
    public static final String YHBSD = "3-002";
    /** 魔豆不足 */
    public static final String MDBZ = "3-005";
    /** 输入字数过长 */
    public static final String OVERCOUNT = "2-004";
    /** 查询用户信息错误 */
    public static final String GET_USER_INFO_ERROR = "3-008";
    /** 问题不存在 */
    public static final String NOT_EXIST_QUES = "6-001";
    /** 答案不存在 */
    public static final String NOT_EXIST_ANS = "6-002";
    /** 该数据已存在 */
    public static final String DATA_EXIST_ALREADY = "6-003";
    /** 该答案已赞过 */
    public static final String ALREADY_PRAISE = "6-004";
    /** 已经评价过 */
    public static final String ALREADY_EVALUATE = "6-005";
    /** 问题已关闭 */
    public static final String ALREADY_CLOSED = "6-006";
    /** 该问题被屏蔽 */
    public static final String QUES_SHIELD = "6-007";
    /** 不能重复回答 */
    public static final String REPEAT_ANSWER = "6-008";
    /** 不能回答自己的提问 */
    public static final String ANSWER_OWN_QUES = "6-009";
    /** 已经签到过 */
    public static final String ALREADY_SIGN = "8-001";
    /** 验证码错误 */
    public static final String INDENFIDY_CODE = "2-002";
    /** 加密串错误 */
    public static final String JMCCW = "2-003";
    /** 上传文件为空 */
    public static final String SCWJWK = "7-001";
    /** 图片上传失败 */
    public static final String TPSCSB = "7-002";
    /** 验证码限制次数 */
    public static final String VAL_CODE_LIMIT = "3-011";
    /** 修改年级次数超过限制 */
    public static final String MODIFY_CLASS_TIMES_LIMIT = "3-009";
    /** 用户未绑定手机 */
    public static final String NO_BIND_PHHONE = "3-010";
    /** 魔豆添加失败 */
    public static final String ADD_MOBEAN_ERROR = "3-012";
    /**
     * 一天一手机最多可注册3次
     */
    public static final String PHONE_REG_NUM_OVER = "3-006";
    /** 该问题无法抢答 */
    public static final String NO_RUSH_QUES = "6-010";
    /**
     * QQ号已经被绑定
     */
    public static final String QQ_ALREADY_BIND = "3-016";
    /**
     * QQ号未绑定魔方号
     */
    public static final String QQBOUND = "3-013";
    /** 其他错误 */
    public static final String OTHER_ERROR = "5-001";
    /** 当前的模式已被其他模式改变，请刷新 */
    public static final String MODE_ERROR = "6-011";
    /** 统计结果页 */
    public static final String STATISTICAL_RESULT = "10-003";

    /** 未停止 */
    public static final String NO_ENDING = "10-004";
    /**
     * 你已经有一道题目求助，请等待结果
     */
    public static final String QUIZ_OT_ERROR = "6-014";
    /**
     * 原密码错误
     */
    public static final String BEFORE_PWD_ERRO = "3-015";



}
