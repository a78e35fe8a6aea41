/*
 * Converts fixed design sizes for the floating icon and its menu into pixels, and sorts the screen
 * into one of three size tiers. Every size goes through scaleDp, which halves the given value
 * before DisplayUtils converts it. getScreenTier caches the display size in a static Point that
 * all callers share.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;

public class IconSizeUtils {
    private static Point screenSize = null;

    public IconSizeUtils() {
    }

    public static int getIconSize(Context context) {
        return scaleDp(context, 140);
    }

    public static int getSmallIconSize(Context context) {
        return scaleDp(context, 100);
    }

    public static int dpToPx(Context context, float dp) {
        return DisplayUtils.dipToPx(context, dp);
    }

    public static int getMarginSize(Context context) {
        return scaleDp(context, 10);
    }

    public static int getScreenTier(Context context) {
        // Tier 3 is the result for a null context or any screen larger than 540x960. For example,
        // 480x854 gives 1, 540x960 gives 2 and 720x1280 gives 3. Width and height are compared as
        // read, so a landscape 800x480 reading also gives 3.
        int tier = 3;
        if (context != null) {
            // Metrics are read only on the first call or while a cached side is not positive;
            // after that the cached size is reused.
            if (screenSize == null || screenSize.x <= 0 || screenSize.y <= 0) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                if (screenSize == null) {
                    screenSize = new Point();
                }

                screenSize.x = metrics.widthPixels;
                screenSize.y = metrics.heightPixels;
            }

            if (screenSize.x <= 480 && screenSize.y <= 800) {
                tier = 1;
            } else if (screenSize.x <= 480 && screenSize.y <= 854) {
                tier = 1;
            } else if (screenSize.x <= 540 && screenSize.y <= 960) {
                tier = 2;
            }
        }

        return tier;
    }

    private static int scaleDp(Context context, int dp) {
        int scaledDp = 0;
        if (dp > 0) {
            // Integer halving turns 140 into 70, 100 into 50 and 10 into 5, and an odd 5 would
            // become 2. Without a context the halved value is returned without pixel conversion.
            dp /= 2;
            if (context == null) {
                scaledDp = dp;
            } else {
                scaledDp = dpToPx(context, dp);
            }
        }

        return scaledDp;
    }
}
