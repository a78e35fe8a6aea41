/*
 * Wraps one card's JSON object and reads each field on demand with optString or optBoolean, so a
 * missing key yields an empty string or false rather than an exception.
 */
package com.qihoo.gamecenter.sdk.pay.model;

import org.json.JSONObject;

/** A bank card of the user, as the pay server lists it. */
public class PayCardItem {

    /**
     * The reference passed in is kept, and every getter reads from it.
     */
    private final JSONObject json;

    public PayCardItem(JSONObject json) {
        this.json = json;
    }

    public String getBindId() { return json.optString("bind_id"); }
    public boolean isBound() { return json.optBoolean("bound"); }
    public String getBankName() { return json.optString("bank_name"); }
    public String getCardTypeName() { return json.optString("card_type_name"); }
    public String getCardNo() { return json.optString("card_no"); }
    public String getMobile() { return json.optString("mobile"); }
    public String getCardType() { return json.optString("card_type"); }
    public String getBankCode() { return json.optString("bank_code"); }
}
