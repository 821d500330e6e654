/*
 * Shows another user's question-and-answer profile. The user id comes from the launching intent.
 * The profile is fetched from the server on every resume and fills in the counts, adoption rate,
 * VIP level, rank label and avatar. Taps on the answers, fans, following and diary rows open other
 * screens with that id. The follow button posts a follow or unfollow request chosen from its
 * current label, and it flips that label when the server reports success. Every request and every
 * row tap uses the id `mid`, which getIntentValue parses before any fetch runs.
 */
package com.jalvonex.quickwork.ui.user;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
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
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.config.StudyGodCode;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.BackListener;
import com.jalvonex.quickwork.ui.MainActivity;
import com.jalvonex.quickwork.ui.studygod.XBDiaryActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.CircleImageView;
import com.jalvonex.quickwork.view.LodingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他人的信息
 */

public class OtherQAActivity extends ActivitySupport implements View.OnClickListener,BackListener {

	protected static final String TAG = "OtherQAActivity";
	
	// @注解注入
	@ViewInject(R.id.iv_otherheadimg)
	private CircleImageView iv_otherheadimg;     //用户头像
	@ViewInject(R.id.rl_otat)
	private RelativeLayout rl_otat ;
	@ViewInject(R.id.rl_otfans)
	private RelativeLayout rl_otfans ;
	@ViewInject(R.id.rl_otas)
	private RelativeLayout rl_otas ;
	@ViewInject(R.id.tv_otasnum)
	private TextView tv_otasnum ;
	@ViewInject(R.id.tv_otatnum)
	private TextView tv_otatnum ;
	@ViewInject(R.id.tv_otfansnum)
	private TextView tv_otfansnum ;
	@ViewInject(R.id.tv_adoptrate)
	private TextView tv_adoptrate ;
	@ViewInject(R.id.tv_user_nick_name)
	private TextView tv_user_nick_name;
	@ViewInject(R.id.header_tv_back)
	private TextView header_tv_back;
	@ViewInject(R.id.header_tv_title)
	private TextView header_tv_title;
	@ViewInject(R.id.iv_vipgrade)
	private ImageView iv_vipgrade;
	@ViewInject(R.id.bt_cancle_attent)
	private Button bt_cancle_attent;
	@ViewInject(R.id.back_my)
	private View back_my;
	@ViewInject(R.id.login_relative)
	private RelativeLayout login_relative;
	@ViewInject(R.id.rl_xb_diary)
	private RelativeLayout rl_xb_diary;

	@ViewInject(R.id.iv_myhonoricon)
	private ImageView iv_myhonoricon;

	@ViewInject(R.id.userLevel)
	private TextView userLevel;
	
	/**
	 * Id of the viewed user, parsed from the "other_m_id" extra. It stays 0 when the extra is
	 * absent, and onClick ignores row taps while it is not positive.
	 */
	private int mid;
	private HttpUtils httpUtils;
	private BitmapUtils bitmapUtils;
	/**
	 * Profile from the last successful fetch, null until one arrives. It is passed whole to
	 * UserAnswerActivity under the "user" extra.
	 */
	private User userCenter;
	private UserConfigManager dao;
	private LodingDialog loadDialog;
	/**
	 * drawable goes beside the "cancel follow" label and drawable2 beside the "add follow" label.
	 */
	private Drawable drawable,drawable2;
	private Animation loadingAnim;

	/**
	 * 是否学霸，为1时显示荣誉图标
	 */
	private int isXueba=0;
	/**
	 * Starts at 1 and is replaced by the parsed p_qaclass on each refresh.
	 */
	private int vipgrade = 1;

