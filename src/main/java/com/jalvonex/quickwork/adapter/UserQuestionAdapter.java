/*
 * Lists questions asked by one user, with an empty UserQuestion appended as a trailing end row
 * when the user given to the constructor has more question history and the last page is reached.
 * refreshList replaces the rows and records the asker whose nickname every row shows, while
 * addList appends a page and moves the end row to the tail. getView draws the end row as a single
 * text and other rows with time, total reward, reply count, pattern icon and picture; a tap opens
 * the user's question history or the question's detail screen. refreshList must run before addList
 * or any row is drawn, as qUser is only set there.
 */
package com.jalvonex.quickwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.bean.UserQuestion;
import com.jalvonex.quickwork.ui.ImageDetailActivity;
import com.jalvonex.quickwork.ui.question.DiscussQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.MyQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.OtherQuesDetailActivity;
import com.jalvonex.quickwork.ui.user.HisMyQuesActivity;
import com.jalvonex.quickwork.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class UserQuestionAdapter extends BaseAdapter {

	private List<UserQuestion> mDataList = new ArrayList<UserQuestion>();

	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	/**
	 * refreshList recomputes this, and addList only ever sets it to true.
	 */
	private boolean hisAndEnd = false;
	private Context context;
	/**
	 * Passed to the constructor; its history flag governs the end row and its id is compared with
	 * qUser's to choose the detail screen.
	 */
	private User currentUser;
	/**
	 * Asker of the listed questions, set by refreshList and null until then.
	 */
	private User qUser;

	public UserQuestionAdapter(Context context, BitmapUtils bitmapUtils,
			User currentUser) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.bitmapUtils = bitmapUtils;
		this.currentUser = currentUser;
	}

	/**
	 * list must be non-null; the end row is added only for a user with history when isEnd is true.
	 */
	public void refreshList(final List list, User user, Boolean isEnd) {

		hisAndEnd = false;
		if (currentUser.hasHisQues()) {
			if (isEnd) {
				hisAndEnd = true;
			}
		}
		if (mDataList != null)
			mDataList.clear();

		qUser = user;
		mDataList.addAll(list);

		if (hisAndEnd) {
			UserQuestion end = new UserQuestion();
			mDataList.add(end);
		}

		notifyDataSetChanged();
	}

	public void addList(final List list, Boolean isEnd) {

		// A previous end row is removed only when the incoming page has items; an empty page
		// leaves the current rows in place before the end-row step below.
		if (hisAndEnd && (list != null) && (list.size() > 0)
				&& (mDataList.size() > 0)) {
			mDataList.remove(mDataList.size() - 1);
		}
		if (currentUser.hasHisQues()) {
			if (isEnd) {
				hisAndEnd = true;
			}
		}
		if ((list != null) && (list.size() > 0)) {
			mDataList.addAll(list);
		}
		if (hisAndEnd) {
			// No end row is added when exactly one row is present at this point.
			if (mDataList.size() != 1) {
				UserQuestion end = new UserQuestion();
				mDataList.add(end);
			}
		}
		// An empty result sends no change notification.
		if (mDataList.size() > 0) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return (mDataList == null) ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the UserQuestion.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = null;
		ViewHolder holder = null;
		// For the end row this is the empty UserQuestion, whose fields the end branch never reads.
		final UserQuestion my = mDataList.get(position);
		// Only a LinearLayout convertView is reused; anything else is inflated afresh.
		if (convertView != null && convertView instanceof LinearLayout) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.uc_ques_list_item, null);
			holder = new ViewHolder();
			holder.nick_name = (TextView) view.findViewById(R.id.nick_name);
			holder.asktime = (TextView) view.findViewById(R.id.all_tv_time);
			holder.beannum = (TextView) view.findViewById(R.id.all_tv_bnum);
			holder.discussnum = (TextView) view
					.findViewById(R.id.all_tv_discussnum);
			holder.quespic = (ImageView) view.findViewById(R.id.all_iv_topic);
			holder.quesbody = (TextView) view.findViewById(R.id.all_tv_content);
			holder.redPacket = (ImageView) view
					.findViewById(R.id.all_iv_redpacket);
			holder.patternImg = (ImageView) view.findViewById(R.id.img_pattern);

			holder.endText = (TextView) view.findViewById(R.id.end);

			holder.normal = view.findViewById(R.id.normal);

			view.setTag(holder);
		}

		// The last row is the end row whenever the flag is set; views are toggled in both branches
		// because rows are recycled.
		if (hisAndEnd && position == mDataList.size() - 1) {
			holder.normal.setVisibility(View.GONE);
			holder.endText.setVisibility(View.VISIBLE);
		} else {
			holder.normal.setVisibility(View.VISIBLE);
			holder.endText.setVisibility(View.GONE);

			holder.nick_name.setText(qUser.getNickname());

			// 发布时间
			holder.asktime.setText(my.getP_timeaskF());
			// Total reward adds offer and bonus, skipping empty ones, e.g. "20" and "5" give 25
			// while "20" and "" give 20; non-empty values must parse as integers.
			int beanCount = 0;
			// 总赏金
			if (StringUtil.notEmpty(my.getP_offervalue())) {
				beanCount += Integer.parseInt(my.getP_offervalue());
			}
			if (StringUtil.notEmpty(my.getP_systemvalue())) {
				beanCount += Integer.parseInt(my.getP_systemvalue());
			}
			// Patterns 1 and 2 share the rush icon; every other pattern gets the chat icon.
			if (my.getP_pattern() == 1 || my.getP_pattern() == 2) {
				holder.patternImg.setImageResource(R.drawable.rush_pattern);
			} else {
				holder.patternImg.setImageResource(R.drawable.chat_pattern);
			}
			holder.beannum.setText(beanCount + "");
			// 回复条数
			holder.discussnum.setText(my.getP_answcount());

			// Only an exactly empty body hides the text view.
			if ("".equals(my.getP_body())) {
				holder.quesbody.setVisibility(View.GONE);
			} else {
				holder.quesbody.setVisibility(View.VISIBLE);
				holder.quesbody.setText(my.getP_body());
			}

			holder.quespic.setTag(Integer.valueOf(position));
			if (StringUtil.empty(my.getP_pic())) {
				holder.quespic.setVisibility(View.GONE);
			} else {
				holder.quespic.setVisibility(View.VISIBLE);
				bitmapUtils
						.display(holder.quespic, StringUtil
								.BigConvertSmall((my.getP_pic())));
				// The picture listener is set only when a picture exists and opens the full P_pic,
				// not the converted thumbnail URL.
				holder.quespic.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context,
								ImageDetailActivity.class);
						intent.putExtra("IMAGE_URL", my.getP_pic());
						context.startActivity(intent);
					}
				});
			}
		}

		// The end row opens the current user's question history without extras.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (hisAndEnd && (position == mDataList.size() - 1)) {
					Intent in = new Intent(context, HisMyQuesActivity.class);
					context.startActivity(in);
				} else {
					Intent in = null;
					// 兴趣部落
					if (my.getP_pattern() == 3) {
						in = new Intent(context,
								DiscussQuesDetailActivity.class);
					} else {
						// Outside pattern 3, the own-question screen opens only when qUser, the
						// asker of the whole list, is the current user.
						if (qUser.getUserId()
								.equals(currentUser.getUserId())) {
							in = new Intent(context,
									MyQuesDetailActivity.class);
						} else {
							in = new Intent(context,
									OtherQuesDetailActivity.class);
						}
					}

					if (in != null) {
						// Every detail screen receives the pattern and the question id.
						in.putExtra("pattern", my.getP_pattern());
						in.putExtra("qId", my.getP_qId());
						context.startActivity(in);
					}
				}
			}
		});

		return view;

	}

	/**
	 * Views of one question row, cached in the row's tag.
	 */
	class ViewHolder {
		TextView nick_name, asktime, beannum, discussnum, quesbody, endText,
				name;
		ImageView quespic, patternImg, redPacket;
		View normal;
		FrameLayout fl_redpacket;
	}
}
