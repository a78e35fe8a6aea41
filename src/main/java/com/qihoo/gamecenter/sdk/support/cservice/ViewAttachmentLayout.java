/*
 * Shows one picture scaled to fit on a black background that fills the view; setImage downloads
 * the file through ImageDownloadHelper and decodes it from the local path the callback returns.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.support.utils.ImageDownloadHelper;

import org.json.JSONObject;

/**
 * An attachment picture full screen; the picture is downloaded first.
 */
public class ViewAttachmentLayout extends FrameLayout {

    private final ImageView imageView;

    public ViewAttachmentLayout(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        imageView = new ImageView(context);
        // FIT_CENTER keeps the aspect ratio, so unused space shows the black background.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImage(String url) {
        // A null or empty url leaves the view black and starts no download.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageDownloadHelper.downloadImage(getContext(), false, url, new ImageDownloadHelper.ImageDownloadCallback() {
            @Override
            public void onResult(JSONObject jo) {
                String path = ImageDownloadHelper.getDownloadImagePath(jo);
                // When no path comes back the image stays unset and nothing is reported.
                if (!TextUtils.isEmpty(path)) {
                    imageView.setImageBitmap(BitmapFactory.decodeFile(path));
                }
            }
        });
    }
}
