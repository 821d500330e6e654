/*
 * Shows a list of users, either someone's followers or the people they follow, with each row
 * holding an avatar, a name, a level icon and a follow/unfollow button. Data enters through
 * refresh, and getView binds each row from the shared list. A tap on the avatar opens that user's
 * page. A tap on the button checks the network, then posts a follow or unfollow request. A
 * successful response flips the row's follow flag and redraws the list, which updates the button
 * label.
 */
package com.jalvonex.quickwork.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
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
import com.jalvonex.quickwork.bean.MyAttations;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.user.OtherQAActivity;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherAttationOrFansAdapter extends BaseAdapter {

	private static final String TAG = "MyFansAdapter";
	private ActivitySupport context;
	private BitmapUtils bitmapUtils;
	private List<MyAttations> mDataList;
	private ActivitySupport activitySupport;
	private User user;
	/**
	 * Chooses which pair of analytics event names addOrCancleAttaion reports: the fans-list pair
	 * or the following-list pair.
	 */
	private boolean isFans;
	// 关注按钮上的小图片
	private Drawable drawable;
	/**
	 * drawable goes with the unfollow label and drawable2 with the follow label.
	 */
	private Drawable drawable2;

	public OtherAttationOrFansAdapter(ActivitySupport context,
			BitmapUtils bitmapUtils, Boolean isFans) {
		this.context = context;
		this.bitmapUtils = bitmapUtils;
		bitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);
		mDataList = new ArrayList<MyAttations>();
		this.activitySupport = activitySupport;
		// The current user is read once, here, and getView compares every row's id against it.
		user = UserConfigManager.getInstance(context).queryByisCurrent();
		drawable = context.getResources().getDrawable(R.drawable.attention);
		// setCompoundDrawables draws a drawable with the bounds it already has, so both icons get
		// bounds from their minimum size before use.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		drawable2 = context.getResources().getDrawable(R.drawable.attention_2);
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
				drawable2.getMinimumHeight());
		this.isFans = isFans;

	}

	/**
	 * With isRefresh true the list is replaced, and with false the new items are appended. A null
	 * or empty list adds nothing, so refresh(null, true) just empties the list.
	 */
	public void refresh(List<MyAttations> mDataList, boolean isRefresh) {
		if (isRefresh) {
			this.mDataList.clear();
		}
		if (mDataList != null && mDataList.size() > 0) {
			this.mDataList.addAll(mDataList);
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns true only if the active network is connected or connecting. When there is no
	 * network, or no connectivity service, it shows a toast itself and returns false.
	 */
	public boolean hasInternetConnected() {
		boolean connected = false;

		ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(context.CONNECTIVITY_SERVICE);
		if (conn != null) {
			NetworkInfo workInfo = conn.getActiveNetworkInfo();
			if (workInfo != null && workInfo.isConnectedOrConnecting()) {
				return true;
			}
		}
		CustomToast.showToast(context, R.string.check_connection,
				Toast.LENGTH_SHORT);

		return connected;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;
		// Rows are recycled: a new layout is inflated and injected only when there is no view to
		// reuse. Otherwise the holder stored in the tag is used again.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.uc_my_fans_item, null);
			ViewUtils.inject(mHolder, convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final MyAttations bean = mDataList.get(position);
		int lev;
		// If the level is missing or not a number, it falls back by position: position 4 gets
		// level 1 and position 5 gets level 2.
		try {
			lev = Integer.parseInt(bean.getP_level());

		} catch (Exception e) {
			if (position % 2 == 0) {
				lev = 1;
			} else {
				lev = 2;
			}
		}
		// The icon's drawable level is one below the user level, so level 3 selects level-list
		// index 2.
		mHolder.iv_rankpage.getDrawable().setLevel(lev - 1);

		// Spaces in the photo URL are encoded as %20 before the URL passes through
		// StringUtil.BigConvertSmall.
		String url = bean.getP_photo().replaceAll(" ", "%20");
		bitmapUtils.display(mHolder.iv_fans_header,
				StringUtil.BigConvertSmall(url));

		// p_attr 1 means the current user already follows this person, so the button offers to
		// unfollow. addOrCancleAttaion later reads this label to choose the request type, so the
		// label and p_attr must stay in step.
		if (bean.getP_attr() == 1) {
			mHolder.bt_cancle_attent.setText(R.string.cannel_attation);
			mHolder.bt_cancle_attent.setCompoundDrawables(drawable, null, null,
					null);
		} else {
			mHolder.bt_cancle_attent.setText(R.string.add_attation);
			mHolder.bt_cancle_attent.setCompoundDrawables(drawable2, null,
					null, null);
		}

		// Both ids are compared as strings. The button is hidden on the current user's own row.
		if (new StringBuilder(String.valueOf(bean.getP_uId())).toString()
				.equals(user.getUserId())) {

			mHolder.bt_cancle_attent.setVisibility(View.GONE);

		} else {
			mHolder.bt_cancle_attent.setVisibility(View.VISIBLE);
		}

		mHolder.tv_fans_name.setText(bean.getP_alias());

		mHolder.iv_fans_header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Opens a profile only when both ids are present and the row is not the current
				// user.
				if (!StringUtil.empty(bean.getP_uId())
						&& !StringUtil.empty(user)
						&& !StringUtil.empty(user.getUserId())) {
					if (!user.getUserId().equals(String.valueOf(bean.getP_uId()))) {// 判断当前用户是否是自己
						otherOnclick(bean.getP_uId());
					}
				}
			}
		});
		mHolder.bt_cancle_attent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (hasInternetConnected()) {
					addOrCancleAttaion(bean.getP_uId(), view, position);
				}

			}
		});

		return convertView;
	}

	
	private void otherOnclick(String otherMid){
		Intent intent=new Intent(context,OtherQAActivity.class);
		intent.putExtra("other_m_id",
				new StringBuilder(String.valueOf(otherMid)).toString());
		context.startActivity(intent);
	}
	
	

	/**
	 * The request type comes from the button's current label: type 1 means unfollow and type 0
	 * means follow. Both the type and the target id are sent as POST body fields.
	 */
	private void addOrCancleAttaion(String otherMid, final View view,
			final int position) {
		int typeTo;
		String text = ((Button) view).getText() + "";
		if (text.equals(context.getString(R.string.cannel_attation))) {
			typeTo = 1;// 取消关注
			if (isFans) {
				StatService.onEvent(context, "otherFans_cancel_attention_id",
						"他的粉丝-取消关注	");
			} else {
				StatService.onEvent(context, "otherAtten_cancel_attention_id",
						"他的关注-取消关注");
			}
		} else {
			typeTo = 0;// 添加关注
			if (isFans) {
				StatService.onEvent(context, "otherFans_add_attention_id",
						"他的粉丝-添加关注");
			} else {
				StatService.onEvent(context, "otherAtten_add_attention_id",
						"他的关注-添加关注");
			}
		}
		final int current = typeTo;
		// The bean is taken by position when the button is tapped, and the callback changes that
		// same object.
		final MyAttations bean = mDataList.get(position);
		HttpUtils httpTools = HttpUtils.getInstance();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", "" + otherMid);
		params.addBodyParameter("type", "" + typeTo);
		httpTools.send(HttpRequest.HttpMethod.POST,
				"http://api.example/Iteration/User/AttentUser", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// If validateSession rejects the response, the method returns early with
						// no toast and the bean stays as it was.
						if (!context.validateSession(responseInfo.result)) {
							return;
						}
						String string;
						try {
							string = new JSONObject(responseInfo.result)
									.getString("status");
						} catch (JSONException e) {
							CustomToast.showToast(context,
									R.string.fail_operation, Toast.LENGTH_SHORT);
							return;
						}
						// Only status "1-001" counts as success. The bean is updated and the list
						// redrawn, so whichever row shows it gets the new state.
						if (string.equals("1-001")) {
							// A follow request (0) sets p_attr to 1 and an unfollow request (1)
							// sets it to 0. notifyDataSetChanged then redraws the button with the
							// matching label.
							if (current == 0) {
								bean.setP_attr(1);
								CustomToast.showToast(context, R.string.has_add_att,
										Toast.LENGTH_SHORT);
							} else {
								bean.setP_attr(0);
								CustomToast.showToast(context, R.string.has_cannel_att,
										Toast.LENGTH_SHORT);
							}
							notifyDataSetChanged();

						} else {
							CustomToast.showToast(context, R.string.fail_operation,
									Toast.LENGTH_SHORT);
						}

						// Runs after both a success and a failure status.
						view.setClickable(true);
						view.setEnabled(true);
					}

					// A transport failure only shows a toast, so the bean and the button label
					// stay as they were.
					@Override
					public void onFailure(HttpException error, String msg) {
						CustomToast.showToast(context, R.string.fail_operation,
								Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * ViewUtils.inject fills these fields from their annotations, so each id must exist in the
	 * uc_my_fans_item layout.
	 */
	class ViewHolder {
		@ViewInject(R.id.iv_fans_header)
		private CircleImageView iv_fans_header;

		@ViewInject(R.id.tv_fans_name)
		private TextView tv_fans_name;

		@ViewInject(R.id.iv_rankpage)
		private ImageView iv_rankpage; // 等级

		@ViewInject(R.id.iv_isornotxueba)
		private ImageView iv_isornotxueba;// 是否是学霸

		@ViewInject(R.id.bt_cancle_attent)
		private Button bt_cancle_attent;// 取消关注
	}

}
