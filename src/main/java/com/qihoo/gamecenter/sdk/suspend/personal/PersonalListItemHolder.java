/*
 * View holder for one welfare row. The constructor builds a PersonalListItemLayout and looks up
 * its icon, title, description, tag and button views. bindItem fills them from a WelfareItem, logs
 * a show event, and shows the tag image only while the item's package is not installed. The
 * button's listener acts on the item bound last: it needs a network, hides the tag, tries to
 * launch the item's client package and logs a click event. When the item has a URL and the holder
 * has a package name, it then opens that URL through a ContainerActivity in packageName, passing
 * JSON parameters.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccessTokenStore;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.suspend.app.AppUtil;
import com.qihoo.gamecenter.sdk.suspend.data.model.WelfareItem;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.PersonalListItemLayout;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;
import com.qihoo.gamecenter.sdk.social.plugin.util.LogUtil;
import com.qihoo.gamecenter.sdk.suspend.utils.StatUtil;

import org.json.JSONException;
import org.json.JSONObject;

class PersonalListItemHolder {

	Context context;
	WelfareItem item;

	TextView titleView;
	TextView descView;
	ImageView icon;
	ImageView tagView;

	String packageName;
	String extraParam;

	Button actionButton;
	
	
	
	/**
	 * 自定义一下 等同于该行布局的根视图
	 */
	View rootView;
	/**
	 * The listener reads the context, item and packageName fields at click time. Before bindItem
	 * has set an item, a click returns at once, and after a rebind it acts on the new item.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (context == null || item == null) {
				return;
			}

			// Without a network, nothing else happens: the tag stays visible, no launch is tried
			// and no event is logged.
			if( ! NetworkUtils.isNetworkAvailable(context) ){
				// 网络 环境不通畅的情况下，弹出提示信息 结束出来
				ToastUtil.showAtGravity(context, "网络环境不通，请检查后重试",Gravity.BOTTOM);
				return;
			}
			
			
			tagView.setVisibility(View.GONE);
			
			startPackage();

			// The click event is keyed by the item id and is logged after the launch attempt,
			// whether or not that succeeded.
			StatUtil.onEvent("360FloatSdk_fuli_click_"
					+ item.getId(), packageName, context);

			// The web page opens only when the item has a URL and packageName is non-empty. The
			// client launch above is tried either way.
			if (item != null && !TextUtils.isEmpty(item.getUrl()) && !TextUtils.isEmpty(packageName)) {
				openWebPage(item.getUrl());
			}

		}
	};

	/**
	 * With a null context nothing is built, so rootView and all child views stay null.
	 */
	public PersonalListItemHolder(Context context, String packageName,String extraParam) {
		if (context != null) {
			this.context = context;
			this.packageName = packageName;
			this.extraParam = extraParam;
			
			rootView = new PersonalListItemLayout(context);
			icon = (ImageView)rootView.findViewById(ViewIds.ITEM_ICON);
			titleView = (TextView)rootView.findViewById(ViewIds.ITEM_TITLE);
			descView = (TextView)rootView.findViewById(ViewIds.ITEM_DESC);
			tagView = (ImageView)rootView.findViewById(ViewIds.ITEM_TAG);
			actionButton = (Button)rootView.findViewById(ViewIds.ITEM_BUTTON);
			
			// One listener serves this holder for its whole life. Reusing the row for another item
			// just changes which item the listener reads.
			actionButton.setOnClickListener(this.clickListener);
		}

	}

	/**
	 * 启动对应的客户端
	 */
	protected void startPackage() {
		String clientPackageName = item.getPackageName();
		
		// An empty client package name skips the launch. Exceptions from AppUtil are caught and
		// printed.
		if (context != null && !TextUtils.isEmpty(clientPackageName)){
			
			// 启动失败的可以再处理

			try {
				AppUtil.launchApp(context, clientPackageName, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
				
	}

	/**
	 * 绑定 item
	 * @param item
	 */
	public void bindItem(WelfareItem item) {
		// A null item is ignored. The previous item and its texts stay in place, so a recycled row
		// bound with null keeps its old content.
		if (item != null ){
			
			this.item = item;
			
			StatUtil.onEvent("360FloatSdk_fuli_show_"
					+ item.getId(), packageName, this.context);
			
			com.qihoo.gamecenter.sdk.suspend.image.loader.ImageLoader.getInstance(context)
			.loadImage(item.getIconUrl(), icon,false);

			titleView.setText(item.getTitle());
			descView.setText(item.getDescription());

			// isInstalled returns false for an empty package name, so items without one also show
			// the tag.
			if ( ! this.isInstalled(this.item.getPackageName()) ){
				tagView.setVisibility(View.VISIBLE);
			}else{
				tagView.setVisibility(View.GONE);
			}
			
			
		}
	}

	public void startActivityWithParams(String targetPackageName,
			String assistantPackageName, String activityName, String paramJson) {
		// The target package, assistant package and activity name must all be non-empty, or the
		// call does nothing. paramJson may be empty.
		if (TextUtils.isEmpty(targetPackageName)
				|| TextUtils.isEmpty(assistantPackageName)
				|| TextUtils.isEmpty(activityName)) {
			return;
		}
		LogUtil.d("ViewHolder", "packgename:[" + targetPackageName
				+ "] .activityName:[" + activityName + "] . paramJson:["
				+ paramJson + "]");

		Intent intent = new Intent();
		
		
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an Activity.
		if ( !(context instanceof Activity) ) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		
		// The JSON goes in the "params" extra and the target package in "pkg_name". The component
		// is named explicitly from the assistant package and activity name.
		intent.putExtra("params", paramJson);
		intent.putExtra("pkg_name", targetPackageName);
		// 设置启动Activity的行为
		intent.setComponent(new ComponentName(assistantPackageName, activityName));
		// 开启目标Activity
		context.startActivity(intent);
	}

	
	/**
	 * (判断是否安装)
	 */
	protected boolean isInstalled(String clientPackageName) {
		
		boolean result = false;
		
		// An empty name, or any exception from the lookup, yields false.
		if ( ! TextUtils.isEmpty(clientPackageName) ){

			try {
				result = AppUtil.isAppInstalled(context, clientPackageName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return result;
		
	}
	
	/**
	 * 此处打开网页
	 * 
	 * @param url
	 */
	public void openWebPage(String url) {

		if (TextUtils.isEmpty(url) || context == null) {
			return;
		}

		JSONObject paramsJson = null;
		try {
			paramsJson = new JSONObject();
			// With login info present, this builds
			// {"screen_orientation":2,"params":{"function_code":2049,"url":url,"app_name":"","sms":""}}.
			// Without it, function_code is 2073.
			paramsJson.put("screen_orientation", 2);
			JSONObject webParams = new JSONObject();
			webParams.put("function_code", hasLoginInfo() ? 2049 : 2073);
			webParams.put("url", url);
			webParams.put("app_name", "");
			webParams.put("sms", "");
			paramsJson.put("params", webParams);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		LogUtil.d("ViewHolder", "JSON:[" + paramsJson.toString() + "]");
		try {
			// packageName is passed as both the target package and the component's package.
			// Exceptions from starting the activity, such as ActivityNotFoundException, are caught
			// and printed.
			startActivityWithParams(packageName, packageName,
					"com.qihoo.gamecenter.sdk.activity.ContainerActivity", paramsJson.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected boolean hasLoginInfo() {

		String qid = AccessTokenStore.getQid();
		String openid = AccessTokenStore.getOpenId();
		String token = AccessTokenStore.getAccessToken();

		// Login info counts as present only when the qid, open id and access token from
		// AccessTokenStore are all non-empty.
		return !TextUtils.isEmpty(qid) && !TextUtils.isEmpty(openid)
				&& !TextUtils.isEmpty(token);
	}

}
