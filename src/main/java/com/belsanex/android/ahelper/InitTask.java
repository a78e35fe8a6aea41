/*
 * Runs service initialization off the main thread for APayment.onInit. It hands the context to
 * AIdleServiceLoader, calls the service's onInit when a service exists, and sets APayment.isInit
 * to match. Until the first success it stores start and end timestamps under "onInits" and
 * "onInite".
 */
package com.belsanex.android.ahelper;

import android.content.Context;
import android.os.AsyncTask;

import com.belsanex.sdk.core.loader.AIdleServiceLoader;

final class InitTask extends AsyncTask {
    @Override
    protected final Object doInBackground(Object... params) {
        Context[] contexts = (Context[]) params;
        // 首次初始化时记录时间戳
        if (!APayment.isInit) {
            APayment.putLongToSharedPreferences(contexts[0], "onInits", System.currentTimeMillis());
        }
        AIdleServiceLoader.getInstance(contexts[0]).setContect(contexts[0]);
        if (AIdleServiceLoader.getInstance(contexts[0]).getService() != null) {
            AIdleServiceLoader.getInstance(contexts[0]).getService().onInit(contexts[0]);
            if (!APayment.isInit) {
                APayment.putLongToSharedPreferences(contexts[0], "onInite", System.currentTimeMillis());
            }
            APayment.isInit = true;
        } else {
            APayment.isInit = false;
        }
        return null;
    }
}
