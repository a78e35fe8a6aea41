package com.belsanex.sdk.core.loader;

import android.content.Context;

/**
 * Stand-in for the loader of the billing service plug-in (outside code, not in any registry).
 * It "loads" the stand-in service AIdleService when it is given a context; before that
 * getService() is null, as when no plug-in is installed.
 */
public class AIdleServiceLoader {
    static AIdleServiceLoader instance;
    AIdleService service;

    public static synchronized AIdleServiceLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AIdleServiceLoader();
        }
        return instance;
    }

    public synchronized void setContect(Context context) {
        if (service == null) {
            service = new AIdleService(context.getApplicationContext());
        }
    }

    public synchronized AIdleService getService() {
        return service;
    }
}
