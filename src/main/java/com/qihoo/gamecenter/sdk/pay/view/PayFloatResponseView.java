/*
 * Builds the panel shown after a payment and decides which follow-up guide, if any, replaces the
 * result text. createContentView must run first, because it creates the title, divider and
 * response content that setPayResult later fills. On status 0, setPayResult sets the static
 * paySucceeded flag and calls refreshGuide. refreshGuide reads the stored password and limit
 * preferences and may hide the result text, add a password-setup or small-amount limit guide, and
 * clear the flag. Most guide actions finish by calling payAction with 65285, either directly or
 * after LimitSetTask or ForgetPwdLauncher reports back.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.async.AsyncCallbacks;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.PayPwdLimitSetView;
import com.qihoo.gamecenter.sdk.pay.component.GuideSettingPwdView;
import com.qihoo.gamecenter.sdk.pay.component.PayFloat;
import com.qihoo.gamecenter.sdk.pay.component.PayLoading;
import com.qihoo.gamecenter.sdk.pay.component.PayResponseContent;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.launcher.ForgetPwdLauncher;
import com.qihoo.gamecenter.sdk.pay.task.LimitSetTask;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.stat.QHStatDo;

/**
 * 支付结果UI流程
 */
public class PayFloatResponseView extends PayFloat {

	/**
	 * Static, so it is shared by every instance: set true for status 0 and set back to false
	 * whenever refreshGuide swaps the result text for a guide.
	 */
	public static boolean paySucceeded;
	private String payType = "";
	private LinearLayout rootLayout;
	// 支付成功后提醒视图
	private LinearLayout guideLayout;
	// 支付成功后提醒设置小额免密视图
	private LinearLayout limitLayout;
	// 支付成功页面标题
	private TextView titleText;
	// 支付成功页面分割线
	private View divider;

	/**
	 * Created on the first limit submit and never reset here, so only the first call to
	 * submitPwdLimit sends a request.
	 */
	private LimitSetTask limitTask;

	private PayResponseContent responseContent;

	public PayFloatResponseView(Activity activity, Intent intent, String payType) {
		super(activity, intent);
		this.payType = payType;
	}

	/**
	 * Returns null, so this view supplies no button listener to the base class.
	 */
	@Override
	protected View.OnClickListener createButtonListener() {

		return null;
	}

	/**
	 * 设置小额免密
	 */
	private void submitPwdLimit(final PayPwdLimitSetView limitSetView) {

		// The chosen limit is scaled by 100 before it is stored and sent, e.g. 200 becomes 20000;
		// the long literal makes the product a long.
		final long amount = limitSetView.getCurrentLimitAmount() * 100l;
		// These extras come from the launching intent and are null when absent; they are passed to
		// the task as they are.
		final String qihooUserId = intent.getStringExtra("qihoo_user_id");
		final String accessToken = intent.getStringExtra("access_token");
		final String pwdToken = intent.getStringExtra("pwd_token");

		// A second tap while limitTask is set does nothing, so the loading dialog shown by the
		// return button stays up with no new request.
		if (limitTask == null) {
			limitTask = new LimitSetTask(activity, new AsyncCallbacks.Callback<LimitSetTask.PwdLimitResult>() {
				@Override
				public void onResult(int errCode, String errMsg, LimitSetTask.PwdLimitResult result) {
					// Dismisses the loading dialog the return button opened before calling
					// submitPwdLimit.
					PayLoading.INSTANCE.dismissSilently();
					if (errCode != 0) {
						ToastUtil.show(activity, errMsg);
					} else {
						// Success is stored both in PayConfig and in preferences, so a later
						// refreshGuide reads pay_pwd_limit_switch as true and skips the limit
						// guide.
						if (result != null && result.isSuccess()) {
							if (DisplayUtils.isStatEnabled(activity)) {
								QHStatDo.event("360sdk_bindcard_pay_dialog_pay_success_open_limit", null);
							}
							ToastUtil.show(activity, "您的小额免密支付已开启");
							PayConfig.setLimitOpen(true);
							PreferenceUtils.putBoolean(activity, "pay_pwd_limit_switch", true);
							PreferenceUtils.putLong(activity, "pay_pwd_limit", amount);
						} else {
							ToastUtil.show(activity, "安全额度设置失败~");
						}
					}
					// This runs on the error, failure and success paths alike.
					if (payAction != null) {
						payAction.onCallback(65285, null);
					}
				}
			});
			// Argument order: user id, access token, scaled amount as text, the flag "Y", then the
			// password token.
			limitTask.execute(new String[]{qihooUserId, accessToken, "" + amount, "Y", pwdToken});
		}
	}

