/*
 * Shows the current user's answers from a MyAnswerResp. Each row shows the answer text, its time,
 * its adoption state and, when it was adopted, the reward. Tapping the answer image opens the full
 * picture; the row position stored in the image view's tag selects the answer.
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
import com.jalvonex.quickwork.bean.Answer;
import com.jalvonex.quickwork.bean.MyAnswerResp;
import com.jalvonex.quickwork.ui.ImageDetailActivity;
import com.jalvonex.quickwork.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * package_name:com.jalvonex.quickwork.adapter
 * 
 */
public class AnswerBaseAdapter extends BaseAdapter {

	private Context mContext;
	private List<Answer> mLists;
	private BitmapUtils bitmapUtils;
	/**
	 * Holds whichever row was bound last and is overwritten on each getView; the click listener
	 * reads mLists by tag instead.
	 */
	private Answer answer;
	private MyAnswerResp myAnswerResp;

	public AnswerBaseAdapter(Context context, BitmapUtils bitmapUtils) {
		this.mContext = context;
		this.mLists = new ArrayList<Answer>();
		this.myAnswerResp = new MyAnswerResp();

		this.bitmapUtils = bitmapUtils;
	}

	public void add(MyAnswerResp mLists) {
		// Replaces the rows with the response's own list object rather than appending, so a later
		// clearAll empties that same list.
		this.mLists = mLists.result.list;
		notifyDataSetChanged();
	}

	@Override
	public boolean isEmpty() {
		return (mLists != null) && mLists.isEmpty();
	}

	public void clearAll() {
		this.mLists.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the Answer, and getItemId returns 0 for every row;
		// callers use get for the data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public Answer get(int position) {
		return mLists.get(position);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View mView;
		ViewHolder mHolder;
		// A recycled view is reused only when it is a LinearLayout; otherwise a new row is
		// inflated and its holder is filled with findViewById.
		if (convertView != null && convertView instanceof LinearLayout) {
			mView = convertView;
			mHolder = (ViewHolder) mView.getTag();
		} else {
			mView = View.inflate(mContext, R.layout.uc_my_answer_list_item,
					null);
			mHolder = new ViewHolder();

			mHolder.img_accept = (ImageView) mView
					.findViewById(R.id.img_accept);// 采纳状态
			mHolder.text_name = (TextView) mView.findViewById(R.id.text_name);// 采纳状态说明
			mHolder.text_content = (TextView) mView
					.findViewById(R.id.text_content);// 回答内容
			mHolder.text_time = (TextView) mView.findViewById(R.id.text_time);// 回答的时间
			mHolder.img_photo = (ImageView) mView.findViewById(R.id.img_photo);// 回答的图片
			mHolder.text_getofferct = (TextView) mView
					.findViewById(R.id.text_getofferct);// 获得多少魔豆
			mHolder.img_medal = (ImageView) mView.findViewById(R.id.img_medal);// 奖励

			// The listener is attached once at inflation; the position tag it reads is refreshed
			// on every bind.
			mHolder.img_photo.setOnClickListener(listener);

			mView.setTag(mHolder);
		}
		answer = mLists.get(position);
		mHolder.text_content.setText(answer.P_body);
		mHolder.text_time.setText(answer.P_time);

		mHolder.img_photo.setTag(position);
		// A positive P_adopt marks an adopted answer and shows the reward; with a red-packet part
		// the total is added, e.g. offer 10 and system 5 give "奖15魔豆(含红包5魔豆)".
		if (answer.P_adopt > 0) {
			mHolder.text_name.setText("回答被采纳");

			mHolder.img_accept.setImageResource(R.drawable.dg1);

			mHolder.text_getofferct.setVisibility(View.VISIBLE);
			mHolder.img_medal.setVisibility(View.VISIBLE);
			if (Integer.valueOf(answer.P_systemvalue) > 0) {
				mHolder.text_getofferct.setText("奖"
						+ (Integer.valueOf(answer.P_offervalue) + Integer
								.valueOf(answer.P_systemvalue)) + "魔豆(含红包"
						+ answer.P_systemvalue + "魔豆)");
			} else
				mHolder.text_getofferct.setText("奖" + answer.P_offervalue
						+ "魔豆");
		} else if (answer.P_adopt == 0) {
			mHolder.text_name.setText("等待提问者采纳");
			mHolder.text_getofferct.setVisibility(View.GONE);
			mHolder.img_medal.setVisibility(View.GONE);
			mHolder.img_accept.setImageResource(R.drawable.wh);
		} else if (answer.P_adopt < 0) {
			mHolder.text_name.setText("提问者已采纳");
			mHolder.text_getofferct.setVisibility(View.GONE);
			mHolder.img_medal.setVisibility(View.GONE);
			mHolder.img_accept.setImageResource(R.drawable.dg1);
		}
		// An empty picture hides the image; otherwise the small version is shown, while a tap
		// opens the full P_pic.
		if (answer.P_pic.equals("")) {
			mHolder.img_photo.setVisibility(View.GONE);
		} else {
			mHolder.img_photo.setVisibility(View.VISIBLE);
			bitmapUtils.display(mHolder.img_photo,
					StringUtil.BigConvertSmall(answer.P_pic));
		}
		return mView;
	}

	class ViewHolder {
		ImageView img_accept, img_medal;
		ImageView img_photo;
		TextView text_name;
		TextView text_time;
		TextView text_getofferct;
		TextView text_content;

	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int tag = Integer.valueOf(v.getTag().toString());
			switch (v.getId()) {
			case R.id.img_photo:
				Intent imgIntent = new Intent(mContext,
						ImageDetailActivity.class);
				imgIntent.putExtra("IMAGE_URL", mLists.get(tag).P_pic);
				mContext.startActivity(imgIntent);
				break;

			default:
				break;
			}

		}
	};
}
