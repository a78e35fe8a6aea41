/*
 * Gets invite text for a phone number from the relation server and composes the final message.
 * fetch wraps requestMsg in a RequestRunner task. requestMsg builds a URL with signed parameters,
 * sends it, decrypts the reply and hands it to parseMsg. parseMsg joins optional extra text, the
 * word 我, as many friend nicknames as fit, the message body with its download link, and the app
 * name, within a 70-character budget. An empty reply, a non-zero errno or a parse exception gives
 * null.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.http.HttpClient;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;
import com.qihoo.gamecenter.sdk.social.plugin.util.InviteConfig;
import com.qihoo.gamecenter.sdk.social.plugin.util.LogUtil;
import com.qihoo.gamecenter.sdk.social.plugin.util.RequestRunner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteMsgFetcher {
    public static String fetch(Context c, String phone, String msgDef, String additional) {
        return fetchMsg(c, phone, msgDef, additional);
    }

    private static String appendDownloadUrl(String content, String downUrl) {
        LogUtil.d("Plugin." + InviteMsgFetcher.class.getSimpleName(),
                new Object[]{"check add down url, content: " + content + " d: " + downUrl});
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        if (content.indexOf("http://") < 0) {
            content += downUrl;
        }
        return content;
    }

    /**
     * What thread the task runs on, and what comes back if it fails, are up to RequestRunner.
     */
    private static String fetchMsg(final Context c, final String phone, final String msgDef, final String additional) {
        String tag = "Plugin." + InviteMsgFetcher.class.getSimpleName();
        LogUtil.d(tag, "doFetchMsg phone = ", phone);
        return RequestRunner.run(c, new RequestRunner.Task() {
            public String doRequest() {
                return InviteMsgFetcher.requestMsg(c, phone, msgDef, additional);
            }
        });
    }

    /**
     * appid and nonce go in the common list. access_token always goes in the signed list, and
     * phone with sdkver are added there only for a non-empty phone. The signed list is passed as
     * both of buildUrl's list arguments. The same key from getDesKey is given to buildUrl,
     * HttpClient.request and decrypt, so the reply is decoded with the key the request used. An
     * empty reply returns null without parsing.
     */
    private static String requestMsg(Context c, String phone, String msgDef, String additional) {
        String tag = "Plugin." + InviteMsgFetcher.class.getSimpleName();
        List<NetworkChecker.SignedParam> commonParas = new ArrayList();
        String appid = DisplayUtils.getAppId(c);
        String nonce = NetworkChecker.createNonce();
        String accessToken = AccessTokenStore.getAccessToken();
        commonParas.add(new NetworkChecker.SignedParam("appid", appid));
        commonParas.add(new NetworkChecker.SignedParam("nonce", nonce));
        List<NetworkChecker.SignedParam> signatureParas = new ArrayList();
        signatureParas.add(new NetworkChecker.SignedParam("access_token", accessToken));
        if (!TextUtils.isEmpty(phone)) {
            signatureParas.add(new NetworkChecker.SignedParam("phone", phone));
            String sdkver = NetworkChecker.getSdkVersion();
            signatureParas.add(new NetworkChecker.SignedParam("sdkver", sdkver));
        }
        String encryptNonce = NetworkChecker.getDesKey();
        String url = NetworkChecker.buildUrl("http://relation.example/11/friend/invitemsg?", commonParas, signatureParas,
                signatureParas, encryptNonce);
        LogUtil.d(tag, "url = ", url);

        String ret = null;
        String result = HttpClient.request(c, url, encryptNonce);
        if (!TextUtils.isEmpty(result)) {
            String serverRet = NetworkChecker.decrypt(result, encryptNonce);
            LogUtil.d(tag, "server_ret = ", serverRet);

            ret = parseMsg(c, serverRet, msgDef, additional);
        }

        return ret;
    }

    /**
     * Only errno 0 produces text, and a missing errno counts as -1. A missing data object, users
     * array or nick throws and ends in the catch, which returns null.
     */
    private static String parseMsg(Context c, String jsonData, String defaultText, String additionalText) {
        if (TextUtils.isEmpty(jsonData)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonData);
            int errno = json.optInt("errno", -1);
            String inviteData = null;
            if (errno == 0) {
                JSONObject dataJson = json.getJSONObject("data");
                // The caller's default text takes precedence over the server's content; the server
                // body is used only when no default is given.
                String msg = defaultText;
                if (TextUtils.isEmpty(defaultText)) {
                    msg = dataJson.optString("content", "");
                }
                String downUrl = dataJson.optString("downurl", "");

                String prefix = "";
                // A link gets a leading space, and an empty downurl adds nothing.
                if (!TextUtils.isEmpty(downUrl)) {
                    prefix = " ";
                }
                downUrl = prefix + downUrl;

                msg = appendDownloadUrl(msg, downUrl);

                String tag = "Plugin." + InviteMsgFetcher.class.getSimpleName();
                LogUtil.d(tag, "combined content: ", msg);

                String additional = additionalText;
                if (TextUtils.isEmpty(additionalText)) {
                    additional = "";
                }

                if (!TextUtils.isEmpty(msg)) {
                    // the whole message is kept within 70 characters
                    String myWord = "我";
                    // len tracks the final length: 1 for 我 plus the body, then the extra text,
                    // then each nickname piece, while every addition must keep it at or below 70.
                    // For example, a 40-character body and a 20-character extra text give 41, then
                    // 61. Adding 和Ann makes 65 and 、Bo makes 68, so both fit.
                    int len = myWord.length() + msg.length();

                    boolean addAdditional = false;
                    // The extra text is checked before any nickname, so it has first claim on the
                    // budget even though it is placed at the front.
                    if (!TextUtils.isEmpty(additional) && InviteConfig.getInstance().isExtraTextEnabled(c)) {
                        if (len + additional.length() <= 70) {
                            addAdditional = true;
                            len += additional.length();
                        }
                    }

                    List<String> nickParts = new ArrayList<String>();
                    JSONArray usersJson = dataJson.getJSONArray("users");
                    int length = usersJson.length();
                    for (int i = 0; i < length; ++i) {
                        JSONObject uinfo = usersJson.getJSONObject(i);
                        String nick = uinfo.getString("nick");
                        // Empty nicks are skipped without ending the loop. The first kept nick
                        // gets 和 and later ones 、 as separators.
                        if (!TextUtils.isEmpty(nick)) {
                            String userMsg = null;
                            if (nickParts.isEmpty()) {
                                userMsg = "和" + nick;
                            } else {
                                userMsg = "、" + nick;
                            }
                            if (len + userMsg.length() <= 70) {
                                nickParts.add(userMsg);
                                len += userMsg.length();
                            } else {
                                // The first nick that does not fit ends the loop, so shorter nicks
                                // after it are never tried.
                                break;
                            }
                        }
                    }

                    // Assembly order is extra text, 我, the nicknames in server order, then the
                    // body with its link.
                    StringBuilder inviteMsg = new StringBuilder();
                    if (addAdditional) {
                        inviteMsg.append(additional);
                    }
                    inviteMsg.append("我");
                    for (int i = 0; i < nickParts.size(); ++i) {
                        inviteMsg.append(nickParts.get(i));
                    }
                    inviteMsg.append(msg);

                    String fromGame = AccessTokenStore.getAppName();
                    if (!TextUtils.isEmpty(fromGame)) {
                        fromGame = " 来自：" + fromGame;
                    } else {
                        fromGame = "";
                    }

                    // The app-name suffix is added only when it still fits the budget; otherwise
                    // it is dropped whole.
                    if (len + fromGame.length() <= 70) {
                        inviteMsg.append(fromGame);
                    }

                    inviteData = inviteMsg.toString();
                }
            }
            return inviteData;
        } catch (Exception e) {
            String tag = "Plugin." + InviteMsgFetcher.class.getSimpleName();
            LogUtil.error(tag, "", e);
            LogUtil.d(tag, "exception in parseInviteMsgFromServerRet", e.getLocalizedMessage());
        }
        return null;
    }
}
