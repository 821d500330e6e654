/*
 * Binds message beans into list rows showing text and time, and marks unread rows with a distinct
 * background. Tapping a row marks it read locally and reports the read state through MsgSetManager
 * when it was unread. It then opens a detail or chat screen chosen by the message type and
 * pattern. refreshList and addList fill the single list that getCount, getItem and getView read.
 */
package com.jalvonex.quickwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.MessageBean;
import com.jalvonex.quickwork.manager.MsgSetManager;
import com.jalvonex.quickwork.ui.question.ChatActivity;
import com.jalvonex.quickwork.ui.question.DiscussQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.MyQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.OtherQuesDetailActivity;
import com.jalvonex.quickwork.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unchecked")
public class MessageListAdapter extends MessageBaseAdapter {
	private Context context;
	private String mid;
	private List<MessageBean> mDataList;
	private MainApplication mainApplication;

	public List<MessageBean> getmDataList() {
		return mDataList;
	}

	public void setmDataList(List<MessageBean> mDataList) {
		this.mDataList = mDataList;
	}

	public MessageListAdapter(Context context, MainApplication application,
			String Mid) {
		this.context = context;
		mDataList = new ArrayList<MessageBean>();

		this.mainApplication = application;
		this.mid = Mid;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.msg_list_item, null);
			// ViewUtils fills the holder's annotated fields from the inflated row, so the holder
			// is created first and then stored as the tag for reuse.
			ViewUtils.inject(mHolder, convertView);
			convertView.setTag(mHolder);

		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		final MessageBean bean = mDataList.get(position);
		mHolder.msg.setText(bean.getP_Msg());
		mHolder.tv_when_happen.setText(bean.getP_timeF());

		final String readTime = bean.getP_ReadTime();
		// A fixed placeholder read time means the message is unread; any other value counts as
		// read.
		if (readTime.equals("0001-01-01 00:00:00")) {
			convertView.setBackgroundResource(R.drawable.info_no_read_bg_selector);
		} else {
			convertView.setBackgroundResource(R.drawable.edittext_bg_selector);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The row is repainted as read at once and the bean's read time is set to now, so
				// a later rebind keeps the read background without reloading data.
				arg0.setBackgroundResource(R.drawable.edittext_bg_selector);
				mDataList.get(position).setP_ReadTime(
						DateUtil.date2Str(new Date(), "yyyy-MM-dd HH:mm:ss"));
				// Only a message that was unread when the row was bound is reported, with its id,
				// its type as a string, status "1" and an empty last argument.
				if (readTime.equals("0001-01-01 00:00:00"))
					MsgSetManager.getInstance(context).setMsgStatus(
							bean.get_id(), bean.getP_typeId() + "", "1", "");
				Intent intent = null;
				// Types 0, 2 and 5 open the other-user question detail, and types 1 and 7 the
				// user's own question detail. In those five types, pattern 3 opens the discussion
				// detail instead. Types 3 and 4 open chat, and any other type opens nothing.
				switch (bean.getP_typeId()) {
				case 0:
					if (bean.getP_pattern() == 3) {// 是自由讨论问题
						intent = new Intent(context,
								DiscussQuesDetailActivity.class);
					} else {
						// 你回答了别人的问题，可能是你的回答有更新
						intent = new Intent(context,
								OtherQuesDetailActivity.class);
					}
					break;
				case 1:// 你提的问题有新回答

					if (bean.getP_pattern() == 3) {// 是自由讨论问题
						intent = new Intent(context,
								DiscussQuesDetailActivity.class);
					} else {
						intent = new Intent(context, MyQuesDetailActivity.class);
					}
					break;
				case 2:// 你回答了别人的问题，可能是你的回答有更新
					if (bean.getP_pattern() == 3) {// 是自由讨论问题
						intent = new Intent(context,
								DiscussQuesDetailActivity.class);
					} else {
						intent = new Intent(context,
								OtherQuesDetailActivity.class);
					}

					break;
				case 3:// 某某给你留言
					// 打开Activity 填写MFGID qID
					intent = new Intent(context, ChatActivity.class);
					// 对方ID
					intent.putExtra("key_user_q_id", bean.getP_FromMfgID());
					// 自己ID
					intent.putExtra("key_user_a_id", mid);

					break;
				// Opens the same screen as type 3, but with the two ID extras swapped: the sender
				// goes in key_user_a_id and this user's mid in key_user_q_id.
				case 4:// 某某给你留言
					// 打开Activity 填写MFGID qID
					intent = new Intent(context, ChatActivity.class);
					// 对方ID
					intent.putExtra("key_user_a_id", bean.getP_FromMfgID());
					// 自己ID
					intent.putExtra("key_user_q_id", mid);

					break;
				case 5: // 你回答的问题被采纳
					if (bean.getP_pattern() == 3) {// 是自由讨论问题
						intent = new Intent(context,
								DiscussQuesDetailActivity.class);
					} else {
						intent = new Intent(context,
								OtherQuesDetailActivity.class);
					}

					break;
				case 7: // 你著的问题 被采纳
					if (bean.getP_pattern() == 3) {// 是自由讨论问题
						intent = new Intent(context,
								DiscussQuesDetailActivity.class);
					} else {
						intent = new Intent(context,
								MyQuesDetailActivity.class);
					}

					break;

				default:
					break;
				}
				// Every opened screen, chat included, gets the same pattern, question and answer
				// extras; the answer id is sent under two keys.
				if (intent != null) {
					intent.putExtra("pattern", bean.getP_pattern());
					intent.putExtra("key_answer_id", bean.getP_AnswerId());
					intent.putExtra("qId", bean.getP_QID());
					intent.putExtra("key_m_id", bean.getP_FromMfgID());
					intent.putExtra("key_an_id", bean.getP_AnswerId());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	@Override
	public void refreshList(List list) {
		// Clearing and refilling keeps the same list instance, so a list obtained from
		// getmDataList stays in step with the adapter.
		if (mDataList != null) {
			mDataList.clear();
		}
		mDataList.addAll(list);

		this.notifyDataSetChanged();
	}

	@Override
	public void addList(List list) {
		// Null or empty input is ignored without a redraw.
		if (list != null && list.size() > 0) {
			mDataList.addAll(list);
			this.notifyDataSetChanged();
		}
	}

	class ViewHolder {
		@ViewInject(R.id.msg)
		private TextView msg;
		@ViewInject(R.id.tv_when_happen)
		private TextView tv_when_happen;

	}

}
