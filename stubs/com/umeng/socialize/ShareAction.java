// Stand-in for the social share SDK, a share service that cannot be had here: share() hands the
// text, title, link and image to Android's own share intent (ACTION_SEND) through a chooser, and
// answers the listener: onResult once it is handed on, onError when no app can take it.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private String text;
    private String title;
    private String targetUrl;
    private UMImage image;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    /**
     * The platform picks no target here: the user chooses any app in the system chooser, and the
     * platform only reaches the error text and the listener, whereas the real SDK shares through
     * that platform's own app.
     */
    public void share() {
        try {
            Intent send = new Intent(Intent.ACTION_SEND);
            StringBuilder body = new StringBuilder(text == null ? "" : text);
            for (String link : new String[]{targetUrl, image == null ? null : image.getUrl()}) {
                if (link != null && !link.isEmpty()) {
                    body.append(body.length() > 0 ? "\n" : "").append(link);
                }
            }
            send.putExtra(Intent.EXTRA_TEXT, body.toString());
            send.putExtra(Intent.EXTRA_SUBJECT, title);
            send.setType("text/plain");
            if (image != null && image.getBitmap() != null) {
                File file = new File(activity.getExternalCacheDir(), "share_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    image.getBitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                send.setType("image/jpeg");
            }
            if (activity.getPackageManager().queryIntentActivities(send, 0).isEmpty()) {
                throw new IllegalStateException("no app can share to " + platform);
            }
            activity.startActivity(Intent.createChooser(send, title));
            if (listener != null) {
                // onResult fires once the chooser opens, before anything is shared, and onCancel
                // is never called.
                listener.onResult(platform);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
        }
    }
}
