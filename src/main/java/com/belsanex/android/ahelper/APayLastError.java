/*
 * Reads the last error from a service object created through AIdleServiceLoader, calling its
 * methods by reflection so this class needs no compile-time type for that object. Each call builds
 * a fresh object through getObject, and getDeclaredMethod finds only methods declared on that
 * object's own class. getLastError returns the message or, if any step throws, the throwable's
 * toString.
 */
package com.belsanex.android.ahelper;

import android.content.Context;

import com.belsanex.sdk.core.loader.AIdleServiceLoader;

import java.lang.reflect.Method;

public class APayLastError {
    public static final long IID_LASTERROR = 81985529214100807L;
    public static Object getObject(Context context) {
        return AIdleServiceLoader.getInstance(context).getService().createObject(IID_LASTERROR);
    }

    /**
     * 错误信息
     *
     * @param context
     * @return
     */
    public static String getLastError(Context context) {
        String error = null;
        try {
            Object object = getObject(context);
            Method method = object.getClass().getDeclaredMethod("getLastError");
            error = (String) method.invoke(object);
        } catch (Throwable ex) {
            error = ex.toString();
        }
        return error;
    }

    public static int getLastErrorCode(Context context) {
        // -1 stays the result when creation, method lookup, invoke or the Integer unboxing throws.
        int code = -1;
        try {
            Object object = getObject(context);
            Method method = object.getClass().getDeclaredMethod("getLastErrorCode");
            code = (Integer) method.invoke(object);
        } catch (Throwable ex) {
        }
        return code;
    }

}
