package com.zentero.qcoinpay;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zentero.qcoinpay.common.LoadLib;

/**
 * The host of the Q-coin screens: builds the ActView named by the String extra "pagetype" (a class
 * with a (QcoinActivity) constructor), hands it the lifecycle and keys, and closes screens by
 * start tag.
 */
public class QcoinActivity extends RootActivity {

	private ActView mAct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		register();
		LoadLib.loadlib(getApplicationContext());
		try {
			mAct = (ActView) Class.forName(getIntent().getStringExtra("pagetype"))
					.getConstructor(QcoinActivity.class).newInstance(this);
		} catch (Exception e) {
			android.util.Log.e("QcoinActivity", "no page " + getIntent().getStringExtra("pagetype"), e);
			super.finish();
			return;
		}
		mAct.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAct != null) {
			mAct.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mAct != null) {
			mAct.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		unregister();
		if (mAct != null) {
			mAct.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mAct != null) {
			mAct.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mAct != null && mAct.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		if (mAct != null && !isFinishing()) {
			mAct.onFinish();
		}
		super.finish();
	}

	/** Closes the activity with the tag and every one opened after it. */
	public static void finishWithTag(int startTag) {
		finishAll(startTag);
	}

	/** Closes the range of a flow (SetMPProcessModel.getProcessStart/getProcessEnd). */
	public static void finishProcess(int processStart, String processEnd) {
		finishWithTag(processStart, processEnd);
	}

	/** Closes every Q-coin activity. */
	public static void exit() {
		finishAll(0);
	}
}
