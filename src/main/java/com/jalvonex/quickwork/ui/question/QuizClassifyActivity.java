/*
 * Presents a subject picker as a dialog-like screen and returns the chosen subject to the caller.
 * onCreate inflates the layout and injects the nine subject rows. It then reads the current user
 * from UserConfigManager to decide how many rows stay visible, stretches the container to screen
 * width, and wires every row to one shared listener. A tap on a row finishes with result code 1
 * and the row's tag as the subject. A touch that no row consumes just finishes without setting a
 * result.
 */
package com.jalvonex.quickwork.ui.question;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.LogUtil;

public class QuizClassifyActivity extends ActivitySupport {
	private static final String TAG = "QuizClassifyActivity";
	@ViewInject(R.id.classify_ll_math) private LinearLayout classify_ll_math;
	@ViewInject(R.id.classify_ll_chinese) private LinearLayout classify_ll_chinese;
	@ViewInject(R.id.classify_ll_english) private LinearLayout classify_ll_english;
	@ViewInject(R.id.classify_ll_physics) private LinearLayout classify_ll_physics;
	@ViewInject(R.id.classify_ll_chemistry) private LinearLayout classify_ll_chemistry;
	@ViewInject(R.id.classify_ll_biology) private LinearLayout classify_ll_biology;
	@ViewInject(R.id.classify_ll_history) private LinearLayout classify_ll_history;
	@ViewInject(R.id.classify_ll_politics) private LinearLayout classify_ll_politics;
	@ViewInject(R.id.classify_ll_geography) private LinearLayout classify_ll_geography;
	
	private UserConfigManager dao;
	private User user;
	private String inclass;
	/**
	 * Set only in initdata, which runs before initViews reads it, so the call order in onCreate
	 * matters.
	 */
	private boolean showYSW = false;//只显示语数外三科
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quiz_subject_selector);
		ViewUtils.inject(this);
		initdata();
		initViews();
	}
	
	private void initdata(){
		dao = UserConfigManager.getInstance(this);
		user = dao.queryByisCurrent();
		if(user != null){
			inclass = user.getInclass();
			// Any occurrence of "x" in the user's inclass value hides the six other rows. With no
			// current user the flag stays false and all nine rows show.
			if(inclass.contains("x")){
				showYSW = true;
			}
		}
	}
	
	private void initViews() {
		DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        int wh = dm.widthPixels;
        View v = findViewById(R.id.box);
        ViewGroup.LayoutParams lay1 = v.getLayoutParams();
        // Mutates the container's existing params in place. This takes effect because the first
        // layout pass runs after onCreate, which forces full screen width whatever the layout
        // itself declares.
        lay1.width = wh;
		classify_ll_math.setOnClickListener(listener);
		classify_ll_chinese.setOnClickListener(listener);
		classify_ll_english.setOnClickListener(listener);
		classify_ll_physics.setOnClickListener(listener);
		classify_ll_chemistry.setOnClickListener(listener);
		classify_ll_biology.setOnClickListener(listener);
		classify_ll_history.setOnClickListener(listener);
		classify_ll_politics.setOnClickListener(listener);
		classify_ll_geography.setOnClickListener(listener);
		
		if(showYSW){
			classify_ll_physics.setVisibility(View.GONE);
			classify_ll_chemistry.setVisibility(View.GONE);
			classify_ll_biology.setVisibility(View.GONE);
			classify_ll_history.setVisibility(View.GONE);
			classify_ll_politics.setVisibility(View.GONE);
			classify_ll_geography.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An activity gets touch events only when no child view consumed them, so a tap outside
		// the rows closes the picker.
		finish();
		return super.onTouchEvent(event);
	}
	
	/**
	 * 课程选择监听
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LinearLayout ll = (LinearLayout) v;
			// The subject string comes from the row's tag set in the layout, not from its visible
			// text, so every row needs a tag.
			String className = ll.getTag().toString();
			Intent intent = new Intent();
			LogUtil.i(TAG, "==className:" + className);
			// The same value goes under both extra keys, so a caller may read either one.
			intent.putExtra("CLASSNAME", className);
			intent.putExtra("CLASSNAME_TAG", className);
			// Result code 1 is the value the caller checks to know a subject was picked.
			setResult(1, intent);
			finish();
		}
	};

}
