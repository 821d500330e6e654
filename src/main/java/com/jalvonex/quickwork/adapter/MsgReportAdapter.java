/*
 * Binds a list of ReportBean rows to msg_list_item, showing each report's message and time.
 * refreshList replaces the whole list and addList appends a page; both notify the ListView, which
 * then calls getView for the visible rows.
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
import com.jalvonex.quickwork.bean.ReportBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 举报消息列表；msg的tag是该行的ReportBean，列表点击时读取
 */
@SuppressWarnings("unchecked")
public class MsgReportAdapter extends MessageBaseAdapter {
	private Context context;
	private List<ReportBean> mDataList;

	public MsgReportAdapter(Context context, MainApplication application,
			String mid) {
		this.context = context;
		mDataList = new ArrayList<ReportBean>();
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
		// Ids are plain positions, so they are not stable across refreshList.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A recycled row already holds its injected ViewHolder in its tag; only a new row is
		// inflated and injected.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.msg_list_item, null);
			ViewUtils.inject(mHolder, convertView);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		ReportBean bean = mDataList.get(position);
		mHolder.msg.setText(bean.getP_Message());
		mHolder.msg.setTag(bean);
		mHolder.tv_when_happen.setText(bean.getP_InformTime());
		return convertView;
	}

	@Override
	public void refreshList(List list) {
		// The list must not be null here, since ArrayList.addAll throws on null, while addList
		// ignores null or empty input.
		mDataList.clear();
		mDataList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public void addList(List list) {
		// Null or empty pages return without notifying, so the ListView is not redrawn when
		// nothing was added.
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
