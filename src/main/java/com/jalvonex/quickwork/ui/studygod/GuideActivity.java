/*
 * Runs the first guide page, where horizontal swipes or an arrow tap turn the GodInsGroupPerson
 * dial between 0 and -90 degrees while the GodInsGroupAll page scrolls in step. startLast holds
 * the angle shared by the touch handler, the arrow and both rotationImages methods. On API 11 and
 * up it changes only on the arrow tap or on release, when the dial snaps to 0 or -90. Submitting
 * posts the trimmed manifesto and, on a success status, opens SearchRivalActivity and closes this
 * screen.
 */
package com.jalvonex.quickwork.ui.studygod;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.FastClickUtils;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引导页1-搜索对手
 */
public class GuideActivity extends ActivitySupport implements View.OnClickListener {
	/**
	 * X of the finger at ACTION_DOWN; every move and the release measure their drag from it.
	 */
	private int startx;
	private int startC;
	/**
	 * Angle the dial last settled at, kept within -90 to 0.
	 */
	private int startLast = 0;
	int screenwidth;
	private GodInsGroupPerson welcome;
	GodInsGroupAll framentAll;
	/**
	 * Drag pixels per degree of turn: 3, or 4 on screens wider than 480 pixels.
	 */
	int circleStand = 3;
	View rightArrow;
	EditText rivalET;
	Button searchBtn;
	TextView textViewGuid1;

