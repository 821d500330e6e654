/*
 * Runs a screen for composing and submitting a question made of a subject, a reward amount, text
 * and an optional photo. Form state lives in fields that the click handler, the activity results,
 * the draft store and the submit task all read and write. Submitting with a photo takes two steps:
 * postQuesFile uploads the image and stores its URL in imgurl, and only then does commitTask start
 * RaiseQues, which posts the form. If the device is offline, the upload fails or the post fails,
 * the form is saved as a draft keyed by user id and mode. onCreateView restores that draft, and
 * onStop saves it again.
 */
package com.jalvonex.quickwork.ui.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalvonex.quickwork.bean.H5Config;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.manager.DraftInfoManager;
import com.jalvonex.quickwork.manager.H5ConfigManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.BaseFragment;
import com.jalvonex.quickwork.ui.PreviewPhotoActivity;
import com.jalvonex.quickwork.ui.SelectPicActivity;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.DateUtil;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.SharePreferenceUtil;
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
 * The fragment is its own focus listener for the content box, which swaps the hint, and its own
 * cancel listener for the loading dialog, which aborts an upload or post that is in flight.
 */
@SuppressLint("ShowToast")
public class QuizFragment extends BaseFragment implements View.OnFocusChangeListener,DialogInterface.OnCancelListener{
	private static final String TAG = "QuizActivity";
	/**
	 * These request codes must match the checks in onActivityResult. The picture picker uses the
	 * literal code 3 and the preview uses 4.
	 */
	protected static final int REQUEST_CLASSIFY = 11;
	protected static final int REQUEST_REWARD = 12;
	@ViewInject(R.id.header_tv_back)private TextView header_tv_back;//左侧返回文字
	@ViewInject(R.id.header_tv_title)private TextView header_tv_title;//标题文字
	@ViewInject(R.id.header_btn_ok)private Button header_btn_ok;//右侧提交按钮
	@ViewInject(R.id.quiz_ll_camera)private LinearLayout quiz_ll_camera;//拍照布局
	@ViewInject(R.id.quiz_ll_camera_box)private LinearLayout quiz_ll_camera_box;//拍照布局
	@ViewInject(R.id.quiz_iv_camera)private ImageView quiz_iv_camera;//拍照背景图
	@ViewInject(R.id.quiz_ll_classify)private LinearLayout quiz_ll_classify;//选择科目布局
	@ViewInject(R.id.quiz_tv_classify)private TextView quiz_tv_classify;//选择科目文字
	@ViewInject(R.id.quiz_iv_classify)private ImageView quiz_iv_classify;//选择科目图片
	@ViewInject(R.id.quiz_ll_reward)private LinearLayout quiz_ll_reward;//选择悬赏魔豆布局
	@ViewInject(R.id.quiz_tv_reward)private TextView quiz_tv_reward;//选择悬赏魔豆文字
	@ViewInject(R.id.quiz_iv_reward)private ImageView quiz_iv_reward;//选择悬赏魔豆图片
	@ViewInject(R.id.quiz_et_content)private EditText quiz_et_content;//提问内容
	@ViewInject(R.id.rl_container)private RelativeLayout rl_container;//容器
	@ViewInject(R.id.tv_raise_ques_detail1)private TextView tv_raise_ques_detail1;//文字1
	@ViewInject(R.id.tv_raise_ques_detail2)private TextView tv_raise_ques_detail2;//文字2
	@ViewInject(R.id.tv_raise_ques_detail3)private TextView tv_raise_ques_detail3;//文字3
	@ViewInject(R.id.tv_how_many)private TextView tv_how_many;//多少用户
	@ViewInject(R.id.rl_user_num_item)private RelativeLayout rl_user_num_item;//多少用户
	private LodingDialog loadingDialog;//等待对话框
	private HttpUtils httpUtils;//XUtils的网络操作类
	private RaiseQues committask;//提问AsyncTask
	/**
	 * A non-null, unrecycled bitmap means a photo is attached. Submit uses this to choose the
	 * upload path, and it lets the text be empty.
	 */
	private Bitmap bm;//图片的Bitmap
	private DraftInfo draftinfo;//草稿箱bean
	private DraftInfoManager draftmanager;//草稿箱管理类
	private UserConfigManager dao;//用户管理类
	/**
	 * Holds the full local file path of the attached photo, not just a name. It is used to upload,
	 * preview and delete the file.
	 */
	private String ques_img_name;//图片名字
	/**
	 * Set only by a successful image upload. RaiseQues sends it as the pic field, or an empty
	 * string when it is null.
	 */
	private String imgurl;//图片的网址
	private String classifyName=null;//提交科目的名字
	/**
	 * The subject tag is a 1-based string index into classnames. While it is null, submitting is
	 * refused.
	 */
	private String class_tag=null;//提交科目的标签
	/**
	 * Zero means no reward has been chosen. Submit is blocked while it is zero, and a draft reward
	 * of "0" is not restored.
	 */
	private int rewardBean=0;//悬赏魔豆数
	/**
	 * Guards against double submission. It is set to false when a request starts, and back to true
	 * in each failure callback, in onCancel and when RaiseQues finishes.
	 */
	private boolean commitclickable=true;//判断是否可以提交
	/**
	 * Selects the question pattern. It keys the draft record, is sent as the pattern field, and
	 * picks the title, the reward screen and the detail screen. Value 1 and value 3 have separate
	 * branches.
	 */
	private int MODE;//题目模式
	private String source;//来源，手机型号
	private User user;//获取用户信息
	private SharePreferenceUtil spUtil=null;
	/**
	 * Display names for subject tags 1 to 9. Tag "3", for example, maps to index 2.
	 */
	private static String[] classnames={"语文","数学","英语","物理","化学","地理","历史","政治","生物"};//科目名字
	/**
	 * Kept so that onCancel and onDestroy can abort an image upload that is still running.
	 */
	private HttpHandler<String> uploadHandler;
	ProgressDialog mpDialog; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.quiz, container, false);
		ViewUtils.inject(this, view);
		// MODE must be set before the draft query and initViews, because both depend on it.
		MODE=1;
		httpUtils=HttpUtils.getInstance();
		dao=UserConfigManager.getInstance(getActivity());
		draftmanager=DraftInfoManager.getInstance(getActivity());
		spUtil=new SharePreferenceUtil(getActivity());
		user = dao.queryByisCurrent();
		// With no current user, draftinfo stays null and nothing is restored. addforbackup also
		// saves nothing in that case.
		if(user!=null){
			draftinfo=draftmanager.query(user.getUserId(), String.valueOf(MODE));
		}//获取草稿信息
		initViews();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the user count shown refreshes each time the screen comes back.
		requestRegistNum();
	}
	
	//获取用户数量
		private void requestRegistNum(){
			// Offline, no request is sent and initViews keeps whatever count was cached in
			// preferences.
			if(hasInternetConnected()){
				HttpUtils httpUtils = HttpUtils.getInstance();
				httpUtils.send(HttpRequest.HttpMethod.GET, "http://user.host.example/Account/GetRegistCount", new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jsonobj = new JSONObject(result);
							String status = jsonobj.getString("status");
							// Only status 1-001 updates the label. Any other status, a bad number
							// or a JSON error leaves the previous text in place.
							if("1-001".equals(status)){
								String num = jsonobj.getString("result");
								int num1 = Integer.parseInt(num);
								// Integer division to units of ten thousand. For example, 1234567
								// becomes 123 and is shown with the 万 suffix. The same text is
								// cached so the next initViews can show it at once.
								int num2 = num1/10000;
								tv_how_many.setText(new StringBuilder().append(num2).append("万").toString());
								spUtil.setUserCount(new StringBuilder().append(num2).append("万").toString());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
				
				HttpUtils.getInstance().send(HttpRequest.HttpMethod.GET, "http://zuoye.host.example/Iteration/User/GetUserTalkCount", new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							JSONObject jsonobj = new JSONObject(result);
							String status=jsonobj.getString("status");
							if("1-001".equals(status)){
								String value=jsonobj.getString("result");
								JSONObject json=new JSONObject(value);
								String num =  json.getString("count");
								Integer numvalue = Integer.parseInt(num);  
								numvalue.intValue();
							}
							}catch (Exception e) {
								e.printStackTrace();
							}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
			}
		}
	
	private void initViews() {
		// This cast assumes the item's parent is a RelativeLayout.
		RelativeLayout.LayoutParams rl =(android.widget.RelativeLayout.LayoutParams) rl_user_num_item.getLayoutParams();
		rl.leftMargin = 40;
		rl.rightMargin = 40;
		rl_user_num_item.setLayoutParams(rl);
		// Shows the count cached by an earlier requestRegistNum before the network reply arrives.
		if(!StringUtil.isEmpty(spUtil.getUserCount())){
			tv_how_many.setText(spUtil.getUserCount());
		}
		header_tv_back.setVisibility(View.GONE);
		source=Build.MODEL;//获取手机型号
		// The device model is sent as the source field. An empty or missing model falls back to a
		// fixed client label.
		if(source==null||"".equals(source)){
			source="andriod客户端";
		}
		if(1==MODE){
			header_tv_title.setText(R.string.hint_my_question_qiang_z);
			tv_raise_ques_detail3.setVisibility(View.INVISIBLE);
		}else {
			header_tv_title.setText(R.string.hint_my_question_chat);
			tv_raise_ques_detail1.setText(R.string.quiz_tv_detail_chat_1);
			tv_raise_ques_detail2.setText(R.string.quiz_tv_detail_chat_2);
		}
		header_btn_ok.setVisibility(View.VISIBLE);
		header_btn_ok.setText(R.string.hint_commit);
		quiz_ll_classify.setOnClickListener(listener);//给科目选择布局设置监听器
		quiz_ll_reward.setOnClickListener(listener);//给悬赏魔豆选择按钮设置监听器
		header_btn_ok.setOnClickListener(listener);//给提问提交按钮设置监听器
		quiz_ll_camera.setOnClickListener(listener);//给拍照布局设置监听器
		android.widget.LinearLayout.LayoutParams lp =(LinearLayout.LayoutParams) quiz_ll_camera.getLayoutParams();
		// The photo area is the screen width minus 40, and its height keeps a 327:151 ratio. For
		// example, a width of 1040 gives 1040/327*151 ≈ 480.2, which truncates to 480.
		lp.width=getPhoneWith()-40;
		lp.height=(int)(((float)lp.width/327)*151);
		lp.topMargin=10;
		lp.bottomMargin=10;
		lp.rightMargin=10;
		lp.leftMargin=10;
		quiz_ll_camera.setLayoutParams(lp);
		
		android.widget.LinearLayout.LayoutParams lp1 =(LinearLayout.LayoutParams) quiz_ll_camera_box.getLayoutParams();
		lp1.topMargin=10;
		lp1.bottomMargin=10;
		lp1.rightMargin=10;
		lp1.leftMargin=10;
		quiz_ll_camera_box.setLayoutParams(lp1);
		
		quiz_et_content.setOnFocusChangeListener(this);
		// Touching the background clears focus and closes the keyboard. Returning false lets the
		// touch continue to other handlers.
		rl_container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				clearEditTextFource(quiz_et_content, rl_container);
				return false;
			}
		});
		if(draftinfo!=null){
			if (draftinfo.getClassname()!= null&&!"".equals(draftinfo.getClassname())) 
			{
				// The stored class name is the 1-based subject tag, so "1" shows classnames[0].
				// The same string becomes class_tag.
				quiz_tv_classify.setText(classnames[Integer.parseInt(draftinfo.getClassname())-1]);
				class_tag=draftinfo.getClassname();
				quiz_tv_classify.setTextColor(getResources().getColor(R.color.tv_bean_lignt_bg));
				quiz_iv_classify.setImageResource(R.drawable.ask_classify_press);
			}
			if (draftinfo.getReward()!= null&&!"".equals(draftinfo.getReward())&&!"0".equals(draftinfo.getReward())) 
			{
				quiz_tv_reward.setText(draftinfo.getReward());
				rewardBean=Integer.parseInt(draftinfo.getReward());
				quiz_tv_reward.setTextColor(getResources().getColor(R.color.tv_bean_lignt_bg));
				quiz_iv_reward.setImageResource(R.drawable.ask_bean_press);
			}
			if (draftinfo.getContent()!= null&&!"".equals(draftinfo.getContent())) 
			{
				quiz_et_content.setText(draftinfo.getContent());
			}
			if (draftinfo.getImagepath() != null&&!"".equals(draftinfo.getImagepath())) 
			{
				// The image is restored only if the file still exists. Tag 1 tells the camera
				// click to open the preview instead of the picker.
				if(new File(draftinfo.getImagepath()).exists()){
					ques_img_name= draftinfo.getImagepath();
					quiz_iv_camera.setTag(1);
					bm=BitmapFactory.decodeFile(draftinfo.getImagepath());
					quiz_iv_camera.setImageBitmap(bm);
				}
			}
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	// The intent is copied into a final local so the anonymous AsyncTask below can read it.
    	final Intent in  = data;
		// The subject screen answers with result code 1, and the reward screen with 2. Each is
		// applied only when data is present.
		if(resultCode==1&&requestCode==REQUEST_CLASSIFY){
			if(data!=null){
				classifyName = data.getStringExtra("CLASSNAME");
				class_tag = data.getStringExtra("CLASSNAME_TAG");
				// Unlike the draft restore, the label index comes from CLASSNAME while class_tag
				// comes from CLASSNAME_TAG.
				quiz_tv_classify.setText(classnames[Integer.parseInt(classifyName)-1]);
				quiz_tv_classify.setTextColor(getResources().getColor(R.color.tv_bean_lignt_bg));
				quiz_iv_classify.setImageResource(R.drawable.ask_classify_press);
			}
		}else if(requestCode==REQUEST_REWARD&&resultCode==2){
			if(data!=null){
				String reward = data.getStringExtra("REWARD");
				rewardBean = Integer.valueOf(reward);
				quiz_tv_reward.setText(reward);
				quiz_tv_reward.setTextColor(getResources().getColor(R.color.tv_bean_lignt_bg));
				quiz_iv_reward.setImageResource(R.drawable.ask_bean_press);
			}
		}else{
			if(resultCode==Activity.RESULT_OK && requestCode==3){
				// The picked file is decoded off the UI thread. A non-cancelable dialog blocks
				// input until onPostExecute sets the bitmap and tag 1.
				new AsyncTask<String, Integer, String> (){
					LodingDialog myDilaDialog=null;
					@Override
					protected String doInBackground(String... arg0) {
						ques_img_name=in.getStringExtra("key_upload_pic_path");
						bm=BitmapFactory.decodeFile(ques_img_name);
						return null;
					}
					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						quiz_iv_camera.setTag(1);
						quiz_iv_camera.setImageBitmap(bm);
						myDilaDialog.dismiss();
					}
					@Override
					protected void onPreExecute() {
						myDilaDialog=LodingDialog.createDialog(getActivity());
						myDilaDialog.setCancelable(false);
						myDilaDialog.setMessage("正在载入中....");
						myDilaDialog.show();
						super.onPreExecute();
					}
				}.execute();
			}else if(resultCode==Activity.RESULT_OK && requestCode==4){
				quiz_iv_camera.setTag(0);
				quiz_iv_camera.setImageResource(R.drawable.ques_camera_selector11);
				deleteImgFileAndBitmap();
				ques_img_name=null;
			}
		}
	}
	View.OnClickListener listener = new View.OnClickListener() {
		@SuppressWarnings("deprecation")
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.header_btn_ok://提交提问
				clearEditTextFource(quiz_et_content, header_btn_ok);
				// Checks run in order: subject, then reward, then non-blank text, but text is
				// required only when no photo is attached. The first check that fails shows a
				// toast and stops.
				if(class_tag==null){
					CustomToast.showToast(getActivity(), R.string.select_sub, 0);
					return;
				}
				if(rewardBean==0){
					CustomToast.showToast(getActivity(), R.string.select_modou, 0);
					return;
				}
				if(bm==null){
					if("".equals(quiz_et_content.getText().toString().trim())){
						CustomToast.showToast(getActivity(), R.string.content_empty3, 0);
						return;
					}
				}
				// While a submission is running, further clicks do nothing.
				if(commitclickable){
					loadingDialog = LodingDialog.createDialog(getActivity());
					loadingDialog.setCanceledOnTouchOutside(false);
					// Canceling the dialog, for example with Back, routes to onCancel, which
					// aborts the request and re-enables submit.
					loadingDialog.setOnCancelListener(QuizFragment.this);
					
					// With a photo, the image is uploaded first and postQuesFile starts the
					// question post on success. Without one, the post starts at once. Offline,
					// either path only saves a draft.
					if(bm!=null&&!bm.isRecycled()){
						if(hasInternetConnected()){
							StatService.onEvent(getActivity(), "quiz_commit_id", "提问页面-提交按钮");
							loadingDialog.show();
							commitclickable=false;
							postQuesFile("http://zuoyepic1.host.example/Upload/UploadWendaPicNew");
						}else{
							addforbackup();
						}
					}else{
						if(hasInternetConnected()){
							loadingDialog.show();
							commitclickable=false;
							commitTask();
						}else{
							addforbackup();
						}
					}
				}
				break;
			case R.id.quiz_ll_classify:
				clearEditTextFource(quiz_et_content, quiz_ll_classify);
				Intent intent = new Intent(getActivity(), QuizClassifyActivity.class);
				startActivityForResult(intent, REQUEST_CLASSIFY);
				break;
			case R.id.quiz_ll_reward:
				clearEditTextFource(quiz_et_content, quiz_ll_reward);
				// Reward choices come from a different screen for mode 1 and mode 3. Both answer
				// with REQUEST_REWARD.
				if(QuizFragment.this.MODE==1){
					Intent intent2 = new Intent(getActivity(), QuizRewardActivity.class);
					startActivityForResult(intent2, REQUEST_REWARD);
				}
				if(QuizFragment.this.MODE==3){
					Intent intent2 = new Intent(getActivity(), QuizRewardChatActivity.class);
					startActivityForResult(intent2, REQUEST_REWARD);
				}
				break;
			case R.id.quiz_ll_camera://拍照按钮
				clearEditTextFource(quiz_et_content, quiz_ll_camera);
				// This relies on the image view's tag holding 0 (no photo) or 1 (photo attached).
				int tag2 = Integer.valueOf(quiz_iv_camera.getTag().toString());
				if(tag2==0){
					Intent in = new Intent(getActivity(),SelectPicActivity.class);
					startActivityForResult(in, 3);
				}else if(tag2==1){
					java.io.File file = new File(ques_img_name);
					// If the file disappeared behind the fragment's back, the form is reset to the
					// no-photo state instead of opening the preview.
					if(!file.exists()){
						quiz_iv_camera.setTag(0);
						quiz_iv_camera.setImageResource(R.drawable.ques_camera_selector11);
						deleteImgFileAndBitmap();
						ques_img_name=null;
						
						return;
					}
					//预览
					Intent intent3=new Intent(getActivity(),PreviewPhotoActivity.class);
					if(StringUtil.isEmpty(ques_img_name))
					{
						intent3.putExtra("IMAGE_URL", "");
					}else{
						intent3.putExtra("IMAGE_URL", ques_img_name);
					}
					// Opened for result so the preview can report a delete through request code 4.
					startActivityForResult(intent3,4);
				}
				
				break;
			}
		}
	};
	
		//清除状态
		private void clearstatus(){
			// Resets every form field after a successful post. It does not clear ques_img_name or
			// delete the file, so the caller does that afterwards.
			quiz_iv_camera.setImageResource(R.drawable.ques_camera_selector11);			
			if(bm!=null&&!bm.isRecycled()){
				bm.recycle();
			}
			bm=null;
			class_tag=null;
			rewardBean=0;
			imgurl=null;
			
			quiz_tv_reward.setText(getResources().getString(R.string.hint_reward));
			quiz_tv_reward.setTextColor(getResources().getColor(R.color.black));
			quiz_iv_reward.setImageResource(R.drawable.ask_bean);
			quiz_tv_classify.setText(getResources().getString(R.string.hint_classify));
			quiz_tv_classify.setTextColor(getResources().getColor(R.color.black));
			quiz_iv_classify.setImageResource(R.drawable.ask_classify);
			quiz_iv_camera.setTag(0);
			quiz_et_content.setText("");
			clearEditTextFource(quiz_et_content, rl_container);
		}
		
		
		//清除输入框焦点并强制关闭软键盘
		@SuppressLint("NewApi")
		private void clearEditTextFource(final EditText editText,View v){
			// Moving focus to the container takes it from the text box, which fires onFocusChange
			// to restore the hint. Then the soft keyboard is closed.
			rl_container.setFocusable(true);
			rl_container.setFocusableInTouchMode(true);
			rl_container.requestFocus();
			quiz_et_content.clearFocus();
			forceCloseInput(quiz_et_content);
		}
		
		//保存草稿箱
		public void addforbackup() {
			if(user!=null){
				// A draft is written only when at least one of these is set: a photo path, text, a
				// subject or a nonzero reward. The current time in milliseconds is stored with it.
				if((ques_img_name!=null&&!"".equals(ques_img_name))||!("".equals(quiz_et_content.getText().toString()))||(class_tag!=null&&!"".equals(class_tag))||(rewardBean!=0&&!"".equals(rewardBean))){
					draftmanager.add(user.getUserId(),ques_img_name,quiz_et_content.getText().toString(),String.valueOf(MODE),String.valueOf(System.currentTimeMillis()),class_tag,String.valueOf(rewardBean), null,null,null,null);
				}
			}
		}
		//提问上传图片
		private void postQuesFile(final String url){
			loadingDialog.setMessage("问题正在上传中...");
			final RequestParams params = new RequestParams();
			params.addHeader("X-Requested-With", "XMLHttpRequest");
			// Subject and extension are sent as query parameters, and the photo file as the
			// multipart body.
			params.addQueryStringParameter("fileExt", ".jpg");
			params.addQueryStringParameter("subject", class_tag);//课程tag
			java.io.File quesimg=null;
			// If the bitmap is missing or recycled, the file parameter is null.
			if(bm!=null&&!bm.isRecycled()){
				quesimg = new File(ques_img_name);
			}
			params.addBodyParameter("file", quesimg);
			if(hasInternetConnected()){
				uploadHandler=httpUtils.send(HttpRequest.HttpMethod.POST,url, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// A reply is processed only when validateSession accepts it.
						if(validateSession(result)){
							String resultvalue = "";
							try {
								JSONObject jsonobj = new JSONObject(result);
								String status = jsonobj.getString("status");
								// imgurl is set only for status 1-001 with a non-empty result.
								// For any other status or a parse error no image URL is obtained
								// and the reply is handled like an upload failure.
								if("1-001".equals(status)){
									resultvalue = jsonobj.getString("result");
									if(!StringUtil.isEmpty(resultvalue)){
										imgurl = resultvalue;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// An empty resultvalue covers a non-1-001 status, an empty result and
							// a parse error. All three re-enable submit, save a draft, show a
							// toast and close the dialog.
							if(!StringUtil.isEmpty(resultvalue)){
								commitTask();
							}else{
								commitclickable = true;
								addforbackup();
								CustomToast.showToast(getActivity(), R.string.upload_pic_error, 0);
								loadingDialog.dismiss();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.i(TAG, msg);
						commitclickable = true;
						addforbackup();
						CustomToast.showToast(getActivity(), R.string.upload_pic_error, 0);
						loadingDialog.dismiss();
					}
				});
			}
		}
		
		//提交任务
		private void commitTask(){
			// Any previous RaiseQues is canceled before a new one starts, so only one post is
			// tracked in committask.
			if(committask==null){
				taskCreateAndExecute();
			}else{
				committask.cancel(true);
				taskCreateAndExecute();
			}
		}
		private void taskCreateAndExecute(){
			committask=new RaiseQues();
			committask.execute();
		}
		private void cancelTask(){
			if(committask!=null){
				committask.cancel(true);
			}
			// The reference is cleared so the next commitTask creates a new task rather than
			// canceling a finished one.
			committask = null;
		}
		private void deleteImgFileAndBitmap(){
			// Removes the photo file from disk and frees the bitmap. It also deletes this user's
			// stored draft for MODE, even when no photo was set.
			if(ques_img_name!=null){
				java.io.File file = new File(ques_img_name);
				if(file.exists()){
					file.delete();
				}
			}
			if(bm!=null&&!bm.isRecycled()){
				bm.recycle();
				bm=null;
			}
			if(user!=null){
				draftmanager.delete(user.getUserId(),String.valueOf(MODE));
			}
		}
		//获取焦点时字体进行隐藏，失去时进行显示
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText textView = (EditText)v;
			// On gaining focus the hint is parked in the view's tag and cleared. On losing focus
			// it is read back, so a focus gain must come before the first loss.
			if(hasFocus){
				String hint= textView.getHint().toString();
				textView.setTag(hint);
				textView.setHint("");
			}else{
				String hint= textView.getTag().toString();
				textView.setHint(hint);
			}
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			// Runs when the loading dialog is canceled. It stops the upload and the question post,
			// then allows another submit.
			if(uploadHandler!=null){
				uploadHandler.cancel(true);
			}
			cancelTask();
			commitclickable = true;
		}
		
		@Override
		public void onStop() {
			// Each time the screen stops, the current form is saved as a draft if it has any
			// content.
			addforbackup();
			super.onStop();
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			if(uploadHandler!=null){
				uploadHandler.cancel(true);
			}
			cancelTask();
		}
		
		//提交提问任务
		class RaiseQues extends AsyncTask<String,Integer,String>{
			@Override
			protected String doInBackground(String... params) {
				// The form fields are read from the fields and the text box at the moment the task
				// runs, not when submit was clicked.
				Map<String,String> map=new HashMap<String,String>();
				map.put("body",quiz_et_content.getText().toString());
				if(imgurl!=null&&!"".equals(imgurl)){
					map.put("pic", imgurl);
				}else{
					map.put("pic", "");
				}
				map.put("pattern", String.valueOf(MODE));
				map.put("sub", class_tag);
				map.put("offer", String.valueOf(rewardBean));
				map.put("source", source);
				String s;
				HttpResponse response = HttpUtils.getInstance().sendHttpPost("http://zuoye.host.example/Iteration/Qeustion/AddQuestion", map,false);
				// The result is the response body for HTTP 200, "error" after a draft save if the
				// body could not be read, and null for a missing response or any other status.
				if(response!=null){
					if(response.getStatusLine().getStatusCode() == 200){
						try{
							s = EntityUtils.toString(response.getEntity(), "UTF-8");
						}catch(Exception e){
							addforbackup();
							e.printStackTrace();
							LogUtil.e(TAG, "Exception", e);
							LogUtil.saveLog("BUG反馈_", e);
							s="error";
						}
					}else{
						s=null;
					}
				}else{
					s=null;
				}
				return s;
			}
			@Override
			protected void onPostExecute(String result) {
				// Submit is re-enabled and the task reference is dropped before the result is
				// examined, so every outcome allows a retry.
				commitclickable = true;
				committask = null;
				if(getActivity()!=null && !getActivity().isFinishing()){loadingDialog.dismiss();}
				if(result!=null){
					if(validateSession(result)){
						try {
							JSONObject jsonobj = new JSONObject(result);
							String status = jsonobj.getString("status");
							if("1-001".equals(status)){
								String objvalue = jsonobj.getString("result");
								JSONObject jsonvalue=new JSONObject(objvalue);
								String qid=jsonvalue.getString("quesId");
								String push = jsonvalue.getString("push");
								if(push.equals("1"))
								{
								}
								String mesId=jsonvalue.getString("mesId");
								String mesType=jsonvalue.getString("mesType");
								String mesContent=jsonvalue.getString("mesContent");
								if(dao!=null){
									user = dao.queryByisCurrent();
								}
								if(getActivity()!=null && !getActivity().isFinishing()){
									loadingDialog.dismiss();
								}
								
									// The share screen shows only while today's close count is
									// below the configured maximum and the last close date is not
									// today. A maximum of 0 becomes 3. For example, count 2, a
									// configured 0 and a close date of yesterday give 2 < 3 with a
									// different date, so the share screen opens.
									User user = dao.queryByisCurrent();
									int canceltime = user.getCancel_share_count();
									String dateStr = user.getCancel_share_date();
									String today = DateUtil.getDay(System.currentTimeMillis());
									H5Config h5Config = H5ConfigManager.getInstance(getActivity()).getRandomShare();
									int timeconfig = h5Config.getMaxCloseCount();
									if(timeconfig == 0){timeconfig = 3;}
									if(canceltime < timeconfig && (StringUtil.isEmpty(dateStr) || !today.equals(dateStr))){
										Intent intent = new Intent(getActivity(), QuesShareActivity.class);
										if(qid!= null){
											intent.putExtra("qId", qid);
										}
										intent.putExtra("ques_mode", MODE);
										intent.putExtra("is_fromques", true);
										intent.putExtra("sub", class_tag);
										startActivity(intent);
									}else{
											// Otherwise the user goes straight to the detail
											// screen that matches MODE.
											if(MODE==1){
												Intent intent1 = new Intent(getActivity(),MyQuesDetailActivity.class);
												if(qid!= null){
													intent1.putExtra("qId", qid);
												}
												startActivity(intent1);
											}
											if(MODE==3){
												Intent intent1 = new Intent(getActivity(),DiscussQuesDetailActivity.class);
												if(qid!= null){
													intent1.putExtra("qId", qid);
												}
												startActivity(intent1);
											}
									}
								// clearstatus recycles and nulls bm first, so
								// deleteImgFileAndBitmap then only deletes the file and the stored
								// draft. Clearing the path afterwards stops the next draft save
								// from pointing at a deleted file.
								clearstatus();
								deleteImgFileAndBitmap();
								ques_img_name=null;
							}else{
								String msg = jsonobj.getString("msg");
								// For status 6-014 the server's own msg is shown. Other statuses
								// are mapped through ErrorCode2Msg with a default failure text.
								if("6-014".equals(status)){
									LogUtil.i("ting", "msg = "+msg);
									CustomToast.showToast(getActivity(), msg, 0);
								}else{
									CustomToast.showToast(getActivity(), ErrorCode2Msg.getDefaultError(status, "提问失败"), 0);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							LogUtil.e(TAG, "Exception", e);
							LogUtil.saveLog("BUG反馈_", e);
						}
					}
				}else{
					// A null result means no usable HTTP 200 reply. The form is saved as a draft,
					// and the user is told the submission failed.
					addforbackup();
					if(this!=null){
						CustomToast.showToast(getActivity(), R.string.submit_question_error, 0);
						if(getActivity()!=null && !getActivity().isFinishing()){loadingDialog.dismiss();}
					}
				}
			}
		}
		
}
