/*
 * Password-entry dialog built on PayDialog around a keyboard edit view; it lays out its own
 * content and reports through PwdCallback. The constructor wires the listeners, sets the cancel
 * and confirm buttons through the superclass because this class makes both setters do nothing, and
 * builds the layout in one of two modes. Mode 1 shows the amount and a forgot-password link; mode
 * 0 shows the buttons row instead. setAmount switches to mode 1, and each change of mode rebuilds
 * the whole layout.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;

import java.math.BigDecimal;

public class PayPwdDialog extends PayDialog {

	private PwdCallback callback;
	private String password;
	private MobileKeyBoardEditView keyboardEdit;
	private int amount;

	
	private TextView amountView;
	private TextView forgetButton;
	
	private LinearLayout contentLayout;
	private FrameLayout contentFrame;
	private int mode;
	
	public interface PwdCallback {
		public void onPasswordInput(String password);
		public void onCancel();
		public void onForgetPassword();
	}

	public PayPwdDialog(Context context, int mode) {
		super(context);
		QcoinUtil.setResFullPath("360sdk_res/res_304_7.dat");
		
		contentFrame = new FrameLayout(context);
		contentLayout = new LinearLayout(context);
		forgetButton = new TextView(this.context);
		amountView = new TextView(this.context);
		keyboardEdit = new MobileKeyBoardEditView(context);
		keyboardEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// The entered password is kept, and confirm is enabled once it has its 6 digits.
			public void afterTextChanged(Editable s) {
				password = s.toString();
				setSecondaryEnabled(s.length() == 6);
			}
		});
		initViews(0);
		
		forgetButton.setText("忘记密码");
		
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		keyboardEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the field wipes the entry, so confirm stays disabled until six
				// characters are typed again.
				clearPassword();
				setSecondaryEnabled(false);
			}
		});
		
		forgetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onForgetPassword();
				}
			}
		});
		
		// Any mode other than 1 is stored as 0. Both modes make the dialog non-cancelable.
		if (mode == 1) {
			this.mode = 1;
			setHeaderTitle("请输入360手机支付密码", true);
			setCancelable(false);
		} else {
			this.mode = 0;
			setHeaderTitle("请输入360手机支付密码以验证身份", false);
			setCancelable(false);
		}

		// The superclass setters are called directly because this class overrides both to ignore
		// callers, so these buttons cannot be replaced later.
		super.setPrimaryButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onCancel();
				}
			}
		});
		
		super.setSecondaryButton("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onPasswordInput(password);
					// The password is cleared after it is handed over. With no callback set,
					// nothing is sent and the value is kept.
					password = null;
				}
			}
		});
		// Confirm starts disabled until the watcher sees six characters.
		setSecondaryEnabled(false);
		
		setBackgroundRes(-1073741687);
		rebuildLayout();
	}
	
	private void rebuildLayout() {
		// All three containers are emptied first, so a rebuild can add the same child views again;
		// each view may have only one parent.
		rootLayout.removeAllViews();
		contentFrame.removeAllViews();
		contentLayout.removeAllViews();
		
		boolean hasTitle = (header != null);

		// header
		if (hasTitle) {
			contentLayout.addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		// padding
		if (hasTitle || buttons.hasButtons()) {
			// Horizontal padding goes on both sides. The vertical half-padding appears only when
			// there is a title.
			contentLayout.setPadding(padding, hasTitle ? padding / 2 : 0,
					padding, hasTitle ? padding / 2 : 0);
		}

		// divider
		if (divider != null) {
			if (hasTitle && headerSpacing) {
				LinearLayout.LayoutParams llp = createLayoutParams(LayoutParams.MATCH_PARENT, 1);
				llp.topMargin = padding / 2;
				llp.leftMargin = llp.rightMargin = padding;
				divider.setVisibility(View.VISIBLE);
				contentLayout.addView(divider, llp);
			}
		} else {
			// Reached when divider is still null. The constructor calls initViews(0) before the
			// first rebuild.
			throw new IllegalArgumentException(
					"@PayDialog: 在设置内容之前，必须先调用 initialize(int) 方法!");
		}


		// body
		if (mode == 1) {
			// Each rebuild in mode 1 refreshes the amount text from the stored amount; for
			// example, 150 shows as 1.5元.
			amountView.setText(yuanText(amount));
			LinearLayout.LayoutParams amountLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			amountLp.gravity = Gravity.CENTER_HORIZONTAL;
			amountLp.topMargin = padding;
			contentLayout.addView(amountView, amountLp);
		}
		
		{
			// A fixed 260 by 46 dp field, placed one padding below the row above it.
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(context, 260f), DisplayUtils.dipToPx(context, 46f));
			llp.topMargin = padding;
			contentLayout.addView(keyboardEdit, llp);
		}
		
		if (mode == 1) {
			LinearLayout.LayoutParams fllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			fllp.gravity = Gravity.RIGHT;
			fllp.topMargin = padding / 2;
			contentLayout.addView(forgetButton, fllp);
		} else {
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			llp.topMargin = padding;
			buttons.refresh();
			contentLayout.addView(buttons, llp);
		}
		
		FrameLayout.LayoutParams clp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		clp.gravity = Gravity.CENTER_HORIZONTAL;
		contentFrame.addView(contentLayout, clp);
		
		
		LinearLayout.LayoutParams frllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		frllp.gravity = Gravity.CENTER;
		rootLayout.addView(contentFrame, frllp);
		
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// The root spans the full display in pixels, as measured at this moment, with the content
		// centred in it. Only another rebuild measures the display again.
		LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
		rootLayout.setGravity(Gravity.CENTER);
		applyContentView(rootLayout, rllp);
	}
	
	private void setMode(int mode) {
		// Rebuilds only when the mode actually changes, so repeated setAmount calls in mode 1 just
		// update the text.
		if (this.mode != mode) {
			if (mode == 1) {
				this.mode = 1;
			} else {
				this.mode = 0;
			}
			rebuildLayout();
		}
	}

	private void clearPassword() {
		if (keyboardEdit != null) {
			keyboardEdit.clear();
		}
		// The password becomes empty here, whereas a confirm sets it to null.
		this.password = "";
	}
	
	@Override
	public void setRootBackground(Drawable drawable) {
		// The background goes on the centred content box, not on the full-screen root.
		if (contentLayout != null) {
			contentLayout.setBackgroundDrawable(drawable);
		}
	}
	
	public void setCallback(PwdCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Ignores all its arguments, so the buttons set in the constructor stay.
	 */
	@Override
	public void setPrimaryButton(CharSequence text, View.OnClickListener listener,
			int... backgroundIds) {
		
	}
	

	@Override
	public void setSecondaryButton(CharSequence text, View.OnClickListener listener,
			int... backgroundIds) {
		
	}
	
	public void refreshKeyboard() {
		if (keyboardEdit != null) {
			keyboardEdit.refreshView();
		}
	}

	public void focusKeyboard() {
		if (keyboardEdit != null) {
			// Posts a click on the field after 200 ms. The click runs the field's listener, which
			// also clears the entry and disables confirm. new Handler() binds to the calling
			// thread's Looper, so this must be called from a thread that has one, such as the UI
			// thread.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					keyboardEdit.performClick();
				}
			}, 200L);
		}
	}
	
	public void setAmount(int amount){
		this.amount = amount;
		amountView.setText(yuanText(amount));
		// Size and colour are set here rather than in the constructor, and apply from the first
		// setAmount on.
		amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 14f));
		amountView.setTextColor(Color.BLACK);
		// A dialog still in mode 0 switches to the amount layout here.
		setMode(1);
	}

	/** The amount in fen as yuan text: 1999 shows as 19.99元, 2000 as 20元. */
	private static String yuanText(int amount) {
		// Scale 2 reads the int as hundredths: 2000 becomes 20.00, stripTrailingZeros turns that
		// into 2E+1, and toPlainString writes it without an exponent.
		return BigDecimal.valueOf(amount, 2).stripTrailingZeros().toPlainString() + "元";
	}
	
	@Override
	public void show() {
		super.show();
	}
}
