/*
 * Shows a ranked list of users and their scores from one UpGreadResultBean. refreshList or addList
 * numbers the incoming entries by their arrival order, sorts them with the bean's own ordering,
 * and swaps the sorted list in. getView then binds each row, reading the result-wide P_breakRecord
 * flag from the stored bean and comparing each row's P_Id with the user loaded at construction to
 * mark that user's own row. The list starts empty, so no row is bound before one of the two update
 * calls has stored bigBean.
 */
package com.jalvonex.quickwork.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.UpGreadResultBean;
import com.jalvonex.quickwork.bean.UpGreadResultListBean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.CircleImageView;
import com.jalvonex.quickwork.view.ImgCounterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpGreadResultAdapter extends BaseAdapter {
	private List<UpGreadResultListBean> mDataList = new ArrayList<UpGreadResultListBean>();
	private BitmapUtils bitmapUtils;
	private LayoutInflater inflater;
	private Context context;
	private int screenWidth;
	/**
	 * Whole result last passed to refreshList or addList; getView reads its P_breakRecord for
	 * every row.
	 */
	private UpGreadResultBean bigBean;
	/**
	 * Current user, looked up once in the constructor; it may be null, and each comparison with it
	 * checks for that first.
	 */
	private User user;
	private UserConfigManager dao;
	/**
	 * Fixed size of the rank badge: 60 wide and (int)(60f / 57 * 44) = (int)46.3 = 46 high,
	 * keeping a 57:44 proportion.
	 */
	int imgWight;
	int imgHight;

	public UpGreadResultAdapter(Context context, int screenWith) {
		this.bitmapUtils = BitmapHelp.getBitmapUtils(context);
		// The default head image stands in both while a photo loads and when loading fails.
		bitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

		inflater = LayoutInflater.from(context);
		this.context = context;
		this.screenWidth = screenWith;
		imgWight = 60;
		imgHight = (int) ((float) imgWight / 57 * 44);
		dao = UserConfigManager.getInstance(context);
		user = dao.queryByisCurrent();
	}

	/**
	 * Ranks come from the server order before sorting, so a row keeps the place it arrived in: the
	 * third entry received still shows 3 wherever the sort moves it. The passed list itself is
	 * stored and mutated, not copied.
	 */
	public void refreshList(UpGreadResultBean result) {
		this.bigBean = result;
		for (int i = 0; i < result.P_userInfo.size(); i++) {
			UpGreadResultListBean reRankBean = result.P_userInfo.get(i);
			reRankBean.ranking = i + 1;
		}
		Collections.sort(result.P_userInfo);
		this.mDataList = result.P_userInfo;
		notifyDataSetChanged();
	}

	/**
	 * Behaves exactly like refreshList: the new result replaces the old rows rather than being
	 * appended to them.
	 */
	public void addList(UpGreadResultBean result) {
		this.bigBean = result;
		for (int i = 0; i < result.P_userInfo.size(); i++) {
			UpGreadResultListBean reRankBean = result.P_userInfo.get(i);
			reRankBean.ranking = i + 1;
		}
		Collections.sort(result.P_userInfo);
		this.mDataList = result.P_userInfo;
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder mHolder;
		// A fresh row is inflated without a parent and its views are cached in its tag; a recycled
		// row reuses that holder.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.xb_item_up_grade, null);
			mHolder.breakRecord = (ImageView) convertView
					.findViewById(R.id.break_record);
			mHolder.nickName = (TextView) convertView
					.findViewById(R.id.nickName);
			mHolder.naoLiValue = (ImgCounterView) convertView
					.findViewById(R.id.naoli);
			mHolder.ranking = (TextView) convertView.findViewById(R.id.num);
			mHolder.userIcon = (CircleImageView) convertView
					.findViewById(R.id.userIcon);
			mHolder.itemBox = (RelativeLayout) convertView
					.findViewById(R.id.item_box);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// Both sizes are positive here, so every bound row gets the 60x46 badge.
		if (imgWight > 0 && imgHight > 0) {
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mHolder.ranking
					.getLayoutParams();
			param.height = imgHight;
			param.width = imgWight;
			mHolder.ranking.setLayoutParams(param);
		}
		final UpGreadResultListBean bean = mDataList.get(position);
		// 设置标签
		mHolder.nickName.setTag(bean);
		// Names longer than three characters are cut in the bean itself, e.g. "abcdef" becomes
		// "abc..."; that text is still longer than three but cuts to the same result, so rebinding
		// leaves it unchanged.
		if (bean.P_alias != null && bean.P_alias.length() > 3) {
			bean.P_alias = bean.P_alias.substring(0, 3) + "...";
		}
		mHolder.nickName.setText(bean.P_alias);
		if (bean.P_photo != null) {
			bitmapUtils.display(mHolder.userIcon,
					StringUtil.BigConvertSmall(StringUtil
							.replaceSpace(bean.P_photo)));
		}
		// Shown only when the result reports a broken record ("1") and this row is the current
		// user's; otherwise it is hidden so a recycled row loses it. bigBean.P_breakRecord must be
		// non-null.
		if (bigBean.P_breakRecord.equals("1")
				&& user != null && bean.P_Id.equals(user.getUserId())) {
			mHolder.breakRecord.setVisibility(View.VISIBLE);
		} else {
			mHolder.breakRecord.setVisibility(View.GONE);
		}
		if (bean.P_brains != null) {
			mHolder.naoLiValue.setStore(bean.P_brains);
		}
		// Ranks 1 to 3 get a crown image instead of the number, but only with a positive score;
		// Integer.parseInt needs P_brains to be a numeric string. A first-place row with score 0
		// shows "1" on a transparent background, which also clears any crown left on a recycled
		// row.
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
			mHolder.ranking.setText(String.valueOf(bean.ranking));
			mHolder.ranking.setBackgroundResource(R.drawable.transparent_img);
		}
		// Both branches set the background so a recycled row never keeps another row's highlight.
		if(user != null && user.getUserId().equals(bean.P_Id)){
			mHolder.itemBox.setBackgroundColor(context.getResources().getColor(R.color.my_item_bg));
		}else{
			mHolder.itemBox.setBackgroundColor(context.getResources().getColor(R.color.transparent1));
		}
		return convertView;
	}

	/**
	 * Views of one row, cached in the row's tag.
	 */
	class ViewHolder {
		private ImageView breakRecord;
		private TextView nickName;
		private TextView ranking;
		private ImgCounterView naoLiValue;
		private ImageView flag;
		private CircleImageView userIcon;
		private RelativeLayout itemBox;
	}

}
