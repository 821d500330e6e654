/*
 * Shows the detail screen for a question the current user asked. The header holds the question
 * body, its picture, the bounty and up to two supplementary questions, then comes the list of
 * answers, and a footer holds answerer icons, the other-answer count, challenge info and a closed
 * notice. onCreate builds the views and the adapter. Every onResume, pull-to-refresh, error retry,
 * matching broadcast or return from chat or the supplement editor reloads through questionDetail
 * from the base class. The Success callback stores the response and sets the fields that the click
 * handlers, back handling and report flow read later. finish and onDestroy release the receiver
 * and any report task.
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
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.HeadIconAdapter;
import com.jalvonex.quickwork.adapter.MyQuesDetailAdapter;
import com.jalvonex.quickwork.bean.AnswerBean;
import com.jalvonex.quickwork.bean.Html5ShareBean;
import com.jalvonex.quickwork.bean.QdetailBean;
import com.jalvonex.quickwork.bean.QuestionDetailResp;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.bean.im.RecButHelp;
import com.jalvonex.quickwork.config.Constant;
import com.jalvonex.quickwork.config.KeyVaules;
import com.jalvonex.quickwork.config.StudyGodCode;
import com.jalvonex.quickwork.manager.MsgSetManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.task.ReportTask;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.ImageDetailActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.CircleImageView;
import com.jalvonex.quickwork.view.LodingDialog;
import com.jalvonex.quickwork.view.XListViewNew;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 我的问题详情页
 */
public class MyQuesDetailActivity extends QuestionDetailBaseActivity implements XListViewNew.IXListViewNewListener {
	private static final String TAG=MyQuesDetailActivity.class.getSimpleName();
	@ViewInject(R.id.loading_ll_id) private RelativeLayout loading_ll_id;
	@ViewInject(R.id.loadingImageView) private ImageView loadingImageView;
	@ViewInject(R.id.line_view1) private View line1;
	@ViewInject(R.id.line_view2) private View line2;
	@ViewInject(R.id.cm_question) private LinearLayout cmQuestion;
	@ViewInject(R.id.left) private TextView header_tv_back;//返回按钮
	@ViewInject(R.id.title) private TextView header_tv_title;//标题
	@ViewInject(R.id.right) private ImageView btn_ok;//右上角按钮
	@ViewInject(R.id.ask_friends_layout) private LinearLayout askFriendsLayout;//求助好友LayOUT
	@ViewInject(R.id.asked_answer_layout) private LinearLayout askedAnswerLayout;//提问后回答的LayOUT
	@ViewInject(R.id.detail_lv_comment) private XListViewNew detail_lv_comment;//回答列表
	@ViewInject(R.id.frame) private FrameLayout frame;//异常状态容器
	private View mainLayout;//主容器
	@ViewInject(R.id.bottom_layout) private LinearLayout bottomLayout;
	ImageView detail_iv_pic;//问题图片
	private TextView detail_tv_classify,detail_tv_time,modou_count,detail_tv_content;
	private LayoutInflater inflater;
	private LodingDialog lodingDialog = null;
	/**补充问题布局**/
	private LinearLayout buchong1,buchong2;
	private TextView buchong_content1,buchong_content2;
	private ImageView buchong_img1,buchong_img2;
	/**问题状态**/
	private int state;
	/**user**/
	private User user=null;
	private AnimationDrawable loadingAnimation;
	private String date;
	private SimpleDateFormat sDateFormat;
	private MyQuesDetailAdapter mAdapter;
	/**问题类型  普通 or 学图**/
	private int type;
	/**判断是否被采纳**/
	boolean isAccept;
	private TextView qterName;
	private CircleImageView headPhoto;
	private BitmapUtils bitmapUtils;
	private ImageView xtBeanBtn;//学图魔豆图标
	private TextView xtModouCount;//学图魔豆数量
	private TextView jiahaoTv;
	/**
	 * Number of supplementary entries (P_type 1) counted in the last load; Success resets it to
	 * zero, it is compared with 2 to hide the supplement button, and it is passed to
	 * CompleteQuestionActivity.
	 */
	private int overCount;
	private LinearLayout answerLayout;//被回答layout
	private TextView answerTv;//被回答人姓名
	private String answerName;
	private String answerID;//被回答列表ID
	private int CurrentAnswerID;//被回答者的ID
	private String isAdoptName;//被回答者是谁
	private TextView closedTextView;//关闭界面

