/*
 * Integer function codes for SDK features, plus result codes. A function code is one group bit
 * OR-ed with a small low part: login 0x100, social 0x200, pay 0x400 and others 0x800, so
 * FUNC_CODE_LOGIN is 0x100 | 0x01 = 0x101. Every low part is below 0x100, so code & 0xF00 yields
 * exactly one group bit, and no two function codes here share a value. Interface fields are
 * implicitly public static final, and these compile-time constants are inlined into code that
 * reads them, so changing one needs those callers rebuilt.
 */
package com.qihoo.gamecenter.sdk.protocols;

public interface ProtocolConfigs
{
    /**********
     * 一级功能定义
     **********/
    // 登录组件
    public static final int FUNC_CODE_MASK_LOGIN = 0x100;
    /**
     * The group bits are not listed in numeric order: pay is 0x400 and social is 0x200. A new
     * group needs an unused bit such as 0x1000, or its codes would read as one of these groups.
     */
    public static final int FUNC_CODE_MASK_PAY = 0x400;
    public static final int FUNC_CODE_MASK_SOCIAL = 0x200;
    public static final int FUNC_CODE_MASK_OTHERS = 0x800;

    /**********
     * 二级功能定义
     **********/
    /*********** 登录组件 start ***********/
    /** 登录方法 **/
    public static final int FUNC_CODE_LOGIN = FUNC_CODE_MASK_LOGIN | 0x01;
    /** 注册方法 **/
    public static final int FUNC_CODE_REGISTER = FUNC_CODE_MASK_LOGIN | 0x03;
    /** 切换帐户 **/
    public static final int FUNC_CODE_SWITCH_ACCOUNT = FUNC_CODE_MASK_LOGIN | 0x02;
    /** 实名制注册 **/
    public static final int FUNC_CODE_REAL_NAME_REGISTER = FUNC_CODE_MASK_LOGIN | 0x04;
    /** 绑定手机号码 **/
    @Deprecated
    public static final int FUNC_CODE_BIND_PHONE_NUMBER_DLG = FUNC_CODE_MASK_LOGIN | 0x05;
    /** 显示用户资料 **/
    @Deprecated
    public static final int FUNC_CODE_SHOW_USER_PROFILE = FUNC_CODE_MASK_LOGIN | 0x06;
    /** Webview **/
    public static final int FUNC_CODE_WEBVIEW = FUNC_CODE_MASK_LOGIN | 0x7;
    @Deprecated
    /**
     * 修改昵称
     */
    public static final int FUNC_CODE_SHOW_MODIFY_NICKNAME = FUNC_CODE_MASK_LOGIN | 0x8;
    /** 登出 **/
    public static final int FUNC_CODE_LOGOUT = FUNC_CODE_MASK_LOGIN | 0x9;
    /** 检查是否可自动登录*/
    public static final int FUNC_CODE_CHECK_AUTOLOGIN = FUNC_CODE_MASK_LOGIN | 0xa;
    /** 静默自动登录 */
    public static final int FUNC_CODE_AUTO_LOGIN_SILENT = FUNC_CODE_MASK_LOGIN | 0xb;
    /* 绑定手机号码 */
    @Deprecated
    public static final int FUNC_CODE_BIND_PHONE_NUM = FUNC_CODE_MASK_OTHERS | 0x6;
    /* 修改绑定手机号码 */
    @Deprecated
    public static final int FUNC_CODE_MODIFY_BIND_PHONE_NUM = FUNC_CODE_MASK_OTHERS | 0x7;
    /**
     * These three use the others bit: 0x805, 0x804 and 0x80f. The deprecated phone-binding codes
     * just above also use it (0x806, 0x807) although they sit under the login heading, so grouping
     * by mask puts them with the others codes.
     */
    public static final int FUNC_CODE_SETTINGS = FUNC_CODE_MASK_OTHERS | 0x5;
    public static final int FUNC_CODE_ANTI_ADDICTION_QUERY = FUNC_CODE_MASK_OTHERS | 0x4;
    public static final int FUNC_CODE_ACCOUNT = FUNC_CODE_MASK_OTHERS | 0xf;

    /*********** 社交组件 start ***********/
    /** 添加好友 */
    public static final int FUNC_CODE_ADD_FRIENDS = FUNC_CODE_MASK_SOCIAL | 0x01;
    /** 排行榜 **/
    public static final int FUNC_CODE_GET_RANK = FUNC_CODE_MASK_SOCIAL | 0x09;
    /**
     * 0x20a, one past the plain rank code 0x209.
     */
    public static final int FUNC_CODE_GET_RANK_FRIENDS = FUNC_CODE_MASK_SOCIAL | 0x0a;
    /** 推荐列表 **/
    public static final int FUNC_CODE_GET_RECOMMEND_INVITABLELIST = FUNC_CODE_MASK_SOCIAL | 0x0b;
    /** 获取社交初始化信息 */
    public final static int FUNC_CODE_GET_SOCIAL_INIT_INFO = FUNC_CODE_MASK_SOCIAL | 0x14;
    /** 获取用户信息 **/
    public final static int FUNC_CODE_GET_USER_INFO = FUNC_CODE_MASK_SOCIAL | 0x03;
    /** 获取游戏好友 */
    public static final int FUNC_CODE_GET_GAME_FRIENDS = FUNC_CODE_MASK_SOCIAL | 0x02;
    /** 上传分数 */
    public final static int FUNC_CODE_UPLOAD_SCORE = FUNC_CODE_MASK_SOCIAL | 0x04;
    /**
     * Social low parts are assigned out of order. Before adding one, check the whole list:
     * 0x01–0x07, 0x09–0x0c, 0x0e, 0x0f, 0x11, 0x13 and 0x14 are already taken.
     */
    public final static int FUNC_CODE_GET_CONTACT_CONTENT = FUNC_CODE_MASK_SOCIAL | 0x06;
    public final static int FUNC_CODE_INVITE_FRIEND_BATCH = FUNC_CODE_MASK_SOCIAL | 0x05;
    /** 分享 */
    public static final int FUNC_CODE_SINAWEIBO_SHARE = FUNC_CODE_MASK_SOCIAL | 0x07;
    /** 第三方好友*/
    public static final int FUNC_CODE_GET_CONTACTS_FRIEND = FUNC_CODE_MASK_SOCIAL | 0x0c;
    /** 邀请好友（框架自带） */
    public static final int FUNC_CODE_INVITE_FRIEND_BY_SDK = FUNC_CODE_MASK_SOCIAL | 0x0e;
    /** 好友排行榜 */
    public static final int FUNC_CODE_DISPLAY_GAME_FRIEND_RANK = FUNC_CODE_MASK_SOCIAL | 0x0f;
    /** 社交接口 提示弹窗*/
    public static final int FUNC_CODE_PROMPT_DLG = FUNC_CODE_MASK_SOCIAL | 0x13;
    /** 获取邀请设置*/
    public static final int FUNC_CODE_INVITE_SETTING = FUNC_CODE_MASK_SOCIAL | 0x11;


