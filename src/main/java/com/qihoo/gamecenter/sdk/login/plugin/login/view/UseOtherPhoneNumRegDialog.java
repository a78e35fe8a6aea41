/*
 * A panel that collects another phone number for account registration and requests a verification
 * SMS for it. The constructor builds a vertically chained layout (title, prompt, input row, submit
 * button, register link) plus a back button. Submitting validates the number, shows loginProgress,
 * sends an SmsRequest and, on errno 0, reports action 8 with the number through DialogListener.
 * The smsSent flag, set on that success and cleared by any text edit or fresh show, lets a later
 * submit skip the request and report action 8 with go_on. setManualLoginProgress must be called
 * before a submit reaches the request, since submitPhone uses loginProgress without a null check.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.request.SmsRequest;
import com.qihoo.gamecenter.sdk.login.plugin.request.SmsResponseCallback;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.StringId;
import com.qihoo.gamecenter.sdk.login.plugin.util.ReportHelper;
import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.social.plugin.util.LogUtil;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkChecker;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.protocols.ProtocolConfigs;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hosted as a LoginPanel: show(Map) reconfigures and resets the panel, display() only makes it
 * visible again, and hide() also hides the progress and drops any error tip.
 */
public class UseOtherPhoneNumRegDialog extends RelativeLayout implements
		LoginPanel {

	private Activity activity;
	private String clientId;
	private Intent launchIntent;
	private CustEditText phoneInput;
	private ImageView backButton;
	private RelativeLayout contentLayout;
	/**
	 * Built lazily by showErrorTip and set back to null by hideErrorTip, so null means no tip is
	 * attached to contentLayout.
	 */
	private View errorTipLayout;
	private TextView firstChoiceView;
	private TextView titleView;
	private TextView secondChoiceView;
	private CustButton regButton;
	private DialogListener callback;
	/**
	 * True only after the server accepted an SMS request for the number now in the input; a true
	 * value turns the next submit into a plain action 8 with go_on instead of a new request.
	 */
	private boolean smsSent = false;

	/**
	 * Injected through setManualLoginProgress; submitPhone calls show and the response calls hide
	 * on it, while hide() tolerates null.
	 */
	private ManualLoginProgress loginProgress;
	private ThemeManager themeManager;

	/**
	 * Click span for the register link in secondChoiceView, drawn in a fixed colour with no
	 * underline or highlight.
	 */
	private class LinkSpan extends BaseClickSpan {
		private int color = Color.BLACK;

		public LinkSpan(int color, int sHeight, int cHeight) {
			super(sHeight, cHeight);
			this.color = color;
		}

		/**
		 * The span reacts only when the clicked widget is secondChoiceView, so it does nothing if
		 * attached to another TextView.
		 */
		@Override
		public void onClick(View widget) {
			if (secondChoiceView == widget) {
				openRegisterPage();
			}
		}

		/**
		 * Clearing the underline and background makes the link look like plain text in the chosen
		 * colour.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(color);
			ds.setUnderlineText(false);
			ds.bgColor = Color.TRANSPARENT;
		}
	}

	/**
	 * All views are created here through initView, so every view field is non-null once
	 * construction finishes; callback and launchIntent are kept for submitPhone and
	 * openRegisterPage.
	 */
	public UseOtherPhoneNumRegDialog(Activity activity, String clientId,
			Intent launchIntent, DialogListener callback) {
		super(activity);
		this.activity = activity;
		this.clientId = clientId;
		this.launchIntent = launchIntent;
		this.callback = callback;
		themeManager = ThemeManager.getInstance(this.activity);
		initView();
	}

	/**
	 * The backButton field is the button built in createBackButton. The text-clear icon in
	 * the input row is a separate local, clearButton, and has its own listener. Back is
	 * reported as action 2 with no data.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (regButton == v) {
				submitPhone();
			} else if (backButton == v) {
				if (callback != null) {
					callback.onAction(2, null);
				}
			}
		}
	};

	/**
	 * Wraps the five rows in contentLayout with 16dp margins on all sides; each row positions
	 * itself BELOW the previous row's id, so removing a row breaks the chain after it.
	 */
	private void buildViews(Context context) {
		int margin = DisplayUtils.dipToPx(context, 16);
		LayoutParams contentLP = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentLP.leftMargin = margin;
		contentLP.rightMargin = margin;
		contentLP.topMargin = margin;
		contentLP.bottomMargin = margin;
		contentLayout = new RelativeLayout(context);
		contentLayout.setLayoutParams(contentLP);
		addView(contentLayout);

		contentLayout.addView(createTitleView(context));
		contentLayout.addView(createFirstChoiceRow(context));
		contentLayout.addView(createPhoneInputRow(context));
		contentLayout.addView(createRegButtonRow(context));
		contentLayout.addView(createSecondChoiceRow(context));

		// The back button goes on the outer layout after contentLayout, so it is drawn over the
		// title's top-left corner rather than taking part in the row chain.
		addView(createBackButton(context));
	}

	/**
	 * Reuses the existing tip by looking up its TextView by id 10001 and replacing the text;
	 * otherwise builds a new tip layout and remembers it in the errorTipLayout field.
	 */
	private void showErrorTip(String message) {
		if (errorTipLayout != null) {
			TextView tipView = (TextView) errorTipLayout.findViewById(10001);
			tipView.setText(message);
		} else {
			RelativeLayout errorTipLayout = new RelativeLayout(activity);
			RelativeLayout.LayoutParams tipLayoutLP = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Anchored ABOVE the input row with a -14dp bottom margin, so the tip overlaps the gap
			// between the prompt and the input box instead of pushing rows down.
			tipLayoutLP.addRule(RelativeLayout.ABOVE,
					ViewId.USE_OTHER_PHONE_NUM_INPUT_ID.ordinal());
			tipLayoutLP.bottomMargin = DisplayUtils.dipToPx(activity, -14);
			contentLayout.addView(errorTipLayout, tipLayoutLP);

			final TextView tipView = new TextView(activity);
			tipView.setId(10001);
			tipView.setText(message);
			tipView.setTextColor(Color.parseColor("#e46052"));
			themeManager.applyTheme(tipView, -1073741774);
			tipView.setPadding(4, 0, 4, 0);
			tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.tipTextSize);
			errorTipLayout.addView(tipView, new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// Starting invisible and showing the tip in a posted Runnable makes it appear only
			// after the next layout pass, once its position relative to the input row has been
			// resolved.
			tipView.setVisibility(View.INVISIBLE);
			tipView.post(new Runnable() {

				public void run() {
					tipView.setVisibility(View.VISIBLE);
				}
			});
			// The local shadows the field, so this assignment is what lets later calls reuse or
			// remove the tip.
			this.errorTipLayout = errorTipLayout;
		}
	}

	/**
	 * 20x28dp image 12dp from the left and 14dp from the top; its clicks go through clickListener,
	 * which reports action 2.
	 */
	private View createBackButton(Context context) {
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				DisplayUtils.dipToPx(context, 20),
				DisplayUtils.dipToPx(context, 28));
		param.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
		param.leftMargin = DisplayUtils.dipToPx(context, 12);
		param.topMargin = DisplayUtils.dipToPx(context, 14);
		backButton = new ImageView(context);
		backButton.setLayoutParams(param);
		int padding = DisplayUtils.dipToPx(context, 4);
		backButton.setPadding(padding, padding, padding, padding);
		backButton.setScaleType(ImageView.ScaleType.FIT_XY);
		backButton.setOnClickListener(clickListener);
		themeManager.applyTheme(backButton,
				1073741869,
				1073741870,
				1073741870);
		return this.backButton;
	}

	/**
	 * Picks title and prompt from params key dlgtype: "nosim" and "nophonenum" get their own
	 * titles with use_other_phone_tip, and anything else, including null params or a missing key,
	 * gets the registration title with use_other_phone_tip2.
	 */
	private void applyDialogType(Map params) {
		String type = params != null ? (String) params.get("dlgtype") : null;
		if ("nosim".equals(type)) {
			titleView.setText(LoginStrings
					.getString(StringId.nosimcard_dlg_title));
			firstChoiceView.setText(LoginStrings
					.getString(StringId.use_other_phone_tip));
		} else if ("nophonenum".equals(type)) {
			titleView.setText(LoginStrings
					.getString(StringId.phonenumgetfailed_dlg_title));
			firstChoiceView.setText(LoginStrings
					.getString(StringId.use_other_phone_tip));
		} else {
			titleView.setText(LoginStrings
					.getString(StringId.reg360account_dlg_title));
			firstChoiceView.setText(LoginStrings
					.getString(StringId.use_other_phone_tip2));
		}
	}

	/**
	 * Checks run in order and stop at the first failure, each showing its own tip: empty text,
	 * then length not 11 (for example a 10-digit entry), then NetworkChecker.isMobileNumber; the
	 * input filter already caps typing at 11 characters.
	 */
	private boolean isValidPhone(String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber)) {
			showErrorTip("手机号不能为空");
			return false;
		} else if (phoneNumber.length() != 11) {
			showErrorTip("手机号长度不合法");
			return false;
		} else if (!NetworkChecker.isMobileNumber(phoneNumber)) {
			showErrorTip(LoginStrings
					.getString(StringId.serverret_phonenum_invilad));
			return false;
		}
		return true;
	}

	/**
	 * Vertical block of a bold centered title and a themed divider; its id is the anchor for the
	 * prompt row, and the title text set here is the default that applyDialogType later
	 * overwrites.
	 */
	private View createTitleView(Context context) {
		LinearLayout titleLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams titleContainerLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleContainerLayoutParams.topMargin = DisplayUtils.dipToPx(context,
				6);
		titleContainerLayoutParams.bottomMargin = DisplayUtils.dipToPx(
				context, 15);
		titleLayout.setLayoutParams(titleContainerLayoutParams);
		titleLayout.setId(ViewId.USE_OTHER_PHONE_REG_TITLE_ID.ordinal());
		titleLayout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(context);
		LinearLayout.LayoutParams titleTextlayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleTextlayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		title.setLayoutParams(titleTextlayoutParams);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(0xff333333);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.contentTextSize);
		TextPaint titlePaint = title.getPaint();
		titlePaint.setFakeBoldText(true);
		title.setText(LoginStrings
				.getString(StringId.reg360account_dlg_title));
		this.titleView = title;
		titleLayout.addView(title);

		ImageView titleDivider = new ImageView(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 2);
		layoutParams.topMargin = DisplayUtils.dipToPx(context, 15);
		titleDivider.setLayoutParams(layoutParams);
		titleDivider.setScaleType(ImageView.ScaleType.FIT_XY);
		themeManager.applyTheme(titleDivider,
				1073741871);
		titleLayout.addView(titleDivider);
		return titleLayout;
	}

	/**
	 * Holds the prompt text below the title; the view is stored in firstChoiceView so
	 * applyDialogType can change its wording per dialog type.
	 */
	private LinearLayout createFirstChoiceRow(Context context) {
		RelativeLayout.LayoutParams firstChoiceLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		firstChoiceLayoutParams.addRule(RelativeLayout.BELOW,
				ViewId.USE_OTHER_PHONE_REG_TITLE_ID.ordinal());
		LinearLayout firstLayout = new LinearLayout(context);
		firstLayout.setLayoutParams(firstChoiceLayoutParams);
		firstLayout.setId(ViewId.USE_OTHER_PHONE_FIRST_CHOICE_ID.ordinal());
		firstLayout.setOrientation(LinearLayout.HORIZONTAL);
		firstLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView tipTextView = new TextView(context);
		tipTextView.setGravity(Gravity.CENTER_VERTICAL);
		tipTextView.setText(LoginStrings
				.getString(StringId.use_other_phone_tip2));
		tipTextView.setTextColor(Color.BLACK);
		tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.contentTextSize);

		this.firstChoiceView = tipTextView;

		firstLayout.addView(tipTextView);
		return firstLayout;

	}

	/**
	 * Fixes the panel width at 320dp with wrapping height, then builds the children; the themed
	 * background is set before any child is added.
	 */
	private void initView() {
		setBackgroundDrawable(themeManager.getDrawable(-1073741795));
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				DisplayUtils.dipToPx(activity, 320),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(param);
		setGravity(Gravity.CENTER);
		buildViews(activity);
	}

	/**
	 * 47dp row below the prompt holding a label, the weighted number field that takes the leftover
	 * width, and a clear icon; its id anchors both the submit row and the error tip.
	 */
	private LinearLayout createPhoneInputRow(Context context) {
		RelativeLayout.LayoutParams phoneInputParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 47));
		phoneInputParams.addRule(RelativeLayout.BELOW,
				ViewId.USE_OTHER_PHONE_FIRST_CHOICE_ID.ordinal());
		phoneInputParams.topMargin = DisplayUtils.dipToPx(context, 14);
		LinearLayout numberInputLayout = new LinearLayout(context);
		numberInputLayout.setLayoutParams(phoneInputParams);
		numberInputLayout.setId(ViewId.USE_OTHER_PHONE_NUM_INPUT_ID.ordinal());
		LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
				0, LayoutParams.WRAP_CONTENT);
		editParams.weight = 1;
		LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		numberInputLayout.setOrientation(LinearLayout.HORIZONTAL);
		numberInputLayout.setBackgroundDrawable(EditBackgrounds.get(activity));
		numberInputLayout.setPadding(DisplayUtils.dipToPx(context, 5), 0, 0, 0);
		numberInputLayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView tipTextView = new TextView(context);
		tipTextView.setTextColor(Color.BLACK);
		tipTextView.setText(LoginStrings
				.getString(StringId.use_other_phone_edit_txt));
		tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				TextSizes.contentTextSize);
		numberInputLayout.addView(tipTextView, tipParams);

		this.phoneInput = new CustEditText(context);
		this.phoneInput.setTextColor(Color.BLACK);
		this.phoneInput.setSingleLine(true);
		this.phoneInput.setHintTextColor(Color.LTGRAY);
		this.phoneInput.setHint(LoginStrings
				.getString(StringId.use_other_phone_edit_hint));
		this.phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				TextSizes.contentTextSize);
		this.phoneInput.setBackgroundColor(Color.TRANSPARENT);
		this.phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.phoneInput.setPadding(
				DisplayUtils.dipToPx(activity, 4), 0, 0, 0);
		this.phoneInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// Limits input to 11 characters, matching the length isValidPhone requires.
		final InputFilter.LengthFilter filter = new InputFilter.LengthFilter(11);
		InputFilter[] filters = new InputFilter[] { filter };
		this.phoneInput.setFilters(filters);
		phoneInput.prepareEditorActionListener();
		phoneInput.attachEditorActionListener();
		phoneInput
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Both IME_ACTION_DONE and IME_ACTION_UNSPECIFIED submit, but only when
						// the field is non-empty, so pressing done on an empty field shows no
						// error tip.
						if (actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
							if (!TextUtils.isEmpty(phoneInput.getText()
									.toString())) {
								submitPhone();
							}
						}
						// Returning false leaves the editor's default handling of the action in
						// place.
						return false;
					}
				});
		phoneInput.prepareFocusChangeListener();
		phoneInput.attachFocusChangeListener();
		phoneInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					// On gaining focus the window is switched to keep the soft keyboard visible
					// and the keyboard is requested explicitly for the phone field.
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							activity.getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
							InputMethodManager imm = (InputMethodManager) context
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							if (imm != null) {
								imm.showSoftInput(UseOtherPhoneNumRegDialog.this.phoneInput,
										InputMethodManager.SHOW_IMPLICIT);
							}
						}
					}
				});
		numberInputLayout.addView(phoneInput, editParams);

		// clear button
		int pad = DisplayUtils.dipToPx(context, 8);
		// Starts GONE and is toggled by the text watcher so it appears only while the field has
		// text.
		final ImageView clearButton = new ImageView(context);
		themeManager.applyTheme(clearButton,
				1073741835);
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Setting empty text fires the watcher, which hides this button and clears
				// smsSent; the tip is removed here because afterTextChanged only hides it for
				// non-empty text.
				phoneInput.setText("");
				hideErrorTip();
			}
		});
		LinearLayout.LayoutParams clearButtonLP = new LinearLayout.LayoutParams(
				DisplayUtils.dipToPx(context, 34),
				DisplayUtils.dipToPx(context, 34));
		numberInputLayout.addView(clearButton, clearButtonLP);
		clearButton.setPadding(pad, pad, pad, pad);

		phoneInput.prepareTextChangedListener();
		phoneInput.attachTextChangedListener();
		// Typing any character removes an error tip, so a stale validation message never stays
		// next to edited input.
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s)) {
					hideErrorTip();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
				// Any edit, including setText from show or the clear button, invalidates the
				// earlier SMS so the next submit sends a fresh request.
				UseOtherPhoneNumRegDialog.this.smsSent = false;
			}
		});
		return numberInputLayout;
	}

	/**
	 * Removing the layout and nulling the field means the next showErrorTip builds and positions a
	 * new tip.
	 */
	private void hideErrorTip() {
		if (errorTipLayout != null) {
			contentLayout.removeView(errorTipLayout);
			errorTipLayout = null;
		}
	}

	/**
	 * Full-width 47dp submit button below the input row; its row id anchors the register link row,
	 * and clicks reach submitPhone through clickListener.
	 */
	private LinearLayout createRegButtonRow(Context context) {
		RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		viewParams.addRule(RelativeLayout.BELOW,
				ViewId.USE_OTHER_PHONE_NUM_INPUT_ID.ordinal());
		viewParams.topMargin = DisplayUtils.dipToPx(context, 16);
		LinearLayout regActivedLayout = new LinearLayout(context);
		regActivedLayout.setLayoutParams(viewParams);
		regActivedLayout.setOrientation(LinearLayout.HORIZONTAL);
		regActivedLayout.setGravity(Gravity.CENTER);
		regActivedLayout.setId(ViewId.USE_OTHER_PHONE_CHECK_PHONE.ordinal());

		this.regButton = new CustButton(context);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				DisplayUtils.dipToPx(activity, 47));
		this.regButton.setLayoutParams(buttonParams);

		regButton.setGravity(Gravity.CENTER);
		regButton.setTextColor(Color.WHITE);
		regButton
				.setText(LoginStrings
						.getString(StringId.use_ohter_phone_btn));
		regButton.prepareClickListener();
		regButton.attachClickListener();
		regButton.setOnClickListener(clickListener);
		regButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				TextSizes.buttonTextSize);
		themeManager.applyTheme(regButton,
				-1073741789,
				-1073741788,
				-1073741788);
		regActivedLayout.addView(regButton);

		return regActivedLayout;

	}

	/**
	 * 发送验证码请求
	 */
	private void submitPhone() {
		// 判断是从注册页面返回还是第一次进入注册界面。
		if (this.smsSent) {
			// When an SMS was already sent for the unchanged number, the panel reports action 8 at
			// once with go_on "true", skipping the network check, validation and request.
			Map result = new HashMap();
			result.put("phone_number", phoneInput.getText().toString());
			result.put("go_on", "true");
			this.callback.onAction(8, result);
			return;
		}

		// 网络检查
		if (false == DisplayUtils.checkNetwork(activity,
				LoginStrings.getString(StringId.network_not_connected), clientId)) {
			// DisplayUtils.checkNetwork returning false ends the submit before validation, so no
			// error tip is shown for the number in that case.
			return;
		}

		// The number is read once for validation and the request; the success path below reads the
		// field again when building its result.
		final String phoneNumber = phoneInput.getText().toString();
		if (!isValidPhone(phoneNumber)) {
			return;
		}

		// 连网请求验证码
		DisplayUtils.hideKeyboard(activity);
		// Keyboard and progress are shown only after validation passes, so invalid input never
		// leaves the progress visible.
		loginProgress.show("正在验证...");

		SmsRequest phoneNumValidRequester = new SmsRequest(activity, clientId);
		// A new SmsRequest is created per submit, and the callback below runs once per response.
		phoneNumValidRequester.send(phoneNumber,
				SmsRequest.SendMode.AlwaysSend, new SmsResponseCallback() {

					@Override
					public void onResponse(String content) {
						// The progress is hidden first so it disappears on every response path,
						// including parse failures.
						loginProgress.hide();

						try {
							JSONObject root = new JSONObject(content);
							// errno 0 is the only success value; any other value takes the error
							// branch.
							int errno = root.getInt("errno");
							if (errno == 0) {
								Map result = new HashMap();
								// Builds the same action 8 payload as the resend shortcut but
								// without go_on, which lets the listener tell a first send from a
								// resend.
								result.put("phone_number",
										phoneInput.getText().toString());
								callback.onAction(8,
										result);
								// Set after the callback, so the flag is true only once the
								// listener has been notified of the successful send.
								smsSent = true;
							} else {
								// The server's errmsg is shown as the tip and the raw response is
								// passed to ReportHelper under the tag down_line_sms.
								String errmsg = root.getString("errmsg");
								showErrorTip(errmsg);
								ReportHelper.report(content, "down_line_sms");
							}
						} catch (Exception e) {
							// Invalid JSON or a missing errno or errmsg key all land here, giving
							// a log entry and an io_exception toast instead of a tip.
							LogUtil.error("UseOtherPhoneNumRegDialog",
									"sms code fetched error!", e);
							ToastUtil.show(
									activity,
									LoginStrings
											.getString(StringId.io_exception),
									Toast.LENGTH_SHORT,
									Gravity.BOTTOM);
						}
					}
				});

	}

	/**
	 * Last row, below the submit button, with 10dp of bottom padding that sets the panel's bottom
	 * spacing.
	 */
	private LinearLayout createSecondChoiceRow(Context context) {

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW,
				ViewId.USE_OTHER_PHONE_CHECK_PHONE.ordinal());
		params.topMargin = DisplayUtils.dipToPx(context, 16);
		LinearLayout otherChoiceLayout = new LinearLayout(context);
		otherChoiceLayout.setLayoutParams(params);
		otherChoiceLayout
				.setId(ViewId.USE_OTHER_PHONE_SECOND_CHOICE_ID.ordinal());
		otherChoiceLayout.setGravity(Gravity.CENTER_VERTICAL);

		this.secondChoiceView = new TextView(context);
		secondChoiceView.setTextColor(Color.BLACK);
		secondChoiceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				TextSizes.contentTextSize);

		String secondChoiceText = LoginStrings
				.getString(StringId.use_other_phone_second_choice);
		SpannableString content = new SpannableString(secondChoiceText);
		// Only a range of the text becomes clickable through LinkSpan, whose onClick leads to
		// openRegisterPage.
		NetworkChecker.setClickableSpan(secondChoiceView, content, new LinkSpan(
				Color.BLACK, 1,
				0), 5, 10, 4, 10);
		otherChoiceLayout.addView(secondChoiceView);
		otherChoiceLayout.setPadding(0, 0,
				0, DisplayUtils.dipToPx(context, 10));
		return otherChoiceLayout;
	}

	/**
	 * Beyond hiding the view, this stops any visible progress and drops the error tip so a later
	 * show starts without a stale message.
	 */
	@Override
	public void hide() {
		setVisibility(View.GONE);
		if (loginProgress != null) {
			loginProgress.hide();
		}
		hideErrorTip();
	}

	/**
	 * Unlike show, this keeps the entered number, dialog type and smsSent as they were.
	 */
	@Override
	public void display() {
		setVisibility(View.VISIBLE);
	}

	/**
	 * A from_back_press key leaves text, dialog type and smsSent untouched; otherwise the dialog
	 * type is applied and the field is filled from a non-empty phone_number or emptied.
	 */
	public void show(Map params) {
		setVisibility(View.VISIBLE);
		if (params == null || !params.containsKey("from_back_press")) {
			applyDialogType(params);
			boolean phoneFilled = false;
			if (params != null) {
				if (params.containsKey("phone_number")
						&& !TextUtils.isEmpty((String) params
								.get("phone_number"))) {
					phoneInput.setText((String) params.get("phone_number"));
					phoneFilled = true;
				}
			}
			if (!phoneFilled) {
				phoneInput.setText("");
			}
			// Also cleared through the text watcher when setText runs; set here as well so every
			// reset path ends with the flag false.
			this.smsSent = false;
		}
		// Focus and the stat event happen on every show, including back-press returns, and
		// focusing triggers the keyboard listener above.
		phoneInput.requestFocus();
		QHStatDo.event("360sdk_login_reg_ui_show", null);
	}

	/**
	 * Dismisses the dialog through the callback, then relaunches the hosting activity's own class
	 * with the launch extras plus register function code, callback_id 0 and is_in_sdk_call set.
	 */
	public void openRegisterPage() {
		this.callback.dismiss();
		Intent intent = new Intent(activity, activity.getClass());
		intent.putExtras(this.launchIntent.getExtras());
		intent.putExtra("function_code",
				ProtocolConfigs.FUNC_CODE_REGISTER);
		intent.putExtra("callback_id", 0L);
		intent.putExtra("is_in_sdk_call", true);
		// RESULT_CODE_REGISTER is used as the request code, so the result arrives in the
		// activity's onActivityResult under that value.
		activity.startActivityForResult(intent, ProtocolConfigs.RESULT_CODE_REGISTER);
	}

	/**
	 * Must be called before any submit passes validation, because submitPhone and its response
	 * handler use this object without checking for null.
	 */
	public void setManualLoginProgress(ManualLoginProgress progress) {
		this.loginProgress = progress;
	}

}
