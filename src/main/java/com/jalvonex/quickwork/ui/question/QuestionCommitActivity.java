/*
 * Shows a waiting screen after a question is submitted, looping two frame animations while it
 * waits for a broadcast that lists candidate user ids. On the first window focus, if the launching
 * intent allows pushing, it registers MySocketReceiver for "action_ask_back" and posts a
 * six-second timeout message; otherwise it shows the second container at once. A broadcast of "0"
 * leads to the no-one-found state, no sooner than six seconds after the start. Any other value
 * picks one id at random, and GetUserIconUri fetches that user's photo and alias over HTTP, then
 * reveals them after a randomized delay. The isreceived flag, shared by the handler timeout, the
 * receiver and the task, decides whether the timeout still acts.
 */
package com.jalvonex.quickwork.ui.question;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.config.Constant;
import com.jalvonex.quickwork.bean.im.SendHelp;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.MainActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.CircleImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionCommitActivity extends ActivitySupport implements
		View.OnClickListener {
	@ViewInject(R.id.bt_go_allques)
	private Button bt_go_allques;
	@ViewInject(R.id.bt_go_mine)
	private Button bt_go_mine;
	@ViewInject(R.id.bt_yes_iknow)
	private Button bt_yes_iknow;
	@ViewInject(R.id.rl_container)
	private RelativeLayout rl_container;
	@ViewInject(R.id.rl_container1)
	private RelativeLayout rl_container1;
	@ViewInject(R.id.rl_container2)
	private RelativeLayout rl_container2;
	@ViewInject(R.id.rl_bt_container)
	private RelativeLayout rl_bt_container;
	@ViewInject(R.id.commit_title_hint)
	private TextView commit_title_hint;
	@ViewInject(R.id.commit_tv_bottom)
	private TextView commit_tv_bottom;
	@ViewInject(R.id.commit_title_img)
	private ImageView commit_title_img;
	@ViewInject(R.id.ll_bottom_tv)
	private LinearLayout ll_bottom_tv;
	@ViewInject(R.id.tv_xueba_nick)
	private TextView tv_xueba_nick;

	/**
	 * Head container whose background switches to txy2 when stopAnimation posts message 1.
	 */
	private RelativeLayout commit_rl_center;
	/**
	 * Set when waiting begins; the receiver, the task and the JSON error path all measure elapsed
	 * time from it to enforce minimum display times.
	 */
	private long starttime;
	private Intent intent;
	/**
	 * Lets the setup in onWindowFocusChanged run only on the first focus change, since focus can
	 * change many times.
	 */
	private boolean isFirst;
	private BitmapUtils bitmapUtils;
	private Intent recIntent;
	private MainApplication app;
	private AnimationDrawable animationDrawable3;
	private CircleImageView headView;
	private ImageView ivAnimView;
	private AnimationDrawable animationDrawable;
	/**
	 * Set true by any broadcast, so message 2 switches to the no-one state only while it is false;
	 * the JSON error path resets it so a rescheduled timeout can act.
	 */
	private boolean isreceived;
	/**
	 * True only between registerReceiver and unregisterReceiver, so onDestroy skips unregistering
	 * on the non-push path where nothing was registered.
	 */
	private boolean hasregisted; // 简单的标志位
	private MySocketReceiver receiver;
	private String[] xuebalist;
	/**
	 * The single id picked from xuebalist, read by GetUserIconUri as the "ids" request parameter.
	 */
	private String showuser;
	public static final String TAG = "QuestionCommitActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_commit);
		ViewUtils.inject(this);
		recIntent = getIntent();
		isFirst = true;
		app = getMainApplication();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		receiver = new MySocketReceiver();
		// Sizes scale with screen width against a 720-pixel reference: a width of 1080 gives
		// 1080*146/720 = 219 for the circle box and 1080*106/720 = 159 for the animation strip
		// height.
		int wh = dm.widthPixels;
		double yuan_x_y = (wh + 0.0) * 146 / 720;
		double tt_x = (wh + 0.0) * 106 / 720;
		commit_rl_center = (RelativeLayout) findViewById(R.id.commit_rl_center);
		bt_go_allques.setOnClickListener(this);
		bt_go_mine.setOnClickListener(this);
		bt_yes_iknow.setOnClickListener(this);
		ivAnimView = (ImageView) findViewById(R.id.start1);

		headView = (CircleImageView) findViewById(R.id.headView);

		// The frame animation is set as the background first so that getBackground returns it for
		// the cast below; headView's background must already be an AnimationDrawable from the
		// layout.
		ivAnimView.setBackgroundResource(R.anim.frame_animation);
		Drawable backgroundObject;
		backgroundObject = ivAnimView.getBackground();
		animationDrawable = (AnimationDrawable) backgroundObject;
		Drawable backgroundObject3 = headView.getBackground();
		animationDrawable3 = (AnimationDrawable) backgroundObject3;
		View v = findViewById(R.id.test);
		// The existing params objects are changed in place, before the first layout pass, so no
		// setLayoutParams call follows.
		ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
		layoutParams.height = (int) yuan_x_y;
		layoutParams.width = wh;
		ViewGroup.LayoutParams ttlay = ivAnimView.getLayoutParams();
		ttlay.height = (int) tt_x;
		ttlay.width = wh;
		View headbox = findViewById(R.id.commit_rl_center);
		ViewGroup.LayoutParams headboxlay = headbox.getLayoutParams();
		headboxlay.height = (int) yuan_x_y;
		headboxlay.width = (int) yuan_x_y;
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		// head_default is shown while an icon loads and if loading fails.
		bitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);
		initView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch not consumed by a child view closes the screen.
		finish();
		return super.onTouchEvent(event);
	}

	private void initView() {
		commit_title_hint.setText(R.string.commit_title_hint1);
		commit_tv_bottom.setText(R.string.commit_bottom_hint2);
		// The row with the found user's nickname stays hidden until a user is shown.
		ll_bottom_tv.setVisibility(View.INVISIBLE);

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				commit_rl_center.setBackgroundResource(R.drawable.txy2);
				break;

			case 2:
				if (!isreceived) {
					noXuebaStopAnim();
				}
				break;

			default:
				break;

			}
		}
	};

	/**
	 * Resets the strip to its first frame. It is called from onDestroy and from both end states,
	 * so it can run more than once.
	 */
	private void stopAnimation() {
		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable.selectDrawable(0);
		}
		if (animationDrawable3 != null) {
			animationDrawable3.stop();
		}
		handler.sendEmptyMessage(1);
	}

	/**
	 * Stopping before starting makes each start begin from the first frame, and setOneShot(false)
	 * makes both animations loop.
	 */
	private void startAnimation() {
		animationDrawable.setOneShot(false);
		animationDrawable.stop();
		animationDrawable.start();
		animationDrawable3.setOneShot(false);
		animationDrawable3.stop();
		animationDrawable3.start();
	}

	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (isFirst) {
			isFirst = false;
			// A missing extra counts as pushable.
			boolean ispush = recIntent.getBooleanExtra("is_pushable", true);
			if (ispush) {
				rl_container1.setVisibility(View.VISIBLE);
				rl_container2.setVisibility(View.INVISIBLE);
				startAnimation();
				starttime = System.currentTimeMillis();
				SendHelp serializableExtra = (SendHelp) recIntent
						.getSerializableExtra("msgsendhelp");
				IntentFilter filter = new IntentFilter();
				filter.addAction("action_ask_back");
				// 注册广播
				registerReceiver(receiver, filter, Constant.APP_BROADCAST_PERMISSION, null);
				hasregisted = true;

				// If no broadcast arrives within six seconds, message 2 finds isreceived false and
				// shows the no-one state.
				handler.sendEmptyMessageDelayed(2, 6 * 1000);
			} else {
				rl_container1.setVisibility(View.INVISIBLE);
				rl_container2.setVisibility(View.VISIBLE);
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		// Unregisters before stopAnimation so that no late broadcast reaches a destroyed activity.
		if (hasregisted) {
			unregisterReceiver(receiver);// 取消广播监听
			hasregisted = false;
		}
		stopAnimation();
		super.onDestroy();

	}

	/**
	 * runOnUiThread lets this be called from the receiver's worker thread as well as from the main
	 * thread, where it runs at once.
	 */
	private void noXuebaStopAnim() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stopAnimation();
				ivAnimView.setBackgroundResource(R.drawable.r5);
				commit_tv_bottom.setText(R.string.commit_title_hint6);
				rl_bt_container.setVisibility(View.VISIBLE);
				commit_title_img.setBackgroundResource(R.drawable.hint_person2);
				headView.setImageResource(R.drawable.txh1);
			}
		});

	}

	class MySocketReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String list = intent.getStringExtra("mid_list");
			isreceived = true;
			LogUtil.i(TAG, "____________________________________________________________________收到广播");
			// Enforces a six-second minimum: a broadcast 2000 ms after start makes a worker sleep
			// 4000 ms before the no-one state, while one after 7000 ms shows it immediately.
			if ("0".equals(list)) {
				long currenttime = System.currentTimeMillis();
				final long detime = currenttime - starttime;
				if (detime < 6000.0) {
					new Thread() {
						public void run() {
							try {
								if (6000.0 - detime > 0) {
									Thread.sleep((long) (6000.0 - detime));
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							noXuebaStopAnim();
						};
					}.start();
				} else {
					noXuebaStopAnim();
				}
			} else {
				// For "12,34,56" there are three entries, and nextInt(3) picks index 0, 1 or 2.
				xuebalist = list.split(",");
				int len = xuebalist.length;
				Random random = new Random();
				int rannum = random.nextInt(len);
				showuser = xuebalist[rannum];
				// The task takes no arguments and reads showuser instead.
				new GetUserIconUri().execute();
			}
		}
	}

	/**
	 * 根据多个用户id取学霸信息
	 */
	class GetUserIconUri extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("ids", showuser);

			HttpResponse response = HttpUtils.getInstance().sendHttpGet(
					"http://api.example/User/getUserByIds", map, false);
			if (response != null
					&& response.getStatusLine().getStatusCode() == 200) {
				try {
					return EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (Exception e) {
					LogUtil.i(TAG, "解析网络出错");
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {

			// A null or empty result shows the no-one-found state. isreceived stays true, so the
			// timeout will not change it.
			if (result == null || "".equals(result)) {
				noXuebaStopAnim();
				return;
			}
			try {
				// Only the first user in the returned array is used; a missing key throws
				// JSONException, handled below.
				JSONObject obj = new JSONArray(result).getJSONObject(0);
				final String iconurl = obj.getString("P_photo");
				final String nickname = obj.getString("P_alias");
				long currenttime = System.currentTimeMillis();
				final long detime = currenttime - starttime;
				long time = 0;
				int no = 3;
				// Draws whole seconds until at least three: nextInt(5) gives 0 to 4, so only 3 or
				// 4 end the loop, giving 3000 or 4000 ms.
				while (time < no * 1000) {
					Random random = new Random();
					int flag = random.nextInt(no + 2);
					time = flag * 1000;
				}
				final long ftime = time;
				// If less time has passed than the drawn delay, a worker waits the difference; for
				// example, 1200 ms elapsed against 4000 means a 2800 ms sleep before the UI
				// update.
				if (detime < ftime) {
					new Thread() {
						public void run() {
							try {
								if (ftime - detime > 0) {
									Thread.sleep(ftime - detime);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Spaces are stripped from the icon URL and it goes through
									// StringUtil.BigConvertSmall before loading.
									bitmapUtils.display(headView, StringUtil
											.BigConvertSmall(iconurl.replace(
													" ", "")));
									tv_xueba_nick.setText(nickname);
									stopAnimation();
									ivAnimView
											.setBackgroundResource(R.drawable.r5);
									commit_tv_bottom.setVisibility(View.GONE);
									rl_bt_container.setVisibility(View.VISIBLE);
									ll_bottom_tv.setVisibility(View.VISIBLE);
									commit_title_img
											.setBackgroundResource(R.drawable.hint_person2);
									commit_title_hint.setText(R.string.commit_yes_find);
								}
							});
						};
					}.start();
				} else {
					// Same reveal as the delayed branch, done directly because onPostExecute
					// already runs on the main thread.
					bitmapUtils.display(headView, StringUtil
							.BigConvertSmall(iconurl.replace(" ", "")));
					tv_xueba_nick.setText(nickname);
					stopAnimation();
					ivAnimView.setBackgroundResource(R.drawable.r5);
					commit_tv_bottom.setVisibility(View.GONE);
					rl_bt_container.setVisibility(View.VISIBLE);
					ll_bottom_tv.setVisibility(View.VISIBLE);
					commit_title_img
							.setBackgroundResource(R.drawable.hint_person2);
					commit_title_hint.setText(R.string.commit_yes_find);
				}
			} catch (JSONException e) {
				LogUtil.i(TAG, "JSON解析错误");
				e.printStackTrace();
				// Within six seconds, isreceived is cleared and the timeout is rescheduled for the
				// remaining time; for example, 2500 ms elapsed gives message 2 after 3500 ms.
				// After six seconds, the no-one state shows at once.
				long currenttime = System.currentTimeMillis();
				final long detime = currenttime - starttime;
				if (detime < 6000) {
					isreceived = false;
					handler.sendEmptyMessageDelayed(2, 6000 - detime);
				} else {
					noXuebaStopAnim();
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_go_allques:
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("FRAG_WHICH", 0);
			startActivity(intent);
			finish();
			break;
		case R.id.bt_go_mine:
			intent = new Intent(this, MyQuesDetailActivity.class);
			intent.putExtra("FRAG_WHICH", 4);
			intent.putExtra("qId", recIntent.getStringExtra("qId"));
			intent.putExtra("key_m_id", recIntent.getStringExtra("key_m_id"));
			startActivity(intent);
			finish();
			break;
		case R.id.bt_yes_iknow:
			finish();
			break;
		default:
			break;
		}
	}
}
