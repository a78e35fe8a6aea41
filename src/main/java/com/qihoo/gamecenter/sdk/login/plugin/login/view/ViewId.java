package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * View ids of the login panels (the ordinal is the id). The first constant is a placeholder: an
 * ordinal of 0 would drop the RelativeLayout rules that anchor on it.
 */
public enum ViewId {
    NONE,
    USE_OTHER_PHONE_REG_TITLE_ID,
    USE_OTHER_PHONE_FIRST_CHOICE_ID,
    USE_OTHER_PHONE_NUM_INPUT_ID,
    USE_OTHER_PHONE_CHECK_PHONE,
    USE_OTHER_PHONE_SECOND_CHOICE_ID
}
