/*
 * String keys for named parameters, grouped by feature (login flags, payment order fields, social,
 * sharing, dialogs, gifts), with a few fixed values beside them. Only the string value reaches
 * whoever reads a key, so both sides must use the same constant or exactly the same text. The
 * nested PayType, DlgType and ShareButtonFlg hold values rather than key names. As in any
 * interface, the fields are implicitly public static final and are inlined into callers at compile
 * time, so changing a string needs those callers rebuilt.
 */
package com.qihoo.gamecenter.sdk.protocols;

public interface ProtocolKeys {

    /** 一级菜单 */
    public final static String FUNCTION_CODE = "function_code";
    public final static String CALLBACK_ID = "callback_id";
    //参数
    /**是否是自动登录隐藏登录ui*/
    public final static String IS_AUTOLOGIN_NOUI = "autologin_noui";


    /** 是否snsDebug模式 */
    public final static String IS_SOCIAL_SHARE_DEBUG = "social_share_debug";
    /** 是否是SDK内部调用 */
    public final static String IS_IN_SDK_CALL = "is_in_sdk_call";
    /** 返回参数：转化后是否是自动登录 */
    public final static String LOGIN_RESULT_BACK = "login_result_back";
    /** 是否尝试自动登录 */
    public final static String IS_TRY_AUTOLOGIN = "try_auto_login";
    /** 是否显示自动登录切换: true(显示) or false(隐藏)*/
    public final static String IS_SHOW_AUTOLOGIN_SWITCH = "show_autologin_switch";
    /** 自动登录失败后，是否显示登录框(true or false:默认值) */
    public final static String IS_SHOW_LOGINDLG_ONFAILED_AUTOLOGIN = "show_dlg_on_failed_autologin";
    /** 引导绑定手机号状态标记 */
    public final static String GUIDE_FLG = "guide_flg";
    /** 引导状态标记接口:不显示 */
    public final static int GUIDE_FLG_VALUE_NONE = 0x00;
    /** 引导状态标记接口:绑定手机号 */
    public final static int GUIDE_FLG_VALUE_BIND_PHONE = 0x02;
    public final static String IS_SUPPORT_OFFLINE = "support_offline";


    /**
     * The key string is "pay_type_definition", distinct from DEFAULT_PAY_TYPE's
     * "pay_type_default", so the two keys do not collide.
     */
    public final static String PAY_TYPE = "pay_type_definition";
    public final static String PRODUCT_NAME = "product_name";
    public final static String PRODUCT_ID = "product_id";
    public final static String AMOUNT = "amount";
    public final static String NICK_NAME = "nick_name";
    @Deprecated
    public final static String PRIVATE_KEY = "private_key";
    public final static String RATE = "rate";
    public final static String RETURN_URI = "return_uri";
    public final static String NOTIFY_URI = "notify_uri";
    public final static String ACCESS_TOKEN = "access_token";

    @Deprecated
    public final static String APP_KEY = "app_key";
    @Deprecated
    public final static String APP_CHANNEL = "app_channel";
    @Deprecated
    public final static String APP_VERSION = "app_version";
    @Deprecated
    public final static String APP_IMEI = "app_imei";


    /**
     * For these order fields, each key string is the constant name in lower case, e.g.
     * APP_ORDER_ID is "app_order_id".
     */
    public final static String APP_USER_ID = "app_user_id";
    public final static String APP_USER_NAME = "app_user_name";
    public final static String APP_ORDER_ID = "app_order_id";
    public final static String APP_EXT_1 = "app_ext_1";
    public final static String APP_EXT_2 = "app_ext_2";
    public final static String APP_NAME = "app_name";

    public static final String FROM = "from";
    /** 设置信息tab **/
    public static final String ACCOUNT_SETTING_CHECKED_MENU = "checked_menu";

    /**
     * The string here is "nick_lick", not the lower-cased name, so a reader must look up that
     * exact text.
     */
    public static final String NICK_LIKE = "nick_lick";
    public static final String TOPNID = "topnid";
    public static final String START = "start";
    public static final String COUNT = "count";

