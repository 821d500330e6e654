/*
 * Shows a grid of five share targets for a shop item and sends the item through ShareSDK to the
 * one tapped. onCreate reads the item id and image URL from the Intent, builds one set of share
 * parameters per platform, and starts a background thread that downloads the item image to a local
 * file. The QQ and WeChat entries share the remote image URL directly, while the two Weibo entries
 * share the local file and so wait for the download thread first. ShareSDK callbacks close the
 * activity on completion, cancel or error, and errors are routed through a Message to
 * handleMessage for a toast.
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
import android.util.DisplayMetrics;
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
import cn.sharesdk.framework.utils.UIHandler;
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

import java.io.File;
import java.io.FileOutputStream;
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

public class ShopShareActivity extends ActivitySupport implements View.OnClickListener,PlatformActionListener,Handler.Callback{

	protected static final int WeChatItem = 1;
	protected static final int QQItem = 2;
	protected static final int SinaWeiboItem = 3;
	protected static final int QQZone = 4;
	protected static final int SMSItem = 5;
	protected static final int MOREItem = 6;
	protected static final int WeChatMomentsItem = 7;
	/**
	 * Icons for the grid, in the order the onItemClick switch expects: index 0 QQ, 1 WeChat, 2
	 * Tencent Weibo, 3 Sina Weibo, 4 Moments. classnames must stay parallel to this array, since
	 * getView indexes both with the same position.
	 */
	private static int[] images = {
			R.drawable.logo_qq,
			R.drawable.logo_wechat,
			R.drawable.logo_tencentweibo,
			R.drawable.logo_sinaweibo,
			R.drawable.logo_wechatmoments
	};
	private static String[] classnames={"QQ","微信","腾讯微博","新浪微博","朋友圈"};
	/**
	 * One of these three texts is picked at random per activity instance in initrecintentdata and
	 * used as the share body.
	 */
	private static String[] sharetext={ "用作业神器，帮我搞作业答案，还送礼品(*^__^*) ",
		"作业神器秒答案赠奖品，有木有天理啦~\\(≧▽≦)/~~",
		"作业显神奇？no，作业神器送福利！"};
	public boolean ISINVITATION = true;
	private GridView classgroup;
	private String imgurl;
	private String sharecontent;
	private CameraTools tools;
	private String gotourl;
	/**
	 * Static path of the downloaded share image, set by the download thread; it becomes null after
	 * a failed download or write.
	 */
	public static String SHARE_IMG;
	private String sharetitle;
	private ShareAdapter adapter;
	public String SITEURL;
	protected static String shareString;
	/**
	 * Assigned and started in onCreate before the grid can be tapped, so shareAfterDownload can
	 * join it without a null check.
	 */
	private Thread downloadThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_shop_share);
		classgroup=(GridView)findViewById(R.id.gv_classgroup);
		tools=CameraTools.getInstance(this);
		//去除GridView点击时背景
		classgroup.setSelector(new ColorDrawable(0));
		adapter=new ShareAdapter();
		classgroup.setAdapter(adapter);
		// Intent data must be read before initSharedata, which copies gotourl, imgurl and
		// sharecontent into the share parameters.
		initrecintentdata();
		initview();
		ShareSDK.initSDK(this);
		initSharedata();
		// The download runs off the main thread because it does blocking HTTP and file I/O.
		downloadThread = new Thread() {
			public void run() {
				getGossipImage(imgurl);
			}
		};
		downloadThread.start();
	}
	/**
	 * 获取Intent传来的数据
	 */
	private void initrecintentdata() {
		Intent intent=this.getIntent();
		// The detail link is the fixed prefix plus the share_good_id extra; a missing extra leaves
		// the text null at the end of the URL.
		gotourl="http://shop.example/Shop/Shop/Shopdetail/"+intent.getStringExtra("share_good_id");
		imgurl=intent.getStringExtra("share_img_url");
		sharetitle=getResources().getString(R.string.mall_share_title);
		// nextInt(3) returns 0, 1 or 2, one per sharetext entry; for example 1 selects the second
		// text.
		int i=new Random().nextInt(3);
		sharecontent=sharetext[i];
	}

	private void initview() {
		// 将容器宽度设为屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int wh = dm.widthPixels;
		View v = findViewById(R.id.shop_share_rl_contain);
		ViewGroup.LayoutParams lay1 = v.getLayoutParams();
		// Writes the screen width into the container's layout params, e.g. 1080 pixels on a
		// display 1080 pixels wide.
		lay1.width = wh;
	}
	/**
	 * 获取图片
	 * @param gid
	 */
	public void getGossipImage(String gid) {
		// 下载图片并保存为分享图片，当图片获取失败时，设置程序图标为展示图片
		String httpUrl = gid;
		Bitmap bitmap = null;
		// 取得HttpClient 对象
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpGet httpRequest = new HttpGet(httpUrl);
			// 请求HttpClient，取得HttpResponse
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// 请求成功
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
			}
			// The file left at the share path by an earlier share is deleted and recreated so the
			// new JPEG replaces it.
			SHARE_IMG = tools.getSharePic();
			File file = new File(SHARE_IMG);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				// Saved as JPEG at quality 100; the Weibo share parameters point at this same path
				// through tools.getSharePic().
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// On network or file errors the static path is cleared, but the Weibo parameters keep
			// the path they captured in initSharedata.
			SHARE_IMG = null;
		} catch (IOException e) {
			e.printStackTrace();
			SHARE_IMG = null;
		} finally {
			// Releases the client's connections whether or not the request succeeded.
			httpclient.getConnectionManager().shutdown();
		}
	}
	private void initSharedata() {
		ShareSDK.initSDK(this);
		//QQ
		final Platform qq=ShareSDK.getPlatform(this,QQ.NAME);
		if (qq!=null) {
			qq.setPlatformActionListener(this);
		}
		// QQ and WeChat parameters carry the remote imgurl, so they can be shared at once without
		// waiting for the download.
		final Platform.ShareParams qqsp = new QQ.ShareParams();
		qqsp.setTitle(sharetitle);
		qqsp.setTitleUrl(gotourl);
		qqsp.setText(sharecontent);
		qqsp.setImageUrl(imgurl);
		qqsp.setSiteUrl(gotourl);
		//腾讯微博
		final Platform tencentweibo = ShareSDK.getPlatform(this, TencentWeibo.NAME);
		if (tencentweibo != null) {
			tencentweibo.setPlatformActionListener(this);
		}
		final Platform.ShareParams tenweibo=new QQ.ShareParams();
		tenweibo.setText(sharecontent+gotourl);
		// The Weibo parameters carry the local file path instead, which is why these two platforms
		// are shared through shareAfterDownload.
		tenweibo.setImagePath(tools.getSharePic());
		tenweibo.setSiteUrl(gotourl);
		//新浪微博
		final Platform sinaWeiboplatform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		if (sinaWeiboplatform!=null) {
			sinaWeiboplatform.setPlatformActionListener(this);
		}
		final Platform.ShareParams sinaWeibosp=new QQ.ShareParams();
		sinaWeibosp.setText(sharecontent+gotourl);
		sinaWeibosp.setImagePath(tools.getSharePic());
		sinaWeibosp.setShareType(40);
		if (sinaWeiboplatform != null) {
			sinaWeiboplatform.SSOSetting(true);
		}
		// 微信
		final Platform wechatplatform = ShareSDK.getPlatform(this,Wechat.NAME);
		if (wechatplatform != null) {
			wechatplatform.setPlatformActionListener(this);
		}
		final Platform.ShareParams wechatsp = new QQ.ShareParams();
		wechatsp.setShareType(4);
		wechatsp.setTitle(sharetitle);
		wechatsp.setText(sharecontent+gotourl);
		wechatsp.setImageUrl(imgurl);
		wechatsp.setUrl(gotourl);

		// 微信朋友圈
		final Platform wechatmo = ShareSDK.getPlatform(this,WechatMoments.NAME);
		if(wechatmo!=null){
			wechatmo.setPlatformActionListener(this);
		}
		final Platform.ShareParams wechatmosp=new QQ.ShareParams();
		wechatmosp.setShareType(4);
		wechatmosp.setTitle(sharetitle);
		wechatmosp.setText(sharecontent+gotourl);
		wechatmosp.setImageUrl(imgurl);
		wechatmosp.setUrl(gotourl);

		classgroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Without a connection only a toast is shown and no share is attempted.
				if (!hasInternetConnected()) {
					CustomToast.showToast(ShopShareActivity.this, R.string.check_connection,1000);;
				}else {
					// Positions match the order of images and classnames; position 2, for example,
					// is the Tencent Weibo cell.
					switch (position) {
					case 0:// QQ好友
						// Any account the platform reports as valid is removed before sharing.
						cancelAccount(qq);
						if (qq != null) {
							qq.share(qqsp);
						}
						try {
							CustomToast.showToast(ShopShareActivity.this, "加载QQ中", 0);
						} catch (Exception e) {
						}
						break;
					case 1:// 微信好友
						cancelAccount(wechatplatform);
						if (wechatplatform!=null) {
							wechatplatform.share(wechatsp);
						}
						CustomToast.showToast(ShopShareActivity.this, "加载微信中", 0);
						break;
					case 2:// 腾讯微博
						cancelAccount(tencentweibo);
						if (tencentweibo != null) {
							shareAfterDownload(tencentweibo, tenweibo);
						}
						CustomToast.showToast(ShopShareActivity.this, "加载微博中", 0);
						break;
					case 3:// 新浪微博
						cancelAccount(sinaWeiboplatform);
						if (sinaWeiboplatform != null) {
							shareAfterDownload(sinaWeiboplatform, sinaWeibosp);
						}
						CustomToast.showToast(ShopShareActivity.this, "加载微博中", 0);
						break;
					case 4:// 微信朋友圈
						cancelAccount(wechatmo);
						if (wechatmo != null) {
							wechatmo.share(wechatmosp);
						}
						CustomToast.showToast(ShopShareActivity.this, "加载朋友圈中", 0);
						break;
					default:
						break;
					}
				}
			}
		});
	}
	/**
	 * 移除平台上已授权的账号
	 */
	private void cancelAccount(Platform platform) {
		// A null platform is skipped, so callers can pass the result of getPlatform without
		// checking it first.
		if (platform != null && platform.isValid()) {
			platform.removeAccount();
		}
	}

	/**
	 * Shares on a new thread that first joins downloadThread, so the local image file is written
	 * before the platform reads it, without blocking the UI thread; if interrupted while waiting
	 * it restores the interrupt flag and skips the share.
	 */
	private void shareAfterDownload(final Platform platform, final Platform.ShareParams sp) {
		new Thread() {
			public void run() {
				try {
					downloadThread.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
				platform.share(sp);
			}
		}.start();
	}

	/** 触屏事件 */
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch the grid does not consume, such as a tap outside it, closes the activity.
		if (this != null) {
			this.finish();
		}
		return super.onTouchEvent(event);
	}
	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only arg1 value 2, set by onError, is handled; obj holds the Throwable, whose type picks
		// the message, and returning false reports the message as not consumed.
		switch (msg.arg1) {
		case 2: // 失败
			if (msg.obj instanceof WechatClientNotExistException) {
				Toast.makeText(this, R.string.wechat_client_inavailable, Toast.LENGTH_SHORT).show();
			} else if (msg.obj instanceof QQClientNotExistException) {
				CustomToast.showToast(this, R.string.qq_client_inavailable, 0);
			} else {
				CustomToast.showToast(this, R.string.share_failor, 0);
			}
			break;
		}
		return false;
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		// Cancelling a share closes the activity without a message.
		if (this != null) {
			this.finish();
		}
	}
	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		// A finished share also closes the activity.
		if (this != null) {
			this.finish();
		}
	}
	@Override
	public void onError(Platform arg0, int arg1, Throwable t) {
		t.printStackTrace();
		// The error toast is posted through ShareSDK's UIHandler to handleMessage instead of being
		// shown here; arg1 2 marks a failure and arg2 carries the action code.
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = arg1;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
		if (this != null) {
			this.finish();
		}
	}

	/**
	 * Adapter for the grid cells, one per entry of images.
	 */
	private class ShareAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return images.length;
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself as the item; getItemId returns 0 for every cell.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView != null && convertView instanceof LinearLayout) {
				holder = (ViewHolder) convertView.getTag();
			}
			// A fresh item view is inflated on each call, and its holder is stored as the view's
			// tag.
			convertView=View.inflate(ShopShareActivity.this,R.layout.discover_share_item, null);
			holder = new ViewHolder();
			holder.classname = (TextView)convertView.findViewById(R.id.classname);
			holder.classimage = (ImageView)convertView.findViewById(R.id.classimage);
			convertView.setTag(holder);
			// position indexes both parallel arrays, so it must stay below their common length of
			// 5.
			holder.classname.setText(classnames[position]);
			holder.classimage.setImageResource(images[position]);
			return convertView;
		}
	}
	/**
	 * Holds the label and icon views of one grid cell.
	 */
	class ViewHolder {
		TextView classname;
		ImageView classimage;
	}
}
