/*
 * Lists the answers one user gave, and when that user has further history and the last page has
 * been reached, adds an empty Answer as a final end row. refreshList replaces the rows and decides
 * on that end row afresh, while addList appends a page, first removing an end row it had added
 * before and then putting one back at the tail. getView shows the end row as a single text and any
 * other row with its status, reward and picture. Tapping a row opens either the user's answer
 * history (end row) or the question's detail screen, so ansUser and the current user must both be
 * non-null.
 */
package com.jalvonex.quickwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.Answer;
import com.jalvonex.quickwork.bean.MyAnswerResp;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ImageDetailActivity;
import com.jalvonex.quickwork.ui.question.DiscussQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.MyQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.OtherQuesDetailActivity;
import com.jalvonex.quickwork.ui.user.HisMyAnswerActivity;
import com.jalvonex.quickwork.ui.user.HisOtherAnswerActivity;
import com.jalvonex.quickwork.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我冒出的泡泡
 * 
 */
public class UserAnswerAdapter extends BaseAdapter {

	private List<Answer> mDataList = new ArrayList<Answer>();
	private Context context;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	/**
	 * refreshList recomputes this, and addList only ever sets it to true.
	 */
	private boolean hisAndEnd = false;
	private MyAnswerResp myAnswerResp;

	/**
	 * Owner of the listed answers; its history flag decides the end row and its id picks which
	 * history screen opens.
	 */
	private User ansUser;
	/**
	 * Logged-in user, read once at construction; compared with each question's asker to choose
	 * between the own and other detail screens.
	 */
	private User currentUser;

