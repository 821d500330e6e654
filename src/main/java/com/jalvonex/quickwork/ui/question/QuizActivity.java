/*
 * Collects a question (subject, reward, text and an optional picture) and submits it, or keeps it
 * as a per-user, per-mode draft when it cannot be sent. When a picture is present, submission runs
 * in two stages: postQuesFile uploads the file, and on success commitTask starts a RaiseQues task
 * that posts the form with the returned image URL. The commitclickable flag, the httpHandler and
 * committask references and the loading dialog are shared across these stages and are reset on
 * each outcome. Drafts are restored in initViews, saved on failure, when offline and in onStop,
 * and deleted after a successful submit.
 */
package com.jalvonex.quickwork.ui.question;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.DraftInfo;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.manager.DraftInfoManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.PreviewPhotoActivity;
import com.jalvonex.quickwork.ui.SelectPicActivity;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.LodingDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提问页
 * 
 */
@SuppressLint("ShowToast")
public class QuizActivity extends ActivitySupport implements View.OnFocusChangeListener, DialogInterface.OnCancelListener {

	private static final String TAG = "QuizActivity";

	/**
	 * Request code for the subject picker; the picture picker and preview use the literal request
	 * codes 3 and 4 instead.
	 */
	protected static final int REQUEST_CLASSIFY = 11;

	protected static final int REQUEST_REWARD = 12;

	/**
	 * Read from the "ques_mode" extra with a default of 1; the code branches on 1 and 3 for
	 * titles, reward pickers and detail screens, and it is also the draft key.
	 */
	private int MODE;

	/**
	 * Indexed by the numeric subject tag minus one, so tag "1" shows the first entry and tag "9"
	 * the last; a tag outside 1..9 would overflow the array.
	 */
	private static String[] classnames = { "语文", "数学", "英语", "物理", "化学", "地理", "历史",
			"政治", "生物" };

	@ViewInject(R.id.header_tv_title)
	private TextView header_tv_title;
	@ViewInject(R.id.header_tv_back)
	private TextView header_tv_back;
	@ViewInject(R.id.header_btn_ok)
	private Button header_btn_ok;

	@ViewInject(R.id.tv_raise_ques_detail1)
	private TextView tv_raise_ques_detail1;
	@ViewInject(R.id.tv_raise_ques_detail2)
	private TextView tv_raise_ques_detail2;
	@ViewInject(R.id.tv_raise_ques_detail3)
	private TextView tv_raise_ques_detail3;

	@ViewInject(R.id.quiz_iv_camera)
	private ImageView quiz_iv_camera;

	@ViewInject(R.id.quiz_iv_classify)
	private ImageView quiz_iv_classify;
	@ViewInject(R.id.quiz_iv_reward)
	private ImageView quiz_iv_reward;
	@ViewInject(R.id.quiz_tv_classify)
	private TextView quiz_tv_classify;
	@ViewInject(R.id.quiz_tv_reward)
	private TextView quiz_tv_reward;
	// TextView 获取不到焦点，点击返回键时，用重新定义的不允许混动的容器布局来获取焦点
	@ViewInject(R.id.rl_container)
	private RelativeLayout rl_container;

	@ViewInject(R.id.quiz_ll_classify)
	private LinearLayout quiz_ll_classify;
	@ViewInject(R.id.quiz_ll_reward)
	private LinearLayout quiz_ll_reward;

	@ViewInject(R.id.quiz_ll_camera)
	private LinearLayout quiz_ll_camera;

	@ViewInject(R.id.quiz_et_content)
	private EditText quiz_et_content;

	private HttpUtils httpUtils;
	private UserConfigManager dao;
	private DraftInfoManager draftmanager;
	/**
	 * At most one RaiseQues is referenced here; it is set back to null when the task finishes or
	 * is cancelled.
	 */
	private RaiseQues committask;
	private DraftInfo draftinfo;

	private LodingDialog loadingDialog;
	private User user;
	/**
	 * classifyName only feeds the label, while class_tag is the value that is validated, uploaded
	 * as "subject", sent as "sub" and saved in drafts.
	 */
	private String classifyName = null;
	private String class_tag = null;

