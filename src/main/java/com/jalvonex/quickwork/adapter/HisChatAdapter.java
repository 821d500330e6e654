/*
 * Renders a question-and-answer conversation as chat bubbles, placing each message on the local
 * ("mine") or remote ("friend") side of a shared chat_item layout. The side is chosen from
 * persontype and the message type. The avatar URL comes from quesbody for type 0 and from anbody
 * otherwise, and the profile id comes from extras of the Intent given at construction. Avatars and
 * message pictures load through two BitmapUtils instances with different placeholders, and clicks
 * open either the sender's profile or the picture full size. setAdapterData swaps the data without
 * refreshing, so callers call notifyDataSetChanged afterwards.
 */
package com.jalvonex.quickwork.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.QorAsbean;
import com.jalvonex.quickwork.ui.ImageDetailActivity;
import com.jalvonex.quickwork.ui.user.OtherQAActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 聊天界面adapter
 */
public class HisChatAdapter extends BaseAdapter {
	private Context context;
	private List<QorAsbean> datalist;
	/**
	 * Chooses the side each message lands on in getView, which handles the values 0, 1 and 2; the
	 * constructor always overwrites this initial 2.
	 */
	private int persontype = 2;
	/**
	 * Source of the asker and answerer ids, read from the key_user_q_id and key_user_a_id extras.
	 */
	private Intent recIntent;
	private QorAsbean quesbody;
	private QorAsbean anbody;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Avatar loader with the head_default placeholder; quesbitmapUtils below uses image_default
	 * for message pictures.
	 */
	private BitmapUtils headbitmapUtils;
	private BitmapUtils quesbitmapUtils;

