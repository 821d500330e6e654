/*
 * Shows a question posted by another user with its answers, and lets the viewer rush to answer,
 * complete an answer, report, or open chats, images and profiles. onCreate injects the views,
 * builds the list header and footer, reads the intent extras and, when online, calls
 * getQuestionDetail. Its callback stores questionDetailResp and qBean, then fills the header, the
 * footer and the OtherQuesDetailAdapter rows. updateHeadView moves supplementary answers (P_type
 * 1) into two fixed header slots, and answerLayout and otherAnswerCount then pick the bottom
 * buttons and the other-answer count. Pull-to-refresh, the error retry and chat results all lead
 * back to getQuestionDetail, and several click handlers act only once questionDetailResp is
 * loaded.
 */
package com.jalvonex.quickwork.ui.question;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.jalvonex.quickwork.adapter.HeadIconAdapter;
import com.jalvonex.quickwork.adapter.OtherQuesDetailAdapter;
import com.jalvonex.quickwork.bean.AnswerBean;
import com.jalvonex.quickwork.bean.Html5ShareBean;
import com.jalvonex.quickwork.bean.QdetailBean;
import com.jalvonex.quickwork.bean.QuestionDetailResp;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.bean.VersonBean;
import com.jalvonex.quickwork.bean.im.SendButHelp;
import com.jalvonex.quickwork.config.KeyVaules;
import com.jalvonex.quickwork.config.StudyGodCode;
import com.jalvonex.quickwork.im.MsgSendUtil;
import com.jalvonex.quickwork.manager.MsgSetManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.task.CheckVersionTask;
import com.jalvonex.quickwork.task.ReportTask;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.ImageDetailActivity;
import com.jalvonex.quickwork.ui.VersionUpdateActivity;
import com.jalvonex.quickwork.ui.user.OtherQAActivity;
import com.jalvonex.quickwork.util.BackUtil;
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

/**
 * 其他人提问的问题
 * 
 */
public class OtherQuesDetailActivity extends QuestionDetailBaseActivity implements XListViewNew.IXListViewNewListener {

	/**
	 * Formats the refresh stamp stored in date; the kk pattern counts hours 1 to 24, so midnight
	 * prints as 24.
	 */
	private SimpleDateFormat sDateFormat;
	/** 上次刷新时间 */
	private String date;
	/**
	 * 1 学生模式 2 学神模式
	 */
	private int type;
	/**
	 * Pattern of the loaded question (P_pattern). After each load, type is set equal to it, and
	 * the rush click compares the two.
	 */
	private int currentType;// 问题类型
	@ViewInject(R.id.left)
	private TextView header_tv_back; // 返回
	@ViewInject(R.id.right)
	private ImageView btn_ok; // 举报
	@ViewInject(R.id.title)
	private TextView header_tv_title; // 标题栏
	@ViewInject(R.id.loading_view)
	private RelativeLayout loading_ll_id; // 加载页面
	@ViewInject(R.id.loadingImageView)
	private ImageView loadingImageView;// 加载动画
	/**
	 * Background of loadingImageView. It is started in initViews and on error retry, and stopped
	 * by stopAnimation.
	 */
	private AnimationDrawable loadingAnimation;
	@ViewInject(R.id.detail_lv_comment)
	/* 评论列表 */
	private XListViewNew detail_lv_comment;

	private TextView detail_tv_classify; // 提问分类
	private TextView detail_tv_time; // 提问显示时间
	private TextView otherAnswer;
	@ViewInject(R.id.cm_img)
	private ImageView cmImg;
	@ViewInject(R.id.cm_tv)
	private TextView cmTextView;
	@ViewInject(R.id.cm_answer)
	private LinearLayout cm_answerLayout;
	@ViewInject(R.id.rush_answer)
	private LinearLayout rush_answerLayout;
	
	// headview
	private LinearLayout answerLayout;
	private TextView answerTv;
	private TextView rankNameTv; // 置顶等级
	
