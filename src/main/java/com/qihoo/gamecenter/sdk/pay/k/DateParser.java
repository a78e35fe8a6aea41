/*
 * Turns the pay server's time strings into Date values using a fixed pattern and the US locale.
 */
package com.qihoo.gamecenter.sdk.pay.k;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Parses the pay server's times ("yyyy-MM-dd HH:mm:ss"). */
public final class DateParser {

    private DateParser() {
    }

    /**
     * A new formatter on each call; a malformed string throws ParseException.
     */
    public static Date parse(String time) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
    }
}
