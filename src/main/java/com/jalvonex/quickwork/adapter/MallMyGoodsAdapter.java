/*
 * Shows the user's exchanged mall goods as rows of thumbnail, title and exchange time, using the
 * same item layout as the mall listing. The constructor sets up image loading and computes one
 * thumbnail size from the screen width, and getView applies that size to each row. refreshList
 * swaps in a new list and addList appends to whatever list is current; each then asks the list
 * view to redraw.
 */
package com.jalvonex.quickwork.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.MallZoonBean;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MallMyGoodsAdapter extends BaseAdapter {

	private List<MallZoonBean> mDataList = new ArrayList<MallZoonBean>();
	private LayoutInflater inflater;
	private int screenWidth;
	private Context context;
	private BitmapUtils bitmapUtils ;
	int imgWight,imgHight;
	public MallMyGoodsAdapter(Context context,int screenWidth) {
		bitmapUtils=BitmapHelp.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.def2) ;
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.def2) ;
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		inflater = LayoutInflater.from(context);
		this.context=context;
		this.screenWidth=screenWidth;
		
		// Example: a screenWidth of 1080 gives 1060*5/11, cast to 481. The height 481/44*35
		// truncates to 382, keeping a 44:35 width to height ratio.
		imgWight=(int) ((screenWidth-20)*5f/11f);//图片宽由屏幕宽度算出
		imgHight=(int) (imgWight/44f*35f);//高 由宽动态看出
		
	}

	/**
	 * No copy is made, so after this call addList appends into the caller's list object itself.
	 */
	public void refreshList(List<MallZoonBean> dataTemp) {
		mDataList = dataTemp;
		notifyDataSetChanged();
	}

	public void addList(List<MallZoonBean> dataTemp) {
		mDataList.addAll(dataTemp);
		notifyDataSetChanged();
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

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.discover_mall_item, null);
			convertView.setTag(mHolder);

			mHolder.tv_change_num = (TextView) convertView.findViewById(R.id.tv_change_num);
			mHolder.tv_md_number = (TextView) convertView.findViewById(R.id.tv_md_num);
			mHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			mHolder.item_icon = (ImageView) convertView.findViewById(R.id.item_icon);
			mHolder.change_date = (TextView) convertView.findViewById(R.id.change_date);
			mHolder.infoBox=(RelativeLayout) convertView.findViewById(R.id.info_box);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
	
		// A screen width of 20 or less makes the width zero or negative, in which case the
		// layout's own size is kept.
		if(imgWight>0&&imgHight>0){
			ViewGroup.LayoutParams lp2=mHolder.item_icon.getLayoutParams();
			lp2.height=imgHight;
			lp2.width=imgWight;
			mHolder.item_icon.setLayoutParams(lp2);
		}
		mHolder.infoBox.setPadding(10, 5, 0, 5);
		
		MallZoonBean bean = mDataList.get(position);
		mHolder.tv_title.setTag(bean);
		// In this listing the P_needBean count and the exchange total are hidden, and the date
		// label loses its background.
		mHolder.tv_md_number.setVisibility(View.GONE);
		mHolder.tv_change_num.setVisibility(View.GONE);
		mHolder.change_date.setBackgroundResource(R.drawable.transparent_img);
		
		
		// The date label is cleared when there is no time, so a recycled row does not keep a
		// previous item's date.
		if (StringUtil.notEmpty(bean.getP_time())) {
			mHolder.change_date.setText(bean.getP_time()+" 兑换");
			mHolder.change_date.setTextColor(context.getResources().getColor(R.color.change_num_color));
		} else {
			mHolder.change_date.setText("");
		}
		
		mHolder.tv_title.setText(bean.getP_mainTitle()+"："+bean.getP_subTitle());
		
		//路径不为null时，加载图片
		if (bean.getP_thumbPic() != null) {
			// Only null falls back to def2 below; an empty path still goes to the loader, whose
			// failure image is the same def2 placeholder.
			bitmapUtils.display(mHolder.item_icon, bean.getP_thumbPic());
		} else {
			mHolder.item_icon.setImageResource(R.drawable.def2);
		}
		
		return convertView;
	}

	class ViewHolder {
		private TextView tv_change_num, tv_md_number, tv_title,change_date;
		private ImageView item_icon;
		private RelativeLayout infoBox;
	}
}
