/*
 * Lists bean transactions from string maps keyed billName, leaveBean, addBean and time; add
 * appends and clearAll empties the list, each followed by a redraw.
 */
package com.jalvonex.quickwork.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyMobeanAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<HashMap<String, String>> mList;
	
	public MyMobeanAdapter(Context context) {
		mContext = context;
		mList = new ArrayList<>();
	}
	
	public void add(ArrayList<HashMap<String,String>> list){
		mList.addAll(list);
		notifyDataSetChanged();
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
		return position;
	}
	
	public void clearAll(){
		mList.clear();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder;
		if(convertView == null){
			mHolder = new Holder();
		}else{
			mHolder = (Holder) convertView.getTag();
		}
		// A fresh row view is inflated on every call and the holder is injected against it, so the
		// holder taken from a recycled view's tag is rebound to the new view's children.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.my_mobean_list_item, null);
		ViewUtils.inject(mHolder, convertView);
		
		mHolder.billnameTv.setText(mList.get(position).get("billName"));
		mHolder.leavebeanTv.setText(mList.get(position).get("leaveBean"));
		// Positive amounts get the nav_bg color and a "+" prefix, so "5" shows "+5"; zero or
		// negative amounts are red and shown as given, such as "-3". A missing or non-numeric
		// addBean makes parseInt throw.
		if(Integer.parseInt(mList.get(position).get("addBean"))>0){
			mHolder.addbeanTv.setTextColor(mContext.getResources().getColor(R.color.nav_bg));
			mHolder.addbeanTv.setText("+" + mList.get(position).get("addBean"));
		}else{
			mHolder.addbeanTv.setTextColor(mContext.getResources().getColor(R.color.red));
			mHolder.addbeanTv.setText(mList.get(position).get("addBean"));
		}
		
		mHolder.timeTv.setText(mList.get(position).get("time"));
		
		
		// The holder is stored on the new view so a later call receiving it as convertView can
		// read it back.
		convertView.setTag(mHolder);
		return convertView;
	}
	
	class Holder{
		@ViewInject(R.id.billname_tv)
		private TextView billnameTv;
		@ViewInject(R.id.yue_tv)
		private TextView leavebeanTv;
		@ViewInject(R.id.award_modou_tv)
		private TextView addbeanTv;
		@ViewInject(R.id.time_tv)
		private TextView timeTv;
	}
}
