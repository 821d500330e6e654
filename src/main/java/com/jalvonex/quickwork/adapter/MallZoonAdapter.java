/*
 * Lists mall goods, each row showing a thumbnail, title, the P_needBean value and how many times
 * the item was exchanged. The constructor derives a thumbnail size from the screen width, and
 * getView applies it to both the image and the info box. refreshList replaces the list reference
 * and addList appends to the current one, each followed by a redraw.
 */
package com.jalvonex.quickwork.adapter;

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

import java.util.ArrayList;
import java.util.List;

public class MallZoonAdapter extends BaseAdapter {

	private List<MallZoonBean> mDataList = new ArrayList<MallZoonBean>();
	private LayoutInflater inflater;
	private int screenWidth;
	private Context context;
	private BitmapUtils bitmapUtils ;
	int imgWight,imgHight;
	public MallZoonAdapter(Context context,int screenWidth) {
		bitmapUtils=BitmapHelp.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.def2) ;
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.def2) ;
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		inflater = LayoutInflater.from(context);
		this.context=context;
		this.screenWidth=screenWidth;
		
		// For a 720 pixel screen, 700*5/11 casts to 318, and 318/44*35 truncates to 252, so the
		// thumbnail keeps a 44:35 width to height ratio.
		imgWight=(int) ((screenWidth-20)*5f/11f);//图片宽由屏幕宽度算出
		imgHight=(int) (imgWight/44f*35f);//高 由宽动态看出
		
		
	}

	/**
	 * The given list becomes the adapter's own, so later addList calls write into the caller's
	 * list.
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
			mHolder.infoBox=(RelativeLayout) convertView.findViewById(R.id.info_box);
			mHolder.change_date = (TextView) convertView.findViewById(R.id.change_date);
			
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		
		if(imgWight>0&&imgHight>0){
			ViewGroup.LayoutParams lp2=mHolder.item_icon.getLayoutParams();
			lp2.height=imgHight;
			lp2.width=imgWight;
			mHolder.item_icon.setLayoutParams(lp2);
			
			// The info box gets exactly the thumbnail's dimensions. Neither view is resized unless
			// both computed sizes are positive.
			ViewGroup.LayoutParams lp=mHolder.infoBox.getLayoutParams();
			lp.height=imgHight;
			lp.width=imgWight;
			mHolder.infoBox.setLayoutParams(lp);
		}
		
		
		
		MallZoonBean bean = mDataList.get(position);
		mHolder.tv_title.setTag(bean);
		// A null or empty value shows an error label instead of blank text. Both checks run on
		// every bind, so a recycled row never keeps the previous item's numbers.
		if (bean.getP_needBean() == null || bean.getP_needBean().equals("")) {
			mHolder.tv_md_number.setText("数据错误");
		} else {
			mHolder.tv_md_number.setText(bean.getP_needBean());
		}
		
		if (bean.getP_changeTotle() == null || bean.getP_changeTotle().equals("")) {
			mHolder.tv_change_num.setText("数据错误");
		} else {
			mHolder.tv_change_num.setText("已兑换："+bean.getP_changeTotle()+"次");
		}
		mHolder.tv_title.setText(bean.getP_mainTitle()+"："+bean.getP_subTitle());
		
		// A null thumbnail path falls back to def2, the same image the loader shows while loading
		// or on failure.
		if (bean.getP_thumbPic() != null) {
			bitmapUtils.display(mHolder.item_icon, bean.getP_thumbPic());
		} else {
			mHolder.item_icon.setImageResource(R.drawable.def2);
		}
		
		
		// The date label has no role in this listing, so it is hidden on every bind whatever text
		// is set here.
		mHolder.change_date.setText("学霸8折");//默认文字
		mHolder.change_date.setVisibility(View.GONE);//设置为不显示
		
		return convertView;
	}

	class ViewHolder {
		private TextView change_date,tv_change_num, tv_md_number, tv_title;
		private ImageView item_icon;
		private RelativeLayout infoBox;
	}
}
