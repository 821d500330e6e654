/*
 * Runs one challenge round on a 3x3 grid of cards that the user flips to pull random questions.
 * Each card's state lives in statusArray ("0" face down, "1" answered, "2" given up), with its
 * question id kept at the same position in qidArray. loadData fetches the round's progress, a card
 * tap starts a flip animation whose midpoint calls SelectQuestion, and a successful pick opens
 * ChatActivity after a short delay. When the chat returns, onActivityResult recounts the cards and
 * reloads, and loadData compares the server's lists with those counts to mark the card at index.
 * The flags click, backClick and enableRefresh gate taps and back presses while a request is
 * pending.
 */
package com.jalvonex.quickwork.ui.studygod;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.SelectQuestionAdapter;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.bean.im.SendButHelp;
import com.jalvonex.quickwork.im.MsgSendUtil;
import com.jalvonex.quickwork.manager.NoticeManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.task.SaveLogTask;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.question.ChatActivity;
import com.jalvonex.quickwork.ui.settings.HelpActivity;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.SharePreferenceUtil;
import com.jalvonex.quickwork.view.ImgCounterView;
import com.jalvonex.quickwork.view.LodingDialog;
import com.jalvonex.quickwork.view.RotateAnimation;
import com.jalvonex.quickwork.view.SourcePanelGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学霸-随机选题
 */
