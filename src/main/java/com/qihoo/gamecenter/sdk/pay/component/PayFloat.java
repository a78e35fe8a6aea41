/*
 * Base for a payment float that wraps subclass content in a padded frame inside a password-input
 * view, then shows that view in its own dialog or hands it, detached, to a host layout. Subclasses
 * supply the content, the button listener and a hook that runs after the layout is built. initView
 * (or setDisplayMode) must run before showDialog or detachInputView, which throw otherwise. The
 * cancel and dismiss listeners pass the shared dismissCode and dismissFlag to the PayCallback, and
 * notifyOnDismiss lets one dismissal skip that report.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLogger;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public abstract class PayFloat {
	protected Activity activity;
	protected Intent intent;
    /**
     * Code reported to the callback on cancel or dismiss. dismissDialogWithCode sets it even when
     * no dialog is showing, so it carries over to the next dismissal.
     */
    private int dismissCode;
    private boolean dismissFlag;
    private boolean cancelable;
    private boolean canceledOnTouchOutside;
	protected PayResources resources;
	
	private PayPwdInputorView inputView;
	private View titleView;
	private PayDialog dialog;
    protected PayCallback payAction;
    /**
     * hideWithNotify(false) clears this to skip one dismiss report, and the dismiss listener sets
     * it back to true.
     */
    private boolean notifyOnDismiss = true;
	
    /**
     * showDialog passes this to the dialog's initViews, and setDisplayMode passes it to initView.
     * It stays 0 until setDisplayMode runs.
     */
    protected int dialogType;

	public PayFloat(Activity context, Intent intent) {
		resources = PayResources.getInstance(context);
		this.intent = intent;
		this.activity = context;
		// This is the same default code that dismissDialog passes.
		this.dismissCode = 65285;
        this.dismissFlag = false;
        this.cancelable = false;
        this.canceledOnTouchOutside = false;
	}
	
	public void initView(int layout) {
		// Each call makes a new input view, so calling again drops the old one and anything set on
		// it, such as a PayCallback from setPayAction.
		inputView = new PayPwdInputorView(activity, layout);
		FrameLayout parentView = new FrameLayout(activity);
		View contentView = createContentView(layout);
		{
			int padding = DisplayUtils.dipToPx(activity, 10F);
			parentView.setPadding(padding, padding, padding, padding);
		}
		if (contentView == null) {
			throw new IllegalArgumentException("@APayFloat: Float's content can't be null.");
		}
		
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contentParams.gravity = Gravity.CENTER;
		
		LinearLayout contentLayout = new LinearLayout(activity);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// Adds 2 px above whatever top padding the layout already has.
		contentLayout.setPadding(contentLayout.getPaddingLeft(), contentLayout.getPaddingTop() + 2, contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());
		
		parentView.addView(contentLayout, contentParams);
		contentLayout.addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// The listener and content are set before buildLayout, and onLayoutReady runs only after
		// it.
		inputView.setPayBtnListener(createButtonListener());
		inputView.setContentView(parentView);
		inputView.buildLayout();
		
		onLayoutReady();
	}
	
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			if (payAction != null) {
				// On Android a cancel also dismisses the dialog, so the dismiss listener reports
				// afterwards with the same dismissCode.
				payAction.onCancel(dismissCode, inputView);
			}
		}
	};
	
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (notifyOnDismiss && payAction != null) {
				payAction.onDismiss(dismissCode, inputView, dismissFlag);
			}
			// The flag is reset whether or not a report was made, so a false from hideWithNotify
			// silences only this one dismissal.
			notifyOnDismiss = true;
		}
	};
	
	public void showDialog(int width, int height) {
		// Closes any dialog this float already shows and reports it with the default code, unless
		// the report is silenced.
		dismissDialog();
		
		if (inputView == null)
			throw new IllegalArgumentException("@APayFloat: initialize must be called before!");
		
		// A view can have only one parent, so it is detached from a host or an earlier dialog
		// first; otherwise addView would throw IllegalStateException.
		ViewParent tempParent = inputView.getParent();
		if (tempParent instanceof ViewGroup) {
			((ViewGroup)tempParent).removeView(inputView);
		}
		
		dialog = new PayDialog(activity);
		dialog.initViews(dialogType);
		dialog.setDefaultSize(false);
		inputView.setBackGroundColor(0x0);
		dialog.setBackgroundRes(-1073741734);
		dialog.setContentViewSize(inputView, width, height);
		dialog.setOnCancelListener(cancelListener);
		dialog.setOnDismissListener(dismissListener);
		dialog.setOnKeyListener(keyListener);
		// Every call builds a new dialog, so the stored flags are applied again here.
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		dialog.show();
	}
	
	private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			PayLogger.debug("APayFloat", "mKeyListener");
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Dismisses with the default code. Returning false leaves the key unconsumed, so
				// the dialog still processes it.
				dismissDialog();
			}
			return false;
		}
	};
	
	public void handleActivityResult(Activity context, Intent data) {
		if (inputView != null) {
			inputView.handleActivityResult(context, data);
		}
	}
	
	public void setPayAction(PayCallback payAction) {
		this.payAction = payAction;
        // Only an input view that already exists receives the callback, so call this after
        // initView for it to reach the view.
        if (inputView != null) {
        	inputView.setPayAction(payAction);
        }
	}
	
	protected void setButtonTip(String tip) {
		if (inputView != null) {
			inputView.setBtnTip(tip);
		}
	}
	
	public void setTitleEnabled(boolean enable) {
		if (inputView != null) {
			inputView.setTitleEnable(enable);
		}
		if (titleView != null) {
			titleView.setVisibility(enable ? View.VISIBLE : View.GONE);
		}
	}
	
	protected abstract View.OnClickListener createButtonListener();
	protected abstract View createContentView(int layout);
	protected abstract void onLayoutReady();

	
	public void setPwdEnabled(boolean enable) {
		if (inputView != null) {
			inputView.setPwdEnable(enable);
		}
	}
	
	public View detachInputView() {
		// Lets a host embed the input view instead of the dialog: the dialog is dismissed first,
		// then the view is unparented so the caller can add it elsewhere.
		dismissDialog();
		if (inputView == null)
			throw new IllegalArgumentException("@APayFloat: initialize must be called before!");
		
		ViewParent tempParent = inputView.getParent();
		if (tempParent instanceof ViewGroup) {
			((ViewGroup)tempParent).removeView(inputView);
		}
		
		return inputView;
	}
	
	protected void setInputEnabled(boolean enabled) {
		if (inputView != null) {
			inputView.setInputEnabled(enabled);
		}
	}
	
	/**
	 * Returns true only if a showing dialog was dismissed; the code is stored either way.
	 */
	public final boolean dismissDialogWithCode(int code) {
		this.dismissCode = code;
		
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			return true;
		}
		
		return false;
	}
	
	public void setPwdVisible(boolean visible) {
		if (inputView != null) {
			if (visible) {
				inputView.setVisibility(View.VISIBLE);
				// Showing the view again also refreshes it; hiding it does not.
				inputView.refreshView();
			} else {
				inputView.setVisibility(View.GONE);
			}
		}
	}
	
	public final boolean dismissDialog() {
		return dismissDialogWithCode(65285);
	}
	
	public final void hideWithNotify(boolean notify) {
		// If no dialog is showing, nothing resets this flag, so a false silences the next
		// dismissal, whenever it comes.
		notifyOnDismiss = notify;
		
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The input view is hidden even when no dialog was showing.
		setPwdVisible(false);
	}
	
	public final void setCancelable(boolean flag) {
		cancelable = flag;
		
		// Applied at once to an existing dialog and kept for dialogs that showDialog creates
		// later.
		if (dialog != null) {
			dialog.setCancelable(cancelable);
		}
	}
	
	public final void setDismissFlag(boolean flag) {
		dismissFlag = flag;
	}
	
	public final void setCanceledOnTouchOutside(boolean flag) {
		canceledOnTouchOutside = flag;
		
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		}
	}

	/** Builds the float for a layout mode (65281 portrait, 65282 landscape). */
	public void setDisplayMode(int mode) {
		// dialogType is set before initView so that a later showDialog builds its dialog in the
		// same mode.
		dialogType = mode;
		initView(mode);
	}

	/** The built float, detached so that a host can place it. */
	public View getView() {
		return detachInputView();
	}

	/** Shows the float in its dialog at that size. */
	public void setLayoutSize(int width, int height) {
		showDialog(width, height);
	}

	public void setPwdInputEnabled(boolean enabled) {
		setInputEnabled(enabled);
	}

	public void setPayEnabled(boolean enabled) {
		if (inputView != null) {
			inputView.setBtnEnabled(enabled);
		}
	}

	public void setBackEnabled(boolean enabled) {
		// This governs only the dialog's own back-key cancel; the key listener still calls
		// dismissDialog on back either way.
		setCancelable(enabled);
	}
}
