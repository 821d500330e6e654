/*
 * Shows a three-page swipe guide with a row of three indicator dots, and leaves for the login
 * screen from the last page's button. onCreate inflates the pages, hands them to GuidePageAdapter
 * and ties page changes to showDot; toLogin clears the first-launch flag through the inherited
 * spUtil before starting LoginActivity.
 */
package com.jalvonex.quickwork;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.jalvonex.quickwork.adapter.GuidePageAdapter;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.LoginActivity;

import java.util.ArrayList;

/**
 * 第一次启动的引导页
 */
public class GuideViewActivity extends ActivitySupport {

	private ViewPager viewPager;
	private ImageView[] dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_viewpager);
		viewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		// Dot i marks page i, so this array must keep the same length and order as the views list
		// built below.
		dots = new ImageView[] { (ImageView) findViewById(R.id.page0),
				(ImageView) findViewById(R.id.page1),
				(ImageView) findViewById(R.id.page2) };

		LayoutInflater inflater = LayoutInflater.from(this);
		ArrayList<View> views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.guide1, null));
		views.add(inflater.inflate(R.layout.guide2, null));
		View last = inflater.inflate(R.layout.guide3, null);
		views.add(last);
		// 最后一页的按钮进入登录
		last.findViewById(R.id.tv_start_joy).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toLogin();
					}
				});

		viewPager.setAdapter(new GuidePageAdapter(views));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		// onPageSelected is not fired for the page shown at start, so the first dot is lit here by
		// hand.
		showDot(0);
	}

	private void showDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.page_now
					: R.drawable.page);
		}
	}

	/** 清除第一次启动的标记，进入登录页 */
	private void toLogin() {
		spUtil.setisFirst(false);
		startActivity(new Intent(this, LoginActivity.class));
		// Finishing removes the guide from the back stack, so Back on the login screen does not
		// return here.
		finish();
	}
}