    //游戏好友Key
    public static final String EXCLUD_OTHRE_GAME_FRIENDS = "exclud_other_game_friends";

    //邀请
    public static final String SOURCE = "source";
    /**
     * "sms" differs by case from PayType.CMCC_SMS_PAY's "SMS". Strings compare case-sensitively,
     * so the two are not interchangeable.
     */
    public static final String SMS = "sms";

    //分享key定义
    public final static String HEAD_TYPE = "head_type";
    public final static String WEIBO_NICK = "weibo_nick";
    public final static String WEIBO_CONTENT = "weibo_content";
    public final static String WEIBO_UID = "weibo_uid";
    public final static String WEIBO_CONTENT_PIC = "weibo_content_pic";
    public final static String LOGIN_NAME = "login_name";
    public final static String LOGIN_PWD = "login_pwd";
    public final static String LOGIN_TYPE = "login_type";

    public final static String SHARE_URL = "share_url";
    public final static String SHARE_ID = "share_id";

    public final static String HEAD_SHOT = "head_shot";
    /**
     * The string is "register_name", not a lower-cased copy of the constant name.
     */
    public final static String REG_USERNAME = "register_name";

    public final static String URL = "url";


    //排行榜.
    public final static String STATE = "state";
    public final static String SCORE = "score";
    public final static String ORDERBY = "orderby";

    public final static String INSDK_VERSION = "insdk_version";
    public final static String PHONE = "phone";
    public final static String HIDE_GUIDE = "hide_guide";
    /**
     * The SMS_PAY_ keys drop that prefix in their strings, e.g. SMS_PAY_CP_ID is "cp_id" and
     * SMS_PAY_FID is "fid". SMS_PAY_COMPAY_NAME is the exception, with "sms_compay_name".
     */
    public final static String SMS_PAY_CP_ID = "cp_id";
    public final static String SMS_PAY_CP_SIGN = "cp_sign";
    public final static String SMS_PAY_FEE_TYPE = "fee_type";
    public final static String SMS_PAY_CP_SERVICE_ID = "cp_serviceid";
    public final static String SMS_PAY_CONSUMER_CODE = "consumer_code";
    public final static String SMS_PAY_COMPAY_NAME = "sms_compay_name";
    public final static String SMS_PAY_FID = "fid";
    public final static String SMS_PAY_PACKAGE_ID = "package_id";
    public final static String CHECK_MESSAGE = "check_message";
    public final static String EXCHANGE_OK = "exchange_ok";
    public final static String IS_EXCHANGE_LOG = "is_exchange_log";
    public final static String BING_MESSAGE = "bind_message";
    public final static String REQUEST_URL = "request_url";
    public final static String RESPONSE_TYPE = "response_type";
    public final static String RESPONSE_TYPE_TOKEN = "token";

    public final static String BANK_CODE = "bank_code";

    /**
     * Payment type identifiers whose strings are short codes unlike the constant names, e.g.
     * ALIPAY is "zfb" and MOBILE_BANKCARD is "BANK_QUICKPAY". They mix upper and lower case.
     */
    public interface PayType {
        /** 支付宝 */
        public final static String ALIPAY = "zfb";
        public final static String CMCC_SMS_PAY = "SMS";
        public final static String MOBILE_CARD = "MOBILE_CARD";
        public final static String JCARD = "JCARD";
        /** 平台币 **/
        public final static String QIHOO_BI = "360bi";

        public final static String MOBILE_BANKCARD = "BANK_QUICKPAY";
    }

    /* dialog type */
    public class DlgType {
        public static final String OK_CANCEL = "ok_cancel";
        public static final String OK = "ok";
    }

    /**
     * The PROMPT_DLG_ keys use the shorter dlg_ prefix in their strings, e.g. PROMPT_DLG_OKBTN_TXT
     * is "dlg_okbtn_txt".
     */
    public final static String PROMPT_DLG_TYPE = "dlg_type";// 弹框的类型.

