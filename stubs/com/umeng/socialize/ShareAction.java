// Stand-in for Umeng share's ShareAction: hands text, link, file or image to Android's share sheet.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import androidx.core.content.FileProvider;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import java.io.File;
import java.net.URLConnection;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform = SHARE_MEDIA.MORE;
    private UMShareListener callback;
    private String text;
    private String subject;
    private File file;
    private UMImage image;
    private UMWeb web;

    public ShareAction(Activity activity) { this.activity = activity; }

    /** The share sheet lists the targets itself. */
    public ShareAction setDisplayList(SHARE_MEDIA... list) { return this; }

    public ShareAction setPlatform(SHARE_MEDIA platform) { this.platform = platform; return this; }

    public ShareAction setCallback(UMShareListener callback) { this.callback = callback; return this; }

    public ShareAction withText(String text) { this.text = text; return this; }

    public ShareAction withSubject(String subject) { this.subject = subject; return this; }

    public ShareAction withFile(File file) { this.file = file; return this; }

    public ShareAction withMedia(UMImage image) { this.image = image; return this; }

    public ShareAction withMedia(UMWeb web) { this.web = web; return this; }

    /**
     * Umeng's share board is skipped here, and Android's chooser opens at once.
     */
    public void open(ShareBoardConfig config) { share(); }

    /**
     * The platform only reaches the callbacks: this always opens Android's chooser, unlike Umeng,
     * which shares straight to that platform.
     */
    public void share() {
        if (callback != null) callback.onStart(platform);
        try {
            StringBuilder body = new StringBuilder();
            add(body, text);
            UMImage img = image;
            if (web != null) {
                add(body, web.getTitle());
                add(body, web.getDescription());
                add(body, web.toUrl());
                if (img == null) img = web.getThumbImage();
            }
            File stream = file != null ? file : img != null ? img.asFileImage() : null;
            if (web == null && img != null && stream == null) add(body, img.asUrlImage());
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
            if (stream != null) {
                String type = URLConnection.guessContentTypeFromName(stream.getName());
                send.setType(type != null ? type : "*/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String authority = PlatformConfig.wxFileProvider != null
                        ? PlatformConfig.wxFileProvider : activity.getPackageName() + ".fileprovider";
                send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, authority, stream));
            }
            if (body.length() > 0) send.putExtra(Intent.EXTRA_TEXT, body.toString());
            if (subject != null && !subject.isEmpty()) send.putExtra(Intent.EXTRA_SUBJECT, subject);
            activity.startActivity(Intent.createChooser(send, null));
            // onResult fires as soon as the chooser starts and onCancel never fires, whereas Umeng
            // reports the platform's actual outcome.
            if (callback != null) callback.onResult(platform);
        } catch (Exception e) {
            if (callback != null) callback.onError(platform, e);
        }
    }

    private static void add(StringBuilder body, String line) {
        if (line == null || line.isEmpty()) return;
        if (body.length() > 0) body.append('\n');
        body.append(line);
    }
}
