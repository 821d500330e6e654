/*
 * Backs the answer list on another user's question-detail screen. Rows are built, tagged with
 * their position and routed through one shared click listener. Answer pictures use a loader built
 * here, and the accepted badge hides only for "0". Each click reads the current user from
 * UserConfigManager. That user decides whether a profile opens and which discussion mode starts,
 * and the discussion is launched for a result with request code 4.
 */
package com.jalvonex.quickwork.adapter;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.HisAnswerBean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ImageDetailActivity;
import com.jalvonex.quickwork.ui.question.HisChatActivity;
import com.jalvonex.quickwork.ui.question.HisOtherQuesDetailActivity;
import com.jalvonex.quickwork.ui.user.OtherQAActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 他人提问页详细
 */
public class HisOtherQuesDetailAdapter extends BaseAdapter {

	private HisOtherQuesDetailActivity context;
	private List<HisAnswerBean> mList;
	private BitmapUtils bitmapUtils;

	private String qid;
	private String tiwen_pid;//提问人pid
	private BitmapUtils headerBitmapUtils;

	/**
	 * Loader for answer pictures built in the constructor, so pictures show image_default while
	 * loading and on failure.
	 */
	private BitmapUtils biUtils;

	public HisOtherQuesDetailAdapter(HisOtherQuesDetailActivity activity, BitmapUtils bitmapUtil,
                                     String qid, String pid) {
		this.context = activity;
		this.mList = new ArrayList<HisAnswerBean>();
		this.bitmapUtils = bitmapUtil;
		this.qid = qid;
		this.tiwen_pid = pid;
        headerBitmapUtils = BitmapHelp.getBitmapUtils(activity);
        headerBitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
        headerBitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);
        //内容图片
        biUtils = BitmapHelp.getBitmapUtils(activity);
        biUtils.configDefaultLoadingImage(R.drawable.image_default);
        biUtils.configDefaultLoadFailedImage(R.drawable.image_default);
	}


	/**
	 * Appends rather than replaces, then redraws the list.
	 */
	public void add(List<HisAnswerBean> oList) {
		mList.addAll(oList);
		notifyDataSetChanged();
	}

	/*
	 * 检查是否连接上网络
	 * @return boolean
	 */
	public boolean hasInternetConnected() {
		// A null ConnectivityManager leaves connected false, which shows the toast and returns
		// false.
		boolean connected = false;
		ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
		if (conManager != null) {
			NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
				connected = true;
			} else {
				connected = false;
			}
		}
		if (!connected) {
			CustomToast.showToast(context, R.string.check_connection, Toast.LENGTH_SHORT);
		}
		return connected;
	}

	@Override
	public boolean isEmpty() {
		// Returns true only when the list exists and holds no answers.
		return mList != null && mList.isEmpty();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift after clearAll.
		return position;
	}

	/**
	 * Only rows with p_type "1" are built. Other rows get an empty view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder mHolder;
		HisAnswerBean aBean = mList.get(position);
		if (convertView == null) {
			mHolder = new ViewHolder();
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		String ptype = aBean.getP_type();
		if (!StringUtil.isEmpty(ptype) && StringUtil.doEmpty(ptype).equals("1")) {
			// A new layout is inflated and injected on each call, even when a recycled view is
			// passed in, so no state from an earlier row carries over.
			convertView = LayoutInflater.from(context).inflate(R.layout.his_other_ques_answer_item, null);
			ViewUtils.inject(mHolder, convertView);
			mHolder.detail_iv_header.setOnClickListener(listener);
			mHolder.item_detail_iv_content.setOnClickListener(listener);
			mHolder.item_detail_rl_discuss.setOnClickListener(listener);
			mHolder.item_detail_rl_thumb.setOnClickListener(listener);
			convertView.setTag(mHolder);

			mHolder.detail_tv_nickname.setText(aBean.getP_alias());

			// Time is set only when present; otherwise the new TextView keeps its layout default.
			if (!StringUtil.isEmpty(aBean.getP_ftime())) {
				String time = aBean.getP_ftime();
				mHolder.detail_tv_time.setText(StringUtil.doEmpty(time));
			}
			// Only "0" hides the badge; any other value shows it.
			if(aBean.getP_isadopt().equals("0")) {
				mHolder.img_accept.setVisibility(View.GONE);
			} else {
				mHolder.img_accept.setVisibility(View.VISIBLE);
			}
			String imgHeader = aBean.getP_photo();
			if (!StringUtil.isEmpty(imgHeader)) {
                // The avatar URL goes through BigConvertSmall first and then replaceSpace.
                headerBitmapUtils.display(mHolder.detail_iv_header,
						StringUtil.replaceSpace(StringUtil.BigConvertSmall(imgHeader)));
			}

			mHolder.item_detail_tv_as_content.setText(aBean.getP_abody());

			String imgBody = aBean.getP_apic();
			if (!StringUtil.isEmpty(imgBody)) {
                biUtils.display(mHolder.item_detail_iv_content, StringUtil.BigConvertSmall(imgBody));
			} else {
				// A fresh inflation starts visible, so hiding the image when there is no picture
				// needs no reset elsewhere.
				mHolder.item_detail_iv_content.setVisibility(View.GONE);
			}

			// Position tags let the shared listener find this row's bean.
			mHolder.item_detail_rl_thumb.setTag(position);
			mHolder.detail_iv_header.setTag(position);
			mHolder.item_detail_iv_content.setTag(position);
			mHolder.item_detail_rl_discuss.setTag(position);

			// An empty like count shows "0"; otherwise the raw value is shown.
			mHolder.item_detail_tv_thumb.setText(StringUtil.isEmpty(aBean.getP_up()) ? "0" : aBean.getP_up());

			if (!StringUtil.isEmpty(aBean.getP_questioncount())) {
				mHolder.item_detail_tv_discuss.setText("讨论(" + aBean.getP_questioncount() + ")");
			} else {
				mHolder.item_detail_tv_discuss.setText("讨论(0)");
			}

		} else {
			convertView = new View(context);
			convertView.setTag(mHolder);
		}


		return convertView;
	}


	/**
	 * Fields are filled by ViewUtils.inject from his_other_ques_answer_item by annotated id.
	 */
	class ViewHolder {
		public ViewHolder(){
			super();
		}

		@ViewInject(R.id.detail_iv_header)
		private ImageView detail_iv_header;

		@ViewInject(R.id.detail_tv_nickname)
		private TextView detail_tv_nickname;

		@ViewInject(R.id.detail_tv_time)
		private TextView detail_tv_time;

		@ViewInject(R.id.item_detail_iv_content)
		private ImageView item_detail_iv_content;

		@ViewInject(R.id.item_detail_tv_as_content)
		private TextView item_detail_tv_as_content;

		@ViewInject(R.id.item_detail_rl_thumb)
		private LinearLayout item_detail_rl_thumb;

		@ViewInject(R.id.item_detail_rl_discuss)
		private LinearLayout item_detail_rl_discuss;

		@ViewInject(R.id.item_detail_tv_discuss)
		private TextView item_detail_tv_discuss;

		@ViewInject(R.id.item_detail_tv_thumb)
		private TextView item_detail_tv_thumb;

		/**
		 * The badge field is bound to the other_img_accept id in this row layout.
		 */
		@ViewInject(R.id.other_img_accept)
		private ImageView img_accept;
	}


	/**
	 * Empties the list and redraws it.
	 */
	public void clearAll() {
		mList.clear();
		notifyDataSetChanged();
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HisAnswerBean ab = null;
			// The current user is looked up on every click, so a login change takes effect at the
			// next tap.
			User user = UserConfigManager.getInstance(context).queryByisCurrent();
			Object obj = v.getTag();
			if (obj != null) {
				ab = mList.get(Integer.valueOf(obj.toString()));
			}
			switch (v.getId()) {
				case R.id.detail_iv_header://头像
					// The profile opens only when someone is logged in and the tapped answer was
					// not written by that user.
					if (user != null && !user.getUserId().equals(ab.getP_id())) {
						if (context != null) {
							Intent intent = new Intent(context, OtherQAActivity.class);
							intent.putExtra("other_m_id", ab.getP_id());
							context.startActivity(intent);
						}
					}

					break;
				case R.id.item_detail_iv_content://图片
					if (context != null) {
						Intent imgIntent = new Intent(context, ImageDetailActivity.class);
						// Only null is replaced by an empty URL, so an empty string is passed
						// through as it is.
						if (ab != null && ab.getP_apic() != null) {
							imgIntent.putExtra("IMAGE_URL", ab.getP_apic());
						} else {
							imgIntent.putExtra("IMAGE_URL", "");
						}

						context.startActivity(imgIntent);

					}
				break;

				case R.id.item_detail_rl_discuss://讨论

					// Every id the discussion screen needs must be present, or the tap does
					// nothing.
					if (context != null && user != null && ab != null && ab.getP_aid() != null && ab.getP_id() != null) {
						Intent intentChat = new Intent(context, HisChatActivity.class);
						intentChat.putExtra("qId", qid);
						// True when the current user wrote this answer; this selects q_type 0 for
						// the answerer and 2 for anyone else.
						boolean isHuiDaZhe = user.getUserId().equals(ab.getP_id());
						if(isHuiDaZhe) {
							intentChat.putExtra("key_q_type", 0);
						} else {
							intentChat.putExtra("key_q_type", 2);
						}
						intentChat.putExtra("key_is_accept", 0);

						intentChat.putExtra("key_user_a_id", ab.getP_id());//回答者的id
						intentChat.putExtra("key_user_q_id", tiwen_pid);//问题提问人的id
						intentChat.putExtra("key_an_id", ab.getP_aid());//答案id

						intentChat.putExtra("key_complete_answer", 0);
						// Started for a result, so the hosting activity receives it in
						// onActivityResult with request code 4.
						context.startActivityForResult(intentChat, 4);
					}

					break;

			default:
				break;
			}
		}
	};

}
