/*
 * Shows the post-round share screen: a grid of five social targets, with title and body text
 * picked by the "state" extra (1 is success) and one random slot shared by every platform.
 * onCreate reads views, the current user and intent extras, then builds fixed ShareSDK parameters
 * for each platform. A bundled drawable is written to a file on a worker thread. Tapping a cell
 * logs an analytics event, sets channel, posts a share-count request and starts the platform
 * share. ShareSDK callbacks come back through onComplete or onError, which repost to
 * handleMessage; on success it starts QuesShareTask and closes the screen.
 */
package com.jalvonex.quickwork.ui.studygod;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.MessageTempletManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.task.QuesShareTask;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.question.DiscussQuesDetailActivity;
import com.jalvonex.quickwork.util.CameraTools;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Acts as its own ShareSDK listener and as the Handler.Callback for UIHandler, so every platform
 * result ends up in handleMessage of this same instance.
 */
public class StudyGodShareActivity extends ActivitySupport implements View.OnClickListener, PlatformActionListener, Handler.Callback {
	
	/**
	 * Item codes for share targets; the grid click handler below switches on grid position, not on
	 * these values.
	 */
	protected static final int WeChatItem = 1;
    protected static final int QQItem = 2;
    protected static final int SinaWeiboItem = 3;
    protected static final int QQZone = 4;
    protected static final int SMSItem = 5;
    protected static final int MOREItem = 6;
    protected static final int WeChatMomentsItem = 7;
    
    public boolean ISINVITATION = true ;
    protected static String shareString;
    //图标
    private static int[] images = {
    	R.drawable.logo_qq1,
    	R.drawable.logo_qzone1,
    	R.drawable.logo_wechat1,
    	R.drawable.logo_wechatmoment1,
    	R.drawable.logo_sina1};
    
    /**
     * Labels paired index by index with images: getView reads both arrays with the same position
     * and getCount uses images.length, so the two must keep the same length and order.
     */
    private static String[] classnames = new String[]{"QQ","QQ空间","微信","朋友圈","新浪微博"};
	//分类Tag
	private String class_tag;
	//问题id
	private String qid;
	//图片路径
	private String imgurl;
	//回调连接
	private String callbackurl;
	private User user;
	private ShareAdapter adapter;
	private QuesShareTask quessharetask;
	
	private GridView classgroup;
	private UserConfigManager daoUser;
	
	private boolean is_fromques;
	
	private TextView contentTv1;
	private TextView contentTv2;
	//1是晋级成功，其他为晋级失败
	private int state ;
	/**
	 * Promotion record id from the intent, read in initData; it goes into callbackurl and into
	 * every shareCount request.
	 */
	private String P_id;
	public String SITEURL;
	//记录渠道
	private int channel ;
	
	private RelativeLayout ll_grid_container;
	private MessageTempletManager templetmanager;
	private CameraTools tools;
	
	/**
	 * The four title and text arrays are all read with one shared index in initSharedata, so they
	 * must stay the same length.
	 */
	private static String[] SucceedTitles = new String[]{"我是学霸，高手寂寞啊！",
		"终成学霸，牛",
		"啊哈哈~~逆袭学霸成功鸟！"};
	
	private static String[] FailedTitles = new String[]{"逆袭学霸失败，求救！",
		"被学霸虐坏，求复仇！",
		"临终“遗”嘱：我是学霸！"};
	
	private static String[] SucceedText = new String[]{"我在学霸晋级赛获胜，小伙伴们一起来哈皮啊！",
		"我当上学霸了！边嘚瑟，边勾引，小伙伴一起来呀！",
		"我在全国学霸，求观！求喷！求么么哒！"};
	
	private static String[] FailedText = new String[]{"我在学霸晋级赛中被虐，求安慰！求复仇！",
		"我在学霸晋级赛中被偷袭，求安慰探（报）望（仇）！",
		"我在学霸晋级赛中伤亡惨重，求抚摸！求支援！"};
	
