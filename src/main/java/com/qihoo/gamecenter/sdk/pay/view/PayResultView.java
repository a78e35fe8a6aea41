package com.qihoo.gamecenter.sdk.pay.view;

/**
 * Function code 1032: the coupon choice. The same coupon list as 1031 (QihooCouponWindow), which
 * takes its choosing mode (result 108) from the caller's intent.
 */
public class PayResultView extends PayConfirmView {
}
