/*
 * Shows the detail of one of the current user's questions, inside a pull-to-refresh list whose
 * header holds the question fields. onCreate binds the views, builds the header in initViews,
 * reads the question id and current user in initData, then calls getQuestionDetail, which fetches
 * through the base class's questionDetail. On success, updateHeadView splits the answers: type "0"
 * entries fill the two buchong header blocks and the rest go to the adapter. No network or a
 * failed request shows the base class's exception view, whose retry repeats the fetch through
 * refresh; qInfo keeps the last fetched detail for the picture click handler.
 */
package com.jalvonex.quickwork.ui.question;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.HisMyQuesDetailAdapter;
import com.jalvonex.quickwork.bean.HisAnswerBean;
import com.jalvonex.quickwork.bean.HisQdetailBean;
import com.jalvonex.quickwork.bean.HisQdetailInfo;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.ImageDetailActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.LodingDialog;
import com.jalvonex.quickwork.view.XListViewNew;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the XListViewNew listener so that a pull-down reaches onRefresh; load-more is turned
 * off in initViews, so onLoadMore is left empty.
 */
public class HisMyQuesDetailActivity extends HisQuestionDetailBaseActivity
		implements XListViewNew.IXListViewNewListener {
	private static final String TAG = "HisMyQuesDetailActivity";

	@ViewInject(R.id.detail_lv_comment)
	private XListViewNew detail_lv_comment;

	@ViewInject(R.id.header_tv_back)
	private TextView header_tv_back;

	@ViewInject(R.id.header_tv_title)
	private TextView header_tv_title;

	@ViewInject(R.id.loading_ll_id)
	private RelativeLayout loading_ll_id;
	@ViewInject(R.id.loadingImageView)
	private ImageView loadingImageView;
	@ViewInject(R.id.frame)
	private FrameLayout frame;
	private AnimationDrawable loadingAnimation;
	private HisMyQuesDetailAdapter mAdapter;
	/**
	 * Shows a thumbnail of the question picture and is hidden when the question has none; tapping
	 * it opens the full image.
	 */
	ImageView detail_iv_pic;
	private TextView detail_tv_classify;
	private TextView detail_tv_time;
	private TextView modou_count;

	private TextView detail_tv_content; // 问题内容

	private LinearLayout buchong1;
	private LinearLayout buchong2;
	private TextView buchong_content1;
	private TextView buchong_content2;
	private ImageView buchong_img1;
	private ImageView buchong_img2;

	private BitmapUtils bitmapUtils;
	private HttpUtils httpUtils;
	private Bitmap answerBitmap;
	private LodingDialog lodingDialog = null;
	private String date;
	private Date timeDate;
	private SimpleDateFormat sDateFormat;
	private LayoutInflater inflater;

	private String aIdItem;
	private String qid, pid;
	private LinearLayout detail_ll_no_response;
	// 这个变量用来保存当前问题被回答的答案的aid集合
	private ArrayList<String> aIdList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.his_my_ques_detail);
		// Must run after setContentView so the @ViewInject fields are found in the inflated
		// layout; initViews uses them right away.
		ViewUtils.inject(this);
		lodingDialog = getProgressDialog();
		inflater = LayoutInflater.from(this);
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		// The same placeholder is shown while an image loads and when loading fails.
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
		
		httpUtils = HttpUtils.getInstance();

		// kk gives hours 1 to 24; this format is only used by onRefresh to stamp the refresh time.
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd   kk:mm:ss");
		// The order matters: initViews adds the header before initData sets the adapter, and
		// getQuestionDetail runs last because its success path uses mAdapter.
		initViews();
		initData();
		getQuestionDetail();// 请求服务器得到问题数据
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
 

	private View mainLayout;

	/**
	 * 初始化view数据
	 */
	private void initViews() {
		// 设置标题
		header_tv_title.setText(R.string.hint_my_quiz);

		mainLayout = findViewById(R.id.main2);

		// The background of loadingImageView must be an AnimationDrawable, or this cast fails.
		loadingAnimation = (AnimationDrawable) loadingImageView.getBackground();
		loadingAnimation.start();
		loading_ll_id.setVisibility(View.VISIBLE);
		// 控件初始化
		detail_lv_comment.setXListViewListener(this);

		// 创建listview的ListHead。主要包括问题的基本信息展示
		LinearLayout listHead = (LinearLayout) inflater.inflate(
				R.layout.his_my_ques_head, null);
		detail_tv_classify = (TextView) listHead
				.findViewById(R.id.detail_tv_classify);
		detail_tv_time = (TextView) listHead.findViewById(R.id.detail_tv_time);
		modou_count = (TextView) listHead.findViewById(R.id.modou_count);

		detail_tv_content = (TextView) listHead
				.findViewById(R.id.detail_tv_content);

		detail_iv_pic = (ImageView) listHead.findViewById(R.id.detail_iv_pic);

		detail_ll_no_response = (LinearLayout) listHead
				.findViewById(R.id.detail_ll_no_response);

		buchong1 = (LinearLayout) listHead.findViewById(R.id.buchong1);
		buchong_content1 = (TextView) listHead
				.findViewById(R.id.buchong_content1);
		buchong_img1 = (ImageView) listHead.findViewById(R.id.buchong_img1);

		buchong2 = (LinearLayout) listHead.findViewById(R.id.buchong2);
		buchong_content2 = (TextView) listHead
				.findViewById(R.id.buchong_content2);
		buchong_img2 = (ImageView) listHead.findViewById(R.id.buchong_img2);

		detail_iv_pic.setOnClickListener(listener);
		// 将listHead向listview添加
		detail_lv_comment.addHeaderView(listHead);

		detail_lv_comment.setPullLoadEnable(false);// 设置上拉禁用

		header_tv_back.setOnClickListener(listener);

		buchong1.setOnClickListener(listener);
		buchong2.setOnClickListener(listener);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		try {
			// If the "qId" extra is absent, qid is null and is passed on to the adapter and the
			// request as is.
			qid = getIntent().getStringExtra("qId");
			pid = getIntent().getStringExtra("key_m_id");
			// With no current user, getUserId throws inside the try; the error is logged and
			// mAdapter stays null, so onRefresh skips its refresh.
			user = UserConfigManager.getInstance(this).queryByisCurrent();
			mAdapter = new HisMyQuesDetailAdapter(this, bitmapUtils, qid,user.getUserId());
			detail_lv_comment.setAdapter(mAdapter);
		} catch (Exception e) {
			LogUtil.e(TAG, "Exception", e);
			LogUtil.saveLog("BUG反馈_" , e);
		}
	}

	/**
	 * 页面组件的点击监听器
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every click fetches the progress dialog and sets its message, including a back
			// click.
			lodingDialog = getProgressDialog();
			lodingDialog.setMessage("正在提交...");

			switch (v.getId()) {
			case R.id.header_tv_back:
				// Hides the soft keyboard before finishing so it does not stay open over the
				// previous screen.
				InputMethodManager imm = (InputMethodManager) getSystemService(HisMyQuesDetailActivity.this.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				HisMyQuesDetailActivity.this.finish();
				break;
			case R.id.detail_iv_pic:
				Intent imgIntent = new Intent(HisMyQuesDetailActivity.this,
						ImageDetailActivity.class);

				// A missing detail, question or picture at any level sends an empty URL instead of
				// null.
				if (qInfo == null || qInfo.getP_question()==null ||qInfo.getP_question().getP_qpic()==null) {
					imgIntent.putExtra("IMAGE_URL", "");
				} else {
					imgIntent.putExtra("IMAGE_URL",
							qInfo.getP_question().getP_qpic());
				}
				startActivity(imgIntent);
				break;
			case R.id.buchong_img1:
				intent(v);
				break;
			case R.id.buchong_img2:
				intent(v);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Opens the full image whose URL updateHeadView stored in the view's tag; a null or empty tag
	 * does nothing.
	 */
	private void intent(View v) {
		if (v.getTag() != null) {
			String buchong_img1 = (String) v.getTag();
			if (!StringUtil.isEmpty(buchong_img1)) {
				Intent buchong1Intent = new Intent(HisMyQuesDetailActivity.this,ImageDetailActivity.class);
				buchong1Intent.putExtra("IMAGE_URL", buchong_img1);
				startActivity(buchong1Intent);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Walks the answers in order. The first type "0" entry fills buchong1 while that block is
	 * still GONE. Later type "0" entries fill buchong2 unless their aid equals the aid of the bean
	 * tagged on buchong1, so the last one wins. Example on first load: types 0,1,0,0 with aids
	 * a,b,c,d give buchong1 = a, buchong2 = d, and the returned list is [b]. All other entries are
	 * returned in their original order for the adapter.
	 */
	private List<HisAnswerBean> updateHeadView(List<HisAnswerBean> alist) {
		List<HisAnswerBean> huiDaList = new ArrayList<HisAnswerBean>();
		for (HisAnswerBean aBean : alist) {
			// 0：追答 1：回答
			String pType = aBean.getP_type();
			if (!StringUtil.isEmpty(pType)&& StringUtil.doEmpty(pType).equals("0")) {
				if (buchong1.getVisibility() == View.GONE) {
					// 更新追答1
					buchong_content1.setText(aBean.getP_abody());
					String buchongImg = aBean.getP_apic();
					// An empty image URL hides the image view, so no stale picture or click target
					// is left.
					if (StringUtil.isEmpty(buchongImg)||"".equals(buchongImg)) {
						buchong_img1.setVisibility(View.GONE);
					} else {
						// Displays the smaller URL form from BigConvertSmall, while the tag keeps
						// the original URL for the full-size view in intent.
						bitmapUtils.display(buchong_img1,StringUtil.BigConvertSmall(buchongImg));
						buchong_img1.setOnClickListener(listener);
						buchong_img1.setTag(buchongImg);
					}
					buchong1.setVisibility(View.VISIBLE);
					buchong1.setTag(aBean);
				} else {
					// 更新追答2
					HisAnswerBean buchong1Bean = (HisAnswerBean) buchong1.getTag();
					if (!buchong1Bean.getP_aid().equals(aBean.getP_aid())) {
						buchong_content2.setText(aBean.getP_abody());
						String buchongImg = aBean.getP_apic();
						if (StringUtil.isEmpty(buchongImg)||"".equals(buchongImg)) {
							buchong_img2.setVisibility(View.GONE);
						} else {
							bitmapUtils.display(buchong_img2,StringUtil.BigConvertSmall(buchongImg));
							buchong_img2.setOnClickListener(listener);
							buchong_img2.setTag(buchongImg);
						}
						buchong2.setVisibility(View.VISIBLE);
					}
					// The tag is updated even when the entry matches buchong1 and the text is left
					// unchanged.
					buchong2.setTag(aBean);
				}
			}else{
				huiDaList.add(aBean);
			}
		}
		return huiDaList;
	}

	HisQdetailInfo qInfo = null;
	private User user = null;

	/**
	 * 得到问题的详情的方法
	 */
	public void getQuestionDetail() {
		if (!hasInternetConnected()) {
			// 无网络
			stopAnimation();
			onStopLoad();
			error(null, 1);
		} else {
			questionDetail(qInfo,qid,new QuestionDetailCallBack(){

				@Override
				public void Success(String msg, HisQdetailInfo qdetailInfo) {
					// Clears the adapter first so a refresh replaces the answers instead of
					// appending them again.
					mAdapter.clearAll();
					qInfo = qdetailInfo;
					HisQdetailBean qBean = qInfo.getP_question();
					// Class and subclass must be numeric strings; otherwise Integer.valueOf throws
					// a NumberFormatException, which is not caught here.
					int inclass = Integer.valueOf(qBean.getP_qclass());
					int sub = Integer.valueOf(qBean.getP_qsub());
					// The category label is the class name followed directly by the subclass name.
					String classify = new StringBuilder(String
							.valueOf(StringUtil.parseInClass(inclass)))
							.append(StringUtil.parseSubs(sub))
							.toString();
					detail_tv_classify.setText(classify);
					String beanCount = qBean.getP_offerct();
					
					modou_count.setText(beanCount);
					String time = qBean.getP_ftime();
					detail_tv_time.setText(StringUtil.doEmpty(time));
					String content = qBean.getP_qbody();
					detail_tv_content.setText(content);

					String imgurl = qBean.getP_qpic();
					if (StringUtil.isEmpty(imgurl)) {
						detail_iv_pic.setVisibility(View.GONE);
					} else {
						bitmapUtils.display(detail_iv_pic,StringUtil.BigConvertSmall(imgurl));
					}
					// 该问题是否采纳过
					qBean.getP_state();

					List<HisAnswerBean> alist = qInfo.getP_answer();
					alist = updateHeadView(alist);
					StringBuffer aIdBuffer = new StringBuffer();
					aIdList = new ArrayList<String>();
					// Collects the aids of the entries left for the adapter only; type "0" entries
					// are not included.
					for (int i = 0; i < alist.size(); i++) {
						aIdList.add(alist.get(i).getP_aid());
					}
					if (alist != null && alist.size() > 0) {
						mAdapter.add(alist);
						if (detail_ll_no_response != null) {
							detail_ll_no_response.setVisibility(View.GONE);
						}
					} else {
						// The no-response block appears only when the adapter holds nothing after
						// the clear above.
						if (mAdapter.isEmpty() && detail_ll_no_response != null) {
							detail_ll_no_response.setVisibility(View.VISIBLE);
						}
					}
					stopAnimation();
					mainLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void Failed(String err_msg) {
					stopAnimation();
					error(null, 0);
				}});
			// Runs as soon as questionDetail returns, not from the callbacks, so it can stop the
			// pull-refresh header before Success or Failed if those arrive later.
			onStopLoad();
		}
	}

	/**
	 * Shared end of loading for the no-network, success and failure paths: it stops the animation,
	 * hides the loader and dismisses the dialog.
	 */
	private void stopAnimation() {
		loadingAnimation.stop();
		loading_ll_id.setVisibility(View.GONE);
		lodingDialog.dismiss();
	}

	/**
	 * Type 1 is passed when there is no network and 0 when the request failed. Retry removes the
	 * error view, hides the content, restarts the loader and fetches again.
	 */
	private void error(String msg, int type) {
		super.showExceptionView(frame, msg, type, new ActivitySupport.SetText() {
			@Override
			public void onClick() {
				HisMyQuesDetailActivity.this
						.removeErrorView(HisMyQuesDetailActivity.this.frame);
				mainLayout.setVisibility(View.GONE);
				loadingAnimation.start();
				loading_ll_id.setVisibility(View.VISIBLE);
				refresh();
			}
		});
	}

	/**
	 * Dismisses the dialog only while the activity is not finishing, and ignores any exception
	 * this throws.
	 */
	private void dismiss() {
		try {
			if (this != null) {
				if (!this.isFinishing()) {
					lodingDialog.dismiss();
				}
			}

		} catch (Exception e) {

		}
	}

	@Override
	public void onRefresh() {
		// Records the refresh time both as text and as a Date before the request is sent.
		date = sDateFormat.format(new Date());
		timeDate = new Date();
		if (mAdapter != null) {
			refresh();
		}
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * 停止刷新/加载动画
	 */
	private void onStopLoad() {
		// Ends the pull-refresh state of the list.
		detail_lv_comment.stopRefresh();
		detail_lv_comment.stopRefresh();
	}

	/**
	 * 重新请求问题详情
	 */
	public void refresh() {
		getQuestionDetail();
	}

	/**
	 * 刷新该页面
	 */
	public void fresh() {
		refresh();
	}

	boolean isAccept;

	public boolean isAccept() {
		return isAccept;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycles the bitmap only if it exists and has not been recycled already, then drops the
		// reference.
		if (answerBitmap != null && !answerBitmap.isRecycled()) {
			answerBitmap.recycle();
			answerBitmap = null;
		}
	}

}