	@TargetApi(11)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xueba_guide);
		framentAll = (GodInsGroupAll) findViewById(R.id.scroll1);
		welcome = (GodInsGroupPerson) findViewById(R.id.welcome_container);
		screenwidth = getPhoneWith();
		if (screenwidth > 480) {
			circleStand = 4;
		}
		welcome.getLayoutParams().width = getPhoneHeight() * 2 + screenwidth;
		welcome.getLayoutParams().height = getPhoneHeight() * 2 + screenwidth;
		if (Build.VERSION.SDK_INT >= 11) {
			// The pivot sits half a width below the bottom edge, e.g. (240, 1040) on 480x800, the
			// centre about which the second picture was placed.
			welcome.setPivotX(getPhoneWith() / 2);
			welcome.setPivotY(getPhoneHeight() + getPhoneWith() / 2);
		}
		setCloudAnimation();
		initPageView();
	}

	private void setCloudAnimation() {
		ImageView cloadImg = (ImageView) findViewById(R.id.anim_cloud);
		// The cloud drifts between -width/24 and +width/24, e.g. ±20 px on a 480 screen, taking 3
		// s each way and reversing forever.
		int maxX = (int)(screenwidth / 24F);
		TranslateAnimation animation = new TranslateAnimation(0-maxX, maxX, 0f, 0f);
		animation.setDuration(3000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		cloadImg.setAnimation(animation);
	}

	private void initPageView() {
		rightArrow = framentAll.findViewById(R.id.right_arr);
		rightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Below API 11 this animates from the current angle by the step still needed to
				// reach -90; startLast is set afterwards.
				if (Build.VERSION.SDK_INT < 11) {
					rotationImages(0, -90 - startLast);
				} else {
					rotationImages(-90);
				}
				StatService.onEvent(GuideActivity.this, "xb_guide1_arrow",
						"学霸-引导页1-箭头点击");
				startLast = -90;
			}
		});

		rivalET = (EditText) framentAll.findViewById(R.id.guide_2_up_ev);
		// Prefills the box with the xb_rival entry at the index that Tools.getRandom(32) returns.
		rivalET.setText(getResources().getStringArray(R.array.xb_rival)[Tools
				.getRandom(32)]);
		rivalET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only warns with a toast once the text reaches 15 characters; nothing here cuts
				// the text.
				if (rivalET.getText().length() >= 15) {
					CustomToast.showToast(GuideActivity.this, "宣言不能超过15个字哦",
							Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		searchBtn = (Button) framentAll.findViewById(R.id.search_rival);
		searchBtn.setOnClickListener(this);
		rivalET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (EditorInfo.IME_ACTION_DONE == actionId
						|| (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
					if (actionId == EditorInfo.IME_ACTION_DONE) {

						LogUtil.i("ting", "----------------");
					}
				}
				// Returns true for every editor action, so each one is consumed; Done only writes
				// a log line.
				return true;
			}
		});
	}

	// 左右滑动时旋转转盘并同步滚动页面
	@SuppressLint("ShowToast")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int currentxx;
		int deltaxx;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startx = (int) event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int currentx = (int) event.getX();
			int deltax = currentx - startx;
			if (deltax != 0) {
				// Integer division toward zero, then the sign is restored: a drag of -200 with
				// circleStand 4 gives -50, and a drag shorter than circleStand pixels gives 0.
				startC = Math.abs(deltax / circleStand);
				if (deltax < 0) {
					startC = 0 - startC;
				}
				// Below API 11 each move animates from startLast and adds the step to it, clamping
				// at 0 and -90.
				if (Build.VERSION.SDK_INT < 11) {
					if (startC == 0) {
						break;
					}
					if (startC > 0 && startLast == 0) {
						break;
					}
					if (startC < 0 && startLast == -90) {
						break;
					}
					if (startC < 0) {
						if (startC + startLast <= -90) {
							// For startLast in -90..0 the remainder equals startLast, so the step
							// stops at -90: startLast -60 with a step of -50 becomes a step of
							// -30.
							startC = -90 - startLast % (-90);
						}
					} else {
						if (startC + startLast >= 0) {
							startC = 0 - startLast;
						}
					}
					rotationImages(startLast, startC);
					startLast = startLast + startC;
				} else {
					// On API 11 and up the dial shows startLast plus the step, clamped to -90..0,
					// while startLast itself waits for the release.
					if (deltax > 0) {
						if (startLast == 0) {
							break;
						}
					} else {
						if (startLast == -90) {
							break;
						}
					}
					if (startC + startLast <= -90) {
						rotationImages(-90);
						break;
					}
					if (startC + startLast > 0) {
						rotationImages(0);
						break;
					}
					rotationImages(startC + startLast);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Snaps on release: a drag of at least a quarter width (120 px on 480) flips between 0
			// and -90, and a shorter one returns to startLast. Only rightward drags log the scroll
			// event.
			if (Build.VERSION.SDK_INT >= 11) {
				currentxx = (int) event.getX();
				deltaxx = currentxx - startx;
				if (deltaxx != 0) {
					int standInt = (int) (getPhoneWith() / 4F);
					if (deltaxx > 0) {
						if (startLast == 0) {
							startLast = 0;
						} else {
							if (deltaxx >= standInt && startLast == -90) {
								startLast = 0;
							} else {
								if (deltaxx < standInt && startLast == -90) {
									startLast = -90;
								}
							}
						}
						StatService.onEvent(GuideActivity.this,
								"xb_guide1_scroll", "学霸-引导页1-滑屏");
					} else {
						deltaxx = Math.abs(deltaxx);
						if (deltaxx >= standInt && startLast == 0) {
							startLast = -90;
						} else {
							if (startLast == -90) {
								startLast = -90;
							} else {
								if (deltaxx < standInt && startLast == 0) {
									startLast = 0;
								}

							}
						}
					}
					rotationImages(startLast);
				}
			}
			break;
		}
		// Consuming ACTION_DOWN keeps the move and up events coming to this handler.
		return true;
	}

	@TargetApi(11)
	private void rotationImages(int lastdegree, int currDe) {
		if (Build.VERSION.SDK_INT < 11) {
			RotateAnimation animation = new RotateAnimation(startLast,
					startLast + currDe, getPhoneWith() / 2, getPhoneHeight()
							+ getPhoneWith() / 2);
			animation.setFillAfter(true);
			welcome.startAnimation(animation);
			int x = (int) (0 - getPhoneWith() / 90F * (startLast + currDe));
			framentAll.scrollTo(x, 0);
		}
	}

	/**
	 * @param degree
	 *            中途结束旋转的角度
	 */
	@TargetApi(11)
	private void rotationImages(int degree) {
		// Degrees map to scroll so that a quarter turn is one screen width: -90 on a 480 screen
		// gives x 480, and 0 gives 0.
		int x = (int) (0 - getPhoneWith() / 90F * degree);
		welcome.setRotation(degree);
		welcome.postInvalidate();
		framentAll.scrollTo(x, 0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_rival:
			// Taps that FastClickUtils reports as rapid repeats are dropped.
			if (FastClickUtils.isFastDoubleClick()) {
				LogUtil.d("ting", "fast");
				break;
			}
			// Empty text and whitespace-only text get different toasts; only text with a non-space
			// character is sent.
			if (rivalET.getText().toString().length() == 0) {
				CustomToast.showToast(GuideActivity.this, "你还没有填写宣言哦！",
						Toast.LENGTH_SHORT);
			} else {
				if (rivalET.getText().toString().trim().length() > 0) {
					StatService.onEvent(GuideActivity.this,
							"xb_guide2_search", "学霸-引导页2-搜索对手");
					loadData(0);
				} else {
					CustomToast.showToast(GuideActivity.this, "不能全部提交空格！",
							Toast.LENGTH_SHORT);
				}
			}
			break;
		}
	}

	public void loadData(final int initType) {
		// Without a connection nothing is sent and the failure toast shows at once.
		if (!hasInternetConnected()) {
			handleFail(getString(R.string.check_connection), initType, 1);
			return;
		}
		HttpUtils httpUtils = HttpUtils.getInstance();
		RequestParams params = new RequestParams();
		// 宣言
		params.addQueryStringParameter("manifesto", rivalET.getText()
				.toString().trim());
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://homework.example/Super/User/UpdateManifesto", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (validateSession(result)) {
							try {
								JSONObject ob = new JSONObject(result);
								String status = ob.getString("status");
								// Status 1-001 means success; any other status is passed to
								// handleFail as the message.
								if ("1-001".equals(status)) {
									// 当成功
									handleSuccess(ob.getString("result"),
											initType);
								} else {
									handleFail(ob.getString("status"),
											initType, 0);
								}
							} catch (JSONException e) {
								handleFail("解析异常", initType, 0);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.i("ting", "联网失败" + msg);
						handleFail("提交宣言失败", initType, 0);
					}
				});

	}

	/**
	 * 宣言提交成功后进入搜索对手页
	 */
	public void handleSuccess(String json, int inittype) {
		LogUtil.i("ting", "宣言提交成功");
		Intent intent = new Intent(GuideActivity.this,
				SearchRivalActivity.class);
		startActivity(intent);
		// Finishing removes the guide page, so Back from the search page doesn't return to it.
		finish();
	}

	public void handleFail(String message, int inittype, int errortype) {
		LogUtil.i("ting", "宣言提交失败 错误：" + message);
		// The message only reaches the log; the user sees the same toast for every failure.
		CustomToast.showToast(GuideActivity.this, "宣言提交失败", Toast.LENGTH_SHORT);
	}

}