	/**
	 * Read from the "isXB" extra and used only to decide whether back() logs a statistics event.
	 */
	private boolean isXB;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_people);		
		// Injection fills the @ViewInject fields, so it must come before any of them is touched,
		// starting with login_relative on the next line.
		ViewUtils.inject(this);
		login_relative.setBackgroundResource(R.drawable.user_center_bg);
		dao = UserConfigManager.getInstance(this);
		httpUtils = HttpUtils.getInstance();
		bitmapUtils=BitmapHelp.getBitmapUtils(this);
		// head_default is shown while the avatar loads and when it fails to load.
		bitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);
		loadDialog = getProgressDialog();
		this.getIntentValue();
		this.initview();
	}

	private void getIntentValue() {
		try {
			String other_m_id=getIntent().getStringExtra("other_m_id");
			// Integer.parseInt throws on a missing (null) or non-numeric extra, and the catch then
			// closes the screen.
			mid=Integer.parseInt(other_m_id);
			isXB=getIntent().getBooleanExtra("isXB", false);
		} catch (Exception e) {
			finish();
		}
	}

	private void initview() {
		this.drawable=getResources().getDrawable(R.drawable.attention);
		// setCompoundDrawables draws nothing for a drawable without bounds, so each icon is given
		// its intrinsic size here once and reused on every label change.
		this.drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		this.drawable2=getResources().getDrawable(R.drawable.attention_2);
		this.drawable2.setBounds(0,0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
		this.loadingAnim = AnimationUtils.loadAnimation(this, R.anim.round_loading);
		this.header_tv_title.setText("TA的问答");	
		this.header_tv_back.setVisibility(View.VISIBLE);
		this.bt_cancle_attent.setTextColor(getResources().getColor(R.color.white));
		//返回键
		back_my.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//返回按钮
                Intent intent=new Intent(OtherQAActivity.this,MainActivity.class);
                intent.putExtra("FRAG_WHICH", 4);
                startActivity(intent);
				finish();
			}
		});
		rl_otas.setOnClickListener(this);
		rl_otfans.setOnClickListener(this);
		rl_otat.setOnClickListener(this);
		rl_xb_diary.setOnClickListener(this);
		// isXueba is still its initial 0 here, so the honor icon starts hidden.
		this.setIsXueba(isXueba);
	}

	@Override
	public void onClick(View v) {
		if(mid>0){
			switch (v.getId()) {
			case R.id.loadingImageView:
				this.GetUserInfo("http://homework-api.example/Iteration/User/GetUserInfo");
				break;
			case R.id.rl_xb_diary:
				Intent i2= new Intent(this, XBDiaryActivity.class);
				// The diary and answers screens receive the id as a string under "key_m_id", while
				// the fans and following screens receive it as an int under "other_m_id".
				i2.putExtra("key_m_id", mid+"");
				startActivity(i2);
				break;
			case R.id.rl_otas:
				StatService.onEvent(OtherQAActivity.this, "otherInfo_otherAnswer_id", "他的信息-他的回答");
				Intent i = new Intent(this,UserAnswerActivity.class);
				i.putExtra("key_m_id", mid+"");
				i.putExtra("user",userCenter);
				startActivity(i);
				break;
			case R.id.rl_otfans:
				StatService.onEvent(OtherQAActivity.this, "otherInfo_otherFans_id", "他的信息-他的粉丝");
				Intent i1= new Intent(this, OtherAttentionFansActivity.class);
				// The value "fans" here and "attion" below make OtherAttentionFansActivity list
				// fans or followed users.
				i1.putExtra("fans_or_att", "fans");
				i1.putExtra("other_m_id",mid);
				startActivity(i1);
				break;
			case R.id.rl_otat:
				StatService.onEvent(OtherQAActivity.this, "otherInfo_otherAttention_id", "他的信息-他的关注");
				Intent i3=new Intent(this,OtherAttentionFansActivity.class);
				i3.putExtra("fans_or_att", "attion");
				i3.putExtra("other_m_id",mid);
				startActivity(i3);
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onResume(){
		super.onResume();
		if(hasInternetConnected()){
			// Fetching again on every resume lets counts and follow state reflect changes made in
			// screens opened from here.
			this.GetUserInfo("http://homework-api.example/Iteration/User/GetUserInfo");
		}
	}

	protected void setVipgrade() {
		// iv_vipgrade holds a level-indexed drawable, so grade 3 selects level 2. A grade of 0 or
		// below leaves the current level unchanged.
		if(vipgrade>0){
			iv_vipgrade.getDrawable().setLevel(vipgrade-1);
		}
	}

	private void setIsXueba(int isXueba) {
		if(1==isXueba){
			iv_myhonoricon.setVisibility(View.VISIBLE);
		}else{
			iv_myhonoricon.setVisibility(View.GONE);
		}
	}

	private void initInfo() {
		if(userCenter!=null){
			try {
				int x=userCenter.getP_att();
				// p_att 0 shows the add label with drawable2, and 1 shows the cancel label with
				// drawable. Any other value leaves the button text as it was.
				if (x == 0) { // 未关注
					bt_cancle_attent.setText(R.string.add_attation);
					bt_cancle_attent.setCompoundDrawables(drawable2, null, null, null);
				} else if (x == 1) { // 已经关注
					bt_cancle_attent.setText(R.string.cannel_attation);
					bt_cancle_attent.setCompoundDrawables(drawable, null, null, null);
				}
				// The listener is replaced on each refresh. It disables the button and shows the
				// dialog, and addOrCancleAttaion re-enables and dismisses them in every outcome.
				bt_cancle_attent.setOnClickListener(new View.OnClickListener() {							
					@Override
					public void onClick(View v) {
						v.setEnabled(false);
						loadDialog.show();
						addOrCancleAttaion(mid, v);
					}	
				});
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e(TAG, "Exception", e);
				LogUtil.saveLog("BUG反馈_", e);
			}
		}
		tv_otasnum.setText(userCenter.getP_act());
		tv_otfansnum.setText(userCenter.getP_funs());
		tv_otatnum.setText(userCenter.getP_atts());
		// p_qaclass must be numeric. When it is called from GetUserInfo, a parse failure is caught
		// and logged there, and the fields after this line are not updated.
		vipgrade=Integer.parseInt(userCenter.getP_qaclass());
		this.setVipgrade();

		// An empty adoption rate shows as 0%. Otherwise "35" becomes "采纳率:35%".
		if(StringUtil.empty(userCenter.getP_adopt())){
			tv_adoptrate.setText("采纳率:0%");
		}else{
			tv_adoptrate.setText("采纳率:"+userCenter.getP_adopt()+"%");
		}

		tv_user_nick_name.setText(userCenter.getP_alias());
		// The rank label shows only when p_xblevel is non-empty and parses to 0 or more. For
		// example, "2" shows StudyGodCode.getRankName("2").
		if(StringUtil.notEmpty(userCenter.getP_xblevel())&&Integer.parseInt(userCenter.getP_xblevel())>=0){
			this.userLevel.setVisibility(View.VISIBLE);
			this.userLevel.setText(StudyGodCode.getRankName(userCenter.getP_xblevel()));
		}else{
			this.userLevel.setVisibility(View.GONE);
		}
		// Spaces are stripped from the photo URL and the result goes through
		// StringUtil.BigConvertSmall before loading.
		bitmapUtils.display(iv_otherheadimg, StringUtil.BigConvertSmall(userCenter.getP_photo().replace(" ", "")));
	}

	public void GetUserInfo(String url) {
		
		// Sends a GET with the viewed id as the "uid" query parameter and an X-Requested-With
		// header.
		RequestParams params = new RequestParams();
		params.addHeader("X-Requested-With", "XMLHttpRequest");
		params.addQueryStringParameter("uid", String.valueOf(mid));
		if (hasInternetConnected()) {
			httpUtils.send(HttpRequest.HttpMethod.GET, url,params,new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result=responseInfo.result;
							// Only responses that pass validateSession from ActivitySupport are
							// handled, and others are dropped silently.
							if (validateSession(result)) {
								try {
									JSONObject json = new JSONObject(result);
									String status=json.getString("status");
									if (status!=null) {
										// "1-001" is the success code. Any other status shows the
										// message ErrorCode2Msg maps it to, and the display is
										// left unchanged.
										if(status!=null&&!"1-001".equals(status)){
											CustomToast.showToast(OtherQAActivity.this,ErrorCode2Msg.getDefaultError(status),Toast.LENGTH_SHORT);
										}else{
											String resultJson=json.getString("result");
											Gson gson = new Gson();
											try {
												userCenter = gson.fromJson(resultJson, User.class);
												userCenter.setUserId(mid+"");
												// The diary row is shown when p_isb is "1" and is
												// never hidden again here.
												if("1".equals(userCenter.getP_isb())){
													rl_xb_diary.setVisibility(View.VISIBLE);
												}
											} catch (Exception e) {
												// When the result cannot be mapped to User,
												// returning before initInfo keeps the previously
												// shown profile.
												CustomToast.showToast(OtherQAActivity.this, "获取信息失败", Toast.LENGTH_SHORT);
												return;
											}
											initInfo();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									LogUtil.e(TAG, "Exception", e);
									LogUtil.saveLog("BUG反馈_", e);
								}
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							CustomToast.showToast(OtherQAActivity.this, "获取信息失败", Toast.LENGTH_SHORT);
							loadingAnim.cancel();
						}
				});
		}
	}
	
	@Override
	public void back(View view) {
		// The statistics event is logged only when the screen was opened from the study-god list
		// (isXB true).
		if(isXB){
			StatService.onEvent(OtherQAActivity.this, "header_tv_back", "学霸列表-点击头像-点击返回");
		}
		finish();
	}

	private void addOrCancleAttaion(int m_id,final View view){
		
		int typeTo= 0;
		// The request type comes from the button's label, so initInfo and the success callback
		// must keep the label in step with the real follow state. The cancel label sends type 1
		// (unfollow), and any other label sends type 0 (follow).
		String strTip=((TextView)view).getText()+"";
		if(strTip.equals(getString(R.string.cannel_attation))){
			typeTo=1;
			StatService.onEvent(OtherQAActivity.this, "otherInfo_cancel_attention_id", "他的信息-取消关注	");
		}else{
			StatService.onEvent(OtherQAActivity.this, "otherInfo_add_attention_id", "他的信息-添加关注");
			typeTo=0;
		}
		// Captured as final so the callback knows which request it is answering.
		final int current=typeTo;
		final HttpUtils httpTools=HttpUtils.getInstance();
		final RequestParams params= new RequestParams();
		params.addBodyParameter("userId", m_id+"");
		params.addBodyParameter("type", typeTo+"");
		if(hasInternetConnected()){
			String url="http://homework-api.example/Iteration/User/AttentUser";
			httpTools.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(validateSession(responseInfo.result)){
						String status="";
						try {
							JSONObject usrObj=new JSONObject(responseInfo.result);
							status=usrObj.getString("status");
						} catch (JSONException e) {
							CustomToast.showToast(OtherQAActivity.this, R.string.fail_operation, Toast.LENGTH_SHORT);
							view.setEnabled(true);
							loadDialog.dismiss();
							return;
						}
						// On success the label flips. For example, a current value of 0 (followed
						// just now) switches to the cancel label with drawable.
						if(status.equals("1-001")){
							Button  btnView=(Button) view;
							if(current==0){
								btnView.setText(R.string.cannel_attation);
								btnView.setCompoundDrawables(drawable, null, null, null);
								CustomToast.showToast(OtherQAActivity.this, R.string.has_add_att, Toast.LENGTH_SHORT);
							}else{
								btnView.setText(R.string.add_attation);
								btnView.setCompoundDrawables(drawable2, null, null, null);
								CustomToast.showToast(OtherQAActivity.this, R.string.has_cannel_att, Toast.LENGTH_SHORT);
							}
						}else{
							CustomToast.showToast(OtherQAActivity.this, R.string.fail_operation, Toast.LENGTH_SHORT);
						}
					}
					// Reached after every handled or dropped response, so the button never stays
					// disabled and the dialog never stays open.
					view.setEnabled(true);
					loadDialog.dismiss();
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					CustomToast.showToast(OtherQAActivity.this, R.string.fail_operation, Toast.LENGTH_SHORT);
					view.setEnabled(true);
					loadDialog.dismiss();
				}
			});
		}else{
			// Without a connection no request is sent, and the button and dialog are restored
			// without a message.
			view.setEnabled(true);
			loadDialog.dismiss();
		}
	}
	
}