public class SelectQuestionActivity extends ActivitySupport implements
		View.OnClickListener, RotateAnimation.InterpolatedTimeListener,
		ViewSwitcher.ViewFactory {

	@ViewInject(R.id.gridVeiw)
	private SourcePanelGridView gridView;
	@ViewInject(R.id.header_tv_back)
	private TextView header_tv_back;
	@ViewInject(R.id.header_tv_title)
	private TextView title;
	@ViewInject(R.id.header_btn_ok)
	private Button right;

	@ViewInject(R.id.loading_ll_id)
	private RelativeLayout loading_ll_id;

	@ViewInject(R.id.mainLayout)
	private RelativeLayout mainLayout;

	/**
	 * Built in onCreate and rebuilt by changeCard each time a card's state changes.
	 */
	private SelectQuestionAdapter adapter;

	private AnimationDrawable animationDrawable;
	RotateAnimation rotateAnim = null;
	/**
	 * Grid position of the card being flipped, or -1 when none. It travels to ChatActivity as
	 * select_position, comes back through onActivityResult, and changeCard resets it.
	 */
	private int index = -1;
	/* 脑力值 */
	private int brains;
	/* 是否登陆 */
	private boolean isLogin;

	/**
	 * Half the width and height of the last tapped card. Used as the flip pivot and handed to the
	 * rebuilt adapter through setXY.
	 */
	static float cX, cY;

	/**
	 * Set on a grid tap so a second tap is ignored until the request fails, the loading dialog is
	 * backed out, or a chat is launched.
	 */
	private boolean click;
	/**
	 * While true, both the header back button and the system back key do nothing.
	 */
	private boolean backClick;

	private UserConfigManager dao;
	private User user;

	/**
	 * Answered and given-up card counts taken from statusArray at the last RESULT_OK. loadData
	 * treats a larger server list as a change to the card at index.
	 */
	private int answerCount, giveupCount;

	HashMap<String, String> answerHs;

	private HashMap<String, String> hs;
	private HttpUtils httpUtils;
	private HttpHandler mHttpHandler;

	/**
	 * Question id that changeCard writes into qidArray. It is set from the chat result or from a
	 * tapped smile card.
	 */
	private String qId;
	/**
	 * Question id returned by RandomQuestion; read later by the delayed task that opens the chat.
	 */
	String P_qId;

	/**
	 * Both lists stay null until the first successful loadData, and back handling returns early
	 * while they are null.
	 */
	ArrayList<String> answerList;
	ArrayList<String> giveupList;

	@ViewInject(R.id.loadingImageView)
	private ImageView loadingImageView;

	@ViewInject(R.id.frametlayout)
	private FrameLayout allques_frametlayout;

	private TextSwitcher titleTv;

	/**
	 * Index into titleArray for the next rotating hint, cycling through 0, 1, 2.
	 */
	private int sCount;

	private boolean isLoad;

	private TimerTask task;

	@ViewInject(R.id.naoliCount_tv)
	private ImgCounterView brainsTv;

	/* 禁止刷新牌面 */
	private boolean enableRefresh;

	/**
	 * Shared by the repeating hint task and the one-shot delayed chat launch; onDestroy cancels
	 * both.
	 */
	private final Timer timer = new Timer();

	private LodingDialog loadingDialog;

	private String[] titleArray = new String[] { "解答1题,获得1张笑脸",
			"点击卡牌,开始答题", "每得5张笑脸,有额外脑力值奖励" };

	/**
	 * One state string per grid cell; nine entries match the loop bound in changeCard.
	 */
	String[] statusArray = new String[] { "0", "0", "0", "0", "0", "0", "0",
			"0", "0" };

	String[] qidArray = new String[] { "", "", "", "", "", "", "", "", "" };

	/**
	 * Handles messages on the thread that created the activity, so timer threads post here instead
	 * of touching views. Message 1 rotates the hint, and message 3 closes the loading dialog and
	 * opens the chat.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:

				// Shows the current hint and then advances. After showing index 2, sCount becomes
				// 3, which the check below wraps to 0.
				titleTv.setText(titleArray[sCount]);
				sCount++;
				if (sCount > 2) {
					sCount = 0;
				}

				break;
			case 3:

				Bundle bundle = msg.getData();
				// This dialog was created and shown by SelectQuestion before the delayed message
				// was scheduled.
				loadingDialog.dismiss();
				if (bundle.getString("qid") != null) {
					intentChat(bundle.getString("qid"));
				}

				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the card grid and counters after recreation. click is forced to false rather
		// than restored, so a tap pending at save time does not leave the grid locked.
		if (savedInstanceState != null) {

			statusArray = savedInstanceState.getStringArray("status_array");
			qidArray = savedInstanceState.getStringArray("qid_array");
			click = false;
			isLogin = savedInstanceState.getBoolean("isLogin");
			brains = savedInstanceState.getInt("brains");
			index = savedInstanceState.getInt("index");
			answerCount = savedInstanceState.getInt("answerCount");
			giveupCount = savedInstanceState.getInt("giveupCount");

		}

		setContentView(R.layout.select_question_layout);

		NoticeManager.getInstance(this).clearLastMsgNotify();

		// Must run before initData, which uses the injected views.
		ViewUtils.inject(this);

		titleTv = (TextSwitcher) findViewById(R.id.text_title);

		// The factory has to be set before setText; makeView supplies the switcher's child views.
		titleTv.setFactory(this);

		Animation in = AnimationUtils
				.loadAnimation(this, R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(this,
				R.anim.fade_out);

		titleTv.setInAnimation(in);
		titleTv.setOutAnimation(out);

		initData();

		// A transparent selector hides the grid's default press highlight.
		gridView.setSelector(new ColorDrawable(0));
		adapter = new SelectQuestionAdapter(this, statusArray, index);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!click) {
					click = true;
					// A given-up card does nothing, so the tap lock is released immediately.
					if ("2".equals(statusArray[position])) {
						click = false;
					} else if ("1".equals(statusArray[position])) {
						/* 点击笑脸 */
						/* 防止 弹出框中还能点击返回 */
						backClick = true;

						StatService.onEvent(SelectQuestionActivity.this,
								"xb_select_smile", "学霸-选题页-点击笑脸");

						// For an answered card, the server is asked whether the question is still
						// open before the chat is reopened.
						qId = qidArray[position];

						getQuestionState(qId);

					} else {
						/* 点击卡牌 */
						backClick = true;
						/* 使得卡牌不可再点击 */
						enableRefresh = true;
						// Remembers which card is flipping and pivots the flip on its centre.
						// interpolatedTime starts the question request halfway through the
						// animation.
						index = position;
						cX = view.getWidth() / 2.0f;
						cY = view.getHeight() / 2.0f;
						rotateAnim = new RotateAnimation(cX, cY, false);
						if (rotateAnim != null) {
							rotateAnim
									.setInterpolatedTimeListener(SelectQuestionActivity.this);
							rotateAnim.setFillAfter(true);
							view.startAnimation(rotateAnim);
						}

					}
				}

			}

		});
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// First hint after 100 ms, then every 3000 ms. The task runs on the timer thread, so it
		// only posts message 1.
		timer.schedule(task, 100, 3000);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putStringArray("status_array", statusArray);
		outState.putStringArray("qid_array", qidArray);
		// Saved, but onCreate resets click to false instead of reading it.
		outState.putBoolean("click", click);
		outState.putBoolean("isLogin", isLogin);
		outState.putInt("brains", brains);
		outState.putInt("index", index);
		outState.putInt("answerCount", answerCount);
		outState.putInt("giveupCount", giveupCount);

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Cancels the pending RandomQuestion request so its callback does not touch a destroyed
		// activity.
		if (mHttpHandler != null) {
			mHttpHandler.cancel(true);
		}
		if (timer != null) {
			// Cancelling the timer also drops a delayed chat launch that has not run yet.
			timer.cancel();
		}

		super.onDestroy();
	}

	private void initData() {
		httpUtils = HttpUtils.getInstance();
		title.setText("随机选题");
		header_tv_back.setVisibility(View.VISIBLE);
		right.setVisibility(View.VISIBLE);

		header_tv_back.setText("返回");
		header_tv_back.setOnClickListener(this);

		right.setText("帮助");
		right.setOnClickListener(this);

		dao = UserConfigManager.getInstance(this);
		user = dao.queryByisCurrent();
		answerHs = new HashMap<String, String>();

		// The main layout stays hidden behind the loading animation until loadData gets a valid
		// session.
		mainLayout.setVisibility(View.GONE);
		animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
		loading_ll_id.setVisibility(View.VISIBLE);
		animationDrawable.start();

		loadData();
	}

	private void loadData() {

		RequestParams params = new RequestParams();
		// Requests progress for the challenge id held in shared preferences.
		params.addQueryStringParameter("challengeId", spUtil.getChallengeID());

		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://api.homework.example/Super/Rise/ChallengeInfo", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String results = responseInfo.result;

						LogUtil.e("aa", results);

						// If the session check fails, the loading animation keeps showing.
						if (validateSession(results)) {

							animationDrawable.stop();

							loading_ll_id.setVisibility(View.GONE);

							mainLayout.setVisibility(View.VISIBLE);

							try {

								JSONObject jsonObject = new JSONObject(results);
								String status = jsonObject.getString("status");
								if ("1-001".equals(status)) {

									JSONObject result = jsonObject
											.getJSONObject("result");
									brains = result.getInt("P_brains");

									brainsTv.setStore(String.valueOf(brains));

									JSONArray giveupArray = result
											.getJSONArray("P_giveUp");

									giveupList = new ArrayList<String>();

									for (int i = 0; i < giveupArray.length(); i++) {
										giveupList.add(giveupArray.get(i)
												.toString());
									}

									JSONArray answerArray = result
											.getJSONArray("P_answer");

									answerList = new ArrayList<String>();

									for (int i = 0; i < answerArray.length(); i++) {
										answerList.add(answerArray.get(i)
												.toString());
									}

									// Only records a log entry when brains exceed the answered
									// count; the screen is unaffected.
									if (brains > answerList.size()) {
										SaveLogTask saveLogTask = new SaveLogTask(
												"脑力值大于答题数_",
												SaveLogTask.INFO, results,
												"select");

										saveLogTask.execute();
									}

									// Example: giveupCount is 1 and the server lists 2 give-ups,
									// so the card at index becomes "2". changeCard then resets
									// index to -1, so if both lists grew, the answer check below
									// changes no cell.
									if ((giveupList.size() > giveupCount)) {
										changeCard(2);
									}
									if ((answerList.size() > answerCount)) {

										changeCard(1);
										// Five answers complete the round, so the success screen
										// replaces this one and the rest of the callback is
										// skipped.
										if (answerList.size() >= 5) {
											Intent intent = new Intent(
													SelectQuestionActivity.this,
													ChallengeSucceedActivity.class);
											startActivity(intent);
											finish();
											return;
										}

									}

								}
							} catch (JSONException e) {
								e.printStackTrace();

								// By this point the loading view is already hidden; the parse
								// error is only logged.
								SaveLogTask saveLogTask = new SaveLogTask(
										"解析异常_", SaveLogTask.INFO, e,
										"select");

								saveLogTask.execute();

							}

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

						// Shows the error view, whose retry action runs loadData again.
						error(null, 0);

					}
				});

	}

	/**
	 * Asks the server for a random question for the current challenge. It does nothing but release
	 * the tap locks when there is no connection.
	 */
	private void SelectQuestion() {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("challengeId", new SharePreferenceUtil(
				this).getChallengeID());

		if (hasInternetConnected()) {
			// Backing out of the dialog only clears click; the request keeps running.
			loadingDialog = LodingDialog.createStudyGodDialog(this,
					new LodingDialog.DialogBackLister() {

						@Override
						public void doBack() {
							click = false;
						}
					});

			loadingDialog.show();

			mHttpHandler = httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://api.homework.example/Super/Rise/RandomQuestion", params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							String result = responseInfo.result;
							// 答题
							String mesId = "";
							String mesContent = "";
							int mesType = 0;
							String P_askerId = "";

							backClick = false;
							// An invalid session only sets isLogin; the dialog and click are left
							// as they are.
							if (!validateSession(result)) {

								isLogin = true;

							} else {

								try {

									JSONObject jsonObject = new JSONObject(
											result);
									String status = jsonObject
											.getString("status");
									if ("1-001".equals(status)) {

										JSONObject resultStr = jsonObject
												.getJSONObject("result");

										P_qId = resultStr.getString("P_qId");

										// Message fields are read only when a question id came
										// back; otherwise they keep their defaults of "" and 0.
										if (P_qId != null
												&& !P_qId.equals("")) {

											mesId = resultStr
													.getString("mesId");
											mesContent = resultStr
													.getString("mesContent");
											mesType = resultStr
													.getInt("mesType");
											P_askerId = resultStr
													.getString("P_askerId");

										}

										if (!"".equals(P_qId) && P_qId != null) {

											// Sends the help message that claims the question
											// before the chat screen opens.
											if (mesType >= 0) {

												MsgSendUtil
														.getInstance(
																SelectQuestionActivity.this)
														.sendBuHelp(
																new SendButHelp(
																		user.getUserId(),
																		P_askerId,
																		mesType,
																		P_qId,
																		"0",
																		mesContent,
																		mesId,
																		"1"));
											}

											// Local task that shadows the field. After 1000 ms it
											// posts message 3 with P_qId, so the handler opens the
											// chat on the main thread.
											TimerTask task = new TimerTask() {
												@Override
												public void run() {
													Message message = new Message();
													Bundle bundle = new Bundle();
													bundle.putString("qid", P_qId);
													message.setData(bundle);
													message.what = 3;
													handler.sendMessage(message);
												}
											};

											timer.schedule(task, 1000);

										} else {
											// No question was left. With at least one answer the
											// round ends as a success flagged isLessFive;
											// otherwise QuestionOverActivity decides, through its
											// result code.
											if (answerList.size() >= 1) {

												Intent intent = new Intent(
														SelectQuestionActivity.this,
														ChallengeSucceedActivity.class);
												intent.putExtra("isLessFive",
														true);
												startActivity(intent);
												finish();

											} else {

												Intent intent = new Intent(
														SelectQuestionActivity.this,
														QuestionOverActivity.class);
												startActivityForResult(intent,
														1);
												click = false;

											}

										}

									}
								} catch (JSONException e) {
									LogUtil.e("qucick——errr", "", e);
									// A malformed reply closes the dialog and unlocks the grid so
									// another card can be tried.
									loadingDialog.dismiss();
									click = false;
								}
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							loadingDialog.dismiss();
							backClick = false;
							click = false;
						}
					});

		} else {
			backClick = false;
			click = false;
		}

	}

	/**
	 * Checks an answered card's question. An empty result string means it was taken by someone
	 * else, so a toast is shown; otherwise the chat for that qId is reopened. click is cleared on
	 * every reply.
	 */
	private void getQuestionState(final String qId) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("questionId", qId);

		if (hasInternetConnected()) {
			httpUtils.send(HttpRequest.HttpMethod.GET,
					"http://api.homework.example/Super/Rise/GetQuestionStatus",
					params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							click = false;
							if (validateSession(result)) {

								try {

									JSONObject jsonObject = new JSONObject(
											result);
									String status = jsonObject
											.getString("status");
									if ("1-001".equals(status)) {
										String resultStr = jsonObject
												.getString("result");
										if ("".equals(resultStr)) {

											backClick = false;
											CustomToast.showToast(
													SelectQuestionActivity.this,
													"题主不满意，题又被其他学霸抢走了！",
													Toast.LENGTH_SHORT);

										} else {
											if (qId != null) {
												intentChat(qId);
												backClick = false;
											}

										}
									}
								} catch (JSONException e) {
									backClick = false;
									e.printStackTrace();
								}
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							backClick = false;
							click = false;
						}
					});
		} else {
			backClick = false;
			click = false;
		}

	}

	private void intentChat(String qid) {
		int count = 0;
		Intent intentChat = new Intent(this, ChatActivity.class);
		intentChat.putExtra("qId", qid);
		intentChat.putExtra("key_is_accept", 0);
		intentChat.putExtra("key_user_a_id", user.getUserId());
		intentChat.putExtra("key_user_q_id", "0");
		intentChat.putExtra("key_an_id", "");
		intentChat.putExtra("answer_mode", 4);
		intentChat.putExtra("select_position", index);
		// Counts the given-up cards. For example, a statusArray with two "2" entries sends
		// surplus_giveup_count 2.
		for (int i = 0; i < statusArray.length; i++) {
			if ("2".equals(statusArray[i])) {
				count++;
			}
		}
		intentChat.putExtra("surplus_giveup_count", count);

		// The chat's result code is handled in onActivityResult.
		startActivityForResult(intentChat, 4);

		// Launching the chat ends the pending tap, so the grid accepts taps again on return.
		click = false;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Same rules as onBackPressed. With nothing answered or given up it leaves directly;
		// otherwise QuitChallengeActivity asks for confirmation.
		case R.id.header_tv_back:
			/* 禁止刷新牌面 */
			if (!enableRefresh && !backClick) {
				if (answerList == null || giveupList == null) {
					return;
				} else {
					if (answerList.size() == 0 && giveupList.size() == 0) {
						Intent intent = new Intent(this,
								InTaskXBListActivity.class);
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent(this,
								QuitChallengeActivity.class);
						startActivityForResult(intent, 2);
					}

				}
			}
			break;

		case R.id.header_btn_ok:
			StatService.onEvent(this, "xb_select_help", "学霸-选题页-帮助");
			Intent intent = new Intent(this, HelpActivity.class);
			intent.putExtra("FROM_WHICH", 5);
			startActivity(intent);
			break;

		}
	}

	/**
	 * Called on every animation frame. enableRefresh is set on the card tap and cleared at the
	 * first frame past 0.5, so SelectQuestion runs once per flip.
	 */
	@Override
	public void interpolatedTime(float interpolatedTime) {
		/* 禁止刷新牌面 */
		if (enableRefresh) {
			if (interpolatedTime > 0.5f) {
				/* 禁止刷新牌面 */
				enableRefresh = false;
				/* 随机选题 */
				StatService.onEvent(SelectQuestionActivity.this,
						"xb_select_card", "学霸-选题页-点击牌面");
				SelectQuestion();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode, so the chat, QuestionOverActivity and
		// QuitChallengeActivity all route through these cases. RESULT_OK reloads, 1 returns to the
		// task list, and 2 or 10 shows the failure screen.
		switch (resultCode) {
		case Activity.RESULT_OK:

			answerCount = 0;
			giveupCount = 0;
			isLoad = true;
			// Example: "1" at cells 0 and 4 and "2" at cell 7 give answerCount 2 and giveupCount
			// 1. A reload listing 3 answers then marks the card at index as "1".
			for (int i = 0; i < statusArray.length; i++) {
				if ("1".equals(statusArray[i])) {
					answerCount++;
				} else if ("2".equals(statusArray[i])) {
					giveupCount++;
				}
			}
			// RESULT_OK expects an Intent with extras carrying select_position and qId.
			Bundle bundle = data.getExtras();
			index = bundle.getInt("select_position", -1);
			qId = bundle.getString("qId");
			loadData();
			break;
		case 1:
			Intent intentXB = new Intent(SelectQuestionActivity.this,
					InTaskXBListActivity.class);
			startActivity(intentXB);
			finish();

			break;
		case 2:

			Intent intentfai = new Intent(SelectQuestionActivity.this,
					ChallengeFailedActivity.class);
			startActivity(intentfai);
			finish();

			break;

		case 10:

			Intent intentfail = new Intent(SelectQuestionActivity.this,
					ChallengeFailedActivity.class);
			startActivity(intentfail);
			finish();

			break;
		default:
			break;
		}

	}

	/**
	 * Writes result and qId only to the cell at index, so nothing changes when index is -1. It
	 * then rebuilds the adapter with the flip pivot and clears index.
	 */
	private void changeCard(int result) {
		for (int i = 0; i < 9; i++) {
			if (i == index) {
				statusArray[i] = String.valueOf(result);
				qidArray[i] = qId;
			}
		}
		adapter = new SelectQuestionAdapter(this, statusArray, index);
		adapter.setXY(cX, cY);
		gridView.setAdapter(adapter);
		index = -1;
	}

	/**
	 * The retry removes the error view and shows the loading animation again before reloading.
	 */
	private void error(String msg, int type) {
		showExceptionView(allques_frametlayout, msg, type, new SetText() {
			@Override
			public void onClick() {
				removeErrorView(allques_frametlayout);
				loading_ll_id.setVisibility(View.VISIBLE);
				animationDrawable.start();
				loadData();
			}
		});

	}

	@Override
	public void onBackPressed() {
		/* 禁止刷新牌面 */
		if (!enableRefresh && !backClick) {
			/* 数据未加载完成时不处理 */
			if (answerList == null || giveupList == null) {
				return;
			}
			if (answerList.size() == 0 && giveupList.size() == 0) {
				Intent intent = new Intent(this, InTaskXBListActivity.class);
				startActivity(intent);
				finish();


			} else {
				Intent intent = new Intent(this, QuitChallengeActivity.class);
				startActivityForResult(intent, 2);
			}
		}

	}

	/**
	 * Called by the TextSwitcher for each child it needs; every hint is shown as 14 sp white text.
	 */
	@Override
	public View makeView() {
		TextView t = new TextView(this);
		t.setTextSize(14.0f);

		t.setTextColor(this.getResources().getColor(R.color.white));

		return t;
	}
}
