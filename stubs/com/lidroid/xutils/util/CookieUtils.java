// Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's callers: a CookieStore kept in SharedPreferences.
package com.lidroid.xutils.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CookieUtils implements CookieStore {
    private final SharedPreferences prefs;

    public CookieUtils(Context context) {
        prefs = context.getSharedPreferences("xutils_cookies", Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        String key = cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
        Date e = cookie.getExpiryDate();
        if (cookie.isExpired(new Date())) {
            prefs.edit().remove(key).commit();
        } else {
            // Only name, value, domain, path and expiry are stored, so secure, version and other
            // attributes are lost, unlike Apache's BasicCookieStore, which keeps the Cookie
            // objects.
            prefs.edit().putString(key, s(cookie.getName()) + "\n" + s(cookie.getValue()) + "\n" + s(cookie.getDomain())
                    + "\n" + s(cookie.getPath()) + "\n" + (e == null ? "" : e.getTime())).commit();
        }
    }

    @Override
    public synchronized List<Cookie> getCookies() {
        List<Cookie> list = new ArrayList<Cookie>();
        for (Object v : prefs.getAll().values()) {
            String[] f = String.valueOf(v).split("\n", -1);
            if (f.length < 5) continue;
            BasicClientCookie c = new BasicClientCookie(f[0], f[1]);
            c.setDomain(f[2].length() == 0 ? null : f[2]);
            c.setPath(f[3].length() == 0 ? null : f[3]);
            c.setExpiryDate(f[4].length() == 0 ? null : new Date(Long.parseLong(f[4])));
            list.add(c);
        }
        return list;
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        boolean removed = false;
        for (Cookie c : getCookies()) {
            if (c.isExpired(date)) {
                prefs.edit().remove(c.getName() + "|" + c.getDomain() + "|" + c.getPath()).commit();
                removed = true;
            }
        }
        return removed;
    }

    @Override
    public synchronized void clear() {
        prefs.edit().clear().commit();
    }

    private static String s(String v) {
        return v == null ? "" : v;
    }
}
