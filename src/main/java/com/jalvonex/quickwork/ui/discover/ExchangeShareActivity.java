/*
 * Shows a grid of five social platforms and shares a product link through ShareSDK to the one the
 * user taps. onCreate reads the product id, image URL and a random message from the Intent and
 * resources, then builds one set of share parameters per platform and binds them to the grid's
 * click listener. It also starts a background download of the product image, which is saved
 * through CameraTools as a local share picture. ShareSDK reports back through the
 * PlatformActionListener methods: cancel and success close the screen, and errors are posted to
 * the main looper so handleMessage can show a toast before the activity finishes.
 */
package com.jalvonex.quickwork.ui.discover;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qq.QQClientNotExistException;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.CameraTools;
import com.jalvonex.quickwork.util.CustomToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ExchangeShareActivity extends ActivitySupport implements View.OnClickListener, PlatformActionListener, Handler.Callback {
	
	/**
	 * images and classnames are parallel arrays, and index n of each describes grid cell n.
	 * getCount uses images.length, so both arrays must keep the same length and the same order
	 * (QQ, WeChat, Tencent Weibo, Sina Weibo, Moments), which the position switch in initSharedata
	 * relies on.
	 */
	private static int[] images = new int[] { R.drawable.logo_qq, R.drawable.logo_wechat, R.drawable.logo_tencentweibo,
			R.drawable.logo_sinaweibo, R.drawable.logo_wechatmoments };
	
	private static String[] classnames = new String[] { "QQ", "微信", "腾讯微博", "新浪微博", "朋友圈" };
	// ---------------------分享
	
	protected static String shareString;
	/**
	 * These are the four candidate share messages. initrecintentdata picks one with nextInt(4), so
	 * adding or removing a text also requires changing that bound.
	 */
	private static String[] sharetext = new String[] { "人品爆发木办法，有本事你也来作业神器兑昂╭(╯^╰)╮",
			"作业神器送我哒，羡慕嫉妒恨吧O(∩_∩)O~", "太容易了吧？！一不小心奖品就得手啦~",
			"本奖品由作业神器提供，如有偷点↓↓，纯属嫉妒！" };
	private GridView classgroup;
	private ShareAdapter adapter;
	
	protected static final int WeChatItem = 1;
	protected static final int QQItem = 2;
	protected static final int SinaWeiboItem = 3;
	protected static final int QQZone = 4;
	protected static final int SMSItem = 5;
	protected static final int MOREItem = 6;
	protected static final int WeChatMomentsItem = 7;
	
	private ImageView iv_close;
	
	public boolean ISINVITATION = true;
	
	private String gotourl;
	
	private String sharetitle;
	private String sharecontent;
	private String imgurl;
	/**
	 * getGossipImage sets this to the path from tools.getSharePic() after it saves a bitmap, and
	 * sets it to null when the HTTP request throws.
	 */
	public static String SHARE_IMG;
	private CameraTools tools;
	public String SITEURL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initrecintentdata must run before initSharedata, because the share parameters copy
		// gotourl, sharetitle, sharecontent and imgurl when they are built. The adapter is
		// attached first so that initSharedata can add the item click listener to a populated
		// grid.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_exchange_share);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);
		tools = CameraTools.getInstance(this);
		classgroup = (GridView) findViewById(R.id.gv_classgroup);
		classgroup.setSelector(new ColorDrawable(0));
		adapter = new ShareAdapter();
		classgroup.setAdapter(adapter);
		initrecintentdata();
		initview();
		ShareSDK.initSDK(this);
		initSharedata();
		
		// The image download does blocking network I/O, so it runs on a plain thread. That thread
		// is not tied to the activity lifecycle, and its only results are the saved picture file
		// and SHARE_IMG.
		new Thread() {
			@Override
			public void run() {
				getGossipImage(imgurl);
			}
		}.start();
	}
	
	private void initrecintentdata() {
		Intent intent = getIntent();
		// The link is built by appending the share_good_id extra. If that extra is absent, string
		// concatenation puts the text "null" at the end.
		gotourl = "http://homework.example/Shop/Shop/Shopdetail/" + intent.getStringExtra("share_good_id");
		
		imgurl = intent.getStringExtra("share_img_url");
		sharetitle = getResources().getString(R.string.mall_share_title);
		// nextInt(4) returns a value from 0 to 3, so every index hits one of the four sharetext
		// entries.
		int i = new Random().nextInt(4);
		sharecontent = sharetext[i];
	}
	
	class ViewHolder {
		TextView classname;
		ImageView classimage;
	}
	
	private void initview() {
		
	}
	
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView != null && convertView instanceof LinearLayout) {
				ViewHolder tag = (ViewHolder) convertView.getTag();
			}
			// a fresh item view is inflated for every position
			View view = View.inflate(ExchangeShareActivity.this, R.layout.discover_share_item, null);
			ViewHolder holder = new ViewHolder();
			holder.classname = (TextView) view.findViewById(R.id.classname);
			holder.classimage = (ImageView) view.findViewById(R.id.classimage);
			view.setTag(holder);
			// position ranges over 0 to images.length - 1 because of getCount, so it is a valid
			// index into both parallel arrays.
			holder.classname.setText(classnames[position]);
			holder.classimage.setImageResource(images[position]);
			return view;
		}
	}
	
	/**
	 * Treats gid as a full URL. Only a 200 response body is decoded. If the status is not 200 or
	 * decoding yields null, the launcher icon is used instead, so a bitmap is saved unless the
	 * request itself throws.
	 */
	public void getGossipImage(String gid) {
		String httpUrl = gid;
		HttpGet httpRequest = new HttpGet(httpUrl);
		Bitmap bitmap = null;
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			}
			
			// SHARE_IMG takes the path from tools.getSharePic() before saveSharePic writes the
			// bitmap.
			SHARE_IMG = tools.getSharePic();
			tools.saveSharePic(bitmap);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			SHARE_IMG = null;
		} catch (IOException e) {
			e.printStackTrace();
			SHARE_IMG = null;
		} finally {
			// Runs on both success and failure, so each call shuts down its own DefaultHttpClient.
			httpclient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * 各平台分享数据的初始化
	 */
	private void initSharedata() {
		ShareSDK.initSDK(this);
		// QQ分享
		Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
		if (qq != null) {
			qq.setPlatformActionListener(this);
		}
		QQ.ShareParams qqsp = new QQ.ShareParams();
		qqsp.setTitle(sharetitle);
		qqsp.setTitleUrl(gotourl); // 标题的超链接
		qqsp.setText(sharecontent);
		qqsp.setImageUrl(imgurl);
		qqsp.setSiteUrl(gotourl);
		
		// 腾讯微博分享
		Platform tencentweibo = ShareSDK.getPlatform(this, TencentWeibo.NAME);
		if (tencentweibo != null) {
			tencentweibo.setPlatformActionListener(this); // 设置分享事件回调
		}
		// Tencent Weibo and Sina Weibo get a local image path from tools.getSharePic() and the
		// message with the link appended. QQ, WeChat and Moments instead get the remote imgurl.
		QQ.ShareParams tenweibo = new QQ.ShareParams();
		tenweibo.setText(sharecontent + gotourl);
		tenweibo.setImagePath(tools.getSharePic());
		tenweibo.setSiteUrl(gotourl);
		
		// 新浪微博分享
		Platform sinaWeiboplatform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		if (sinaWeiboplatform != null) {
			sinaWeiboplatform.setPlatformActionListener(this);
		}
		QQ.ShareParams sinaWeibosp = new QQ.ShareParams();
		sinaWeibosp.setText(sharecontent + gotourl);
		sinaWeibosp.setImagePath(tools.getSharePic());
		sinaWeibosp.setShareType(40);
		if (sinaWeiboplatform != null) {
			sinaWeiboplatform.SSOSetting(true); // 设置新浪微博不使用客户端分享
		}
		
		// 微信好友分享
		final Platform wechatplatform = ShareSDK.getPlatform(this, Wechat.NAME);
		if (wechatplatform != null) {
			wechatplatform.setPlatformActionListener(this);
		}
		QQ.ShareParams wechatsp = new QQ.ShareParams();
		wechatsp.setShareType(4);
		wechatsp.setTitle(sharetitle);
		wechatsp.setText(sharecontent + gotourl);
		wechatsp.setImageUrl(imgurl);
		wechatsp.setUrl(gotourl);
		
		// 微信朋友圈分享
		Platform wechatmo = ShareSDK.getPlatform(this, WechatMoments.NAME);
		if (wechatmo != null) {
			wechatmo.setPlatformActionListener(this);
		}
		QQ.ShareParams wechatmosp = new QQ.ShareParams();
		wechatmosp.setShareType(4);
		wechatmosp.setTitle(sharetitle);
		wechatmosp.setText(sharecontent + gotourl);
		wechatmosp.setImageUrl(imgurl);
		wechatmosp.setUrl(gotourl);
		
		// Without a connection, a toast is shown and the method returns before any platform is
		// touched.
		classgroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!hasInternetConnected()) {
					CustomToast.showToast(ExchangeShareActivity.this, R.string.check_connection, 1000);
					return;
				}
				// Each case first removes the platform's stored authorization through
				// cancelAccount, then shares. A null platform skips the share, but its loading
				// toast is still shown.
				switch (position) {
				case 0:
					cancelAccount(qq);
					if (qq != null) {
						qq.share(qqsp);
					}
					// Only the QQ case wraps its toast in a try/catch that discards any exception.
					try {
						CustomToast.showToast(ExchangeShareActivity.this, "加载QQ中", Toast.LENGTH_SHORT);
					} catch (Exception e) {
					}
					break;
				
				case 1:
					cancelAccount(wechatplatform);
					if (wechatplatform != null) {
						wechatplatform.share(wechatsp);
					}
					CustomToast.showToast(ExchangeShareActivity.this, "加载微信中", Toast.LENGTH_SHORT);
					break;
				case 2:
					cancelAccount(tencentweibo);
					if (tencentweibo != null) {
						tencentweibo.share(tenweibo);
					}
					CustomToast.showToast(ExchangeShareActivity.this, "加载微博中", Toast.LENGTH_SHORT);
					break;
				case 3:
					cancelAccount(sinaWeiboplatform);
					if (sinaWeiboplatform != null) {
						sinaWeiboplatform.share(sinaWeibosp);
					}
					CustomToast.showToast(ExchangeShareActivity.this, "加载微博中", Toast.LENGTH_SHORT);
					break;
				
				case 4:
					cancelAccount(wechatmo);
					if (wechatmo != null) {
						wechatmo.share(wechatmosp);
					}
					CustomToast.showToast(ExchangeShareActivity.this, "加载朋友圈中", Toast.LENGTH_SHORT);
					break;
				}
			}
		});
	}
	
	/**
	 * Removes the account only when the platform is non-null and isValid() is true. A null or
	 * unauthorized platform is a no-op.
	 */
	private void cancelAccount(Platform platform) {
		if (platform != null && platform.isValid()) {
			platform.removeAccount();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// this is never null, so the method always returns false and never calls
		// super.onTouchEvent.
		return this != null ? false : super.onTouchEvent(event);
	}
	
	@SuppressLint("ShowToast")
	@Override
	public boolean handleMessage(Message msg) {
		// Only arg1 == 2 is handled, which is the value onError sets. msg.obj carries the
		// Throwable: a missing WeChat or QQ client gets its own message, and any other error gets
		// the generic failure text. The method always returns false.
		switch (msg.arg1) {
		case 2: // 分享失败的提示
			if (msg.obj instanceof WechatClientNotExistException) {
				Toast.makeText(this, R.string.wechat_client_inavailable, Toast.LENGTH_SHORT).show();
			} else if (msg.obj instanceof QQClientNotExistException) {
				CustomToast.showToast(this, R.string.qq_client_inavailable, Toast.LENGTH_SHORT);
			} else {
				CustomToast.showToast(this, R.string.share_failor, Toast.LENGTH_SHORT);
			}
			break;
		
		}
		return false;
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		// Cancelling and completing a share both close this screen.
		if (this != null) {
			finish();
		}
	}
	
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		if (this != null) {
			finish();
		}
	}
	
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		// The error is sent to a Handler on the main looper with this activity as its callback, so
		// handleMessage shows the toast on the UI thread. The message is queued before finish() is
		// called.
		Message msg = new Message();
		msg.arg1 = 2;
		msg.obj = t;
		new Handler(getMainLooper(), this).sendMessage(msg);
		if (this != null) {
			finish();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The close icon ends the activity without sharing anything.
		case R.id.iv_close:
			finish();
			break;
		default:
			break;
		}
	}
}
