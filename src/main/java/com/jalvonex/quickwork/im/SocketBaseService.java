/*
 * Base Android service that manages two connections: a relay link through FzClient and a socket
 * link through SocketClient. Relay messages reach a caller-supplied Handler as FZ_MSG messages. A
 * failed relay attempt schedules one ConnectAgainTask 30 seconds later, and isTaskIng keeps more
 * than one from being scheduled. A successful socket connect sends login and registration messages
 * and sets the static isSocketConnect flag, which SocketClient also reads and clears. Heartbeats
 * come from a Timer that posts TIME_TASK every 30 seconds while that flag holds, and from a
 * five-minute AlarmManager broadcast to HeartReceiver.
 */
package com.jalvonex.quickwork.im;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;

import com.jalvonex.quickwork.WelcomeActivity;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.MessageTempletManager;
import com.jalvonex.quickwork.manager.NoticeManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.manager.VersionManager;
import com.jalvonex.quickwork.receiver.HeartReceiver;
import com.jalvonex.quickwork.util.DateUtil;
import com.jalvonex.quickwork.util.NetworkUtil;
import com.jalvonex.quickwork.util.SharePreferenceUtil;
import com.jalvonex.quickwork.util.StringUtil;

import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi") public class SocketBaseService extends Service {
    /**
     * Assigned in initConnectFz1, so that method must run before reFzConnectThread, which calls it
     * without a null check.
     */
    protected FzClient fzClient;
    /**
     * Not assigned in this class, yet connetSocket calls initialize on it, so it must be set
     * before connetSocket runs.
     */
    protected SocketClient socketclient;
    protected TimerTask hearTask;
    /**
     * Holds the package versionName, or "0.0.0" if the lookup fails. It goes into the relay
     * request and into the heartbeat alarm extras.
     */
    protected String versionCode = "0.0.0";
    protected String ip1 = "relay1.example";
    protected String port1 = "80";
    /**
     * When true, the next successful relay connect sends "000003" + tempIp + "[\\f]" + tempPort
     * instead of the regular request. The finally block clears all three after each attempt.
     */
    protected boolean fromBadSocket = false;
    protected String tempIp = null;
    protected String tempPort = null;
    /**
     * While true, initConnectFz1 returns at once and a failed reconnect schedules no further task.
     */
    protected boolean isTaskIng = false;
    Timer timer = new Timer();

    public static final int FZ_MSG = 1;
    public static final int SOC_MSG = 2;
    public static final int TIME_TASK = 3;

    User user;
    public static String msgCurrentThreadId = null;

    /**
     * Shared with SocketClient: SocketClient.sendMsg writes only while it is true and clears it on
     * network loss, a write error or a slow write. The heartbeat task cancels itself once it turns
     * false.
     */
    public static boolean isSocketConnect = false;

    /**
     * Loads the current user. If it is null, both connect threads return without doing anything.
     */
    @Override public void onCreate() {
        super.onCreate();
        user = UserConfigManager.getInstance(this).queryByisCurrent();

        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo pi;
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            versionCode = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = "0.0.0";
        }
    }

    /**
     * Used only for the in-process heartbeat task, separate from the timer that drives connect
     * attempts.
     */
    protected final Timer socketHeartTimer = new Timer();

    /**
     * Shows a notification built from a random version template and opens WelcomeActivity when
     * tapped. If no template map is returned, nothing is shown.
     */
    public void handleNewVerion() {
        Intent in = new Intent(this, WelcomeActivity.class);
        Map<String, String> map = MessageTempletManager.getInstance(this).getRandomVersionMsg();
        if (map != null) {
            String title = map.get("title");
            String content = map.get("content");
            NoticeManager.getInstance(this).showDefaultNotification(title, content, in, 0);
        }
    }

    /**
     * Rebuilds the same PendingIntent as startAlarmTime (HeartReceiver, request code 0). Extras do
     * not affect matching, so this cancels that repeating alarm.
     */
    public void cannelAlarmTime(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, HeartReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(sender);
    }

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Compares the stored date with today's "yyyy-MM-dd". Only when they differ does it query
     * VersionManager, and it then saves today's date whatever the answer. A second call on the
     * same day returns false without querying.
     */
    public boolean isHasNewVersion() {
        SharePreferenceUtil sp = new SharePreferenceUtil(getApplicationContext());
        String tempStr = sp.getVersionDate();
        String currentDate = DateUtil.date2Str(new Date(), "yyyy-MM-dd");
        boolean hasNewVersion = false;
        // The version check runs at most once per day
        if (StringUtil.empty(tempStr) || !tempStr.equals(currentDate)) {
            hasNewVersion = VersionManager.getInstance(this).getNewVersion();
            sp.setVersionDate(currentDate);
        }
        return hasNewVersion;
    }

    /**
     * Returns without scheduling anything if a retry is already pending or there is no network.
     * Otherwise it clears the one-shot override, drops queued FZ_MSG messages, clears the client's
     * write buffer, installs the listener and runs the task after 1 second.
     */
    public void initConnectFz1(FzClientService.ConnectAgainTask task, final Handler handler) {
        if (isTaskIng) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }
        fromBadSocket = false;
        tempIp = null;
        tempPort = null;
        this.isTaskIng = false;
        if (handler != null) {
            handler.removeMessages(FZ_MSG);
        }
        fzClient = FzClient.getInstance(this);
        fzClient.clearBuff();
        fzClient.setMessageListener(new MessageListener() {

            @Override public void Message(String msgJson) {
                // Each relay message is wrapped as FZ_MSG under the key "msg", so it is handled on
                // the handler's thread.
                Message message = handler.obtainMessage();
                message.what = FZ_MSG;
                message.getData().putString("msg", msgJson);
                handler.sendMessage(message);
            }
        });

        timer.schedule(task, 1000);
    }

    /**
     * Runs one relay connect attempt on a new thread, using the user loaded in onCreate.
     */
    public void reFzConnectThread(final FzClientService.ConnectAgainTask connectAgainTask) {

        new Thread(new Runnable() {

            @Override public void run() {
                if (user == null) {
                    return;
                }
                try {
                    // When a new version is found, a notification is shown instead of connecting,
                    // and no retry is scheduled.
                    if (isHasNewVersion()) {
                        handleNewVerion();
                        fromBadSocket = false;
                        tempIp = null;
                        tempPort = null;
                        return;
                    }
                    // Always targets ip1:port1; for example, port1 "80" parses to 80.
                    fzClient.setHostIp(ip1);
                    fzClient.setHostListenningPort(Integer.parseInt(port1));
                    boolean connect = fzClient.initialize();
                    if (connect) {
                        if (fromBadSocket) {
                            fzClient.sendMsg("000003" + tempIp + "[\\f]" + tempPort);
                        } else {
                            fzClient.sendMsg(MsgSendUtil.getInstance(SocketBaseService.this).getReqBalence(user.getUserId(), NetworkUtil.getNetType(SocketBaseService.this) + "", versionCode));
                        }
                    } else {
                        // A failed connect becomes an exception so that the catch below handles it
                        // like any other error.
                        throw new Exception(SocketClient.CONNECT_AGAIN);
                    }
                } catch (Exception e) {
                    // Only the first failure schedules a retry, 30000 ms (30 s) later; later
                    // failures return here until something else runs the task.
                    if (isTaskIng) {
                        return;
                    }
                    isTaskIng = true;
                    timer.schedule(connectAgainTask, 30000);
                } finally {
                    fromBadSocket = false;
                    tempIp = null;
                    tempPort = null;
                }
            }

        }).start();
    }

    /**
     * On a new thread, opens socketclient with the host and port already set on it. On success it
     * marks the link connected, sends login and registration, then calls handleSuccess. Any
     * exception, including one from those sends, calls handleFail instead.
     */
    protected void connetSocket(final String ipx, final int portx, final String threadId, final FzClientService.CallBackConectSocket callback) {
        new Thread(new Runnable() {

            @Override public void run() {
                try {
                    if (user == null) {
                        msgCurrentThreadId = null;
                        return;
                    }

                    boolean connect = socketclient.initialize();
                    if (connect) {
                        // Set before the login sends, because SocketClient.sendMsg writes only
                        // while this flag is true.
                        isSocketConnect = true;
                        MsgSendUtil.getInstance(SocketBaseService.this).getLoginString(user.getUserId(), SocketBaseService.this);
                        MsgSendUtil.getInstance(SocketBaseService.this).getAppRegister(user);
                        callback.handleSuccess();
                    } else {
                        throw new Exception(SocketClient.CONNECT_AGAIN);
                    }

                } catch (Exception e) {
                    callback.handleFail();
                }
            }
        }).start();
    }

    /**
     * Cancels any earlier task so only one heartbeat runs. The new task first fires after 10 s,
     * then every 30 s, posting TIME_TASK with threadId and userId. If the link is down it cancels
     * itself, and only a new setUpTime call starts heartbeats again.
     */
    public void setUpTime(final String threadId, final String userId, final Handler handler) {
        if (hearTask != null) {
            hearTask.cancel();
        }

        hearTask = new TimerTask() {

            @Override public void run() {
                if (isSocketConnect) {
                    Message message = new Message();
                    message.what = TIME_TASK;
                    message.getData().putString("threadId", threadId);
                    message.getData().putString("userId", userId);
                    handler.sendMessage(message);
                } else {
                    cancel();
                }
            }
        };
        socketHeartTimer.schedule(hearTask, 10 * 1000, 30 * 1000);
    }

    public void startAlarmTime(Context context, String threadId, String userid) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, HeartReceiver.class);
        intent.putExtra("threadId", threadId);
        intent.putExtra("userId", userid);
        intent.putExtra("version", this.versionCode);
        // FLAG_CANCEL_CURRENT replaces any existing matching PendingIntent, so the alarm carries
        // the latest threadId, userId and version.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        long firstime = System.currentTimeMillis() + 40000;
        // First fires 40 s from now, then repeats every 300000 ms (5 min). RTC_WAKEUP wakes the
        // device for each one.
        am.setRepeating(AlarmManager.RTC_WAKEUP, firstime, 5 * 60 * 1000, sender);
    }

    public void closeFzConnect() {
        if (fzClient != null) {
            fzClient.clearBuff();
            fzClient.close();
        }
    }

    /**
     * Closes the socket link, then the relay link. Any exception is ignored.
     */
    public void closeAllSocket() {
        try {
            if (socketclient != null) {
                socketclient.close();
            }
            if (fzClient != null) {
                fzClient.clearBuff();
                fzClient.close();
            }
        } catch (Exception e) {
        }
    }
}
