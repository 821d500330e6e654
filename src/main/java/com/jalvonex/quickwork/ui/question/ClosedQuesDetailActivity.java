/*
 * Shows the detail screen of a closed question: a header with the asker's avatar, name, rank,
 * subject, reward, text, picture and up to two supplement entries, a list of answers, and a footer
 * with an avatar list, an other-answer count, a closure note and challenge details. onCreate
 * builds the views, reads the question id from the intent, then asks the base class's
 * questionDetail to load the data. The Success callback stores the response in questionDetailResp,
 * fills the header and footer, and hands the non-supplement answers to the adapter. Click
 * handlers, answer-row clicks and report results later read questionDetailResp. A missing network
 * or a failed load shows an exception view whose retry calls refresh, and questions with pattern 3
 * show an upgrade prompt instead of content.
 */
package com.jalvonex.quickwork.ui.question;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.ClosedQuesDetailAdapter;
import com.jalvonex.quickwork.adapter.HeadIconAdapter;
import com.jalvonex.quickwork.bean.AnswerBean;
import com.jalvonex.quickwork.bean.Html5ShareBean;
import com.jalvonex.quickwork.bean.QdetailBean;
import com.jalvonex.quickwork.bean.QdetailInfo;
import com.jalvonex.quickwork.bean.QuestionDetailResp;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.bean.VersonBean;
import com.jalvonex.quickwork.config.KeyVaules;
import com.jalvonex.quickwork.config.StudyGodCode;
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

/**
 * Registered as the list's XListViewNew listener so that pull-to-refresh calls onRefresh.
 * Load-more is switched off in initViews, so onLoadMore has nothing to do.
 */
