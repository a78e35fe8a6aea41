package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * View ids of the login panels, used by ordinal. The first constant only takes ordinal 0, which
 * is no view id (a RelativeLayout rule with anchor 0 is dropped).
 */
public enum ViewId {
	NO_ID,
	USE_OTHER_PHONE_REG_TITLE_ID,
	USE_OTHER_PHONE_FIRST_CHOICE_ID,
	USE_OTHER_PHONE_NUM_INPUT_ID,
	USE_OTHER_PHONE_CHECK_PHONE,
	USE_OTHER_PHONE_SECOND_CHOICE_ID
}
