/*
 * Shows a grid of five social platforms and, when one is tapped, shares a randomly chosen H5 share
 * card through ShareSDK, then reports the outcome to this activity. onCreate reads the intent
 * extras and the random share config, builds the challenge link from the current user, subject and
 * question ids, and calls initSharedata, which prepares one parameter set per platform and wires
 * the grid's click listener. A background thread downloads the share picture into CameraTools.
 * ShareSDK callbacks post messages through UIHandler to handleMessage; on success it records the
 * share with QuesShareTask and closes the screen, optionally opening the question detail chosen by
 * MODE.
 */
package com.jalvonex.quickwork.ui.question;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qq.QQClientNotExistException;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.baidu.mobstat.StatService;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.H5Config;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.H5ConfigManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.task.QuesShareTask;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.CameraTools;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.DateUtil;
import com.jalvonex.quickwork.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class QuesShareActivity extends ActivitySupport implements View.OnClickListener,
PlatformActionListener, Handler.Callback {
	protected static final int WeChatItem = 0x01;
	protected static final int QQItem = 0x02;
	protected static final int SinaWeiboItem = 0x03;
	protected static final int QQZone = 0x04;
	protected static final int SMSItem = 0x05;
	protected static final int MOREItem = 0x06;
	protected static final int WeChatMomentsItem = 0x07;
	private GridView classgroup;
	private RelativeLayout ll_grid_container;
	/**
	 * Set from the "ques_mode" extra, default 1; intentToQuesDetail opens MyQuesDetailActivity for
	 * 1, DiscussQuesDetailActivity for 3, and nothing for other values.
	 */
	private int MODE;
	private ShareAdapter adapter;
	private TextView tv_giveup_share,tv_ques_share_content,tv_title_content;
	private String class_tag,qid,imgurl,sharetitle,sharecontent;
	private boolean is_fromques;
	private QuesShareTask quessharetask;
	private UserConfigManager dao;

	protected static String shareString = null;
	/**
	 * Written by the download thread in getGossipImage, so it may still be unset while the grid is
	 * already usable.
	 */
	public static String SHARE_IMG;
	/**
	 * Parallel to classnames: index 0 QZone, 1 QQ, 2 WeChat, 3 Moments, 4 Weibo, matching the
	 * switch in onItemClick. Both arrays need the same length, since getCount uses images.length
	 * and getView indexes both.
	 */
	private static int[] images = { R.drawable.logo_qzone1, R.drawable.logo_qq1,
			R.drawable.logo_wechat1,
			R.drawable.logo_wechatmoment1,R.drawable.logo_sina1 };
	private static String[] classnames = { "QQ空间", "QQ", "微信",
			"朋友圈","新浪微博" };
	private CameraTools tools;
	public String SITEURL;
	private String gotourl;
	public boolean ISINVITATION = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_share);
		dao = UserConfigManager.getInstance(this);		
		User user = new User();
		// The current user's id goes into the challenge link built below.
		user = dao.queryByisCurrent();
		
		tv_giveup_share= (TextView) findViewById(R.id.tv_giveup_share);
		tv_ques_share_content= (TextView) findViewById(R.id.tv_ques_share_content);
		tv_title_content= (TextView) findViewById(R.id.tv_title_content);
		ll_grid_container= (RelativeLayout) findViewById(R.id.ll_grid_container);
		
		tv_giveup_share.setOnClickListener(this);
		MODE=getIntent().getIntExtra("ques_mode", 1);
		classgroup = (GridView) findViewById(R.id.gv_ques_share_group);
		tools = CameraTools.getInstance(this);
		classgroup.setSelector(new ColorDrawable(0));
		adapter = new ShareAdapter();
		classgroup.setAdapter(adapter);
		// Must run before the link is built and before initSharedata, because it fills class_tag,
		// qid, imgurl, sharetitle and sharecontent.
		initrecintentdata();
		if (!is_fromques) {
			tv_title_content.setText(R.string.ques_commit_content1);
		}
		gotourl="http://share.example/Areas/H5/HTML/Challenge.html";
		// The link ends in "typeID=" so each platform appends its own digit: QQ 0, WeChat 1, QZone
		// 2, Moments 3, Weibo 4. With user 7, sub "math" and qId "12", the QQ link ends
		// "userID=7&subjectID=math&testID=12&typeID=0".
		gotourl=gotourl+"?userID="+user.getUserId()+"&subjectID="+class_tag+"&testID="+qid+"&typeID=";
		initview();
		//设置分享内容
		ShareSDK.initSDK(this);
		
		// Runs after ShareSDK.initSDK and after gotourl is complete, since every platform URL is
		// derived from it.
		initSharedata();
		// 获取分享的图片
		new Thread() {
			@Override
			public void run() {
				getGossipImage(imgurl);
			}
		}.start();
	}

	

	/**
	 * Pads the grid container's top by the bucketed margin from margintop.
	 */
	private void setContentHeight(int screenHeight) {		
		ll_grid_container.setPadding(0, margintop(screenHeight), 0, 0);
	}

	
	private void initrecintentdata() {
		Intent intent=getIntent();
		class_tag=intent.getStringExtra("sub");
		qid=intent.getStringExtra("qId");
		is_fromques = intent.getBooleanExtra("is_fromques", false);
		H5Config h5Config = H5ConfigManager.getInstance(this).getRandomShare();
		imgurl = h5Config.getSharePic();
		sharetitle = h5Config.getShareTitle();
		sharecontent = h5Config.getShareContent();
	}

	/**
	 * Usable height is the phone height minus the status-bar height.
	 */
	private int getScreenHeight() {
		int statusHeight = StringUtil.getStatusHeight(this);
		int phoneheight=getPhoneHeight();
		return phoneheight - statusHeight;
	}
	
	/**
	 * Buckets a height into a top margin: up to 240 gives 10, up to 320 gives 55, up to 720 gives
	 * 70, anything above gives 160. For example, 600 gives 70 and 1920 gives 160.
	 */
	private int margintop(int phoneheight) {
		int x;
		if(phoneheight<=240){
			x=10;
		}else if(phoneheight<=320&&phoneheight>240){
			x=55;
		}else if(phoneheight<=480&&phoneheight>320){
			x=70;
		}else if(phoneheight<=720&&phoneheight>480){
			x=70;
		}else if(phoneheight<=1080&&phoneheight>720){
			x=160;
		}else{
			x=160;
		}
		return x;
	}
	
	/**
	 * Writes the screen width in pixels into the share container's existing LayoutParams.
	 */
	private void initview(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int wh = dm.widthPixels;// 获取手机屏幕的宽
		View v =findViewById(R.id.shop_share_rl_contain);
		ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
		layoutParams.width = wh;
	}
	/**
	 * Only a 200 response body is decoded. A non-200 status or an undecodable body falls back to
	 * ic_launcher, so a bitmap is always saved unless an exception is thrown.
	 */
	public void getGossipImage(String imageUrl) {
		Bitmap bitmap = null;
		String httpUrl = imageUrl;
		HttpClient httpclient = new DefaultHttpClient();
		try {
			// 创建请求对象
			HttpGet httpRequest = new HttpGet(httpUrl);
			// 获取HTTP 响应
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// 判定请求是否成功
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream inputStream = httpEntity.getContent();
				// 获取bitmap
				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			}

			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher);
			}
			// SHARE_IMG takes the CameraTools share-picture path that saveSharePic then writes to.
			SHARE_IMG = tools.getSharePic();
			tools.saveSharePic(bitmap);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// On a protocol or I/O failure, SHARE_IMG is cleared and no picture is saved.
			SHARE_IMG = null;
		} catch (IOException e) {
			e.printStackTrace();
			SHARE_IMG = null;
		} finally {
			// Runs on success and failure alike, so the client's connections are released in every
			// case.
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Builds every parameter set as a QQ.ShareParams. Each platform is null-checked before this
	 * activity is registered as its listener, so callbacks reach onComplete and onError. The
	 * locals are captured by the click listener below.
	 */
	private void initSharedata() {

		ShareSDK.initSDK(this);

		Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
		if (qq != null) {
			qq.setPlatformActionListener(this);
		}
		QQ.ShareParams qqsp = new QQ.ShareParams();
		qqsp.setTitle(sharetitle);
		String qqUrl=gotourl+"0";
		qqsp.setTitleUrl(qqUrl);
		qqsp.setText(sharecontent);
		qqsp.setImageUrl(imgurl);
		qqsp.setSiteUrl(qqUrl);

		Platform qzone = ShareSDK.getPlatform(this, QZone.NAME);
		if (qzone != null) {
			qzone.setPlatformActionListener(this);
		}
		QQ.ShareParams qzoneparams = new QQ.ShareParams();
		qzoneparams.setTitle(sharetitle);
		String qzoneUrl=gotourl+"2";
		qzoneparams.setTitleUrl(qzoneUrl);
		// QZone, Weibo and both WeChat sets append the platform link to the text, while QQ carries
		// it only in the title and site URLs.
		qzoneparams.setText(sharecontent+qzoneUrl);
		qzoneparams.setImageUrl(imgurl);
		qzoneparams.setSiteUrl(qzoneUrl);

		Platform sinaWeiboplatform= ShareSDK.getPlatform(this, SinaWeibo.NAME);
		if (sinaWeiboplatform!= null) {
			sinaWeiboplatform.setPlatformActionListener(this);
		}
		QQ.ShareParams sinaWeibosp = new QQ.ShareParams();
		String sinaWeiboUrl=gotourl+"4";
		sinaWeibosp.setText(sharecontent+sinaWeiboUrl);
		// Weibo shares the locally saved picture by path instead of imgurl, so it depends on
		// getGossipImage having saved it.
		sinaWeibosp.setImagePath(tools.getSharePic());
		sinaWeibosp.setShareType(40);
		if(sinaWeiboplatform != null){
			sinaWeiboplatform.SSOSetting(true); 
		}
		
		Platform wechatplatform = ShareSDK.getPlatform(this, Wechat.NAME);
		if (wechatplatform != null) {
			wechatplatform.setPlatformActionListener(this);
		}
		QQ.ShareParams wechatsp = new QQ.ShareParams();
		wechatsp.setShareType(4);
		wechatsp.setTitle(sharetitle);
		String wechatUrl=gotourl+"1";
		wechatsp.setText(sharecontent+wechatUrl);
		wechatsp.setImageUrl(imgurl);
		wechatsp.setUrl(wechatUrl);

		Platform wechatmo = ShareSDK.getPlatform(this, WechatMoments.NAME);
		if (wechatmo != null) {
			wechatmo.setPlatformActionListener(this);
		}
		QQ.ShareParams wechatmosp = new QQ.ShareParams();
		wechatmosp.setShareType(4);
		wechatmosp.setTitle(sharetitle);
		String wechatMomentsUrl=gotourl+"3";
		wechatmosp.setText(sharecontent+wechatMomentsUrl);
		wechatmosp.setImageUrl(imgurl);
		wechatmosp.setUrl(wechatMomentsUrl);
		classgroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// When offline, no platform is touched and only the connection toast is shown.
				if (hasInternetConnected()) {
				switch (position) {
				case 0:
					// Removes any valid stored authorization first, so the platform authorizes
					// afresh for this share. The loading toast below is shown even when the
					// platform is null.
					cancelAccount(qzone);
					if (qzone != null) {
						StatService.onEvent(QuesShareActivity.this,
								"html5_share_qzone", "html5-QQ空间分享");
						qzone.share(qzoneparams);
					}
					CustomToast.showToast(QuesShareActivity.this, "加载QQ空间中", Toast.LENGTH_SHORT);
					break;
				case 1:
					cancelAccount(qq);
					if (qq != null) {
						StatService.onEvent(QuesShareActivity.this,
								"html5_share_qq", "html5-QQ分享");
						qq.share(qqsp);
					}
					try {
						CustomToast.showToast(QuesShareActivity.this, "加载QQ中", Toast.LENGTH_SHORT);
					} catch (Exception e) {

					}
					break;
				case 2:
					cancelAccount(wechatplatform);
					if (wechatplatform != null) {
						StatService.onEvent(QuesShareActivity.this,
								"html5_share_weixin", "html5-微信分享");
						wechatplatform.share(wechatsp);
					}
					CustomToast.showToast(QuesShareActivity.this, "加载微信中", Toast.LENGTH_SHORT);
					break;
				case 3:
					cancelAccount(wechatmo);
					if (wechatmo != null) {
						StatService.onEvent(QuesShareActivity.this,
								"html5_share_friends", "html5-朋友圈分享");
						wechatmo.share(wechatmosp);
					}
					CustomToast.showToast(QuesShareActivity.this, "加载朋友圈中", Toast.LENGTH_SHORT);
					break;
				case 4:
					cancelAccount(sinaWeiboplatform);
					if (sinaWeiboplatform != null) {
						StatService.onEvent(QuesShareActivity.this,
								"html5_share_sinaweibo", "html5-新浪微博分享");
						sinaWeiboplatform.share(sinaWeibosp);
					}
					CustomToast.showToast(QuesShareActivity.this, "加载微博中", Toast.LENGTH_SHORT);
					break;

				default:
					break;
				}
			} else {
				CustomToast.showToast(QuesShareActivity.this, R.string.check_connection, 1000);
			}
			}
		});

	}

	// 处理自动登陆
	private void cancelAccount(Platform platform) {
		if (platform != null) {
			if (platform.isValid()) {
				platform.removeAccount();
			}
		}
	}

	/**
	 * arg1 is 1 for success and 2 for failure, as set by onComplete and onError; the message's
	 * arg2 is not read here.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		case 1:// 分享成功
			Platform platform=(Platform)msg.obj;
			String platformid=platform.getId()+"";
			// Keeps at most one QuesShareTask: an existing one is cancelled and replaced, and each
			// is executed with qid, class_tag and the platform id as a string.
			if(quessharetask==null){
				quessharetask=new QuesShareTask();
				quessharetask.execute(qid,class_tag,platformid);
			}else{
				quessharetask.cancel(true);
				quessharetask=null;
				quessharetask = new QuesShareTask();
				quessharetask.execute(qid,class_tag,platformid);
			}
			//在分享的时候跟服务器统计分享的ID
			Toast.makeText(this, R.string.share_commit, 0).show();
			// Only screens opened from a question navigate back to its detail; every success
			// closes this screen.
			if(is_fromques){
				intentToQuesDetail();
			}
			finish();
			break;
		case 2:// 分享失败
			// Picks the toast by the failure's exception type: missing WeChat client, missing QQ
			// client, or a generic share failure.
			if (msg.obj instanceof WechatClientNotExistException) {
				Toast.makeText(this, R.string.wechat_client_inavailable,Toast.LENGTH_SHORT)
						.show();
			} else if (msg.obj instanceof QQClientNotExistException) {
				CustomToast.showToast(this, R.string.qq_client_inavailable,
						0);
			} else {
				CustomToast.showToast(this, R.string.share_failor,
						0);
			}
			break;
		}
		return false;
	}

	/**
	 * A cancelled share leaves this screen open with no message.
	 */
	@Override
	public void onCancel(Platform arg0, int arg1) {

	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		// Callbacks do not touch views here; the result is handed to handleMessage through
		// UIHandler with this activity as the callback.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = arg1;
		msg.obj = arg0;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		// The Throwable travels in msg.obj so handleMessage can test its type.
		arg2.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = arg1;
		msg.obj = arg2;
		UIHandler.sendMessage(msg, this);
	}

	
	/**
	 * The give-up button records a cancellation only when opened from a question; it always closes
	 * the screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_giveup_share:
			
			
			if(is_fromques){
				UserConfigManager dao = UserConfigManager.getInstance(this);
				User user = dao.queryByisCurrent();
				// Stores today's date as cancel_share_date and the previous count plus one. For
				// example, a count of 2 is saved as 3.
				dao.updateByField("userId=?", user.getUserId(), "cancel_share_date", DateUtil.getDay(System.currentTimeMillis()));
				int canceledtime = user.getCancel_share_count();
				dao.updateByFieldInt("userId=?", user.getUserId(), "cancel_share_count", ++canceledtime);
				
				intentToQuesDetail();
			}
			finish();
			break;
		}
	}
	
	private void intentToQuesDetail() {
		if(MODE==1){
			//跳转至问题详情
			Intent intentmy = new Intent(this,MyQuesDetailActivity.class);
	    	if(qid!=null){
	    		intentmy.putExtra("qId", qid);
	    	}
	    	startActivity(intentmy);
		}
		if(MODE==3){
			//跳转至问题详情
			Intent discussIntent = new Intent(this,DiscussQuesDetailActivity.class);
			if(qid!=null){
				discussIntent.putExtra("qId", qid);
			}
			startActivity(discussIntent);
		}
	}

	/**
	 * Item count comes from images. getItem returns the position itself, and getItemId is 0 for
	 * every item.
	 */
	private class ShareAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView != null && convertView instanceof LinearLayout) {
				holder = (ViewHolder) convertView.getTag();
			}
			// 每次都重新创建条目视图
			convertView = View.inflate(QuesShareActivity.this,R.layout.question_share_item, null);
			holder = new ViewHolder();
			holder.classname = (TextView) convertView.findViewById(R.id.classname);
			holder.classimage=(ImageView)convertView.findViewById(R.id.classimage);
			convertView.setTag(holder);
			// Label and icon are looked up by the same position, so the two arrays stay aligned
			// with the click switch.
			holder.classname.setText(classnames[position]);
			holder.classimage.setImageResource(images[position]);
			
			return convertView;
		}
	}

	/**
	 * Holds the icon and label views, stored as the inflated item view's tag.
	 */
	class ViewHolder {
		ImageView classimage;
		TextView classname;
	}

}
