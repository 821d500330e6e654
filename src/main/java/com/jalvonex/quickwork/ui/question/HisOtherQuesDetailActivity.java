/*
 * Shows another user's question with its follow-ups and answers, and decides which red-packet
 * panel to show. onCreate wires the views and reads the question id from the intent. When online,
 * it calls getQuestionDetail, which asks the base class's questionDetail for data. On success the
 * callback fills the list header from the question, parses the raw JSON for users who already took
 * a red packet, moves follow-up entries into the two header slots and hands the remaining answers
 * to the adapter. The flags isAccept, isRush and isRemainRedPacket are set in that callback and
 * read by RedPacket. Offline state and failures replace the content with an error view whose retry
 * reloads.
 */
package com.jalvonex.quickwork.ui.question;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.HisOtherQuesDetailAdapter;
import com.jalvonex.quickwork.bean.HisAnswerBean;
import com.jalvonex.quickwork.bean.HisQdetailBean;
import com.jalvonex.quickwork.bean.HisQdetailInfo;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.bean.UserInfo;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.ImageDetailActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.LodingDialog;
import com.jalvonex.quickwork.view.XListViewNew;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HisOtherQuesDetailActivity extends HisQuestionDetailBaseActivity implements XListViewNew.IXListViewNewListener {
	private final static String TAG = "OtherQuestionDetailActivity";
	private View mainLayout;
	@ViewInject(R.id.frame)
	private FrameLayout frame;
	private LinearLayout detail_ll_rob_redpacket;// 抢红包布局
	private LinearLayout detail_ll_no_response;// 无人应答布局
	private LinearLayout qiangdaohongbao;// 已抢到红包布局
	/**
	 * Set on each successful load: true when the remaining count is above zero.
	 */
	private boolean isRemainRedPacket;// 是否还有红包
	/**
	 * True when the current user's id appears in the red-packet taker list; decided in isRush.
	 */
	private boolean isRush;// 是否已经抢过
	/**
	 * Set true when the question state is "2"; nothing shown sets it back to false.
	 */
	private boolean isAccept;// 问题是否已经被接受
	/**
	 * One map per taker, each holding only the key "P_id"; rebuilt on every load.
	 */
	private ArrayList<HashMap<String, String>> getRedPacketList;// 已经抢的人
	private HashMap<String, String> getRedPacketHs;

	/**
	 * Two header slots for follow-up entries, filled by updateHeadView in the order the entries
	 * arrive.
	 */
	private LinearLayout buchong1;// 追问1布局
	private TextView buchong_content1;// 追问内容
	private ImageView buchong_img1;// 附图
	private LinearLayout buchong2;// 追问2布局
	private TextView buchong_content2;// 追问内容
	private ImageView buchong_img2;// 附图

	private LayoutInflater inflater;
	@ViewInject(R.id.detail_lv_comment)
	private XListViewNew detail_lv_comment;
	@ViewInject(R.id.header_tv_back)
	private TextView header_tv_back;
	@ViewInject(R.id.header_tv_title)
	private TextView header_tv_title;
	@ViewInject(R.id.cm_answer)
	private LinearLayout cm_answerLayout; // 输入框布局
	private HisOtherQuesDetailAdapter mAdapter;
	@ViewInject(R.id.loadingImageView)
	private ImageView loadingImageView; // loading动画
	private AnimationDrawable loadingAnimation; // 动画drawable
	@ViewInject(R.id.loading_view)
	private RelativeLayout loading_ll_id;
	private HttpHandler handler;
	private LodingDialog lodingDialog;

	private HisQdetailBean qBean;
	private String aId;
	private String qid;
	private String pid;
	private Bitmap answerBitmap;
	private String myAnswerId;
	private String smallPath;

	private UserInfo questionUserInfo; // 问题人的信息

	private TextView detail_tv_classify;
	private TextView detail_tv_time;
	private TextView modou_count;// 魔豆个数
	private TextView detail_tv_content;// 问题
	private ImageView detail_iv_pic;// 问题图片

	private User user;
	private UserConfigManager daoUser;
	private SimpleDateFormat sDateFormat;
	private Date timeDate;
	private String date;
	/**
	 * Last parsed detail, null until the first successful load; the question-picture click checks
	 * it before reading the picture URL.
	 */
	HisQdetailInfo qInfo = null;
	private BitmapUtils bitmapUtils;
	private HttpUtils httpUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.his_other_ques_detail);
		ViewUtils.inject(this);
		lodingDialog = getProgressDialog();
		inflater = LayoutInflater.from(this);
		daoUser = UserConfigManager.getInstance(this);
		user = daoUser.queryByisCurrent();
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);

		httpUtils = HttpUtils.getInstance();
		// The "kk" pattern gives hours 1 to 24; the formatted text is stored in date on each
		// pull-to-refresh.
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd   kk:mm:ss");
		// initViews must come first: it starts the loading animation and adds the header whose
		// views the load callback fills; initData then attaches the adapter.
		initViews();
		initData();
		// At start with no connection, the spinner is stopped and the type-1 error view is shown
		// instead of sending a request.
		if (!hasInternetConnected()) {
			stopAnimation();
			showNetWork();
		} else {
			getQuestionDetail();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Network-unavailable path used both at start and on refresh; it shows error type 1 over the
	 * frame.
	 */
	public void showNetWork() {
		stopAnimation();
		error(null, 1);
	}

	private void initViews() {
		mainLayout = findViewById(R.id.main);

		header_tv_back.setVisibility(View.VISIBLE);
		loadingAnimation = (AnimationDrawable) loadingImageView.getBackground();
		loadingAnimation.start();
		loading_ll_id.setVisibility(View.VISIBLE);
		detail_lv_comment.setXListViewListener(this);
		// The header is inflated with no parent and added to the list, so the question text,
		// picture, red-packet panels and follow-up slots scroll with the answers.
		View listHead = inflater.inflate(R.layout.his_other_ques_head, null);
		detail_ll_rob_redpacket = (LinearLayout) listHead
				.findViewById(R.id.detail_ll_rob_redpacket);
		qiangdaohongbao = (LinearLayout) listHead
				.findViewById(R.id.qiangdaohongbao);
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
		detail_lv_comment.addHeaderView(listHead, null, true);
		// Only pull-to-refresh is used; onLoadMore does nothing.
		detail_lv_comment.setPullLoadEnable(false);
		header_tv_back.setOnClickListener(listener);
		loadingAnimation = (AnimationDrawable) loadingImageView.getBackground();
		loadingAnimation.start();

	}

	private void initData() {
		// "qId" holds the id sent to the server; "key_m_id" is passed only to the adapter.
		qid = getIntent().getStringExtra("qId");
		pid = getIntent().getStringExtra("key_m_id");
		mAdapter = new HisOtherQuesDetailAdapter(this, bitmapUtils, qid, pid);
		detail_lv_comment.setAdapter(mAdapter);
	}

	/**
	 * Opens a follow-up image full screen. The view's tag holds the full picture URL set in
	 * updateHeadView, and nothing happens when the tag is missing or empty.
	 */
	private void intent(View view) {
		if (view.getTag() != null) {
			String buchong_img1 = (String) view.getTag();
			if (!StringUtil.isEmpty(buchong_img1)) {
				Intent buchong1Intent = new Intent(this,
						ImageDetailActivity.class);
				buchong1Intent.putExtra("IMAGE_URL", buchong_img1);
				startActivity(buchong1Intent);
			}
		}
	}

	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.header_tv_back:
				// Hides the keyboard before closing so it does not stay over the previous screen.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				finish();
				break;
			case R.id.detail_iv_pic:
				Intent imgIntent = new Intent(HisOtherQuesDetailActivity.this,
						ImageDetailActivity.class);
				if (qInfo != null
						&& (qInfo.getP_question() != null || !StringUtil
								.isEmpty(qInfo.getP_question().getP_qpic()))) {
					imgIntent.putExtra("IMAGE_URL", qInfo.getP_question()
							.getP_qpic());
				} else {
					imgIntent.putExtra("IMAGE_URL", "");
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void stopAnimation() {
		loadingAnimation.stop();
		loading_ll_id.setVisibility(View.GONE);
	}

	/**
	 * Splits the server entries: those of type "0" are follow-ups and go into the header, and the
	 * rest are returned as answers in their original order. The first follow-up fills slot 1 while
	 * it is hidden. After that, each follow-up whose id differs from slot 1's overwrites slot 2,
	 * so follow-ups A, B and C leave C in slot 2. On a reload slot 1 is already visible, so A
	 * matches its tag and is skipped.
	 */
	private List<HisAnswerBean> updateHeadView(List<HisAnswerBean> alist) {
		List<HisAnswerBean> huiDaList = new ArrayList<HisAnswerBean>();
		for (HisAnswerBean aBean : alist) {
			String pType = aBean.getP_type();
			if (!StringUtil.isEmpty(pType)
					&& StringUtil.doEmpty(pType).equals("0")) {// 追问
				if (buchong1.getVisibility() == View.GONE) {
					buchong_content1.setText(aBean.getP_abody());
					String buchongImg = aBean.getP_apic();
					// A missing picture hides the thumbnail. Otherwise the smaller variant from
					// BigConvertSmall is shown, and the full URL is kept in the tag for the click.
					if (StringUtil.isEmpty(buchongImg) || "".equals(buchongImg)) {
						buchong_img1.setVisibility(View.GONE);
					} else {
						bitmapUtils.display(buchong_img1, StringUtil
								.BigConvertSmall(buchongImg));
						buchong_img1.setOnClickListener(listener);
						buchong_img1.setTag(buchongImg);
					}
					buchong1.setVisibility(View.VISIBLE);
					buchong1.setTag(aBean);
				} else {
					HisAnswerBean buchong1Bean = (HisAnswerBean) buchong1
							.getTag();
					// Comparing ids keeps the follow-up already in slot 1 from also appearing in
					// slot 2.
					if (!buchong1Bean.getP_aid().equals(aBean.getP_aid())) {
						buchong_content2.setText(aBean.getP_abody());
						String buchongImg = aBean.getP_apic();
						if (StringUtil.isEmpty(buchongImg)
								|| "".equals(buchongImg)) {
							buchong_img2.setVisibility(View.GONE);
						} else {
							bitmapUtils.display(buchong_img2, StringUtil
									.BigConvertSmall(buchongImg));
							buchong_img2.setOnClickListener(listener);
							buchong_img2.setTag(buchongImg);
						}
						buchong2.setVisibility(View.VISIBLE);
					}
					buchong2.setTag(aBean);
				}
			} else {// 回答
				huiDaList.add(aBean);
			}
		}
		return huiDaList;

	}

	/**
	 * Starts one load. onStopLoad runs right after the request is sent, not when it completes, so
	 * the refresh indicator stops before the data arrives.
	 */
	public void getQuestionDetail() {
		questionDetail(qInfo, qid, new QuestionDetailCallBack() {

			@Override
			public void Success(String result, HisQdetailInfo qdetailInfo) {
				// Clearing first keeps answers from piling up across refreshes.
				mAdapter.clearAll();
				qInfo = qdetailInfo;
				qBean = qInfo.getP_question();
				try {
					// An alias longer than three characters is cut with
					// StringUtil.substring(alias, 6) plus an ellipsis; a short alias such as "ab"
					// gives "ab的提问".
					if (qBean.getP_alias() != null
							&& qBean.getP_alias().length() > 3) {
						header_tv_title.setText(StringUtil.substring(
								qBean.getP_alias(), 6) + "...的提问");
					} else {
						header_tv_title.setText(qBean.getP_alias() + "的提问");
					}
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				// A count of "3" sets the flag true, and "0" sets it false.
				int redCount = Integer.valueOf(qBean.getP_coutPrect());
				if (redCount > 0) {
					isRemainRedPacket = true;
				} else {
					isRemainRedPacket = false;
				}
				int inclass = Integer.valueOf(qBean.getP_qclass());
				int sub = Integer.valueOf(qBean.getP_qsub());
				// The category line is the class label followed by the subclass label, both looked
				// up from their numeric codes.
				String classify = StringUtil.parseInClass(inclass)
						+ StringUtil.parseSubs(sub);
				detail_tv_classify.setText(classify);
				String beanCount = qBean.getP_offerct();
				modou_count.setText(beanCount);
				String time = qBean.getP_ftime();
				detail_tv_time.setText(StringUtil.doEmpty(time));
				String content = qBean.getP_qbody();
				detail_tv_content.setText(content);
				String imgurl = qBean.getP_qpic();
				// With no picture URL the image view is hidden rather than left showing the
				// default image.
				if (!StringUtil.isEmpty(imgurl)) {
					bitmapUtils.display(detail_iv_pic, imgurl);
				} else {
					detail_iv_pic.setVisibility(View.GONE);
				}

				String state = qBean.getP_state();
				if ("2".equals(state)) {
					isAccept = true;
				}
				// Must follow the isAccept and isRemainRedPacket updates, because it ends in
				// RedPacket, which reads them.
				getRedPacketUser(result);
				List<HisAnswerBean> alist = qInfo.getP_answer();
				alist = updateHeadView(alist);
				// When answers are present the no-response panel is hidden; it is shown only when
				// none were added and the adapter is empty.
				if (alist != null && alist.size() > 0) {
					mAdapter.add(alist);// 设置回答
					if (detail_ll_no_response != null)
						detail_ll_no_response.setVisibility(View.GONE);
				} else if (mAdapter.isEmpty() && detail_ll_no_response != null) {
					detail_ll_no_response.setVisibility(View.VISIBLE);
				}
				// Only a successful load reveals the main layout; the error paths leave it as it
				// was.
				stopAnimation();
				mainLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void Failed(String err_msg) {
				// A failed load shows a toast and then error view type 0 with a retry.
				Toast.makeText(HisOtherQuesDetailActivity.this,
						R.string.load_error, Toast.LENGTH_SHORT).show();
				stopAnimation();
				error(null, 0);
			}
		});
		onStopLoad();
	}

	/**
	 * 获取已经领取红包用户的id
	 * 
	 * @param result
	 */
	private void getRedPacketUser(String result) {
		// Reads the takers from the raw response under P_question.P_redbaguser, an array of id
		// strings: ["7","9"] becomes {P_id=7} and {P_id=9}. On a JSON error the exception is
		// logged and saved, isRush and RedPacket are not run, and the panels keep their previous
		// state.
		getRedPacketList = new ArrayList<HashMap<String, String>>();
		try {
			JSONObject respObj = new JSONObject(result);
			JSONObject oBean = respObj.getJSONObject("P_question");
			JSONArray jArray = oBean.getJSONArray("P_redbaguser");
			int len = jArray.length();
			for (int i = 0; i < len; i++) {
				getRedPacketHs = new HashMap<String, String>();
				getRedPacketHs.put("P_id", jArray.getString(i));
				getRedPacketList.add(getRedPacketHs);
			}
			isRush(getRedPacketList);
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.e(TAG, "Exception", e);
			LogUtil.saveLog("BUG反馈_", e);
		}

	}

	/**
	 * Sets isRush when any taker id equals the current user's id, stopping at the first match. An
	 * empty list leaves isRush unchanged. RedPacket runs afterwards in all cases.
	 */
	private void isRush(ArrayList<HashMap<String, String>> list) {
		int len = list.size();
		for (int i = 0; i < len; i++) {
			if (list.get(i).get("P_id").equals(user.getUserId())) {
				isRush = true;
				break;
			} else {
				isRush = false;
			}
		}
		RedPacket();
	}

	/**
	 * An accepted question hides the grab panel. Otherwise, a user who already took a packet sees
	 * the taken panel, and anyone else sees the grab panel only while packets remain.
	 */
	private void RedPacket() {
		if (isAccept) {
			detail_ll_rob_redpacket.setVisibility(View.GONE);
		} else {
			if (isRush) {
				qiangdaohongbao.setVisibility(View.VISIBLE);
				detail_ll_rob_redpacket.setVisibility(View.GONE);
			} else {
				qiangdaohongbao.setVisibility(View.GONE);
				if (isRemainRedPacket) {
					detail_ll_rob_redpacket.setVisibility(View.VISIBLE);
				} else {
					detail_ll_rob_redpacket.setVisibility(View.GONE);
				}
			}
		}

	}

	public boolean isAccept() {
		return isAccept;
	}

	@Override
	public void onRefresh() {
		// date and timeDate record when this refresh started.
		date = sDateFormat.format(new Date());
		timeDate = new Date();
		if (mAdapter != null) {

			refresh();
		}
	}

	@Override
	public void onLoadMore() {
	}

	private void onStopLoad() {
		detail_lv_comment.stopRefresh();
	}

	public void refresh() {
		if (!hasInternetConnected()) {
			onStopLoad();
			showNetWork();
		} else {
			getQuestionDetail();
		}
	}

	/**
	 * Shows an error view of the given type over frame. Its retry removes the view, hides the
	 * content, restarts the spinner and reloads through refresh.
	 */
	private void error(String msg, int type) {
		showExceptionView(frame, msg, type, new ActivitySupport.SetText() {
			@Override
			public void onClick() {
				removeErrorView(frame);
				mainLayout.setVisibility(View.GONE);
				loadingAnimation.start();
				loading_ll_id.setVisibility(View.VISIBLE);
				refresh();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.cancel(true);
		}
		// The isRecycled check keeps a bitmap from being recycled twice.
		if (answerBitmap != null && !answerBitmap.isRecycled()) {
			answerBitmap.recycle();
			answerBitmap = null;
		}

	}

}