	private LinearLayout.LayoutParams createParams(int width, int height) {
		return new LinearLayout.LayoutParams(width, height);
	}

	/**
	 * 添加设置密码引导
	 */
	private void addPwdGuide() {
		// Removes any earlier guide so repeated calls replace it rather than stacking copies under
		// the result content.
		if (guideLayout != null) {
			rootLayout.removeView(guideLayout);
		}
		LinearLayout.LayoutParams guideLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		guideLayoutParams.topMargin = DisplayUtils.dipToPx(activity, 20);
		guideLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		guideLayout = new LinearLayout(activity);
		guideLayout.setOrientation(LinearLayout.VERTICAL);
		guideLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		guideLayout.setLayoutParams(guideLayoutParams);
		rootLayout.addView(guideLayout);

		int margin = DisplayUtils.dipToPx(activity, 16);
		LinearLayout.LayoutParams pwdGuideParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		pwdGuideParams.leftMargin = margin;
		pwdGuideParams.rightMargin = margin;
		pwdGuideParams.topMargin = margin;
		pwdGuideParams.bottomMargin = margin;
		GuideSettingPwdView guideSettingPwdView = new GuideSettingPwdView(activity, intent, 1, new GuideSettingPwdView.GuideCallback() {
			@Override
			public void onSetPwdClick() {
				// When offline it shows a toast and returns without calling payAction, so the
				// panel stays open.
				if (!NetworkUtils.isNetworkAvailable(activity)) {
					ToastUtil.show(activity, "请检查您的网络是否可用");
					return;
				}
				if (DisplayUtils.isStatEnabled(activity)) {
					QHStatDo.event("360sdk_bindcard_pay_dialog_pay_success_set_mobile_password_click", null);
				}
				ForgetPwdLauncher launcher = new ForgetPwdLauncher(activity);
				launcher.setCallback(new PayCallback() {
					@Override
					public void onCallback(int type, View view, Object... args) {
						// payAction is notified only after the launcher calls back.
						if (payAction != null) {
							payAction.onCallback(65285, null);
						}
					}
				});
				launcher.launch(false);
			}

			@Override
			public void onBackClick() {
				if (DisplayUtils.isStatEnabled(activity)) {
					QHStatDo.event("360sdk_bindcard_pay_dialog_pay_success_back_click", null);
				}
				if (payAction != null) {
					payAction.onCallback(65285, null);
				}
			}
		});
		guideLayout.addView(guideSettingPwdView, pwdGuideParams);
	}

