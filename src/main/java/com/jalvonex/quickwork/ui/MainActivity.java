package com.jalvonex.quickwork.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.h3c.avoidUninstall.QuickWorkAvoidUninstall;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.Constant;
import com.jalvonex.quickwork.im.FzClientService;
import com.jalvonex.quickwork.im.MiMessageReceiver;
import com.jalvonex.quickwork.im.MsgSharePrerence;
import com.jalvonex.quickwork.im.Utils;
import com.jalvonex.quickwork.manager.H5ConfigManager;
import com.jalvonex.quickwork.manager.MsgSetManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.task.BaiduCountTask;
import com.jalvonex.quickwork.ui.discover.FindFragment;
import com.jalvonex.quickwork.ui.msg.MsgFragment;
import com.jalvonex.quickwork.ui.question.AnswerHomeFrag;
import com.jalvonex.quickwork.ui.question.QuizFragment;
import com.jalvonex.quickwork.ui.user.MyCenterFrag;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.DateUtil;
import com.jalvonex.quickwork.util.DeviceUuidFactory;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.Tools;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MainActivity extends ActivitySupport {
	private static final String TAG = "MainActivity";

	private static Boolean isQuit = false;

	public static MainActivity mainActivity;

	private Context context = this;

	private ViewPager mPager;
	private ArrayList<Fragment> fragmentList;

	private LinearLayout i_answer, ask, messagex, mine, find;
	private ImageView iv_i_answer, iv_ask, iv_message, iv_mine, iv_find;
	private TextView tv_i_answer, tv_ask, tv_message, tv_find, tv_mine;

	private RelativeLayout bottomBar;

	private boolean isFromCreate;
	private ChangeFrag change;
	private static int currentIndex = 0;

	private AnswerHomeFrag answerFragment;
	private QuizFragment quizFragment;
	private MyCenterFrag myCenterFrag;
	private MsgFragment msgFragment;
	private FindFragment findFragment;

	private static ExecutorService executorService;
	private TextView paopao;
	private HttpHandler updatePaoPaoHandler;

	private UserConfigManager dao;

	private User user;

	public void initXGPush() {
		Context context = getApplicationContext();
		XGPushManager.registerPush(context, user.getUserId(),
				new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						Log.d("TPush", "注册成功，设备token为：" + data);
						// The push type is saved in both stores before the restart, so the new
						// FzClientService instance sees type 2.
						MsgSharePrerence.getInstance(MainActivity.this)
								.savePushType(2);
						MsgSetManager.getInstance(MainActivity.this)
								.setPushType("2");
						stopService(new Intent(MainActivity.this,
								FzClientService.class));
						startService(new Intent(MainActivity.this,
								FzClientService.class));
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
					}
				});

	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void initMIPush() {

		MiPushClient.registerPush(this, "2882303761517242751", "5711724292751");

		LoggerInterface newLogger = new LoggerInterface() {

			@Override
			public void setTag(String tag) {
				// ignore
			}

			@Override
			public void log(String content, Throwable t) {
			}

			@Override
			public void log(String content) {
			}
		};
		Logger.setLogger(this, newLogger);
		// The handler is static and created only once, and getHandler hands out the same instance.
		if (handler == null) {
			handler = new MiMessageReceiver.DemoHandler(getApplicationContext());
		}
		// The user id is used as the alias, so pushes can be addressed to the logged-in user.
		String alias = MainApplication.getInstance().getUser_2().getUserId();
		MiPushClient.setAlias(context, alias, null);
	}

	/**
	 * Runs getprop and returns the first line of its output. Returns null when the process cannot
	 * be read or prints nothing.
	 */
	public static String getSystemProperty(String propName) {
		String line;
		BufferedReader input = null;
		try {
			Process p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()),
					1024);
			line = input.readLine();
			input.close();
		} catch (IOException e) {
			Log.e(TAG, "Unable to read sysprop " + propName, e);
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.e(TAG, "Exception while closing InputStream", e);
				}
			}
		}
		return line;
	}

	/**
	 * Returns true only when this pid belongs to the process named after the package, the main
	 * process. It returns false in any other process of the app.
	 */
	private boolean shouldInit() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	private static MiMessageReceiver.DemoHandler handler = null;

	public static MiMessageReceiver.DemoHandler getHandler() {
		return handler;
	}

	public static List<String> logList = new ArrayList<String>();

	/**
	 * Log entries are joined with a blank line between them and written as one log message.
	 */
	public void refreshLogInfo() {
		String allLog = "";
		for (String log : logList) {
			allLog = allLog + log + "\n\n";
		}
		LogUtil.d("com.xiaomi.mipushdemo", "小米推送信息 : " + allLog);
	}

	public void refreshPushState(boolean pushOpen) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main);
		dao = UserConfigManager.getInstance(context);
		user = dao.queryByisCurrent();
		// This static field always points to the most recently created instance.
		mainActivity = this;
		initView();
		isFromCreate = true;
		executorService = Executors.newFixedThreadPool(10);
		InitTextView();
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentList = new ArrayList<Fragment>();
		// On recreation the fragments come back under their class names as keys. These keys must
		// match the ones written in onSaveInstanceState.
		if (savedInstanceState == null) {
			answerFragment = (AnswerHomeFrag) AnswerHomeFrag.instantiate(this,
					AnswerHomeFrag.class.getName());
			quizFragment = (QuizFragment) QuizFragment.instantiate(this,
					QuizFragment.class.getName());
			myCenterFrag = (MyCenterFrag) MyCenterFrag.instantiate(this,
					MyCenterFrag.class.getName());
			msgFragment = (MsgFragment) MsgFragment.instantiate(this,
					MsgFragment.class.getName());
			findFragment = (FindFragment) FindFragment.instantiate(this,
					FindFragment.class.getName());
		} else {
			quizFragment = (QuizFragment) getSupportFragmentManager()
					.getFragment(savedInstanceState,
							QuizFragment.class.getName());
			myCenterFrag = (MyCenterFrag) getSupportFragmentManager()
					.getFragment(savedInstanceState,
							MyCenterFrag.class.getName());
			msgFragment = (MsgFragment) getSupportFragmentManager()
					.getFragment(savedInstanceState,
							MsgFragment.class.getName());
			findFragment = (FindFragment) getSupportFragmentManager()
					.getFragment(savedInstanceState,
							FindFragment.class.getName());
			answerFragment = (AnswerHomeFrag) getSupportFragmentManager()
					.getFragment(savedInstanceState,
							AnswerHomeFrag.class.getName());
		}
		// The list order fixes the page indices: 0 answer, 1 quiz, 2 find, 3 message, 4 mine. The
		// cases in onPageSelected, the MyOnClickListener indices and the FRAG_WHICH extra all
		// depend on this order.
		fragmentList.add(answerFragment);
		fragmentList.add(quizFragment);
		fragmentList.add(findFragment);
		fragmentList.add(msgFragment);
		fragmentList.add(myCenterFrag);
		change = new ChangeFrag();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalvonex.changefrag");
		filter.addAction("action_new_msg");
		registerReceiver(change, filter, Constant.APP_BROADCAST_PERMISSION, null);
		mPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// A limit of 5 keeps all five pages alive, so switching tabs never recreates a fragment.
		mPager.setOffscreenPageLimit(5);
		// The start page comes from the launching intent and defaults to 0. The page-change
		// listener is already attached, so any index other than 0 also moves the tab highlight.
		currentIndex = getIntent().getIntExtra("FRAG_WHICH", 0);
		mPager.setCurrentItem(currentIndex);
		if (getIntent().getBooleanExtra("login", false)) {
			setUpBalence();
		}

		String device = android.os.Build.MODEL;// 手机型号
		// The uninstall-feedback hook is set up on every device model except the one named here.
		if (!"HUAWEI HN3-U01".equals(device)) {
			popupuninstallfeedback();
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putFragment throws for a fragment that is not currently added. The catch lets saving
		// finish, but any keys after the failing one are not written.
		try {
			getSupportFragmentManager().putFragment(outState,
					AnswerHomeFrag.class.getName(), answerFragment);
			getSupportFragmentManager().putFragment(outState,
					QuizFragment.class.getName(), quizFragment);
			getSupportFragmentManager().putFragment(outState,
					MsgFragment.class.getName(), msgFragment);
			getSupportFragmentManager().putFragment(outState,
					MyCenterFrag.class.getName(), myCenterFrag);
			getSupportFragmentManager().putFragment(outState,
					FindFragment.class.getName(), findFragment);
		} catch (Exception e) {
		}
	}

	/**
	 * Pages are served straight from fragmentList, so the page count equals the list size.
	 */
	public class MyViewPagerAdapter extends FragmentPagerAdapter {
		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentList.get(arg0);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}
	}

	public void setUpBalence() {
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
			int pushType = -1;

			@Override
			protected String doInBackground(String... params) {
				// The push type is reset to -1 before the service restarts. A registration
				// callback later stores the channel actually chosen, such as 2 for XG.
				MsgSharePrerence.getInstance(MainActivity.this).savePushType(-1);
				stopService(new Intent(getApplicationContext(),
						FzClientService.class));
				Intent in = new Intent(MainActivity.this, FzClientService.class);
				startService(in);
				pushType = UserConfigManager.getInstance(context)
						.getUserInfoInQuiz();
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// On devices where MIUI push applies, that takes priority, and the push type
				// stored for the user is not consulted.
				if (MiPushClient.shouldUseMIUIPush(MainActivity.this)) {
					initMIPush();
				} else {
					switch (pushType) {
					case 1:
						initWithApiKey();
						break;

					case 2:
						initXGPush();
						break;
					default:
						// Users with no stored push type are split between the two services: draws
						// of 2 or less use the API-key push and all others use XG push.
						int i = Tools.getRandom(9);
						if (i <= 2) {
							initWithApiKey();
						} else {
							initXGPush();
						}
						break;
					}
					super.onPostExecute(result);
				}
			}
		};
		task.execute();
	}

	private void initView() {
		mPager = (ViewPager) findViewById(R.id.vPager);

		i_answer = (LinearLayout) findViewById(R.id.i_answer);
		ask = (LinearLayout) findViewById(R.id.ask);
		messagex = (LinearLayout) findViewById(R.id.messagex);
		mine = (LinearLayout) findViewById(R.id.mine);
		find = (LinearLayout) findViewById(R.id.find);

		iv_i_answer = (ImageView) findViewById(R.id.iv_i_answer);
		iv_ask = (ImageView) findViewById(R.id.iv_ask);
		iv_message = (ImageView) findViewById(R.id.iv_message);
		iv_find = (ImageView) findViewById(R.id.iv_find);
		iv_mine = (ImageView) findViewById(R.id.iv_mine);

		tv_i_answer = (TextView) findViewById(R.id.tv_i_answer);
		tv_ask = (TextView) findViewById(R.id.tv_ask);
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_find = (TextView) findViewById(R.id.tv_find);
		tv_mine = (TextView) findViewById(R.id.tv_mine);

		bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);

		paopao = (TextView) findViewById(R.id.paopao);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			currentIndex = position;
			// All tabs are cleared before one is selected, so exactly one tab stays highlighted.
			resetBottomColor();
			switch (position) {
			case 0:
				StatService.onEvent(MainActivity.this, "home_myAnswer_id",
						"首页-底部导航我回答");
				iv_i_answer.setSelected(true);
				tv_i_answer.setSelected(true);
				break;
			case 1:
				StatService.onEvent(MainActivity.this, "home_myQuestion_id",
						"首页-底部导航我提问");
				BaiduCountTask baiduCountTask = new BaiduCountTask();
				baiduCountTask.execute("clickask");
				iv_ask.setSelected(true);
				tv_ask.setSelected(true);
				break;
			case 2:
				StatService.onEvent(MainActivity.this, "home_find_id",
						"首页-底部导航发现");
				iv_find.setSelected(true);
				tv_find.setSelected(true);
				break;
			case 3:
				StatService.onEvent(MainActivity.this,
						"home_message_id", "首页-底部导航消息");
				iv_message.setSelected(true);
				tv_message.setSelected(true);
				break;
			case 4:
				StatService.onEvent(MainActivity.this, "home_userInfo_id",
						"首页-底部导航我的信息");
				iv_mine.setSelected(true);
				tv_mine.setSelected(true);
				sendBroadcast(new Intent(Constant.ACTION_CLICK_TAB_CENTER));
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * Each bottom tab switches the pager to the page index it was created with.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	@Override
	protected void onResumeFragments() {
		// currentIndex is static, so the last selected page is reapplied after the activity is
		// recreated.
		mPager.setCurrentItem(currentIndex);
		updatePaoPao();
		super.onResumeFragments();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshLogInfo();
		// With no logged-in user this opens the login screen and finishes. The rest of onResume
		// still runs.
		User user = mainApplication.getUser_2();
		if (user == null) {
			Intent welcomeIntent = new Intent(this, LoginActivity.class);
			startActivity(welcomeIntent);
			this.finish();
		}

		// The H5 config is fetched at most once per calendar day. A stored date in "yyyy-MM-dd"
		// form that differs from today, or no stored date, triggers a background fetch.
		String currentDate = DateUtil.date2Str(new Date(), "yyyy-MM-dd");
		if (spUtil.getH5Date() == null
				|| !currentDate.equals(spUtil.getH5Date())) {
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					H5ConfigManager.getInstance(MainActivity.this)
							.getH5ConfigFromWeb();
					return null;
				}

			}.execute();
		}
	}

	@Override
	public void onDestroy() {
		// This removes the receiver registered in onCreate.
		unregisterReceiver(change);
		timerClick.cancel();
		timer.cancel();
		MainActivity.isQuit = false;
		super.onDestroy();
	}

	class ChangeFrag extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only new-message broadcasts refresh the badge.
			if(intent.getAction().equals("action_new_msg")){
				updatePaoPao();
			}
		}
	}

	private void popupuninstallfeedback() {
		// The report URL carries the device UUID and the current user id. The user id is null when
		// no current user is stored.
		User user = dao.queryByisCurrent();
		String userid = null;
		if (user != null)
			userid = user.getUserId();

		DeviceUuidFactory factory = new DeviceUuidFactory(context);

		String uuid = factory.getDeviceUuid().toString();
		String sdkinfo = android.os.Build.VERSION.SDK;
		Integer sdkint = null;
		if (sdkinfo != null) {
			try {
				sdkint = Integer.parseInt(sdkinfo);
			} catch (Exception e) {
			}
		}
		// getUserSerial reaches Process.myUserHandle and getSerialNumberForUser by reflection, and
		// these exist from API level 17.
		if (sdkint >= 8 && android.os.Build.VERSION.SDK_INT >= 17)
			QuickWorkAvoidUninstall.getInstance().init(
					getUserSerial(),
					"http://homework.example/Iteration/Comm/smUnload?phoneid="
							+ uuid + "&mfgid=" + userid);
	}

	/**
	 * Returns the serial number of the current user as a decimal string. It returns null when the
	 * user service is absent or any reflective lookup or call fails.
	 */
	private String getUserSerial() {
		Object userManager = getSystemService(Context.USER_SERVICE);
		if (null == userManager) {
			Log.e(TAG, "userManager not exsit !!!");
			return null;
		}

		try {
			Method myUserHandleMethod = android.os.Process.class.getMethod(
					"myUserHandle", (Class<?>[]) null);
			Object myUserHandle = myUserHandleMethod.invoke(
					android.os.Process.class, (Object[]) null);

			Method getSerialNumberForUser = userManager.getClass().getMethod(
					"getSerialNumberForUser", myUserHandle.getClass());
			long userSerial = (Long) getSerialNumberForUser.invoke(userManager,
					myUserHandle);
			return String.valueOf(userSerial);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "", e);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "", e);
		} catch (IllegalAccessException e) {
			Log.e(TAG, "", e);
		} catch (InvocationTargetException e) {
			Log.e(TAG, "", e);
		}
		return null;
	}

	private void InitTextView() {
		i_answer.setOnClickListener(new MyOnClickListener(0));
		messagex.setOnClickListener(new MyOnClickListener(3));
		ask.setOnClickListener(new MyOnClickListener(1));
		find.setOnClickListener(new MyOnClickListener(2));
		mine.setOnClickListener(new MyOnClickListener(4));

		// Tab 0 is highlighted to match the default page. onPageSelected corrects it when another
		// page is shown.
		iv_i_answer.setSelected(true);
		tv_i_answer.setSelected(true);
	}

	private void resetBottomColor() {
		iv_i_answer.setSelected(false);
		iv_message.setSelected(false);
		iv_ask.setSelected(false);
		iv_find.setSelected(false);
		iv_mine.setSelected(false);

		tv_i_answer.setSelected(false);
		tv_message.setSelected(false);
		tv_ask.setSelected(false);
		tv_find.setSelected(false);
		tv_mine.setSelected(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first back press arms a 2-second window. A second press within that window sends
			// the user to the home screen instead of finishing this activity.
			if (!MainActivity.isQuit) {
				MainActivity.isQuit = true;
				CustomToast.showToast(getBaseContext(), "再次点击确定退出软件",
						Toast.LENGTH_SHORT);
				TimerTask task = null;
				task = new TimerTask() {
					@Override
					public void run() {
						MainActivity.isQuit = false;
					}
				};
				timer.schedule(task, 2000);
			} else {
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setAction(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
			}
		}
		return false;
	}

	private final Timer timerClick = new Timer();
	private Timer timer = new Timer();

	private boolean notSupportKeyCodeBack() {
		if ("3GW100".equals(android.os.Build.MODEL)
				|| "3GW101".equals(android.os.Build.MODEL)
				|| "3GC101".equals(android.os.Build.MODEL))
			return true;
		else
			return false;
	}

	/**
	 * The badge is refreshed only when a connection exists. Any request still running is
	 * cancelled, so only the latest response updates the badge.
	 */
	private void updatePaoPao() {
		if (!hasInternetConnected())
			return;
		HttpUtils httpTools = HttpUtils.getInstance();
		if (updatePaoPaoHandler != null && !updatePaoPaoHandler.isCancelled()) {
			updatePaoPaoHandler.cancel(true);
		}
		updatePaoPaoHandler = httpTools.send(HttpRequest.HttpMethod.GET,
				"http://homework.example/Iteration/Message/GetMessageTotCount",
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (!validateSession(result))
							return;
						try {
							JSONObject ob = new JSONObject(result);
							String status = ob.getString("status");
							if ("1-001".equals(status)) {
								int x = Integer
										.parseInt(ob.getString("result"));
								// Counts above 99 are capped in the text, so 150 shows as "99+". A
								// zero count, any other status or a parse error hides the badge.
								if (x > 0) {
									paopao.setText(x > 99 ? "99+" : x + "");
									paopao.setVisibility(View.VISIBLE);
								} else {
									paopao.setVisibility(View.GONE);
								}
							} else {
								paopao.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							paopao.setVisibility(View.GONE);
						} finally {
							updatePaoPaoHandler.cancel(true);
						}
					}

					@Override
					public void onFailure(HttpException error, String errMsg) {
						updatePaoPaoHandler.cancel(true);
					}
				});
	}

	private void initWithApiKey() {

		// Baidu push is always stopped first. It is restarted with the api_key meta value only
		// when Utils.hasBind reports no existing binding.
		PushManager.stopWork(getApplicationContext());

		if (!Utils.hasBind(getApplicationContext())) {
			PushManager.startWork(getApplicationContext(),
					0,
					Utils.getMetaValue(getApplicationContext(), "api_key"));
		}

	}
}
