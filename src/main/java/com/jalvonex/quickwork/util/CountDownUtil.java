/*
 * Runs one shared countdown that writes the remaining time into a bound TextView as two digit
 * cells each for days, hours, minutes and seconds, with every digit on a yellow background.
 * getinstance creates the timer only on its first call and afterwards just rebinds the TextView
 * and Activity, so callers still have to start it themselves. When time runs out, the view shows
 * all zeros, the static isFinish flag turns true and, if the task list screen is on top,
 * TimeOverActivity opens once. State lives in static fields, so every screen sees the same timer.
 */
package com.jalvonex.quickwork.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.ui.studygod.TimeOverActivity;
import com.jalvonex.quickwork.view.TimeOverDialog;

public class CountDownUtil extends CountDownTimer {
    static TextView tv;
    static Activity mContext;
    public static boolean isFinish = false;
    public static boolean isShow = false;
    TimeOverDialog timeoutDialog;
    /**
     * Holds the remaining milliseconds alongside the timer. It is reset to the requested duration
     * on each getinstance call and lowered on every tick.
     */
    public static  long lastTime = 0;
    public static CountDownUtil countDownUtil;

    private CountDownUtil(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * Only the first call's durations take effect, since the instance is never rebuilt here; later
     * calls with a different millisInFuture still overwrite lastTime with it.
     */
    public static CountDownUtil getinstance(long millisInFuture, long countDownInterval,
                                            TextView tvs, Activity context) {
    	lastTime =millisInFuture; 
        if (countDownUtil == null) {
            countDownUtil = new CountDownUtil(millisInFuture, countDownInterval);
        }
        tv = tvs;
        mContext = context;
        return countDownUtil;
    }

    @Override
    public void onFinish() {
        // The zero string has the same layout that formatDuring produces, so the same span offsets
        // highlight its digit cells.
        if (tv != null) {
            String hms = " 0   0  天  0   0  时  0   0  分  0   0 秒 ";
            SpannableString builder1 = new SpannableString(hms);
            // Each span covers three characters centred on one digit: 0-3 wraps the first day
            // digit at index 1, 4-7 wraps the second at index 5, and the pairs for hours, minutes
            // and seconds follow the same pattern.
            builder1.setSpan(
                    new BackgroundColorSpan(mContext.getResources().getColor(
                            R.color.my_yellow)), 0, 3,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder1.setSpan(
                    new BackgroundColorSpan(mContext.getResources().getColor(
                            R.color.my_yellow)), 4, 7,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder1.setSpan(
                    new BackgroundColorSpan(mContext.getResources().getColor(
                            R.color.my_yellow)), 10, 13,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder1.setSpan(
                    new BackgroundColorSpan(mContext.getResources().getColor(
                            R.color.my_yellow)), 14, 17,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder1.setSpan(
                    new BackgroundColorSpan(mContext.getResources().getColor(
                            R.color.my_yellow)), 20, 23,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder1.setSpan(
                    new BackgroundColorSpan(mContext.getResources().getColor(
                            R.color.my_yellow)), 24, 27,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder1.setSpan(
                    new BackgroundColorSpan(mContext.getResources().getColor(
                            R.color.my_yellow)), 30, 33,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder1.setSpan(
                    new BackgroundColorSpan(mContext.getResources().getColor(
                            R.color.my_yellow)), 34, 37,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(builder1);
        }

        isFinish = true;
        // This check runs even with no TextView bound, so mContext must still be set when the
        // timer ends.
        if (Tools.getTopActivityName(mContext).equals(
        "com.jalvonex.quickwork.ui.studygod.InTaskXBListActivity")) {
            showTimeOut(mContext);
        }

    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onTick(long millisUntilFinished) {
    	// Lowers the value by a fixed 1000 whatever countDownInterval was passed.
    	lastTime -=1000;
        if (tv != null) {
            String hms = formatDuring(millisUntilFinished);
            SpannableString builder1 = new SpannableString(hms);
            builder1.setSpan(
                    new BackgroundColorSpan(mContext.getResources().getColor(
                            R.color.my_yellow)), 0, 3,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder1.setSpan(
                    new BackgroundColorSpan(mContext.getResources().getColor(
                            R.color.my_yellow)), 4, 7,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder1.setSpan(
                    new BackgroundColorSpan(mContext.getResources().getColor(
                            R.color.my_yellow)), 10, 13,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder1.setSpan(
                    new BackgroundColorSpan(mContext.getResources().getColor(
                            R.color.my_yellow)), 14, 17,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder1.setSpan(
                    new BackgroundColorSpan(mContext.getResources().getColor(
                            R.color.my_yellow)), 20, 23,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder1.setSpan(
                    new BackgroundColorSpan(mContext.getResources().getColor(
                            R.color.my_yellow)), 24, 27,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder1.setSpan(
                    new BackgroundColorSpan(mContext.getResources().getColor(
                            R.color.my_yellow)), 30, 33,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder1.setSpan(
                    new BackgroundColorSpan(mContext.getResources().getColor(
                            R.color.my_yellow)), 34, 37,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(builder1);
        }
    }

    /**
     * Splits milliseconds into whole days, hours, minutes and seconds and lays each out as two
     * digit characters separated by spaces and a unit sign. Example: 90061000 gives 1 day
     * (86400000); the 3661000 left gives 1 hour, the next 61000 gives 1 minute and the last 1000
     * gives 1 second, so every unit reads 0 then 1.
     */
    public static String formatDuring(long mss) {
        long days = mss / (1000 * 60 * 60 * 24);
        long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (mss % (1000 * 60)) / 1000;
        String d, h, m, s;
        if (days < 10) {
            d = "0" + days;
        } else {
            d = String.valueOf(days);
        }
        if (hours < 10) {
            h = "0" + hours;
        } else {
            h = String.valueOf(hours);
        }
        if (minutes < 10) {
            m = "0" + minutes;
        } else {
            m = String.valueOf(minutes);
        }
        if (seconds < 10) {
            s = "0" + seconds;
        } else {
            s = String.valueOf(seconds);
        }

        // Only the first two characters of each padded value are used, which keeps the fixed
        // 39-character layout that the span offsets rely on.
        return " " + d.substring(0, 1) + "   " + d.substring(1, 2) + "  天  "
                + h.substring(0, 1) + "   " + h.substring(1, 2) + "  时  "
                + m.substring(0, 1) + "   " + m.substring(1, 2) + "  分  "
                + s.substring(0, 1) + "   " + s.substring(1, 2) + " 秒 ";
    }
    public static boolean isTimeOut(){
       	 
    		 return isFinish;
    	 }
    /**
     * Starts TimeOverActivity with request code 1 and sets isShow, so further calls do nothing
     * until something clears the flag.
     */
    public static void showTimeOut(Activity activity) {
    	if(!isShow){
    		 Intent intent = new Intent(activity, TimeOverActivity.class);
    		 activity.startActivityForResult(intent, 1);
    		 isShow = true;
    	 
    	}	
    }
}
