// Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's callers: loads an http(s) or local image into an ImageView off the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;

public class BitmapUtils {
    private static final ExecutorService POOL = HttpUtils.pool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    // Url last asked for each view (main thread only), so a recycled view shows only its latest image.
    private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();
    private int loadingImage;
    private int failedImage;
    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

    /**
     * Unlike xUtils, which keeps memory and disk caches under diskCachePath, this ignores the path
     * and caches nothing, so each display loads the image again.
     */
    public BitmapUtils(Context context, String diskCachePath) {
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        failedImage = resId;
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
        return this;
    }

    public void display(final ImageView view, final String url) {
        if (url == null || url.length() == 0) {
            PENDING.remove(view);
            if (failedImage != 0) view.setImageResource(failedImage);
            return;
        }
        PENDING.put(view, url);
        if (loadingImage != 0) view.setImageResource(loadingImage);
        final int failed = failedImage;
        final Bitmap.Config config = bitmapConfig;
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap b = null;
                try {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inPreferredConfig = config;
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        HttpResponse r = HttpUtils.getInstance().client.execute(new HttpGet(url));
                        byte[] d = EntityUtils.toByteArray(r.getEntity());
                        if (r.getStatusLine().getStatusCode() < 300) b = BitmapFactory.decodeByteArray(d, 0, d.length, o);
                    } else {
                        b = BitmapFactory.decodeFile(url, o);
                    }
                } catch (Throwable ignored) {
                }
                final Bitmap bitmap = b;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(PENDING.get(view))) return;
                        PENDING.remove(view);
                        if (bitmap != null) view.setImageBitmap(bitmap);
                        else if (failed != 0) view.setImageResource(failed);
                    }
                });
            }
        });
    }
}
