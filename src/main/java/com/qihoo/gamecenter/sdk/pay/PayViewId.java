package com.qihoo.gamecenter.sdk.pay;

/**
 * View ids of the pay screens (the ordinal is the id). The first constant is a placeholder: an
 * ordinal of 0 would drop the RelativeLayout rules that anchor on it.
 */
public enum PayViewId {
    NONE,
    PAY_NAVIGATION_ID,
    PAY_CARD_INFO_NUMBER,
    PAY_CARD_INFO_PASSWORD,
    QIB_LABEL_ID,
    QIB_BALANCE_ID
}
