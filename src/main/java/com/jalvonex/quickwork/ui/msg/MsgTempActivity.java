/*
 * Works as a launch screen that shows a loading animation and then forwards to another screen. If
 * there is no current user it opens the login screen and closes. If the intent carries a push
 * message, its content goes to MsgReceiveUtil and the screen closes. Otherwise the "command" extra
 * decides: an empty command closes the screen, and codes "010031" and "010027" ask the server
 * which team screen to open. Both finish() and onDestroy() stop the animation.
 */
package com.jalvonex.quickwork.ui.msg;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.im.MsgReceiveUtil;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.LoginActivity;
import com.jalvonex.quickwork.ui.studygod.InTaskXBListActivity;
import com.jalvonex.quickwork.ui.studygod.PromotionResultActivity;
import com.jalvonex.quickwork.util.CustomToast;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作用：有推送消息时交给消息接收处理，否则按命令进入学霸组队界面
 * 
 */
public class MsgTempActivity extends ActivitySupport {

	/**
	 * Current user from UserConfigManager; a null result sends the user to LoginActivity.
	 */
	private User muser;
	private ImageView animaotionImageView;

	AnimationDrawable animationDrawable;

	private String command;
	private String allMsg;
	private String fromType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_action_layout);

		animaotionImageView = (ImageView) this
				.findViewById(R.id.loadingImageView);
		animationDrawable = (AnimationDrawable) animaotionImageView
				.getBackground();
		// The animation starts at once, before the user check, so it also runs briefly on the path
		// that opens login.
		animationDrawable.start();

		muser = UserConfigManager.getInstance(this).queryByisCurrent();
		// finish() does not return from onCreate, so return here keeps handleIntent from running
		// after the login screen is started.
		if (null == muser) {
			Intent in = new Intent(MsgTempActivity.this, LoginActivity.class);
			startActivity(in);
			finish();
			return;
		}
		this.handleIntent();
	}

	private void handleIntent() {
		Intent lastIntent = this.getIntent();
		command = lastIntent.getStringExtra("command");

		MiPushMessage message = (MiPushMessage) lastIntent
				.getSerializableExtra("key_message");

		// With a push payload present, its content goes to MsgReceiveUtil.receive with the fixed
		// arguments "3" and "2", and the command is ignored.
		if (null != message) {

			MsgReceiveUtil.receive(message.getContent(), MsgTempActivity.this,
					"3", "2");
			finish();
		} else {

			allMsg = lastIntent.getStringExtra("allMsg");
			fromType = lastIntent.getStringExtra("fromType");

			// A null or empty command closes the screen. A command matching neither code makes no
			// request and is not closed here.
			if (command == null || command.length() == 0) {
				finish();
			} else if (command.equals("010031")) {
				xuebaMsg();
			} else if (command.equals("010027")) {
				xuebaMsg();
			}

		}

	}

	@Override
	public void onDestroy() {
		animationDrawable.stop();
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Stopping the animation here covers every path that calls finish().
		animationDrawable.stop();
		super.finish();
	}

	/**
	 * 组队类消息的获取
	 */
	private void xuebaMsg() {
		// Sends a GET with no parameters. Every outcome ends in finish(): a success opens one of
		// two screens, and a failure shows the same "加载失败" toast.
		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.send(HttpRequest.HttpMethod.GET,
				"http://homework.example/Super/Home/SuperEnter", null,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;

						try {
							JSONObject ob = new JSONObject(result);
							// Only a "1-001" status leads on; any other status shows a toast and
							// closes this screen.
							if ("1-001".equals(ob.getString("status"))) {

								// A result of 1 opens InTaskXBListActivity; any other integer
								// opens PromotionResultActivity.
								if (ob.getInt("result") == 1) {
									Intent intent = new Intent(
											MsgTempActivity.this,
											InTaskXBListActivity.class);
									startActivity(intent);
								} else {
									Intent intent = new Intent(
											MsgTempActivity.this,
											PromotionResultActivity.class);
									startActivity(intent);
								}

								finish();

							} else {
								CustomToast.showToast(MsgTempActivity.this, "加载失败",
										Toast.LENGTH_SHORT);
								finish();
							}

						} catch (JSONException e) {
							// Unparsable JSON, or a missing "status" or "result", ends up here.
							CustomToast.showToast(MsgTempActivity.this, "加载失败",
									Toast.LENGTH_SHORT);
							finish();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network or HTTP failure gets the same toast and close as a bad status.
						CustomToast.showToast(MsgTempActivity.this, "加载失败",
								Toast.LENGTH_SHORT);
						finish();
					}
				});
	}
}
