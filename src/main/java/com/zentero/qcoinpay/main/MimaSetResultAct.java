/*
 * Shows the final page of the password-setting flow. onCreate reads the process model from the
 * intent. Any exit, through the back key or goBack, broadcasts a success result with the model's
 * reset flag and caller key and then finishes the process range. No error state is kept here.
 */
package com.zentero.qcoinpay.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.listener.ActResultListener;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.payview.page.MimaSetResultPage;
import com.zentero.qcoinpay.utils.ErrorBroadcaster;

public class MimaSetResultAct implements ActView, ActResultListener {
	private MimaSetResultPage mMainPage;
	private QcoinActivity mContainer;
	/**
	 * Read in onCreate; handleExit dereferences it, so the launching intent must carry
	 * "set_mp_process_model".
	 */
	private SetMPProcessModel mModel;

	public MimaSetResultAct(QcoinActivity container) {
		this.mContainer = container;
	}

	private void autoScrollToTop(int delayMills) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mMainPage.scrollToTop();
			};
		}, delayMills);
	}

	@Override
	public void goBack() {
		// A back press therefore reports success and finishes the whole process range, not just
		// this screen.
		handleExit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mMainPage = new MimaSetResultPage(mContainer, this);
		mContainer.setContentView(mMainPage.getRootView());

		Intent intent = mContainer.getIntent();
		Bundle bundle = intent.getExtras();
		mModel = bundle.getParcelable("set_mp_process_model");
	}

	@Override
	public void onResume() {
		// Posts a fresh 200 ms scroll on every resume.
		autoScrollToTop(200);
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onFinish() {
		if ((mMainPage != null) && (mMainPage.isLoadingShown())) {
			mMainPage.hideLoading();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumedEvent = false;
		// Only the first press of back is consumed; repeats and other keys return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			consumedEvent = true;
			goBack();
		}
		return consumedEvent;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mMainPage.applyConfiguration(newConfig);
		autoScrollToTop(200);
	}

	@Override
	public void handleExit() {
		ErrorBroadcaster.broadcastSetPwdResult(mContainer, mModel.isReset(), mModel.getCallerKey());
		QcoinActivity.finishProcess(mModel.getProcessStart(), mModel.getProcessEnd());
	}

}