public class ClosedQuesDetailActivity extends QuestionDetailBaseActivity
		implements XListViewNew.IXListViewNewListener {
	/**
	 * The pattern uses "kk", which gives hours from 1 to 24. onRefresh and onStopLoad use it to
	 * stamp date.
	 */
	private SimpleDateFormat sDateFormat;
	private String date;
	/**
	 * False only when the question's P_finishtype is 0. It is sent to ChatActivity as
	 * key_is_accept (1 or 0).
	 */
	private boolean isAccept;
	private CircleImageView headPhoto;
	private TextView detail_tv_classify, detail_tv_time, detail_tv_content;
	private ImageView detail_iv_pic,buchong_img1,buchong_img2;
	private BitmapUtils bitmapUtils;
	@ViewInject(R.id.detail_lv_comment)
	private XListViewNew detail_lv_comment;
	/**
	 * qid comes from the "qId" intent extra. pid is set to the asker's P_id on each successful
	 * load of a question that is not pattern 3.
	 */
	private String qid, pid;
	private ClosedQuesDetailAdapter mAdapter;
	private LayoutInflater inflater;
	private LodingDialog lodingDialog;
	private Html5ShareBean h5Bean;
	private TextView qterName, rankNameTv;
	@ViewInject(R.id.left)
	private TextView header_tv_back;
	private QdetailBean qBean;
	private LinearLayout CurrentAnswerLayout,buchong1,buchong2;
	@ViewInject(R.id.frame)
	private FrameLayout frame;
	private View mainLayout, listFootView;
	@ViewInject(R.id.cm_img)
	private ImageView cmImg;
	@ViewInject(R.id.cm_tv)
	private TextView cmTextView;
	private TextView modou_count;
	@ViewInject(R.id.right)
	private ImageView btn_ok;
	@ViewInject(R.id.title)
	private TextView header_tv_title;
	@ViewInject(R.id.loading_view)
	private RelativeLayout loading_ll_id;
	private AnimationDrawable loadingAnimation;
	@ViewInject(R.id.loadingImageView)
	private ImageView loadingImageView;
	private ListView headListView;
	/**
	 * Rows built from the response by setHeadAdapter and shown by headAdapter in the footer's
	 * avatar list.
	 */
	private ArrayList<HashMap<String, String>> list;
	private TextView otherAnswer, closedTextView;
	private RelativeLayout challengeResultLayout, otherLayout;
	private TextView challengeWayTv, challengeCountTv;
	private HeadIconAdapter headAdapter;
	/**
	 * onActivityResult fills these three report fields, and createAndExecuteReport reads them when
	 * it builds the ReportTask.
	 */
	private String reportednick;
	private int questype;
	/**
	 * 1 when the report came from the adapter (KEY_IN_FROM_ADAPTER true), otherwise 0.
	 */
	private int qOranType;
	private TextView buchong_content1,buchong_content2;
	/**
	 * The question's P_report value, passed to reportIntent when the report button is tapped.
	 */
	private int state;
	/**
	 * Holds the latest report request. Starting a new report cancels the previous task first.
	 */
	private ReportTask reporttask;
	/**
	 * The question's P_pattern from the last load. The value 3 switches the screen to the upgrade
	 * prompt.
	 */
	private int currentType;
	private UserConfigManager daoUser;
	private User user;
	QdetailInfo qInfo = null;
	boolean isFromNotification;
	/**
	 * Null until the first Success callback. It is assigned before validation, so after a bad
	 * reply it can be null or have a null result.
	 */
	QuestionDetailResp questionDetailResp;
	CheckVersionTask checkVersionTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.closed_other_ques_detail);
		// Injection must run before initViews, which reads injected fields such as
		// loadingImageView, loading_ll_id and detail_lv_comment.
		ViewUtils.inject(this);
		inflater = LayoutInflater.from(this);
		daoUser = UserConfigManager.getInstance(this);
		user = daoUser.queryByisCurrent();
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd   kk:mm:ss");
		// initViews adds the header and footer views before initData calls setAdapter, which keeps
		// them part of the list.
		initViews();
		initData();
		// Without a network the error view is shown and the load waits for retry. The row
		// click handler is set up in both cases.
		if (!hasInternetConnected()) {// 没有网络
			stopAnimation();
			showNetWork();
		} else {
			getQuestionDetail();
		}
			detail_lv_comment.setXListViewListener(this);
			detail_lv_comment
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// 进行回答详情界面 ChatActivity
							if (position >= 2 && position - 2 < mAdapter.getCount()) {
								AnswerBean ab = (AnswerBean) mAdapter
										.getItem(position - 2);
								// An answer with P_report 2 only shows a hint toast and is never
								// opened.
								if (ab.P_report == 2) {
									CustomToast.showToast(
											ClosedQuesDetailActivity.this,
											R.string.reported_ques_hint, 0);
								} else {
									Intent intentChat = new Intent(
											ClosedQuesDetailActivity.this,
											ChatActivity.class);
									intentChat.putExtra("qId", qid);
									intentChat.putExtra("key_q_type", 1);
									intentChat.putExtra("key_user_a_id", ab.P_pid+"");
									// questionDetailResp is set here, because the adapter only
									// receives items inside a successful load.
									intentChat
											.putExtra("key_user_q_id", questionDetailResp.result.P_question.P_id);
									intentChat.putExtra("key_an_id", ab.P_aid);
									intentChat.putExtra("key_complete_answer",
											0);
									intentChat.putExtra("answer_name",
											ab.P_alias);
									if (isAccept()) {
										intentChat.putExtra("key_is_accept", 1);
									} else {
										intentChat.putExtra("key_is_accept", 0);
									}
									intentChat.putExtra("moBeanCount",questionDetailResp.result.P_question.P_offervalue+"");
									// Request code 1 makes onActivityResult reload the detail when
									// the chat returns RESULT_OK.
									startActivityForResult(intentChat, 1);
								}
							}
						}
					});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 网络不好
	public void showNetWork() {
		// Type 1 marks the no-network case. Load failures use type 0.
		stopAnimation();
		error(null, 1);
	}

	/**
	 * 初始化页面数据
	 */
	private void initViews() {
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
		detail_tv_classify = (TextView) listHead
				.findViewById(R.id.detail_tv_classify);
		detail_tv_time = (TextView) listHead.findViewById(R.id.detail_tv_time);

		modou_count = (TextView) listHead.findViewById(R.id.modou_count);
		detail_tv_content = (TextView) listHead
				.findViewById(R.id.detail_tv_content);
		detail_iv_pic = (ImageView) listHead.findViewById(R.id.detail_iv_pic);
		qterName = (TextView) listHead.findViewById(R.id.detail_tv_nickname);
		headPhoto = (CircleImageView) listHead
				.findViewById(R.id.detail_iv_photo);
		CurrentAnswerLayout = (LinearLayout) listHead
				.findViewById(R.id.answer_layout);
		rankNameTv = (TextView) listHead.findViewById(R.id.rank_name_tv);
		// The rank label and the answer layout stay hidden until a load shows them.
		rankNameTv.setVisibility(View.GONE);
		CurrentAnswerLayout.setVisibility(View.GONE);
		headPhoto.setOnClickListener(listener);
		listFootView = inflater.inflate(R.layout.head_icon_foot, null);
		headListView = (ListView) listFootView.findViewById(R.id.listview_head);
		otherLayout = (RelativeLayout) listFootView
				.findViewById(R.id.other_answer_layout);
		otherLayout.setOnClickListener(listener);
		otherAnswer = (TextView) listFootView
				.findViewById(R.id.other_answer_count_tv);
		closedTextView = (TextView) listFootView.findViewById(R.id.closed_tv);
		challengeResultLayout = (RelativeLayout) listFootView
				.findViewById(R.id.challenge_friends_layout);
		challengeWayTv = (TextView) listFootView
				.findViewById(R.id.challenge_way_tv);
		challengeCountTv = (TextView) listFootView
				.findViewById(R.id.challenge_count_tv);
		// The challenge section stays hidden unless the response's share type is 0 or higher.
		challengeResultLayout.setVisibility(View.GONE);
		buchong1 = (LinearLayout) listHead.findViewById(R.id.buchong1);
		buchong_content1 = (TextView) listHead.findViewById(R.id.buchong_content1);
		buchong_img1 = (ImageView) listHead.findViewById(R.id.buchong_img1);
		buchong2 = (LinearLayout) listHead.findViewById(R.id.buchong2);
		buchong_content2 = (TextView) listHead.findViewById(R.id.buchong_content2);
		buchong_img2 = (ImageView) listHead.findViewById(R.id.buchong_img2);
		detail_iv_pic.setOnClickListener(listener);
		detail_lv_comment.addHeaderView(listHead, null, true);
		detail_lv_comment.addFooterView(listFootView, null, true);
		// Only pull-to-refresh is used, so the list never asks for more pages.
		detail_lv_comment.setPullLoadEnable(false);
		header_tv_back.setOnClickListener(listener);
		loadingAnimation = (AnimationDrawable) loadingImageView.getBackground();
		loadingAnimation.start();
	}

	private void initData() {
		qid = getIntent().getStringExtra("qId");
		isFromNotification = getIntent().getBooleanExtra("fromNotification",
				false);
		// When the screen is opened from a notification, the message named by the intent's id,
		// type and state is marked through MsgSetManager.
		if (isFromNotification) {
			String msgId = getIntent().getStringExtra("key_msg_id");
			String msgState = getIntent().getStringExtra("key_msg_state");
			String msgType = getIntent().getStringExtra("key_msg_type");
			MsgSetManager.getInstance(this).setMsgStatus(msgId, msgType,
					msgState, "");
		}
		// pid has not been assigned when the adapter is built. The load callback assigns it later,
		// and setParams passes the pattern.
		mAdapter = new ClosedQuesDetailAdapter(this, qid, pid);
		detail_lv_comment.setAdapter(mAdapter);
	}
	
	/**
	 * Opens the image viewer with the URL stored in the view's tag. updateHeadView sets the tag
	 * only for supplements that have a picture, so an untagged view or an empty tag does nothing.
	 */
	private void intent(View view){
		if(view.getTag()!=null){
			String buchong_img1=(String) view.getTag();
			if (!StringUtil.isEmpty(buchong_img1)) {
				Intent buchong1Intent =new Intent(this, ImageDetailActivity.class);
				buchong1Intent.putExtra("IMAGE_URL", buchong_img1);
				startActivity(buchong1Intent);
			}
		}
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.right:
				// A report opens only when a question has loaded and a current user exists.
				// Otherwise the tap is ignored.
				if (questionDetailResp != null ) {
					if(questionDetailResp.result!=null&&questionDetailResp.result.P_question!=null&& user!=null){
					StatService.onEvent(ClosedQuesDetailActivity.this, "closeDetail_question_report_id", "已解决区详情-问题举报");
					reportIntent(user, questionDetailResp, state);
				}
				}
				break;
			case R.id.other_answer_layout:
				StatService.onEvent(ClosedQuesDetailActivity.this, "closeDetail_else_answer_id", "已解决区详情-其他回答");
				// Passes the asker's alias, id, finish type and pattern so that the other-answers
				// screen can load the same question.
				Intent intent = new Intent(ClosedQuesDetailActivity.this,
						OtherAnswerQuestionActivity.class);
				intent.putExtra("qId", qid);
				intent.putExtra("name", questionDetailResp.result.P_question.P_alias);
                intent.putExtra("key_user_q_id", questionDetailResp.result.P_question.P_id);
				intent.putExtra("type", questionDetailResp.result.P_question.P_finishtype);
				intent.putExtra("questionType", questionDetailResp.result.P_question.P_pattern);
				startActivity(intent);
				break;
			case R.id.left:
				StatService.onEvent(ClosedQuesDetailActivity.this, "closeDetail_back_id", "已解决区详情-返回按钮");
				finish();
				break;
			case R.id.detail_iv_pic:// 点击放大
				Intent imgIntent = new Intent(ClosedQuesDetailActivity.this,
						ImageDetailActivity.class);
				// With no loaded question, the viewer still opens, but with an empty URL.
				if(questionDetailResp!=null&&(questionDetailResp.result!=null &&questionDetailResp.result.P_question!=null)){
					imgIntent.putExtra("IMAGE_URL", questionDetailResp.result.P_question.P_pic);
				}else{
					imgIntent.putExtra("IMAGE_URL", "");
				}
				startActivity(imgIntent);
				break;
			case R.id.buchong_img1:// 第一条的补充图片
				intent(v);	
				break;
			case R.id.buchong_img2:// 第二条的补充图片
				intent(v);
				break;
			case R.id.detail_iv_photo:
				// Opens the asker's profile, keyed by the question's P_id.
				Intent itp = new Intent(ClosedQuesDetailActivity.this,
						OtherQAActivity.class);
				itp.putExtra("other_m_id",questionDetailResp.result.P_question.P_id);
				startActivity(itp);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 8 with result 9 carries the outcome of the report form. The argument array is
		// built in this order: reporter id, reported id, report type (default 5), question P_tid,
		// answer id, asker id.
		if (requestCode == 8
				&& resultCode == 9) {
			String informUser = null;
			// Without a current user the reporter id stays null.
			if (user != null) {
				informUser = user.getUserId();
			}
			String informedUser = data
					.getStringExtra(KeyVaules.KEY_BE_REPORTOR_ID);
			int informType = data.getIntExtra("key_report_type", 5);
			String questionId = questionDetailResp.result.P_question.P_tid;
			String quesUserId=questionDetailResp.result.P_question.P_id;
			String answerId = data
					.getStringExtra(KeyVaules.KEY_REPORT_ANSW_ID);
			reportednick = data
					.getStringExtra(KeyVaules.KEY_IN_FROMED_U_NAME);
			questype = data.getIntExtra("questionType", 1);
			qOranType = data
					.getBooleanExtra(KeyVaules.KEY_IN_FROM_ADAPTER, false) ? 1
					: 0;
			startReportTask(new String[] { informUser, informedUser,
					informType + "", questionId,answerId,quesUserId});
		}
		else if (requestCode == 1 && resultCode == RESULT_OK) {
			// 刷新详情界面
			getQuestionDetail();
		}
	}

	/**
	 * 发送举报请求
	 * 
	 * @param args
	 *            参数
	 */
	private void startReportTask(String[] args) {
		// With no network the report is dropped without a message.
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
		// A blank User lets the nickname lookup run when nobody is logged in.
		if (user == null) {
			user = new User();
		}
		reporttask = new ReportTask(this, user.getNickname(), reportednick,
				qOranType, questype);
		reporttask.execute(args);
	}


	public void stopAnimation() {
		loadingAnimation.stop();
		loading_ll_id.setVisibility(View.GONE);
	}

	/**
	 * Splits the answers. Entries whose P_type is 1 are supplements shown in the two header slots,
	 * and all other entries are returned for the list. For example, [S1, a, S2, b] fills slot 1
	 * with S1 and slot 2 with S2, and returns [a, b].
	 */
	private List<AnswerBean> updateHeadView(List<AnswerBean> alist) {
		List<AnswerBean> huiDaList = new ArrayList<AnswerBean>();
		for (AnswerBean aBean : alist) {
			// P_type is turned into text and compared with "1".
			String pType=aBean.P_type+"";
			if(!StringUtil.isEmpty(pType) && StringUtil.doEmpty(pType).equals("1")){
				// The first supplement fills slot 1, and its bean is kept in the tag. On a reload
				// slot 1 is already visible, so every supplement takes the else branch.
				if(buchong1.getVisibility() == View.GONE){
					buchong_content1.setText(aBean.P_abody);
					String buchongImg=aBean.P_apic;
					if(!StringUtil.isEmpty(buchongImg) && !"".equals(buchongImg)){
						bitmapUtils.display(buchong_img1, buchongImg);
						buchong_img1.setOnClickListener(listener);
						buchong_img1.setTag(buchongImg);
					}else{
						// A supplement with no picture hides its image view. Nothing in this
						// method makes it visible again.
						buchong_img1.setVisibility(View.GONE);
					}
					buchong1.setVisibility(View.VISIBLE);
					buchong1.setTag(aBean);
				}else{
					AnswerBean buchong1Bean=(AnswerBean) buchong1.getTag();
					// Supplements whose P_aid differs from slot 1's fill slot 2, and each later
					// one overwrites the one before. S1, S2, S3 leave slot 2 showing S3.
					if(!buchong1Bean.P_aid.equals(aBean.P_aid)){
						buchong_content2.setText(aBean.P_abody);
						String buchongImg=aBean.P_apic;
						if(!StringUtil.isEmpty(buchongImg)&&!"".equals(buchongImg)){
							bitmapUtils.display(buchong_img2, buchongImg);
							buchong_img2.setOnClickListener(listener);
							buchong_img2.setTag(buchongImg);
						}else{
							buchong_img2.setVisibility(View.GONE);
						}
						buchong2.setVisibility(View.VISIBLE);
					}
					buchong2.setTag(aBean);
					
				}
			}else{
				huiDaList.add(aBean);
			}
		}
		return huiDaList;
	}
		
	public void getQuestionDetail() {
		questionDetail(questionDetailResp, qid, "1",
				new QuestionDetailBaseActivity.QuestionDetailCallBack() {
					@Override
					public void Success(String msg,
							QuestionDetailResp queDetailResp) {
						// The avatar loader is configured with head_default as its loading and
						// failure image. Question pictures use bitmapUtils with image_default.
						BitmapUtils bmpUtils = BitmapHelp
								.getBitmapUtils(ClosedQuesDetailActivity.this);
						bmpUtils.configDefaultLoadingImage(R.drawable.head_default);
						bmpUtils.configDefaultLoadFailedImage(R.drawable.head_default);
						questionDetailResp = queDetailResp;
						// A missing response, result or question is treated as a failed load, and
						// the error view is shown.
						if (questionDetailResp == null
								|| questionDetailResp.result == null
								|| questionDetailResp.result.P_question == null) {
							error(null, 0);
						} else {
							list = setHeadAdapter(questionDetailResp);
							headAdapter = new HeadIconAdapter(
									ClosedQuesDetailActivity.this, list);
							headListView.setAdapter(headAdapter);
							/**
							 * 赋值到界面
							 */
							qBean = questionDetailResp.result.P_question;
							// A negative P_superLevel leaves the rank label hidden. Zero or above
							// shows the rank name for that level.
							if (qBean.P_superLevel >= 0) {
								rankNameTv.setVisibility(View.VISIBLE);
								rankNameTv.setText(StudyGodCode
										.getRankName(qBean.P_superLevel + ""));
							}
							h5Bean = questionDetailResp.result.P_h5Share;
							if (h5Bean.P_sharetype >= 0) {
								challengeResultLayout.setVisibility(View.VISIBLE);
								challengeWayTv.setText(challengeTypeHandle(h5Bean));
								challengeCountTv.setText(challengeCountHandle(h5Bean));
							}
							currentType = qBean.P_pattern;
							// Pattern 3 shows only the upgrade prompt. The return skips filling
							// the screen, stopping the loading animation and setting pid.
							if (currentType == 3) {// 此类型需升级版本后查看
								showVersionUpView(frame, new ActivitySupport.SetButtonClick() {
									@Override
									public void btnOnClick() {
										lodingDialog = getProgressDialog();
										lodingDialog
												.show();
										checkVersionTask = new CheckVersionTask(
												ClosedQuesDetailActivity.this, 1,
												new CheckVersionTask.CheckVersionListener() {

													@Override
													public void updateNewVersion(
															VersonBean bean) {
														if (!BackUtil
																.isActivityRunning(
																		ClosedQuesDetailActivity.this,
																		VersionUpdateActivity.class
																				.getName())) {
															Intent in = new Intent(
																	ClosedQuesDetailActivity.this,
																	VersionUpdateActivity.class);
															in.putExtra("bean", bean);
															startActivity(in);
														}
													}

													@Override
													public void toGuidOrAutoLoginHandle() {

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
								return;
							} else {
								pid = qBean.P_id;
								mAdapter.setParams(qBean.P_pattern);

								try {
									// Aliases longer than three characters are cut by
									// StringUtil.substring with 6 and get "..." appended. Shorter
									// ones are used whole.
									if (qBean.P_alias != null
											&& qBean.P_alias.length() > 3) {
										header_tv_title.setText(StringUtil
												.substring(qBean.P_alias, 6)
												+ "..." + "的提问");
									} else {
										header_tv_title.setText(qBean.P_alias
												+ "的提问");
									}
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
								state=questionDetailResp.result.P_question.P_report;
								// Integer.valueOf throws NumberFormatException if P_class or P_sub
								// is not numeric. The classify text joins the grade name and the
								// subject name.
								int inclass = Integer.valueOf(qBean.P_class);
								int sub = Integer.valueOf(qBean.P_sub);
								String classify = StringUtil
										.getGradeValueByCode2(StringUtil
												.zero2StrGrade(inclass + ""))
										+ StringUtil.parseSubs(sub);
								detail_tv_classify.setText(classify);

								bmpUtils.display(
										headPhoto,
										StringUtil.BigConvertSmall(StringUtil
												.replaceSpace(qBean.P_photo)));
								// The name is gray when the inform type is negative. Otherwise it
								// is nav_bg when the current user's P_protect is 2 and P_apply is
								// 1, and red in every other case.
								if(questionDetailResp.result.P_question.P_inform.P_type>=0){
								if (user != null && user.getP_protect() == 2
										&& qBean.P_inform.P_apply == 1) {
									qterName.setTextColor(getResources()
											.getColor(R.color.nav_bg));
								} else {
									qterName.setTextColor(getResources()
											.getColor(R.color.red));
								}
								}else{
									qterName.setTextColor(getResources()
											.getColor(R.color.text_shen_gray));		
								}
								qterName.setText(qBean.P_alias);

								String beanCount = String
										.valueOf(qBean.P_offervalue);
								modou_count.setText(beanCount);
								String time = qBean.P_showtime;
								detail_tv_time.setText(StringUtil.doEmpty(time));
								String s = qBean.P_body;
								
								if(StringUtil.isEmpty(qBean.P_body)){
									detail_tv_content.setVisibility(View.GONE);
								}else{
									detail_tv_content.setVisibility(View.VISIBLE);
									detail_tv_content.setText(qBean.P_body);
								}
								String imgurl = qBean.P_pic;
								if (!StringUtil.isEmpty(imgurl)) {
									bitmapUtils
											.display(detail_iv_pic, imgurl);
								} else {
									detail_iv_pic.setVisibility(View.GONE);
								}
								// This local state shadows the field that was set from P_report
								// above. Any finish type except 0 counts as accepted.
								String state=qBean.P_finishtype+"";
								if ("0".equals(state)) {
									isAccept = false;
								} else { 
									isAccept = true;
								}
								
								List<AnswerBean> alist = queDetailResp.result.P_answer;
								// A finish type of 2 or more shows P_finishExplain as the closure
								// note.
								if(questionDetailResp.result.P_question.P_finishtype>=2){
									closedTextView.setVisibility(View.VISIBLE);
									closedTextView.setText(questionDetailResp.result.P_question.P_finishExplain);
								}else{
									closedTextView.setVisibility(View.GONE);
								}
								// Supplements are removed before the other answers are counted and
								// before the list is filled.
								alist=updateHeadView(alist);
								otherAnswerCount(alist);
								// The adapter is cleared on every load, so a refresh replaces the
								// rows rather than appending to them.
								mAdapter.clearAll();
								if (alist != null && alist.size() > 0) {
									mAdapter.add(alist);
								} else {
									mAdapter.isEmpty();
								}
								stopAnimation();
								mainLayout.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void Failed(String err_msg) {

						Toast.makeText(ClosedQuesDetailActivity.this,
								R.string.load_error, Toast.LENGTH_SHORT).show();
						stopAnimation();
						error(null, 0);
					}

				});
		// Runs as soon as questionDetail returns, and ends the pull-refresh indicator.
		onStopLoad();
	}

	public boolean isAccept() {
		return isAccept;
	}

	/**
	 * Counts the answers with a negative P_adopt. For example, adopt values [-1, 1, -1] show
	 * "(2)", and a count of zero hides the other-answers row.
	 */
	private void otherAnswerCount(List<AnswerBean> list) {
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).P_adopt < 0) {
				count++;
			}
		}
		if (count == 0) {
			otherLayout.setVisibility(View.GONE);
		} else {
			otherAnswer.setText("(" + count + ")");
		}
	}

	@Override
	public void onRefresh() {
		date = sDateFormat.format(new Date());
		if (mAdapter != null) {
			refresh();
		}
	}

	@Override
	public void onLoadMore() {

	}

	private void onStopLoad() {
		detail_lv_comment.stopRefresh();
		date = sDateFormat.format(new Date());
	}

	public void refresh() {
		if (!hasInternetConnected()) {// 没有网络
			showNetWork();
		} else {
			getQuestionDetail();
		}
	}

	/**
	 * The retry handler removes the error view, hides the content, restarts the loading animation
	 * and reloads through refresh, which checks the network again.
	 */
	private void error(String msg, int type) {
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
	}
}
