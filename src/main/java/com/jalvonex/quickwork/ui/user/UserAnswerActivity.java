/*
 * Lists a user's answers in two tabs switched by a radio group. The no_end tab uses an answers
 * fragment of type "1" and the has_end tab one of type "2". Each fragment is created on first
 * selection with the id and user from the intent, added to one container, and afterwards only
 * hidden or shown. The no_end tab's fragment is added and shown during creation.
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
import com.jalvonex.quickwork.bean.User;

/**
 * 用户的回答
 */
public class UserAnswerActivity extends FragmentActivity{
	
	@ViewInject(R.id.left)
	private TextView left;
	@ViewInject(R.id.title)
	private RadioGroup title;


	private FragmentManager mFmanager=null;
	private UserAnswerFrament endFragment;
	/**
	 * Both are null until their tab is first shown and then kept, so each tab keeps its state
	 * while hidden.
	 */
	private UserAnswerFrament noEndFragment;
	private String mid;
	private User  checkuser;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Tab fragments need their type and user, so they are created anew here rather than restored.
		super.onCreate(null);
		mid=getIntent().getStringExtra("key_m_id");
		// This is null when the launching intent carries no "user" extra, and it is passed on to
		// both fragments as is.
		checkuser=(User) getIntent().getSerializableExtra("user");
		setContentView(R.layout.user_answer_main);
		MainApplication mainapplication=(MainApplication) getApplication();
		// Registers this screen with the application's activity list.
		mainapplication.addActivity(this);
		ViewUtils.inject(this); // 注入view -- 初始化
		
		if(mFmanager == null)
			mFmanager=getSupportFragmentManager();
		initViews();
	}

	private void initViews() {
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(listener);
		FragmentTransaction ft = mFmanager.beginTransaction();
		// Nothing else is in the container yet, so the first tab is shown without hiding anything.
		changeNoEnd(ft);
		ft.commit();
		title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				FragmentTransaction ft = mFmanager.beginTransaction();
				// Everything is hidden first and then only the chosen tab is shown. A checkId
				// matching neither tab leaves both hidden.
				hideAll(ft);
				switch (checkId) {
				
					case R.id.no_end:
						StatService.onEvent(UserAnswerActivity.this, "myAnswer_no_handle_id", "我的回答-未处理");
						changeNoEnd(ft);
						break;
					case R.id.has_end:
						StatService.onEvent(UserAnswerActivity.this, "myAnswer_already_handle_id", "我的回答-已经处理");
						changeEnd(ft);
						break;
				}
				ft.commit();
			}
		});
	}
	private void changeEnd(FragmentTransaction ft) {
		if(endFragment == null){
			// Type "2" marks the has_end list and "1" below the no_end list, and both share the
			// same id and user.
			endFragment = new UserAnswerFrament("2",mid,checkuser);
			ft.add(R.id.rank_linear, endFragment);
		}
		ft.show(endFragment);
	}
	private void changeNoEnd(FragmentTransaction ft) {
		if(noEndFragment == null){
			noEndFragment = new UserAnswerFrament("1",mid,checkuser);
			ft.add(R.id.rank_linear, noEndFragment);
		}
		ft.show(noEndFragment);
	}
	
	//加载点击事件监听器
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			}
		}
	};
	@SuppressWarnings("deprecation")
	private void hideAll(FragmentTransaction ft) {
		if(endFragment != null){
			ft.hide(endFragment);
		}
		if(noEndFragment != null){
			ft.hide(noEndFragment);
		}
	}
}
