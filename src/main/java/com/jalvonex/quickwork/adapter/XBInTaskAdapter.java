/*
 * Turns a ranked list of users into rows showing a rank number or crown badge, a nickname, a
 * counter value, an avatar and an arrow. The arrow compares each user's rank with the rank stored
 * on the device the last time that row was drawn. Stored ranks sit in a SharedPreferences file
 * named after the Pid that refreshList or addList sets, keyed by user id, and each getView reads
 * the stored value and then overwrites it. The current user, loaded once in the constructor, gets
 * a highlighted row and a non-clickable avatar. Tapping any other user's avatar opens
 * OtherQAActivity for that user.
 */
package com.jalvonex.quickwork.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.bean.XBInTaskListBean;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.user.OtherQAActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.CircleImageView;
import com.jalvonex.quickwork.view.ImgCounterView;

import java.util.ArrayList;
import java.util.List;

public class XBInTaskAdapter extends BaseAdapter {
	private List<XBInTaskListBean> mDataList = new ArrayList<XBInTaskListBean>();
	private BitmapUtils bitmapUtils;
	private LayoutInflater inflater;
	private Context context;
	private int screenWidth;
	int imgWight, imgHight;
	private String Pid;
	private UserConfigManager dao;
	private User user;

	public XBInTaskAdapter(Context c, int screenWidth) {
		bitmapUtils = BitmapHelp.getBitmapUtils(c);
		bitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		inflater = LayoutInflater.from(c);
		context = c;
		this.screenWidth = screenWidth;
		imgWight = 60;
		// With imgWight fixed at 60, the height is (int)(60 / 57f * 44) = (int)46.3 = 46, so the
		// rank badge is sized 60 by 46.
		imgHight = (int) (imgWight / 57f * 44);
		dao = UserConfigManager.getInstance(c);
		// The current user is read only here and never re-read in this class, so the highlighting
		// and click checks use the user who was current when the adapter was built.
		user = dao.queryByisCurrent();
	}

	/**
	 * Pid names the preferences file that holds the previous ranks, so it must be set before rows
	 * are drawn; if it is still null, String.valueOf gives the file name "null".
	 */
	public void refreshList(List<XBInTaskListBean> t, String Pid) {
		mDataList = t;
		this.Pid = Pid;
		this.notifyDataSetChanged();
	}