	public UserAnswerAdapter(Context context, BitmapUtils bitmapUtils,
			User ansUser) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.bitmapUtils = bitmapUtils;
		this.ansUser = ansUser;
		currentUser = UserConfigManager.getInstance(context).queryByisCurrent();
	}

	/**
	 * list must be non-null, since it is added in full. An end row is appended only when ansUser
	 * has history and isEnd is true, e.g. three answers give four rows.
	 */
	public void refreshList(final List list, Boolean isEnd) {

		hisAndEnd = false;
		if (ansUser.hasHisAnswer()) {
			if (isEnd) {
				hisAndEnd = true;
			}
		}
		if (mDataList != null)
			mDataList.clear();
		mDataList.addAll(list);

		if (hisAndEnd) {
			Answer end = new Answer();
			mDataList.add(end);
		}

		// A notification is sent even when the list ends up empty, so clearing down to nothing
		// also triggers a redraw.
		notifyDataSetChanged();
	}

	/**
	 * hadEnd is read before the flag is updated, so an end row left by an earlier call is removed
	 * before the new page goes in and re-added after it. Example: rows [a, b, end] plus page [c]
	 * with isEnd give [a, b, c, end].
	 */
	public void addList(final List list, Boolean isEnd) {

		boolean hadEnd = hisAndEnd;
		if (ansUser.hasHisAnswer()) {
			if (isEnd) {
				hisAndEnd = true;
			}
		}
		if (hadEnd && mDataList.size() > 0) {
			mDataList.remove(mDataList.size() - 1);
		}
		if ((list != null) && (list.size() > 0)) {
			mDataList.addAll(list);
		}
		if (hisAndEnd) {
			// No end row is added when exactly one row is present at this point.
			if (mDataList.size() != 1) {
				Answer end = new Answer();
				mDataList.add(end);
			}
		}
		// Unlike refreshList, an empty result sends no change notification.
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
		// A convertView is reused only when it is a LinearLayout; anything else gets a newly
		// inflated row.
		if (convertView != null && convertView instanceof LinearLayout) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.uc_my_answer_list_item, null);
			holder = new ViewHolder();
			holder.img_accept = (ImageView) view
					.findViewById(R.id.img_accept);
			holder.text_name = (TextView) view.findViewById(R.id.text_name);
			holder.text_content = (TextView) view
					.findViewById(R.id.text_content);
			holder.text_time = (TextView) view.findViewById(R.id.text_time);
			holder.img_photo = (ImageView) view.findViewById(R.id.img_photo);

			holder.text_getofferct = (TextView) view
					.findViewById(R.id.text_getofferct);
			holder.img_medal = (ImageView) view.findViewById(R.id.img_medal);

			holder.endText = (TextView) view.findViewById(R.id.end);

			holder.normal = (RelativeLayout) view.findViewById(R.id.normal);

			holder.img_medal_box = view.findViewById(R.id.img_medal_box);
			view.setTag(holder);
		}

		final Answer answer = mDataList.get(position);

		// The last row is the end row whenever the flag is set; every view is toggled in both
		// branches because rows are recycled.
		if (hisAndEnd && position == mDataList.size() - 1) {
			holder.img_medal_box.setVisibility(View.GONE);
			holder.normal.setVisibility(View.GONE);
			holder.endText.setVisibility(View.VISIBLE);
		} else {
			holder.img_medal_box.setVisibility(View.VISIBLE);
			holder.normal.setVisibility(View.VISIBLE);
			holder.endText.setVisibility(View.GONE);

			// 有文字显示内容，没有文字就隐藏
			if (StringUtil.notEmpty(answer.P_body)) {
				holder.text_content.setVisibility(View.VISIBLE);
				holder.text_content.setText(answer.P_body);
			} else {
				holder.text_content.setVisibility(View.GONE);
			}

			holder.text_content.setText(answer.P_body);
			holder.text_time.setText(answer.P_timeF);

			holder.img_photo.setTag(Integer.valueOf(position));

			int adoptCount = answer.getP_adopt();
			// An empty finish type counts as 0, waiting for acceptance; 1 means the question was
			// settled, and any other value falls to the system-closed case.
			int finishType = Integer.parseInt(StringUtil.empty(answer
					.getP_finishtype()) ? "0" : answer.getP_finishtype());

			switch (finishType) {
			// 未完成
			case 0:
				holder.text_name.setText("等待提问者采纳");
				holder.text_getofferct.setVisibility(View.GONE);
				holder.img_medal.setVisibility(View.GONE);
				holder.img_accept.setImageResource(R.drawable.wh);

				break;
			// 正常
			case 1:
				// An adopted answer (count above 0) shows the reward line and medal; otherwise
				// only the settled status and icon are shown.
				if (adoptCount > 0) {
					holder.text_name.setText("提问已经采纳");
					holder.img_accept.setImageResource(R.drawable.dg1);
					holder.text_getofferct.setVisibility(View.VISIBLE);
					holder.img_medal.setVisibility(View.VISIBLE);

					// With a bonus, the shown reward is offer plus bonus, e.g. P_offervalue "10"
					// and P_systemvalue "5" show 15 with 5 noted as the bonus part; both strings
					// must parse as integers.
					if (Integer.valueOf(answer.P_systemvalue) > 0) {
						holder.text_getofferct.setText("回答被采纳,奖"+ (Integer.valueOf(answer.P_offervalue) + Integer
								.valueOf(answer.P_systemvalue)) + "魔豆(含红包"+ answer.P_systemvalue + "魔豆)");
					} else {
						holder.text_getofferct.setText("回答被采纳,奖"+ answer.P_offervalue + "魔豆");
					}

				} else if (adoptCount <= 0) {
					holder.text_name.setText("提问已经采纳");
					holder.img_accept.setImageResource(R.drawable.dg1);
					holder.text_getofferct.setVisibility(View.GONE);
					holder.img_medal.setVisibility(View.GONE);
				}
				break;
			// 关闭
			default:
				holder.text_name.setText("提问被系统关闭");
				holder.img_accept.setImageResource(R.drawable.systerm_close);
				holder.text_getofferct.setVisibility(View.GONE);
				holder.img_medal.setVisibility(View.GONE);
				// A closed question still shows the reward for a valid answer when either part is
				// positive, e.g. P_offerGet 3 and P_sysGet 2 show 5.
				if (answer.P_offerGet > 0 || answer.P_sysGet > 0) {
					holder.text_getofferct.setText("有效回答,奖"+ (answer.P_offerGet + answer.P_sysGet) + "魔豆");
					holder.text_getofferct.setVisibility(View.VISIBLE);
				}
				break;
			}
			// 判断是否有回复图片
			if (StringUtil.empty(answer.P_pic)) {
				holder.img_photo.setVisibility(View.GONE);
			} else {
				holder.img_photo.setVisibility(View.VISIBLE);
				// The thumbnail loads from P_pic as converted by BigConvertSmall, while a tap
				// opens the unconverted P_pic.
				bitmapUtils.display(
						holder.img_photo,
						StringUtil
								.BigConvertSmall((answer.P_pic)));
			}
			// The listener captures this row's Answer, so it opens the picture bound now; it does
			// nothing when P_pic is empty.
			holder.img_photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (context != null) {
						if (StringUtil.notEmpty(answer.P_pic)) {
							Intent intent = new Intent(context,
									ImageDetailActivity.class);
							intent.putExtra("IMAGE_URL", answer.P_pic);
							context.startActivity(intent);
						}
					}
				}
			});
		}

		// position and answer are captured at bind time, while the end-row test reads the list
		// size at the moment of the tap.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (hisAndEnd && (position == mDataList.size() - 1)) {
					Intent in = null;

					// Opening one's own history needs no extras; another user's history needs the
					// id as an int, so getUserId must hold digits.
					if (ansUser.getUserId().equals(currentUser.getUserId())) {
						in = new Intent(context, HisMyAnswerActivity.class);
					} else {
						in = new Intent(context, HisOtherAnswerActivity.class);
						in.putExtra("other_m_id", Integer.parseInt(ansUser.getUserId()));
					}
					context.startActivity(in);
				} else {
					Intent in = null;

					// 兴趣部落
					if (answer.getP_pattern() == 3) {
						in = new Intent(context,
								DiscussQuesDetailActivity.class);
					} else {
						// Apart from pattern 3, which opens the discussion screen, a question
						// opens the own-question screen only when the current user asked it.
						if (answer.getP_asker().equals(currentUser.getUserId())) {
							in = new Intent(context,
									MyQuesDetailActivity.class);
						} else {
							in = new Intent(context,
									OtherQuesDetailActivity.class);
						}
					}

					// Every detail screen receives the pattern and the question id.
					if (in != null) {
						in.putExtra("pattern",
								answer.getP_pattern());
						in.putExtra("qId", answer.getP_qId());
						context.startActivity(in);
					}
				}
			}
		});

		return view;
	}

	/**
	 * Views of one answer row, cached in the row's tag; endText and normal swap visibility for the
	 * end row.
	 */
	class ViewHolder {
		ImageView img_accept, img_medal, img_photo;
		TextView text_name, text_content, text_time;
		TextView text_getofferct;
		TextView endText;
		RelativeLayout normal;
		View img_medal_box;
	}
}
