/*
 * Copies plain text, with no label, to the system clipboard and reports whether it worked.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

public class ClipboardUtils {

    public static boolean copyText(Context context, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
            return true;
        } catch (Throwable e) {
            SupportLog.error("ClipboardUtils", "copy error", e);
            return false;
        }
    }
}
