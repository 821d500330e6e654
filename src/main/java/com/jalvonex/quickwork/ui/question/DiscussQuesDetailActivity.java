/*
 * Shows one question's detail in a multi-person discussion and lets the viewer act on it. onCreate
 * wires the injected views, adds a list header and footer, and starts getQuestionDetail; its
 * Success callback fills the header, updateHeadView moves type-1 entries into two supplement
 * slots, and initPattern with answerLayout choose the bottom button and load the remaining answers
 * into the adapter. The bottom button reopens the user's own chat, opens CompleteQuestionActivity
 * for the asker, or posts a race request and then opens chat. Flags such as isMyQues, isComplete,
 * myAnswerId, pendingAnswer, overCount and the two time strings are shared by these steps and the
 * back handling.
 */
package com.jalvonex.quickwork.ui.question;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.DiscussQuesDetailAdapter;
import com.jalvonex.quickwork.adapter.HeadIconAdapter;
import com.jalvonex.quickwork.bean.AnswerBean;
import com.jalvonex.quickwork.bean.QdetailBean;
import com.jalvonex.quickwork.bean.QuestionDetailResp;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.bean.im.RecButHelp;
import com.jalvonex.quickwork.bean.im.SendButHelp;
import com.jalvonex.quickwork.config.Constant;
import com.jalvonex.quickwork.config.KeyVaules;
import com.jalvonex.quickwork.config.StudyGodCode;
import com.jalvonex.quickwork.im.MsgSendUtil;
import com.jalvonex.quickwork.manager.MsgSetManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.task.ReportTask;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.ImageDetailActivity;
import com.jalvonex.quickwork.ui.user.OtherQAActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.FastClickUtils;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.CircleImageView;
import com.jalvonex.quickwork.view.LodingDialog;
import com.jalvonex.quickwork.view.XListViewNew;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DiscussQuesDetailActivity extends QuestionDetailBaseActivity
		implements XListViewNew.IXListViewNewListener {

	/**
	 * Hosts the question header, the answer rows and the footer, so adapter indexes are offset
	 * from list positions.
	 */
	@ViewInject(R.id.detail_lv_comment)
	private XListViewNew detail_lv_comment;
	private String date;// 上拉加载更多，下拉刷新 ，记录当前时间
	private SimpleDateFormat sDateFormat;
	@ViewInject(R.id.left)
	private TextView header_tv_back;
	@ViewInject(R.id.right)
	private ImageView btn_ok;

	@ViewInject(R.id.title)
	private TextView header_tv_title;
	@ViewInject(R.id.loading_view)
	private RelativeLayout loading_ll_id;
	@ViewInject(R.id.loadingImageView)
	private ImageView loadingImageView;
	@ViewInject(R.id.frame)
	private FrameLayout frame;

	@ViewInject(R.id.cm_img)
	private ImageView cmImg;
	@ViewInject(R.id.cm_tv)
	private TextView cmTextView;
	@ViewInject(R.id.cm_answer)
	private LinearLayout cm_answerLayout;

	/**
	 * Footer holding the participant avatar list and the closed-question text.
	 */
	private View listFootView;

	private HttpUtils httpUtils;
	private User user;
	private TextView header_tv_classify;
	private TextView header_tv_content;
	private TextView header_tv_time;
	private TextView modou_count;
	/**
	 * P_pid of the last unadopted answer found by answerLayout; sent as answer_userId to
	 * QuitEvaluateActivity.
	 */
	private int CurrentAnswerID;
	/**
	 * Comma-joined P_pid values of all unadopted answers, handed to CompleteQuestionActivity as
	 * answerUserId.
	 */
	private String sendAnswerUserIds;
	/**
	 * P_aid of the current user's unadopted answer; cleared at each getQuestionDetail, so intent()
	 * sends an empty key_an_id when none is found.
	 */
	private String myAnswerId;
	/**
	 * Last unadopted answer in list order; reset to null in Success and read by
	 * quitEvaluateIntent.
	 */
	private AnswerBean pendingAnswer;
	private TextView header_tv_pname;


	private LinearLayout buchong1, buchong2;
	private ImageView buchong_img1, buchong_img2;
	private TextView buchong_content1, buchong_content2;
	/**
	 * True when the current user is a listed participant or owns an unadopted answer; it makes the
	 * bottom button reopen the user's own chat.
	 */
	private boolean isComplete;
	private DiscussQuesDetailAdapter mAdapter;
	/**
	 * False only when the question's P_finishtype is 0.
	 */
	private boolean isAccept;


	/**
	 * Number of type-1 entries counted by updateHeadView in the current load; a value of 2 hides
	 * the asker's supplement button.
	 */
	private int overCount;
 

	private View mainLayout;
    private LayoutInflater inflater;
	private CircleImageView header_iv_photo;
	boolean isFromNotification;
	private UserConfigManager daoUser;
	private ListView headListView;
	private HeadIconAdapter headAdapter;
	private ArrayList<HashMap<String, String>> list;
	private RelativeLayout otherAnswer;
	private ImageView detail_iv_pic;
	/**
	 * P_time of the last type-1 entry seen by updateHeadView, compared with noEvaluateTime in
	 * isEvaluateHint.
	 */
	private String buchongTime;
	/**
	 * P_time of the last unadopted answer; set together with pendingAnswer, so it is non-null only
	 * when pendingAnswer is too.
	 */
	private String noEvaluateTime;
 
	private TextView closedTextView;
	private MessageReceiver receiver;
	private TextView answerTv;
	private LinearLayout answerLayout;
	/**
	 * The question's P_report value, passed to reportIntent when the report button is pressed.
	 */
	private int state;
	/**
	 * Only ever assigned true, in Success, when the asker id equals the current user's id.
	 */
	private boolean isMyQues;
	private BitmapUtils bitmapUtils;
	private StringBuilder builder;
	private TextView answerTv2;
	private String reportednick;// 被举报人
	private String pid;// 提问人ID
	private ReportTask reporttask;
	/**
	 * 1 when the report result came from the adapter, otherwise 0; passed to ReportTask.
	 */
	private int qOranType;
	private int questype;
	/**
	 * Latest detail response; passed back into questionDetail and read by the click, result and
	 * back handlers.
	 */
	QuestionDetailResp questionDetailResp;
	private QdetailBean qBean;
	private AnimationDrawable loadingAnimation;
	private TextView rankNameTv;
	private String qid;
	/**
	 * Order matters: views are injected before initViews uses them, and initViews adds the header
	 * and footer before initData calls setAdapter, which older ListView versions require. The load
	 * starts only after both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_ques_detail);
		ViewUtils.inject(this);
		lodingDialog = this.getProgressDialog();
		inflater = LayoutInflater.from(this);
        daoUser = UserConfigManager.getInstance(this);
		user = daoUser.queryByisCurrent();
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
		httpUtils = HttpUtils.getInstance();
		// Pattern "kk" gives hours 1 to 24; the formatter only stamps date on refresh and stop.
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd   kk:mm:ss");
		initViews();
		initData();
		// Without a network the detail is not loaded. The retry in the error view calls refresh.
		if (!hasInternetConnected()) {
			stopAnimation();
			showNetWork();
		} else {
			getQuestionDetail();
		}
		{
			// Row taps open a chat about the tapped answer, unless that answer was already
			// reported.
			detail_lv_comment.setXListViewListener(this);
			detail_lv_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions 0 and 1 are not answer rows. Position 2 maps to index 0 of the
					// adapter's list, so this offset of 2 must change if rows are added above the
					// answers.
					if (position >= 2 && position - 2 < mAdapter.getCount()) {
						AnswerBean ab = (AnswerBean) mAdapter
								.getItem(position - 2);
 

						if (ab.P_report == 2) {// 表示已经举报过这个回答
							CustomToast.showToast(DiscussQuesDetailActivity.this,
									R.string.reported_ques_hint, 0);
						} else {
							// key_user_a_id is the tapped answer's author and key_user_q_id the
							// asker; the chat returns under CHAT_TO_DETAIL, so a RESULT_OK reply
							// reloads the detail.
							Intent intentChat = new Intent(
									DiscussQuesDetailActivity.this,
									ChatActivity.class);
							intentChat.putExtra("qId", qid);
							intentChat.putExtra(
									"key_q_type",
									1);
							intentChat.putExtra(
									"key_user_a_id",
									ab.P_pid + "");
							intentChat.putExtra(
									"key_user_q_id",
									questionDetailResp.result.P_question.P_id);
							intentChat.putExtra(
									"key_an_id",
									ab.P_aid);
							intentChat.putExtra("key_complete_answer", 0);
							intentChat.putExtra("answer_name", ab.P_alias);
							if (isAccept()) {
								intentChat.putExtra(
										"key_is_accept",
										1);
							} else {
								intentChat.putExtra(
										"key_is_accept",
										0);
							}

							intentChat.putExtra("moBeanCount", questionDetailResp.result.P_question.P_offervalue+ "");
							startActivityForResult(intentChat,
									DiscussQuesDetailActivity.CHAT_TO_DETAIL);
						}
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	  /**
	   * Stops the loading animation and shows error view type 1 in frame; its retry goes through
	   * error's click callback.
	   */
	  public void showNetWork() {
			stopAnimation();
	    	error(null, 1);
	}
	/**
	 * Inflates the header (question, supplements, participants) and footer (avatars, closed text),
	 * hides optional parts until data arrives, and routes clicks to the shared listener.
	 */
	private void initViews() {
		mainLayout = findViewById(R.id.main);
		header_tv_back.setVisibility(View.VISIBLE);
		btn_ok.setVisibility(View.VISIBLE);
		// The right header button becomes the report button.
		btn_ok.setBackgroundResource(R.drawable.g);
		btn_ok.setOnClickListener(listener);

		// The loading image's background must be an AnimationDrawable, or this cast throws.
		loadingAnimation = (AnimationDrawable) loadingImageView
				.getBackground();
		loadingAnimation.start();


		loading_ll_id.setVisibility(View.VISIBLE);
		detail_lv_comment.setXListViewListener(this);
		View listHead = inflater.inflate(R.layout.other_ques_head,
				null);
		header_tv_classify = (TextView) listHead
				.findViewById(R.id.detail_tv_classify);
		header_tv_time = (TextView) listHead.findViewById(R.id.detail_tv_time);
		modou_count = (TextView) listHead
				.findViewById(R.id.modou_count);

		header_tv_content = (TextView) listHead
				.findViewById(R.id.detail_tv_content);
		detail_iv_pic = (ImageView) listHead
				.findViewById(R.id.detail_iv_pic);
		header_tv_pname = (TextView) listHead
				.findViewById(R.id.detail_tv_nickname);
		header_iv_photo = (CircleImageView) listHead
				.findViewById(R.id.detail_iv_photo);
		answerLayout = (LinearLayout) listHead
				.findViewById(R.id.answer_layout);
		answerTv = (TextView) listHead.findViewById(R.id.answer_tv);
		answerTv2 = (TextView) listHead.findViewById(R.id.answer_tv2);
		rankNameTv=(TextView) listHead.findViewById(R.id.rank_name_tv);
		// Rank text and participant area stay hidden until Success or answerLayout shows them.
		rankNameTv.setVisibility(View.GONE);
		answerLayout.setVisibility(View.GONE);//默认隐藏
		header_iv_photo.setOnClickListener(listener);
		listFootView = inflater
				.inflate(R.layout.head_icon_foot, null);
		headListView = (ListView) listFootView
				.findViewById(R.id.listview_head);
		otherAnswer = (RelativeLayout) listFootView
				.findViewById(R.id.other_answer_layout);
		otherAnswer.setVisibility(View.GONE);
		closedTextView = (TextView) listFootView
				.findViewById(R.id.closed_tv);
		buchong1 = (LinearLayout) listHead.findViewById(R.id.buchong1);// 补充列表1
		buchong_content1 = (TextView) listHead
				.findViewById(R.id.buchong_content1);
		buchong_img1 = (ImageView) listHead.findViewById(R.id.buchong_img1);
		buchong2 = (LinearLayout) listHead.findViewById(R.id.buchong2);// 补充列表2
		buchong_content2 = (TextView) listHead
				.findViewById(R.id.buchong_content2);
		buchong_img2 = (ImageView) listHead.findViewById(R.id.buchong_img2);
		detail_iv_pic.setOnClickListener(listener);
		detail_lv_comment.addHeaderView(listHead, null, true);
		detail_lv_comment.addFooterView(listFootView, null, true);
		// Load-more is disabled, which is why onLoadMore is empty; only pull-to-refresh reloads.
		detail_lv_comment.setPullLoadEnable(false);
		header_tv_back.setOnClickListener(listener);
		cm_answerLayout.setOnClickListener(listener);
	    loadingAnimation = (AnimationDrawable) loadingImageView.getBackground();
		loadingAnimation.start();
	}
 /**
  * 　初始化共同抢答的处理
  * @param mList
  * 回答的list，不包含补充问题
  */
	private void initPattern(List<AnswerBean> mList) {
 
		// Runs from Success after updateHeadView, so mList already excludes type-1 entries and
		// overCount is current. The button and title are set by ownership first, and answerLayout
		// may then override the button for a participant.
		cm_answerLayout.setVisibility(View.VISIBLE);
		if (isMyQues) {
			// The receiver is created once per activity and only for the asker; the permission
			// limits senders to holders of Constant.APP_BROADCAST_PERMISSION, and onDestroy
			// unregisters it.
			if (receiver == null) {
				receiver = new MessageReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("action_new_msg");
				registerReceiver(receiver, filter, Constant.APP_BROADCAST_PERMISSION, null);
			}
			header_tv_title.setText("我的提问");
			// 补充问题

			cmImg.setImageResource(R.drawable.complete_answer);
			cmTextView.setText("补充问题");
			// Example: two type-1 entries give overCount 2, so the asker's supplement button is
			// hidden.
			if (overCount == 2) {
				cm_answerLayout.setVisibility(View.GONE);
			} else {
				cm_answerLayout.setVisibility(View.VISIBLE);
			}
		} else {
			try {
				// Aliases longer than 3 characters are cut by StringUtil.substring with 6 and get
				// "..." appended; that call declares UnsupportedEncodingException, caught here.
				if (qBean.P_alias != null&&qBean.P_alias.length()>3) {
					header_tv_title.setText(StringUtil.substring(qBean.P_alias, 6)+ "...的提问");		
				} else {
					header_tv_title.setText(qBean.P_alias + "的提问");
				}
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}

			cmImg.setImageResource(R.drawable.wt6);
			cmTextView.setText("接受挑战，帮TA回答");
	
		}
 
		// answerLayout runs after the ownership branch so its continue-my-answer setup replaces
		// the race text for a participant.
		answerLayout(mList);
		// The adapter gets finish type, pattern and offer value before its rows are replaced.
		mAdapter.setParams(qBean.P_finishtype,qBean.P_pattern,qBean.P_offervalue);
		// Cleared on every load so a reload replaces rows instead of appending them.
		mAdapter.clearAll();
		if (mList != null && mList.size() > 0) {
			mAdapter.add(mList);
		}
		// The loading view hides and the main layout shows only after a successful fill; error's
		// retry hides the main layout again.
		stopAnimation();
		mainLayout.setVisibility(View.VISIBLE);
	}
 
	private void initData() {
		// qid and pid come from the launching intent; a launch from a notification also marks that
		// message's status through MsgSetManager using the id, type and state extras.
		qid = this.getIntent().getStringExtra("qId");
		pid = this.getIntent().getStringExtra("key_m_id");
		isFromNotification = this.getIntent().getBooleanExtra(
				"fromNotification", false);
		if (isFromNotification) {
			if (isFromNotification) {
	            String msgId = this.getIntent().getStringExtra("key_msg_id");
				String msgState = this.getIntent().getStringExtra("key_msg_state");
				String msgType = this.getIntent().getStringExtra("key_msg_type");
				MsgSetManager.getInstance(this).setMsgStatus( msgId, msgType, msgState,"");		
			}
		}	 
		mAdapter = new DiscussQuesDetailAdapter(this, isMyQues, qid,pid);
		detail_lv_comment.setAdapter(mAdapter);

	}

	public void setListViewHeight(ListView listView) {
		// Fixes a ListView's height to the sum of its measured rows plus dividers between them.
		// Example: three rows of 40 px with a 1 px divider give 120 + 2 = 122 px. Rows are
		// measured with unspecified size specs.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		} else {
			return;
		}
	}

	private Intent quitEvaluateIntent() {
		// Needs pendingAnswer non-null; both callers call this only when isEvaluateHint is true,
		// which requires noEvaluateTime, and answerLayout sets that together with pendingAnswer.
		Intent intent = new Intent(this, QuitEvaluateActivity.class);
		intent.putExtra("aid", pendingAnswer.P_aid);
		intent.putExtra("qid", qid);
		intent.putExtra("name", pendingAnswer.P_alias);
		intent.putExtra("tw_userId", user.getUserId());
		intent.putExtra("answer_userId", CurrentAnswerID + "");
		intent.putExtra("moBeanCount", questionDetailResp.result.P_question.P_offervalue);
		return intent;
	}

	/**
	 * 检测是否需要提示点评：问题未结束，存在未点评的回答，且没有补充问题或补充问题不晚于该回答
	 * 
	 * @return
	 */
	private boolean isEvaluateHint() {
		// Decides whether leaving should first ask the asker to evaluate. With no detail loaded, a
		// finish type of 1 or more, or neither time known, the result is false.
		boolean result = false;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		if (questionDetailResp != null&&questionDetailResp.result != null&&questionDetailResp.result.P_question != null) {
			if (questionDetailResp.result.P_question.P_finishtype < 1
					&& (buchongTime != null || noEvaluateTime != null)) {
				// An unevaluated answer with no supplement always prompts.
				if (buchongTime == null && noEvaluateTime != null) {
					return true;
				}
				// A supplement with no unevaluated answer never prompts.
				if (buchongTime != null && noEvaluateTime == null) {
					return false;
				}
				// With both times, the prompt shows when the supplement is not later than the
				// answer. Example: a supplement 30 s before the answer gives l = -30 and true; 30
				// s after gives 30 and false. A parse failure also gives false.
				try {
                    Date begin = df.parse(buchongTime);
                    Date end = df.parse(noEvaluateTime);
                    Long l = (begin.getTime() - end.getTime()) / 1000;
                    if (l <= 0) {
                        return true;
                    }
                } catch (Exception e) {
                }
			} else {
				result = false;
			}
		}
		return result;
	}

	private LodingDialog lodingDialog;

	/**
	 * Used for both chat and CompleteQuestionActivity; a RESULT_OK reply reloads the detail.
	 */
	private static final int CHAT_TO_DETAIL = 1; // 已完善回答和抢答进单聊返回
	/**
	 * A QuitEvaluateActivity reply with result code 2 closes this page.
	 */
	private static final int DETAIL_TO_QUIT = 2;

	/**
	 * 抢答
	 */
	private void RaceAnswer() {
		// Posts qId with pattern "3". Status "1-001" opens chat and, when mesType is 0 or more,
		// sends the returned message through MsgSendUtil. Other statuses show rush_error, and any
		// parse error shows server_error. The dialog the caller showed is dismissed on every path.
		RequestParams params = new RequestParams();
		params.addBodyParameter("qId", qid);
		params.addBodyParameter("pattern", "3");
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://homework.example/Iteration/Answer/RaceAnswer", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(result);
							String status = jsonObject.getString("status");
							if ("1-001".equals(status)) {
								// Chat opens before the result fields are read, so it still opens
								// if they fail to parse and server_error is shown.
								intent(); // 先跳转到聊天
								JSONObject result2 = jsonObject
										.getJSONObject("result");
								String mesId = result2.getString("mesId");
								String mesContent = result2
										.getString("mesContent");
								int mesType = result2.getInt("mesType");
								if (mesType >= 0) {
									MsgSendUtil.getInstance(
											DiscussQuesDetailActivity.this).sendBuHelp(
											new SendButHelp(
													user.getUserId(),
													questionDetailResp.result.P_question.P_id,
													mesType, qid,
													null, mesContent, mesId, "3"));
								}
							} else {
								CustomToast.showToast(DiscussQuesDetailActivity.this, R.string.rush_error, 0);
							}
						} catch (Exception e) {
							CustomToast.showToast(DiscussQuesDetailActivity.this,R.string.server_error,0);
						}
						lodingDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						lodingDialog.dismiss();
						CustomToast.showToast(DiscussQuesDetailActivity.this,
								R.string.server_error, 0);
					}
				});

	}

	private void intent() {
		// Does nothing unless user, the detail, pid and qid are all present; the chat returns
		// under CHAT_TO_DETAIL.
		if (user != null && questionDetailResp != null && pid != null
				&& qid != null) {
			Intent intentChat = new Intent(this, ChatActivity.class);
			// 　问题ＩＤ
			intentChat.putExtra("qId", qid);
			// 是否被接受
			if (isAccept()) {
				intentChat.putExtra("key_is_accept",1);
			} else {
				intentChat.putExtra("key_is_accept",0);
			}
			// 自己id
			intentChat.putExtra("key_user_a_id", user.getUserId() );
			// 提问者ID
			intentChat.putExtra("key_user_q_id",pid);
			// 答案id
			if (myAnswerId == null) {
				intentChat.putExtra("key_an_id",
						"");

			} else {
				intentChat.putExtra("key_an_id",
						myAnswerId);

			}

			intentChat.putExtra(
					"answer_mode",
					3);
			intentChat.putExtra("moBeanCount", questionDetailResp.result.P_question.P_offervalue);
			startActivityForResult(intentChat, CHAT_TO_DETAIL);// 进入聊天
			}
		}

	private void intent(View view) {
 
		// The tag holds the supplement image URL; updateHeadView sets it only when a URL exists,
		// so a view without one does nothing.
		if (view.getTag() != null) {
			String buchong_img1 = (String)view.getTag();
			if (!StringUtil.isEmpty(buchong_img1)) {
				Intent buchong1Intent = new Intent(this,
						ImageDetailActivity.class);
				buchong1Intent.putExtra("IMAGE_URL",
						buchong_img1);
				startActivity(buchong1Intent);
			}
		}
	}


	/**
	 * 处理返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Report replies arrive with request code 8 and result code 9. Extras become ReportTask
		// arguments in this order: reporter, reported user, type (default 5), question P_tid,
		// answer id and asker id.
		if (requestCode == 8 && resultCode == 9) {// 举报信息返回
			String informUser = null;
			if (user != null) {
				informUser = user.getUserId();
			}
			String informedUser = data.getStringExtra(KeyVaules.KEY_BE_REPORTOR_ID);
			int informType = data.getIntExtra("key_report_type", 5);
		
			String questionId =questionDetailResp.result.P_question.P_tid;
			String quesUserId = questionDetailResp.result.P_question.P_id;// 提问人ID
			String answerId = data.getStringExtra(KeyVaules.KEY_REPORT_ANSW_ID);// 回答的ID
			reportednick = data.getStringExtra(KeyVaules.KEY_IN_FROMED_U_NAME);
			questype = data.getIntExtra("questionType", 1);
			qOranType = data.getBooleanExtra(
					KeyVaules.KEY_IN_FROM_ADAPTER, false) ? 1
					: 0;
			startReportTask(new String[] { informUser, informedUser,
					informType + "", questionId, answerId, quesUserId });
		} else if (requestCode == DETAIL_TO_QUIT && resultCode == 2) {
			finish();
		}else if (requestCode == CHAT_TO_DETAIL
				&& resultCode == RESULT_OK) {// 完善回答返回
			// Reloads after a chat or a supplement returns RESULT_OK.
			getQuestionDetail();
		}
	}

	/**
	 * 开启异步任务
	 * 
	 * @param args
	 */
	private void startReportTask(String[] args) {
		// Does nothing offline; an existing task is asked to cancel, with interruption, before a
		// new one starts.
		if (this.hasInternetConnected()) {
			if (reporttask == null) {
				createAndExecuteReport(args);
			} else {
				reporttask.cancel(true);
				createAndExecuteReport(args);
			}
		}
	}

	/**
	 * 创建异步任务并且开启
	 * 
	 * @param args
	 *            参数
	 */
	private void createAndExecuteReport(String[] args) {
		// An empty User stands in so getNickname has an object to call.
		if (user == null) {
			user = new User();
		}
		reporttask = new ReportTask(DiscussQuesDetailActivity.this,
				user.getNickname(), reportednick, qOranType, questype);
		reporttask.execute(args);
	}
	public void stopAnimation() {
		loadingAnimation.stop();
		loading_ll_id.setVisibility(View.GONE);
	}

	/**
	 * 显示补充问题，返回去除补充问题后的回答列表
	 * 
	 * @param alist
	 */
	private List<AnswerBean> updateHeadView(List<AnswerBean> alist) {
		// Entries whose P_type reads "1" fill the supplement slots and are left out of the
		// returned list; all others keep their order. Example: types 0,1,0,1 put the first type-1
		// in slot 1 and the second in slot 2, make overCount 2, and return two answers.
		List<AnswerBean> huiDaList = new ArrayList<AnswerBean>();
		String pType;
		for (AnswerBean aBean : alist) {
			pType = aBean.P_type + "";
			if (!StringUtil.isEmpty(pType)
					&& StringUtil.doEmpty(pType).equals("1")) {
				overCount++;
				buchongTime = aBean.P_time;
				// Slot 1 is used while buchong1 is still GONE. On a reload it is already visible,
				// so every type-1 entry takes the else branch.
				if (buchong1.getVisibility() == View.GONE) {
					buchong_content1.setText(aBean.P_abody);
					String buchongImg = aBean.P_apic;
					if (!StringUtil.isEmpty(buchongImg) && !"".equals(buchongImg)) {
						bitmapUtils.display(buchong_img1, buchongImg);
						buchong_img1.setOnClickListener(listener);
						buchong_img1.setTag(buchongImg);
					} else {
						buchong_img1.setVisibility(View.GONE);
					}
					buchong1.setVisibility(View.VISIBLE);
 
					buchong1.setTag(aBean);//tag为第一个补充问题
				} else {
					AnswerBean buchong1Bean = (AnswerBean)buchong1.getTag();
					// Relies on the tag set when buchong1 was filled; an entry with the same P_aid
					// as slot 1 leaves slot 2's content unchanged.
					if (!buchong1Bean.P_aid.equals(aBean.P_aid)) {
						buchong_content2.setText(aBean.P_abody);
						  String buchongImg = aBean.P_apic;
						if (!StringUtil.isEmpty(buchongImg) && !"".equals(buchongImg)) {
							bitmapUtils.display(buchong_img2, buchongImg);
							buchong_img2.setOnClickListener(listener);
							buchong_img2.setTag(buchongImg);
						} else {
							buchong_img2.setVisibility(View.GONE);
						}
						buchong2.setVisibility(View.VISIBLE);

					}
					buchong2.setTag(aBean);//tag为第二个补充问题
				}
			} else {
				huiDaList.add(aBean);
			}
		}
		return huiDaList;

	}

	public void getQuestionDetail() {
		// isComplete and myAnswerId are reset before the request; Success resets overCount,
		// noEvaluateTime and pendingAnswer before rebuilding, so every flag reflects only the new
		// response.
		isComplete = false;
		myAnswerId=null;
		questionDetail(questionDetailResp, qid, "0",
				new QuestionDetailBaseActivity.QuestionDetailCallBack() {

					@Override
					public void Success(String result,
							QuestionDetailResp queDetailResp) {
						overCount = 0;
						noEvaluateTime = null;
						pendingAnswer = null;
						// A separate loader with head_default placeholders for the avatar; the
						// bitmapUtils field uses image_default for pictures.
						BitmapUtils bmpUtils = BitmapHelp
								.getBitmapUtils(DiscussQuesDetailActivity.this);
						bmpUtils.configDefaultLoadingImage(R.drawable.head_default);
						bmpUtils.configDefaultLoadFailedImage(R.drawable.head_default);
						questionDetailResp =  queDetailResp;
						if (questionDetailResp != null&&questionDetailResp.result!=null&&questionDetailResp.result.P_question!=null) {
							list = setHeadAdapter(questionDetailResp);
							headAdapter = new HeadIconAdapter(
									DiscussQuesDetailActivity.this, list);
							headListView.setAdapter(headAdapter);

 
                          qBean = questionDetailResp.result.P_question;
                          if(qBean.P_superLevel>=0){
      						rankNameTv.setVisibility(View.VISIBLE);
      						rankNameTv.setText(StudyGodCode.getRankName(qBean.P_superLevel+""));
                          }
						 
							state = qBean.P_report; // 是否被举报
							pid = qBean.P_id;
							// The asker id from the response replaces the intent's pid; this line
							// needs user to be non-null.
							if (pid.equals(user.getUserId())) {
								isMyQues = true;
							}
							// Integer.valueOf throws NumberFormatException if P_class or P_sub is
							// not numeric.
							int inclass = Integer.valueOf(qBean.P_class);// 年级
							int sub = Integer.valueOf(qBean.P_sub);// 科目
							String classify = StringUtil
									.getGradeValueByCode2(StringUtil
											.zero2StrGrade(inclass + ""))
									+ StringUtil.parseSubs(sub);
							header_tv_classify
									.setText(classify);
							bmpUtils.display(header_iv_photo, StringUtil
									.BigConvertSmall(StringUtil
											.replaceSpace(qBean.P_photo)));
							// The asker's name turns red when P_inform.P_type is 0 or more.
							if (qBean.P_inform.P_type >= 0) {
								header_tv_pname.setTextColor(getResources()
										.getColor(R.color.red));
							} else {
								header_tv_pname
										.setTextColor(getResources().getColor(
												R.color.text_shen_gray));
							}
							header_tv_pname.setText(qBean.P_alias);			// 昵称
							String beanCount = String
									.valueOf(qBean.P_offervalue);
							modou_count.setText(beanCount);// 摩豆值
							String time = qBean.P_showtime;
							header_tv_time.setText(StringUtil.doEmpty(time));// 时间
							String s = qBean.P_body;
							//内容
							if (StringUtil.isEmpty(qBean.P_body)) {
								header_tv_content.setVisibility(View.GONE);
							} else {
								header_tv_content.setVisibility(View.VISIBLE);
								header_tv_content.setText(qBean.P_body);
							}
							String imgurl = qBean.P_pic;// 图片
						    if (!StringUtil.isEmpty(imgurl)) {
						    	bitmapUtils.display(detail_iv_pic, imgurl);
							} else {
								detail_iv_pic.setVisibility(View.GONE);
							}
							// This local state shadows the field, which keeps the P_report value.
							String state = qBean.P_finishtype + "";
							if ("0".equals(state)) {
								isAccept = false;
							} else {
								isAccept = true;
							}
							List<AnswerBean> alist = queDetailResp.result.P_answer;

							// Order matters: updateHeadView sets overCount and removes type-1
							// entries, initPattern sets the button, then the finish type overrides
							// visibility. Example: finish type 2 hides the button and shows
							// P_finishExplain.
							alist = updateHeadView(alist);
							initPattern(alist);
							if (qBean.P_finishtype == 1) {
								cm_answerLayout.setVisibility(View.GONE);
							}
							if (qBean.P_finishtype >= 2) {
								cm_answerLayout.setVisibility(View.GONE);
								closedTextView.setVisibility(View.VISIBLE);
								closedTextView.setText(qBean.P_finishExplain);
							} else {
								closedTextView.setVisibility(View.GONE);
							}
						} else {
							error(null, 0);
						}

					}

					@Override
					public void Failed(String err_msg) {
						// On failure the loading view stops and error type 0 offers a retry
						// through refresh.
						Toast.makeText(DiscussQuesDetailActivity.this, R.string.load_error, Toast.LENGTH_SHORT).show();
						stopAnimation();
						error(null, 0);
					}
				});
		 onStopLoad();
	}
	/**
	 * 回答人员布局
	 */
	private void answerLayout(List<AnswerBean> list) {


		// Shows up to three participant names joined by "、", cutting each name longer than 3
		// characters. Example: five participants show three names and "等5人正在解答中!"; two show both
		// names and "共2人…".
		try {
			if (qBean.P_currpartylist.size() > 0) {
				answerLayout.setVisibility(View.VISIBLE);
				int length = qBean.P_currpartylist.size();
				List<String> nameList = new ArrayList<String>();
				List<String> currentIDList = new ArrayList<String>();
				List<QdetailBean.P_currpartylist> p_currpartylists = qBean.P_currpartylist;
				for (int i = 0; i < length; i++) {		
					nameList.add(p_currpartylists.get(i).P_partyalias);
					currentIDList.add(p_currpartylists.get(i).P_partyid+"");
 
				}
				// A current user found among the participants gets the continue-my-answer button.
				for (int i = 0; i < currentIDList.size(); i++) {
					if (currentIDList.get(i).equals(user.getUserId())) {
						isComplete = true;
							cm_answerLayout.setVisibility(View.VISIBLE);
							cmImg.setImageResource(R.drawable.complete_answer);
							cmTextView.setText("继续完善我的回答");
					}
				}
				builder = new StringBuilder();
				// The i != 3 condition caps the list at three names.
				for (int i = 0; i < nameList.size() && i != 3; i++) {
					if (i > 0) {
						builder.append("、");
					}
					if(nameList.get(i).length() >3){
					builder.append(StringUtil.substring(nameList.get(i),6)+"...");
					}else{
						builder.append(nameList.get(i));
					}
					
				}
				answerTv.setText(builder.toString());
				if (nameList.size() > 3) {
					answerTv2.setText("等" + nameList.size() + "人正在解答中!");
				} else {
					answerTv2.setText("共" + nameList.size() + "人正在解答中!");
				}
			} else {
				answerLayout.setVisibility(View.GONE);
			}
			// The second pass over answers with P_adopt 0 builds the comma list; the last such
			// answer sets CurrentAnswerID, pendingAnswer and noEvaluateTime. Example: P_adopt
			// 0,1,0 with pids 11,12,13 gives "11,13" and CurrentAnswerID 13.
			builder = new StringBuilder();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).P_adopt == 0) {
					if (builder.length() > 0) {
						builder.append(",");
					}
					builder.append(list.get(i).P_pid);
					CurrentAnswerID =list.get(i).P_pid;
					pendingAnswer = list.get(i);
					noEvaluateTime = list.get(i).P_time;//未点评回答和时间
					// The user's own unadopted answer supplies myAnswerId for the chat.
					if (user != null&&String.valueOf(CurrentAnswerID).equals(user.getUserId())) {
						isComplete = true;
						myAnswerId = list.get(i).P_aid;//当前的ID
						cm_answerLayout.setVisibility(View.VISIBLE);
			            cmImg.setImageResource(R.drawable.complete_answer);
			            cmTextView.setText("继续完善我的回答");
					}

				}
			}
			sendAnswerUserIds = builder.toString();
		} catch (UnsupportedEncodingException e) {

		}

	}

	public boolean isAccept() {
		return isAccept;
	}
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Pull-to-refresh stamps the time and reloads through refresh once the adapter exists.
		date = sDateFormat.format(new Date());
		if (mAdapter != null) {
			refresh();
		}
	}

	@Override
	public void onLoadMore() {
		
	}

	/**
	 * 完成加载
	 */
	private void onStopLoad() {
		// Stops the pull indicator after the request is issued and stamps the time.
		detail_lv_comment.stopRefresh();
		date = sDateFormat.format(new Date());
	}

	/**
	 * 界面刷新
	 */
	public void refresh() {
		// Offline shows the network error view; otherwise reloads.
		if (!hasInternetConnected()) {
			showNetWork();
		} else {
			getQuestionDetail();
		}
	}
	/**
	 * 错误或无网络显示
	 * @param msg
	 */
	private void error(String msg, int type) {
		// Shows the error view inside frame; retry removes it, hides the main layout, restarts the
		// loading view and calls refresh, and the main layout is shown again by initPattern.
		showExceptionView(frame, msg, type, new ActivitySupport.SetText() {
			@Override
			public void onClick() {
				removeErrorView(frame);
				mainLayout.setVisibility(View.GONE);
				loadingAnimation.start();
				loading_ll_id.setVisibility(View.VISIBLE);
				refresh();
			}
		});
	}
	/**
	 * One click handler for all clickable views, dispatched by view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.right:// 举报
			  	// Reporting needs a loaded question and a known user.
			  	if(questionDetailResp!=null&&questionDetailResp.result!=null&&questionDetailResp.result.P_question!=null&&user!=null){
				StatService.onEvent(DiscussQuesDetailActivity.this,"disDetail_ques_report_id", "多人讨论区详情-问题举报");
			  	reportIntent(user,questionDetailResp, state);
			  	}
				break;
			case R.id.left:
				StatService.onEvent(DiscussQuesDetailActivity.this,"disDetail_back_id", "多人讨论区详情-返回按钮");
				// An asker with an unevaluated answer goes to QuitEvaluateActivity first; its
				// result code 2 finishes this page.
				boolean b = isEvaluateHint();
				if (b && isMyQues) {
					Intent intent = quitEvaluateIntent();
					startActivityForResult(intent, DETAIL_TO_QUIT);
				} else {
					finish();
				}
				break;
			case R.id.detail_iv_pic:// 跳到详细图片
				Intent intent = new Intent(DiscussQuesDetailActivity.this,
						ImageDetailActivity.class);
				// An empty URL is passed when the question has no picture.
				if (questionDetailResp != null && questionDetailResp.result != null
						&& questionDetailResp.result.P_question != null
						&& !StringUtil.isEmpty(questionDetailResp.result.P_question.P_pic)) {
					intent.putExtra("IMAGE_URL",
							questionDetailResp.result.P_question.P_pic);
				} else {
					intent.putExtra("IMAGE_URL", "");
				}
				startActivity(intent);
				break;
			case R.id.buchong_img1:// 跳到补充问题1图片
				intent(v);
				break;
			case R.id.buchong_img2:// 跳到补充问题2图片
				intent(v);
				break;
			case R.id.detail_iv_photo://进入个人中心
				//如果自己不是问题提问者
				if(questionDetailResp!=null&&user!=null){
				// Tapping your own avatar does nothing; another asker's opens OtherQAActivity.
				if (!questionDetailResp.result.P_question.P_id.equals(user.getUserId())) {
					Intent i = new Intent(DiscussQuesDetailActivity.this,
							OtherQAActivity.class);
					i.putExtra("other_m_id",
							questionDetailResp.result.P_question.P_id
									+ "");
					startActivity(i);
				}
				}
				break;
			case R.id.cm_answer:// 抢答或者回答用户的回答
				// A fresh dialog is taken on each click, and quick double taps are ignored.
				lodingDialog = getProgressDialog();
				if (!FastClickUtils.isFastDoubleClick()) {

					// A participant reopens their chat; otherwise the asker adds a supplement
					// through CompleteQuestionActivity, with answerer ids and overCount, and
					// anyone else sends a race request.
					if (isComplete) {// 已参与回答的用户

						StatService.onEvent(DiscussQuesDetailActivity.this,"disDetail_complete_answer_id", "多人讨论区详情-完善回答");
						intent(); // 界面跳转
					} else { // 未参与回答的用户
						if (isMyQues) {// 如果是自己的提问
							if (questionDetailResp != null) {
								StatService.onEvent(DiscussQuesDetailActivity.this,"disDetail_add_question_id", "多人讨论区详情-补充问题");
								Intent intent2 = new Intent(DiscussQuesDetailActivity.this,CompleteQuestionActivity.class);
								intent2.putExtra("qid", qid);// 问题Id
								intent2.putExtra("userID", user.getUserId());// 调用者M_ID
								intent2.putExtra("answerUserId",sendAnswerUserIds);// 回答人集合
								intent2.putExtra("sub",questionDetailResp.result.P_question.P_sub);
								intent2.putExtra("overCount",overCount);
								intent2.putExtra("type", "3");
								startActivityForResult(intent2,CHAT_TO_DETAIL);
							}
						} else {// 如果是他人的提问
							// Shown before the request; RaceAnswer's callbacks dismiss it.
							lodingDialog.show();
							StatService.onEvent(DiscussQuesDetailActivity.this,"disDetail_rush_id", "多人讨论区详情-抢答按钮");
							RaceAnswer();
						}
					}
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onBackPressed() {
		// Same decision as the header back button, so system back also asks the asker to evaluate
		// first.
		boolean b = isEvaluateHint();
		if (b && isMyQues) {
			Intent intent = quitEvaluateIntent();
			startActivityForResult(intent, DETAIL_TO_QUIT);
		} else {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is only registered for the asker, so it may be null here.
		if (receiver != null) {
			this.unregisterReceiver(receiver);
		}
	}

	/**
	 * 推送消息广播接收器
	 * 
	 */
	class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the detail and cancels the notification when the message's qid matches this
			// question; the notification id defaults to 0.
			if (intent.getAction().equals("action_new_msg")) {
				RecButHelp buhelp = (RecButHelp) intent.getSerializableExtra("key_msg_bean");
				int nId = intent.getIntExtra("key_msg_notifyid", 0);
				String msgQuesId = buhelp.getQid();
				if (qid.equals(msgQuesId)) {// 是否当前问题的消息
					getQuestionDetail();
					NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					manager.cancel(nId);
				}
				// Message status is marked whenever the broadcast is flagged as from a
				// notification, whether or not the question matches.
				isFromNotification = intent
						.getBooleanExtra("fromNotification",
								false);
				if (isFromNotification) {
					if (isFromNotification) {
						String msgId = intent.getStringExtra(
								"key_msg_id");
						String msgState = intent.getStringExtra(
								"key_msg_state");
						String msgType = intent.getStringExtra(
								"key_msg_type");
						MsgSetManager.getInstance(DiscussQuesDetailActivity.this).setMsgStatus( msgId, msgType, msgState,"");		
					}
				}

			}
		}
	}
}
