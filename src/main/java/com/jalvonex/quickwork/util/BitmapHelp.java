/*
 * Decides per image whether to load a URL into an ImageView through a shared xUtils BitmapUtils or
 * to show the library's load-failed drawable instead. getBitmapUtils must run first, because it
 * stores the context and the preference helper in static fields that spareFlow reads. Each call to
 * it replaces both and builds a new BitmapUtils whose disk cache sits at the stored bitmap cache
 * path. spareFlow checks save mode first, then the show-image setting, then whether the network is
 * Wi-Fi.
 */
package com.jalvonex.quickwork.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class BitmapHelp {
    private static BitmapUtils bitmapUtils;
    private static Context appContext;
    private static boolean savemode;
    private static boolean showimage;
    private static boolean notwifisave;
    private static SharePreferenceUtil spUitl;

    private BitmapHelp() {
    };


    /**
     * 每次调用都会创建新的BitmapUtils
     *
     * @param context
     * @return
     */
    public static BitmapUtils getBitmapUtils(Context context) {
        appContext = context;
        spUitl = new SharePreferenceUtil(appContext);
        bitmapUtils = new BitmapUtils(appContext,
                getCacheRoot(appContext));
        return bitmapUtils;
    }

    private static String getCacheRoot(Context context) {
        SharePreferenceUtil spUtil = new SharePreferenceUtil(context);
        String root = spUtil.getBitmapCachePath();
        return root;
    }

    /**
     * 根据现在设置的默认Bitmap的状态来显示图片<br>
     * 如果是省流量模式，不加载，显示默认Bitmap<br>
     * 如果允许加载图片，不判断网络情况，直接加载<br>
     * 如果不允许加载图片，不在wifi状况下，显示默认Bitmap
     *
     *
     * @param bitmapUtils
     * @param imageView
     * @param url
     */
    public static void spareFlow(BitmapUtils bitmapUtils, ImageView imageView,
                                 String url) {
        // The three settings are read on every call, so a changed setting applies to the next
        // image without calling getBitmapUtils again.
        savemode = spUitl.getIsSaveModeStatus();
        showimage = spUitl.getIsShowImgStatus();
        notwifisave = spUitl.getIsNotWifiSaveStatus();

        BitmapDisplayConfig bd = new BitmapDisplayConfig();
        Drawable drawable = bd.getLoadFailedDrawable();

        if (savemode) {
            imageView.setImageDrawable(drawable);
        } else {
            if (showimage) {
                bitmapUtils.display(imageView, url);
            } else {
                // Example: with save mode off and show-image off, a Wi-Fi connection still loads
                // the URL, while any other network type shows the placeholder.
                if (NetworkUtil.getNetworkType(appContext) == ConnectivityManager.TYPE_WIFI) {
                    bitmapUtils.display(imageView, url);
                } else {
                    imageView.setImageDrawable(drawable);
                }
            }
        }

    }

}