    public final static String PROMPT_DLG_TITLE = "dlg_title";// 弹框的题目.
    public final static String PROMPT_DLG_TEXT = "dlg_text";// 弹框的内容.

    public final static String PROMPT_DLG_OKBTN_TXT = "dlg_okbtn_txt";// ok按钮的文字.
    public final static String PROMPT_DLG_CANCELBTN_TXT = "dlg_cancelbtn_txt";// cancel按钮的文字.

    /**
     * The string is spelled "ui_background_pictrue". It differs from
     * "ui_background_picture_in_assets" and "ui_bg_invalid" used by the other two background keys,
     * so the three do not clash.
     */
    public final static String UI_BACKGROUND_PICTRUE = "ui_background_pictrue";
    public final static String SHARE_PIC = "share_pic";
    public final static String SHARE_DESC = "share_desc";
    public final static String SHARE_TITLE = "share_title";
    public final static String SHARE_ICON = "share_icon";
    public final static String SHARE_SLOT = "share_slot";
    public final static String UI_BACKGROUND_PICTURE_IN_ASSERTS = "ui_background_picture_in_assets";
    public final static String GIFT_CODE = "gift_code";
    public final static String GIFT_ICON = "gift_icon";
    public final static String GIFT_ID = "gift_id";
    public final static String GIFT_NAME = "gift_name";
    public final static String GIFT_TYPE = "gift_type";

    // bbs
    public final static String QID = "qid";
    public final static String TYPE = "type";
    /**
     * The string is "sysmsg_list_expand_msg", without the _ID ending of the constant name.
     */
    public final static String SYSMSG_LIST_EXPAND_MSGID = "sysmsg_list_expand_msg";

    public final static String DEFAULT_PAY_TYPE = "pay_type_default";

    /**
     * The string is "hide_wellcom"; a reader must use this exact text.
     */
    public final static String IS_HIDE_WELLCOME = "hide_wellcom";

    //标示自动登陆失败后弹出登录框是否带上关闭按钮
    public final static String IS_LOGIN_SHOW_CLOSE_ICON = "login_show_close_icon";

    //标示是否获取平台好友
    public final static String FETCH_PLATFORM_FRIENDS = "fetch_platform_friends";

    public final static String UI_BACKGROUND_PIC_INVALID = "ui_bg_invalid";

    // 默认显示的标签页
    public final static String CUSTOM_SERVICE_DEFAULT_TAB = "custom_service_default_tab";

    // 登录界面背景是否透明
    public final static String IS_LOGIN_BG_TRANSPARENT = "login_bg_transparent";

    /**
     * Holds the key "screen_orientation"; the _LANDSCAPE part of the name is not in the string.
     */
    public final static String IS_SCREEN_ORIENTATION_LANDSCAPE = "screen_orientation";

    public final static String HAS_SAVED_INSTANCE_STATE = "has_saved_instance_state";

    public final static String QIHOO_USER_ID = "qihoo_user_id";

    //weibo 参数
    public final static String WEIBO_BIND_URL = "weibo_bind_url";



    /*** sns share flg ***/
    public static class ShareButtonFlg{
        /**
         * Bit flags combined with |, e.g. SHOW_WX_TIMELINE | SHOW_SMS = 0x01 | 0x08 = 0x09. Test
         * one flag with (flags & SHOW_WEIBO) != 0.
         */
        public static final int SHOW_WX_TIMELINE = 0x01;
        public static final int SHOW_WX_FRIENDS = 0x02;
        public static final int SHOW_WEIBO = 0x04;
        public static final int SHOW_SMS = 0x08;
        public static final int SHOW_COPY = 0x10;
        /**
         * 0xff sets all five defined bits (0x01 to 0x10, together 0x1f) plus three more, so it
         * also covers any flag later added at 0x20, 0x40 or 0x80.
         */
        public static final int SHOW_ALL = 0xff;
    }

    /** 分享按钮可见属性 **/
    public final static String SHARE_BUTTON_FLG = "share_btn_flg";

	//bbs 帖子修改保存的草稿路径
	public static final String BBS_POST_EXTRA_SNAP_PATH = "snap_path";
}
