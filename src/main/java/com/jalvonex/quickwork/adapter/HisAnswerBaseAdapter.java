/*
 * Shows a list of answer records, each with text, time, acceptance state, reward and an optional
 * picture. Callers fill it through add and empty it through clearAll, and both refresh the list.
 * getView binds one HisMyAnswer per row through a cached ViewHolder. A shared click listener uses
 * the row position stored in the picture's tag to open that picture full size.
 */
package com.jalvonex.quickwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.HisMyAnswer;
import com.jalvonex.quickwork.ui.ImageDetailActivity;
import com.jalvonex.quickwork.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 回答内容
 */
public class HisAnswerBaseAdapter extends BaseAdapter {
	private Context mContext;
	private List<HisMyAnswer> mLists;
	/**
	 * Holds whichever answer getView bound last; it is reassigned on every call and carries no
	 * per-row state.
	 */
	HisMyAnswer myAnswer;
	private BitmapUtils bitmapUtils;

	public HisAnswerBaseAdapter(Context context, BitmapUtils bitmapUtils) {
		mContext = context;
		mLists = new ArrayList<HisMyAnswer>();
		this.bitmapUtils = bitmapUtils;
	}

	/**
	 * Appends to the current items rather than replacing them; the notify call makes the list
	 * redraw.
	 */
	public void add(List<HisMyAnswer> mLists) {
		this.mLists.addAll(mLists);
		notifyDataSetChanged();
	}

	@Override
	public boolean isEmpty() {
		// True only when the backing list exists and has no items.
		return mLists != null && mLists.isEmpty();
	}

	public void clearAll() {
		mLists.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself; callers use get to obtain the answer object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public HisMyAnswer get(int position) {
		return mLists.get(position);
	}

	class ViewHolder {
		TextView text_name;// 被采纳|等待提问者采纳
		TextView text_content;// 回复内容
		TextView text_time;// 时间
		ImageView img_photo;// 图片
		ImageView img_accept;// 是否采纳
		TextView text_getofferct;// 获得魔豆
		ImageView img_medal;// 奖章
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a LinearLayout convertView is treated as carrying a ViewHolder tag; any other view
		// triggers a fresh inflation.
		if (convertView != null && convertView instanceof LinearLayout) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(mContext,
					R.layout.his_uc_my_answer_list_item, null);
			holder = new ViewHolder();
			holder.img_accept = (ImageView) convertView
					.findViewById(R.id.img_accept);
			holder.text_name = (TextView) convertView
					.findViewById(R.id.text_name);
			holder.text_content = (TextView) convertView
					.findViewById(R.id.text_content);
			holder.text_time = (TextView) convertView
					.findViewById(R.id.text_time);
			holder.img_photo = (ImageView) convertView
					.findViewById(R.id.img_photo);
			holder.text_getofferct = (TextView) convertView
					.findViewById(R.id.text_getofferct);
			holder.img_medal = (ImageView) convertView
					.findViewById(R.id.img_medal);
			// The listener is attached once per inflated view; the row it acts on comes from the
			// tag set on each bind.
			holder.img_photo.setOnClickListener(listener);
			convertView.setTag(holder);
		}
		myAnswer = mLists.get(position);
		holder.text_content.setText(myAnswer.getP_abody());
		holder.text_time.setText(myAnswer.getP_time());
		holder.img_photo.setTag(position);
		// "1" marks an accepted answer, which shows the reward line and the medal.
		if (myAnswer.getP_isaccpt().equals("1")) {// 采纳
			holder.text_name.setText("回答被采纳");
			holder.img_accept.setImageResource(R.drawable.dg1);
			holder.text_getofferct.setVisibility(View.VISIBLE);
			holder.img_medal.setVisibility(View.VISIBLE);
			// p_redbean and p_offerct must parse as integers. With offerct 10 and redbean 5 the
			// text shows a total of 15, of which 5 came from the red packet.
			if (Integer.valueOf(myAnswer.getP_redbean()) > 0) {
				holder.text_getofferct.setText("奖"
						+ (Integer.valueOf(myAnswer.getP_offerct()) + Integer
								.valueOf(myAnswer.getP_redbean()))
						+ "魔豆(含红包" + myAnswer.getP_redbean() + "魔豆)");
			} else {
				holder.text_getofferct.setText("奖" + myAnswer.getP_offerct()
						+ "魔豆");
			}
		} else if (myAnswer.getP_isaccpt().equals("0")) {// 未采纳
			holder.text_name.setText("等待提问者采纳");
			holder.text_getofferct.setVisibility(View.GONE);
			holder.img_medal.setVisibility(View.GONE);
			holder.img_accept.setImageResource(R.drawable.wh);
		} else if (myAnswer.getP_isaccpt().equals("-1")) {
			holder.text_name.setText("提问者已采纳");
			holder.text_getofferct.setVisibility(View.GONE);
			holder.img_medal.setVisibility(View.GONE);
			holder.img_accept.setImageResource(R.drawable.dg1);
		}
		// Only the exact empty string hides the picture. The thumbnail loads the converted URL,
		// while a click opens the unconverted one.
		if (myAnswer.getP_apic().equals("")) {
			holder.img_photo.setVisibility(View.GONE);
		} else {
			holder.img_photo.setVisibility(View.VISIBLE);
			bitmapUtils.display(holder.img_photo,
					StringUtil.BigConvertSmall(myAnswer.getP_apic()));
		}
		return convertView;
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the position bound in getView.
			int position = Integer.valueOf(v.getTag().toString());
			switch (v.getId()) {
			case R.id.img_photo:
				Intent imgIntent = new Intent(mContext,
						ImageDetailActivity.class);
				imgIntent.putExtra("IMAGE_URL",
						mLists.get(position).getP_apic());
				mContext.startActivity(imgIntent);
				break;
			default:
				break;
			}
		}
	};
}