	// 补充回答
	private LinearLayout buchong1, buchong2;
	private TextView buchong_content1, buchong_content2;
	private ImageView buchong_img1, buchong_img2;
	@ViewInject(R.id.frame)
	private FrameLayout frame;
	/**
	 * Hidden when a retry starts and shown again only after a successful load.
	 */
	private View mainLayout;// 总的布局
	private User user;
	private UserConfigManager daoUser;
	private TextView modou_count; // 问题的默豆值
	private TextView detail_tv_content; // 提问内容
	private ImageView detail_iv_pic; // 提问图片
	private TextView qterName; // 提问者
	private CircleImageView headPhoto; // 头像
	private TextView xtModouCount; // 悬赏提问的默豆数
	private ImageView xtBeanBtn; // 默豆
	private TextView jiahaoTv; // 加号
	private BitmapUtils bitmapUtils;
	private LodingDialog lodingDialog; // 加载动画
	/**
	 * Taken from the "qId" extra and sent with the detail request, the rush request and every chat
	 * or other-answer intent.
	 */
	private String qid; // 问题ID
	/**
	 * Starts as the "key_m_id" extra and is overwritten with the loaded asker id, which intent()
	 * and the adapter use.
	 */
	private String pid;// 提问人的p_id
	/**
	 * Reset to null on each load. answerLayout then sets it to the P_aid of answers with P_adopt
	 * >= 0, stopping at the user's own unaccepted answer.
	 */
	private String myAnswerId;
	private LayoutInflater inflater;
	private HttpUtils httpUtils;
	private String reportednick;
	/**
	 * Set from the report result in onActivityResult: 1 when the report came from an adapter row,
	 * else 0. Handed to ReportTask.
	 */
	private int qOranType;
	private int questype;
	private OtherQuesDetailAdapter mAdapter; // 列表的adpter
	/**
	 * Holds the question's P_report after load and is passed to reportIntent when the report
	 * button is pressed.
	 */
	private int state;
	/**
	 * Cleared on each load. answerLayout sets it when the user is the current party or owns an
	 * answer with P_adopt 0, and only then does the complete-answer button open the chat.
	 */
	private boolean isComplete;
	private int currentID;
	private QdetailBean qBean; // 问题内容
	private Html5ShareBean h5Bean;
	/**
	 * False only when P_finishtype is 0. Any other value counts as accepted and is sent to the
	 * chat as key_is_accept 1.
	 */
	private boolean isAccept;// 是否已采纳
	private String answerName;// 当前回答者的昵称
	private int CurrentAnswerID;
	private Bitmap answerBitmap;
	private ListView headListView;
	private HeadIconAdapter headAdapter;
	/**
	 * Rows built by setHeadAdapter from the response for the avatar list in the footer.
	 */
	private ArrayList<HashMap<String, String>> list;
	/**
	 * Footer of detail_lv_comment holding the avatar list, the other-answers link, the closed
	 * notice and the challenge result.
	 */
	private View listFootView;
	private RelativeLayout otherLayout;
	private TextView closedTextView;
	private RelativeLayout challengeResultLayout;
	private TextView challengeWayTv,challengeCountTv;
	/** 是否从通知栏启动 */
	boolean isFromNotification;
	/**
	 * Only the latest report task is kept; a running one is cancelled before a new one is created.
	 */
	private ReportTask reporttask;
	CheckVersionTask checkVersionTask;
	/**
	 * Null until the first load callback, then replaced by each reload, including with a null
	 * result.
	 */
	QuestionDetailResp questionDetailResp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_ques_detail);
		// Must come after setContentView: it fills the @ViewInject fields from the inflated
		// layout, and initViews below uses them.
		ViewUtils.inject(this);
		lodingDialog = getProgressDialog();
		inflater = LayoutInflater.from(this);
		daoUser = UserConfigManager.getInstance(this);
		user = daoUser.queryByisCurrent();
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
		httpUtils = HttpUtils.getInstance();
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd   kk:mm:ss");
		// initViews adds the list header and footer before initData sets the adapter, since older
		// Android versions require headers to be added before setAdapter.
		initViews();
		initData();
		// When offline, nothing is requested; the retry view is shown and its click goes through
		// refresh.
		if (!hasInternetConnected()) {
			stopAnimation();
			showNetWork();
		} else {
			getQuestionDetail(); // 网络请求
			detail_lv_comment.setXListViewListener(this);
		}
			// 设置item的监听事件
			detail_lv_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					/*-----------------解决XListView 的点击崩溃问题-------*/
					if (position < 2 || position - 2 >= mAdapter.getCount()) {
						// 前两项是列表的刷新头和问题头部
						return;
					}
					// Rows are opened only after a response with answers has been loaded.
					if (questionDetailResp == null || questionDetailResp.result == null
							|| questionDetailResp.result.P_answer == null) {
						return;
					}
					AnswerBean ab = (AnswerBean) mAdapter.getItem(position - 2);
					// Answers with P_report 2 show a hint instead of opening the chat.
					if (ab.P_report == 2) {
						CustomToast.showToast(OtherQuesDetailActivity.this, R.string.reported_ques_hint, 0);
						return;
					} else {
						Intent intentChat = new Intent(OtherQuesDetailActivity.this, ChatActivity.class);
						intentChat.putExtra("qId", qid);
						intentChat.putExtra("key_q_type", 1);
						intentChat.putExtra("key_user_a_id", ab.P_pid + "");
						intentChat.putExtra("key_user_q_id", questionDetailResp.result.P_question.P_id);
						intentChat.putExtra("key_an_id", ab.P_aid);
						intentChat.putExtra("key_complete_answer", 0);
						intentChat.putExtra("answer_name", ab.P_alias);
						if (isAccept()) {
							intentChat.putExtra("key_is_accept", 1);
						} else {
							intentChat.putExtra("key_is_accept", 0);
						}
						intentChat.putExtra("moBeanCount", questionDetailResp.result.P_question.P_offervalue + "");
						// Request code 1 makes onActivityResult reload the question whatever the
						// chat returns.
						startActivityForResult(intentChat, 1);
					}
				}

			});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Used for the offline case with error type 1; load failures use type 0.
	 */
	public void showNetWork() {
		stopAnimation();
		error(null, 1);
	}

	private void initViews() {
		// The "pattern" extra defaults to 0, and in that case initPattern leaves the bottom button
		// and bean views as laid out.
		type = getIntent().getIntExtra("pattern", 0);
		mainLayout = findViewById(R.id.main);
		header_tv_back.setVisibility(View.VISIBLE);
		btn_ok.setVisibility(View.VISIBLE);
		btn_ok.setBackgroundResource(R.drawable.g);
		btn_ok.setOnClickListener(listener);
		loadingAnimation = (AnimationDrawable) loadingImageView.getBackground();
		loadingAnimation.start();
		loading_ll_id.setVisibility(View.VISIBLE);
		detail_lv_comment.setXListViewListener(this);
		View listHead = inflater.inflate(R.layout.other_ques_head, null);
		detail_tv_classify = (TextView) listHead.findViewById(R.id.detail_tv_classify);// 提问分类
		detail_tv_time = (TextView) listHead.findViewById(R.id.detail_tv_time);
		modou_count = (TextView) listHead.findViewById(R.id.modou_count);
		detail_tv_content = (TextView) listHead.findViewById(R.id.detail_tv_content);
		detail_iv_pic = (ImageView) listHead.findViewById(R.id.detail_iv_pic);
		qterName = (TextView) listHead.findViewById(R.id.detail_tv_nickname);
		headPhoto = (CircleImageView) listHead.findViewById(R.id.detail_iv_photo);
		xtBeanBtn = (ImageView) listHead.findViewById(R.id.xt_detail_btn_bean);
		xtModouCount = (TextView) listHead.findViewById(R.id.xt_modou_count);
		jiahaoTv = (TextView) listHead.findViewById(R.id.jiahao);
		answerLayout = (LinearLayout) listHead.findViewById(R.id.answer_layout);
		answerTv = (TextView) listHead.findViewById(R.id.answer_tv);
		rankNameTv = (TextView) listHead.findViewById(R.id.rank_name_tv);
		// Both stay hidden until a load decides whether a rank or a current answerer exists.
		rankNameTv.setVisibility(View.GONE);
		answerLayout.setVisibility(View.GONE);
		headPhoto.setOnClickListener(listener);
		
		listFootView = inflater.inflate(R.layout.head_icon_foot, null);
		headListView = (ListView) listFootView.findViewById(R.id.listview_head);
		otherLayout = (RelativeLayout) listFootView.findViewById(R.id.other_answer_layout);
		otherLayout.setOnClickListener(listener);
		otherAnswer = (TextView) listFootView.findViewById(R.id.other_answer_count_tv);
		closedTextView = (TextView) listFootView.findViewById(R.id.closed_tv);
		challengeResultLayout = (RelativeLayout) listFootView.findViewById(R.id.challenge_friends_layout);
		challengeWayTv = (TextView) listFootView.findViewById(R.id.challenge_way_tv);
		challengeCountTv = (TextView) listFootView.findViewById(R.id.challenge_count_tv);
		challengeResultLayout.setVisibility(View.GONE);
		// 补充回答
		buchong1 = (LinearLayout) listHead.findViewById(R.id.buchong1);
		buchong_content1 = (TextView) listHead.findViewById(R.id.buchong_content1);
		buchong_img1 = (ImageView) listHead.findViewById(R.id.buchong_img1);
		buchong2 = (LinearLayout) listHead.findViewById(R.id.buchong2);
		buchong_content2 = (TextView) listHead.findViewById(R.id.buchong_content2);
		buchong_img2 = (ImageView) listHead.findViewById(R.id.buchong_img2);
		detail_iv_pic.setOnClickListener(listener);
		// The header is added as selectable, so it reaches the item click listener at position 1,
		// where it is filtered out.
		detail_lv_comment.addHeaderView(listHead, null, true); // 添加头部文件
		detail_lv_comment.addFooterView(listFootView, null, true);
		// Only pull-to-refresh is used; onLoadMore does nothing.
		detail_lv_comment.setPullLoadEnable(false);
		header_tv_back.setOnClickListener(listener);
		cm_answerLayout.setOnClickListener(listener);
		rush_answerLayout.setOnClickListener(listener);
		loadingAnimation = (AnimationDrawable) loadingImageView.getBackground();
		loadingAnimation.start();
		initPattern();

	}

	/**
	 * 学生模式or学神模式
	 */
	private void initPattern() {
		// Called once from initViews with the intent's pattern, when no response is loaded yet and
		// the count shows "0", and again after each load with type replaced by the question's
		// pattern.
		if (type == 2) { // 学神模式
			cmImg.setImageResource(R.drawable.wt6);
			cmTextView.setText("我要抢答");
			xtBeanBtn.setVisibility(View.VISIBLE);
			xtModouCount.setVisibility(View.VISIBLE);
			jiahaoTv.setVisibility(View.VISIBLE);
			if (questionDetailResp != null) {
				xtModouCount.setText(questionDetailResp.result.P_question.P_systemvalue); // 悬赏模式默豆值
			} else {
				xtModouCount.setText("0");
			}
		} else if (type == 1) {
			cmImg.setImageResource(R.drawable.wt5);
			cmTextView.setText("我要抢答");
			xtBeanBtn.setVisibility(View.GONE);
			xtModouCount.setVisibility(View.GONE);
			jiahaoTv.setVisibility(View.GONE);
		}
	}

	/**
	 * Must run after initViews because it sets the adapter on a list that already has its header
	 * and footer.
	 */
	private void initData() {
		qid = getIntent().getStringExtra("qId");
		pid = getIntent().getStringExtra("key_m_id");
		isFromNotification = getIntent().getBooleanExtra("fromNotification", false);
		// When opened from a notification, the message named by the extras is marked through
		// MsgSetManager with the given state.
		if (isFromNotification) {
			String msgId = getIntent().getStringExtra("key_msg_id");
			String msgState = getIntent().getStringExtra("key_msg_state");
			String msgType = getIntent().getStringExtra("key_msg_type");
			MsgSetManager.getInstance(this).setMsgStatus(msgId, msgType, msgState, "");
		}
		// The adapter keeps the pattern from the intent; later loads pass the question's own
		// pattern through setParams.
		mAdapter = new OtherQuesDetailAdapter(this, type, qid);
		detail_lv_comment.setAdapter(mAdapter);
	}

	/**
	 * 动态设置ListView的高度
	 * 
	 * @param listView
	 */
	public void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();

		// measure(0, 0) measures each row with an unspecified size. For example, 3 rows of 50 px
		// with a 2 px divider give 150 + 2 × 2 = 154 px, so the list shows every row without
		// scrolling itself.
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// listView.getDividerHeight()获取子项间分隔符的高度
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}


	/**
	 * 抢答
	 */
	private void RaceAnswer() {
		// Posts qId and the pattern. A type other than 1 or 2 sends no pattern.
		RequestParams params = new RequestParams();
		params.addBodyParameter("qId", qid);
		if (type == 1) {
			params.addBodyParameter("pattern", "1"); // 学生模式
		} else if (type == 2) {
			params.addBodyParameter("pattern", "2"); // 学神模式
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://service.example/Iteration/Answer/RaceAnswer", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// Response parsing and dialog dismissal run only when validateSession accepts the
				// body.
				if (validateSession(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String status = jsonObject.getString("status");
						// Status "1-001" opens the chat first and then sends the message built
						// from the result. Any other status shows the already-rushed hint.
						if ("1-001".equals(status)) {
							intent();
							JSONObject resultObj = jsonObject.getJSONObject("result");
							String mesId = resultObj.getString("mesId");
							String mesContent = resultObj.getString("mesContent");
							int mesType = resultObj.getInt("mesType");
							if (mesType >= 0 || qid != null) {
								// Message from the current user to the asker about this question.
								// It reads questionDetailResp, so it relies on a loaded question.
								SendButHelp sbh = new SendButHelp(user.getUserId(),
										questionDetailResp.result.P_question.P_id, mesType, qid, "0", mesContent, mesId, "1");
								MsgSendUtil.getInstance(OtherQuesDetailActivity.this).sendBuHelp(sbh);
							}
						} else {
							// 提示已抢答过
							CustomToast.showToast(OtherQuesDetailActivity.this, R.string.rush_error, 0);
						}
					} catch (Exception e) {
						// A missing key or malformed JSON shows the server-error toast instead of
						// the chat message.
						CustomToast.showToast(OtherQuesDetailActivity.this, R.string.server_error, 0);
					}
					lodingDialog.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				lodingDialog.dismiss();
				CustomToast.showToast(OtherQuesDetailActivity.this, R.string.server_error, 0);
			}
		});
	}

	/**
	 * 跳转到聊天界面
	 */
	private void intent() {
		// Returns without any feedback when no user, response, asker id or question id is
		// available.
		if (user == null || questionDetailResp == null || pid == null || qid == null) {
			return;
		}
		Intent intentChat = new Intent(this, ChatActivity.class);
		intentChat.putExtra("qId", qid);
		if (isAccept() == true) {
			intentChat.putExtra("key_is_accept", 1);
		} else {
			intentChat.putExtra("key_is_accept", 0);
		}
		intentChat.putExtra("key_user_a_id", user.getUserId());
		intentChat.putExtra("key_user_q_id", pid);
		// With no own answer found by answerLayout, an empty answer id is sent.
		if (myAnswerId != null) {
			intentChat.putExtra("key_an_id", myAnswerId);
		} else {
			intentChat.putExtra("key_an_id", "");
		}
		intentChat.putExtra("answer_mode", type);
		intentChat.putExtra("moBeanCount", questionDetailResp.result.P_question.P_offervalue);
		startActivityForResult(intentChat, 1);
	}

	/**
	 * The tag holds the image URL that updateHeadView set on a supplementary image; a missing or
	 * empty tag does nothing.
	 */
	private void intent(View view) {
		if (view.getTag() != null) {
			String buchong_img1 = (String) view.getTag();
			if (!StringUtil.isEmpty(buchong_img1)) {
				Intent buchong1Intent = new Intent(OtherQuesDetailActivity.this, ImageDetailActivity.class);
				buchong1Intent.putExtra("IMAGE_URL", buchong_img1);
				startActivity(buchong1Intent);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 回答的回调
		if (requestCode == 1) {
			getQuestionDetail();
		}
		// 举报的回调
		if (requestCode == 8 && resultCode == 9) {
			String informUser = null;
			if (user != null) {
				informUser = user.getUserId();
			}
			String informedUser = data.getStringExtra(KeyVaules.KEY_BE_REPORTOR_ID);
			// When the extras are missing, the report type defaults to 5 and the question type to
			// 1.
			int informType = data.getIntExtra("key_report_type", 5);
			String questionId = questionDetailResp.result.P_question.P_tid;
			String quesUserId = questionDetailResp.result.P_question.P_id;
			String answerId = data.getStringExtra(KeyVaules.KEY_REPORT_ANSW_ID);
			reportednick = data.getStringExtra(KeyVaules.KEY_IN_FROMED_U_NAME);
			questype = data.getIntExtra("questionType", 1);
			qOranType = data.getBooleanExtra(KeyVaules.KEY_IN_FROM_ADAPTER, false) ? 1 : 0;
			// Argument order given to ReportTask: reporter, reported user, report type, question
			// P_tid, answer id, asker id. The reporter is null when no user is logged in.
			startReportTask(new String[] { informUser, informedUser, informType + "", questionId, answerId, quesUserId });
		}

	}

	private void startReportTask(String[] args) {
		// Offline reports are dropped without notice.
		if (hasInternetConnected()) {
			if (reporttask == null) {
				createAndExecuteReport(args);
			} else {
				reporttask.cancel(true);
				createAndExecuteReport(args);
			}
		}
	}

	private void createAndExecuteReport(String[] args) {
		if (user == null) {
			// A blank User lets getNickname be called. Because the field is assigned, later user
			// != null checks pass with it.
			user = new User();
		}
		reporttask = new ReportTask(OtherQuesDetailActivity.this, user.getNickname(), reportednick, qOranType, questype);
		reporttask.execute(args);
	}

	public void stopAnimation() {
		// Called on the success, failure and offline paths to hide the loading overlay.
		loadingAnimation.stop();
		loading_ll_id.setVisibility(View.GONE);
	}

	/**
	 * 处理头部布局
	 * @param alist
	 */
	private List<AnswerBean> updateHeadView(List<AnswerBean> alist) {
		// Returns only answers whose P_type is not 1. P_type 1 answers fill the two supplementary
		// slots instead, and any answer with P_adopt below 0 makes the other-answers link visible.
		List<AnswerBean> huiDaList = new ArrayList<AnswerBean>();
		for (AnswerBean aBean : alist) {
			if (aBean.P_adopt < 0) {
				otherLayout.setVisibility(View.VISIBLE);
			}
			// 补充回答显示
			String pType = aBean.P_type + "";
			if (!StringUtil.isEmpty(pType) && StringUtil.doEmpty(pType).equals("1")) {
				// The first supplementary answer goes to slot 1 while that slot is hidden. Later
				// ones go to slot 2 when their P_aid differs from slot 1's.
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
					buchong1.setTag(aBean);
				} else {
					// On a reload, slot 1 is already visible, so its tag from the earlier load is
					// compared. Example: answers A (type 1, aid 10), B (type 0) and C (type 1, aid
					// 11) put A in slot 1 and C in slot 2, and return [B]. On a reload, A matches
					// 10 and is skipped, and C is redrawn in slot 2.
					AnswerBean buchong1Bean = (AnswerBean) buchong1.getTag();
					String buchong1AId = buchong1Bean.P_aid;
					if (!buchong1AId.equals(aBean.P_aid)) {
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
					// 把补充回答的AnswerBean存放进 buchong2控件 的tag里面
					buchong2.setTag(aBean);
				}

			} else {
				huiDaList.add(aBean);
			}

		}
		return huiDaList;
	}

	/**
	 * 网络请求获取问题的基本信息
	 */
	public void getQuestionDetail() {
		// Cleared so that answerLayout recomputes them from the new answers.
		isComplete = false;
		myAnswerId = null;
		questionDetail(questionDetailResp, qid, "0", new QuestionDetailCallBack() {

			@Override
			public void Success(String message, QuestionDetailResp queDetailResp) {
				// Configured with head_default for the asker avatar shown below, while the field
				// bitmapUtils keeps image_default for question images.
				BitmapUtils bmpUtils = BitmapHelp.getBitmapUtils(OtherQuesDetailActivity.this);
				bmpUtils.configDefaultLoadingImage(R.drawable.head_default);// 默认背景图片
				bmpUtils.configDefaultLoadFailedImage(R.drawable.head_default); // 加载失败的图片
				questionDetailResp = queDetailResp;
				if (questionDetailResp != null && questionDetailResp.result != null && questionDetailResp.result.P_question != null) {
					// The pattern of the question just loaded decides whether the update prompt
					// is shown.
					if (questionDetailResp.result.P_question.P_pattern == 3) {
						showVersionUpView(frame, new ActivitySupport.SetButtonClick() {

							@Override
							public void btnOnClick() {
								// A new progress dialog is shown on each click of the update
								// prompt; onPostExecute below closes it.
								lodingDialog = getProgressDialog();
								lodingDialog.show();
								checkVersionTask = new CheckVersionTask(OtherQuesDetailActivity.this, 1,
										new CheckVersionTask.CheckVersionListener() {
											@Override
											public void updateNewVersion(VersonBean bean) {
												// Prevents a second update screen from being stacked
												// when VersionUpdateActivity is already running.
												if (!BackUtil.isActivityRunning(OtherQuesDetailActivity.this,
														VersionUpdateActivity.class.getName())) {
													Intent in = new Intent(OtherQuesDetailActivity.this, VersionUpdateActivity.class);
													in.putExtra("bean", bean);
													startActivity(in);
												}

											}

											@Override
											public void toGuidOrAutoLoginHandle() {
												// do nothing

											}
										}) {
									// With type 1 the task calls no listener when there is no
									// update or no reply, so the dialog closes on every reply.
									@Override
									protected void onPostExecute(String result) {
										lodingDialog.dismiss();
										super.onPostExecute(result);
									}
								};
								checkVersionTask.execute();
							}
						});
					} else {
						list = setHeadAdapter(questionDetailResp);
						headAdapter = new HeadIconAdapter(OtherQuesDetailActivity.this, list);
						headListView.setAdapter(headAdapter);
						qBean = questionDetailResp.result.P_question;
						// A negative P_superLevel leaves the rank label as it was.
						if (qBean.P_superLevel >= 0) {
							rankNameTv.setVisibility(View.VISIBLE);
							rankNameTv.setText(StudyGodCode.getRankName(qBean.P_superLevel + ""));
						}
						h5Bean = questionDetailResp.result.P_h5Share;
						// The challenge block is shown only when P_sharetype is 0 or more, with
						// its texts built by the base-class helpers.
						if (h5Bean.P_sharetype >= 0) {
							challengeResultLayout.setVisibility(View.VISIBLE);
							challengeWayTv.setText(challengeTypeHandle(h5Bean));
							challengeCountTv.setText(challengeCountHandle(h5Bean));
						}

						state = qBean.P_report; // 获取问题状态
						currentType = qBean.P_pattern;
						pid = qBean.P_id; // 获取提问人的id
						mAdapter.setTiwen_Pid(pid);
						try {
							// Aliases longer than 3 characters are cut by StringUtil.substring and
							// followed by "...". A 2-character alias such as "ab" shows as
							// "ab的提问".
							if (qBean.P_alias != null && qBean.P_alias.length() > 3) {
								header_tv_title.setText(StringUtil.substring(qBean.P_alias, 6) + "...的提问");
							} else {
								header_tv_title.setText(qBean.P_alias + "的提问");
							}
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}

						// P_class and P_sub must be numeric strings; otherwise valueOf throws and
						// the rest of this callback does not run.
						int inclass = Integer.valueOf(qBean.P_class);
						int sub = Integer.valueOf(qBean.P_sub);
						String classify = StringUtil.getGradeValueByCode2(StringUtil.zero2StrGrade(inclass + ""))
								+ StringUtil.parseSubs(sub);
						detail_tv_classify.setText(classify);
						bmpUtils.display(headPhoto, StringUtil.BigConvertSmall(StringUtil.replaceSpace(qBean.P_photo)));

						// A question with P_inform.P_type >= 0 shows the name in red. It is nav_bg
						// instead when the viewer has P_protect 2 and P_apply is 1, and gray when
						// there is no inform record.
						if (qBean.P_inform.P_type >= 0) {
							if (user != null && user.getP_protect() == 2 && qBean.P_inform.P_apply == 1) {
								qterName.setTextColor(getResources().getColor(R.color.nav_bg));
							} else {
								qterName.setTextColor(getResources().getColor(R.color.red));
							}
						} else {
							qterName.setTextColor(getResources().getColor(R.color.text_shen_gray));
						}

						// From here on, type matches currentType, so initPattern below and the
						// rush check use the question's own pattern. Before the first load,
						// currentType is 0, so a rush click shows the error hint.
						type = currentType;
						qterName.setText(qBean.P_alias);
						String beanCount = String.valueOf(qBean.P_offervalue);
						modou_count.setText(beanCount);
						String time = qBean.P_showtime;
						detail_tv_time.setText(StringUtil.doEmpty(time));
						String s = qBean.P_body;
						if (StringUtil.isEmpty(qBean.P_body)) {
							detail_tv_content.setVisibility(View.GONE);
						} else {
							detail_tv_content.setVisibility(View.VISIBLE);
							detail_tv_content.setText(qBean.P_body);
						}
						String imgurl = qBean.P_pic;// 问题图片
						if (!StringUtil.isEmpty(imgurl)) {
							bitmapUtils.display(detail_iv_pic, imgurl);
						} else {
							detail_iv_pic.setVisibility(View.GONE);
						}

						// This local String shadows the int field state inside this block.
						String state = qBean.P_finishtype+"";
						// 问题是否已经采纳
						if ("0".equals(state)) {
							isAccept = false;
						} else {
							isAccept = true;
						}
						List<AnswerBean> alist = queDetailResp.result.P_answer;
						// Supplementary answers are removed first, so answerLayout,
						// otherAnswerCount and the adapter only see ordinary answers.
						alist = updateHeadView(alist);
						initPattern();
						answerLayout(alist);
						otherAnswerCount(alist);
						// These checks run after answerLayout and override its button choice:
						// finishtype 2 or more hides both buttons and shows P_finishExplain, while
						// 1 hides the buttons only.
						if (qBean.P_finishtype >= 2) {
							cm_answerLayout.setVisibility(View.GONE);
							rush_answerLayout.setVisibility(View.GONE);
							closedTextView.setVisibility(View.VISIBLE);
							closedTextView.setText(qBean.P_finishExplain);
						} else {
							closedTextView.setVisibility(View.GONE);
						}
						if (qBean.P_finishtype == 1) {
							cm_answerLayout.setVisibility(View.GONE);
							rush_answerLayout.setVisibility(View.GONE);
						}
						mAdapter.setParams(qBean.P_finishtype, qBean.P_pattern, qBean.P_offervalue);
						// Clearing first makes a reload replace the rows instead of adding to
						// them.
						mAdapter.clearAll();
						if (alist != null && alist.size() > 0) {
							mAdapter.add(alist); // adpter进行数据的更新
						}
						stopAnimation();
						mainLayout.setVisibility(View.VISIBLE);
					}

				} else {
					error(null, 0);
				}
			}

			@Override
			public void Failed(String err_msg) {
				Toast.makeText(OtherQuesDetailActivity.this, R.string.load_error, Toast.LENGTH_SHORT).show();
				stopAnimation();
				error(null, 0);
			}
		});
		// Runs as soon as questionDetail returns, not from the callback.
		onStopLoad();
	}

	private void answerLayout(List<AnswerBean> alist) {
		// Default state: only the rush button is shown. The branches below replace it when someone
		// is already answering.
		rush_answerLayout.setVisibility(View.VISIBLE);
		cm_answerLayout.setVisibility(View.GONE);
		try {
			// A non-empty current party list means someone holds the question. Only that party,
			// matched by user id, gets the complete-answer button, and everyone else sees neither
			// button.
			if (qBean.P_currpartylist.size() > 0) {
				answerLayout.setVisibility(View.VISIBLE);
				answerName = qBean.P_currpartylist.get(0).P_partyalias;
				currentID = qBean.P_currpartylist.get(0).P_partyid;
				if (user != null && (currentID+"").equals(user.getUserId())) {
					isComplete = true;
					cm_answerLayout.setVisibility(View.VISIBLE);
					rush_answerLayout.setVisibility(View.GONE);
				} else {
					rush_answerLayout.setVisibility(View.GONE);
					cm_answerLayout.setVisibility(View.GONE);
				}
				if (answerName != null && answerName.length() > 3) {
					answerTv.setText(StringUtil.substring(answerName, 6) + "...");
				} else {
					answerTv.setText(answerName);
				}

			} else {
				answerLayout.setVisibility(View.GONE);
			}
			// Example: user "42" with answers {pid 7, adopt -1} and {pid 42, adopt 0}. The first
			// is skipped, and the second sets myAnswerId, shows the complete button and stops the
			// scan. With no user, the ids are still recorded but the buttons are left unchanged.
			for (int i = 0; i < alist.size(); i++) {
				if (alist.get(i).P_adopt >= 0) {
					myAnswerId = alist.get(i).P_aid;
					CurrentAnswerID = alist.get(i).P_pid;
					if (user != null) {
						if ((CurrentAnswerID + "").equals(user.getUserId()) && alist.get(i).P_adopt == 0) {
							isComplete = true;
							cm_answerLayout.setVisibility(View.VISIBLE);
							rush_answerLayout.setVisibility(View.GONE);
							break;
						} else {
							cm_answerLayout.setVisibility(View.GONE);
							rush_answerLayout.setVisibility(View.GONE);
						}
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
		}

	}

	/**
	 * Counts answers with P_adopt below 0 in the list without supplementary answers. Three such
	 * answers show "(3)", and none hides the link that updateHeadView may have shown.
	 */
	private void otherAnswerCount(List<AnswerBean> alist) {
		int count = 0;
		for (int i = 0; i < alist.size(); i++) {
			if (alist.get(i).P_adopt < 0) {
				count++;
			}
		}
		if (count == 0) {
			otherLayout.setVisibility(View.GONE);
		} else {
			otherAnswer.setText("(" + count + ")");
		}

	}

	public boolean isAccept() {
		return isAccept;
	}

	/**
	 * 刷新接口
	 */
	@Override
	public void onRefresh() {
		// The adapter is created in initData, so after onCreate the reload always runs.
		date = sDateFormat.format(new Date());
		if (mAdapter != null) {
			refresh();
		}
	}

	/**
	 * 加载更多接口
	 */
	@Override
	public void onLoadMore() {

	}

	/**
	 * 停止加载函数
	 */
	private void onStopLoad() {
		// Ends the pull-refresh header of the answer list.
		detail_lv_comment.stopRefresh();
	}

	/**
	 * Activity的点击监听事件
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.right: // 举报的点击事件
				// Reporting needs a loaded question and a logged-in user; the question's P_report
				// is passed along as state.
				if (questionDetailResp != null && questionDetailResp.result.P_question != null
						&& user != null) {
					StatService.onEvent(OtherQuesDetailActivity.this, "rushDetail_question_report_id", "抢答区详情-问题举报");
					reportIntent(user,questionDetailResp, state);
				}
				break;
			case R.id.other_answer_layout:// 其他回答
				if (qBean == null) {
					return;
				}
				StatService.onEvent(OtherQuesDetailActivity.this, "rushDetail_else_answer_id", "抢答区详情-其他回答");
				Intent intent = new Intent(OtherQuesDetailActivity.this, OtherAnswerQuestionActivity.class);
				intent.putExtra("qId", qid);
				intent.putExtra("name", qBean.P_alias);
				intent.putExtra("key_user_q_id", qBean.P_id);
				intent.putExtra("type", qBean.P_finishtype);
				intent.putExtra("questionType", questionDetailResp.result.P_question.P_pattern);
				startActivity(intent);
				break;
			case R.id.left: // 标题栏的返回
				StatService.onEvent(OtherQuesDetailActivity.this, "rushDetail_back_id", "抢答区详情-返回按钮");
				finish();
				break;
			case R.id.detail_iv_pic: // 问题的查看图片跳转
				Intent imgIntent = new Intent(OtherQuesDetailActivity.this, ImageDetailActivity.class);
				// ImageDetailActivity is opened even with no picture, then with an empty URL.
				if (questionDetailResp != null && questionDetailResp.result != null
						&& questionDetailResp.result.P_question != null
						&& !StringUtil.isEmpty(questionDetailResp.result.P_question.P_pic)) {
					imgIntent.putExtra("IMAGE_URL", questionDetailResp.result.P_question.P_pic);
				} else {
					imgIntent.putExtra("IMAGE_URL", "");
				}
				startActivity(imgIntent);
				break;
			case R.id.buchong_img1:
				intent(view);
				break;
			case R.id.buchong_img2:
				intent(view);
				break;
			case R.id.detail_iv_photo: // 查看提问者的个人信息

				if (questionDetailResp != null) {
					Intent qualyIntent = new Intent(OtherQuesDetailActivity.this, OtherQAActivity.class);
					qualyIntent.putExtra("other_m_id", questionDetailResp.result.P_question.P_id + "");
					startActivity(qualyIntent);
				}
				break;
			case R.id.rush_answer:
				// FastClickUtils drops quick repeated taps. The dialog shown here is closed by
				// RaceAnswer's callbacks.
				if (!FastClickUtils.isFastDoubleClick()) {
					if (type != currentType) {
						CustomToast.showToast(OtherQuesDetailActivity.this, R.string.rush_error, 0);
					} else {
						lodingDialog.show();
						StatService.onEvent(OtherQuesDetailActivity.this, "rushDetail_rush_id", "抢答区详情-抢答按钮");
						RaceAnswer();// 发送给服务器端
					}
				}
				break;
			case R.id.cm_answer:
				lodingDialog = getProgressDialog();
				if (!FastClickUtils.isFastDoubleClick()) {
					// Only a user whom answerLayout marked with isComplete is taken to the chat.
					if (isComplete) {
						StatService.onEvent(OtherQuesDetailActivity.this, "rushDetail_complete_answer_id", "抢答区详情-完善回答");
						intent();
					}
				}
				break;

			default:
				break;
			}
		}
	};

	public void refresh() {
		// Offline, the refresh header is closed and the error view shown; otherwise the question
		// reloads.
		if (!hasInternetConnected()) {
			onStopLoad();
			showNetWork();
		} else {
			getQuestionDetail();
		}
	}

	private void error(String msg, final int type) {
		// The type parameter hides the field of the same name. On retry, the error view is
		// removed, loading restarts and refresh runs, which shows the error again if the device is
		// still offline.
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The bitmap is recycled only once, and the reference is cleared after.
		if (answerBitmap != null && !answerBitmap.isRecycled()) {
			answerBitmap.recycle();
			answerBitmap = null;
		}
	}

}
