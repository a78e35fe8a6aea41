package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.pay.PayParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay types that the game offers: the intent's "pay_type_definition" (String[]), or every
 * type the module knows when the game names none. The "pay_type_default" type comes first.
 */
public final class PayTypeHelper {

    private static final String[] ALL = {"BANK_QUICKPAY", "360bi", "zfb", "JCARD", "MOBILE_CARD"};

    private PayTypeHelper() {
    }

    public static List<PayParams> getPayTypes(Activity activity, Intent intent) {
        String[] types = intent == null ? null : intent.getStringArrayExtra("pay_type_definition");
        if (types == null || types.length == 0) {
            types = ALL;
        }
        String first = intent == null ? null : intent.getStringExtra("pay_type_default");
        List<PayParams> list = new ArrayList<PayParams>();
        for (String type : types) {
            PayParams p = new PayParams(type);
            if (type.equalsIgnoreCase(first)) {
                list.add(0, p);
            } else {
                list.add(p);
            }
        }
        return list;
    }
}
