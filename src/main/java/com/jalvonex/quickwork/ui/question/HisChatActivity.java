/*
 * Shows the discussion thread under one answer to a question and lets the user add text or picture
 * messages to it. GetChatListTask fetches the question, its follow-ups, the answer and the
 * answerer's replies, merges them into one list sorted by time, and hands that list to
 * HisChatAdapter. Sending a message goes through sendMsg. If a picture is pending, postQuesFile
 * uploads it first and starts AddQuesTask only after that succeeds, so the server's reply can go
 * out as the picture field. After a reply that the session check accepts, AddQuesTask pushes a
 * notice through MsgSendUtil when the server reports success and then reloads the list. The fields
 * bm, chat_img_name, imgurl and chatcontent carry a pending message across these asynchronous
 * steps.
 */
package com.jalvonex.quickwork.ui.question;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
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
import com.jalvonex.quickwork.adapter.HisChatAdapter;
import com.jalvonex.quickwork.bean.QorAsbean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.bean.im.SendButHelp;
import com.jalvonex.quickwork.im.MsgSendUtil;
import com.jalvonex.quickwork.manager.MsgSetManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.PreviewPhotoActivity;
import com.jalvonex.quickwork.ui.SelectPicActivity;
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

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, focus and pull-to-refresh listener, so each event for the header, send
 * button, picker, input field and list lands in the methods below.
 */
