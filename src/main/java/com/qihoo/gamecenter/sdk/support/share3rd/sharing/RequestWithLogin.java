/*
 * Runs a request supplied by the provider, and when the JSON reply carries errno 4001 it relogs in
 * through NetworkChecker and runs the provider once more. getBody is called once or twice, and the
 * second reply is returned without being checked. An empty or non-JSON first reply is returned
 * unchanged, and a null provider gives null.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sharing;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import org.json.JSONObject;

public class RequestWithLogin {

    public interface RequestProvider{
        String getBody();
    }

    public static String requestWithLogin(Context context, RequestProvider provider){
        SupportLog.info("RequestWithLoginLogic", "request Entry!");

        boolean isLoginError = false;
        String responseStr = null;

        if (provider == null) {
            return null;
        }

        responseStr = provider.getBody();

        if(!TextUtils.isEmpty(responseStr)){
            try {
                JSONObject responseJson = new JSONObject(responseStr);
                isLoginError = isLoginError(responseJson);

                if(isLoginError){
                    SupportLog.info("RequestWithLoginLogic", "login error");
                    // If relogin fails, the first, login-error reply is returned.
                    if (NetworkChecker.reLogin(context)) {
                        SupportLog.info("RequestWithLoginLogic", "relogin success");
                        responseStr = provider.getBody();
                    }

                }
            } catch (Exception e) {
                // keep the first response when it can't be parsed or the retry fails
            }
        }

        return responseStr;
    }


    /**
     * optInt yields -1 when errno is missing or not numeric, so only an errno equal to 4001, as a
     * number or numeric string, counts.
     */
    private static boolean isLoginError(JSONObject json) {
        try {
            if (4001 == json.optInt("errno", -1))
                return true;
        } catch (Exception e) {
        }
        return false;
    }

}
