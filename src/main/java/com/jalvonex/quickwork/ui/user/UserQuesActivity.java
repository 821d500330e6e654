/*
 * Hosts two UserQuesFrament tabs inside rank_linear, switched by the title RadioGroup: type "1"
 * for no_end and type "2" for has_end. Each fragment is created and added the first time its tab
 * is chosen, then only hidden and shown, so a tab keeps its loaded list. Every switch records an
 * event through StatService, and the left button closes the activity.
 */
package com.jalvonex.quickwork.ui.user;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;

/**
 * 我的任务
 */

public class UserQuesActivity extends FragmentActivity {
	@ViewInject(R.id.title)
	private RadioGroup title;
	@ViewInject(R.id.left)
	private TextView left;
	private FragmentManager mFmanager = null;
	private UserQuesFrament noEndFragment;
	private UserQuesFrament endFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Tab fragments need their type, so they are created anew here rather than restored.
		super.onCreate(null);
		setContentView(R.layout.user_myques_main);
		MainApplication mainApplication = (MainApplication) getApplication();
		mainApplication.addActivity(this);
		
		ViewUtils.inject(this);
		if (mFmanager == null) {
			mFmanager = getSupportFragmentManager();
		}
		initViews();
	}

	private void initViews() {
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(listener);
		// The no_end tab is shown before the change listener is set, so opening the screen records
		// no tab event.
		FragmentTransaction ft = mFmanager.beginTransaction();
		changeNoEnd(ft);
		ft.commit();
		title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkId) {
				FragmentTransaction ft = mFmanager.beginTransaction();
				// Hiding both first leaves only the chosen fragment visible once this single
				// transaction commits.
				hideAll(ft);
				switch (checkId) {
				case R.id.no_end:
					StatService.onEvent(UserQuesActivity.this, "myQuestion_no_handle_id", "我的提问-未处理");
					changeNoEnd(ft);
					break;
				case R.id.has_end:
					StatService.onEvent(UserQuesActivity.this, "myQuestion_already_handle_id", "我的提问-已经处理");
					changeEnd(ft);
					break;
				}
				ft.commit();
			}
			
		});
	}
	
	private void changeEnd(FragmentTransaction ft) {
		if (endFragment == null) {
			// Created once; later switches reuse this instance through show().
			endFragment = new UserQuesFrament("2");
			ft.add(R.id.rank_linear, endFragment);
		}
		ft.show(endFragment);
	}

	private void changeNoEnd(FragmentTransaction ft) {
		if (noEndFragment == null) {
			noEndFragment = new UserQuesFrament("1");
			ft.add(R.id.rank_linear, noEndFragment);
		}
		ft.show(noEndFragment);
	}

	private void hideAll(FragmentTransaction ft) {
		if (endFragment != null) {
			ft.hide(endFragment);
		}
		if (noEndFragment != null) {
			ft.hide(noEndFragment);
		}
	}

	/**
	 * Only the left button is given this listener, and it finishes the activity.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			default:
				break;
			}
		}
	};
}