public class HisChatActivity extends ActivitySupport implements View.OnClickListener,
        View.OnFocusChangeListener, XListViewNew.IXListViewNewListener {

	private static final String TAG = "HisChatActivity";
	/**
	 * Holds the latest send task so a new send, a dialog cancel or onDestroy can cancel it first.
	 */
	private AddQuesTask addquestask;
	/**
	 * Non-null while a list fetch may be running. onPostExecute sets it back to null, so the next
	 * reload starts without cancelling anything.
	 */
	private GetChatListTask getchatlist;
	private Intent recIntent;
	@ViewInject(R.id.header_tv_back)
	private TextView header_tv_back;
	@ViewInject(R.id.header_tv_title)
	private TextView header_tv_title;
	@ViewInject(R.id.header_btn_ok)
	private Button header_btn_ok;
	@ViewInject(R.id.lv_chat)
	private XListViewNew lv_chat;
	@ViewInject(R.id.chat_et_content)
	private EditText chat_et_content;
	@ViewInject(R.id.chat_btn_send)
	private Button chat_btn_send;
	@ViewInject(R.id.detail_iv_picker)
	private ImageView detail_iv_picker;
	private HisChatAdapter chatAdapter;
	private String subject;
	private long refreshtime;
	@ViewInject(R.id.rl_edit_text)
	private RelativeLayout rl_edit_text;
	/**
	 * Defaults to 2 when the intent carries no key_q_type. A value of 2 makes the send button do
	 * nothing, and 1 is sent to the server as type "0".
	 */
	private int persontype = 2;
	private UserConfigManager dao;
	/** 当前用户 */
	private User user;
	/**
	 * Local path of the picked picture, used for preview, upload and deletion.
	 */
	private String chat_img_name;

	@ViewInject(R.id.rl_container)
	private RelativeLayout rl_container;

	/**
	 * Answer entry from the last load, passed to the adapter along with quesbody.
	 */
	private QorAsbean anbody;
	private QorAsbean quesbody;
	/**
	 * Entries currently shown. Each accepted load replaces the whole list rather than appending to
	 * it.
	 */
	private List<QorAsbean> datalist;

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Decoded picture waiting to be sent. While it is non-null, a send uploads the file before
	 * posting the message.
	 */
	private Bitmap bm;

	/**
	 * Incremented at the start of every fetch. Once it exceeds 0, regaining window focus triggers
	 * a reload, and once it exceeds 1, a load calls notifyDataSetChanged.
	 */
	private int count = 0;
	@ViewInject(R.id.loadingImageView)
	private ImageView loadingImageView;

	private AnimationDrawable animationDrawable;

	@ViewInject(R.id.loading_ll_id1)
	private View loadbox;
	@ViewInject(R.id.chatlist_frametlayout)
	private FrameLayout chatlist_frametlayout;
	private MainApplication application;
	private boolean fromNotification;
	/**
	 * 1 when the intent's key_complete_answer extra is 1. The first successful load then opens the
	 * keyboard.
	 */
	private int complete;
	/**
	 * Set when the window gains focus, so the next load scrolls to the last entry. It is cleared
	 * after that scroll.
	 */
	private boolean isfocuse;
	/**
	 * True until the keyboard has been opened once for complete == 1.
	 */
	private boolean isfromcreate;
	/**
	 * Set by every send and only ever set to true here, so after the first send each later load
	 * scrolls to the bottom.
	 */
	private boolean issend;
	/**
	 * Upload reply that AddQuesTask sends as apic. It is cleared after a send the server accepts.
	 */
	private String imgurl;
	/**
	 * Text captured at send time, because the input field is cleared before AddQuesTask runs.
	 */
	private String chatcontent;
	/**
	 * Handle to the running picture upload, kept so a dialog cancel or onDestroy can cancel it.
	 */
	private HttpHandler<String> httpHandler;

	// 压缩图片并且实现保存功能工具类
	private LodingDialog loadingDialog;

	private HttpUtils httpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are injected before initData because initData uses loadbox and the loading image.
		// The current user loaded here supplies the sender id in AddQuesTask.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		ViewUtils.inject(HisChatActivity.this);
		httpUtils = HttpUtils.getInstance();
		dao = UserConfigManager.getInstance(HisChatActivity.this);
		application = (MainApplication) getApplication();
		user = dao.queryByisCurrent();
		isfromcreate = true;
		initData();
		initViews();
	}

	/**
	 * Reads the extras and starts the first fetch. quesbody and anbody are still null when the
	 * adapter is built, and real values reach it through setAdapterData after each load.
	 */
	private void initData() {
		datalist = new ArrayList<QorAsbean>();
		recIntent = getIntent();
		complete = recIntent.getIntExtra("key_complete_answer", 0);
		persontype = recIntent.getIntExtra("key_q_type", 2);
		chatAdapter = new HisChatAdapter(HisChatActivity.this, datalist,
				recIntent, persontype, quesbody, anbody);
		loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		// The loading image's background must be an AnimationDrawable, or this cast throws.
		animationDrawable = (AnimationDrawable) loadingImageView
				.getBackground();
		loadbox.setVisibility(View.VISIBLE);
		animationDrawable.start();
		// When offline, no fetch starts and the loading animation stays visible.
		if (hasInternetConnected()) {
			getChatListTaskexecute();
		}

	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Cancels any running fetch before starting a new one. A cancelled AsyncTask skips
	 * onPostExecute, so only the newest fetch updates the list.
	 */
	private void getChatListTaskexecute() {
		if (getchatlist == null) {
			getchatlist = new GetChatListTask();
			getchatlist.execute();
		} else {
			getchatlist.cancel(true);
			getchatlist = new GetChatListTask();
			getchatlist.execute();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Each time focus returns after a fetch has started, this re-reads the intent and reloads.
		// When opened from a notification, it marks that message with status "1" first.
		if (hasFocus) {
			isfocuse = hasFocus;
			// 列表已加载过时重新读取意图并刷新
			if (count > 0) {

				recIntent = getIntent();
				persontype = recIntent.getIntExtra("key_q_type", 2);
				fromNotification = getIntent().getBooleanExtra(
						"fromNotification", false);
				if (fromNotification) {
					// 消息ID
					String msgId = recIntent.getStringExtra("key_msg_id");
					// 消息状态
					String msgState = recIntent
							.getStringExtra("key_msg_state");
					// 消息类型
					String msgType = recIntent.getStringExtra("key_msg_type");
					// 更新消息状态
					MsgSetManager.getInstance(this).setMsgStatus(msgId,
							msgType, "1", "");
				}
				if (hasInternetConnected()) {
					getChatListTaskexecute();
				}
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Hides the keyboard before finishing so it does not stay open over the previous screen.
	 */
	public void onBackPressed() {
		forceCloseInput(chat_et_content);
		finish();
	}

	/**
	 * The input row starts hidden. Pull to refresh is enabled, while load-more is disabled because
	 * onLoadMore does nothing.
	 */
	private void initViews() {
		header_tv_back.setVisibility(View.VISIBLE);
		rl_edit_text.setVisibility(View.GONE);
		header_tv_title.setText("问题讨论");
		lv_chat.setPullRefreshEnable(true);
		lv_chat.setPullLoadEnable(false);
		lv_chat.setAdapter(chatAdapter);
		setOnclickListener();
	}

	@SuppressLint("ShowToast")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_iv_picker:
			picker();
			break;
		case R.id.chat_btn_send:
			String content = chat_et_content.getText().toString();
			if (datalist.size() == 0 || 2 == persontype) {
				break;
			}
			if (StringUtil.isEmpty(content) && bm == null) {
				CustomToast.showToast(HisChatActivity.this,
						R.string.content_empty1, 0);
				break;
			}
			loadingDialog = LodingDialog.createDialog(this);
			loadingDialog.setMessage("正在提交中...");
			loadingDialog.show();
			sendMsg(content, bm);
			chat_et_content.setText("");
			detail_iv_picker.setTag(Integer.valueOf(0));
			detail_iv_picker.setImageResource(R.drawable.camera_bg_selector);

			break;
		case R.id.header_tv_back:
			forceCloseInput(chat_et_content);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Before the first click, the picker must carry a tag whose text is 0 or 1. A tag of 0 opens
	 * the picture chooser (request 3), a tag of 1 opens the preview (request 4), and any other
	 * value does nothing.
	 */
	private void picker() {
		forceCloseInput(chat_et_content);
		int tag = Integer.valueOf(detail_iv_picker.getTag().toString());
		// 如果图片为空的时候向手机相册请求数据
		if (tag == 0) {
			Intent in = new Intent(HisChatActivity.this,
					SelectPicActivity.class);
			startActivityForResult(in, 3);
		}
		// 当图片存在的时候点击进行预览
		else if (tag == 1) {
			// 显示大图的操作逻辑
			Intent intent2 = new Intent(HisChatActivity.this,
					PreviewPhotoActivity.class);
			if (StringUtil.isEmpty(chat_img_name)) {
				intent2.putExtra("IMAGE_URL", "");
			} else {
				intent2.putExtra("IMAGE_URL", chat_img_name);
			}
			startActivityForResult(intent2, 4);
		}
	}

	/**
	 * 选图返回时加载所选图片；预览返回时删除当前图片
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Decodes the chosen file off the main thread. The picker is switched to tag 1, the
		// preview mode, only once the bitmap exists.
		if (resultCode == RESULT_OK && requestCode == 3) {
			new AsyncTask<String, Integer, String>() {

				@Override
				protected String doInBackground(String... param) {
					// 获取保存图片的地址
					chat_img_name = data
							.getStringExtra("key_upload_pic_path");
					bm = BitmapFactory.decodeFile(chat_img_name);
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					detail_iv_picker.setTag(Integer.valueOf(1));
					detail_iv_picker.setImageBitmap(bm);
				}
			}.execute();
		}

		// An OK result from the preview means the picture was removed. The tag goes back to 0, the
		// bitmap is recycled and the temporary file is deleted.
		if (resultCode == RESULT_OK && requestCode == 4) {
			detail_iv_picker.setTag(Integer.valueOf(0));
			detail_iv_picker.setImageResource(R.drawable.camera_bg_selector);
			if (bm != null && !bm.isRecycled()) {
				// 回收并且置为null
				bm.recycle();
				bm = null;
			}
			QuestionDetailBaseActivity.deleteTempFile(chat_img_name);
			chat_img_name = null;
		}
	}

	/**
	 * Cancelling the dialog stops both the upload and the send. The branch is chosen by bm, not by
	 * the bitmap argument.
	 */
	private void sendMsg(String content, Bitmap bitmap) {
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				if (null != httpHandler) {
					httpHandler.cancel(true);
				}
				if (null != addquestask) {
					addquestask.cancel(true);
				}
				addquestask = null;
				loadingDialog.dismiss();
			}
		});
		issend = true;
		chatcontent = content;
		if (null != bm) {
			// With a picture pending, AddQuesTask is started from the upload's success callback
			// instead of here.
			postQuesFile("http://upload.app-host.example/Grzx/UploadUserPhoto");
		} else if (hasInternetConnected()) {
			if (addquestask == null) {
				addquestask = new AddQuesTask();
				addquestask.execute();
			} else {
				addquestask.cancel(true);
				addquestask = new AddQuesTask();
				addquestask.execute();
			}
		}
		forceCloseInput(chat_et_content);
	}

	/**
	 * 上传聊天图片
	 * 
	 * @param url
	 */
	private void postQuesFile(String url) {
		RequestParams params = new RequestParams();
		params.addHeader("X-Requested-With", "XMLHttpRequest");
		params.addQueryStringParameter("fileExt", ".jpg");
		params.addQueryStringParameter("subject", subject);
		File chatimg = null;
		// The file is attached only while the bitmap is still live. Otherwise a null file is
		// passed.
		if (null != bm && !bm.isRecycled()) {
			chatimg = new File(chat_img_name);
		}
		params.addBodyParameter("file", chatimg);
		if (hasInternetConnected()) {
			httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							// A non-empty reply becomes imgurl. The local file and bitmap are
							// dropped before the message task starts.
							if (validateSession(result)) {
								if (!StringUtil.isEmpty(result)) {
									imgurl = result;
								}
								deleteImgFileAndBitmap();
								chat_img_name = null;
								if (hasInternetConnected()) {
									if (addquestask == null) {
										addquestask = new AddQuesTask();
										addquestask.execute();
									} else {
										addquestask.cancel(true);
										addquestask = new AddQuesTask();
										addquestask.execute();
									}
								}
							}
						}

						@SuppressLint("ShowToast")
						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtil.i(TAG, msg);
							CustomToast.showToast(HisChatActivity.this,
									R.string.upload_pic_error, 0);
							// On failure, the picture is discarded and the dialog closed, so the
							// user must pick it again.
							deleteImgFileAndBitmap();
							chat_img_name = null;
							loadingDialog.dismiss();
						}
					});
		}
	}

	/**
	 * 删除本地的图片文件
	 */
	private void deleteImgFileAndBitmap() {
		// 删除本地的图片文件
		File file = new File(chat_img_name);
		if (file.exists()) {
			file.delete();
		}
		if (null != bm && !bm.isRecycled()) {
			// 回收并且置为null
			bm.recycle();
			bm = null;
		}
	}

	/**
	 * 设置界面控件监听事件
	 */
	private void setOnclickListener() {
		lv_chat.setXListViewListener(this);
		header_tv_back.setOnClickListener(this);
		chat_btn_send.setOnClickListener(this);
		detail_iv_picker.setOnClickListener(this);
		chat_et_content.setOnFocusChangeListener(this);
		// Touching the container pulls focus off the input field and hides the keyboard. Returning
		// false lets the touch continue to the views beneath.
		rl_container.setOnTouchListener(new View.OnTouchListener() {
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
		EditText textView = (EditText) v;
		if (hasFocus) {
			String hint = textView.getHint().toString();
			textView.setTag(hint);
			textView.setHint("");
			InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
			imm.showSoftInput(chat_et_content, InputMethodManager.SHOW_FORCED);
		} else {
			String hint = textView.getTag().toString();
			textView.setHint(hint);
		}
	}

	@Override
	public void onRefresh() {
		if (hasInternetConnected()) {
			getChatListTaskexecute();
		}
		onStopRefresh();
		refreshtime = System.currentTimeMillis();
	}

	private void onStopRefresh() {
		lv_chat.stopRefresh();
		lv_chat.stopLoadMore();
	}

	/**
	 * Left empty because load-more is disabled in initViews.
	 */
	@Override
	public void onLoadMore() {

	}

	/**
	 * Cancels the pending upload, fetch and send before the activity goes away.
	 */
	public void onDestroy() {
		if (null != httpHandler) {
			httpHandler.cancel(true);
		}
		if (getchatlist != null) {
			getchatlist.cancel(true);
		}
		getchatlist = null;
		if (addquestask != null) {
			addquestask.cancel(true);
		}
		addquestask = null;
		super.onDestroy();
	}

	/**
	 * Posts one message for the answer and question ids from the intent. imgurl is null when no
	 * picture was sent. The body is returned only for HTTP 200; otherwise the result is null.
	 */
	class AddQuesTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("aid", recIntent.getStringExtra("key_an_id"));
			map.put("qid", recIntent.getStringExtra("qId"));
			map.put("abody", chatcontent);
			map.put("apic", imgurl);
			map.put("source", android.os.Build.MODEL);
			// For example, persontype 1 sends type "0", and any other value sends "1".
			map.put("type",
					(1 == persontype ? "0" : "1") + "");
			HttpResponse response = HttpUtils.getInstance().sendHttpPost(
					"http://api.app-host.example/DetailQue/AddQuestionApp", map, false);
			if (response != null
					&& response.getStatusLine().getStatusCode() == 200) {
				try {
					String result = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					return result;
				} catch (Exception e) {
					LogUtil.i(TAG, "解析网络出错");
					LogUtil.e(TAG, "Exception", e);
					LogUtil.saveLog("BUG反馈_", e);
				}
			}

			return null;
		}

		@SuppressLint("ShowToast")
		@Override
		protected void onPostExecute(String result) {
			loadingDialog.dismiss();
			forceCloseInput(chat_et_content);
			if (result != null) {
				try {
					if (validateSession(result)) {
						JSONObject obj = new JSONObject(result);
						String result1 = obj.getString("result");
						String msg = obj.getString("Msg");
						JSONObject msgobj = new JSONObject(msg);
						// On result "0", sends a notice through MsgSendUtil with the new message's
						// id, content, type and receiver from Msg and the current user as sender.
						if ("0".equals(result1)) {
							SendButHelp sh = new SendButHelp();
							sh.setAnswerid(recIntent
									.getStringExtra("key_an_id"));
							sh.setMessageId(msgobj.getString("mid"));
							sh.setMsgContent(msgobj.getString("mcont"));
							// A non-numeric mtype throws NumberFormatException, which the catch
							// below also handles.
							sh.setMsgType(Integer.parseInt(msgobj
									.getString("mtype")));
							sh.setQid(recIntent.getStringExtra("qId"));
							sh.setReceiveid(msgobj.getString("mto"));
							sh.setSendMid(user.getUserId());
							MsgSendUtil.getInstance(HisChatActivity.this)
									.sendBuHelp(sh);
							imgurl = null;
						}
						if ("1".equals(result1)) {
							CustomToast.showToast(HisChatActivity.this,
									R.string.zhuiwen_error, 0);
						}
						// Reloads whatever result came back, so an accepted message appears in the
						// list.
						if (hasInternetConnected()) {
							getChatListTaskexecute();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(TAG, "Exception", e);
				}
			}
		}

	}

	/**
	 * 获取讨论列表
	 */
	class GetChatListTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			count++;
			Map<String, String> map = new HashMap<String, String>();
			map.put("aid", recIntent.getStringExtra("key_an_id"));
			map.put("qid", recIntent.getStringExtra("qId"));
			map.put("count", "10000");
			HttpResponse response = HttpUtils.getInstance().sendHttpPost(
					"http://api.app-host.example/DetailQue/getDetailsAnswerApp", map, false);
			if (response != null
					&& response.getStatusLine().getStatusCode() == 200) {
				try {
					String result = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					return result;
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
			getchatlist = null;
			if (result != null) {
				if (validateSession(result)) {
					// The bodies "-1" and "-2" are failure codes. They only hide the loading
					// animation and leave the list and views as they were.
					if ("-1".equals(result)) {
						LogUtil.i(TAG, "操作失败");
						animationDrawable.stop();
						loadbox.setVisibility(View.GONE);
					} else if ("-2".equals(result)) {
						LogUtil.i(TAG, "参数错误");
						animationDrawable.stop();
						loadbox.setVisibility(View.GONE);
					} else {
						try {
							List<QorAsbean> templist = new ArrayList<QorAsbean>();
							JSONObject obj;
							JSONArray jsarr;
							JSONObject objtemp;

							// Expects an object with question, quesExt, answ and conask, each
							// holding a JSON string that is parsed again below.
							obj = new JSONObject(result);
							// 取出问题
							String question = obj.getString("question");
							JSONObject quesobj = new JSONObject(question);
							subject = quesobj.getString("P_sub");
							// The second QorAsbean argument is 0 for question-side entries and 1
							// for the answer. Replies in conask take 1 only when P_type is "1".
							quesbody = new QorAsbean(true,
									0,
									quesobj.getString("P_qid"),
									quesobj.getString("P_qbody"),
									DateUtil.getTimestamp(quesobj
											.getString("P_time")), quesobj
											.getString("P_pic"),
									quesobj.getString("P_photo"),
									quesobj.getString("P_sub"),
									quesobj.getString("P_ftime"));
							quesbody.setState(Integer.parseInt(quesobj
									.getString("P_state")));
							// A question state of 2 or more hides the input row.
							if (quesbody.getState() >= 2) {
								rl_edit_text.setVisibility(View.GONE);
							}
							templist.add(quesbody);

							// 取出追问
							String queslist = obj.getString("quesExt");
							jsarr = new JSONArray(queslist);
							for (int i = 0; i < jsarr.length(); i++) {
								objtemp = jsarr.getJSONObject(i);
								QorAsbean ques = new QorAsbean(true,
										0,
										objtemp.getString("P_qid"),
										objtemp.getString("P_qbody"),
										DateUtil.getTimestamp(objtemp
												.getString("P_time")),
										objtemp.getString("P_pic"), null, null,
										objtemp.getString("P_ftime"));
								templist.add(ques);
							}

							// 取出答案
							String answer = obj.getString("answ");
							JSONObject anobj = new JSONObject(answer);
							anbody = new QorAsbean(true,
									1,
									anobj.getString("P_aid"),
									anobj.getString("P_abody"),
									DateUtil.getTimestamp(anobj
											.getString("P_time")), anobj
											.getString("P_pic"), anobj
											.getString("P_photo"), null,
									anobj.getString("P_ftime"));
							templist.add(anbody);

							// 取出答者追问
							String answlist = obj.getString("conask");
							jsarr = new JSONArray(answlist);
							for (int i = 0; i < jsarr.length(); i++) {
								objtemp = jsarr.getJSONObject(i);
								QorAsbean ans = new QorAsbean(
										true,
										"1".equals(objtemp.getString("P_type")) ? 1
												: 0,
										objtemp.getString("P_aid"),
										objtemp.getString("P_abody"),
										DateUtil.getTimestamp(objtemp
												.getString("P_time")),
										objtemp.getString("P_pic"), null, null,
										objtemp.getString("P_ftime"));
								templist.add(ans);
							}
							// The list is swapped only after every part parses, so a JSONException
							// keeps the old list. A shorter result also keeps it: with 5 entries
							// shown and 4 fetched, the 5 stay.
							if (templist.size() >= datalist.size()) {
								datalist = templist;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							LogUtil.e(TAG, "Exception", e);
						}
						animationDrawable.stop();
						loadbox.setVisibility(View.GONE);
						// An empty list shows the discussion hint with a retry that reloads.
						if (datalist.size() == 0) {
							showEmpty(
									chatlist_frametlayout,
									getResources().getString(
											R.string.chat_discuss_hint),
									new SetText() {

										@Override
										public void onClick() {
											removeErrorView(chatlist_frametlayout);
											animationDrawable.start();
											loadbox.setVisibility(View.VISIBLE);
											if (hasInternetConnected()) {
												getChatListTaskexecute();
											}
										}
									});
						}
						// Collections.sort is stable, so entries with equal times keep parse
						// order: question, follow-ups, answer, then replies.
						Collections.sort(datalist, comparator);
						chatAdapter.setAdapterData(datalist, quesbody, anbody);
						// notifyDataSetChanged is called here only from the second fetch on.
						if (count > 1) {
							// 刷新视图
							chatAdapter.notifyDataSetChanged();
						}
						// Scrolls to the newest entry after a send or after focus returns.
						if (issend || isfocuse) {
							lv_chat.setSelection(datalist.size() - 1);
							isfocuse = false;
						}
						// 从完成答案页面进入时直接弹出输入框的键盘
						if (isfromcreate
								&& complete == 1) {
							// 获取输入框焦点
							chat_et_content.requestFocus();
							// 键盘弹出
							InputMethodManager imm = (InputMethodManager) getSystemService(
									"input_method");
							imm.showSoftInput(chat_et_content,
									0);
							// 滚动到最后一条
							lv_chat.setSelection(datalist.size() - 1);
							// 将该页面进入标识更改
							isfromcreate = false;
						}
					}
				}
			} else {
				// A null result covers no response, a non-200 status and a failed body read. It
				// shows the service error view with a retry.
				animationDrawable.stop();
				loadbox.setVisibility(View.GONE);
				showServiceError(chatlist_frametlayout, new SetText() {

					@Override
					public void onClick() {
						removeErrorView(chatlist_frametlayout);
						animationDrawable.start();
						loadbox.setVisibility(View.VISIBLE);
						if (hasInternetConnected()) {
							getChatListTaskexecute();
						}
					}
				});
			}
		}
	}

	/**
	 * Orders by P_time ascending. For example, times 100 and 200 compare as -1, so 100 comes
	 * first. Using < and > instead of subtraction means the result cannot overflow.
	 */
	Comparator<QorAsbean> comparator = new Comparator<QorAsbean>() {
		@Override
		public int compare(QorAsbean b1, QorAsbean b2) {
			return b1.P_time > b2.P_time ? 1 : (b1.P_time < b2.P_time ? -1 : 0);
		}
	};
}
