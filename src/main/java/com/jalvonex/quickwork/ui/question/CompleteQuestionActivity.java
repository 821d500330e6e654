/*
 * Lets the user add one supplementary question, as text and/or one picture, to an existing
 * question whose ids come in through the launching intent. Tapping the picture area opens a picker
 * (request 3) or, once a picture is set, a preview (request 4); the image view's tag records which
 * of these applies. Submitting reads the text and the decoded bitmap, uploads the picture first
 * when one exists, then posts the question with the returned picture address. On a success status
 * the returned message is forwarded over IM, and the bitmap, tag and text are reset by
 * clearstatus.
 */
package com.jalvonex.quickwork.ui.question;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.im.SendQuestionAgain;
import com.jalvonex.quickwork.im.MsgSendUtil;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.ui.PreviewPhotoActivity;
import com.jalvonex.quickwork.ui.SelectPicActivity;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.LodingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补充提问
 * @类名 CompleteQuestionActivity
 */
public class CompleteQuestionActivity extends QuestionDetailBaseActivity {

	private static final String TAG = "CompleteQuestionActivity";
	/**
	 * Kept from onCreate and handed back through setResult when the post is sent.
	 */
	private Intent intent;
	private String userID;
	private String sub;
	private String qid;
	private String type;
	private String answerUserId;
	/**
	 * Count of supplements already used; the screen shows 2 minus this value as the remaining
	 * count.
	 */
	private int overCount;
	@ViewInject(R.id.header_tv_title)
	private TextView header_tv_title;
	@ViewInject(R.id.overCount_tv)
	private TextView overTextView;
	@ViewInject(R.id.header_tv_back)
	private TextView header_tv_back;
	@ViewInject(R.id.header_btn_ok)
	private Button header_btn_ok;
	@ViewInject(R.id.quiz_ll_camera)
	private LinearLayout quiz_ll_camera;
	@ViewInject(R.id.quiz_ll_camera_box)
	private LinearLayout quiz_ll_camera_box;
	@ViewInject(R.id.quiz_et_content)
	private EditText quiz_et_content;
	@ViewInject(R.id.quiz_iv_camera)
	private ImageView quiz_iv_camera;
	// 图片file名
	private String ques_img_name;
	/**
	 * Decoded picture; a non-null, unrecycled value is what makes a submit upload an image first,
	 * and it is recycled and nulled after a submit or a removal.
	 */
	private Bitmap bm;
	private HttpUtils httpUtils;
	/**
	 * Status string of the most recent server response, reused by the upload and post callbacks.
	 */
	private String status;
	/**
	 * Created on each submit and closed only through dismiss().
	 */
	private LodingDialog loadingDialog;
	@ViewInject(R.id.rl_container)
	private RelativeLayout rl_container;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complete_quiz);
		// Injection must run before initViews, which uses the injected views.
		ViewUtils.inject(this);
		intent = getIntent();
		httpUtils = HttpUtils.getInstance();
		qid = intent.getStringExtra("qid");
		userID = intent.getStringExtra("userID");
		sub = intent.getStringExtra("sub");
		overCount = intent.getIntExtra("overCount", 0);
		answerUserId = intent.getStringExtra("answerUserId");
		type = intent.getStringExtra("type");
		initViews();
	}

	/**
	 * One handler shared by the picture area, the back label and the commit button, dispatched by
	 * view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.quiz_ll_camera:// 上传图片
				// Tag 0 means no picture yet and 1 means a picture is shown; onActivityResult and
				// clearstatus keep it in step with bm.
				int tag = Integer.valueOf(quiz_iv_camera.getTag().toString());
				if (tag == 0) {
					Intent in = new Intent(CompleteQuestionActivity.this,
							SelectPicActivity.class);
					// Request code 3 is matched in onActivityResult to load the picked file.
					startActivityForResult(in, 3);
				} else if (tag == 1) {
					// 跳转查看大图预览
					Intent intent = new Intent(CompleteQuestionActivity.this,
							PreviewPhotoActivity.class);
					// A null or empty path is passed as an empty string rather than omitted.
					if (StringUtil.isEmpty(ques_img_name)) {
						intent.putExtra("IMAGE_URL", "");
					} else {
						intent.putExtra("IMAGE_URL",
								ques_img_name);
					}
					// Request code 4: a RESULT_OK from the preview removes the picture in
					// onActivityResult.
					startActivityForResult(intent, 4);
				}
				clearEditTextFource(quiz_et_content, quiz_ll_camera);
				break;
			case R.id.header_tv_back:
				finish();
				break;
			case R.id.header_btn_ok:// 提交
				if (!hasInternetConnected()) {
					CustomToast.showToast(CompleteQuestionActivity.this, R.string.service_error_text1, 1000);
					return;
				}
				String content = quiz_et_content.getText().toString().trim();
				// A submit needs either non-blank text or a picture; whitespace-only text with no
				// picture is refused.
				if (TextUtils.isEmpty(content) && bm == null) {
					CustomToast.showToast(CompleteQuestionActivity.this,
							R.string.content_empty, Toast.LENGTH_SHORT);
					quiz_et_content.requestFocus();
					return;
				}
				// Shown before the request; every callback path that ends the request closes it
				// through dismiss().
				loadingDialog = LodingDialog.createDialog(CompleteQuestionActivity.this);
				loadingDialog.show();
				answerAndRepQues("http://api.homework.example/Iteration/Qeustion/ReplenishQues");
				clearstatus();
				break;
			}
		}
	};

	/**
	 * Moves focus to the outer container so the edit text loses focus, then closes the soft
	 * keyboard.
	 */
	private void clearEditTextFource(EditText editText, View v) {
		rl_container.setFocusable(true);
		rl_container.setFocusableInTouchMode(true);
		rl_container.requestFocus();
		quiz_et_content.clearFocus();
		forceCloseInput(quiz_et_content);
	}

	private void initViews() {
		// For example, overCount 1 shows 1 remaining chance.
		overTextView.setText("每题有2次补充机会，你还剩" + (2 - overCount) + "次");
		header_tv_title.setText("补充问题");
		header_tv_back.setVisibility(View.VISIBLE);
		header_btn_ok.setVisibility(View.VISIBLE);
		header_btn_ok.setText(R.string.hint_commit);
		header_tv_back.setOnClickListener(listener);
		header_btn_ok.setOnClickListener(listener);
		quiz_ll_camera.setOnClickListener(listener);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) quiz_ll_camera.getLayoutParams();
		lp.width = getPhoneWith() - 40;
		// Keeps a 327:151 box; the division runs first in integer maths, so a width of 1040 gives
		// 3 * 151 = 453.
		lp.height = lp.width / 327 * 151;
		lp.topMargin = 10;
		lp.bottomMargin = 10;
		lp.rightMargin = 10;
		lp.leftMargin = 10;
		quiz_ll_camera.setLayoutParams(lp);

		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) quiz_ll_camera_box.getLayoutParams();
		lp1.topMargin = 10;
		lp1.bottomMargin = 10;
		lp1.rightMargin = 10;
		lp1.leftMargin = 10;
		quiz_ll_camera_box.setLayoutParams(lp1);

		// Any touch on the background drops the edit text's focus; returning false lets the touch
		// continue to other handlers.
		rl_container.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				clearEditTextFource(quiz_et_content, rl_container);
				return false;
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final Intent in = data;
		if (resultCode == Activity.RESULT_OK && requestCode == 3) {
			AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {

				LodingDialog myDilaDialog = null;

				@Override
				protected String doInBackground(String... arg0) {
					// The picker returns the file path under this key; decoding runs off the main
					// thread, and the fields are read back in onPostExecute.
					ques_img_name = in.getStringExtra("key_upload_pic_path");
					bm = BitmapFactory.decodeFile(ques_img_name);
					return null;
				}

				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// From now on, tapping the picture area opens the preview instead of the
					// picker.
					quiz_iv_camera.setTag(1);
					quiz_iv_camera.setImageBitmap(bm);
					myDilaDialog.dismiss();
				};

				protected void onPreExecute() {
					myDilaDialog = LodingDialog.createDialog(CompleteQuestionActivity.this);
					myDilaDialog.setCancelable(false);
					myDilaDialog.setMessage("正在压缩中....");
					myDilaDialog.show();
					super.onPreExecute();
				};
			};
			task.execute();
		} else if (resultCode == Activity.RESULT_OK && requestCode == 4) {
			// The preview returned OK, so the temp file, image, tag, path and bitmap are all reset
			// to the no-picture state.
			deleteTempFile(ques_img_name);
			quiz_iv_camera.setTag(0);
			quiz_iv_camera.setImageResource(R.drawable.ques_camera_selector11);
			ques_img_name = null;
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
			bm = null;
		}
	}

	/**
	 * 请求服务器，上传资源，然后发送资源地址，以及问题ID
	 * 
	 * @param url
	 */
	private void answerAndRepQues(final String url) {
		// qId and source go in the query string and the text goes in the body; the same params
		// object is reused for the final post.
		RequestParams params = new RequestParams();
		params.addHeader("X-Requested-With", "XMLHttpRequest");
		params.addQueryStringParameter("qId", qid);
		String content = quiz_et_content.getText().toString().trim();
		params.addBodyParameter("body", content);
		params.addQueryStringParameter("source", "android");
		if (bm != null && !bm.isRecycled()) {
			postAnswerBuChongAndFile(url, params, bm, ques_img_name, sub,
					new uploadPicture() {

						@Override
						public void Success(String result, RequestParams params) {
							if (!StringUtil.isEmpty(result)) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									status = jsonObject.getString("status");
									if ("1-001".equals(status)) {
										String photoUrl = jsonObject.getString("result");
										// The upload response's result field is added as the pic
										// parameter, so the question post carries the uploaded
										// picture's address.
										params.addQueryStringParameter("pic", photoUrl);
										postBuChong(url, params);
									} else {
										CustomToast.showToast(
												CompleteQuestionActivity.this,
												ErrorCode2Msg.getDefaultError(status),
												Toast.LENGTH_SHORT);
										dismiss();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									CustomToast.showToast(CompleteQuestionActivity.this,
											R.string.request_error, Toast.LENGTH_SHORT);
									dismiss();
								}
							} else {
								dismiss();
							}
						}

						@Override
						public void Failed(String msg) {
							dismiss();
						}
					});
		} else {
			// No usable bitmap, so the text is posted directly without an upload.
			postBuChong(url, params);
		}
	}

	private void postBuChong(String url, RequestParams params) {
		// send queues the request and returns at once; the lines after it run before either
		// callback below.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String str = responseInfo.result;
						// When validateSession returns false, nothing further runs in this
						// callback, including dismiss().
						if(validateSession(str)){
							try {
								JSONObject jObject = new JSONObject(str);
								status = jObject.getString("status");
							} catch (Exception e) {
								// Unparseable replies leave status null, which falls into the
								// failure branch below.
								status = null;
							}
							if (!"1-001".equals(status)) {
								CustomToast.showToast(
										CompleteQuestionActivity.this,
										R.string.buchong_question, Toast.LENGTH_SHORT);
								hideEditor();
							} else {
								clearstatus();
								CustomToast.showToast(CompleteQuestionActivity.this, "补充成功", Toast.LENGTH_SHORT);
								try {
									// The returned message id and content, with the ids taken from
									// the intent, build the IM notice for the other user.
									JSONObject result = new JSONObject(str).getJSONObject("result");
									String mesId = result.getString("mesId");
									String mesContent = result.getString("mesContent");
									result.getInt("mesType");
									// Sent over IM, built from the returned message id and content
									// plus the ids passed in through the intent.
									MsgSendUtil.getInstance(CompleteQuestionActivity.this).questionAgain(new SendQuestionAgain(
											userID, answerUserId, qid,
											mesContent, mesId, type));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// The bitmap is recycled whichever branch ran, so a later submit
							// cannot reuse it.
							if (bm != null && !bm.isRecycled()) {
								bm.recycle();
								bm = null;
							}
							dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomToast.showToast(CompleteQuestionActivity.this,
								R.string.request_error,1);
						if (bm != null && !bm.isRecycled()) {
							bm.recycle();
							bm = null;
						}
						dismiss();
					}
				});
		// The temp file is deleted and the result set as soon as the request is queued, without
		// waiting for the server reply.
		deleteTempFile(ques_img_name);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Any exception is swallowed, so this also runs safely when no dialog was created yet.
	 */
	private void dismiss() {
		try {
			loadingDialog.dismiss();
		} catch (Exception e) {
		}
	}

	// 问题提交完成，隐藏输入框
	private void hideEditor() {
		closeInput();
		quiz_et_content.clearFocus();
	}

	// 清空资源
	private void clearstatus() {
		quiz_iv_camera.setImageResource(R.drawable.ques_camera_selector11);
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
		}
		bm = null;
		quiz_iv_camera.setTag(0);
		quiz_et_content.setText("");
		clearEditTextFource(quiz_et_content, rl_container);
	}
}
