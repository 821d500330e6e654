package com.jalvonex.quickwork.ui.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.MallInfoBean;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 类名称：MallMain <br>
 * 类描述：商城主页，界面主要是有三个viewpage切换
 */
public class MallMain extends ActivitySupport {

	private TextView back;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private List<MallViewPager> mFragments = new ArrayList<MallViewPager>();
	MallViewPager tab01, tab02, tab03;
	private String mZone, lZone, hZone, adImgUrl;
	// 普通区,中档区,高档区的textview
	private TextView m_zoon_tv, l_zoon_tv, h_zoon_tv;
	private boolean isInday = true;
	public static Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Pager fragments need their zone, so they are created anew here rather than restored.
		super.onCreate(null);

		setContentView(R.layout.discover_mall_main);

		mContext = this;

		initView();

		initViewPager();
	}

	private void initViewPager() {

		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}

		};

		mViewPager.setAdapter(mAdapter);
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			/**
			 * This method will be invoked when the current page is scrolled,
			 * either as part of a programmatically initiated smooth scroll or a
			 * user initiated touch scroll.
			 * 
			 * @param position
			 *            Position index of the first page currently being
			 *            displayed. Page position+1 will be visible if
			 *            positionOffset is nonzero.
			 * @param positionOffset
			 *            Value from [0, 1) indicating the offset from the page
			 *            at position.
			 * @param positionOffsetPixels
			 *            Value in pixels indicating the offset from position.
			 */
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			/**
			 * This method will be invoked when a new page becomes selected.
			 * Animation is not necessarily complete.
			 * 
			 * @param position
			 *            Position index of the new selected page.
			 */
			@Override
			public void onPageSelected(int position) {
				resetTabBtn();
				switch (position) {
				case 0:
					m_zoon_tv.setBackgroundResource(R.drawable.radio_option_bg);
					m_zoon_tv.setTextColor(getResources().getColor(R.color.white));
					mViewPager.setCurrentItem(0);
					break;
				case 1:
					l_zoon_tv.setBackgroundResource(R.drawable.radio_option_bg);
					l_zoon_tv.setTextColor(getResources().getColor(R.color.white));
					mViewPager.setCurrentItem(1);
					break;
				case 2:
					h_zoon_tv.setBackgroundResource(R.drawable.radio_option_bg);
					h_zoon_tv.setTextColor(getResources().getColor(R.color.white));
					mViewPager.setCurrentItem(2);
					break;
				}
			}

			/**
			 * Called when the scroll state changes. Useful for discovering when
			 * the user begins dragging, when the pager is automatically
			 * settling to the current page, or when it is fully stopped/idle.
			 * 
			 * @param state
			 *            The new scroll state.
			 * @see ViewPager#SCROLL_STATE_IDLE
			 * @see ViewPager#SCROLL_STATE_DRAGGING
			 * @see ViewPager#SCROLL_STATE_SETTLING
			 */
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		mViewPager.setCurrentItem(0);

	}

	/**
	 * 重置切换按钮
	 * 
	 */
	protected void resetTabBtn() {
		m_zoon_tv.setBackgroundResource(R.drawable.transparent_img);
		m_zoon_tv.setTextColor(getResources().getColor(R.color.black));
		l_zoon_tv.setBackgroundResource(R.drawable.transparent_img);
		l_zoon_tv.setTextColor(getResources().getColor(R.color.black));
		h_zoon_tv.setBackgroundResource(R.drawable.transparent_img);
		h_zoon_tv.setTextColor(getResources().getColor(R.color.black));

	}

	/**
	 * 初始化按钮
	 */
	private void initView() {
		TextView myGoods = (TextView) findViewById(R.id.right);
		myGoods.setText("我的奖品");
		myGoods.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatService.onEvent(MallMain.this, "store_my_prize_id",
						"商城-我的奖品");
				startActivity(new Intent(MallMain.this, MyGoods.class));
			}
		});

		back = (TextView) findViewById(R.id.left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatService.onEvent(MallMain.this, "store_back_id", "商城-返回");
				finish();
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.mall_viewpager);
		// 普通区,中档区,高档区
		m_zoon_tv = (TextView) findViewById(R.id.tv_m_zoon);
		l_zoon_tv = (TextView) findViewById(R.id.tv_l_zoon);
		h_zoon_tv = (TextView) findViewById(R.id.tv_h_zoon);

		m_zoon_tv.setBackgroundResource(R.drawable.radio_option_bg);
		m_zoon_tv.setTextColor(getResources().getColor(R.color.white));

		tab01 = new MallViewPager(1, this);
		tab02 = new MallViewPager(2, this);
		tab03 = new MallViewPager(3, this);

		mFragments.add(tab01);
		mFragments.add(tab02);
		mFragments.add(tab03);

		m_zoon_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatService
						.onEvent(MallMain.this, "store_common_id", "商城-普通区");
				mViewPager.setCurrentItem(0);

			}
		});
		l_zoon_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatService.onEvent(MallMain.this, "store_mid_id", "商城-中档区");
				mViewPager.setCurrentItem(1);
			}
		});
		h_zoon_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatService.onEvent(MallMain.this, "store_high_id", "商城-高档区");
				mViewPager.setCurrentItem(2);
			}
		});

	}

	/**
	 * 接口配置回掉
	 * 
	 * @param infoBean
	 */
	public void refreshConfig(MallInfoBean infoBean) {

		setZone(infoBean);

		tab01.setConfig(mZone, adImgUrl, isInday);
		tab02.setConfig(lZone, adImgUrl, isInday);
		tab03.setConfig(hZone, adImgUrl, isInday);

	}

	/**
	 * 设置区域
	 * 
	 * @param infoBean
	 */
	public void setZone(MallInfoBean infoBean) {
		String[] zoneArr = infoBean.getP_Level().split("\\|\\|");
		mZone = zoneArr[0];
		lZone = zoneArr[1];
		hZone = zoneArr[2];
		adImgUrl = infoBean.getP_adPic();
		isInday = isIndays(infoBean);
	}

	/**
	 * 是否在兑换期
	 * 
	 * @param infoBean
	 * @return
	 */
	public boolean isIndays(MallInfoBean infoBean) {
		boolean inDay = true;
		try {
			if (infoBean.getP_changeDate() != null) {
				String[] tempStrl = infoBean.getP_changeDate().split("\\|\\|");
				if (tempStrl.length > 0) {
					for (String temp : tempStrl) {
						String tempStr[] = temp.split("-");
						Date tempdate = new Date();
						int day = Integer.parseInt(DateUtil.date2Str(tempdate,
								"dd"));
						if (day >= Integer.parseInt(tempStr[0])
								&& day <= Integer.parseInt(tempStr[1])) {
							return inDay;
						}
					}

				}
				inDay = false;
			}

		} catch (Exception e) {

		}
		return inDay;
	}

}
