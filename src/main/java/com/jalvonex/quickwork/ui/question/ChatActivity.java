/*
 * Shows the discussion thread for one question and lets its asker or answerer post text or image
 * messages. onCreate registers a broadcast receiver, initData works out the user's role
 * (persontype) and send mode (CHAT_TYPE) from the launching intent, and GetChatListTask fetches
 * the thread, builds QorAsbean items, sorts them by time and decides what the input box and header
 * button show. A send runs onClick, sendMsg, postQuesFile when an image is attached, then
 * sendMessageToServer, which starts AnswerTask or AddQuesAndAnswerTask; anwerCompleteOne parses
 * such a result and refreshes the list. recIntent is shared, mutable state: later steps write the
 * answer id and offer value into it as the server returns them. Leaving within 20 minutes of entry
 * can require confirmation, and in MODE 4 the question is cancelled on the server through
 * QuitStudyGodAnswerTask.
 */
package com.jalvonex.quickwork.ui.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.ChatAdapter;
import com.jalvonex.quickwork.bean.QorAsbean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.bean.im.SendButHelp;
import com.jalvonex.quickwork.config.Constant;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.im.MsgSendUtil;
import com.jalvonex.quickwork.manager.MsgSetManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.receiver.ChatReceiver;
import com.jalvonex.quickwork.task.AddQuesAndAnswerTask;
import com.jalvonex.quickwork.task.AnswerTask;
import com.jalvonex.quickwork.task.QuitAnswerTask;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.PreviewPhotoActivity;
import com.jalvonex.quickwork.ui.SelectPicActivity;
import com.jalvonex.quickwork.ui.studygod.QuitStudyGodActivity;
import com.jalvonex.quickwork.ui.studygod.SelectQuestionActivity;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.DateUtil;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.LodingDialog;
import com.jalvonex.quickwork.view.XListViewNew;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends ActivitySupport implements View.OnClickListener,
		View.OnFocusChangeListener, XListViewNew.IXListViewNewListener, IChatActivityCallBack {

	private static final String TAG = "ChatActivity";

	@ViewInject(R.id.header_btn_ok)
	private Button header_btn_ok;
	@ViewInject(R.id.header_tv_back)
	private TextView header_tv_back;
	@ViewInject(R.id.detail_iv_picker)
	private ImageView detail_iv_picker;
	@ViewInject(R.id.header_tv_title)
	private TextView header_tv_title;
	@ViewInject(R.id.chat_et_content)
	private EditText chat_et_content;
	@ViewInject(R.id.chat_btn_send)
	private Button chat_btn_send;
	@ViewInject(R.id.lv_chat)
	private XListViewNew lv_chat;
	@ViewInject(R.id.loadingImageView)
	private ImageView loadingImageView;
	@ViewInject(R.id.loading_ll_id1)
	private View loadbox;
	@ViewInject(R.id.rl_edit_text)
	private RelativeLayout rl_edit_text;
	@ViewInject(R.id.chatlist_frametlayout)
	private FrameLayout chatlist_frametlayout;
	@ViewInject(R.id.rl_container)
	private RelativeLayout rl_container;

	private TextView tv_notify_item;
	private AnimationDrawable animationDrawable;
	private ChatAdapter chatAdapter;
	private List<QorAsbean> datalist;
	private GetChatListTask getchatlist;
	private ChatReceiver receiver;
	/**
	 * isfromcreate marks the first load after onCreate; isQiangda is set by setQiangda from the
	 * server's party list; hasAnswer is set once an answer exists; isfromsend marks a refresh that
	 * follows a send so handleAdoptestatus can toast once; studyGod is true when the intent's MODE
	 * is 4.
	 */
	private boolean isfromcreate, issend, isfocuse, isQiangda, hasAnswer,
			isfromsend, studyGod;
	private Intent recIntent;
	private AnswerTask answertask;
	private AddQuesAndAnswerTask addanswertask;
	private String answerName;
	private String chatcontent;
	private String chat_img_name;
	private String imgurl;
	private QorAsbean anbody;
	private QorAsbean quesbody;
	private QorAsbean notify;
	/**
	 * MODE starts from the intent's answer_mode and is overwritten by the server's P_pattern on
	 * every list fetch; CHAT_TYPE is always CHAT_ANSWER or CHAT_ADD_ANSWER_QUES.
	 */
	private int MODE, CHAT_TYPE;
	/**
	 * 1 means the current user asked the question, 0 means they answer it, 2 means any other
	 * viewer; it stays 2 when the current user id is null.
	 */
	private int persontype = 2;
	/**
	 * Number of list fetches started; it is incremented in doInBackground and used to skip
	 * notifyDataSetChanged on the first fetch.
	 */
	private int count = 0;
	/**
	 * When false, showhaspingjiatoast stays silent; showerrorToast clears it after a "taken by
	 * someone else" error so a second toast does not follow.
	 */
	private boolean istohandleadopt;
	private int adopt;
	private boolean isLogin;
	private UserConfigManager dao;
	private User user;
	/**
	 * giveupCount is the remaining discard count passed in by the caller; position is the caller's
	 * list position, echoed back in results.
	 */
	private int giveupCount, position;
	private QuitAnswerTask quitanswertask;
	/**
	 * Entry time in milliseconds; the 20-minute windows in handleBackAction and getIsQiangda are
	 * measured from it.
	 */
	private long comeintime;
	/**
	 * tImamge and tContent keep the last submitted image path and text so onResume can resend them
	 * after a session check failed.
	 */
	private String tImamge;
	private String tContent;
	private String subject;
	private int complete;
	private LodingDialog loadingDialog;
	/**
	 * Handle of the image upload request, so the dialog cancel listener and onDestroy can abort
	 * it.
	 */
	private HttpHandler<String> httpHandler;

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * CHAT_ANSWER sends a first answer through AnswerTask; CHAT_ADD_ANSWER_QUES sends follow-ups
	 * through AddQuesAndAnswerTask.
	 */
	private final int CHAT_ANSWER = 7;
	private final int CHAT_ADD_ANSWER_QUES = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		// Views must be injected before initData, because initData already uses loadbox and
		// loadingImageView.
		ViewUtils.inject(this);
		dao = UserConfigManager.getInstance(ChatActivity.this);
		user = dao.queryByisCurrent();
		isfromcreate = true;
		istohandleadopt = true;
		comeintime = System.currentTimeMillis();
		receiver = new ChatReceiver(this, getIntent());
		lv_chat.setSelector(new ColorDrawable(0));
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_new_msg");
		// The receiver only gets action_new_msg broadcasts from senders holding the app
		// permission; it is unregistered in finish or onDestroy, whichever runs first, and nulled
		// so it is not unregistered twice.
		registerReceiver(receiver, filter, Constant.APP_BROADCAST_PERMISSION, null);
		initData();
		initViews();

	}

	/**
	 * Clears notifications for this question's qId; onResume calls it so notifications that
	 * arrived while paused are cleared too.
	 */
	private void cleartNotify() {
		String nqid = recIntent.getStringExtra("qId");
		clearNotifyWithNotiQid(nqid);
	}

	private void initData() {
		datalist = new ArrayList<QorAsbean>();
		recIntent = getIntent();
		boolean isFromNotification = getIntent().getBooleanExtra("fromNotification", false);
		// When the screen was opened from a notification, the message that triggered it gets
		// status "1" in MsgSetManager.
		if (isFromNotification) {
			String msgId = getIntent().getStringExtra("key_msg_id");
			String msgType = getIntent().getStringExtra("key_msg_type");
			MsgSetManager.getInstance(this).setMsgStatus(msgId, msgType, "1",
					"");
		}
		MODE = recIntent.getIntExtra("answer_mode", 0);// 为4时需要做学霸处理
		giveupCount = recIntent.getIntExtra("surplus_giveup_count", 0);// 剩余可抛弃次数
		if (MODE == 4) {
			studyGod = true;
		}
		position = recIntent.getIntExtra("select_position", 0);
		answerName = recIntent.getStringExtra("answer_name");
		String currentUserId = user.getUserId();
		String quesUserId = recIntent.getStringExtra("key_user_q_id");
		String answerUserId = recIntent.getStringExtra("key_user_a_id");
		// Role from the intent's ids. Example: current user "42" with key_user_q_id "42" gives 1.
		// With key_user_a_id "0", any user who is not the asker is treated as the answerer (0).
		if (currentUserId != null) {
			if (currentUserId.equals(quesUserId)) {
				persontype = 1;
			} else if ((currentUserId.equals(answerUserId))||"0".equals(answerUserId)) {
				persontype = 0;
			} else {
				persontype = 2;
			}
		}

		// Without an answer id the first post creates an answer; with one it is a follow-up. The
		// asker always sends follow-ups, whatever the intent holds.
		if (StringUtil.isEmpty(recIntent.getStringExtra("key_an_id"))) {
			CHAT_TYPE = CHAT_ANSWER;
		} else {
			CHAT_TYPE = CHAT_ADD_ANSWER_QUES;
		}
		if (persontype == 1) {
			CHAT_TYPE = CHAT_ADD_ANSWER_QUES;
		}
		// quesbody and anbody are still null here; GetChatListTask hands the real beans to the
		// adapter through setAdapterData.
		chatAdapter = new ChatAdapter(this, datalist, recIntent, persontype,
				quesbody, anbody);
		loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		// The loading image's background must be an AnimationDrawable, or this cast throws.
		animationDrawable = (AnimationDrawable) loadingImageView
				.getBackground();
		loadbox.setVisibility(View.VISIBLE);
		animationDrawable.start();
		refreshChatList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		cleartNotify();
		// isLogin is set by anwerCompleteOne when the session check fails; on return the stored
		// message is resent once and then cleared.
		if (isLogin) {
			sendMsg(tContent,tImamge);
			tContent="";
			tImamge="";
		}
		isLogin = false;
		// IS_REFRESH is a global flag that other screens can set to make this one refetch on
		// resume; it is reset after use.
		if(MainApplication.IS_REFRESH){
			refreshChatList();
			MainApplication.IS_REFRESH = false;
		}
	}

	/**
	 * Cancels any fetch still running, so only one GetChatListTask is active and a cancelled
	 * task's onPostExecute does not overwrite the list.
	 */
	private void getChatListTaskexecute() {
		if (getchatlist == null) {
			chattaskCreateAndexecute();
		} else {
			getchatlist.cancel(true);
			chattaskCreateAndexecute();
		}
	}

	private void chattaskCreateAndexecute() {
		getchatlist = new GetChatListTask();
		getchatlist.execute();
	}

	public void onBackPressed() {
		handleBackAction();
	}

	/**
	 * When getIsQiangda holds, a confirmation screen opens instead of leaving. Otherwise, in
	 * studyGod mode after 20 minutes the question is cancelled on the server and
	 * QuitStudyGodAnswerTask finishes the screen; before that, answer_result 1 is returned with
	 * position and qId.
	 */
	private void handleBackAction() {
		if (getIsQiangda()) {
			startQuitView();
		} else {
			forceCloseInput(chat_et_content);
			if (studyGod) {
				long currenttime = System.currentTimeMillis();
				if (currenttime - comeintime > 20 * 60 * 1000) {
					if (hasInternetConnected()) {
						new QuitStudyGodAnswerTask().execute();
					}
				} else {
					Intent intent = new Intent(ChatActivity.this,
							SelectQuestionActivity.class);
					intent.putExtra("select_position", position);
					intent.putExtra("answer_result", 1);
					intent.putExtra("qId", recIntent.getStringExtra("qId"));
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			} else {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * True only for an answerer (persontype 0) within 1,200,000 ms (20 minutes) of entry, while
	 * the question state is 0 or still unknown. It then needs either no answer yet in CHAT_ANSWER
	 * mode, or follow-up mode with the user in the party list. Example: answerer, 5 minutes in,
	 * state 0, no answer gives true.
	 */
	private boolean getIsQiangda() {
		boolean z = false;
		long currenttime = System.currentTimeMillis();
		if (!(persontype != 0 || currenttime - comeintime > 20 * 60 * 1000 || (quesbody != null && quesbody
				.getState() != 0))) {
			if (!hasAnswer && CHAT_TYPE == CHAT_ANSWER) {
				z = true;
			} else if (CHAT_TYPE == CHAT_ADD_ANSWER_QUES && isQiangda()) {
				z = true;
			}
		}

		return z;
	}

	private void startQuitView() {
		// In studyGod mode with giveupCount exactly 4 the dedicated quit screen opens (request 8);
		// any other case uses request 5. onActivityResult handles both.
		if (studyGod && giveupCount == 4) {
			Intent intent = new Intent(ChatActivity.this,
					QuitStudyGodActivity.class);
			startActivityForResult(intent, 8);
		} else {
			Intent intent = new Intent(ChatActivity.this,
					QuitAnswerQiangActivity.class);
			intent.putExtra("isXB", true);
			startActivityForResult(intent, 5);
		}
	}

	private void initViews() {
		tv_notify_item = (TextView) findViewById(R.id.tv_notify_item);
		header_tv_back.setVisibility(View.VISIBLE);
		// Viewers (persontype 2) and questions whose key_is_accept is 1 get no input box.
		if (!(persontype == 0 || 1 == persontype) && rl_edit_text != null) {
			rl_edit_text.setVisibility(View.GONE);
		}
		if (1 == recIntent.getIntExtra("key_is_accept", 0)
				&& rl_edit_text != null) {
			rl_edit_text.setVisibility(View.GONE);
		}
		header_tv_title.setText("问题讨论");
		lv_chat.setPullRefreshEnable(true);
		lv_chat.setPullLoadEnable(false);
		lv_chat.setAdapter(chatAdapter);
		setOnclickListener();
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_iv_picker:
			picker();
			break;
		case R.id.chat_btn_send:
			String content = chat_et_content.getText().toString().trim();
			// Sending is ignored until the thread has loaded and for viewers; text that is empty
			// after trimming with no image attached only shows a toast.
			if (datalist.size() != 0) {
				if (2 == persontype)
				{}
				else if (StringUtil.isEmpty(content) && chat_img_name == null) {
					CustomToast.showToast(this, R.string.content_empty1, 0);
				} else {
					if (studyGod) {
						StatService.onEvent(this, "xb_discuss_submit", "学霸-讨论页-提交");
					}
					// The dialog must exist before sendMsg runs, since sendMsg sets its cancel
					// listener and every completion path dismisses it.
					loadingDialog = LodingDialog.createDialog(this);
					loadingDialog.setMessage("正在提交中...");
					loadingDialog.show();
					// Kept so onResume can resend the same message after re-login.
					tContent = content;
					tImamge = chat_img_name;
					sendMsg(content,chat_img_name);
					chat_et_content.setText("");
					// Resetting the tag to 0 makes the next picker tap open image selection
					// instead of the preview.
					detail_iv_picker.setTag(0);
					detail_iv_picker.setImageResource(R.drawable.camera_bg_selector);
				}
			}
			break;
		case R.id.header_tv_back:
			handleBackAction();
			break;
		// Both branches open an evaluation screen with request 7, and onActivityResult refetches
		// on its return. MODE 3 uses the satisfaction screen. moBeanCount is passed as a string,
		// or null if the intent lacks it.
		case R.id.header_btn_ok:
			StatService.onEvent(this, "discuss_evaluate_id", "讨论页面-采纳或评价按钮");

			if (MODE == 3) {
				Intent intent = new Intent(ChatActivity.this,
						SatisfactionEvaluateActivity.class);// 满意度评价界面
				intent.putExtra("aid", recIntent.getStringExtra("key_an_id"));
				intent.putExtra("qid", recIntent.getStringExtra("qId"));
				intent.putExtra("name", answerName);
				intent.putExtra("tw_userId",
						recIntent.getStringExtra("key_user_q_id"));
				intent.putExtra("answer_userId",
						recIntent.getStringExtra("key_user_a_id"));
				intent.putExtra("moBeanCount",
						recIntent.hasExtra("moBeanCount") ? recIntent.getExtras().get("moBeanCount") + "" : null);
				startActivityForResult(intent, 7);
			} else {

				Intent intent = new Intent(ChatActivity.this,
						EvaluateActivity.class);// 评价界面
				intent.putExtra("aid", recIntent.getStringExtra("key_an_id"));
				intent.putExtra("qid", recIntent.getStringExtra("qId"));
				intent.putExtra("name", answerName);
				intent.putExtra("tw_userId",
						recIntent.getStringExtra("key_user_q_id"));
				intent.putExtra("answer_userId",
						recIntent.getStringExtra("key_user_a_id"));
				intent.putExtra("moBeanCount",
						recIntent.hasExtra("moBeanCount") ? recIntent.getExtras().get("moBeanCount") + "" : null);
				startActivityForResult(intent, 7);
			}
			break;
		default:
			break;
		}
	}

	private void picker() {
		forceCloseInput(chat_et_content);
		// The picker's tag must be non-null and numeric. 0 opens image selection (request 3) and 1
		// opens the preview of the attached image (request 4).
		int tag = Integer.valueOf(detail_iv_picker.getTag().toString());
		if (tag == 0) {
			Intent in = new Intent(ChatActivity.this, SelectPicActivity.class);
			startActivityForResult(in, 3);
		} else if (tag == 1) {
			Intent intent2 = new Intent(ChatActivity.this,
					PreviewPhotoActivity.class);// 预览图片
			if (StringUtil.isEmpty(chat_img_name)) {
				intent2.putExtra("IMAGE_URL", "");
			} else {
				intent2.putExtra("IMAGE_URL", chat_img_name);
			}
			startActivityForResult(intent2, 4);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择图片返回
		if (resultCode == Activity.RESULT_OK && requestCode == 3) {
			// The path is read in the background and the bitmap is decoded in onPostExecute on the
			// main thread. Tag 1 then routes the next picker tap to the preview.
			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... arg0) {
					chat_img_name = data.getStringExtra("key_upload_pic_path");
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					detail_iv_picker.setTag(1);
					detail_iv_picker.setImageBitmap(BitmapFactory
							.decodeFile(chat_img_name));
				}
			}.execute();

		}
		// 预览图片点x返回
		if (resultCode == Activity.RESULT_OK && requestCode == 4) {
			// An OK from the preview means the image was removed, so the picker resets and the
			// local file is deleted.
			detail_iv_picker.setTag(0);
			detail_iv_picker.setImageResource(R.drawable.camera_bg_selector);
			if (StringUtil.isEmpty(chat_img_name)) {

			} else {
				deleteImgFileAndBitmap();
			}
			chat_img_name = null;
		}
		// 放弃回答强对话框返回
		if (6 == resultCode && requestCode == 5 && hasInternetConnected()) {
			if (studyGod) {
				new QuitStudyGodAnswerTask().execute();
			} else {
				if (quitanswertask == null) {
					createAndExecuteTask();
				} else {
					quitanswertask.cancel(true);
					createAndExecuteTask();
				}
			}

		}
		//评价返回
		if(requestCode == 7)
		{
			refreshChatList();
		}
		//学霸在讨论列表返回提示确认返回
		if(8 == resultCode && requestCode == 8 && hasInternetConnected())
		{
			new QuitStudyGodAnswerTask().execute();
		}
	}

	private void createAndExecuteTask() {
		if (hasInternetConnected()) {
			quitanswertask = new QuitAnswerTask(this);
			// QuitAnswerTask receives the question id and MODE as strings.
			quitanswertask.execute(new String[] {
					recIntent.getStringExtra("qId"), MODE + "" });
		}
	}

	private void sendMsg(String content, String bitmap) {
		// Cancelling the dialog aborts the upload and any AnswerTask, then dismisses it.
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				if(httpHandler!=null)httpHandler.cancel(true);
                  if(answertask!=null)answertask.cancel(true);
                  answertask = null;
                  dialogDismiss();
			}});
		// isfromsend lets the next handleAdoptestatus toast once; chatcontent is read later by
		// getQuesAndAnswerParams.
		isfromsend = true;
		issend = true;
		chatcontent = content;
		// With an image attached, the upload runs first and its callback calls sendMessageToServer
		// once imgurl is set.
		if (!StringUtil.isEmpty(chat_img_name)) {
			postQuesFile("http://upload.app.example/Upload/UploadWendaPicNew");
		} else {
			sendMessageToServer();
		}
		forceCloseInput(chat_et_content);
	}

	/**
	 * Replaces any running AnswerTask with a new one; nothing starts when offline.
	 */
	private void startAnswerTask() {
		if (hasInternetConnected()) {
			if (answertask == null) {
				createAnswerTaskAndExecute();
			} else {
				answertask.cancel(true);
				createAnswerTaskAndExecute();
			}
		}
	}

	/**
	 * Same replacement rule for follow-up sends through AddQuesAndAnswerTask.
	 */
	private void startAddQuesAnswerTask() {
		if (hasInternetConnected()) {
			if (addanswertask == null) {
				createAddAnswerTaskAndExecute();
			} else {
				addanswertask.cancel(true);
				createAddAnswerTaskAndExecute();
			}
		}
	}

	private void createAddAnswerTaskAndExecute() {
		addanswertask = new AddQuesAndAnswerTask(this);
		addanswertask.execute(getQuesAndAnswerParams(2));
	}

	// 1：回答，2：追问或追答
	private String[] getQuesAndAnswerParams(int typeid) {
		String qId = recIntent.getStringExtra("qId");
		String aId = recIntent.getStringExtra("key_an_id");
		String mesToId;
		if (persontype == 0) {
			mesToId = recIntent.getStringExtra("key_user_q_id");
		} else {
			mesToId = recIntent.getStringExtra("key_user_a_id");
		}
		String pattern = MODE + "";
		String type;
		if (persontype == 0) {
			type = "2";
		} else {
			type = "1";
		}
		String body = chatcontent;
		String pic = imgurl;
		String source = android.os.Build.MODEL;
		if (1 == typeid) {
			return studyGod ? new String[] { body, pic, qId, pattern, source,
					spUtil.getChallengeID() } : new String[] { body, pic, qId,
					pattern, source };
		}
		return studyGod ? new String[] { qId, aId, mesToId, pattern, type,
				body, pic, source, spUtil.getChallengeID() } : new String[] {
				qId, aId, mesToId, pattern, type, body, pic, source };
	}

	private void createAnswerTaskAndExecute() {
		answertask = new AnswerTask(this);
		answertask.execute(getQuesAndAnswerParams(1));
	}

	/**
	 * Shows the service-error view; its retry removes the view, restores the loading animation and
	 * refetches.
	 */
	private void stopanimAndshowError() {
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);
		ActivitySupport.SetText setText = new ActivitySupport.SetText() {
			public void onClick() {
				removeErrorView(chatlist_frametlayout);
				animationDrawable.start();
				loadbox.setVisibility(View.VISIBLE);
				refreshChatList();
			}
		};
		showServiceError(this.chatlist_frametlayout, setText);
	}

	/**
	 * The list is parsed only to check that it is valid JSON. The user id must match as a whole
	 * token: no word character or hyphen may border it. Example: user "12" does not match ["123"],
	 * while user "123" matches ["123","1234"]. Invalid JSON or an empty array gives false.
	 */
	public void setQiangda(String listarray) {
		try {
			JSONArray array = new JSONArray(listarray);
			if (StringUtil.isEmpty(listarray)) {
				isQiangda = false;
			} else if (Pattern.compile("(?<![\\w-])" + Pattern.quote(user.getUserId()) + "(?![\\w-])").matcher(listarray).find()) {
				isQiangda = true;
			} else {
				isQiangda = false;
			}
			if (array.length() == 0) {
				isQiangda = false;
			}
		} catch (JSONException e) {
			isQiangda = false;
			e.printStackTrace();
		}
	}

	private boolean hasAnswerId() {
		if (anbody != null) {
			return true;
		}
		return false;
	}

	public boolean isQiangda() {
		return isQiangda;
	}

	/**
	 * When an answer bean exists, adoption changes to the UI are applied only if the user is not
	 * in the party list.
	 */
	public void handleAdopt(int adoptstatus, int state) {
		if (hasAnswerId()) {
			if (!isQiangda()) {
				handleAdoptestatus(adoptstatus, state);
			}
		} else {
			handleAdoptestatus(adoptstatus, state);
		}
	}

	/**
	 * A nonzero adopt status closes input: the answerer loses the input box, with a toast when a
	 * send just happened, and the asker also loses the header button. Status 0 with state 0 shows
	 * the input for either participant. isfromsend is cleared at the end so each send toasts at
	 * most once.
	 */
	private void handleAdoptestatus(int adoptstatus, int state) {
		if (adoptstatus != 0) {
			if (persontype == 0) {
				// A visibility of 0 is View.VISIBLE.
				if (rl_edit_text.getVisibility() == 0 && isfromsend) {
					showhaspingjiatoast();
				}
				if (rl_edit_text.getVisibility() == View.GONE && isfromsend) {
					if (adoptstatus < 0 && state >= 0) {
						showhaspingjiatoast();
					}
					if (adoptstatus > 0 && state > 0) {
						showhaspingjiatoast();
					}
					if (adoptstatus == 0 && state != 0) {
						showhaspingjiatoast();
					}
				}
				rl_edit_text.setVisibility(View.GONE);
			}
			if (persontype == 1) {
				if(header_btn_ok!=null)header_btn_ok.setVisibility(View.GONE);
				rl_edit_text.setVisibility(View.GONE);
			}
		} else {
			if (rl_edit_text.getVisibility() == View.GONE && isfromsend
					&& adoptstatus == 0 && state != 0) {
				showhaspingjiatoast();
				rl_edit_text.setVisibility(View.GONE);
			}
			if (adoptstatus == 0 && state == 0&&(persontype==0||persontype==1)) {
				rl_edit_text.setVisibility(View.VISIBLE);
			}
		}
		isfromsend = false;
	}

	public void refreshChatList() {
		if (hasInternetConnected()) {
			getChatListTaskexecute();
		}
	}

	private void showhaspingjiatoast() {
		if (istohandleadopt) {
			CustomToast.showToast(this, R.string.chat_has_pingjia, 0);
		}
	}

	@Override
	public void addAnswerComplete() {
	}

	@Override
	public void addQuesComplete() {
	}

	@Override
	public void refreshChatListComplete() {
	}

	/**
	 * A null result is ignored. A failed session check sets isLogin so onResume resends the stored
	 * message. On "1-001" the first answer's id goes into recIntent and CHAT_TYPE switches to
	 * follow-ups, so later sends reach AddQuesAndAnswerTask. The list is refetched for any status.
	 */
	@Override
	public void anwerCompleteOne(String result) {
		dialogDismiss();
		forceCloseInput(chat_et_content);
		try {
			if (result != null) {
				if (!validateSession(result)) {
					isLogin = true;
				} else {
					JSONObject obj = new JSONObject(result);
					String status = obj.getString("status");
					if ("1-001".equals(status)) {
						String jsonstr = obj.getString("result");
						JSONObject jsonvalue = new JSONObject(jsonstr);
						String answerId = null;
						// Only a first-answer response is read for answerId; follow-up responses
						// are not expected to carry it.
						if (CHAT_TYPE == CHAT_ANSWER) {
							answerId = jsonvalue.getString("answerId");
						}
						String mesId = jsonvalue.getString("mesId");
						String mesContent = jsonvalue.getString("mesContent");
						String mesType = jsonvalue.getString("mesType");
						if (StringUtil.isEmpty(recIntent
								.getStringExtra("key_an_id"))
								&& answerId != null) {

							recIntent.putExtra("key_an_id", answerId);
							CHAT_TYPE = CHAT_ADD_ANSWER_QUES;
						}
						if (user != null) {

							String qid = recIntent.getStringExtra("qId");
							String answId = recIntent
									.getStringExtra("key_an_id");
							String mesto;
							if (persontype == 0) {
								mesto = recIntent
										.getStringExtra("key_user_q_id");
							} else {
								mesto = recIntent
										.getStringExtra("key_user_a_id");
							}
							// Notifies the other party through MsgSendUtil; a non-numeric mesType
							// or any other failure is logged and does not stop the refresh.
							try {
								SendButHelp sh = new SendButHelp(user
										.getUserId(), mesto, Integer
										.parseInt(mesType), qid, answId,
										mesContent, mesId, MODE + "");
								MsgSendUtil.getInstance(this).sendBuHelp(sh);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						hasAnswer = true;
						// Cleared so the next text-only message does not reuse the previous image
						// URL.
						imgurl = null;
					} else {
						showerrorToast(status);
					}
					refreshChatList();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "Exception", e);
		}

	}

	/**
	 * Only answerers react. "6-005" and "6-010" are treated as the question being taken: studyGod
	 * mode with fewer than 4 discards left cancels on the server, and at 4 it finishes with result
	 * 10. Normal mode shows the error and silences the next adopt toast.
	 */
	private void showerrorToast(String status) {
		if (persontype == 0) {
			if ("6-005".equals(status) || "6-010".equals(status)) {
				if (studyGod) {
					if (giveupCount < 4) {
						CustomToast.showToast(this, "亲答速太慢，题目被其他学霸抢走了！", 0);
						if (hasInternetConnected()) {
							new QuitStudyGodAnswerTask().execute();
						}
					} else {
						CustomToast.showToast(this, "答速太慢，本题被抢走，未能获得5张笑脸!", 0);
						setResult(10);
						finish();
					}
				} else {
					CustomToast.showToast(
							this,
							ErrorCode2Msg.getDefaultError(status,
									"此题已被其他童鞋“得手”啦，下次早点来哦！"), 0);
					istohandleadopt = false;
				}
			} else {
				istohandleadopt = true;
			}

		}
	}

	@Override
	public void anwerCompleteTwo(String result) {
		// This callback only closes the dialog and keyboard; the result text is not parsed.
		dialogDismiss();
		forceCloseInput(chat_et_content);
	}

	/**
	 * loadingDialog must have been created by a send click first, or this call throws a
	 * NullPointerException.
	 */
	private void dialogDismiss() {
		if (this != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Fetches the whole thread (count 10000) and rebuilds the list. type is "2" for accepted
	 * questions and "1" otherwise. Only an HTTP 200 body is returned; anything else yields null
	 * and the error view.
	 */
	class GetChatListTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			count++;
			String rectype = null;
			if (recIntent != null) {
				if (1 == recIntent.getIntExtra("key_is_accept", 0)) {
					rectype = "2";
				} else {
					rectype = "1";
				}
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("qId", recIntent.getStringExtra("qId"));
			map.put("aId", recIntent.getStringExtra("key_an_id"));
			map.put("count", "10000");
			map.put("type", rectype);
			HttpResponse response = HttpUtils.getInstance().sendHttpGet(
					"http://api.app.example/Iteration/Answer/GetAttachAnswerList", map, false);
			if (response != null
					&& response.getStatusLine().getStatusCode() == 200) {
				try {
					return EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (Exception e) {
					LogUtil.i(TAG, "解析网络出错");
					LogUtil.e(TAG, "Exception", e);
					LogUtil.saveLog("BUG反馈_", e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared first so getChatListTaskexecute treats the next request as fresh.
			getchatlist = null;
			if (result != null) {
				// On a failed session check the loading animation stays shown and the list is not
				// touched.
				if (!validateSession(result)) {
					return;
				} else {
					List<QorAsbean> templist = new ArrayList<QorAsbean>();
					List<QorAsbean> quesandconasklist = new ArrayList<QorAsbean>();
					List<QorAsbean> chatlist = new ArrayList<QorAsbean>();
					try {
						JSONObject obj = new JSONObject(result);
						String status = obj.getString("status");
						if ("1-001".equals(status)) {
							String jsonvalue = obj.getString("result");
							JSONObject valueobj = new JSONObject(jsonvalue);
							String question = valueobj.getString("question");
							JSONObject quesobj = new JSONObject(question);
							String listarray = quesobj
									.getString("P_partycurrlist");
							// The offer value is written back into recIntent so the evaluation
							// screens can read moBeanCount.
							recIntent.putExtra("moBeanCount", quesobj
									.getInt("P_offervalue")
									+ "");
							setQiangda(listarray);
							subject = quesobj.getString("P_sub");
							MODE = quesobj.getInt("P_pattern");
							quesbody = new QorAsbean(true, 1,
									quesobj.getString("P_qid"), quesobj
											.getString("P_qbody"),
									DateUtil.getTimestamp(quesobj
											.getString("P_time")), quesobj
											.getString("P_pic"), quesobj
											.getString("P_photo"), quesobj
											.getString("P_sub"), quesobj
											.getString("P_ftime"), quesobj
											.getString("P_Inclass"),
									quesobj.getString("P_sub"), quesobj
											.getString("P_level"), quesobj
											.getString("P_alias"),
									quesobj.getString("P_offervalue"), quesobj.getString("P_pId"), quesobj.getString("P_systemvalue"));
							quesbody.setState(Integer.parseInt(quesobj
									.getString("P_state")));
							// A question state of 1 or more closes the input box before any
							// adoption handling.
							if (quesbody.getState() >= 1) {
								rl_edit_text.setVisibility(View.GONE);
							}
							quesandconasklist.add(quesbody);
							// 获取全部追问
							String queslist = valueobj.getString("quesExt");
							JSONArray jsarrq = new JSONArray(queslist);
							// Follow-up questions get type 1, like the question itself.
							for (int i = 0; i < jsarrq.length(); i++) {
								JSONObject objtemp = jsarrq.getJSONObject(i);
								QorAsbean ques = new QorAsbean(false,
										1, objtemp
												.getString("P_qid"), objtemp
												.getString("P_qbody"),
										DateUtil.getTimestamp(objtemp
												.getString("P_time")), objtemp
												.getString("P_pic"), null,
										null, objtemp.getString("P_ftime"));
								quesandconasklist.add(ques);
							}
							// 获取最佳答案
							String answer = valueobj.getString("answ");
							// The best answer is optional. When present it supplies the answer id
							// if recIntent lacks one, switches sending to follow-ups and decides
							// the asker's header button.
							if (!StringUtil.isEmpty(answer)) {
								JSONObject anobj = new JSONObject(answer);
								answerName = anobj.getString("P_alias");
								anbody = new QorAsbean(false, 2,
										anobj.getString("P_aid"), anobj
												.getString("P_abody"),
										DateUtil.getTimestamp(anobj
												.getString("P_time")), anobj
												.getString("P_pic"), anobj
												.getString("P_photo"), null,
										anobj.getString("P_ftime"), anobj
												.getString("P_level"),
										anobj.getString("P_alias"), anobj
												.getString("P_pid"));
								int p_adopt = anobj.getInt("P_adopt");
								adopt = p_adopt;
								handleAdopt(p_adopt, quesbody.getState());
								// The asker sees the adopt or evaluate button only while nothing
								// is adopted and the state is 0; MODE 3 labels it as adopt.
								if (adopt == 0 && quesbody.getState() == 0
										&& 1 == persontype) {
									header_btn_ok.setVisibility(View.VISIBLE);
									if (MODE == 3) {
										header_btn_ok
												.setText(R.string.adopt_answer);
									} else {
										header_btn_ok
												.setText(R.string.evaluate_answer);
									}
									header_btn_ok.setOnClickListener(ChatActivity.this);
								}
								anbody.setP_adopt(p_adopt);
								if (StringUtil.isEmpty(recIntent
										.getStringExtra("key_an_id"))) {
									String answerId = anbody.getP_id();
									if (answerId != null) {
										recIntent.putExtra("key_an_id",
												answerId);
									}
								}
								chatlist.add(anbody);
								CHAT_TYPE = CHAT_ADD_ANSWER_QUES;
								hasAnswer = true;
							}
							// 答案数据交互 追问追答
							String answlist = valueobj.getString("conask");
							JSONArray jsarran = new JSONArray(answlist);
							// Each follow-up answer is type 1 when P_type is "1" and type 2
							// otherwise.
							for (int i = 0; i < jsarran.length(); i++) {
								JSONObject objtemp = jsarran.getJSONObject(i);
								QorAsbean ans = new QorAsbean(false,
										("1".equals(objtemp.getString("P_type"))) ? 1
												: 2, objtemp
												.getString("P_aid"), objtemp
												.getString("P_abody"),
										DateUtil.getTimestamp(objtemp
												.getString("P_time")), objtemp
												.getString("P_pic"), null,
										null, objtemp.getString("P_ftime"));
								chatlist.add(ans);
							}
							// The new list replaces datalist only if it holds at least one item
							// fewer than before. Example: old size 5 and 4 new items gives 4 >= 4,
							// so it is replaced; 3 new items keep the old list.
							if (quesandconasklist.size() + chatlist.size() >= datalist
									.size() - 1) {
								templist.addAll(quesandconasklist);
								templist.addAll(chatlist);
								datalist = templist;
							}

						} else {
							CustomToast.showToast(ChatActivity.this,
									ErrorCode2Msg.getDefaultError(status, "获取讨论列表失败"), 0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						LogUtil.e(TAG, "Exception", e);
					}
					// Loading ends once parsing is done, even when the status was an error.
					animationDrawable.stop();
					loadbox.setVisibility(View.GONE);
					// With nothing to show, the input closes and an empty hint appears whose retry
					// refetches.
					if (datalist.size() == 0) {
						rl_edit_text.setVisibility(View.GONE);
						showEmpty(chatlist_frametlayout, getResources()
								.getString(R.string.chat_discuss_hint),
								new ActivitySupport.SetText() {
									@Override
									public void onClick() {
										removeErrorView(chatlist_frametlayout);
										animationDrawable.start();
										loadbox.setVisibility(View.VISIBLE);
										refreshChatList();
									}
								});
					}
					Collections.sort(quesandconasklist, comparator);
					Collections.sort(chatlist, comparator);
					// When datalist was replaced it is the same object as templist, so this refill
					// puts datalist in time order with questions first. When it was kept, this
					// refill does not change it.
					templist.clear();
					templist.addAll(quesandconasklist);
					templist.addAll(chatlist);
					int state = 0;
					if (quesbody != null) {
						state = quesbody.getState();
					}
					// The asker gets a notify item carrying mode, adopt flag and state. The same
					// instance is reused, so contains finds it when datalist kept the earlier list
					// and it is not added twice.
					if (persontype == 1 && quesbody != null) {
						if (notify == null) {
							notify = new QorAsbean();
						}
						notify.setIsshow(true);
						notify.setMode(MODE);
						notify.setP_adopt(adopt);
						notify.setState(state);
						notify.setP_time(System.currentTimeMillis());
						if (!datalist.contains(notify)) {
							datalist.add(notify);
						}
					}
					chatAdapter.setAdapterData(datalist, quesbody, anbody,
							tv_notify_item);
					// notifyDataSetChanged is called only from the second fetch on.
					if (count > 1) {
						chatAdapter.notifyDataSetChanged();
					}
					lv_chat.setSelection(datalist.size() - 1);
					if (isfromcreate && complete == 1) {
						chat_et_content.requestFocus();
						InputMethodManager imm = (InputMethodManager) ChatActivity.this
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(chat_et_content, 0);
						lv_chat.setSelection(datalist.size() - 1);
						isfromcreate = false;
					}
				}
			} else {
				stopanimAndshowError();
			}
		}
	}

	/**
	 * Orders items by ascending P_time; Collections.sort is stable, so equal times keep their
	 * insertion order.
	 */
	Comparator<QorAsbean> comparator = new Comparator<QorAsbean>() {// 按时间排序
		public int compare(QorAsbean qorasbean1, QorAsbean qorasbean2) {
			return (qorasbean1.P_time > qorasbean2.P_time) ? 1
					: ((qorasbean1.P_time < qorasbean2.P_time) ? -1 : 0);
		}
	};

	/**
	 * Uploads the attached image as multipart with the subject from the last fetch, which is null
	 * before the first one. On "1-001" with a non-empty result the URL goes to imgurl and the
	 * message is sent. The local file is deleted after any response, and a failure dismisses the
	 * dialog with a toast.
	 */
	private void postQuesFile(String url) {
		RequestParams params = new RequestParams();
		params.addHeader("X-Requested-With", "XMLHttpRequest");
		params.addQueryStringParameter("fileExt", ".jpg");
		params.addQueryStringParameter("subject", subject);
		File chatimg = null;
		if (!StringUtil.isEmpty(chat_img_name)) {
			chatimg = new File(chat_img_name);
		}
		params.addBodyParameter("file", chatimg);
		if (hasInternetConnected()) {
			httpHandler = HttpUtils.getInstance().send(HttpRequest.HttpMethod.POST,
					url,
					params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (validateSession(result)) {
								boolean uploaded = false;
								try {
									JSONObject jsonobj = new JSONObject(result);
									String status = jsonobj
											.getString("status");
									if ("1-001".equals(status)) {
										String resultvalue = jsonobj
												.getString("result");
										if (!StringUtil.isEmpty(resultvalue)) {
											imgurl = resultvalue;
											uploaded = true;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								deleteImgFileAndBitmap();
								chat_img_name = null;
								if (uploaded) {
									sendMessageToServer();
								} else {
									CustomToast.showToast(ChatActivity.this,
											R.string.upload_pic_error, 0);
									dialogDismiss();
								}
							}
						}

						@SuppressLint("ShowToast")
						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtil.i(TAG, msg);
							CustomToast.showToast(ChatActivity.this,
									R.string.upload_pic_error, 0);
							deleteImgFileAndBitmap();
							chat_img_name = null;
							dialogDismiss();
						}
					});
		} else {
			dialogDismiss();
		}
	}

	private void sendMessageToServer() {
		if (hasInternetConnected()) {
			// CHAT_TYPE picks the task. The dialog is dismissed here only when offline, because
			// each task reports back through a callback.
			switch (CHAT_TYPE) {
			case CHAT_ANSWER:
				startAnswerTask();
				break;
			case CHAT_ADD_ANSWER_QUES:
				startAddQuesAnswerTask();
				break;
			default:
				break;
			}
		} else {
			dialogDismiss();
		}
	}

	private void deleteImgFileAndBitmap() {
		// chat_img_name must be non-null, since File cannot be built from a null path.
		File file = new File(chat_img_name);
		if (file.exists()) {
			file.delete();
		}
		chat_img_name = null;
	}

	private void setOnclickListener() {
		lv_chat.setXListViewListener(this);
		header_tv_back.setOnClickListener(this);
		chat_btn_send.setOnClickListener(this);
		detail_iv_picker.setOnClickListener(this);
		chat_et_content.setOnFocusChangeListener(this);
		// Touching the container takes focus from the text field and hides the keyboard; returning
		// false lets the touch continue to child views.
		rl_container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				rl_container.setFocusable(true);
				rl_container.setFocusableInTouchMode(true);
				rl_container.requestFocus();
				forceCloseInput(chat_et_content);
				return false;
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only chat_et_content registers this listener. The hint is moved into the tag on focus
		// and restored on blur, so the tag is non-null only after focus has been gained.
		EditText textView = (EditText) v;
		if (hasFocus) {
			String hint = textView.getHint().toString();
			textView.setTag(hint);
			textView.setHint("");
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(chat_et_content,
					InputMethodManager.SHOW_FORCED);
		} else {
			String hint = textView.getTag().toString();
			textView.setHint(hint);
		}
	}

	@Override
	public void onRefresh() {
		refreshChatList();
		// The pull indicator stops at once instead of waiting for the fetch to finish.
		onStopRefresh();
	}

	private void onStopRefresh() {
		lv_chat.stopRefresh();
		lv_chat.stopLoadMore();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void finish() {
		// Unregistering here lets the receiver stop as soon as the screen closes; nulling it keeps
		// onDestroy from unregistering it again.
		if(receiver != null){
			unregisterReceiver(receiver);
			receiver=null;
		}
		super.finish();
	}
	
	@Override
	public void onDestroy() {
		// Cancels every request still pending so no callback touches the destroyed screen's views.
		if(httpHandler!=null)httpHandler.cancel(true);
		if (getchatlist != null) {
			getchatlist.cancel(true);
		}
		getchatlist = null;
		if (answertask != null) {
			answertask.cancel(true);
		}
		answertask = null;
		if (addanswertask != null) {
			addanswertask.cancel(true);
		}
		addanswertask = null;
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		forceCloseInput(chat_et_content);
		super.onDestroy();
	}

	/**
	 * Cancels the question on the server with qId, pattern and challenge id. On "1-001" the screen
	 * finishes with result 10 when giveupCount is 4, otherwise with answer_result 2, position and
	 * qId. Any other status shows a toast and the screen stays.
	 */
	class QuitStudyGodAnswerTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("qId", recIntent.getStringExtra("qId"));
			map.put("pattern", MODE + "");
			map.put("challengeId", spUtil.getChallengeID());
			HttpResponse response = HttpUtils.getInstance().sendHttpPost(
					"http://api.app.example/Iteration/Answer/CancelAnswer", map, false);
			if (response != null
					&& response.getStatusLine().getStatusCode() == 200) {
				try {
					return EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (Exception e) {
					LogUtil.i(TAG, "解析网络出错");
					e.printStackTrace();
					LogUtil.e(TAG, "Exception", e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					JSONObject obj = new JSONObject(result);
					String status = obj.getString("status");
					if ("1-001".equals(status)) {
						// 用户抛弃问题成功
						if (giveupCount == 4) {
							setResult(10);
						} else {
							Intent intent = new Intent(ChatActivity.this,
									SelectQuestionActivity.class);
							intent.putExtra("select_position", position);
							intent.putExtra("answer_result", 2);
							intent.putExtra("qId",
									recIntent.getStringExtra("qId"));
							setResult(Activity.RESULT_OK, intent);
						}
						finish();
					} else {
						CustomToast
								.showToast(ChatActivity.this,
										ErrorCode2Msg.getDefaultError(status),
										0);
						LogUtil.e(TAG, "status" + status);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