    /*********** 支付组件 start ***********/
    public static final int FUNC_CODE_PAY = FUNC_CODE_MASK_PAY | 0x1;
    /**
     * Pay codes run from 0x401 to 0x40a without gaps, so the next free pay code is 0x40b.
     */
    public static final int FUNC_CODE_SMS_PAY = FUNC_CODE_MASK_PAY | 0x2;
    public static final int FUNC_CODE_PREFETCH = FUNC_CODE_MASK_PAY | 0x3;
    public static final int FUNC_CODE_ACCOUNT_MGR = FUNC_CODE_MASK_PAY | 0x4;
    public static final int FUNC_CODE_360BI = FUNC_CODE_MASK_PAY | 0x5;
    public static final int FUNC_CODE_360WALLET = FUNC_CODE_MASK_PAY | 0x6;
    public static final int FUNC_CODE_360COUPON = FUNC_CODE_MASK_PAY | 0x7;
    public static final int FUNC_CODE_COUPON_SELECT = FUNC_CODE_MASK_PAY | 0x8;
    public static final int FUNC_CODE_COUPON_RULE = FUNC_CODE_MASK_PAY | 0x9;
    public static final int FUNC_CODE_SET_PAY_PWD = FUNC_CODE_MASK_PAY | 0xa;

    /**
     * These are written as plain hex, but each one equals FUNC_CODE_MASK_OTHERS | low part, e.g.
     * 0x817 = 0x800 | 0x17. Together with the masked others codes, they take the low parts
     * 0x01–0x02, 0x04–0x07, 0x09, 0x0b, 0x0d–0x0f and 0x14–0x21.
     */
    public static final int FUNC_CODE_BIND_SINA_WEIBO = 0x817;
    public static final int FUNC_CODE_BBS = 0x801;
    public static final int FUNC_CODE_QUIT = 0x802;
    public static final int FUNC_CODE_CUSTOMER_SERVICE = 0x809;
    public static final int FUNC_CODE_SYSMESSAGE_LIST = 0x80b;
    public static final int FUNC_CODE_STRATEGRY = 0x80e;
    public static final int FUNC_CODE_GIFT = 0x80d;
    public static final int FUNC_CODE_MEMORY_CLEAR = 0x814;
    public static final int FUNC_CODE_HANDEL_WEIXIN_CALLBACK = 0x816;
    public static final int FUNC_CODE_SHARE = 0x815;

    public static final int FUNC_CODE_BULLETIN_DETAIL = 0x819;
    public static final int FUNC_CODE_COMPETITION_BULLETIN = 0x818;

    public static final int FUNC_CODE_GOLD_STORE = 0x81b;
    //礼品领取
    public static final int FUNC_CODE_GIFT_LIST = 0x81a;

    public static final int FUNC_CODE_CONFIRM_ADDRESS = 0x81c;

    public static final int FUNC_CODE_CONFIRM_OK = 0x81d;

    public static final int FUNC_CODE_EXCHANGE_LOG = 0x81e;

    public static final int FUNC_CODE_GIFT_DETAIL = 0x81f;

    // 金币赚取二级页面
    public static final int FUNC_CODE_GOLDEARN_TASK_LIST = 0x820;

    // 个人中心的活动页面
    public static final int FUNC_CODE_PERSONAL_CENTER_ACTIVITY=0x821;

    /**
     * RESULT_CODE
     */
    public static final int RESULT_CODE_PAY = 100;
    /**
     * Result codes are decimal 100 to 108. They all lie below 256 (0x100), the smallest group bit,
     * so none equals a function code.
     */
    public static final int RESULT_CODE_LOGIN = 101;
    public static final int RESULT_CODE_REGISTER = 102;
    public static final int RESULT_CODE_REAL_NAME_REGISTER = 103;
    public static final int RESULT_CODE_QUIT = 104;
    public static final int RESULT_CODE_SWITCH_ACCOUNT = 105;
    public static final int RESULT_CODE_BIND_PHONE_NUM = 106;
    public static final int RESULT_CODE_CSERVICE = 107;
    /**
     * 108 is the highest result code, so the next free one is 109.
     */
    public static final int RESULT_CODE_COUPON = 108;
}
