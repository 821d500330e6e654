/*
 * Turns a list of users found by a rival search into rows showing a shortened nickname, the user's
 * manifesto text and an avatar. The level view is hidden on every row. refreshList replaces the
 * backing list and addList appends to it, and both ask the list view to redraw. The first row is
 * highlighted by its position, not by user id. Tapping the avatar of anyone other than the current
 * user logs a statistics event and opens OtherQAActivity for that user.
 */
package com.jalvonex.quickwork.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.SearchRivalBean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.user.OtherQAActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class XBRivalAdapter extends BaseAdapter {
	private List<SearchRivalBean> mDataList = new ArrayList<SearchRivalBean>();
	private BitmapUtils bitmapUtils;
	private LayoutInflater inflater;
	private Context context;
	private int screenWidth;
	int imgWight, imgHight;
	private UserConfigManager dao;
	private User user;

	public XBRivalAdapter(Context c, int screenWidth) {
		bitmapUtils = BitmapHelp.getBitmapUtils(c);
		bitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		inflater = LayoutInflater.from(c);
		context = c;
		this.screenWidth = screenWidth;
		imgWight = (int) ((screenWidth - 20) * 5f / 11);
		imgHight = (int) (imgWight / 44f * 35);
		dao = UserConfigManager.getInstance(c);
		// The current user is read once here and used only in the avatar click check.
		user = dao.queryByisCurrent();

	}

	public void refreshList(List<SearchRivalBean> t) {
		// Keeps the caller's list reference rather than a copy, so a later addList appends into
		// that same list.
		mDataList = t;
		this.notifyDataSetChanged();
	}

	public void addList(List<SearchRivalBean> t) {
		mDataList.addAll(t);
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
		// A new row is inflated only when there is no view to recycle, and its holder is stored as
		// the tag for later reuse.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.xb_item_rival, null);
			convertView.setTag(mHolder);
			mHolder.nickName = (TextView) convertView.findViewById(R.id.nickName);
			mHolder.userLevel = (TextView) convertView.findViewById(R.id.userLevel);
			mHolder.userRival = (TextView) convertView.findViewById(R.id.rival);
			mHolder.userIcon = (CircleImageView) convertView.findViewById(R.id.userIcon);
			mHolder.itemBox = (RelativeLayout) convertView.findViewById(R.id.item_box);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final SearchRivalBean bean = mDataList.get(position);
		mHolder.nickName.setTag(bean);

		// Writes the shortened alias back into the bean, for example "abcdef" becomes "abc...",
		// and cutting it again on a redraw gives the same text.
		if (bean.getP_alias() != null && bean.getP_alias().length() > 3) {
			bean.setP_alias(bean.getP_alias().substring(0, 3) + "...");
		}
		mHolder.nickName.setText(bean.getP_alias());

		// Hidden on every bind, so recycled rows never show a level.
		mHolder.userLevel.setVisibility(View.GONE);
		mHolder.userRival.setText(bean.getP_manifesto());

		// The highlight depends only on position: whichever result comes first gets the my_item_bg
		// colour, and every other row gets transparent1.
		if (position == 0) {
			mHolder.itemBox.setBackgroundColor(context.getResources().getColor(R.color.my_item_bg));
		} else {
			mHolder.itemBox.setBackgroundColor(context.getResources().getColor(R.color.transparent1));
		}
		// With no photo, the recycled icon view keeps whatever image it showed before.
		if (bean.getP_photo() != null) {
			bitmapUtils.display(mHolder.userIcon, StringUtil.BigConvertSmall(StringUtil.replaceSpace(bean.P_photo)));
		}

		// A new listener is set on every bind so that it captures this position's bean.
		mHolder.userIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With no current user the tap does nothing; otherwise the row's id is passed both
				// as "userID" and as "other_m_id".
				if (user != null && !bean.P_Id.equals(user.getUserId())) {
					StatService.onEvent(context, "xbList_manifesto_head", "学霸列表宣言-头像点击");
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
		private TextView userLevel;
		private TextView userRival;
		private CircleImageView userIcon;
		private RelativeLayout itemBox;
	}
}
