/*
 * Binds MessageBean system messages to msg_list_item, showing text and time and giving unread rows
 * a separate background. Data enters through refreshList, which replaces the list, and addList,
 * which appends; getView reuses rows through the ViewHolder kept in each row's tag.
 */
package com.jalvonex.quickwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息列表，只显示，不跳转
 */
@SuppressWarnings("unchecked")
public class MsgSystemAdapter extends MessageBaseAdapter {
	private Context context;
	private List<MessageBean> mDataList;

	public MsgSystemAdapter(Context context, MainApplication application,
			String mid) {
		this.context = context;
		mDataList = new ArrayList<MessageBean>();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A new row is inflated and injected once; a recycled row reuses the holder stored in its
		// tag.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.msg_list_item, null);
			ViewUtils.inject(mHolder, convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		MessageBean bean = mDataList.get(position);
		mHolder.msg.setText(bean.getP_Msg());
		mHolder.tv_when_happen.setText(bean.getP_timeF());
		// "0001-01-01 00:00:00"表示未读
		if ("0001-01-01 00:00:00".equals(bean.getP_ReadTime())) {
			convertView.setBackgroundResource(R.drawable.info_no_read_bg_selector);
		} else {
			convertView.setBackgroundResource(R.drawable.edittext_bg_selector);
		}
		return convertView;
	}

	@Override
	public void refreshList(List list) {
		// The list must not be null here, since ArrayList.addAll throws on null.
		mDataList.clear();
		mDataList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public void addList(List list) {
		// Null or empty pages are skipped, so no redraw happens when nothing was added.
		if (list != null && list.size() > 0) {
			mDataList.addAll(list);
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		@ViewInject(R.id.msg)
		private TextView msg;
		@ViewInject(R.id.tv_when_happen)
		private TextView tv_when_happen;
	}
}
