// Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's callers: an unconfigured display config.
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

public class BitmapDisplayConfig {

    // Nothing configures it, so there is no failure drawable.
    public Drawable getLoadFailedDrawable() {
        return null;
    }
}
