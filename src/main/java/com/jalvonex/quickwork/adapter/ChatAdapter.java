/*
 * Binds a list of question-and-answer chat messages to a list view, drawing each message either as
 * a notification row or as a chat bubble on the friend (left) or mine (right) side. The
 * constructor stores the asker and answerer records, the viewer's role in persontype and the
 * current user loaded from UserConfigManager. For each message, getView reads sender name, avatar,
 * level and id from the asker record when the type is 1 and from the answerer record otherwise.
 * setAdapterData swaps in new data and supplies the outside TextView that notification rows show
 * or hide. Tapping an avatar opens another user's Q&A screen, and tapping an image opens a
 * full-size viewer.
 */
package com.jalvonex.quickwork.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.QorAsbean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.ShareWayCode2Msg;
import com.jalvonex.quickwork.config.StudyGodCode;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ImageDetailActivity;
import com.jalvonex.quickwork.ui.user.OtherQAActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
		private Context context;		// Context
		private List<QorAsbean> datalist;
		private Intent recIntent;
		private QorAsbean quesbody;
		private QorAsbean anbody;
		/**
		 * Role of the viewing user, matched against each message type in getView to pick the side.
		 * The default of 2 is always replaced by the constructor argument.
		 */
		private int persontype = 2;
		@SuppressLint("SimpleDateFormat")
		private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
//		封装头像获取工具
		private BitmapUtils headbitmapUtils;
		/**
		 * A second BitmapUtils instance, kept apart from the head loader so message images get
		 * their own placeholder image, not the default head image.
		 */
		private BitmapUtils quesbitmapUtils;
