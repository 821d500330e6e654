/*
 * Lists the report types from ReportTypeCons.reportTypeMap, looking each row up by its position as
 * a decimal string, so the map is expected to hold keys 0 to size-1.
 */
package com.jalvonex.quickwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.config.ReportTypeCons;

/**
 * 举报类型列表：文字是类型名称，tag是类型编号
 */
public class ReportTypeAdapter extends BaseAdapter {
	private Context context;

	public ReportTypeAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return ReportTypeCons.reportTypeMap.size();
	}

	@Override
	public Object getItem(int position) {
		// Position 2 looks up key "2"; a missing key returns null.
		return ReportTypeCons.reportTypeMap.get(position + "");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.report_select_item, null);
		}
		TextView tv = (TextView) convertView
				.findViewById(R.id.tv_listview_item_number);
		tv.setText(ReportTypeCons.reportTypeMap.get(position + ""));
		// The tag holds the same key string, so a click handler can read the chosen type number
		// back from the view.
		tv.setTag(position + "");
		return convertView;
	}
}