	/**head部分**/
	private ListView headListView;
	private View listFootView;
	private HeadIconAdapter headAdapter;
	private RelativeLayout otherLayout;//其他回答layout
	private TextView otherAnswer;//其他回答数量
	private TextView rankNameTv;//等级名称
	private String buchongTime;//用于区分补充问题和未评价
	private String noEvaluateTime=null;//用于区分补充问题
	private MessageReceiver receiver;
	/**
	 * Rows for the footer's HeadIconAdapter, rebuilt by setHeadAdapter from each successful
	 * response.
	 */
	private ArrayList<HashMap<String, String>> list;
	/**
	 * Question part of the latest response; null until the first successful load, so handlers that
	 * read it check it or questionDetailResp first.
	 */
	private QdetailBean qBean;
	private ReportTask reporttask;
	private String reportednick;
	private int questype;
	private String pid;
	private RelativeLayout challengeResultLayout;//向好友发起挑战布局
	private TextView challengeWayTv;//挑战方式
	private TextView challengeCountTv;//挑战人数
	private Html5ShareBean h5Bean;
	private int qOranType;
	/**
	 * Latest response from questionDetail; it is also handed back to questionDetail on each
	 * reload.
	 */
	QuestionDetailResp questionDetailResp;
	/**
	 * Question id from the launching intent's "qId" extra; used for every request and to match
	 * incoming broadcasts.
	 */
	private String qid;