//		获取个人的id 和 token 
		private UserConfigManager dao;
		private User user;
		private TextView notifyTv;
		public ChatAdapter(Context mContext, List<QorAsbean> datalist, Intent recIntent, int persontype, QorAsbean objQ, QorAsbean objA) {
			super();
			this.context = mContext;
			this.datalist = datalist;
			this.recIntent = recIntent;
			this.persontype = persontype;
			this.quesbody = objQ;
			this.anbody = objA;
			
			headbitmapUtils = BitmapHelp.getBitmapUtils(context);
			headbitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
			headbitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);
			quesbitmapUtils = BitmapHelp.getBitmapUtils(context);
			quesbitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
			quesbitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
			
			dao = UserConfigManager.getInstance(context);
			// The current user is read once here. Avatar click handlers compare against its id, so
			// it must not be null by the time a row is tapped.
			user = dao.queryByisCurrent();
		}
		
		/**
		 * Replaces the list and both sender records together, then redraws. The TextView passed
		 * here is the only source of notifyTv, so it must be called before any notification row
		 * (isshow true) is drawn, or getView dereferences null.
		 */
		public void setAdapterData(List<QorAsbean> datalist, QorAsbean quesbody, QorAsbean anbody, TextView tv) {
			this.datalist = datalist;
			this.quesbody = quesbody;
			this.anbody = anbody;
			this.notifyTv = tv;
			this.notifyDataSetChanged();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final QorAsbean msg = datalist.get(position);
			// Rows flagged isshow are not chat bubbles; they inflate a separate layout and return
			// early without a ViewHolder.
			boolean isshow = msg.getIsshow();
			
			if (isshow) {
				int mode = msg.getMode();
				convertView = View.inflate(context, R.layout.chat_bottom_notify_item, null);
				TextView tv = (TextView) convertView.findViewById(R.id.tv_notify_item);
				tv.setVisibility(View.GONE);
				// The text chosen here is set on a view that stays GONE on every path below. What
				// the user actually sees is the outside notifyTv.
				if (mode == 1 || mode == 2) {
					tv.setText(R.string.chat_notify_adopt_q);
				}
				if (mode == 3) {
					tv.setText(R.string.chat_notify_adopt_chat);
				}
				// notifyTv is shown only when both p_adopt and state are 0. Any other pair, such
				// as p_adopt 1 with state 0, hides it.
				if (msg.getP_adopt() == 0 && msg.getState() == 0) {
					tv.setVisibility(View.GONE);
					notifyTv.setVisibility(View.VISIBLE);
				} else {
					tv.setVisibility(View.GONE);
					notifyTv.setVisibility(View.GONE);
				}
				return convertView;
			}
			
			
			
			
			ViewHolder mHolder;
			// A recycled view that is a LinearLayout is never reused. It is replaced by a fresh
			// chat_item with its own ViewHolder tag, so the getTag cast below only runs on other
			// views.
			if (convertView == null || convertView instanceof LinearLayout) {
				convertView = View.inflate(context, R.layout.chat_item, null);
				mHolder = new ViewHolder();
				ViewUtils.inject(mHolder, convertView);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// Recycled holders are not fully reset. When the mine-side head URL or the level is
			// empty, the view keeps what the previous row set.
			if (StringUtil.notEmpty((msg.getP_ftime()))) {
				mHolder.tv_time.setText(msg.getP_ftime());
			} else {
				mHolder.tv_time.setText("");
			}
			// quesbody and anbody must both be non-null here. The four sender fields always come
			// from the same record: type 1 uses the asker's fields, and any other type uses the
			// answerer's.
			final String headUrl = msg.getType() == 1 ? quesbody.getHeadiconurl() : anbody.getHeadiconurl();// 聊天消息的头像连接
			final String name = msg.getType() == 1 ? quesbody.getP_askalias() : anbody.getP_analias();// 聊天消息的名字
			final String level = msg.getType() == 1 ? quesbody.getP_askLevel() : anbody.getP_anlevel();// 聊天消息的等级
			final String uid = msg.getType() == 1 ? quesbody.getP_quid() : anbody.getP_auid();// 聊天消息用户的id

			
			if (msg.getType() == 1) {
				recIntent.getStringExtra("key_user_q_id");
			} else {
				recIntent.getStringExtra("key_user_a_id");
			}

			// The three flags decide the side. Example: with persontype 1, a type 2 message at
			// position 0 is still mine, while the same message at position 3 is drawn on the
			// friend side. With persontype 0 or 2, only type 2 messages are mine.
			final boolean isPersonZeroMine = (persontype == 0 && msg.getType() == 2) ? true : false;

			final boolean isPersonOneMine = (persontype == 1 && (1 == msg.getType() || position == 0)) ? true : false;

			final boolean isPersonTwoMine = (persontype == 2 && 2 == msg.getType()) ? true : false;

			if (!isPersonOneMine && !isPersonTwoMine && !isPersonZeroMine) {
				// friend
				mHolder.chat_ll_friend.setVisibility(View.VISIBLE);
				mHolder.chat_ll_mine.setVisibility(View.GONE);
				// 显示图片
				if (!StringUtil.isEmpty(msg.getP_pic())) {
					mHolder.chat_iv_img_friend.setVisibility(View.VISIBLE);
					// Spaces are stripped from the URL before it is converted for display. The
					// click handler still passes the unmodified p_pic to the viewer.
					quesbitmapUtils.display(mHolder.chat_iv_img_friend, StringUtil.BigConvertSmall(msg.getP_pic().replace(" ", "")));
					mHolder.chat_iv_img_friend.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							onImgClick(msg.getP_pic(), context);
						}
					});
				} else {
					mHolder.chat_iv_img_friend.setVisibility(View.GONE);
				}
				if (StringUtil.notEmpty(headUrl)) {
					headbitmapUtils.display(mHolder.iv_header_friend, StringUtil.BigConvertSmall(headUrl.replace(" ", ""))); // 聊天的头像
				} else {
					mHolder.iv_header_friend.setImageResource(R.drawable.head_default);
				}
				// getP_body must not be null, since trim is called on it. A body of only spaces
				// hides the text view.
				if (!StringUtil.isEmpty(msg.getP_body().trim())) {
					mHolder.tv_content_friend.setVisibility(View.VISIBLE);
					mHolder.tv_content_friend.setText(msg.getP_body()); // 聊天的内容
				} else {
					mHolder.tv_content_friend.setVisibility(View.GONE);
				}
				mHolder.nameLeftTv.setText(name);
				
				if (!StringUtil.isEmpty(level)) {
					// level must be numeric text, or Integer.valueOf throws NumberFormatException.
					// A value such as "-1" hides the rank label and leaves the bubble background
					// unchanged.
					if (Integer.valueOf(level) >= 0) {	
						mHolder.leftRankTv.setVisibility(View.VISIBLE);
						mHolder.leftRankTv.setText(StudyGodCode.getRankName(level));
						mHolder.layoutLeft.setBackgroundResource(StudyGodCode.getLeftQipao(level));
					} else {
						mHolder.leftRankTv.setVisibility(View.GONE);
					}
				} 
				if (msg.getType() == 1) {
					if (msg.isShowClass()) {
						// The grade and subject line appears only for question-type messages that
						// ask for it. The class text is updated only when p_sub is present, and it
						// is parsed as an int.
						String inClass = StringUtil.getGradeValueByCode2(StringUtil.zero2StrGrade(msg.getP_inclass()));
						mHolder.linearLeftInfo.setVisibility(View.VISIBLE);
						if (StringUtil.notEmpty(msg.getP_sub())) {
							mHolder.classLeftClass.setText(inClass + StringUtil.parseSubs(Integer.parseInt(msg.getP_sub())));
						}
						// Both Integers are unboxed and added before the string concatenation. For
						// example, "5" and "3" give "8", not "53". Both values must parse as
						// integers.
						mHolder.modouLeftTv.setText(Integer.valueOf(msg.getP_offervalue()) + Integer.valueOf(msg.getP_systemvalue())+ "");
					} else {
						mHolder.linearLeftInfo.setVisibility(View.GONE);
					}
				} else {
					mHolder.linearLeftInfo.setVisibility(View.GONE);
				}
				mHolder.iv_header_friend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The profile opens only when the sender is neither the current user nor a
						// share user. uid is captured per row, so each recycled view gets a fresh
						// listener.
						if (!user.getUserId().equals(uid) && !ShareWayCode2Msg.isShareUser(uid)) {
							onHeadIconClick(uid, context);
						}
					}
				});
			} else {
				// mine
				mHolder.chat_ll_friend.setVisibility(View.GONE);
				mHolder.chat_ll_mine.setVisibility(View.VISIBLE);
				// 显示图片
				if (!StringUtil.isEmpty(msg.getP_pic())) {
					mHolder.chat_iv_img.setVisibility(View.VISIBLE);
					quesbitmapUtils.display(mHolder.chat_iv_img, StringUtil.BigConvertSmall(msg.getP_pic().replace(" ", "")));
					mHolder.chat_iv_img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							onImgClick(msg.getP_pic(), context);
						}
					});
				} else {
					mHolder.chat_iv_img.setVisibility(View.GONE);
				}
				
				// Unlike the friend side, there is no fallback image here when headUrl is empty.
				if (StringUtil.notEmpty(headUrl)) {
					headbitmapUtils.display(mHolder.iv_header, StringUtil.BigConvertSmall(headUrl.replace(" ", ""))); // 聊天的头像
				}
				
				mHolder.iv_header.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!user.getUserId().equals(uid) && !ShareWayCode2Msg.isShareUser(uid)) {
							onHeadIconClick(uid, context);
						}
					}
				});

				if (!StringUtil.isEmpty(msg.getP_body().trim())) {
					mHolder.tv_content.setVisibility(View.VISIBLE);
					mHolder.tv_content.setText(msg.getP_body()); // 聊天的内容
				} else {
					mHolder.tv_content.setVisibility(View.GONE);
				}
				mHolder.nameRightTv.setText(name);
				// Same rank rule as the friend side, but it uses the right-hand bubble background.
				if (!StringUtil.isEmpty(level)) {
					if (Integer.valueOf(level) >= 0) {
						mHolder.rightRankTv.setVisibility(View.VISIBLE);
						mHolder.rightRankTv.setText(StudyGodCode.getRankName(level));

						mHolder.layoutRight.setBackgroundResource(StudyGodCode.getRightQipao(level));
					} else {
						mHolder.rightRankTv.setVisibility(View.GONE);
					}
				}
				if (msg.getType() == 1) {
					if (msg.isShowClass()) {
						String inClass = StringUtil.getGradeValueByCode2(StringUtil.zero2StrGrade(msg.getP_inclass()));
						mHolder.linearRightInfo.setVisibility(View.VISIBLE);
						if (StringUtil.notEmpty(msg.getP_sub())) {
							mHolder.classRightClass.setText(inClass + StringUtil.parseSubs(Integer.parseInt(msg.getP_sub())));
						}
						mHolder.modouRightTv.setText(Integer.valueOf(msg.getP_offervalue()) + Integer.valueOf(msg.getP_systemvalue())+ "");
						
					} else {
						mHolder.linearRightInfo.setVisibility(View.GONE);
					}
				} else {
					mHolder.linearRightInfo.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
		
		/**
		 * 头像点击事件
		 * @param useId
		 * 			用户id
		 * @param context
		 */
	private void onHeadIconClick(String useId, Context context) {
		if (useId != null || context != null) {
			Intent intent = new Intent(context, OtherQAActivity.class);
			intent.putExtra("other_m_id", useId);
			// The activity starts only for a non-empty id. The intent is built first but dropped
			// when the id is empty.
			if (!StringUtil.isEmpty(useId)) {
				context.startActivity(intent);
			}
		}

	}
	
	// 点击聊天信息中的图片将图片放大的播放器中播放
	private void onImgClick(String imgUrl, Context context) {
		if (imgUrl != null || context != null) {
			Intent intent = new Intent(context, ImageDetailActivity.class);
			intent.putExtra("IMAGE_URL", imgUrl);
			// The viewer receives the raw image URL under the IMAGE_URL key, spaces included.
			context.startActivity(intent);
		}

	}
			
	
	class ViewHolder {
		@ViewInject(R.id.chat_iv_header_friend)   //左侧对方头像
		private CircleImageView iv_header_friend;
		@ViewInject(R.id.chat_tv_content_friend) // 左侧对方消息
		private TextView tv_content_friend;
		@ViewInject(R.id.chat_iv_img_friend) // 左侧对方消息图片
		private ImageView chat_iv_img_friend;
		
		@ViewInject(R.id.chat_iv_header)    // 右侧自己头像
		private CircleImageView iv_header;
		@ViewInject(R.id.chat_tv_content) // 右侧自己发送消息内容
		private TextView tv_content;
		@ViewInject(R.id.chat_iv_img)      // 右侧自己发送消息图片
		private ImageView chat_iv_img;
		@ViewInject(R.id.chat_tv_time)
		private TextView tv_time;
		
		@ViewInject(R.id.chat_ll_friend)
		private RelativeLayout chat_ll_friend;
		
		@ViewInject(R.id.chat_ll_mine)
		private RelativeLayout chat_ll_mine;
		
		
		
		@ViewInject(R.id.linear_left)
		private LinearLayout layoutLeft;
		
		@ViewInject(R.id.tv_left_name)
		private TextView nameLeftTv;
		
		@ViewInject(R.id.tv_left_rank)
		private TextView leftRankTv;
		
		@ViewInject(R.id.tv_left_class)
		private TextView classLeftClass;
		
		@ViewInject(R.id.modou_left_count)
		private TextView modouLeftTv;
		
		@ViewInject(R.id.linear_left_info)
		private LinearLayout linearLeftInfo;
		
		@ViewInject(R.id.linear_right_info)
		private LinearLayout linearRightInfo;
		
		@ViewInject(R.id.img_left_bean)
		private ImageView leftBeanImg;
		
		@ViewInject(R.id.linear_right)
		private LinearLayout layoutRight;
		
		@ViewInject(R.id.tv_right_name)
		private TextView nameRightTv;
		
		@ViewInject(R.id.tv_right_rank)
		private TextView rightRankTv;
		
		@ViewInject(R.id.tv_right_class)
		private TextView classRightClass;
		
		@ViewInject(R.id.modou_right_count)
		private TextView modouRightTv;
		
		@ViewInject(R.id.img_right_bean)
		private ImageView rightBeanImg;
	}
	
}