	/**
	 * Zero means no reward chosen, and submit refuses to proceed in that case.
	 */
	private int rewardBean = 0;
	/**
	 * Filled from the upload reply and sent as the "pic" field; stays null when no picture was
	 * uploaded.
	 */
	private String imgurl;
	/**
	 * A non-null, unrecycled bitmap is what decides whether submit uploads a picture first.
	 */
	private Bitmap bm;
	/**
	 * Local path of the chosen picture; it is uploaded, stored in drafts, and the file is deleted
	 * after a successful submit or when the preview removes it.
	 */
	private String ques_img_name;
	private HttpHandler<String> httpHandler;

	/**
	 * Guards against double submission: cleared when a request starts and set back on success,
	 * failure and dialog cancel.
	 */
	private boolean commitclickable = true;

	private String source;
	
	ProgressDialog mpDialog;

	Button.OnClickListener listener = new Button.OnClickListener() {// 创建监听对象

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.header_tv_back:
				StatService.onEvent(QuizActivity.this, "quiz_back_id", "提问页面-返回按钮");
				QuizActivity.this.finish();
				break;
			case R.id.header_btn_ok:
				// Checks run in order (subject, reward, then trimmed text), and only the first
				// missing item is reported.
				if(class_tag==null){
					CustomToast.showToast(QuizActivity.this,
							R.string.select_sub, 0);
					return;
				}
				if(rewardBean == 0){
					CustomToast.showToast(QuizActivity.this, R.string.select_modou, 0);
					return;
				}
				if("".equals(quiz_et_content.getText().toString().trim())){
					CustomToast.showToast(QuizActivity.this,
							R.string.content_empty, 0);
					return;
				}
				// While a submission is running, tapping the button does nothing.
				if(commitclickable){
					loadingDialog = LodingDialog.createDialog(QuizActivity.this);
					loadingDialog.setCanceledOnTouchOutside(false);
					loadingDialog.setOnCancelListener(QuizActivity.this);
					StatService.onEvent(QuizActivity.this, "quiz_commit_id", "提问页面-提交按钮");
					// 先判断是否有图片，有图片就先上传
					if (bm != null && !bm.isRecycled()) {
						// When offline, nothing is sent and no dialog is shown; the input is only
						// saved as a draft.
						if (hasInternetConnected()) {
							loadingDialog.show();
							commitclickable = false;
							// The upload callback goes on to commitTask, so the question is posted
							// only after the picture URL arrives.
							postQuesFile("http://pic.homework.example/Upload/UploadWendaPicNew");
						} else {// 没有网络
							addforbackup();
						}
					} else {// 没有图片
						if (hasInternetConnected()) {
							loadingDialog.show();
							commitclickable = false;
							commitTask();
						} else {// 没有网络
							addforbackup();
						}
					}
				}
				
				break;
			case R.id.quiz_ll_classify:
				Intent intent = new Intent(QuizActivity.this,
						QuizClassifyActivity.class);
				startActivityForResult(intent, REQUEST_CLASSIFY);
				break;
			case R.id.quiz_ll_reward:
				// Each mode opens its own reward picker; other modes ignore the tap.
				if (MODE == 1) {
					Intent intent2 = new Intent(QuizActivity.this,
							QuizRewardActivity.class);
					startActivityForResult(intent2, REQUEST_REWARD);
				}
				if (MODE == 3) {
					Intent intent2 = new Intent(QuizActivity.this,
							QuizRewardChatActivity.class);
					startActivityForResult(intent2, REQUEST_REWARD);
				}

				break;
			case R.id.quiz_ll_camera:
				// tag 0：未选图片，1：已有图片
				int tag = Integer.valueOf(quiz_iv_camera.getTag().toString());
				if (tag == 0) {
					Intent in = new Intent(QuizActivity.this, SelectPicActivity.class);
					startActivityForResult(in, 3);
				} else if (tag == 1) {
					// 跳转到预览界面,并传入地址
					Intent intent2 = new Intent(QuizActivity.this, PreviewPhotoActivity.class);
					if(!StringUtil.isEmpty(ques_img_name)){
						intent2.putExtra("IMAGE_URL", ques_img_name);
					} else {
						intent2.putExtra("IMAGE_URL", "");
					}
					// A RESULT_OK from this preview is treated as removal of the picture in
					// onActivityResult.
					startActivityForResult(intent2, 4);
				}
				break;

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz);
		ViewUtils.inject(this);
		MODE = getIntent().getIntExtra("ques_mode", 1);
		httpUtils = HttpUtils.getInstance();
		dao = UserConfigManager.getInstance(QuizActivity.this);
		draftmanager = DraftInfoManager.getInstance(QuizActivity.this);
		// With no current user, no draft is loaded, and addforbackup never saves one.
		user = dao.queryByisCurrent();
		if (user != null) {
			// The draft is keyed by user id and mode, so each mode restores its own draft.
			draftinfo = draftmanager.query(user.getUserId(),
					String.valueOf(MODE));

		}
		initViews();
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		// The device model is reported as the question's "source", with a fixed fallback when it
		// is empty.
		source = Build.MODEL;
		if(source == null|| "".equals(source)){
			source = "andriod客户端";
		}
		if (1 == MODE) {
			header_tv_title.setText(R.string.hint_my_question_qiang);
			tv_raise_ques_detail3.setVisibility(View.INVISIBLE);
		} else {
			header_tv_title.setText(R.string.hint_my_question_chat);
			tv_raise_ques_detail1.setText(R.string.quiz_tv_detail_chat_1);
			tv_raise_ques_detail2.setText(R.string.quiz_tv_detail_chat_2);
		}
		header_tv_back.setVisibility(View.VISIBLE);
		header_btn_ok.setVisibility(View.VISIBLE);
		header_btn_ok.setText(R.string.hint_commit);
		quiz_ll_classify.setOnClickListener(listener);
		quiz_ll_reward.setOnClickListener(listener);
		header_tv_back.setOnClickListener(listener);
		header_btn_ok.setOnClickListener(listener);
		quiz_ll_camera.setOnClickListener(listener);
		quiz_et_content.setOnFocusChangeListener(this);
		// rl_container 里边有editext时候 隐藏键盘
		rl_container.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Moving focus to the container makes the EditText lose focus, so onFocusChange
				// restores its hint. Returning false lets the touch continue to child views.
				rl_container.setFocusable(true);// rl_container设为可聚焦
				rl_container.setFocusableInTouchMode(true);// rl_container设为触摸时可聚焦
				rl_container.requestFocus();// 请求rl_container
				forceCloseInput(quiz_et_content);
				return false;
			}
		});
		if (draftinfo != null) {
			if (draftinfo.getClassname() != null
					&& !"".equals(draftinfo.getClassname())) {
				// The draft stores the subject tag, for example "3", which selects classnames[2]
				// and also becomes class_tag.
				quiz_tv_classify.setText(classnames[Integer.parseInt(draftinfo
						.getClassname()) - 1]);
				class_tag = draftinfo.getClassname();
				quiz_tv_classify.setTextColor(getResources().getColor(
						R.color.tv_bean_lignt_bg));
				quiz_iv_classify.setImageResource(R.drawable.ask_classify_press);
			}

			if (draftinfo.getReward() != null
					&& !"".equals(draftinfo.getReward())
					&& !"0".equals(draftinfo.getReward())) {
				quiz_tv_reward.setText(draftinfo.getReward());
				rewardBean = Integer.parseInt(draftinfo.getReward());
				quiz_tv_reward.setTextColor(getResources().getColor(
						R.color.tv_bean_lignt_bg));
				quiz_iv_reward.setImageResource(R.drawable.ask_bean_press);
			}
			if (draftinfo.getContent() != null
					&& !"".equals(draftinfo.getContent())) {
				quiz_et_content.setText(draftinfo.getContent());
			}
			if (draftinfo.getImagepath() != null
					&& !"".equals(draftinfo.getImagepath())) {
				ques_img_name = draftinfo.getImagepath();
				quiz_iv_camera.setTag(Integer.valueOf(1));
				// Restoring the path and setting tag 1 makes a camera tap open the preview instead
				// of the picker.
				bm = BitmapFactory.decodeFile(draftinfo.getImagepath());
				quiz_iv_camera.setImageBitmap(bm);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final Intent in = data;
		// Result code 1 from the subject picker and 2 from the reward picker are the only codes
		// accepted here.
		if (resultCode == 1 && requestCode == REQUEST_CLASSIFY) {
			if (data != null) {
				classifyName = data.getStringExtra("CLASSNAME");
				class_tag = data.getStringExtra("CLASSNAME_TAG");
				quiz_tv_classify.setText(classnames[Integer
						.parseInt(classifyName) - 1]);
				quiz_tv_classify.setTextColor(getResources().getColor(
						R.color.tv_bean_lignt_bg));
				quiz_iv_classify.setImageResource(R.drawable.ask_classify_press);
			}
		} else if (requestCode == REQUEST_REWARD && resultCode == 2) {
			if (data != null) {
				String reward = data.getStringExtra("REWARD");
				rewardBean = Integer.valueOf(reward);
				quiz_tv_reward.setText(reward);
				quiz_tv_reward.setTextColor(getResources().getColor(
						R.color.tv_bean_lignt_bg));
				quiz_iv_reward.setImageResource(R.drawable.ask_bean_press);
			}
		} else if ( resultCode == RESULT_OK && requestCode == 3) {
			// The picture is decoded off the UI thread behind a dialog that cannot be cancelled;
			// onPostExecute then marks the camera tag as 1.
			new AsyncTask<String, Integer, String>() {
				LodingDialog myDilaDialog = null;
				@Override
				protected String doInBackground(String... params) {
					// Reads the picked path from the result intent, which is captured in the final
					// variable so the task can use it.
					ques_img_name = in
							.getStringExtra("key_upload_pic_path");
					bm = BitmapFactory.decodeFile(ques_img_name);
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					quiz_iv_camera.setTag(Integer.valueOf(1));
					quiz_iv_camera.setImageBitmap(bm);
					myDilaDialog.dismiss();
				}

				@Override
				protected void onPreExecute() {
					myDilaDialog = LodingDialog
							.createDialog(QuizActivity.this);
					myDilaDialog.setCancelable(false);
					myDilaDialog.setMessage("正在压缩中....");
					myDilaDialog.show();
					super.onPreExecute();
				}

			}.execute();

		}else if(resultCode == RESULT_OK && requestCode == 4){
			// Removing the picture resets the tag to 0, deletes the file, recycles the bitmap and
			// deletes this mode's whole draft.
			quiz_iv_camera.setTag(Integer.valueOf(0));
			quiz_iv_camera.setImageResource(R.drawable.ques_camera_selector);
			deleteImgFileAndBitmap();
			ques_img_name = null;
		}
	}

	/**
	 * 恢复默认状态
	 */
	private void clearstatus() {
		// Resets every input after a successful submit except ques_img_name, which the caller
		// clears after deleting the file.
		quiz_iv_camera.setImageResource(R.drawable.ques_camera_selector);
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
		}
		bm = null;
		class_tag = null;
		rewardBean = 0;
		imgurl = null;
		quiz_tv_reward.setText(getResources().getString(R.string.hint_reward));
		quiz_tv_reward.setTextColor(getResources().getColor(R.color.black));
		quiz_iv_reward.setImageResource(R.drawable.ask_bean);
		quiz_tv_classify.setText(getResources().getString(
				R.string.hint_classify));
		quiz_tv_classify.setTextColor(getResources().getColor(R.color.black));
		quiz_iv_classify.setImageResource(R.drawable.ask_classify);
		quiz_iv_camera.setTag(Integer.valueOf(0));
		quiz_et_content.setText("");
		rl_container.requestFocus();
	}

	/**
	 * 把草稿信息放到数据库内
	 */
	public void addforbackup() {
		// Saves only when there is a user and at least one of picture, text, subject or reward is
		// set. After clearstatus all of these are empty, so nothing is saved.
		if ((user != null)
				&& ((ques_img_name != null && !"".equals(ques_img_name))
						|| !"".equals(quiz_et_content.getText().toString())
						|| (class_tag != null && !"".equals(class_tag))
						|| (rewardBean != 0 && !"".equals(rewardBean)))) {
			draftmanager.add(user.getUserId(), ques_img_name, quiz_et_content
					.getText().toString(), String.valueOf(MODE), String
					.valueOf(System.currentTimeMillis()), class_tag, String
					.valueOf(rewardBean), null, null, null, null);
		}
	}

	private void postQuesFile(String url) {
		loadingDialog.setMessage("问题正在上传中...");
		// The subject tag goes in the query string and the picture as the multipart "file" body
		// part.
		RequestParams params = new RequestParams();
		params.addHeader("X-Requested-With", "XMLHttpRequest");
		params.addQueryStringParameter("fileExt", ".jpg");
		params.addQueryStringParameter("subject", class_tag);
		File quesimg = null;
		// If the bitmap is gone, a null file is passed instead of the saved path.
		if(bm != null && !bm.isRecycled()){
			quesimg = new File(ques_img_name);
		}
		params.addBodyParameter("file",quesimg);
		
		if (hasInternetConnected()) {
			// The handler is kept so that onCancel and onDestroy can abort the upload.
			httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, url,params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							// Submission goes on only when validateSession accepts the reply. If
							// the status is not "1-001", or the JSON fails to parse, no image URL
							// is obtained and the reply is handled like an upload failure.
							if (validateSession(result)) {
								String resultvalue = "";
								try {
									JSONObject jsonobj = new JSONObject(result);
									String status = jsonobj.getString("status");
									if ("1-001".equals(status)) {
										resultvalue = jsonobj
												.getString("result");
										if (!StringUtil.isEmpty(resultvalue)) {
											imgurl = resultvalue;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (!StringUtil.isEmpty(resultvalue)) {
									commitTask();
								} else {
									// The same recovery as onFailure: re-enable submit, keep a
									// draft, report the upload error and close the dialog.
									commitclickable = true;
									addforbackup();
									CustomToast.showToast(QuizActivity.this,
											R.string.upload_pic_error, 0);
									loadingDialog.dismiss();
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {

							// Network or server failures keep the typed question as a draft so it
							// is not lost.
							LogUtil.i(TAG, msg);
							commitclickable = true;
							addforbackup();
							CustomToast.showToast(QuizActivity.this,
									R.string.upload_pic_error, 0);
							loadingDialog.dismiss();
						}

					});
		}
	}

	/**
	 * Cancels any running submission before starting a new one, so at most one RaiseQues is
	 * tracked.
	 */
	private void commitTask(){
		if(committask == null){
			taskCreateAndExecute();
		}else{
			committask.cancel(true);
			taskCreateAndExecute();
		}
	}
	
	private void taskCreateAndExecute(){
		committask = new RaiseQues();
		committask.execute();
	}
	
	/**
	 * Used on dialog cancel and on destroy; nulling the field lets the next commitTask start
	 * fresh.
	 */
	private void cancelTask(){
		if(committask != null){
			committask.cancel(true);
		}
		committask = null;
	}
	
	/**
	 * 删除本地存储图片及草稿箱内数据
	 */
	private void deleteImgFileAndBitmap() {
		// Deletes the local file first, then frees the bitmap, then removes the stored draft for
		// this user and mode.
		if (ques_img_name != null) {
			File file = new File(ques_img_name);
			if (file.exists()) {
				file.delete();
			}
		}

		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
			bm = null;
		}

		if (user != null)
			draftmanager.delete(user.getUserId(), String.valueOf(MODE));
	}

	/**
	 * 提交问题子类
	 */
	class RaiseQues extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Builds the form fields for the post, and "pic" is an empty string when no image URL
			// was obtained.
			Map<String, String> map = new HashMap<String, String>();
			map.put("body", quiz_et_content.getText().toString());
			if (imgurl != null && !"".equals(imgurl)) {
				map.put("pic", imgurl);
			} else {
				map.put("pic", "");
			}
			map.put("pattern", String.valueOf(MODE));
			map.put("sub", class_tag);
			map.put("offer", String.valueOf(rewardBean));
			map.put("source", source);
			// 调用网络方法
			HttpResponse response = HttpUtils.getInstance().sendHttpPost(
					"http://api.homework.example/Iteration/Qeustion/AddQuestion", map, false);
			String str = null;
			if (response != null
					&& response.getStatusLine().getStatusCode() == 200) {
				try {
					str = EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (Exception e) {
					addforbackup();
					e.printStackTrace();
					LogUtil.e(TAG, "Exception", e);
					LogUtil.saveLog("BUG反馈_", e);
					// A non-null marker, so onPostExecute skips the null branch; it then goes
					// through validateSession and JSON parsing instead.
					str = "error";
				}

			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) {
			// Reset first so that every outcome below leaves submit usable again.
			commitclickable = true;
			committask = null;
			// The dialog is dismissed only while the activity is still alive.
			if(QuizActivity.this != null && !QuizActivity.this.isFinishing()){
				loadingDialog.dismiss();
			}
			if (result != null) {
				if (validateSession(result)) {
					try {
						JSONObject jsonobj = new JSONObject(result);
						String status = jsonobj.getString("status");
						if ("1-001".equals(status)) {
							// "result" holds a nested JSON string that is parsed again to read
							// "quesId".
							String objvalue = jsonobj.getString("result");

							JSONObject jsonvalue = new JSONObject(objvalue);
							String qid = jsonvalue.getString("quesId");
							String is_hold_answer_tool =jsonvalue.getString("push");
							if(is_hold_answer_tool.equals("1"));

							jsonvalue.optString("mesId");
							jsonvalue.optString("mesType");
							jsonvalue.optString("mesContent");

							// 重新查询当前用户
							if (dao != null)
								user = dao.queryByisCurrent();
							if(QuizActivity.this != null && !QuizActivity.this.isFinishing()){
							loadingDialog.dismiss();
							}
							// Mode 1 opens MyQuesDetailActivity and mode 3 opens
							// DiscussQuesDetailActivity, each passing the new question id as
							// "qId".
							if (MODE == 1) {
								Intent intent = new Intent(QuizActivity.this,
										MyQuesDetailActivity.class);

								if (null != qid) {
									intent.putExtra("qId", qid);
								}
						
								startActivity(intent);
							}
							if (MODE == 3) {
								Intent intent = new Intent(QuizActivity.this,
										DiscussQuesDetailActivity.class);
								if (null != qid) {
									intent.putExtra("qId", qid);
								}
								startActivity(intent);
							}
							// clearstatus already recycles and nulls the bitmap, but
							// deleteImgFileAndBitmap still deletes the file and the draft by path.
							// The path is cleared afterwards so later drafts do not refer to it.
							clearstatus();
							// 每次都把本地图片及草稿删除
							deleteImgFileAndBitmap();
							ques_img_name = null;
						} else {
							// Status "6-014" shows the server's own message, while other codes are
							// mapped by ErrorCode2Msg with a fixed fallback text.
							String msg = jsonobj.getString("msg");
							if ("6-014".equals(status)) {
								CustomToast.showToast(QuizActivity.this, msg, 0);
							} else {
								CustomToast.showToast(
										QuizActivity.this,
										ErrorCode2Msg.getDefaultError(status,
												"提问失败"), 0);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						LogUtil.e(TAG, "Exception", e);
						LogUtil.saveLog("BUG反馈_", e);
						CustomToast.showToast(QuizActivity.this,
								R.string.submit_question_error, 0);
					}
				}
			} else {
				// 提问失败保存草稿
				addforbackup();
				if (this != null) {
					CustomToast.showToast(QuizActivity.this,
							R.string.submit_question_error, 0);
					if(QuizActivity.this != null && !QuizActivity.this.isFinishing()){
					loadingDialog.dismiss();
					}
				}
			}
		}
	}

	/**
	 * 焦点改变事件
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On focus the hint is moved into the view's tag and cleared, and on blur it is restored
		// from the tag. This relies on focus being gained before it is lost.
		EditText textView = (EditText) v;
		if (hasFocus) {
			String hint = textView.getHint().toString();
			textView.setTag(hint);
			textView.setHint("");
		} else {
			String hint = textView.getTag().toString();
			textView.setHint(hint);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the loading dialog aborts both the upload and the post task, then re-enables
		// submit.
		if (httpHandler != null) {
			httpHandler.cancel(true);
		}
		cancelTask();
		commitclickable = true;
	}

	@Override
	public void onStop() {
		// Saves a draft every time the screen stops; after a successful submit the fields are
		// empty, so nothing is stored.
		addforbackup();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any upload or post still running, so their callbacks do not act on a destroyed
		// screen.
		if (httpHandler != null) {
			httpHandler.cancel(true);
		}
		cancelTask();
	}
}
