package com.qihoo.gamecenter.sdk.social.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.InviteMsgFetcher;
import com.qihoo.gamecenter.sdk.social.plugin.util.PluginUtils;

import org.json.JSONObject;

/**
 * The social calls that ActionDispatcher hands on: 517 invites a friend (a platform user by
 * "qid", or a contact by "phone", who then gets the invite text by SMS), 518 lists the user's
 * contacts friends. Each runs on a worker thread; the reply JSON (null when there is none) reaches
 * the callback on the main thread.
 */
public class SocialActions {

	/** Returns false for a function code that is not a social call. */
	public static boolean handle(final Context context, final int functionCode, final Intent intent,
			final IDispatcherCallback callback) {
		if (functionCode != 517 && functionCode != 518) {
			return false;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final String result = functionCode == 517 ? invite(context, intent) : contacts(context, intent);
				if (callback != null) {
					main.post(new Runnable() {
						public void run() {
							callback.onFinished(result);
						}
					});
				}
			}
		}).start();
		return true;
	}

	private static String invite(Context context, Intent intent) {
		String phone = intent.getStringExtra("phone");
		String reply = PluginUtils.request(context, "http://relation.example/11/friend/invite?",
				new NetworkChecker.SignedParam("qid", TextUtils.isEmpty(phone) ? intent.getStringExtra("qid") : ""),
				new NetworkChecker.SignedParam("phone", TextUtils.isEmpty(phone) ? "" : phone));
		if (!TextUtils.isEmpty(phone) && reply != null) {
			try {
				if (new JSONObject(reply).getJSONObject("data").optInt("status") == 1) {
					String text = InviteMsgFetcher.fetch(context, phone, intent.getStringExtra("sms"), null);
					Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
					sms.putExtra("sms_body", text != null ? text : intent.getStringExtra("sms"));
					sms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(sms);
				}
			} catch (Exception e) {
				return null;
			}
		}
		return reply;
	}

	private static String contacts(Context context, Intent intent) {
		return PluginUtils.request(context, "http://relation.example/11/friend/contacts?",
				new NetworkChecker.SignedParam("nick_like", intent.getStringExtra("nick_like")),
				new NetworkChecker.SignedParam("exclud_other_game_friends",
						intent.getBooleanExtra("exclud_other_game_friends", false) ? "1" : "0"));
	}
}
