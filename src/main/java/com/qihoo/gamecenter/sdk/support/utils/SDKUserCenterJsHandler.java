/*
 * Exposes methods to JavaScript in a WebView page so the page can copy text, ask whether an app is
 * installed, and trigger game tasks or downloads. Each bridge call parses a JSON string from the
 * page and posts its work to the WebView's thread, because JavaScript interface methods are
 * invoked on a background thread. Game tasks go through the game-union app. If that app is
 * missing, it is offered for download through the app store or a browser; if its version is too
 * old, a tip supplied by the page is shown. Status answers go back to the page by loading a
 * javascript: URL that calls window.updateStatus.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.support.goldstore.appstore.AppStoreHelper;
import com.qihoo.gamecenter.sdk.support.share3rd.ClipboardUtils;

import org.json.JSONObject;

public class SDKUserCenterJsHandler {
	private WebView mWebView;
	private final static String TAG = "SDKUserCenterJsHandler";

	public SDKUserCenterJsHandler(WebView webView) {
		mWebView = webView;
	}

	@JavascriptInterface
	public void setClipBoard(String content) {
		if (ClipboardUtils.copyText(mWebView.getContext(), content)) {
			ToastUtil.show(mWebView.getContext(), "复制成功！");
		} else {
			ToastUtil.show(mWebView.getContext(), "复制失败！");
		}
	}

	/**
	 * 根据页面传入的apkid，把应用的状态（当前应用或已安装）回调给页面
	 */
	@JavascriptInterface
	public void notifyAppinfoCallback(String jsString) {
		SupportLog.info(TAG, "notifyAppinfoCallback: ", jsString);
		if (mWebView != null) {
			if (!TextUtils.isEmpty(jsString)) {
				try {
					JSONObject jsonObject = new JSONObject(jsString);
					String apkid = jsonObject.optString("apkid", "");

					if (!TextUtils.isEmpty(apkid)) {
						// The page gets "current" when apkid is this host app's own package and
						// "installed" for another installed package. For an empty or uninstalled
						// apkid nothing is sent back.
						if (apkid.equals(mWebView.getContext().getPackageName())) {
							callJSUpdateStatus("current");
						} else if (ActivityUtils.isInstalled(mWebView.getContext(), apkid)) {
							callJSUpdateStatus("installed");
						}
					}
				} catch (Throwable e) {
					// Malformed JSON is swallowed, so the page simply receives no status.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 根据页面传入的任务类型，在游戏联盟中做任务，或者启动/下载对应的游戏
	 */
	@JavascriptInterface
	public void doTaskCallback(final String jsString) {
		SupportLog.info(TAG, "dotaskCallback: ", jsString);
		if (mWebView != null) {
			if (!TextUtils.isEmpty(jsString)) {
				try {
					JSONObject jsonObject = new JSONObject(jsString);
					// type is required: getString throws when it is missing, the catch below
					// swallows the error and nothing is posted. The other fields default to empty
					// strings.
					final String type = jsonObject.getString("type");
					final String pname = jsonObject.optString("pname", "");
					final String mgameDownUrl = jsonObject.optString("mgame_down_url", "");
					final String noSupportTip = jsonObject.optString("no_support_tip", "");
					// Posting to the WebView's handler makes the intents and toasts run on its UI
					// thread.
					mWebView.getHandler().post(new Runnable() {
						@Override
						public void run() {
							if ("signin".equals(type) || "download_app".equals(type) || "update_app".equals(type)
									|| "open_app".equals(type)) {
								// 1.signin -> 签到 2.download_app -> 下载游戏 3.update_app
								// -> 更新游戏 4.open_app -> 启动游戏
								if (checkDownloadGameunion(mgameDownUrl, noSupportTip)) {
									// signin, or any of these tasks without a package name, just
									// opens the game-union app; otherwise the game-union detail
									// page for pname is opened.
									if ("signin".equals(type) || TextUtils.isEmpty(pname)) {
										doOpenGameunion();
									} else {
										doGameTaskInGameunion(pname);
									}
								}
							} else if ("loginapp_first".equals(type) || "loginapp_accum".equals(type)
									|| "payapp_first".equals(type) || "payapp_accum".equals(type)) {
								// These tasks are done inside the target game itself, so nothing
								// happens for an empty pname or for this host app. The target is
								// launched if installed; otherwise a market download is tried,
								// then the app store, then the browser URL from the page.
								if (!TextUtils.isEmpty(pname) && !pname.equals(mWebView.getContext().getPackageName())) {
									if (ActivityUtils.isInstalled(mWebView.getContext(), pname)) {
										ActivityUtils.launchApp(mWebView.getContext(), pname);
									} else if (!AppStoreHelper.tryDownloadInMarket(mWebView.getContext(), pname, true)) {
										if (AppStoreHelper.isAppStoreAvailable(mWebView.getContext())) {
											AppStoreHelper.downloadInAppStore(mWebView.getContext(), pname, true,
													107);
										} else {
											AppStoreHelper.downloadInBrowser(mWebView.getContext(), mgameDownUrl);
										}
									}
								}
							}
						}
					});
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	@JavascriptInterface
	public void downloadForGameUnion(final String jsString) {
		SupportLog.info(TAG, "downloadForGameUnion: ", jsString);
		if (mWebView != null) {
			if (!TextUtils.isEmpty(jsString)) {
				try {
					JSONObject jsonObject = new JSONObject(jsString);
					final String apkId = jsonObject.optString("apkid", "");
					final String mgameDownUrl = jsonObject.optString("mgame_down_url", "");
					mWebView.getHandler().post(new Runnable() {
						@Override
						public void run() {
							// Uses the same fallback chain as the app tasks in doTaskCallback, but
							// without the empty-package or own-package checks.
							if (ActivityUtils.isInstalled(mWebView.getContext(), apkId)) {
								ActivityUtils.launchApp(mWebView.getContext(), apkId);
							} else if (!AppStoreHelper.tryDownloadInMarket(mWebView.getContext(), apkId, true)) {
								if (AppStoreHelper.isAppStoreAvailable(mWebView.getContext())) {
									AppStoreHelper.downloadInAppStore(mWebView.getContext(), apkId, true,
											107);
								} else {
									AppStoreHelper.downloadInBrowser(mWebView.getContext(), mgameDownUrl);
								}
							}
						}
					});
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true only when the game-union app is installed and its version supports tasks. In
	 * the other two cases it has already started a download or shown the tip, and the caller
	 * stops.
	 */
	private boolean checkDownloadGameunion(String mgameDownUrl, String noSupportTip) {
		if (!isGameunionInstalled(mWebView.getContext())) {
			// 游戏联盟未安装，先尝试应用市场下载，否则用浏览器下载
			if (!downloadGameUnionInAppStore(mWebView.getContext())) {
				// The browser result is ignored; if neither route is possible, nothing visible
				// happens.
				downloadGameUnionInBrowser(mWebView.getContext(), mgameDownUrl);
			}
			return false;
		} else if (!isGameunionSupportTask(mWebView.getContext())) {
			// 游戏联盟的版本不支持跨应用做任务
			ToastUtil.show(mWebView.getContext(), noSupportTip);
			return false;
		} else {
			return true;
		}
	}

	private void doGameTaskInGameunion(String apkid) {
		try {
			// Targets the game-union detail activity by explicit component, identifying the game
			// by apkid with an empty soft_id; any failure to start it is only printed.
			Intent gameunionIntent = new Intent("com.qihoo.gameunion.gamedetailactivity.open");
			gameunionIntent.setComponent(new ComponentName(GAMEUNION_PNAME,
					"com.qihoo.gameunion.activity.detailtab.detailmainactivity.GameDetailMianActivity"));
			gameunionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			gameunionIntent.putExtra("soft_id", "");
			gameunionIntent.putExtra("apkid", apkid);
			gameunionIntent.putExtra("run_down", 1);
			mWebView.getContext().startActivity(gameunionIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doOpenGameunion() {
		try {
			ActivityUtils.launchApp(mWebView.getContext(), GAMEUNION_PNAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final String GAMEUNION_PNAME = "com.qihoo.gameunion";

	private boolean downloadGameUnionInAppStore(Context context) {
		// Returns true only if the app store is available and the download was requested; false
		// sends the caller to the browser route.
		boolean exitence = true;
		if (AppStoreHelper.isAppStoreAvailable(context)) {
			AppStoreHelper.downloadInAppStore(context, GAMEUNION_PNAME, true,
					107);
		} else {
			exitence = false;
		}
		return exitence;
	}

	private boolean downloadGameUnionInBrowser(Context context, String mgameDownUrl) {
		boolean exitence = true;
		// Returns false without trying when the browser cannot handle the URL, otherwise whatever
		// downloadInBrowser reports.
		if (AppStoreHelper.canDownloadInBrowser(context, mgameDownUrl)) {
			exitence = AppStoreHelper.downloadInBrowser(context, mgameDownUrl);
		} else {
			exitence = false;
		}
		return exitence;
	}

	private boolean isGameunionInstalled(Context context) {
		return ActivityUtils.isInstalled(context, GAMEUNION_PNAME);
	}

	/**
	 * @param context
	 * @return 游戏联盟的版本是否支持跨应用做任务
	 */
	private boolean isGameunionSupportTask(Context context) {
		int versionCode = ActivityUtils.getPackageVersionCode(context, GAMEUNION_PNAME);
		// Example: 30500 fails the lower bound, 40001 is excluded explicitly, and 30501 or 40002
		// pass.
		return versionCode >= 30501 && versionCode != 40001;
	}

	private void callJSUpdateStatus(final String status) {
		SupportLog.info(TAG, "callJSUpdateStatus: ", status);
		if (mWebView != null) {
			// post moves the call onto the UI thread, which loadUrl needs, since callers arrive
			// from the bridge thread.
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					// For status installed, the loaded URL is
					// javascript:try{window.updateStatus("installed")}catch(e){}; the JavaScript
					// try/catch keeps a page without updateStatus from raising an error.
					final String jscode = "window.updateStatus(\"" + status + "\")";
					final String js = "javascript:try{" + jscode + "}catch(e){}";
					SupportLog.info(TAG, "notify url: ", js);
					try {
						mWebView.loadUrl(js);
					} catch (Throwable e) {
						e.printStackTrace();
						SupportLog.error(TAG, "notify load url error: ", e);
					}
				}
			});
		}
	}

}