    @Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_ques_detail);
		ViewUtils.inject(this);
		// Because the receiver is registered with Constant.APP_BROADCAST_PERMISSION, Android
		// delivers only broadcasts from senders holding that permission; it stays registered until
		// finish or onDestroy.
		receiver=new MessageReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("action_new_msg");
		registerReceiver(receiver, filter, Constant.APP_BROADCAST_PERMISSION, null);
		lodingDialog = getProgressDialog();
		inflater = LayoutInflater.from(this);
		bitmapUtils=BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
		// "kk" formats hours as 1 to 24, unlike the "HH" pattern used in isEvaluateHint.
		sDateFormat=new SimpleDateFormat("yyyy-MM-dd   kk:mm:ss");
		// initViews adds the list header and footer before initData calls setAdapter, which older
		// Android versions require for header and footer views.
		initViews();
		initData();
		detail_lv_comment.setXListViewListener(MyQuesDetailActivity.this);
		detail_lv_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The rows above the answers take the first two positions, so position 2 maps to
				// index 0 of the adapter's list.
				if (position >= 2) {
				   // The response must be loaded and the position must fall inside the adapter's
				   // items, which excludes the footer row after the last answer.
				   if (questionDetailResp == null
						|| questionDetailResp.result == null
						|| questionDetailResp.result.P_answer == null
						|| position - 2 >= mAdapter.getCount()) {
				   return;
				 }
					AnswerBean ab = (AnswerBean) mAdapter
							.getItem(position - 2);
					// An answer with P_report 2 only shows a hint and does not open chat.
					if (ab.P_report == 2) {
						CustomToast.showToast(
								MyQuesDetailActivity.this,
								R.string.reported_ques_hint, 0);
						return;
					}else {
						/**进入聊天界面*/
						Intent intentChat=new Intent(MyQuesDetailActivity.this,ChatActivity.class);
						intentChat.putExtra("qId", qid);
						intentChat.putExtra("key_q_type", 1);
						intentChat.putExtra("key_user_a_id",ab.P_pid+"");
						intentChat.putExtra("key_user_q_id", user.getUserId());
						intentChat.putExtra("key_an_id", ab.P_aid);
						intentChat.putExtra("key_complete_answer", 0);
						intentChat.putExtra("answer_name",ab.P_alias);
						// key_is_accept follows isAccept, which Success set from P_finishtype.
						if (isAccept()) {
							intentChat.putExtra("key_is_accept", 1);//1表示被采纳了
						}else {
							intentChat.putExtra("key_is_accept", 0);//0表示没有被采纳
						}
						intentChat.putExtra("moBeanCount", questionDetailResp.result.P_question.P_offervalue+"");
						// Request code 1: when ChatActivity returns RESULT_OK, onActivityResult
						// reloads the detail.
						startActivityForResult(intentChat, 1);
					}
				}
			}
		});
	}
    @Override protected void onResume() {
    	super.onResume();
		// Reloads on every resume, including the first one right after onCreate, so returning from
		// any screen shows fresh data.
		getQuestionDetail();
		
    }
	/**
	 * 初始化views
	 */
	private void initViews() {
		// initPattern reads 1 or 2 from this extra; Success later overwrites it with the
		// question's P_pattern.
		type=getIntent().getIntExtra("pattern", 0);
		header_tv_title.setText(R.string.hint_my_quiz);
		mainLayout = findViewById(R.id.main2);
		btn_ok.setVisibility(View.VISIBLE);
		header_tv_back.setVisibility(View.VISIBLE);
		btn_ok.setBackgroundResource(R.drawable.g);
		btn_ok.setOnClickListener(listener);
		header_tv_back.setOnClickListener(listener);
		// The loading image's background must be an AnimationDrawable, or this cast throws.
		loadingAnimation = (AnimationDrawable) loadingImageView.getBackground();
		loadingAnimation.start();
		loading_ll_id.setVisibility(View.VISIBLE);
		detail_lv_comment.setXListViewListener(this);
		///head部分
		LinearLayout listHead=(LinearLayout)inflater.inflate(R.layout.my_ques_head, null);
		detail_tv_classify=(TextView)listHead.findViewById(R.id.detail_tv_classify);
		detail_tv_time=(TextView)listHead.findViewById(R.id.detail_tv_time);
		modou_count=(TextView)listHead.findViewById(R.id.modou_count);
		detail_tv_content=(TextView)listHead.findViewById(R.id.detail_tv_content);
		detail_iv_pic=(ImageView)listHead.findViewById(R.id.detail_iv_pic);
		qterName=(TextView)listHead.findViewById(R.id.detail_tv_nickname);
		headPhoto=(CircleImageView)listHead.findViewById(R.id.detail_iv_photo);
		xtBeanBtn=(ImageView)listHead.findViewById(R.id.xt_detail_btn_bean);
		xtModouCount=(TextView)listHead.findViewById(R.id.xt_modou_count);
		jiahaoTv=(TextView)listHead.findViewById(R.id.jiahao);
		answerLayout=(LinearLayout)listHead.findViewById(R.id.answer_layout);
		answerTv=(TextView)listHead.findViewById(R.id.answer_tv);
		rankNameTv=(TextView)listHead.findViewById(R.id.rank_name_tv);
		rankNameTv.setVisibility(View.GONE);
		answerLayout.setVisibility(View.GONE);
		headPhoto.setOnClickListener(listener);
		
		listFootView=inflater.inflate(R.layout.head_icon_foot, null);
		headListView=(ListView)listFootView.findViewById(R.id.listview_head);
		otherLayout=(RelativeLayout)listFootView.findViewById(R.id.other_answer_layout);
		otherAnswer=(TextView)listFootView.findViewById(R.id.other_answer_count_tv);
		otherLayout.setOnClickListener(listener);
		closedTextView=(TextView)listFootView.findViewById(R.id.closed_tv);
		challengeResultLayout=(RelativeLayout)listFootView.findViewById(R.id.challenge_friends_layout);
		challengeWayTv=(TextView)listFootView.findViewById(R.id.challenge_way_tv);
		challengeCountTv=(TextView)listFootView.findViewById(R.id.challenge_count_tv);
		challengeResultLayout.setVisibility(View.GONE);
		
		buchong1=(LinearLayout)listHead.findViewById(R.id.buchong1);
		buchong_content1=(TextView)listHead.findViewById(R.id.buchong_content1);
		buchong_img1=(ImageView)listHead.findViewById(R.id.buchong_img1);
		buchong2=(LinearLayout)listHead.findViewById(R.id.buchong2);
		buchong_content2=(TextView)listHead.findViewById(R.id.buchong_content2);
		buchong_img2=(ImageView)listHead.findViewById(R.id.buchong_img2);
		
		
		/** detail_iv_pic图片显示**/
		detail_iv_pic.setOnClickListener(listener);
		
		detail_lv_comment.addHeaderView(listHead);
		detail_lv_comment.addFooterView(listFootView);
		detail_lv_comment.setPullLoadEnable(false);
		buchong1.setOnClickListener(listener);
		buchong2.setOnClickListener(listener);
		cmQuestion.setOnClickListener(listener);
		askFriendsLayout.setOnClickListener(listener);
		askedAnswerLayout.setOnClickListener(listener);
		// No response exists yet at this point, so in mode 2 the extra bean count shows "0".
		initPattern();
	}
	//初始化模式
	private void initPattern() {
		// Mode 2 shows the extra bean icon, plus sign and count; mode 1 hides them; any other
		// value leaves them as they are.
		if (type == 2) {
			xtBeanBtn.setVisibility(View.VISIBLE);
			xtModouCount.setVisibility(View.VISIBLE);
			jiahaoTv.setVisibility(View.VISIBLE);
			if (questionDetailResp != null) {
				xtModouCount.setText(questionDetailResp.result.P_question.P_systemvalue);
			}else {
				xtModouCount.setText("0");
			}
		} else if (type == 1) {
			xtBeanBtn.setVisibility(View.GONE);
			xtModouCount.setVisibility(View.GONE);
			jiahaoTv.setVisibility(View.GONE);
		}
	}
    View.OnClickListener listener=new View.OnClickListener() {
      @Override public void onClick(View v) {
    	// Each click takes a progress dialog with a submitting message, replacing the one created
    	// in onCreate.
    	lodingDialog = getProgressDialog();
    	lodingDialog.setMessage("正在提交...");
        switch (v.getId()) {
		case R.id.right:
			// state is the question's P_report from the last load and is passed to reportIntent in
			// the base class.
			if (questionDetailResp != null&&questionDetailResp.result.P_question!=null&&user!=null) {
				StatService.onEvent(MyQuesDetailActivity.this, "rushDetail_question_report_id", "抢答区详情-问题举报");
				reportIntent(user, questionDetailResp, state);
			}
			break;
		case R.id.other_answer_layout://其他回答
			if (questionDetailResp != null) {
				StatService.onEvent(MyQuesDetailActivity.this, "rushDetail_else_answer_id", "抢答区详情-其他回答");
				Intent intent=new Intent(MyQuesDetailActivity.this,OtherAnswerQuestionActivity.class);
				intent.putExtra("qId", qid);
				intent.putExtra("name", questionDetailResp.result.P_question.P_alias);
				intent.putExtra("key_user_q_id",questionDetailResp.result.P_question.P_id);
				intent.putExtra("type", questionDetailResp.result.P_question.P_finishtype);
				intent.putExtra("questionType", questionDetailResp.result.P_question.P_pattern);
				startActivity(intent);
			}
			break;
		case R.id.left:
			StatService.onEvent(MyQuesDetailActivity.this, "rushDetail_back_id", "抢答区详情-返回按钮");
			intentQuitEvaluate();
			break;
		case R.id.detail_iv_pic:
			Intent imgIntent=new Intent(MyQuesDetailActivity.this,ImageDetailActivity.class);
			// ImageDetailActivity gets an empty URL when the question has no picture.
			if (questionDetailResp != null&&questionDetailResp.result.P_question!=null&&questionDetailResp.result.P_question.P_pic!=null) {
				imgIntent.putExtra("IMAGE_URL", questionDetailResp.result.P_question.P_pic);
			}else {
				imgIntent.putExtra("IMAGE_URL", "");
			}
			startActivity(imgIntent);
			break;
		// Supplement images carry their full URL as a tag set in updateHeadView, and intent(v)
		// reads it.
		case R.id.buchong_img1:
			intent(v);
			break;
		case R.id.buchong_img2:
			intent(v);
			break;
		case R.id.ask_friends_layout:
			if (qBean!=null) {
				Intent intent=new Intent(MyQuesDetailActivity.this,QuesShareActivity.class);
				intent.putExtra("sub", qBean.P_sub);
				intent.putExtra("qId", qBean.P_tid);
				intent.putExtra("ques_mode", 1);
				startActivity(intent);
			}
			break;
			/***点击补充问题**/
		case R.id.cm_question:
			// Opens the supplement editor with request code 1; CurrentAnswerID is the answerer
			// found by answerLayout, or 0 if none was found.
			if (questionDetailResp != null) {
				StatService.onEvent(MyQuesDetailActivity.this, "rushDetail_add_question_id", "抢答区详情-补充问题");
				Intent intent = new Intent(MyQuesDetailActivity.this,
						CompleteQuestionActivity.class);
				intent.putExtra("qid", qid);
				intent.putExtra("userID", user.getUserId());
				intent.putExtra("answerUserId", CurrentAnswerID+"");
				intent.putExtra("sub", questionDetailResp.result.P_question.P_sub);
				intent.putExtra("overCount", overCount);
				/**进入普通问题详情界面补充问题 */
				intent.putExtra("type", "1");
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.asked_answer_layout:
			intentChat();
			break;
		default:
			break;
		}
      }
    };
    
	@Override public void onBackPressed() {
	    intentQuitEvaluate();
	}
    
	private void intentQuitEvaluate() {
		if (isEvaluateHint()) {
			Intent intent=new Intent(this,QuitEvaluateActivity.class);
			intent.putExtra("aid", answerID);
			intent.putExtra("qid", qid);
			intent.putExtra("name", isAdoptName);
			intent.putExtra("tw_userId", user.getUserId());
			intent.putExtra("answer_userId", CurrentAnswerID);
			intent.putExtra("moBeanCount", qBean.P_offervalue);
			// Request code 2: if QuitEvaluateActivity answers with result 2, this screen closes as
			// well.
			startActivityForResult(intent,2);
		}else {
			finish();
		}
	}
	
	/**
	 * Decides whether leaving should first open the evaluation screen. It needs a loaded question
	 * with P_finishtype at most 0 and a non-null noEvaluateTime; buchongTime alone never triggers
	 * it. With no supplement, the pending answer alone returns true. With both times set, it
	 * returns true only when the last supplement is not earlier than that answer. Example: equal
	 * timestamps give true, a supplement one second earlier gives false. A time that fails to
	 * parse leaves false.
	 */
	private boolean isEvaluateHint() {
		boolean b=false;
		DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (questionDetailResp!=null&&questionDetailResp.result!=null&&questionDetailResp.result.P_question!=null	&&questionDetailResp.result.P_question.P_finishtype<=0
				&&(buchongTime!=null||noEvaluateTime!=null)&&!(buchongTime!=null&&noEvaluateTime==null)) {
			if (buchongTime==null&&noEvaluateTime!=null) {
				b= true;
			}else {
			  try {
				  Date begin=df.parse(buchongTime);
				  Date end=df.parse(noEvaluateTime);
				  if (!begin.before(end)) {
					  b= true;
				  }
			   } catch (Exception e) {
			   }
			}
		}
		return b;
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The report array is built in this order: informer, reported user, report type (default
		// 5), question id, answer id, question owner id.
		if (requestCode==8&&resultCode==9) {
			String informUser=null;
			if (user!=null) {
				informUser=user.getUserId();
			}
			String informedUser=data.getStringExtra(KeyVaules.KEY_BE_REPORTOR_ID);
			int informType=data.getIntExtra("key_report_type", 5);
			String questionId=questionDetailResp.result.P_question.P_tid;
			String quesUserId=questionDetailResp.result.P_question.P_id;
			String answerId=data.getStringExtra(KeyVaules.KEY_REPORT_ANSW_ID);
			reportednick=data.getStringExtra(KeyVaules.KEY_IN_FROMED_U_NAME);
			questype=data.getIntExtra("questionType", 1);
			// qOranType becomes 1 when the report came from the answer adapter, else 0.
			qOranType=data.getBooleanExtra(KeyVaules.KEY_IN_FROM_ADAPTER, false)?1:0;
			startReportTask(new String[]{informUser,informedUser,informType+"",questionId,answerId,quesUserId});
		}else if (requestCode==1&&resultCode==RESULT_OK) {
			// Cleared before reloading; answerLayout sets it again from the fresh answers.
			noEvaluateTime=null;
			getQuestionDetail();
			//补充问题界面返回时
		}else if (requestCode==2&&resultCode==2) {
			finish();//关闭退出评价界面
		}
	}
	
	private void startReportTask(String[] args) {
		if (!hasInternetConnected()) {
			return;
		}
		// Any running report task is cancelled before a new one starts, so at most one runs at a
		// time.
		if (reporttask==null) {
			createAndExecuteReport(args);
		}else {
			reporttask.cancel(true);
			createAndExecuteReport(args);
		}
	}
	
	private void createAndExecuteReport(String[] args){
		// A blank User keeps getNickname from being called on null.
		if(user==null){
			user=new User();
		}
		reporttask=new ReportTask(this,user.getNickname(),reportednick,qOranType,questype);
		reporttask.execute(args);
	}
	
	/**
	 * 跳聊天页
	 */
	private void intentChat() {
		// Unlike the list click, this opens chat with the current answerer that answerLayout
		// stored; if there is no such answer, the answer id and answerer id are sent as empty
		// strings.
		if (user!=null&&qid != null&&pid!=null&&questionDetailResp!=null) {
			/**进入聊天界面*/
			Intent intentChat=new Intent(MyQuesDetailActivity.this,ChatActivity.class);
			intentChat.putExtra("qId", qid);
			if (isAccept()) {
				intentChat.putExtra("key_is_accept", 1);//1表示被采纳了
			}else {
				intentChat.putExtra("key_is_accept", 0);//0表示没有被采纳
			}
			intentChat.putExtra("key_user_q_id", pid);
			if (answerID!=null) {
				intentChat.putExtra("key_an_id", answerID);
				intentChat.putExtra("key_user_a_id",CurrentAnswerID+"");
			}else {
				intentChat.putExtra("key_an_id", "");
				intentChat.putExtra("key_user_a_id", "");
			}
			intentChat.putExtra("answer_name", isAdoptName);
			intentChat.putExtra("answer_mode", type);//1:普通模式 2：学图模式
			intentChat.putExtra("moBeanCount", questionDetailResp.result.P_question.P_offervalue);
			startActivityForResult(intentChat, 1);
		}
	}
	/**
	 * 加载补充问题图片
	 * @param v
	 */
	private void intent(View v) {
		// A view with no tag is ignored, so nothing opens.
		if (v.getTag()!=null) {
			String buchong_img1=(String)v.getTag();
			Intent buchong1Intent=new Intent(MyQuesDetailActivity.this,ImageDetailActivity.class);
			if (!StringUtil.isEmpty(buchong_img1)) {
				buchong1Intent.putExtra("IMAGE_URL", buchong_img1);
			}else {
				buchong1Intent.putExtra("IMAGE_URL", "");
			}
			startActivity(buchong1Intent);
		}
	}
	/**
	 * Splits the answers: P_type 1 entries are supplementary questions shown in the header, and
	 * the rest are returned for the list. The first supplement fills buchong1, and later ones fill
	 * buchong2 unless their P_aid equals buchong1's. The slots are not hidden between loads. On a
	 * reload with supplements A and B, A finds buchong1 visible and matches its tag, so it is
	 * skipped, and B goes to slot two. buchongTime ends as the time of the last supplement in list
	 * order.
	 */
	private List<AnswerBean> updateHeadView(List<AnswerBean> alist) {
		List<AnswerBean> huiDaList=new ArrayList<AnswerBean>();
		for (AnswerBean aBean : alist) {
			// Any answer with negative P_adopt shows the other-answers row; otherAnswerCount hides
			// it again when none exist.
			if (aBean.P_adopt<0) {
				otherLayout.setVisibility(View.VISIBLE);
			}
			String pType=aBean.P_type+"";
			if (!StringUtil.isEmpty(pType)&&StringUtil.doEmpty(pType).equals("1")) {
				overCount++;
				buchongTime=aBean.P_time;
				if (buchong1.getVisibility()==View.GONE) {
					buchong_content1.setText(aBean.P_abody);
					String buchongImg=aBean.P_apic;
					if (!StringUtil.isEmpty(buchongImg)&&!"".equals(buchongImg)) {
						bitmapUtils.display(buchong_img1,StringUtil.BigConvertSmall(buchongImg));
						buchong_img1.setOnClickListener(listener);
						buchong_img1.setTag(buchongImg);
					}else {
						buchong_img1.setVisibility(View.GONE);
					}
					buchong1.setVisibility(View.VISIBLE);
					buchong1.setTag(aBean);
				}else {
					AnswerBean buchong1Bean=(AnswerBean)buchong1.getTag();
					if (!buchong1Bean.P_aid.equals(aBean.P_aid)) {
						buchong_content2.setText(aBean.P_abody);
						String buchongImg=aBean.P_apic;
						if (!StringUtil.isEmpty(buchongImg)&&!"".equals(buchongImg)) {
							bitmapUtils.display(buchong_img2,StringUtil.BigConvertSmall(buchongImg));
							buchong_img2.setOnClickListener(listener);
							buchong_img2.setTag(buchongImg);
						}else {
							buchong_img2.setVisibility(View.GONE);
						}
						buchong2.setVisibility(View.VISIBLE);
					}
					buchong2.setTag(aBean);
				}
			}else {
				huiDaList.add(aBean);
			}
		}
		return huiDaList;
	}
	/**获取问题详情*/
	public void getQuestionDetail() {
		// Both times are cleared first, so a failed load cannot leave an evaluation prompt built
		// from old data.
		noEvaluateTime=null;
		buchongTime=null;
		if (!hasInternetConnected()) {
			stopAnimation();
			onStopLoad();
			error(null,1);
		}else {
		 questionDetail(questionDetailResp,qid,"0",new QuestionDetailCallBack() {
			@Override public void Success(String msg,
					QuestionDetailResp quDetailResp) {
				// These head_default placeholders are configured for the asker's photo only.
				BitmapUtils bmpUtils=BitmapHelp.getBitmapUtils(MyQuesDetailActivity.this);
				bmpUtils.configDefaultLoadingImage(R.drawable.head_default);
				bmpUtils.configDefaultLoadFailedImage(R.drawable.head_default);
				overCount=0;
				questionDetailResp=quDetailResp;
				// The response, its question, the adapter and the user must all exist; otherwise
				// the error view shows with type 0, the same as a failed request.
				if (questionDetailResp != null
						&& questionDetailResp.result != null
						&& questionDetailResp.result.P_question != null
						&& mAdapter != null && user != null) {
					list = setHeadAdapter(questionDetailResp);
					headAdapter = new HeadIconAdapter(MyQuesDetailActivity.this, list);
					headListView.setAdapter(headAdapter);
					qBean=questionDetailResp.result.P_question;
					// A negative P_superLevel leaves the rank name hidden, and only a non-negative
					// P_sharetype shows the challenge row.
					if (qBean.P_superLevel>=0) {
						rankNameTv.setVisibility(View.VISIBLE);
						rankNameTv.setText(StudyGodCode.getRankName(qBean.P_superLevel+""));
					}
					h5Bean=questionDetailResp.result.P_h5Share;
					if (h5Bean.P_sharetype>=0) {
						challengeResultLayout.setVisibility(View.VISIBLE);
						challengeWayTv.setText(challengeTypeHandle(h5Bean));
						challengeCountTv.setText(challengeCountHandle(h5Bean));
					}
					pid = qBean.P_id;
					state = qBean.P_report;
					type=qBean.P_pattern;//1:普通模式 2：学图模式
					initPattern();
					// P_class and P_sub are parsed as integers to build the grade-plus-subject
					// label.
					int inclass=Integer.valueOf(qBean.P_class);
					int sub=Integer.valueOf(qBean.P_sub);
					String classify=StringUtil.getGradeValueByCode2(StringUtil.zero2StrGrade(inclass+""))
							+ StringUtil.parseSubs(sub);
					detail_tv_classify.setText(classify);
					bmpUtils.display(headPhoto,StringUtil.BigConvertSmall(StringUtil.replaceSpace(qBean.P_photo)));
					// The name is gray when P_inform.P_type is negative; otherwise it is nav_bg
					// when the user's P_protect is 2 and P_apply is 1, and red in all other cases.
					if (qBean.P_inform.P_type>=0) {
						if (user.getP_protect()==2 && qBean.P_inform.P_apply==1) {							
							qterName.setTextColor(getResources().getColor(R.color.nav_bg));
						}else {
							qterName.setTextColor(getResources().getColor(R.color.red));
						}
					}else {
						qterName.setTextColor(getResources().getColor(R.color.text_shen_gray));
					}
					qterName.setText(qBean.P_alias);
					String beanCount=qBean.P_offervalue+"";
					modou_count.setText(beanCount);
					String time=qBean.P_showtime;
					detail_tv_time.setText(StringUtil.doEmpty(time));
					if (StringUtil.isEmpty(qBean.P_body)) {
						detail_tv_content.setVisibility(View.GONE);
					}else {
						detail_tv_content.setVisibility(View.VISIBLE);
						detail_tv_content.setText(qBean.P_body);
					}
					String imgurl=qBean.P_pic;
					if (!StringUtil.isEmpty(imgurl)) {
						bitmapUtils.display(detail_iv_pic,StringUtil.BigConvertSmall(imgurl));
					} else {
						detail_iv_pic.setVisibility(View.GONE);
					}
					String state=qBean.P_finishtype+"";
					// P_finishtype 0 means not accepted and shows the bottom bar; any other value
					// counts as accepted, and 2 or more also shows the closed text further down.
					if ("0".equals(state)) {
						isAccept=false;
						bottomLayout.setVisibility(View.VISIBLE);
					}else {
						isAccept=true;
						bottomLayout.setVisibility(View.GONE);
					}
					/** 获取回答列表  除去补充问题　　刷新listview**/
					List<AnswerBean> alist = quDetailResp.result.P_answer;
					alist=updateHeadView(alist);
					// With two supplements the button and both lines hide; otherwise the button
					// shows and the lines keep their state.
					if (overCount==2) {
						line1.setVisibility(View.GONE);
						line2.setVisibility(View.GONE);
						cmQuestion.setVisibility(View.GONE);
					}else {
						cmQuestion.setVisibility(View.VISIBLE);
					}
					answerLayout(alist);
					otherAnswerCount(alist);
					if (qBean.P_finishtype>=2) {
						bottomLayout.setVisibility(View.GONE);
						closedTextView.setVisibility(View.VISIBLE);
						closedTextView.setText(qBean.P_finishExplain);
					}else {
						closedTextView.setVisibility(View.GONE);
					}
					// The adapter is cleared and refilled with the non-supplement answers only.
					mAdapter.setParams(qBean.P_finishtype, qBean.P_pattern, qBean.P_offervalue);
					mAdapter.clearAll();
					if (alist != null && alist.size() > 0) {
						mAdapter.add(alist);
					}
					/** 关闭动画 显示mainLayout**/
					stopAnimation();
					mainLayout.setVisibility(View.VISIBLE);
				} else {
					error(null, 0);
				}
			}
			@Override public void Failed(String err_msg) {
				stopAnimation();
				error(null, 0);
			}
		 });
		 // This runs right after the request is started, not from the callbacks.
		 onStopLoad();
		}
	}
	/**
	 * Shows the first party in P_currpartylist as the current answerer; a name longer than three
	 * characters is shortened by StringUtil.substring and given an ellipsis. It then scans the
	 * answers. Each P_adopt 0 answer stores its time, answerer id, alias and answer id for chat,
	 * the supplement editor and evaluation. In mode 1 the first such answer shows
	 * askedAnswerLayout and ends the scan; in other modes the last one wins. Any other answer met
	 * first hides the layout.
	 */
	private void answerLayout(List<AnswerBean> list){
		try {
		if (qBean.P_currpartylist.size()>0) {
			answerLayout.setVisibility(View.VISIBLE);
			answerName=qBean.P_currpartylist.get(0).P_partyalias;
			if (answerName!=null&&answerName.length()>3) {
				answerTv.setText(StringUtil.substring(answerName,6)+"...");
			}else {
				answerTv.setText(answerName);	
			}
		}else {
			answerLayout.setVisibility(View.GONE);
		}
					for (int i = 0; i < list.size(); i++) {
				    if (list.get(i).P_adopt==0) {
				    	/**当前被回答人时间戳*/
				    	noEvaluateTime=list.get(i).P_time;
				    	/**当前被回答者的ID*/
				    	CurrentAnswerID=list.get(i).P_pid;
				    	/**被采纳答案的名字alias*/
				    	isAdoptName=list.get(i).P_alias;
				    	/**被采纳答案的ID*/
				    	answerID=list.get(i).P_aid;
				    	/**学图模式不需要被回答成员和箭头**/
				    	if (qBean.P_pattern==1) {
							askedAnswerLayout.setVisibility(View.VISIBLE);
							line2.setVisibility(View.VISIBLE);
							break;
						}
					}else {
						askedAnswerLayout.setVisibility(View.GONE);
						line2.setVisibility(View.GONE);
				    }
					}
			} catch (UnsupportedEncodingException e) {
		   }
	}
	/**
	 * Counts answers with negative P_adopt; zero hides the row, otherwise the count shows in
	 * parentheses, so three gives "(3)".
	 */
	private void otherAnswerCount(List<AnswerBean> list){
		int count=0;
	    for (int i = 0; i < list.size(); i++) {
		   if (list.get(i).P_adopt<0) {
			   count++;
		   }
		}
	    if (count==0) {
			otherLayout.setVisibility(View.GONE);
		}else {
			otherAnswer.setText("("+count+")");
		}
	}
	/** 停止动画 隐藏loading背景**/
	private void stopAnimation() {
		// Also dismisses the progress dialog, so each path that ends a load closes it.
		loadingAnimation.stop();
		loading_ll_id.setVisibility(View.GONE);
		lodingDialog.dismiss();
	}
	/** 异常状态重新加载**/
	private void error(String msg, int type) {
		// Retry removes the error view, hides the content, restarts the loading animation and
		// reloads.
		showExceptionView(frame, msg, type, new ActivitySupport.SetText() {
			@Override public void onClick() {
				removeErrorView(frame);
				mainLayout.setVisibility(View.GONE);
				loadingAnimation.start();
				loading_ll_id.setVisibility(View.VISIBLE);
				refresh();
			}
		});
	}
	/**
	 * Pull-to-refresh reloads only when initData managed to build the adapter.
	 */
	@Override public void onRefresh() {
		date=sDateFormat.format(new Date());
		if (mAdapter!=null) {
	        refresh();
		}
	}
	@Override public void onLoadMore() {
	}
	private void onStopLoad() {
		detail_lv_comment.stopRefresh();
		detail_lv_comment.stopRefresh();
	}
	/**
	 * With no connection, getQuestionDetail itself stops the loaders and shows the no-network view.
	 */
	public void refresh() {
		getQuestionDetail();
	}
	
	public void fresh(){
		refresh();
	}
	/**
	 * Reads the question id, updates the message status through MsgSetManager when the screen was
	 * opened from a notification, loads the current user and creates the adapter. Any exception is
	 * swallowed, leaving mAdapter or user null, and Success then shows the error view.
	 */
	private void initData() {
		try {
			qid = getIntent().getStringExtra("qId");
			isFromNotification=getIntent().getBooleanExtra("fromNotification", false);
			if (isFromNotification) {
				String msgId=getIntent().getStringExtra("key_msg_id");
				String msgState=getIntent().getStringExtra("key_msg_state");
				String msgType=getIntent().getStringExtra("key_msg_type");
				MsgSetManager.getInstance(MyQuesDetailActivity.this).setMsgStatus(msgId,msgType,msgState,"");
			}
			user = UserConfigManager.getInstance(MyQuesDetailActivity.this).queryByisCurrent();
			mAdapter = new MyQuesDetailAdapter(MyQuesDetailActivity.this, qid, user.getUserId());
			detail_lv_comment.setAdapter(mAdapter);
		} catch (Exception e) {
		}
	} 
	 
	 public boolean isAccept(){
	   return isAccept;
	 }
	 
	 boolean isFromNotification;
	 /**
	  * Releasing here stops the receiver and the task as soon as the screen finishes; setting them
	  * to null keeps onDestroy from unregistering twice.
	  */
	 @Override public void finish() {
		 if (receiver != null) {
				unregisterReceiver(receiver);
				receiver=null;
		 }
		 if (reporttask!=null) {
			reporttask.cancel(true);
			reporttask=null;
		  }
		super.finish();
	 }
	 @Override
	public void onDestroy() {
		if (receiver!=null) {
			unregisterReceiver(receiver);
			receiver=null;
		}
		if (reporttask!=null) {
			reporttask.cancel(true);
			reporttask=null;
		}
		super.onDestroy();
	}
	 class MessageReceiver extends BroadcastReceiver {
			@Override public void onReceive(Context context, Intent intent) {
				// The reload and notification cancel run only when the broadcast's question id
				// matches this screen's; the message status update below runs for any message.
				if (intent.getAction().equals("action_new_msg")) {
                   RecButHelp buhelp=(RecButHelp)intent.getSerializableExtra("key_msg_bean");
                   int nId=intent.getIntExtra("key_msg_notifyid", 0);
	               String msgQuesId=buhelp.getQid();
		           if (qid.equals(msgQuesId)) {
		        	  getQuestionDetail();
		        	  NotificationManager manager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		        	  manager.cancel(nId);
		        	}
					// The notification flag, message id, state and type come from the broadcast.
					isFromNotification=intent.getBooleanExtra("fromNotification", false);
					if (isFromNotification) {
						String msgId=intent.getStringExtra("key_msg_id");
						String msgState=intent.getStringExtra("key_msg_state");
						String msgType=intent.getStringExtra("key_msg_type");
						MsgSetManager.getInstance(MyQuesDetailActivity.this).setMsgStatus(msgId,msgType,msgState,"");
					}
				}
			 }
		}
}
