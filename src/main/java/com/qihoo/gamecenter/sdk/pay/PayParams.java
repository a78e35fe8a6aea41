package com.qihoo.gamecenter.sdk.pay;

/**
 * One pay channel offered to the user; the type is one of ProtocolKeys.PayType
 * ("BANK_QUICKPAY", "360bi", "zfb", "JCARD", "MOBILE_CARD").
 */
public class PayParams {

    private final String payType;

    public PayParams(String payType) {
        this.payType = payType;
    }

    public String getPayType() {
        return payType;
    }

    @Override
    public String toString() {
        return payType;
    }
}