	public void addList(List<XBInTaskListBean> t, String Pid) {
		mDataList.addAll(t);
		this.Pid = Pid;
		this.notifyDataSetChanged();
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

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.xb_item_in_task, null);
			mHolder.flag = (ImageView) convertView.findViewById(R.id.flag);
			mHolder.nickName = (TextView) convertView.findViewById(R.id.nickName);
			mHolder.naoLiValue = (ImgCounterView) convertView.findViewById(R.id.naoli);
			mHolder.ranking = (TextView) convertView.findViewById(R.id.num);
			mHolder.userIcon = (CircleImageView) convertView.findViewById(R.id.userIcon);
			mHolder.itemBox = (RelativeLayout) convertView.findViewById(R.id.item_box);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Always true with the constants set in the constructor; it applies the fixed badge size
		// to every row, including recycled ones.
		if (imgWight > 0 && imgHight > 0) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHolder.ranking.getLayoutParams();
			layoutParams.height = imgHight;
			layoutParams.width = imgWight;
			mHolder.ranking.setLayoutParams(layoutParams);
		}
		final XBInTaskListBean bean = mDataList.get(position);

		mHolder.nickName.setTag(bean);
		// Each Pid gets its own preferences file, so ranks remembered for one list never affect
		// another.
		SharedPreferences sPreferences = context.getSharedPreferences(new StringBuilder(String.valueOf(Pid)).toString(), Context.MODE_APPEND);
		SharedPreferences.Editor editor = sPreferences.edit();

		// No stored rank means this user is seen for the first time under this Pid: the current
		// rank is saved and a flat arrow is shown.
		if (sPreferences.getString(bean.P_Id, "") == null || sPreferences.getString(bean.P_Id, "").equals("")) {

			editor.putString(bean.P_Id, new StringBuilder(String.valueOf(bean.ranking)).toString()).commit();
			mHolder.flag.setImageResource(R.drawable.arrow_flat);
			// P_brains must parse as an int here. Crowns go only to ranks 1 to 3 with a positive
			// value, so rank 1 with "0" shows the plain text "1" on a transparent background.
			if (bean.ranking == 1 && Integer.parseInt(bean.P_brains) > 0) {
				mHolder.ranking.setText("");
				mHolder.ranking.setBackgroundResource(R.drawable.king1);
			} else if (bean.ranking == 2 && Integer.parseInt(bean.P_brains) > 0) {
				mHolder.ranking.setText("");
				mHolder.ranking.setBackgroundResource(R.drawable.king2);
			} else if (bean.ranking == 3 && Integer.parseInt(bean.P_brains) > 0) {
				mHolder.ranking.setText("");
				mHolder.ranking.setBackgroundResource(R.drawable.king3);
			} else {
				mHolder.ranking.setText(new StringBuilder(String.valueOf(bean.ranking)).toString());
				mHolder.ranking.setBackgroundResource(R.drawable.transparent_img);
			}
		} else {
			// A lower number is a better rank: a stored 5 and a current 3 gives beforeRank >
			// curRank, so the up arrow is shown.
			int beforeRank = Integer.parseInt(sPreferences.getString(bean.P_Id, ""));
			int curRank = bean.ranking;
			if (beforeRank > curRank) {
				mHolder.flag.setImageResource(R.drawable.arrow_up);// 涨
			} else if (beforeRank < curRank) {
				mHolder.flag.setImageResource(R.drawable.arrow_down);// 跌
			} else {
				mHolder.flag.setImageResource(R.drawable.arrow_flat);
			}
			if (bean.ranking == 1 && Integer.parseInt(bean.P_brains) > 0) {
				mHolder.ranking.setText("");
				mHolder.ranking.setBackgroundResource(R.drawable.king1);
			} else if (bean.ranking == 2 && Integer.parseInt(bean.P_brains) > 0) {
				mHolder.ranking.setText("");
				mHolder.ranking.setBackgroundResource(R.drawable.king2);
			} else if (bean.ranking == 3 && Integer.parseInt(bean.P_brains) > 0) {
				mHolder.ranking.setText("");
				mHolder.ranking.setBackgroundResource(R.drawable.king3);
			} else {
				mHolder.ranking.setText(new StringBuilder(String.valueOf(bean.ranking)).toString());
				mHolder.ranking.setBackgroundResource(R.drawable.transparent_img);
			}
			// Saved only after the comparison. When the same row is drawn again while scrolling,
			// the stored and current ranks are equal, so the arrow turns flat until the rank
			// changes.
			editor.putString(bean.P_Id, new StringBuilder(String.valueOf(curRank)).toString()).commit();
		}

		// Highlights the current user's row. With no current user, no row is highlighted, as in
		// the click handler.
		if (user != null && user.getUserId().equals(bean.P_Id)) {
			mHolder.itemBox.setBackgroundColor(context.getResources().getColor(R.color.my_item_bg));
		} else {
			mHolder.itemBox.setBackgroundColor(context.getResources().getColor(R.color.transparent1));
		}
		if (bean.P_alias != null && bean.P_alias.length() > 3) {
			// This writes into the bean itself, and a value that is already cut stays the same:
			// "abcdef" becomes "abc...", and cutting "abc..." gives "abc..." again.
			bean.P_alias = bean.P_alias.substring(0, 3) + "...";
		}
		mHolder.nickName.setText(bean.P_alias);
		// When P_brains is null the counter is not updated, so a recycled row keeps the value it
		// showed before.
		if (bean.P_brains != null) {
			mHolder.naoLiValue.setStore(bean.P_brains);
		}

		// With no photo, display is not called and the recycled icon view is not reset.
		if (bean.P_photo != null) 
			bitmapUtils.display(mHolder.userIcon, StringUtil.BigConvertSmall(StringUtil.replaceSpace(bean.P_photo)));
		
		// A new listener is set on every bind so that it captures this position's bean, not the
		// bean the recycled view showed before.
		mHolder.userIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Logs a statistics event, then passes the row's id both as "userID" and as
				// "other_m_id".
				if (user != null && !bean.P_Id.equals(user.getUserId())) {
					StatService.onEvent(context, "xbList_rank_head", "学霸列表排名-头像点击");
					Intent intent = new Intent(context, OtherQAActivity.class);
					intent.putExtra("isXB", true);
					intent.putExtra("userID", bean.P_Id);
					intent.putExtra("other_m_id", bean.P_Id);
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches the child views of one inflated row so they are looked up only once.
	 */
	class ViewHolder {
		private TextView nickName;
		private TextView xbLevel;
		private TextView ranking;
		private ImgCounterView naoLiValue;
		private CircleImageView userIcon;
		private ImageView breakRecord;
		private ImageView flag;
		private RelativeLayout itemBox;
	}
}
