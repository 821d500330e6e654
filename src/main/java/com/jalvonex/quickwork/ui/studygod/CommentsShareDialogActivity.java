/*
 * Shows a full-width share panel with a grid of five share targets. onCreate sizes the panel,
 * fills the grid, writes a bundled icon to a file on a worker thread, then reads intent extras and
 * gives ShareUtils one ShareBean per platform. Tapping a cell starts that platform's share after
 * an internet check. ShareSDK results come back through PlatformActionListener and are passed as a
 * Message to handleMessage via UIHandler. arg1 is 1 for success and 2 for error. On success the
 * screen closes, a toast is shown and loadData posts the question id to the server.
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
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.tencent.qq.QQClientNotExistException;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.ShareBean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.MessageTempletManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.task.QuesShareTask;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.CommentsShareActivity;
import com.jalvonex.quickwork.util.CameraTools;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.ShareUtils;
import com.jalvonex.quickwork.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsShareDialogActivity extends ActivitySupport implements PlatformActionListener, Handler.Callback{


	
	
	public boolean ISINVITATION = true;
	public String SITEURL;
	/**
	 * Replaced in initrecintentdata by the "timeDifference" extra; if that extra is absent
	 * getStringExtra returns null and the share texts will contain "null".
	 */
	private String timeDifference="";    //解决时间差
	private String subject ="";      //科目
	private String qid ="";    //问道ID
	
	/**
	 * The grid click listener switches on positions 0 to 4, not on these codes.
	 */
	protected static final int WeChatItem = 1;  //微信
	protected static final int QQItem = 2;      
	protected static final int SinaWeiboItem = 3;
	protected static final int QQZone = 4;
	protected static final int SMSItem = 5;
	protected static final int MOREItem = 6;
	protected static final int WeChatMomentsItem = 7;
	
	  
	
	private TextView contentTv1;
	private TextView contentTv2;
	private RelativeLayout ll_grid_container;
	
	private User user; 
	private UserConfigManager daoUser;
	private GridView classgroup;
	private CameraTools tools;
	private MessageTempletManager templetmanager;
	private ShareAdapter adapter;
	/**
	 * Parallel to classnames: index i gives the icon and label of grid cell i, and the click
	 * switch in initSharedata assumes the same order (0 QQ, 1 QQ Zone, 2 WeChat, 3 Moments, 4
	 * Weibo). getCount uses images.length, so both arrays must keep the same length.
	 */
	private static int[] images = {R.drawable.logo_qq1,R.drawable.logo_qzone1,R.drawable.logo_wechat1,R.drawable.logo_wechatmoment1,R.drawable.logo_sina1};
	private static String[] classnames = {"QQ","QQ空间","微信","朋友圈","新浪微博"};
	private QuesShareTask quessharetask;
	
	protected static String shareString;
	/**
	 * Static and written from the worker thread in initImagePath; it is left null if writing the
	 * icon fails.
	 */
	public  static String SHARE_IMG;
	private String callbackurl;
	private String P_id;
	
	private String imgurl;
	private String downloadurl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studygod_share);
		
		//设置分享界面的宽度
		initview();
		initData();
		
		// Decoding and compressing the icon runs off the UI thread. The share beans built next
		// only store the path from getCommentsSharePic, so they do not wait for this thread.
		new Thread(){
			public void run() {
				initImagePath();
			}
		}.start();
		
		initrecintentdata();
		
	}

	private void initview() {
		contentTv1 = (TextView)findViewById(R.id.tv_study_share_content1);
		contentTv2 = (TextView)findViewById(R.id.tv_study_share_content2);
		
		ll_grid_container = (RelativeLayout)findViewById(R.id.ll_grid_container);
		classgroup = (GridView)findViewById(R.id.gv_ques_share_group);
		// The panel width is set to the full screen width in pixels. The params object is changed
		// in place before the first layout pass, so no setLayoutParams call is made.
		DisplayMetrics dm = new DisplayMetrics();    
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		int wh = dm.widthPixels;  
		View view  = findViewById(R.id.shop_share_rl_contain);
		ViewGroup.LayoutParams lay = view.getLayoutParams();
		lay.width = wh; 
		
	}
	private void initData() {
		daoUser = UserConfigManager.getInstance(this);
		//将其用户对象设为类变量
		user = daoUser.queryByisCurrent();
		
		templetmanager = MessageTempletManager.getInstance(this);
		tools = CameraTools.getInstance(this);
		 // ColorDrawable(0) is fully transparent, which hides the grid's pressed and selected
		 // highlight.
		 classgroup.setSelector(new ColorDrawable(0));
		 adapter = new ShareAdapter();
		 classgroup.setAdapter(adapter);
		 
		 contentTv1.setText("成功的喜悦岂能独享？");
		 contentTv2.setText("快把正能量传递给小伙伴们吧!");
	}

	/**
	 * Deletes any old file at the path, creates it again and writes the share_icon resource as PNG
	 * (the quality 100 is ignored by the PNG format). Any Throwable, including an out-of-memory
	 * error while decoding, is caught and clears SHARE_IMG to null.
	 */
	private void initImagePath() {
		try {
			 SHARE_IMG = tools.getCommentsSharePic();
			File file = new File(SHARE_IMG);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);  //去缓存资源
			FileOutputStream fos = new FileOutputStream(file);
			pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Throwable t) {
			t.printStackTrace();
			SHARE_IMG = null;
		}
	}
	
	/**
	 * Pushes the grid container down by the top margin that margintop picks for the given height.
	 */
	private void setContentHeight(int screenHeight){
		ll_grid_container.setPadding(0, margintop(screenHeight), 0, 0);
	}
	
	private void initrecintentdata(){
		Intent intent = getIntent();
		imgurl = getResources().getString(R.string.share_logo_img);
		callbackurl = "http://homework.example/Super/Rise/Share?riserankId="+P_id;  //分享回调接口
		timeDifference = intent.getStringExtra("timeDifference");
		downloadurl = getResources().getString(R.string.share_download);  //APP的下载地址
		subject = intent.getStringExtra("subject");
		qid = intent.getStringExtra("qid");
		
		initSharedata();
	}
	/**
	 * Usable height is the display height minus the status bar. For example, 1280 minus 50 gives
	 * 1230.
	 */
	private int getScreenHeight(){
		int statusHeight = StringUtil.getStatusHeight(CommentsShareDialogActivity.this);
		int phoneheight = getPhoneHeight();

		return phoneheight-statusHeight;
		
	}
	/**
	 * @return 分享界面距离顶部的距离
	 */
	private int margintop(int phoneheight){
		int x = 0;
		if(phoneheight<=240){
			x = 10;
		}else if(phoneheight<=320 && phoneheight>240){
			x = 55;
		}else if(phoneheight<=480 && phoneheight>320){
			x = 70;
		}else if(phoneheight<=720 && phoneheight>480){
			x = 70;
		}else if(phoneheight<=1080 && phoneheight>720){
			x = 160;
		}else{
			x = 160;
		}
		
		return x;
	}
	

    /**
     * Builds one bean per platform and passes it to that platform's ShareUtils init method before
     * any cell can be tapped. The texts differ: the Weibo text has the download URL appended, and
     * the Moments bean has only a title and links.
     */
    private void initSharedata() {

		ShareBean bean = new ShareBean();
		bean.title = "秒杀难题，不服你就问！";
		bean.text = "作业神器仅" + timeDifference + "就解决了我的"+ subject+ "难题！";
		bean.titleUrl = downloadurl;
		bean.imagePath = tools.getCommentsSharePic();
		LogUtil.i("ting", "path == "+bean.imagePath);
		bean.siteUrl = downloadurl;
		ShareUtils.getInstance(this).initQQShare(CommentsShareDialogActivity.this, bean);
		
		ShareBean bean1 = new ShareBean();
		bean1.title = "秒杀难题，不服你就问！";
		bean1.text = "我在作业神器上问了一道"+subject+"难题，仅"+timeDifference+"就被解决了！我爱神器么么哒！你也来吧！";
		bean1.titleUrl = getResources().getString(R.string.share_download);
		bean1.imagePath = tools.getCommentsSharePic();
		ShareUtils.getInstance(this).initQQSpaceShare(CommentsShareDialogActivity.this, bean1);
		
		ShareBean bean2 = new ShareBean();
		bean2.text = "我在作业神器上问了一道"+subject+"难题，仅"+timeDifference+"就被解决了！我爱神器么么哒！你也来吧！" + downloadurl;
		bean2.imagePath = tools.getCommentsSharePic();
		bean2.titleUrl = getResources().getString(R.string.share_download);
		ShareUtils.getInstance(this).ininSinaShare(CommentsShareDialogActivity.this, bean2 );
		
		ShareBean bean3 = new ShareBean();
		bean3.title = "秒杀难题，不服你就问！";
		bean3.text = "作业神器仅" + timeDifference + "就解决了我的"+ subject+ "难题！";
		bean3.imagePath = tools.getCommentsSharePic();
		bean3.url = downloadurl;
		bean3.titleUrl = downloadurl;
		bean3.siteUrl = downloadurl;
		ShareUtils.getInstance(this).initWeiXinShare(CommentsShareDialogActivity.this, bean3);
		
		ShareBean bean4= new ShareBean();
		bean4.title = "作业神器，我在用，你也来吧！";
		bean4.imagePath = tools.getCommentsSharePic();
		bean4.url = downloadurl;
		bean4.titleUrl = downloadurl;
		bean4.siteUrl = downloadurl;
		ShareUtils.getInstance(this).initWeiXinFirendShare(CommentsShareDialogActivity.this, bean4);
		
		 classgroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
						// Without a connection a toast shows for 1000 ms and no share starts.
						if (!hasInternetConnected()) {
							CustomToast.showToast(CommentsShareDialogActivity.this, R.string.check_connection,1000);
							return;
						}
					// Positions follow the order of the images and classnames arrays, not the
					// order in which the beans were registered above.
					switch (position) {
					case 0:
						ShareUtils.getInstance(CommentsShareDialogActivity.this).startQQShare(CommentsShareDialogActivity.this);
						break;
					case 1:
						ShareUtils.getInstance(CommentsShareDialogActivity.this).startQQSpaceShare(CommentsShareDialogActivity.this);
						break;
					case 2:
						ShareUtils.getInstance(CommentsShareDialogActivity.this).startWeiXinShare(CommentsShareDialogActivity.this);
						break;
					case 3:
						ShareUtils.getInstance(CommentsShareDialogActivity.this).startWeiXinFirendShare(CommentsShareDialogActivity.this);
						break;
					case 4:
						ShareUtils.getInstance(CommentsShareDialogActivity.this).startSinaShare(CommentsShareDialogActivity.this);
						break;

					default:
						break;
					}
				}
			});
    
	}
    
    @Override
	public void onCancel(Platform platform, int action) {
		
	}
    
  
    
    /**
     * Runs only when online; otherwise the call does nothing. It POSTs qid as the "qId" query
     * parameter. A reply whose "status" is "1-001" goes to handleSuccess with its "result" field.
     * Any other status goes to handleFail with an empty message, and a network failure goes to
     * handleFail with null. JSON parse errors are swallowed. initType is passed through unchanged.
     */
    public void loadData( final int initType) {
		if(hasInternetConnected()){
		    HttpUtils httpUtils = HttpUtils.getInstance();

			RequestParams params = new RequestParams();
			LogUtil.i("ting", "qid = " + qid);
			params.addQueryStringParameter("qId", qid);   //上层传递过来
			
			
			httpUtils.send(HttpRequest.HttpMethod.POST,
					"http://homework.example/Iteration/Comm/QuestionShare", params,
					new RequestCallBack<String>() {
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
											//第一步：先判断是否session过期
							if (validateSession(result)) { 
								try {
									JSONObject ob = new JSONObject(result);
									if("1-001".equals(ob.getString("status"))){
										handleSuccess(ob.getString("result"), initType);
									}else{//失败
										handleFail("", initType, 0);
									}
								} catch (JSONException e) { }
							}
						}
						public void onFailure(HttpException error, String msg) {
							LogUtil.i("ting", "联网失败"+msg);
							handleFail(null, initType, 0);
						}
					});
				}
	}
    /**
     * Only logs the returned JSON; initType is unused here.
     */
    public void handleSuccess(String json, int inittype) {
    		LogUtil.i("ting", "成功返回: "+json);	
	};
	/**
	 * Only logs the message; inittype and errortype are unused.
	 */
	public void handleFail(String message, int inittype, int errortype) {
		
			LogUtil.i("ting", "失败原因 : " +message);
	};
	/**
	 * arg1 = 1 marks success for handleMessage, arg2 carries the action and obj the platform. The
	 * launching CommentsShareActivity is also finished if its static reference is set.
	 */
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
		if(CommentsShareActivity.mContext!=null)//finish 分享按钮的界面
		CommentsShareActivity.mContext.finish();
		
	}

	/**
	 * arg1 = 2 marks failure, and obj holds the Throwable so handleMessage can choose a message by
	 * its type.
	 */
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();

		// 失败的通知
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	
	}


	/**
	 * Any touch that reaches the activity without being consumed by a child view closes the panel.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return super.onTouchEvent(event);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// In case 1, finish() only schedules closing, so loadData and the toast still run
		// afterwards. Returning false reports the message as not fully consumed.
		switch (msg.arg1) {
			
		
		case 1: { // 成功
			finish(); 
			loadData(0);
			Toast.makeText(this, R.string.share_commit, Toast.LENGTH_SHORT).show();
		}
			break;
		case 2: { // 失败	
			// A missing WeChat or QQ client gets its own message; every other error gets the
			// generic share-failure toast.
			if (msg.obj instanceof WechatClientNotExistException) {
				Toast.makeText(this, R.string.wechat_client_inavailable, Toast.LENGTH_SHORT).show();
			} else if (msg.obj instanceof QQClientNotExistException) {
				CustomToast.showToast(this, R.string.qq_client_inavailable, 0);
			} else {
				CustomToast.showToast(this, R.string.share_failor, 0);
			}
		}
			break;
		}
	
		return false;
	}
		/**
		 * Holds the icon and label views of one grid cell and is stored as the cell view's tag.
		 */
		class ViewHolder{
			ImageView classimage ; 
			TextView classname ;
		}
		/**
		 * getItem returns the position itself and every item id is 0; only getView's use of
		 * position matters.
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
				View view;
				ViewHolder tag;
				if (convertView != null && convertView instanceof LinearLayout) {
				     tag = (ViewHolder) convertView.getTag();
					
				}
				// A new cell is inflated on each call, so every cell gets a fresh ViewHolder.
				view = View.inflate(CommentsShareDialogActivity.this, R.layout.question_share_item, null);
				tag = new ViewHolder();
	
				tag.classname=(TextView)view.findViewById(R.id.classname);
				tag.classimage=(ImageView)view.findViewById(R.id.classimage);
				view.setTag(tag);
				
		        	// position indexes the parallel arrays, so cell 2 shows "微信" with
		        	// logo_wechat1.
		        	tag.classname.setText(classnames[position]);
		    		tag.classimage.setImageResource(images[position]);
				
				return view;
			}
		}
}
