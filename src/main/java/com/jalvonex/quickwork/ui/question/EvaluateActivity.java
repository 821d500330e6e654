/*
 * A screen for rating one answer. The user picks satisfied (type 1: a 1–5 star rating plus a bean
 * reward set with hold-to-repeat plus/minus buttons) or dissatisfied (type 2: one of four tags,
 * each giving a score from 1 to 4). Click handlers set the shared fields type, score, isCheck and
 * rewards, and submit reads them. On the OK button, onClick checks the choice, then submit posts
 * the rating. On success a satisfied rating also sends an IM message built from the server's
 * reply. It then either opens the share screen, at most three times per calendar day, or finishes
 * with RESULT_OK.
 */
package com.jalvonex.quickwork.ui.question;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.bean.im.SendButHelp;
import com.jalvonex.quickwork.im.MsgSendUtil;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.CommentsShareActivity;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.view.LodingDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends ActivitySupport implements
		View.OnClickListener {

	@ViewInject(R.id.header_tv_title)
	private TextView header_tv_title;

	@ViewInject(R.id.header_btn_ok)
	private Button header_btn_ok;

	@ViewInject(R.id.header_tv_back)
	private TextView header_tv_back;

	@ViewInject(R.id.satisfaction_imv)
	private ImageView satisfactionImg;

	@ViewInject(R.id.dissatisfaction_imv)
	private ImageView dissatisfactionImg;

	private RatingBar ratingBar;

	@ViewInject(R.id.linear_heart)
	private LinearLayout ratingBarLinear;

	@ViewInject(R.id.linear_yawp)
	private LinearLayout yawpLayout;
	
	@ViewInject(R.id.evaluate_tv1)
	private TextView evaluateTextView1;
	
	@ViewInject(R.id.evaluate_tv2)
	private TextView evaluateTextView2;
	
	@ViewInject(R.id.hint_tv)
	private TextView hintTextView;

	private ImageView radioButton1, radioButton2, radioButton3, radioButton4,
			radioButton5;

	private TextView msgView;

	@ViewInject(R.id.msg_relativeLayout)
	private RelativeLayout msgRelativeLayout;
	private RelativeLayout bottomLayout;
	private LinearLayout topLayout;

	private TextView yawp1, yawp2, yawp3, yawp4;

	private Intent intent;

	private String answerId;
	private String questionId;
	private String name;
	private String answer_userId;
	private String tw_userId;

	@ViewInject(R.id.answer_name_tv)
	private TextView answerNametv;

	/**
	 * 0 means no choice yet, 1 satisfied, 2 dissatisfied; onClick refuses to submit while it is 0,
	 * and submit sends it as the "type" parameter.
	 */
	private int type = 0;

	/**
	 * For type 2 the tapped tag sets it (1–4); for type 1 submit overwrites it from the rating
	 * bar, so any earlier tag value is discarded.
	 */
	private int score;

	/**
	 * True only after a tag is tapped; each tap on the dissatisfied image resets it, so a tag must
	 * be chosen again after switching.
	 */
	private boolean isCheck;

	private UserConfigManager daoUser;
	private User user;

	private ImageView addImageView;
	private ImageView jianImageView;
	private TextView awardBeanTv;

	/**
	 * Only used after success, to show 20% of this value in the toast.
	 */
	private String moBeanCount;

	private LodingDialog lodingDialog;

	private SimpleDateFormat sDateFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_evaluate_layout);
		ViewUtils.inject(this);
		intent = getIntent();
		initView();
		initData();
		// Hold-to-repeat: ACTION_DOWN starts a thread that posts message 1 every 250 ms while
		// longClicked stays true, and UP/CANCEL clear the flag so the loop ends after its current
		// sleep. The first post happens before any sleep, so even a quick tap gives one step.
		addImageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					longClicked = true;

					Thread t = new Thread() {
						public void run() {
							super.run();
							while (longClicked) {

								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
								try {
									Thread.sleep(250);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						};
					};
					t.start();

				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					longClicked = false;
				}

				return true;
			}
		});

		// Same repeat loop as the plus button, posting message 2 to step the reward down.
		jianImageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					longClicked = true;

					Thread t = new Thread() {
						public void run() {
							super.run();
							while (longClicked) {

								Message message = new Message();
								message.what = 2;
								handler.sendMessage(message);
								try {
									Thread.sleep(250);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						};
					};
					t.start();

				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					longClicked = false;
				}

				return true;
			}
		});

	}

	/**
	 * Written on the UI thread and read by the worker threads. Both buttons share this one flag.
	 */
	boolean longClicked;
	/**
	 * Created with the activity on the main thread, so add and jian run there and can update views
	 * posted from the worker threads.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				add();
				break;
			case 2:
				jian();
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Beans chosen as a reward; starts at 0 and is sent only when type is 1.
	 */
	private int rewards;

	/**
	 * Steps up while below both 20 and the user's bean balance. With a balance of "5" it stops at
	 * 5; with "50" it stops at 20. Hitting either limit greys out the plus icon. Each successful
	 * step re-enables minus.
	 */
	private void add() {

		if (rewards < 20 && rewards < Integer.parseInt(user.getP_bean())) {
			rewards++;
			awardBeanTv.setText(rewards + "");
			jianImageView.setImageResource(R.drawable.pingjia_jian_normal);
			jianImageView.setClickable(true);
		} else {
			addImageView.setImageResource(R.drawable.pingjia_add_noclick);
			addImageView.setClickable(false);
		}
	}

	/**
	 * Steps down to 0, then greys out minus; each successful step re-enables plus.
	 */
	private void jian() {

		if (rewards > 0) {
			rewards--;
			awardBeanTv.setText(rewards + "");
			addImageView.setImageResource(R.drawable.pingjia_add_normal);
			addImageView.setClickable(true);
		} else {
			jianImageView.setImageResource(R.drawable.pingjia_jian_noclick);
			jianImageView.setClickable(false);
		}
	}

	/**
	 * Must run after ViewUtils.inject, since it uses the injected header and message views
	 * alongside the ones it looks up here.
	 */
	private void initView() {
		topLayout = (LinearLayout) findViewById(R.id.linear_top);
		bottomLayout = (RelativeLayout) findViewById(R.id.relative_bottom);

		jianImageView = (ImageView) findViewById(R.id.jian_img);
		addImageView = (ImageView) findViewById(R.id.add_img);
		awardBeanTv = (TextView) findViewById(R.id.tv_award_bean);

		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		radioButton1 = (ImageView) findViewById(R.id.radio1);
		radioButton2 = (ImageView) findViewById(R.id.radio2);
		radioButton3 = (ImageView) findViewById(R.id.radio3);
		radioButton4 = (ImageView) findViewById(R.id.radio4);
		radioButton5 = (ImageView) findViewById(R.id.radio5);

		yawp1 = (TextView) findViewById(R.id.yawp1);
		yawp2 = (TextView) findViewById(R.id.yawp2);
		yawp3 = (TextView) findViewById(R.id.yawp3);
		yawp4 = (TextView) findViewById(R.id.yawp4);

		header_tv_title.setText("我的评价");
		header_btn_ok.setVisibility(View.VISIBLE);
		header_btn_ok.setText(R.string.hint_commit);
		msgView = (TextView) findViewById(R.id.msg_tv);

		satisfactionImg.setOnClickListener(this);
		dissatisfactionImg.setOnClickListener(this);
		header_btn_ok.setOnClickListener(this);
		header_tv_back.setOnClickListener(this);
		yawp1.setOnClickListener(this);
		yawp2.setOnClickListener(this);
		yawp3.setOnClickListener(this);
		yawp4.setOnClickListener(this);
		jianImageView.setOnClickListener(this);
		addImageView.setOnClickListener(this);

		// Rounds the rating and shows the matching indicator image and message after hiding all
		// five. For example, 3.5 rounds to 4, which shows radioButton4 with evaluateMsg4. A value
		// that rounds below 1 is pushed back to 1, so the bar never rests at zero stars.
		ratingBar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						clearButton();
						int ratingValue = Math.round(rating);
						if (ratingValue < 1) {
							ratingBar.setRating(1);
							ratingValue = 1;
						}

						if (ratingValue == 1) {
							// 0 is View.VISIBLE.
							radioButton1.setVisibility(0);
							msgView.setText(getResources().getString(
									R.string.evaluateMsg1));
						} else if (ratingValue == 2) {
							radioButton2.setVisibility(0);
							msgView.setText(getResources().getString(
									R.string.evaluateMsg2));
						} else if (ratingValue == 3) {
							radioButton3.setVisibility(0);
							msgView.setText(getResources().getString(
									R.string.evaluateMsg3));
						} else if (ratingValue == 4) {
							radioButton4.setVisibility(0);
							msgView.setText(getResources().getString(
									R.string.evaluateMsg4));
						} else {
							radioButton5.setVisibility(0);
							msgView.setText(getResources().getString(
									R.string.evaluateMsg5));
						}
					}
				});
	}

	private void clearButton() {
		radioButton1.setVisibility(View.INVISIBLE);
		radioButton2.setVisibility(View.INVISIBLE);
		radioButton3.setVisibility(View.INVISIBLE);
		radioButton4.setVisibility(View.INVISIBLE);
		radioButton5.setVisibility(View.INVISIBLE);
	}

	/**
	 * Reads the current user and the extras passed in. A balance of exactly "0" disables both
	 * reward buttons before any press.
	 */
	private void initData() {

		daoUser = UserConfigManager.getInstance(this);
		user = daoUser.queryByisCurrent();
		answerId = intent.getStringExtra("aid");
		questionId = intent.getStringExtra("qid");
		name = intent.getStringExtra("name");
		tw_userId = intent.getStringExtra("tw_userId");
		answer_userId = intent.getStringExtra("answer_userId");
		moBeanCount = intent.getStringExtra("moBeanCount");

		answerNametv.setText(name);

		if ("0".equals(user.getP_bean())) {
			addImageView.setImageResource(R.drawable.pingjia_add_noclick);
			addImageView.setClickable(false);
			jianImageView.setImageResource(R.drawable.pingjia_jian_noclick);
			jianImageView.setClickable(false);
		}

	}

	/**
	 * clearBackground runs on every click, so tapping a tag first resets all four, leaving only
	 * the tapped one highlighted.
	 */
	@Override
	public void onClick(View v) {
		clearBackground();
		switch (v.getId()) {
		case R.id.header_tv_back:
			finish();
			break;

		case R.id.header_btn_ok:
			if (type == 1) {
				satisfactionImg.setSelected(true);
			} else if (type == 2) {
				dissatisfactionImg.setSelected(true);
			}

			// A dissatisfied rating needs a tag, and no choice at all is rejected with the same
			// toast.
			if (type == 2 && !isCheck) {
				CustomToast.showToast(this, "请选择评价!", 0);
				break;
			}
			if (type == 0) {
				CustomToast.showToast(this, "请选择评价!", 0);
				break;
			}
			// The button stays unclickable during the request; only a failed request or a failed
			// session check re-enables it.
			header_btn_ok.setClickable(false);
			lodingDialog = getProgressDialog();
			lodingDialog.show();
			submit();
			break;

		// Satisfied defaults to 5 stars with its indicator and message, and hides the tag area.
		case R.id.satisfaction_imv:
			hintTextView.setVisibility(View.GONE);
			dissatisfactionImg.setSelected(false);
			type = 1;
			score = 5;
			ratingBarLinear.setVisibility(View.VISIBLE);
			yawpLayout.setVisibility(View.INVISIBLE);
			topLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			satisfactionImg.setSelected(true);
			ratingBar.setRating(5);
			msgRelativeLayout.setVisibility(View.VISIBLE);
			radioButton5.setVisibility(View.VISIBLE);
			msgView.setText(getResources().getString(R.string.evaluateMsg5));
			break;

		// Dissatisfied hides the rating, message and reward areas and shows the tags plus a hint.
		case R.id.dissatisfaction_imv:
			hintTextView.setVisibility(View.VISIBLE);
			isCheck = false;
			satisfactionImg.setSelected(false);
			type = 2;
			ratingBarLinear.setVisibility(View.INVISIBLE);
			msgRelativeLayout.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			yawpLayout.setVisibility(View.VISIBLE);
			dissatisfactionImg.setSelected(true);
			break;

		case R.id.yawp1:
			score = 1;
			isCheck = true;
			yawp1.setBackgroundResource(R.drawable.radius_text_bg_click);
			yawp1.setTextColor(getResources().getColor(R.color.white));
			break;

		case R.id.yawp2:
			score = 2;
			isCheck = true;
			yawp2.setBackgroundResource(R.drawable.radius_text_bg_click);
			yawp2.setTextColor(getResources().getColor(R.color.white));
			break;

		case R.id.yawp3:
			score = 3;
			isCheck = true;
			yawp3.setBackgroundResource(R.drawable.radius_text_bg_click);
			yawp3.setTextColor(getResources().getColor(R.color.white));
			break;

		case R.id.yawp4:
			score = 4;
			isCheck = true;
			yawp4.setBackgroundResource(R.drawable.radius_text_bg_click);
			yawp4.setTextColor(getResources().getColor(R.color.white));
			break;

		default:
			break;
		}
	}

	private void clearBackground() {
		yawp1.setBackgroundResource(R.drawable.radius_text_bg);
		yawp2.setBackgroundResource(R.drawable.radius_text_bg);
		yawp3.setBackgroundResource(R.drawable.radius_text_bg);
		yawp4.setBackgroundResource(R.drawable.radius_text_bg);

		yawp1.setTextColor(getResources().getColor(R.color.black));
		yawp2.setTextColor(getResources().getColor(R.color.black));
		yawp3.setTextColor(getResources().getColor(R.color.black));
		yawp4.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * For type 1 the score is the rating rounded half up: 4.5 + 0.5 = 5.0 gives 5. Rewards are
	 * sent only for type 1; otherwise 0.
	 */
	private void submit() {
		int rewardsBean = 0;
		if (type == 1) {
			score = (int) (ratingBar.getRating() + 0.5);
			rewardsBean = rewards;
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("aId", answerId);// 答案Id
		params.addQueryStringParameter("qId", questionId);// 问题ID
		params.addQueryStringParameter("type", String.valueOf(type));// 评价类型
		params.addQueryStringParameter("score", String.valueOf(score));// 评价满意等级
		params.addQueryStringParameter("rewards", String.valueOf(rewardsBean));// 评价返回魔豆

		HttpUtils
				.getInstance()
				.send(HttpRequest.HttpMethod.POST, "http://api.example/Iteration/Answer/DealAnswer",
						params, new RequestCallBack<String>() {

							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								String P_askTime = "";
								String P_solveTime = "";
								String P_timeUse = "";
								String P_subjectName = "";
								try {
									JSONObject jsonObject = new JSONObject(
											result);
									String status = jsonObject
											.getString("status");
									// "1-001" is the status handled as success; any other status
									// shows a failure toast.
									if ("1-001".equals(status)) {

										// Truncated 20% of the passed count, for example "12"
										// gives 2.4, shown as 2; with no count passed it shows 0.
										int count = 0;
										if (moBeanCount != null) {
											count = (int) (Integer
													.parseInt(moBeanCount) * 0.2);
										}

										if (type == 1) {
											CustomToast
													.showToast(
															EvaluateActivity.this,
															"采纳答案返了" + count
																	+ "魔豆，亲，偷乐去吧",
															0);
										}

										// The message fields and shareInfo come from the reply's
										// result object, and the message goes to the asker and
										// answerer ids from the intent. If any key is missing, the
										// JSONException skips the rest, P_timeUse stays empty, and
										// no share screen opens.
										if (type == 1) {
											String mesId;
											String mesContent;
											int mesType;
											JSONObject jsonObject2 = jsonObject
													.getJSONObject("result");

											mesId = jsonObject2
													.getString("mesId");
											mesContent = jsonObject2
													.getString("mesContent");
											mesType = jsonObject2
													.getInt("mesType");

											JSONObject shareInfo = jsonObject2
													.getJSONObject("shareInfo");

											P_askTime = shareInfo
													.getString("P_askTime");
											P_solveTime = shareInfo
													.getString("P_solveTime");
											P_timeUse = shareInfo
													.getString("P_timeUse");
											P_subjectName = shareInfo
													.getString("P_subjectName");
											SendButHelp msgButHelp = new SendButHelp(
													tw_userId, answer_userId,
													mesType, questionId,
													answerId, mesContent,
													mesId, "1");
											MsgSendUtil
													.getInstance(
															EvaluateActivity.this)
													.sendBuHelp(msgButHelp);
										}
									} else {
										CustomToast.showToast(
												EvaluateActivity.this, "评价失败", 0);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// Checked whether or not parsing succeeded. A failed session check
								// leaves the user on this screen with the button usable again.
								if (!validateSession(result)) {
									lodingDialog.dismiss();
									header_btn_ok.setClickable(true);
									return;
								}
								lodingDialog.dismiss();

								// The yyyyMMdd key gives one stored share counter per calendar
								// day.
								sDateFormat = new SimpleDateFormat("yyyyMMdd");
								String cTime = sDateFormat
										.format(new Date());

								int count = Integer.valueOf(spUtil
										.getShareCount(cTime));

								// Share opens only for type 1, with fewer than 3 shares that day
								// and a non-empty P_timeUse. For example, at count 2 it opens and
								// the stored count becomes 3, so later ratings that day take the
								// else branch.
								if (type == 1 && count < 3
										&& !"".equals(P_timeUse)) {
									intentShare(count, cTime, P_askTime,
											P_solveTime, P_timeUse, P_subjectName);
								} else {
									// Returns the intent that started this screen as the result.
									setResult(RESULT_OK, intent);
									finish();
								}

							}

							// Lets the user retry: the dialog closes and the OK button becomes
							// clickable again.
							@Override
							public void onFailure(HttpException error,
									String msg) {
								CustomToast.showToast(EvaluateActivity.this,
										"评价失败", 0);
								lodingDialog.dismiss();
								header_btn_ok.setClickable(true);

							}
						});
	}

	/**
	 * Stores the incremented counter before opening the share screen, then finishes without
	 * setting a result.
	 */
	private void intentShare(int count, String cTime, String P_askTime,
			String P_solveTime, String P_timeUse, String p_subjectName) {
		spUtil.setShareCount(cTime, String.valueOf((count + 1)));
		Intent intent = new Intent(this, CommentsShareActivity.class);
		intent.putExtra("d_time", P_timeUse);
		intent.putExtra("q_time", P_askTime);
		intent.putExtra("a_time", P_solveTime);
		intent.putExtra("q_sub", p_subjectName);
		intent.putExtra("qId", questionId);
		startActivity(intent);
		finish();

	}
}