	/**
	 * Static path of the written share image, so every instance shares it; initImagePath sets it
	 * on a worker thread and sets it to null after a failed write.
	 */
	public static String SHARE_IMG;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studygod_share);
		// Order matters: initview finds classgroup before initData gives it an adapter, and
		// initData reads state and P_id before initrecintentdata builds callbackurl and the share
		// texts from them.
		initview();
		initData();
		initrecintentdata();
		// The PNG is written off the UI thread and nothing here waits for it, so the file may
		// appear after the screen is already shown.
		new Thread() {
			public void run() {
				initImagePath();
			}
		}.start();
	}
	
	private void initview() {
		contentTv1 = (TextView) findViewById(R.id.tv_study_share_content1);
		contentTv2 = (TextView) findViewById(R.id.tv_study_share_content2);
        ll_grid_container = (RelativeLayout) findViewById(R.id.ll_grid_container);
        classgroup = (GridView) findViewById(R.id.gv_ques_share_group);
        // Sets the share container to the full display width in pixels by changing the width in
        // its existing layout params.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int wh = dm.widthPixels;
        View v = findViewById(R.id.shop_share_rl_contain);
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.width=wh;
	}
	
	private void initData() {
		daoUser = UserConfigManager.getInstance(this);
		// Current user; shareCount reads its user id, so it must be non-null by the time a grid
		// cell is tapped.
		user = daoUser.queryByisCurrent();
		templetmanager=MessageTempletManager.getInstance(this);
		tools=CameraTools.getInstance(this);
		//设置选择变为透明
		classgroup.setSelector(new ColorDrawable(0));
		adapter = new ShareAdapter();
		classgroup.setAdapter(adapter);
		
		//初始化ShareSDK
		ShareSDK.initSDK(this);
		// With no "state" extra the default 1 selects the success texts here and the success title
		// and text arrays later.
		state = getIntent().getIntExtra("state",1);
		P_id = getIntent().getStringExtra("P_id");
		
		if(state==1){
			contentTv1.setText("成功的喜悦岂能独享？");
			contentTv2.setText("快把正能量传递给小伙伴们吧!");
		}else{
			contentTv1.setText("没成功便成仁，独成仁不如众成仁，");
			contentTv2.setText("让小伙伴们也来爽一把吧！");
		}
	}
	
	/**
	 * Deletes any old file at the share-picture path, recreates it, decodes the bundled xb_share
	 * drawable and writes it as PNG. Any Throwable, such as a decode or I/O failure, is printed
	 * and leaves SHARE_IMG null.
	 */
	private void initImagePath() {
		try {
			SHARE_IMG = tools.getXBSharePic();
			File file = new File(SHARE_IMG);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			Bitmap pic = BitmapFactory.decodeResource(getResources(),
					R.drawable.xb_share);
			FileOutputStream fos = new FileOutputStream(file);
			pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Throwable t) {
			t.printStackTrace();
			SHARE_IMG = null;
		}
	}
	
	private void setContentHeight(int screenHeight) {
		// Pads only the top of the grid container, by the amount margintop returns for the given
		// height.
		ll_grid_container.setPadding(0, margintop(screenHeight), 0, 0);
	}
	
	/**
	 * Reads the category tag, question id and whether the screen was opened from a question. It
	 * must run last in onCreate because initSharedata bakes callbackurl into the share parameters.
	 */
	private void initrecintentdata(){
		Intent intent = getIntent();
		//获得分类Tag
		class_tag=intent.getStringExtra("sub");
		//获得问题ID
		qid=intent.getStringExtra("qId");
		
		is_fromques = intent.getBooleanExtra("is_fromques", false);
		imgurl = getResources().getString(R.string.share_logo_img);
		// String concatenation turns a missing P_id into the literal text "null" in the link.
		callbackurl = "http://homework.example/Super/Rise/Share?riserankId="+P_id;
		initSharedata();
	}
	
	/**
	 * 获得屏幕高度（除去状态栏）
	 * **/
	@SuppressWarnings("deprecation")
	private int getScreenHeight() {
		// Usable height is the phone height minus the status bar height, both in pixels.
		int   statusHeight  = StringUtil.getStatusHeight(this);  
		@SuppressWarnings("deprecation")
		int   phoneheight      = getPhoneHeight();
		return phoneheight - statusHeight;
	}
	
	/**
	 * 根据屏幕高度取得顶部边距
	 */
	private int margintop(int phoneheight) {
		// Upper bounds are inclusive. For example, 800 falls in the 720 to 1080 band and gives
		// 160, 300 gives 55, and 240 gives 10. Every height above 480 gives either 70 or 160, and
		// anything above 1080 also gives 160.
		int   x ; 
		if (phoneheight <= 240){
			x = 10;
		}else if (phoneheight <= 320 && phoneheight>240){
			x = 55;
		}else if (phoneheight <= 480 && phoneheight>320){
			x = 70;
		}else if(phoneheight <= 720 && phoneheight>480){
			x = 70;
		}else if(phoneheight <= 1080 && phoneheight>720){
			x = 160;
		}else{
			x = 160;
		} 
		return x;
	}

	private void initSharedata() {
		// One index drives the title and text for every platform, so all targets share the same
		// pair during this visit.
		int index = Tools.getRandom(3); 
		ShareSDK.initSDK(this);
		//QQ分享
		final Platform qq = ShareSDK.getPlatform (this, QQ.NAME);
		if (qq != null) {
			qq.setPlatformActionListener(this);
		}
		final QQ.ShareParams qqsp = new QQ.ShareParams();
		qqsp.setTitle(state==1?SucceedTitles[index]:FailedTitles[index]);
		qqsp.setTitleUrl(callbackurl);
		// For this target the callback link is appended to the body text as well as set as title
		// and site URL; the next parameter set leaves it out of the text.
		qqsp.setText((state==1?SucceedText[index]:FailedText[index])+callbackurl);
		qqsp.setImagePath(tools.getXBSharePic());
		qqsp.setSiteUrl(callbackurl);

		//QQ空间
		final Platform qzone = ShareSDK.getPlatform (this, QZone.NAME);
		if (qzone != null) {
			 qzone.setPlatformActionListener(this);
		 }
		final QQ.ShareParams qzoneparams = new QQ.ShareParams();
		qzoneparams.setTitle(state==1?SucceedTitles[index]:FailedTitles[index]);
		qzoneparams.setTitleUrl(callbackurl);
		qzoneparams.setText(state==1?SucceedText[index]:FailedText[index]);
		qzoneparams.setImagePath(tools.getXBSharePic());
		qzoneparams.setSiteUrl(callbackurl);
		
		//新浪微博
		final Platform sinaWeiboplatform= ShareSDK.getPlatform(this, SinaWeibo.NAME);
		if (sinaWeiboplatform != null) {
			sinaWeiboplatform.setPlatformActionListener(this);
		 }
		final QQ.ShareParams sinaWeibosp = new QQ.ShareParams();
		sinaWeibosp.setTitle(state==1?SucceedTitles[index]:FailedTitles[index]);
		sinaWeibosp.setText((state==1?SucceedText[index]:FailedText[index])+callbackurl);
		sinaWeibosp.setImagePath(tools.getXBSharePic());
		sinaWeibosp.setShareType(40);
		sinaWeiboplatform.SSOSetting (true);
		
		//微信好友分享
		final Platform wechatplatform= ShareSDK.getPlatform(this, Wechat.NAME);
		if (wechatplatform != null) {
			wechatplatform.setPlatformActionListener(this);
		 }
		final QQ.ShareParams wechatsp = new QQ.ShareParams();
		wechatsp.setShareType(4);
		wechatsp.setTitle(state==1?SucceedTitles[index]:FailedTitles[index]);
		wechatsp.setText((state==1?SucceedText[index]:FailedText[index])+callbackurl);
		qqsp.setImagePath(tools.getXBSharePic());
		wechatsp.setUrl(callbackurl);

		//微信朋友圈
		final Platform wechatmo= ShareSDK.getPlatform(this, WechatMoments.NAME);
		if (wechatmo != null) {
			wechatmo.setPlatformActionListener(this);
		 }
		final QQ.ShareParams wechatmosp = new QQ.ShareParams();
		wechatmosp.setShareType(4);
		wechatmosp.setTitle(state==1?SucceedTitles[index]:FailedTitles[index]);
		wechatmosp.setText((state==1?SucceedText[index]:FailedText[index])+callbackurl);
		qqsp.setImagePath(tools.getXBSharePic());
		wechatmosp.setUrl(callbackurl);
		
		// No network shows a toast and returns before any analytics event, request or share. Each
		// case sets channel and a shareCount type on its own, and neither number follows the grid
		// position.
		classgroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> p, View view, int position, long arg3) {
				if(!hasInternetConnected()){
					CustomToast.showToast(StudyGodShareActivity.this, R.string.check_connection, 1000);
					return;
				}
				switch (position) {
				case 0:
					if(state==1){
						StatService.onEvent(StudyGodShareActivity.this, "xb_pt_sd_share_Qzone", "学霸-晋级成功-点击分享-QQ空间");
					}else{
						StatService.onEvent(StudyGodShareActivity.this, "xb_pt_fd_share_Qzone", "学霸-晋级失败-点击分享-Qzone");
					}
					// channel must be set before share is called, because baiduStatistics reads it
					// when the callback later reaches handleMessage.
					channel=1;//Qzone
					shareCount(0);
					if(qq!=null){
						qq.share(qqsp);
					}
					// Exceptions thrown while showing this toast are swallowed so they cannot undo
					// the share already started.
					try {
						CustomToast.showToast(StudyGodShareActivity.this, "加载QQ中", 0);
					} catch (Exception e) {

					}
					break;
				case 1:
					if(state==1){
						StatService.onEvent(StudyGodShareActivity.this, "xb_pt_sd_share_QQ", "学霸-晋级成功-点击分享-QQ");
					}else{
						StatService.onEvent(StudyGodShareActivity.this, "xb_pt_fd_share_QQ", "学霸-晋级失败-点击分享-QQ");
					}
					shareCount(2);
					channel=0;//QQ
					if(qzone!=null){
						qzone.share(qzoneparams);
					}
					CustomToast.showToast(StudyGodShareActivity.this, "加载QQ空间中", 0);
					break;
				case 2:
					if(state==1){
						StatService.onEvent(StudyGodShareActivity.this, "xb_pt_sd_share_wechat", "学霸-晋级成功-点击分享-微信");
					}else{
						StatService.onEvent(StudyGodShareActivity.this, "xb_pt_fd_share_wechat", "学霸-晋级失败-点击分享-微信");
					}
					channel=2;//微信
					shareCount(1);
					if(wechatplatform!=null){
						wechatplatform.share(wechatsp);
					}
					CustomToast.showToast(StudyGodShareActivity.this, "加载微信中", 0);
					break;
				case 3:
					if(state==1){
						StatService.onEvent(StudyGodShareActivity.this, "xb_pt_sd_share_wFriends", "学霸-晋级成功-点击分享-朋友圈");
					}else{
						StatService.onEvent(StudyGodShareActivity.this, "xb_pt_fd_share_wFriends", "学霸-晋级失败-点击分享-朋友圈");
					}
					channel=3;//微信朋友圈
					shareCount(3);
					if(wechatmo!=null){
						wechatmo.share(wechatmosp);
					}
					CustomToast.showToast(StudyGodShareActivity.this, "加载朋友圈中", 0);
					break;
				case 4:
					if(state==1){
						StatService.onEvent(StudyGodShareActivity.this, "xb_pt_sd_share_sina", "学霸-晋级成功-点击分享-新浪微博");
					}else{
						StatService.onEvent(StudyGodShareActivity.this, "xb_pt_fd_share_sina", "学霸-晋级失败-点击分享-新浪微博");
					}
					shareCount(4);
					channel=4;//新浪微博
					if(sinaWeiboplatform!=null){
						sinaWeiboplatform.share(sinaWeibosp);
					}
					CustomToast.showToast(StudyGodShareActivity.this, "加载微博中", 0);
					break;
				default:
					break;
				}
			}
		});
	}
	
	
	
	/**
	 * Serves five cells, as many as images holds. The item is the position itself and every id is
	 * 0; the click handler only uses position.
	 */
	private class ShareAdapter extends BaseAdapter{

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
			// Each call inflates a fresh row and sets its label and icon from the arrays at that
			// position.
			ViewHolder holder;
			View view = null;
			if(convertView!=null&&convertView instanceof LinearLayout){
				holder=(ViewHolder) convertView.getTag();
			}
			view = View.inflate(StudyGodShareActivity.this, R.layout.question_share_item, null);
			holder = new ViewHolder();
			holder.classname = (TextView) view.findViewById(R.id.classname);
			holder.classimage = (ImageView) view.findViewById(R.id.classimage);
			view.setTag(holder);
			holder.classname.setText(classnames[position]);
			holder.classimage.setImageResource(images[position]);
			return view;
		}
		
	}
	
	class ViewHolder{
		TextView classname;
		ImageView classimage;
	}
	

	
	/**
	 * 移除平台授权账号
	 * **/
	private void cancelAccount(Platform platform) {
		// Removes the stored authorization only when the platform exists and reports a valid
		// account; null or an invalid account does nothing.
		if (platform != null && platform.isValid()) {
			platform.removeAccount();
		}
	}

	/**
	 * arg1 is 1 for messages from onComplete, with the Platform in obj, and 2 for messages from
	 * onError, with the Throwable in obj. Other values are ignored.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.arg1) {
		case 1: {
			// 成功
			baiduStatistics();
			Platform platform = (Platform) msg.obj;
			// The numeric platform id is turned into a String because the task is started with
			// string arguments.
			String platformid = new StringBuilder().append(platform.getId()).toString();
			// A task left from an earlier success is cancelled before a new one starts, so at most
			// one is kept referenced by this screen.
			if(quessharetask==null){
				quessharetask = new QuesShareTask();
				quessharetask.execute(qid,class_tag,platformid);
			}else{
				quessharetask.cancel(true);
				quessharetask = null;
				quessharetask = new QuesShareTask();
				quessharetask.execute(qid,class_tag,platformid);
			}
			Toast.makeText(this, R.string.share_commit, Toast.LENGTH_SHORT).show();
			// When the screen was opened from a question, the detail screen is started before this
			// one finishes.
			if(is_fromques){
				intentToQuesDetail();
			}			
			finish();
			break;
		}
		case 2:
			// 失败
			baiduStatistics();
			// Missing-client exceptions get their own messages; any other error shows the generic
			// share-failure message.
			if (msg.obj instanceof WechatClientNotExistException) {
				Toast.makeText(this, R.string.wechat_client_inavailable, Toast.LENGTH_SHORT).show();
		    }else if (msg.obj instanceof QQClientNotExistException) {
		    	CustomToast.showToast(this, R.string.qq_client_inavailable, 0);
		    }else{
		    	CustomToast.showToast(this, R.string.share_failor, 0);
		    }
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Empty, so a cancelled share shows nothing and records no event.
	 */
	@Override
	public void onCancel(Platform arg0, int arg1) {
	}
	/**
	 * Logs the event that matches state and the last channel set by a grid tap. handleMessage
	 * calls it in both its success and failure branches. channel starts at 0 if no cell was
	 * tapped.
	 */
	private void baiduStatistics() {
		if(state==1){
			if (channel == 4) {
				StatService.onEvent(StudyGodShareActivity.this, "xb_pt_sd_share_sd_sina", "学霸-晋级成功-分享成功-新浪微博");
			} else if (channel == 3) {
				StatService.onEvent(StudyGodShareActivity.this, "xb_pt_sd_share_sd_wFriend", "学霸-晋级成功-分享成功-朋友圈");
			} else if (channel == 2) {
				StatService.onEvent(StudyGodShareActivity.this, "xb_pt_sd_share_sd_wechat", "学霸-晋级成功-分享成功-微信");
			} else if (channel == 1) {
				StatService.onEvent(StudyGodShareActivity.this, "xb_pt_sd_share_sd_Qzone", "学霸-晋级成功-分享成功-Qzone");
			} else if (channel == 0) {
				StatService.onEvent(StudyGodShareActivity.this, "xb_pt_sd_share_sd_QQ", "学霸-晋级成功-分享成功-QQ");
			}
		}else{
			if (channel == 4) {
				StatService.onEvent(StudyGodShareActivity.this, "xb_pt_fd_share_sd_sina", "学霸-晋级失败-分享成功-新浪微博");
			} else if (channel == 3) {
				StatService.onEvent(StudyGodShareActivity.this, "xb_pt_fd_share_sd_wFiends", "学霸-晋级失败-分享成功-朋友圈");
			} else if (channel == 2) {
				StatService.onEvent(StudyGodShareActivity.this, "xb_pt_fd_share_sd_wechat", "学霸-晋级失败-分享成功-微信");
			} else if (channel == 1) {
				StatService.onEvent(StudyGodShareActivity.this, "xb_pt_fd_share_sd_Qzone", "学霸-晋级失败-分享成功-Qzone");
			} else if (channel == 0) {
				StatService.onEvent(StudyGodShareActivity.this, "xb_pt_fd_share_sd_QQ", "学霸-晋级失败-分享成功-QQ");
			}
		}
		
	}
	@Override
	public void onComplete(Platform arg0, int arg1,HashMap<String, Object> result) {
		// Wraps the result in a Message with arg1 1 and the platform in obj and hands it to
		// UIHandler, which delivers it to handleMessage; the result map is not read.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = arg1;
		msg.obj = arg0;
		UIHandler.sendMessage(msg, this);
	}
	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		// Same path as onComplete but with arg1 2 and the Throwable in obj, so handleMessage can
		// test its type.
		arg2.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = arg1;
		msg.obj = arg2;
		UIHandler.sendMessage(msg, this);
	}
	
	
	/**
	 * Only the give-up view is handled; it leaves the same way as a successful share, including
	 * the question-detail return.
	 */
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.tv_giveup_share:
			if (is_fromques) {
				intentToQuesDetail();
			}
			finish();
			break;
		default:
			break;
		}
		
	}
	
	private void intentToQuesDetail(){
		Intent intent1 = new Intent(StudyGodShareActivity.this,DiscussQuesDetailActivity.class);
		// The question id extra is added only when present, so the detail screen receives no qId
		// when none came in.
		if(qid!=null){
			intent1.putExtra("qId", qid);
		}
		startActivity(intent1);
	}
	
	/**
	 * Posts riserankId, userId and shareType as query parameters. The reply is only passed to
	 * validateSession and failures are ignored, so the share itself never waits on or depends on
	 * this request.
	 */
	private void shareCount(int type){
		HttpUtils httpUtils = HttpUtils.getInstance();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("riserankId",P_id);
		params.addQueryStringParameter("userId", user.getUserId());
		params.addQueryStringParameter("shareType", String.valueOf(type));
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://homework.example/Super/User/ShareRisk",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!validateSession(responseInfo.result)) {
							return;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
	
	/**
	 * A touch that no child view consumed reaches the activity and closes the screen, so tapping
	 * outside the grid dismisses it.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();	
		return super.onTouchEvent(event);
	}
	
}
