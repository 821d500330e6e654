/*
 * Turns a list of diary entries into list rows, each showing the entry's month and day, its record
 * text, and a year header. refreshList swaps in a new backing list and addList appends to the
 * current one, and both ask the list view to redraw. To decide whether a row shows its year
 * header, getView reads the entry at that position and the entry before it. Rows are recycled
 * through a GroupHolder kept as the row view's tag.
 */
package com.jalvonex.quickwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.XBDiaryListBean;

import java.util.ArrayList;
import java.util.List;

public class XBDiaryAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount returns 0 until a list is supplied.
	 */
	private List<XBDiaryListBean> oneList = new ArrayList<XBDiaryListBean>();
	private LayoutInflater inflater, childInflater;
	private Context context;
	View childView;
	int screenW;

	public XBDiaryAdapter(Context c, int screenW) {
		inflater = LayoutInflater.from(c);
		childInflater = LayoutInflater.from(c);
		context = c;
		this.screenW = screenW;
	}

	public void refreshList(List<XBDiaryListBean> t) {
		// Keeps the caller's list reference rather than a copy, so a later addList appends into
		// that same list.
		oneList = t;
		this.notifyDataSetChanged();
	}

	public void addList(List<XBDiaryListBean> t) {
		oneList.addAll(t);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return oneList.size();
	}

	@Override
	public Object getItem(int position) {
		return oneList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupHolder gHolder;
		
		// A new row is inflated only when there is no view to recycle, and its holder goes into
		// the tag so that recycled rows skip the findViewById lookups.
		if (convertView == null) {
			gHolder = new GroupHolder();
			convertView = inflater.inflate(R.layout.one_status_item, null);
			convertView.setTag(gHolder);
			gHolder.groupName = (TextView) convertView.findViewById(R.id.group_name);
			gHolder.groupBox = (LinearLayout) convertView.findViewById(R.id.groupbox);
			gHolder.childYear = (TextView) convertView.findViewById(R.id.child_year);	
			gHolder.childDate = (TextView) convertView.findViewById(R.id.child_date);
			gHolder.childDescribe = (TextView) convertView.findViewById(R.id.child_describe);
			
		} else {
			gHolder = (GroupHolder) convertView.getTag();
		}
		
		XBDiaryListBean bean = oneList.get(position);
		// Takes the text before the first space of p_time and splits it on hyphens, which must
		// give at least three parts or the indexing below throws; for example "Y-M-D rest" gives
		// year "Y" and parts "M" and "D".
		String[] dataArr = bean.getP_time().split(" ");
		String[] dataArray = dataArr[0].split("-");
		
		if(position == 0)
			gHolder.groupBox.setVisibility(View.VISIBLE);
		else{
			// show the year header only when the year differs from the previous entry
			String[] dataArray1;
			// Parses the previous entry's time the same way, but only its first part, the year, is
			// compared.
			dataArray1 = (oneList.get(position - 1).getP_time().split(" ")[0].split("-"));
			if(dataArray1[0].equals(dataArray[0]))
				gHolder.groupBox.setVisibility(View.GONE);
			else
				gHolder.groupBox.setVisibility(View.VISIBLE);
		}
		
		gHolder.childYear.setText(dataArray[0]);	
		// Joins the second and third parts with a dot, so "Y-M-D" shows as "M.D".
		gHolder.childDate.setText(new StringBuilder(String.valueOf(dataArray[1])).append(".").append(dataArray[2]).toString());
		gHolder.childDescribe.setText(bean.getP_record());
		gHolder.groupName.setText(dataArray[0]);
		
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row so they are looked up only once.
	 */
	class GroupHolder {
		public LinearLayout childBox;
		public LinearLayout groupBox;
		public TextView groupName;
		public TextView childYear;
		public TextView childDate;
		public TextView childDescribe;

	}

}