	/**
	 * 添加设置小额免密引导
	 */
	private void addLimitGuide() {
		// Same replacement rule as in addPwdGuide: any earlier limit guide is removed first.
		if (limitLayout != null) {
			rootLayout.removeView(limitLayout);
		}
		LinearLayout.LayoutParams guideLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		guideLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		limitLayout = new LinearLayout(activity);
		limitLayout.setOrientation(LinearLayout.VERTICAL);
		limitLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		limitLayout.setLayoutParams(guideLayoutParams);
		rootLayout.addView(limitLayout);

		int margin = DisplayUtils.dipToPx(activity, 16);
		LinearLayout.LayoutParams limitGuideParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		limitGuideParams.bottomMargin = margin;
		final PayPwdLimitSetView limitSetView = new PayPwdLimitSetView(activity);
		limitSetView.setParams(false, 20000, null);
		limitLayout.addView(limitSetView, limitGuideParams);

		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(activity, 40));
		buttonParams.bottomMargin = margin;
		buttonParams.leftMargin = DisplayUtils.dipToPx(activity, 20);
		buttonParams.rightMargin = DisplayUtils.dipToPx(activity, 20);
		Button returnGameBtn = new Button(activity);
		returnGameBtn.setTextColor(Color.BLACK);
		returnGameBtn.setText("返回游戏");
		returnGameBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 14));
		resources.applyDrawable(returnGameBtn, -1073741700, -1073741698, -1073741699);
		returnGameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the switch on, the submit path notifies payAction after the task returns;
				// with it off, payAction is called at once. The stat event fires only when
				// payAction is set.
				if (limitSetView.isSwitchOn()) {
					PayLoading.INSTANCE.showLoading(activity, "正在设置,请稍后...");
					submitPwdLimit(limitSetView);
				} else {
					if (payAction != null) {
						payAction.onCallback(65285, null);
						if (DisplayUtils.isStatEnabled(activity)) {
							QHStatDo.event("360sdk_bindcard_pay_dialog_pay_success_not_modify_limit_back_click", null);
						}
					}
				}
			}
		});
		limitLayout.addView(returnGameBtn, buttonParams);
	}

	/**
	 * Acts only when passwords are supported. Stored pay_pwd_switch 1 with no limit set shows the
	 * limit guide. Switch 1 with a limit already set leaves the result text alone. Any other
	 * value, including 0 when the key is unset, shows the password guide.
	 */
	private void refreshGuide() {
		int pwdSwitchStatus = PreferenceUtils.getInt(activity, "pay_pwd_switch");
		boolean isSetLimit = PreferenceUtils.getBoolean(activity, "pay_pwd_limit_switch");
		PayLogger.debug("PayFloatResponse", "PreferenceUtils.isSetPwd:" + pwdSwitchStatus);
		PayLogger.debug("PayFloatResponse", "PreferenceUtils.isSetLimit:" + isSetLimit);
		if (PayConfig.isPwdSupported()) {
			if (pwdSwitchStatus == 1) {
				if (!isSetLimit) {
					responseContent.setVisibility(View.GONE);
					// 如果已经设置过密码但是没有设置小额免密验证额度，跳转到设置额度
					addLimitGuide();
					paySucceeded = false;
				}
			} else {
				responseContent.setVisibility(View.GONE);
				// 否则显示设置密码引导
				addPwdGuide();
				paySucceeded = false;
			}
		}
	}

	/**
	 * Status 0 is success and may trigger a guide; status 1 shows the content with back-to-game;
	 * any other status changes nothing. The title gets one leading space.
	 */
	public void setPayResult(int status, String payResultTitle, String payResultContent) {

		switch (status) {
		case 0:
			paySucceeded = true;
			titleText.setText(" " + payResultTitle);
			responseContent.setContent(status, payResultContent);
			// Only the success path recolours the divider; status 1 keeps the drawable applied in
			// createContentView.
			divider.setBackgroundColor(0xff85c44f);
			responseContent.setVisibility(View.VISIBLE);
			// 刷新密码引导
			refreshGuide();
			break;
		case 1:
			titleText.setText(" " + payResultTitle);
			responseContent.setContent(status, payResultContent);
			responseContent.setVisibility(View.VISIBLE);
			if (canBackToGame()) {
				responseContent.setBackToGame();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Final and always true, so status 1 always calls setBackToGame.
	 */
	final protected boolean canBackToGame() {

		return true;
	}

	/**
	 * If this runs before createContentView, responseContent is still null and only the base class
	 * keeps the callback.
	 */
	@Override
	public void setPayAction(PayCallback payAction) {
		super.setPayAction(payAction);
		if (responseContent != null) {
			responseContent.setPayAction(payAction);
		}
	}

	/**
	 * Stacks title, divider and response content in a vertical root; -1 and -2 are MATCH_PARENT
	 * and WRAP_CONTENT. The guides added later go below these three views.
	 */
	@Override
	protected View createContentView(final int layout) {
		rootLayout = new LinearLayout(activity);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		int margin = DisplayUtils.dipToPx(activity, 12);
		LinearLayout.LayoutParams titleParams = createParams(-1, -2);
		titleParams.gravity = Gravity.CENTER_HORIZONTAL;
		titleParams.bottomMargin = margin;
		titleText = new TextView(activity);
		titleText.setLayoutParams(titleParams);
		titleText.setGravity(Gravity.CENTER_HORIZONTAL);
		titleText.setTextColor(0xff666666);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 20));
		titleText.setSingleLine();
		rootLayout.addView(titleText);

		LinearLayout.LayoutParams dividerParams = createParams(-1, -2);
		dividerParams.bottomMargin = margin;
		divider = new View(activity);
		divider.setLayoutParams(dividerParams);
		resources.applyDrawable(divider, -1073741654);
		rootLayout.addView(divider);

		LinearLayout.LayoutParams wrapParams = createParams(-1, -2);
		wrapParams.topMargin = margin;
		wrapParams.bottomMargin = margin;
		responseContent = new PayResponseContent(activity);
		responseContent.setLayoutParams(wrapParams);
		responseContent.initLayout(layout);
		rootLayout.addView(responseContent);
		return rootLayout;
	}

	@Override
	protected void onLayoutReady() {

	}

	/**
	 * These setters go through show, which ignores null. Calls made before a guide exists have no
	 * effect, and a guide added later is visible by default.
	 */
	public void setTitleVisible(boolean visible) {
		show(titleText, visible);
	}

	public void setGuideVisible(boolean visible) {
		show(guideLayout, visible);
	}

	public void setLimitVisible(boolean visible) {
		show(limitLayout, visible);
	}

	public void setDividerVisible(boolean visible) {
		show(divider, visible);
	}

	/**
	 * GONE rather than INVISIBLE, so hidden parts take no space in the vertical layout.
	 */
	private static void show(View view, boolean visible) {
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
