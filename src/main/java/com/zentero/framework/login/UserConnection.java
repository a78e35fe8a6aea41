/*
 * Builds, signs, encrypts and sends passport calls (login, account check, SMS code, registration,
 * phone binding, user info, browser jump URL) and turns JSON replies into callbacks. Each call
 * starts as a HashMap of method, v, from and call fields. GetSigSign signs it through native
 * getSign, and the map is wrapped with that sig and serialized. qucDesEncryptStr then encrypts it
 * through native doSign, and it is sent as parad beside a plain from. The parsing callbacks report
 * success only when errno is "0". Login and registration copy the T and Q cookies from Set-Cookie
 * headers into a LoginInfo, and the user-info and binding calls send them back in a Cookie header.
 */
package com.zentero.framework.login;

import android.content.Context;
import android.text.TextUtils;

import com.zentero.framework.Log2;
import com.zentero.framework.MD5;
import com.zentero.framework.net.BaseErrorCode;
import com.zentero.framework.net.HttpConnection;
import com.zentero.framework.net.RequestParams;
import com.zentero.framework.net.callback.TaskRequester;
import com.zentero.framework.util.NoProGuard;
import com.zentero.framework.util.Validator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.crypto.SecretKeyFactory;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserConnection implements NoProGuard {

	private static final String TAG = "CenUserConnection";

	/**
	 * Used for Validator's version and mid values and for every HttpConnection created here.
	 */
	private Context mContext;

	/**
	 * Cookie separator; it is also appended to each Set-Cookie value so that the last cookie in it
	 * still has a terminator for indexOf.
	 */
	private static final String COOKIE_SPLIT = ";";
	/**
	 * Prefixes that locate the Q and T cookies in Set-Cookie values and rebuild them in the Cookie
	 * header; both are two characters long, which the +2 offsets in the parsers rely on.
	 */
	private static final String Q_COOKIE = "Q=";
	private static final String T_COOKIE = "T=";
	/**
	 * Sent both inside the signed, encrypted payload and as a plain parameter next to parad.
	 */
	private static final String from = "mpc_pay_and";

	/**
	 * 本地方法加密数据
	 * */
	public native byte[] doSign(byte[] data);

	public UserConnection(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 获取登录接口的请求参数
	 */
	private RequestParams getLoginParam(String userName, String password) {
		HashMap<String, String> authLoginMap = new HashMap<String, String>();
		authLoginMap.put("method", "UserIntf.login");
		authLoginMap.put("v", Validator.getVersion(mContext));
		authLoginMap.put("from", from);
		authLoginMap.put("format", "json");
		authLoginMap.put("username", userName);
		// The map holds only the MD5 of the password, never the plain text, and that hash is what
		// gets signed and encrypted.
		authLoginMap.put("password", MD5.getMD5(password));
		authLoginMap.put("is_keep_alive", "1");
		authLoginMap.put("ignore_captcha", "1");

		// The signature is taken over the map before sig is added, so sig never signs itself;
		// adding anything to the map after this line would make it disagree with sig.
		String authLoginMD5Signature = GetSigSign(authLoginMap);
		RequestParams authLoginForm = new RequestParams(authLoginMap);
		authLoginForm.put("sig", authLoginMD5Signature);
		Log2.d(TAG, "getLoginParam");

		RequestParams reqParam = new RequestParams();

		// The whole signed form, sig included, is serialized and encrypted into one string; an
		// encryption failure yields an empty parad rather than an exception.
		String encrypt = qucDesEncryptStr(authLoginForm.toString());

		reqParam.put("parad", encrypt);
		reqParam.put("from", from);

		return reqParam;
	}

	/**
	 * Encrypts a string through the native doSign, passes the raw bytes to ByteEncoder.encode and
	 * turns the encoded bytes into a String.
	 */
	public String qucDesEncryptStr(String aEncryptStr) {
		String result = "";

		try {

			// getBytes uses the platform default charset, so how non-ASCII values are encrypted
			// depends on it.
			byte[] encrypted = doSign(aEncryptStr.getBytes());

			byte[] qucEncodeStr = com.zentero.framework.util.ByteEncoder
					.encode(encrypted);

			result = new String(qucEncodeStr);

		} catch (Exception e)
		{
			// Any failure, native or encoding, is only logged, and the method returns the empty
			// string it started with.
			Log2.e(TAG, "Exception", e);
		}

		return result;
	}

	/**
	 * Builds the parad for the browser-jump URL; unlike the other builders it has no format field
	 * and URL-encodes the values through getEncode after signing, so sig is computed over the raw
	 * values.
	 */
	private RequestParams getWapLoginJumpParam(String returnURL, String rd) {
		HashMap<String, String> authLoginMap = new HashMap<String, String>();
		authLoginMap.put("method", "CommonAccount.loginToBrowser");
		authLoginMap.put("v", Validator.getVersion(mContext));
		authLoginMap.put("from", from);
		authLoginMap.put("destUrl", returnURL);
		authLoginMap.put("rd", rd);
		String authLoginMD5Signature = GetSigSign(authLoginMap);
		RequestParams authLoginForm = new RequestParams(authLoginMap);
		authLoginForm.put("sig", authLoginMD5Signature);
		Log2.d(TAG, "getWapLoginJumpParam = " + authLoginForm.toString());

		String encodeStr = getEncode(authLoginForm);
		Log2.d(TAG, "encodeStr = " + encodeStr);

		try {

			SecretKeyFactory.getInstance("DES");
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		RequestParams reqParam = new RequestParams();

		String encrypt = qucDesEncryptStr(encodeStr);
		reqParam.put("parad", encrypt);
		reqParam.put("from", from);

		return reqParam;
	}

	/**
	 * URL-encodes every value of the form, writing each encoded value back into the map from
	 * getMap, then returns the form's string. Values are stored under keys that already exist,
	 * which changes no map structure, so the running iterator stays valid and key order is kept.
	 */
	public String getEncode(RequestParams authLoginForm) {
		LinkedHashMap<String, String> urlParamsMap = authLoginForm
				.getMap();

		Iterator<Entry<String, String>> iter = urlParamsMap.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			try {
				Log2.e(TAG, "value = " + value);

				// URLEncoder turns a space into "+", so "a b" becomes "a+b" and then "a%20b"; a
				// literal plus was already encoded to %2B and is untouched. An unsupported charset
				// leaves that value raw.
				urlParamsMap.put(key, URLEncoder.encode(value, "UTF-8")
						.replace("+", "%20"));
				Log2.e(TAG, "value URLEncoder= " + URLEncoder.encode(value, "UTF-8")
						.replace("+", "%20"));

			} catch (UnsupportedEncodingException e) {
				Log2.e(TAG, "UnsupportedEncodingException", e);

			}
		}

		return authLoginForm.toString();
	}

	/**
	 * 本地方法生成签名
	 */
	public native String getSign(String arr);

	/**
	 * Builds the signing input and returns the native getSign result for it. With {v=1, from=x,
	 * method=m} the sorted string is "from=xmethod=mv=1": there is no separator between pairs and
	 * no URL encoding.
	 */
	public String GetSigSign(HashMap<String, String> paramsMap) {
		// 除sig参数外，其余所有参数按照key进行字典升序排列，
		// 以key=value依次拼接后生成签名
		List<Map.Entry<String, String>> pairList = new ArrayList<Map.Entry<String, String>>(
				paramsMap.entrySet());

		// Keys are ordered by String.compareTo, which compares UTF-16 code units, so uppercase
		// keys sort before lowercase ones; a null key would throw here.
		Collections.sort(pairList,
				new Comparator<Map.Entry<String, String>>() {

					public int compare(Map.Entry<String, String> entry1,
							Map.Entry<String, String> entry2) {
						return entry1.getKey().compareTo(
								entry2.getKey());
					}
				});

		StringBuilder sigForSecntest = new StringBuilder();
		for (Map.Entry<String, String> pair : pairList) {
			// A null value would be appended as the text "null".
			sigForSecntest.append(pair.getKey()).append("=")
					.append(pair.getValue());
		}

		String MD5Sign = getSign(sigForSecntest.toString());
		Log2.d(TAG, "MD5Sign=" + MD5Sign);
		return MD5Sign;

	}

	/**
	 * 生成完整的URL
	 */
	private String getEncodeUrl(String baseUrl, RequestParams paramsForm) {
		// Appends the query string to baseUrl. Nothing is added if params are null or blank. After
		// a trailing "?" or "&" it goes on directly; otherwise it follows "&" when baseUrl already
		// has "?", and "?" when not. A base ending in "?" therefore gets the query right after it.
		if (paramsForm != null) {
			String requestParams = paramsForm.getQueryString().trim();
			if (!TextUtils.isEmpty(requestParams)) {
				if (!baseUrl.endsWith("?") && !baseUrl.endsWith("&")) {
					baseUrl += baseUrl.contains("?") ? "&" : "?";
				}
				baseUrl += requestParams;
			}
		}

		return baseUrl;
	}

	/**
	 * Outcome of calls with no payload; onError gets the state code from onFailed, or
	 * ErrorCode.ERROR_PARSE_FAILED with the server's errmsg.
	 */
	public interface ResultCallBack extends NoProGuard {
		void onSucess();

		void onError(int stateCode, String errorMsg);
	}

	/**
	 * Like ResultCallBack, but success delivers the LoginInfo filled from the reply.
	 */
	public interface LoginCallBack extends NoProGuard {
		void onSucess(LoginInfo entity);

		void onError(int stateCode, String errorMsg);
	}

	// /////////////////////////////////////请求接口////////////////////////////////

	/**
	 * 用户名密码登录
	 */
	public void login(final String userName, String password,
			final LoginCallBack callBack) {
		// Signing and encrypting the parameters run on the calling thread before the request
		// starts; only the reply handling goes through the callback.
		RequestParams loginParam = getLoginParam(userName, password);
		HttpConnection comConnection = new HttpConnection(mContext);
		comConnection.request("https://passport.sdk.example/api.php?", loginParam,
				new TaskRequester() {

					@Override
					public void onSuccess(Header[] headers, String content) {

						Log2.d(TAG, "content = " + content);
						LoginInfo loginInfo = new LoginInfo();
						loginInfo.logName = userName;
						// Fallback message used when the body is not JSON or carries an empty or
						// absent errmsg; optString returns "" for a missing key.
						String errMsg = "获取数据错误";
						try {
							JSONObject data = new JSONObject(content);
							errMsg = data.optString("errmsg");
							if (errMsg.equals("")) {
								errMsg = "获取数据错误";
							}
							// errno is read with getString, so a reply without errno throws and
							// ends in onError; any errno other than "0" reports the server's
							// errmsg with ERROR_PARSE_FAILED.
							if (data != null
									&& data.getString("errno").equals("0")) {
								for (int i = 0; i < headers.length; i++) {
									String name = headers[i].getName();
									// Appending ";" lets the last cookie be cut off too. Example:
									// "T=abc; path=/" becomes "T=abc; path=/;", T= is at 0 and the
									// next ";" at 5, so substring(2, 5) gives "abc".
									String value = headers[i].getValue() + COOKIE_SPLIT;
									Log2.d(TAG, "headers.name = "
											+ name);
									Log2.d(TAG, "headers.value = "
											+ value);
									if (name.toLowerCase()
											.equals("set-cookie")) {
										// T= is checked first, so a header holding both cookies
										// fills only tCookie; each later matching header
										// overwrites the earlier value.
										if (value.indexOf(T_COOKIE) >= 0) {
											String tCookie = value.substring(
													value.indexOf(T_COOKIE) + 2,
													value.indexOf(COOKIE_SPLIT,
															value.indexOf(T_COOKIE)));
											loginInfo.tCookie = tCookie;
											Log2.d(TAG,
													"--------tCookie = "
															+ loginInfo.tCookie);
										} else if (value.indexOf(Q_COOKIE) >= 0) {
											String qCookie = value.substring(
													value.indexOf(Q_COOKIE) + 2,
													value.indexOf(COOKIE_SPLIT,
															value.indexOf(Q_COOKIE)));
											loginInfo.qCookie = qCookie;
											Log2.d(TAG, "--------qCookie = "
													+ loginInfo.qCookie);

										}
									}
								}
								// The login reply carries qid and rd under user, while the
								// user-info reply uses data; optString leaves either field empty
								// when absent, and a missing user object throws into onError.
								JSONObject user = data.getJSONObject("user");
								String qid = user.optString("qid");
								String rd = user.optString("rd");
								loginInfo.qid = qid;
								loginInfo.rd = rd;
								callBack.onSucess(loginInfo);
								return;
							}
						} catch (JSONException e) {
							Log2.e(TAG, "JSONException", e);

						}
						// Reached on a non-zero errno or any JSON error; the success path returns
						// before it.
						callBack.onError(ErrorCode.ERROR_PARSE_FAILED, errMsg);
					}

					@Override
					public void onFailed(int stateCode) {
						// Network failures keep their own state code and get a local message from
						// stateToMsg.
						callBack.onError(stateCode, stateToMsg(stateCode));
					}
				});

	}

	/**
	 * Same request as the other login, but the raw headers and body go to the caller's
	 * TaskRequester unparsed, so no cookies or LoginInfo are extracted.
	 */
	public void login(final String userName, String password,
			final TaskRequester callBack) {
		RequestParams loginParam = getLoginParam(userName, password);
		HttpConnection comConnection = new HttpConnection(mContext);
		comConnection.request("https://passport.sdk.example/api.php?", loginParam,
				callBack);
	}

	/**
	 * Sends params with a Cookie header built from the given cookies and parses the reply like
	 * login, but reads qid and rd from the data object.
	 */
	private void getUserRDRequest(String tCookie, String qCookie,
			RequestParams params, final LoginCallBack callBack) {

		HttpConnection comConnection = new HttpConnection(mContext);
		Map<String, String> header = new HashMap<String, String>();
		// The header comes out as Q=<q>;T=<t>; a null cookie becomes the text "null" through
		// string concatenation.
		header.put("Cookie", Q_COOKIE + qCookie + ";" + T_COOKIE + tCookie);
		comConnection.request("https://passport.sdk.example/api.php?", header, params,
				new TaskRequester() {

					@Override
					public void onSuccess(Header[] headers, String content) {

						Log2.d(TAG, "content = " + content);
						LoginInfo loginInfo = new LoginInfo();
						String errMsg = "获取数据错误";
						try {
							JSONObject data = new JSONObject(content);
							errMsg = data.optString("errmsg");
							if (errMsg.equals("")) {
								errMsg = "获取数据错误";
							}
							if (data != null
									&& data.getString("errno").equals("0")) {
								for (int i = 0; i < headers.length; i++) {
									String name = headers[i].getName();
									String value = headers[i].getValue() + COOKIE_SPLIT;
									Log2.d(TAG, "headers.name = "
											+ name);
									Log2.d(TAG, "headers.value = "
											+ value);
									if (name.toLowerCase()
											.equals("set-cookie")) {
										if (value.indexOf(T_COOKIE) >= 0) {
											String tCookie = value.substring(
													value.indexOf(T_COOKIE) + 2,
													value.indexOf(COOKIE_SPLIT,
															value.indexOf(T_COOKIE)));
											loginInfo.tCookie = tCookie;
											Log2.d(TAG,
													"--------tCookie = "
															+ loginInfo.tCookie);
										} else if (value.indexOf(Q_COOKIE) >= 0) {
											String qCookie = value.substring(
													value.indexOf(Q_COOKIE) + 2,
													value.indexOf(COOKIE_SPLIT,
															value.indexOf(Q_COOKIE)));
											loginInfo.qCookie = qCookie;
											Log2.d(TAG, "--------qCookie = "
													+ loginInfo.qCookie);

										}
									}
								}
								JSONObject user = data.getJSONObject("data");
								String qid = user.optString("qid");
								String rd = user.optString("rd");
								loginInfo.qid = qid;
								loginInfo.rd = rd;
								callBack.onSucess(loginInfo);
								return;
							}
						} catch (JSONException e) {
							Log2.e(TAG, "JSONException", e);
						}

						callBack.onError(ErrorCode.ERROR_PARSE_FAILED, errMsg);

					}

					@Override
					public void onFailed(int stateCode) {
						callBack.onError(stateCode, stateToMsg(stateCode));
					}
				});
	}

	/**
	 * Fetches user info with the cookies held in loginInfo, which must not be null; the reply
	 * yields a new LoginInfo without logName.
	 */
	public void requestForUserRD(LoginInfo loginInfo,
			final LoginCallBack callBack) {
		RequestParams loginParam = getUserRdParam();
		getUserRDRequest(loginInfo.tCookie, loginInfo.qCookie, loginParam,
				callBack);
	}

	/**
	 * Calls onSucess only when the server answers errno "0"; every other answer, and any
	 * unparsable body, goes to onError.
	 */
	public void checkAccountExist(String userName, final ResultCallBack callBack) {
		RequestParams checkAccountParam = getCheckAccountParam(userName);
		HttpConnection comConnection = new HttpConnection(mContext);
		comConnection.request("https://passport.sdk.example/api.php?", checkAccountParam,
				new TaskRequester() {

					@Override
					public void onSuccess(Header[] headers, String content) {

						Log2.d(TAG, "content = " + content);

						String errMsg = "获取数据错误";
						try {
							JSONObject data = new JSONObject(content);
							errMsg = data.optString("errmsg");
							if (errMsg.equals("")) {
								errMsg = "获取数据错误";
							}
							if (data != null
									&& data.getString("errno").equals("0")) {
								callBack.onSucess();
								return;
							}
						} catch (JSONException e) {
							Log2.e(TAG, "JSONException", e);

						}
						callBack.onError(ErrorCode.ERROR_PARSE_FAILED, errMsg);
					}

					@Override
					public void onFailed(int stateCode) {
						Log2.d(TAG, "stateCode = " + stateCode);
						callBack.onError(stateCode, stateToMsg(stateCode));
					}
				});
	}

	/**
	 * Same sign-then-encrypt pattern as getLoginParam, with the account and a type of "2".
	 */
	private RequestParams getCheckAccountParam(String userName) {
		HashMap<String, String> authLoginMap = new HashMap<String, String>();
		authLoginMap.put("method", "CommonAccount.checkAccountExist");
		authLoginMap.put("v", Validator.getVersion(mContext));
		authLoginMap.put("from", from);
		authLoginMap.put("format", "json");

		authLoginMap.put("account", userName);
		authLoginMap.put("type", "2");

		String authLoginMD5Signature = GetSigSign(authLoginMap);
		RequestParams authLoginForm = new RequestParams(authLoginMap);
		authLoginForm.put("sig", authLoginMD5Signature);
		Log2.d(TAG, "getCheckAccountParam = " + authLoginForm.toString());

		RequestParams reqParam = new RequestParams();

		String encrypt = qucDesEncryptStr(authLoginForm.toString());

		reqParam.put("parad", encrypt);
		reqParam.put("from", from);

		return reqParam;
	}

	/**
	 * The registration payload adds the SMS code and the device mid from Validator to the hashed
	 * password; mid is among the signed fields.
	 */
	private RequestParams getRegistParams(String userName, String password,
			String validCode) {

		HashMap<String, String> authLoginMap = new HashMap<String, String>();
		authLoginMap.put("method", "CommonAccount.register");
		authLoginMap.put("v", Validator.getVersion(mContext));
		authLoginMap.put("from", from);
		authLoginMap.put("format", "json");

		authLoginMap.put("account", userName);
		authLoginMap.put("type", "2");
		authLoginMap.put("password", MD5.getMD5(password));
		authLoginMap.put("is_keep_alive", "1");

		authLoginMap.put("smscode", validCode);
		authLoginMap.put("mid", Validator.getMid(mContext));

		String authLoginMD5Signature = GetSigSign(authLoginMap);
		RequestParams authLoginForm = new RequestParams(authLoginMap);
		authLoginForm.put("sig", authLoginMD5Signature);
		Log2.d(TAG, "getRegistParams");

		RequestParams reqParam = new RequestParams();

		String encrypt = qucDesEncryptStr(authLoginForm.toString());

		reqParam.put("parad", encrypt);
		reqParam.put("from", from);

		return reqParam;
	}

	/**
	 * Carries only the four common fields; the request's identity comes from the cookies that
	 * getUserRDRequest adds.
	 */
	private RequestParams getUserRdParam() {
		HashMap<String, String> authLoginMap = new HashMap<String, String>();
		authLoginMap.put("method", "CommonAccount.getUserInfo");
		authLoginMap.put("v", Validator.getVersion(mContext));
		authLoginMap.put("from", from);
		authLoginMap.put("format", "json");

		String authLoginMD5Signature = GetSigSign(authLoginMap);
		RequestParams authLoginForm = new RequestParams(authLoginMap);
		authLoginForm.put("sig", authLoginMD5Signature);
		Log2.d(TAG, "getUserRdParam = " + authLoginForm.toString());

		RequestParams reqParam = new RequestParams();

		String encrypt = qucDesEncryptStr(authLoginForm.toString());

		reqParam.put("parad", encrypt);
		reqParam.put("from", from);

		return reqParam;
	}

	/**
	 * Maps a network state code to a user-facing message, falling back to a generic network error
	 * for any code not listed.
	 */
	private String stateToMsg(int stateCode) {
		String message = "网络错误，获取数据失败";
		if (stateCode == BaseErrorCode.ERROR_IO) {
			message = "网络数据读写异常";
		} else if (stateCode == BaseErrorCode.ERROR_TIMEOUT) {
			message = "网络连接超时";
		} else if (stateCode == BaseErrorCode.ERROR_UNKNOWN) {
			message = "网络未知错误";
		} else if (stateCode == BaseErrorCode.ERROR_APN) {
			message = "网络异常，请切换到net接入点重试";
		} else if (stateCode == BaseErrorCode.ERROR_CANCELLED) {
			message = "网络任务已经被取消";
		} else if (stateCode == 6) {
			message = "安全验证未通过，请检查手机时间是否正确，网络接入点是否为net";
		} else if (stateCode == 7) {
			message = "网络环境异常，请检查网络";
		} else if (stateCode == 8) {
			message = "服务器返回异常";
		}
		return message;
	}

	/**
	 * Requests an SMS code for the account; success only means the server answered errno "0".
	 */
	public void sendSmsCode(String userName, final ResultCallBack callBack) {
		RequestParams getSmsParam = getSmsParams(userName);
		HttpConnection comConnection = new HttpConnection(mContext);
		comConnection.request("https://passport.sdk.example/api.php?", getSmsParam,
				new TaskRequester() {

					@Override
					public void onSuccess(Header[] headers, String content) {
						Log2.d(TAG, "content = " + content);
						String errMsg = "获取数据错误";
						try {
							JSONObject data = new JSONObject(content);
							errMsg = data.optString("errmsg");
							if (errMsg.equals("")) {
								errMsg = "获取数据错误";
							}
							if (data != null
									&& data.getString("errno").equals("0")) {
								callBack.onSucess();
								return;
							}
						} catch (JSONException e) {
							Log2.e(TAG, "JSONException", e);
						}
						callBack.onError(ErrorCode.ERROR_PARSE_FAILED, errMsg);
					}

					@Override
					public void onFailed(int stateCode) {
						Log2.d(TAG, "stateCode = " + stateCode);
						callBack.onError(stateCode, stateToMsg(stateCode));
					}
				});
	}

	private RequestParams getSmsParams(String userName) {

		HashMap<String, String> authLoginMap = new HashMap<String, String>();
		authLoginMap.put("method", "CommonAccount.sendSmsCode");
		authLoginMap.put("v", Validator.getVersion(mContext));
		authLoginMap.put("from", from);
		authLoginMap.put("format", "json");
		authLoginMap.put("account", userName);
		// The SMS request also signs the device mid and a condition of "2" together with the
		// account.
		authLoginMap.put("condition", "2");
		authLoginMap.put("mid", Validator.getMid(mContext));

		String authLoginMD5Signature = GetSigSign(authLoginMap);
		RequestParams authLoginForm = new RequestParams(authLoginMap);
		authLoginForm.put("sig", authLoginMD5Signature);
		Log2.d(TAG, "getRegistParams = " + authLoginForm.toString());

		RequestParams reqParam = new RequestParams();

		String encrypt = qucDesEncryptStr(authLoginForm.toString());

		reqParam.put("parad", encrypt);
		reqParam.put("from", from);

		return reqParam;
	}

	/**
	 * Registers with the SMS code and, on success, returns the cookies and qid in a LoginInfo
	 * whose rd stays unset.
	 */
	public void registByPhone(final String userName, String password,
			String validCode, final LoginCallBack callBack) {
		RequestParams registParams = getRegistParams(userName, password,
				validCode);
		HttpConnection comConnection = new HttpConnection(mContext);
		comConnection.request("https://passport.sdk.example/api.php?", registParams,
				new TaskRequester() {

					@Override
					public void onSuccess(Header[] headers, String content) {

						LoginInfo loginInfo = new LoginInfo();
						loginInfo.logName = userName;
						String errMsg = "获取数据错误";
						try {
							JSONObject data = new JSONObject(content);
							errMsg = data.optString("errmsg");
							if (errMsg.equals("")) {
								errMsg = "获取数据错误";
							}
							if (data != null
									&& data.getString("errno").equals("0")) {
								for (int i = 0; i < headers.length; i++) {
									String name = headers[i].getName();
									String value = headers[i].getValue() + COOKIE_SPLIT;
									Log2.d(TAG, "headers.name = "
											+ name);
									Log2.d(TAG, "headers.value = "
											+ value);
									if (name.toLowerCase()
											.equals("set-cookie")) {
										if (value.indexOf(T_COOKIE) >= 0) {
											String tCookie = value.substring(
													value.indexOf(T_COOKIE) + 2,
													value.indexOf(COOKIE_SPLIT,
															value.indexOf(T_COOKIE)));
											loginInfo.tCookie = tCookie;
											Log2.d(TAG,
													"--------tCookie = "
															+ loginInfo.tCookie);
										} else if (value.indexOf(Q_COOKIE) >= 0) {
											String qCookie = value.substring(
													value.indexOf(Q_COOKIE) + 2,
													value.indexOf(COOKIE_SPLIT,
															value.indexOf(Q_COOKIE)));
											loginInfo.qCookie = qCookie;
											Log2.d(TAG, "--------qCookie = "
													+ loginInfo.qCookie);

										}
									}
								}
								JSONObject user = data.getJSONObject("data");
								// Unlike login, qid is read with getString, so a reply without it
								// fails through onError with the server message.
								String qid = user.getString("qid");
								loginInfo.qid = qid;
								callBack.onSucess(loginInfo);
								return;
							}
						} catch (JSONException e) {
							Log2.e(TAG, "JSONException", e);

						}
						callBack.onError(ErrorCode.ERROR_PARSE_FAILED, errMsg);
					}

					@Override
					public void onFailed(int stateCode) {
						callBack.onError(stateCode, stateToMsg(stateCode));
					}
				});

	}

	/**
	 * The binding payload signs the account, the qid to bind it to and the SMS code.
	 */
	private RequestParams getBindPhoneParam(String userName, String qID,
			String validCode) {

		HashMap<String, String> authLoginMap = new HashMap<String, String>();
		authLoginMap.put("method", "CommonAccount.accountBind");
		authLoginMap.put("v", Validator.getVersion(mContext));
		authLoginMap.put("from", from);
		authLoginMap.put("format", "json");

		authLoginMap.put("account", userName);
		authLoginMap.put("qid", qID);
		authLoginMap.put("smscode", validCode);
		authLoginMap.put("type", "2");

		String authLoginMD5Signature = GetSigSign(authLoginMap);
		RequestParams authLoginForm = new RequestParams(authLoginMap);
		authLoginForm.put("sig", authLoginMD5Signature);
		Log2.d(TAG, "getBindPhoneParam = " + authLoginForm.toString());

		RequestParams reqParam = new RequestParams();

		String encrypt = qucDesEncryptStr(authLoginForm.toString());

		reqParam.put("parad", encrypt);
		reqParam.put("from", from);

		return reqParam;
	}

	/**
	 * Reads qid and both cookies from loginInfo, which must not be null.
	 */
	public void bindPhone(String userName, LoginInfo loginInfo,
			String validCode, final ResultCallBack callBack) {
		RequestParams bindParam = getBindPhoneParam(userName,
				loginInfo.qid
	            , validCode);
		bindPhoneRequest(loginInfo.tCookie, loginInfo.qCookie, bindParam,
				callBack);
	}

	/**
	 * Same bind for callers that hold the qid and cookies separately.
	 */
	public void bindPhone(String userName, String qID, String tCookie,
			String qCookie, String validCode, final ResultCallBack callBack) {
		RequestParams bindParam = getBindPhoneParam(userName, qID, validCode);
		bindPhoneRequest(tCookie, qCookie, bindParam, callBack);
	}

	/**
	 * Sends the bind request with the Q and T cookies and calls onSucess only for errno "0".
	 */
	private void bindPhoneRequest(String tCookie, String qCookie,
			RequestParams params, final ResultCallBack callBack) {

		HttpConnection comConnection = new HttpConnection(mContext);
		Map<String, String> header = new HashMap<String, String>();
		header.put("Cookie", Q_COOKIE + qCookie + ";" + T_COOKIE + tCookie);
		comConnection
				.request("https://passport.sdk.example/api.php?", header, params,
						new TaskRequester() {

							@Override
							public void onSuccess(Header[] headers,
									String content) {
								Log2.d(TAG, "content = "
										+ content);
								String errMsg = "获取数据错误";
								try {
									JSONObject data = new JSONObject(content);
									errMsg = data.optString("errmsg");
									if (errMsg.equals("")) {
										errMsg = "获取数据错误";
									}
									if (data != null
											&& data.getString("errno").equals(
													"0")) {
										callBack.onSucess();
										return;
									}
								} catch (JSONException e) {
									Log2.e(TAG, "JSONException", e);
								}
								callBack.onError(ErrorCode.ERROR_PARSE_FAILED,
										errMsg);
							}

							@Override
							public void onFailed(int stateCode) {
								Log2.d(TAG, "stateCode = " + stateCode);
								callBack.onError(stateCode,
										stateToMsg(stateCode));
							}
						});
	}

	/**
	 * Returns, without sending any request, the endpoint URL with parad and from appended as a
	 * query string.
	 */
	public String getWapLoginJumpUrl(String returnUrl, String rd) {
		RequestParams jumpParam = getWapLoginJumpParam(returnUrl, rd);
		return getEncodeUrl("https://passport.sdk.example/api.php?", jumpParam);
	}

	/**
	 * Adds ERROR_PARSE_FAILED, which every parsing callback here reports for unparsable replies
	 * and non-zero errno.
	 */
	public class ErrorCode extends BaseErrorCode {
		public static final int ERROR_PARSE_FAILED = 11;
	}

}
