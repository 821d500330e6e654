/*
 * Hosts two ranking tabs as fragments in one container, switched by a header radio group that
 * hides both and shows one in a single transaction. Each tab fragment is created only when first
 * shown and tagged cnzx or lbdr, so instances restored by the fragment manager are found and
 * reused instead of added twice. The header's right icon opens a three-button dialog for sharing,
 * the reward-rules help page or cancel, and the left text closes the screen.
 */
package com.jalvonex.quickwork.ui.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.ui.settings.HelpActivity;
import com.jalvonex.quickwork.view.CameraDialog;

public class RankingActivity extends FragmentActivity {
	@ViewInject(R.id.left)
	private TextView left;

	@ViewInject(R.id.right)
	private ImageView right;

	@ViewInject(R.id.title)
	private RadioGroup title;

	// Dialog
	private CameraDialog mCdialog;
	private Button mFirstBtn;
	private Button mSecondBtn;
	private Button mOptionBtn;

	private AdoptRankFragment cnzxFragment;
	private AnswerRankFragment lbdrFragment;
	private FragmentManager mFmanager = null;

	/**
	 * Shared by both header views and dispatched on view id: the right icon shows the menu dialog
	 * and the left text finishes the activity.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.right:
				mCdialog.show();
				break;
			case R.id.left:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_ranking);

		MainApplication mainApplication = (MainApplication) getApplication();
		mainApplication.addActivity(this);
		// 加入xutils框架
		ViewUtils.inject(this);

		if (mFmanager == null) {
			mFmanager = getSupportFragmentManager();
		}
		// initViews needs the fields filled by ViewUtils.inject above and the fragment manager set
		// just before.
		initViews();
	}

	private void initViews() {
		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.VISIBLE);
		// 初始化
		mCdialog = CameraDialog.createDialog(this);
		// The dialog's camera, photo and cancel buttons are reused as share, rules and cancel;
		// initdialog relabels them and sets their clicks.
		mFirstBtn = mCdialog.getCameraBtn();
		mSecondBtn = mCdialog.getPhotoBtn();
		mOptionBtn = mCdialog.getCancelBtn();
		initdialog();

		// 加入点击事件
		left.setOnClickListener(listener);

		right.setOnClickListener(listener);

		// 默认显示采纳之星
		cnzxFragment = (AdoptRankFragment) mFmanager.findFragmentByTag("cnzx");
		lbdrFragment = (AnswerRankFragment) mFmanager.findFragmentByTag("lbdr");
		FragmentTransaction ft = mFmanager.beginTransaction();
		// Fragments restored with the activity are reused and hidden before the first one is shown.
		hideAll(ft);
		// With no saved state the first tab is created here; after re-creation the restored first
		// tab is shown and a restored second tab stays hidden.
		changeCnzx(ft);
		ft.commit();

		title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {

				FragmentTransaction ft = mFmanager.beginTransaction();
				// 隐藏
				hideAll(ft);
				// Any other id leaves both tabs hidden after hideAll.
				switch (checkId) {
				case R.id.rank_rbo_one:
					changeCnzx(ft);
					break;
				case R.id.rank_rbo_two:
					changeLbdr(ft);
					break;
				default:
					break;
				}
				ft.commit();
			}
		});

	}

	// 初始化弹出框
	private void initdialog() {
		mCdialog.setCameraText("分享");
		mCdialog.setPhotoText("排行榜奖励规则");
		mCdialog.setCancelText("取消");
		mFirstBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 进入分享界面
				Intent intent = new Intent(RankingActivity.this,
						SharetoFriendActivity.class);
				startActivity(intent);
				mCdialog.dismiss();
			}
		});
		mSecondBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 百度统计
				StatService.onEvent(RankingActivity.this, "rank_help_id",
						"光荣榜-帮助");
				// 进入HelpActivity界面，告知点击的是光荣榜的排行榜奖励规则
				Intent intent = new Intent(RankingActivity.this,
						HelpActivity.class);
				intent.putExtra("FROM_WHICH", 3);
				startActivity(intent);
				mCdialog.dismiss();
			}
		});
		mOptionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCdialog.dismiss();
			}
		});
	}

	// 显示采纳之星
	private void changeCnzx(FragmentTransaction ft) {
		// The stats event fires only when the fragment is first created, not on each return to
		// this tab; the tag lets findFragmentByTag recover it later.
		if (cnzxFragment == null) {
			// 添加百度统计
			StatService.onEvent(this, "rank_adopt_start_id",
					"光荣榜-采纳之星按钮");
			cnzxFragment = new AdoptRankFragment(1);
			ft.add(R.id.rank_linear, cnzxFragment, "cnzx");
		}
		ft.show(cnzxFragment);
	}

	// 显示乐帮达人
	private void changeLbdr(FragmentTransaction ft) {
		if (lbdrFragment == null) {
			// 添加百度统计
			StatService.onEvent(this, "rank_help_start_id",
					"光荣榜-乐帮达人按钮");
			lbdrFragment = new AnswerRankFragment(2);
			ft.add(R.id.rank_linear, lbdrFragment, "lbdr");
		}
		ft.show(lbdrFragment);
	}

	/**
	 * Null checks skip tabs that have never been created, so this works before either tab exists.
	 */
	private void hideAll(FragmentTransaction ft) {

		if (cnzxFragment != null) {
			ft.hide(cnzxFragment);
		}

		if (lbdrFragment != null) {
			ft.hide(lbdrFragment);
		}

	}

}
