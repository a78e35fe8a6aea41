/*
 * Thin wrappers over android.util.Log at info, debug, warn and error levels, plus a short toast
 * for debug tips.
 */
package com.qihoo.gamecenter.sdk.pay.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/** Log of the pay module; the parts of a message are joined. */
public final class PayLogger {

    private PayLogger() {
    }

    /**
     * Appends each part through StringBuilder.append, so a null part prints as "null" and a null
     * array gives an empty message. Example: join("amount=", 100) yields "amount=100".
     */
    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object p : parts) {
                sb.append(p);
            }
        }
        return sb.toString();
    }

    public static void log(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void debug(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void warn(String tag, Object... parts) {
        Log.w(tag, join(parts));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void showDebugTip(Context context, String tip) {
        Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
    }
}
