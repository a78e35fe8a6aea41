/*
 * Shows the customer-service centre by installing an activity control on the host. The control
 * creates CServiceMainLayout as the content view in onCreateControl. It then forwards the
 * activity's lifecycle to the layout: resume, pause and destroy after the base handling, back
 * presses to the layout first, and file chooser results to the layout's upload callback.
 */
package com.qihoo.gamecenter.sdk.support.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.ValueCallback;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLauncher;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinDetailLayer;
import com.qihoo.gamecenter.sdk.support.cservice.CServiceMainLayout;

/**
 * Function code 2049: the customer-service centre (CServiceMainLayout). A caller that gives a
 * web page in the extra url gets that page in the SDK's web window instead.
 */
public class ServiceView implements ActivityLauncher.OutSdkTask {

    /**
     * Request code that the layout uses for the file chooser; activity results are matched against
     * it.
     */
    private static final int FILE_CHOOSER_REQUEST = 4100;

    @Override
    public void run(ActivityHost host, final Intent intent) {
        if (!TextUtils.isEmpty(intent.getStringExtra("url"))) {
            new BulletinDetailLayer().run(host, intent);
            return;
        }
        final Activity activity = (Activity) host;
        // Requested before setContentView in onCreateControl, as Android requires for window
        // features.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((ActivityControlHost) host).setActivityControl(new BaseActivityControl(host) {
            private CServiceMainLayout layout;

            @Override
            public void onCreateControl(Bundle savedInstanceState) {
                super.onCreateControl(savedInstanceState);
                layout = new CServiceMainLayout(activity, intent);
                layout.setFileChooserActivityCode(FILE_CHOOSER_REQUEST);
                activity.setContentView(layout);
            }

            @Override
            public void onBackPressedControl() {
                // Back goes first to the layout and then to its web history. The activity handles
                // it only when neither of them consumed it.
                if (!layout.handleBack() && !layout.goBackWeb()) {
                    super.onBackPressedControl();
                }
            }

            @Override
            public void onResumeControl() {
                super.onResumeControl();
                layout.resumeWeb();
            }

            @Override
            public void onPauseControl() {
                super.onPauseControl();
                layout.pauseWeb();
            }

            @Override
            public void onDestroyControl() {
                super.onDestroyControl();
                layout.destroyWeb();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
                super.onActivityResultControl(requestCode, resultCode, data);
                ValueCallback callback = layout.getUploadCallback();
                if (requestCode == FILE_CHOOSER_REQUEST && callback != null) {
                    // Passes the picked file's Uri when the chooser returned OK with data, and
                    // null otherwise. The callback is then cleared so it answers only once.
                    callback.onReceiveValue(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
                    layout.setUploadCallback(null);
                }
            }
        });
    }
}