	public HisChatAdapter(Context context, List<QorAsbean> datalist,
			Intent recIntent, int persontype, QorAsbean quesbody, QorAsbean anbody) {
		this.context = context;
		this.datalist = datalist;
		this.recIntent = recIntent;
		this.persontype = persontype;
		this.quesbody = quesbody;
		this.anbody = anbody;
		headbitmapUtils = BitmapHelp.getBitmapUtils(context);
		headbitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
		headbitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);
		quesbitmapUtils = BitmapHelp.getBitmapUtils(context);
		quesbitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		quesbitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
	}
	
	/**
	 * Replaces the references only; the list shows stale rows until notifyDataSetChanged is
	 * called.
	 */
	public void setAdapterData(List<QorAsbean> datalist,
			QorAsbean quesbody, QorAsbean anbody){
		this.datalist = datalist;
		this.quesbody = quesbody;
		this.anbody = anbody;
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder mHolder = null;
		final QorAsbean msg = datalist.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.chat_item, null);
			mHolder = new ViewHolder();
			// Fills the @ViewInject fields of ViewHolder from the inflated view by their ids.
			ViewUtils.inject(mHolder, convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// The time is cleared when absent, so a recycled view does not keep the previous row's
		// time.
		if (StringUtil.notEmpty(msg.getP_ftime())) {
			mHolder.tv_time.setText(msg.getP_ftime());

		} else {
			mHolder.tv_time.setText("");
		}

		String headUrl = "";
		String userId = "";
		// 择出头像
		if (msg.getType() == 0) {
			headUrl = quesbody.getHeadiconurl();
		} else {
			headUrl = anbody.getHeadiconurl();
		}
		// 选择最终取id值
		if (msg.getType() == 0) {
			userId = recIntent.getStringExtra("key_user_q_id");
		} else {
			userId = recIntent.getStringExtra("key_user_a_id");
		}
		// A message goes on the mine side when persontype 0 meets type 1, when persontype 1 meets
		// type 0 or position 0, or when persontype 2 meets type 1. For example, with persontype 1
		// a type 1 message at position 0 still goes on the mine side.
		boolean isRight0 = (persontype == 0 && msg.getType() == 1) ? true
				: false;
		boolean isRight1 = (persontype == 1 && (msg.getType() == 0 || position == 0)) ? true
				: false;
		boolean isRight2 = (persontype == 2 && 1 == msg.getType()) ? true
				: false;
		if (isRight1 || isRight2 || isRight0) {
			mHolder.chat_ll_friend.setVisibility(View.GONE);
			mHolder.chat_ll_mine.setVisibility(View.VISIBLE);
			// 当前人为我
			if (!StringUtil.isEmpty(msg.getP_pic())) {
				mHolder.chat_iv_img.setVisibility(View.VISIBLE);
				quesbitmapUtils.display(mHolder.chat_iv_img, StringUtil.BigConvertSmall(msg
						.getP_pic().replace(" ", "")));
				// A new listener on each bind captures this row's msg, so a recycled view opens
				// the right picture.
				mHolder.chat_iv_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						onImgClick(msg.getP_pic(), context);
					}
				});
			} else {
				mHolder.chat_iv_img.setVisibility(View.GONE);
			}

			// With an empty URL no load starts, so the header shows the default image.
			if (StringUtil.notEmpty(headUrl)) {
				headbitmapUtils.display(mHolder.iv_header,StringUtil.BigConvertSmall(headUrl.replace(" ", "")));
			} else {
				mHolder.iv_header.setImageResource(R.drawable.head_default);
			}
			final String finalUserId = userId;
			mHolder.iv_header.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// On the mine side the avatar opens a profile only when persontype is 2.
					if (persontype == 2){
						onHeadIconClick(finalUserId, context);
					}
				}
			});
			// getP_body must not be null, since trim runs before the emptiness check. A body of
			// only whitespace hides the text view.
			if (!StringUtil.isEmpty(msg.getP_body().trim())) {
				mHolder.tv_content.setVisibility(View.VISIBLE);
				mHolder.tv_content.setText(msg.getP_body());
			} else {
				mHolder.tv_content.setVisibility(View.GONE);
			}
		} else {
			mHolder.chat_ll_friend.setVisibility(View.VISIBLE);
			mHolder.chat_ll_mine.setVisibility(View.GONE);
			// 对方
			if (!StringUtil.isEmpty(msg.getP_pic())) {
				mHolder.chat_iv_img_friend.setVisibility(View.VISIBLE);
				quesbitmapUtils.display(mHolder.chat_iv_img_friend, StringUtil.BigConvertSmall(msg
						.getP_pic().replace(" ", "")));
				mHolder.chat_iv_img_friend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						onImgClick(msg.getP_pic(), context);
					}
				});
			} else {
				mHolder.chat_iv_img_friend.setVisibility(View.GONE);
			}

			if (StringUtil.notEmpty(headUrl)) {
				headbitmapUtils.display(mHolder.iv_header_friend,StringUtil.BigConvertSmall(headUrl.replace(" ", "")));
			} else {
				mHolder.iv_header_friend.setImageResource(R.drawable.head_default);
			}
			final String finalId = userId;
			mHolder.iv_header_friend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Friend-side avatars open the profile for every persontype.
					onHeadIconClick(finalId, context);
				}
			});
			if (!StringUtil.isEmpty(msg.getP_body().trim())) {
				mHolder.tv_content_friend.setVisibility(View.VISIBLE);
				mHolder.tv_content_friend.setText(msg.getP_body());
			} else {
				mHolder.tv_content_friend.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.chat_tv_time)
		private TextView tv_time;
		@ViewInject(R.id.chat_ll_friend)
		private RelativeLayout chat_ll_friend;
		@ViewInject(R.id.chat_iv_header_friend)
		private CircleImageView iv_header_friend;
		@ViewInject(R.id.chat_tv_content_friend)
		private TextView tv_content_friend;
		@ViewInject(R.id.chat_iv_img_friend)
		private ImageView chat_iv_img_friend;
		@ViewInject(R.id.chat_ll_mine)
		private RelativeLayout chat_ll_mine;
		@ViewInject(R.id.chat_iv_header)
		private CircleImageView iv_header;
		@ViewInject(R.id.chat_tv_content)
		private TextView tv_content;
		@ViewInject(R.id.chat_iv_img)
		private ImageView chat_iv_img;
	}

	private void onHeadIconClick(String useId, Context context) {
		if (null != useId || null != context) {
			Intent intent = new Intent(context, OtherQAActivity.class);
			intent.putExtra("other_m_id", useId);
			// The activity starts only for a non-empty id.
			if (!StringUtil.isEmpty(useId)) {
				context.startActivity(intent);
			}
		}
	}

	/**
	 * @Description: 点击图片时 显示大图
	 * @param imgUrl
	 * @param context
	 * @return void
	 */
	private void onImgClick(String imgUrl, Context context) {
		if (null != imgUrl || null != context) {
			Intent intent = new Intent(context, ImageDetailActivity.class);
			// Passes the raw picture URL, without the space removal or conversion used for the
			// thumbnail.
			intent.putExtra("IMAGE_URL", imgUrl);
			context.startActivity(intent);
		}
	}
}
