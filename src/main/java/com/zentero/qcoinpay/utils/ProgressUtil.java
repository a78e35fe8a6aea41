package com.zentero.qcoinpay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.zentero.framework.MD5;
import com.zentero.qcoinpay.json.models.ErrorModel;

import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers of the pay requests. Their protection, mirrored in the stand-in server (QcoinRoutes):
 * encryptParams = Base64(DES/ECB/PKCS5Padding, key = the first 8 bytes of the order's secret key,
 * of "k=v&k=v" in the map's order); sign = MD5 hex of the pairs but "sign" sorted by key as
 * "k=v" joined by "&", followed by the secret key (the same sign as getOrder's record carries).
 */
public class ProgressUtil {

	/** Before a request: the soft keyboard goes so that the loading view shows. */
	public static void show(Context context) {
		if (context instanceof Activity) {
			DeviceUtil.hideSoftInput((Activity) context);
		}
	}

	public static String encryptParams(Context context, Map<String, String> params, String secKey) throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(e.getKey()).append('=').append(e.getValue());
		}
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secKey.getBytes("UTF-8"), 0, 8, "DES"));
		return Base64.encodeToString(cipher.doFinal(form.toString().getBytes("UTF-8")), Base64.NO_WRAP);
	}

	public static String sign(Map<String, String> params, String secKey) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (!"sign".equals(e.getKey())) {
				sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
			}
		}
		return MD5.getMD5(sb + secKey);
	}

	public static void putErrorToIntent(Intent intent, ErrorModel error) {
		intent.putExtra("pc_error_code", error.pcErrorCode);
		intent.putExtra("uc_error_code", error.ucErrorCode);
		intent.putExtra("error_msg", error.errorMsg);
	}

	/** Broadcasts the intent to the caller: action getPackageName()+caller, this app only. */
	public static void sendResult(Context context, Intent intent, String caller) {
		if (caller == null) {
			return;
		}
		intent.setAction(context.getPackageName() + caller).setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
