// Stand-in for Umeng share's UMImage: an image to share, from a bitmap, a file or a web address.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UMImage {
    private final Context context;
    private Bitmap bitmap;
    private File file;
    private String url;

    public UMImage(Context context, Bitmap bitmap) { this.context = context; this.bitmap = bitmap; }

    public UMImage(Context context, File file) { this.context = context; this.file = file; }

    public UMImage(Context context, String url) { this.context = context; this.url = url; }

    public String asUrlImage() { return url; }

    /** The image as a file (a bitmap is written to the cache folder first); null for a web address. */
    public File asFileImage() throws IOException {
        if (file == null && bitmap != null) {
            File dir = new File(context.getCacheDir(), "share");
            dir.mkdirs();
            file = new File(dir, "image_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return file;
    }
}
