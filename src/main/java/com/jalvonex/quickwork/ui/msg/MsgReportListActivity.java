/*
 * Shows a paged list of reports for the signed-in user and opens the related question when a row
 * is tapped. The intent's "from" extra picks one of two list endpoints. Loading starts in
 * onResume, so the list is fetched again each time the screen comes back to the foreground.
 * loadData, handleSuccess and handleFail use modes 0 (first load), 1 (refresh) and 2 (load more),
 * and maixId holds the last report ID as the cursor. goDetialByState asks the server for an
 * answer's state and opens either the answer detail or the question detail, passing the report
 * data along.
 */
package com.jalvonex.quickwork.ui.msg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.MsgReportAdapter;
import com.jalvonex.quickwork.bean.ReportBean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.KeyVaules;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.BackListener;
import com.jalvonex.quickwork.ui.question.DiscussQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.MyQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.OtherAnswerQuestionActivity;
import com.jalvonex.quickwork.ui.question.OtherQuesDetailActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.view.XListViewNew;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报列表
 * 
 */
public class MsgReportListActivity extends ActivitySupport implements
		XListViewNew.IXListViewNewListener, BackListener {
	@ViewInject(R.id.xListView)
	private XListViewNew listView;
	@ViewInject(R.id.header_tv_title)
	private TextView header_tv_title;
	@ViewInject(R.id.frame_box)
	private FrameLayout frame_box;
	@ViewInject(R.id.back_my)
	private View back_my;
	private BitmapUtils bitmapUtils;
	private int PAGE_SIZE = 20;
	@ViewInject(R.id.header_tv_back)
	private TextView header_tv_back;
	@ViewInject(R.id.right)
	private Button header_tv_right;
	@ViewInject(R.id.loading_box)
	private View loadbox;
	@ViewInject(R.id.loadingImageView)
	private ImageView loadingImageView;
	private AnimationDrawable animationDrawable;
	/**
	 * Paging cursor: the P_InformID of the last report received, sent as minInformId; "0" asks for
	 * the first page.
	 */
	private String maixId = "0";
	private MsgReportAdapter msgAdapter;
	private String title = "";
	private String mid;
	/**
	 * Kept for the mfgId request parameter and for the owner check when a row is tapped.
	 */
	private User user;
	/**
	 * getIntentValue replaces this with 0 when the extra is missing; only the value 2 changes the
	 * endpoint.
	 */
	private int from = 1;
	/**
	 * Default list endpoint, replaced in getIntentValue when from is 2.
	 */
	private String url = "http://homework.example/Iteration/Inform/InformList";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_list);
		getIntentValue();
		ViewUtils.inject(this);
		initViews();
		initData();
	}

	private void getIntentValue() {
		title = getIntent().getStringExtra("title");
		from = getIntent().getIntExtra("from", 0);
		if (from == 2) {
			url = "http://homework.example/Iteration/Inform/InformApplyList";
		}
	}

	private void initData() {
		try {
			// The user's ID is given to the adapter, sent with each list request and compared
			// against the question owner on tap.
			user = mainApplication.getUser_2();
			if (user == null) {
				finish();
			}
			mid = user.getUserId();
		} catch (Exception e) {
			finish();
		}
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.ic_launcher);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_launcher);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		msgAdapter = new MsgReportAdapter(this, mainApplication, mid);
		listView.setAdapter(msgAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate reloads the list in mode 0 each time the activity
		// resumes, for example after coming back from a detail screen, and resets the cursor.
		loadData(0);
	}

	private void initViews() {
		header_tv_back.setVisibility(View.VISIBLE);
		header_tv_back.setText("返回");
		header_tv_title.setText(title);
		back_my.setVisibility(View.GONE);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		loadingImageView = (ImageView) findViewById(R.id.loadingImageView);
		animationDrawable = (AnimationDrawable) loadingImageView
				.getBackground();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row responds only when its msg view carries a ReportBean tag; untagged rows
				// ignore taps.
				if (view.findViewById(R.id.msg).getTag() != null) {
					ReportBean bean = (ReportBean) view.findViewById(R.id.msg)
							.getTag();
					Class des = null;
					// Discussion questions (type 3) always open the discussion detail. For other
					// types, the owner check chooses the user's own question detail or another
					// user's; for example, type 1 posted by the current user opens
					// MyQuesDetailActivity.
					if (bean.getP_QuestionType() == 3) {
						des = DiscussQuesDetailActivity.class;
					} else if (bean.getP_QuestionUser().equals(user.getUserId())) {
						des = MyQuesDetailActivity.class;
					} else {
						des = OtherQuesDetailActivity.class;
					}
					Intent in = new Intent(MsgReportListActivity.this, des);
					in.putExtra("qId", bean.getP_QuestionID());
					startActivity(in);
				}
			}
		});
	}

	/**
	 * Opens the other-user question detail and adds the report ID, the reported user and the
	 * report type to the question ID.
	 */
	public void goQuesDetail(ReportBean bean) {
		Intent in = new Intent(this, OtherQuesDetailActivity.class);
		in.putExtra("qId", bean.getP_QuestionID());
		in.putExtra(KeyVaules.KEY_REPOER_ID, bean.getP_InformID());
		in.putExtra(KeyVaules.KEY_BE_REPORTOR_ID, bean.getP_InformedUser());
		in.putExtra("key_report_type", bean.getP_InformType());
		startActivity(in);
	}

	/**
	 * Same extras as goQuesDetail, but opens the screen for answering another user's question.
	 */
	public void goAnsDetail(ReportBean bean) {
		Intent in = new Intent(this, OtherAnswerQuestionActivity.class);
		in.putExtra("qId", bean.getP_QuestionID());
		in.putExtra(KeyVaules.KEY_REPOER_ID, bean.getP_InformID());
		in.putExtra(KeyVaules.KEY_BE_REPORTOR_ID, bean.getP_InformedUser());
		in.putExtra("key_report_type", bean.getP_InformType());
		startActivity(in);
	}

	/**
	 * Asks the server for the state of this question and answer pair and opens a screen based on
	 * the result string: "1" goes to the answer detail, "0" to the question detail.
	 */
	public void goDetialByState(final ReportBean bean) {
		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.configTimeout(10000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("qId", bean.getP_QuestionID());
		params.addBodyParameter("aId", bean.getP_AnswerID());
		httpUtils
				.send(HttpRequest.HttpMethod.GET,
						"http://homework.example/Iteration/Answer/GetAnswerState",
						params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								if (!validateSession(result)) {
									return;
								}
								try {
									JSONObject ob = new JSONObject(result);
									String status = ob.getString("status");
									if (!"1-001".equals(status)) {
										// Errors here use mode 0, so they replace the list area
										// with the retry view, and retry reloads the list rather
										// than repeating this lookup.
										handleFail("加载失败", 0, 0);
									} else {
										String state = ob.getString("result");
										// Any state other than "1" or "0" opens nothing and shows
										// no message.
										if ("1".equals(state)) {
											goAnsDetail(bean);
										} else if ("0".equals(state)) {
											goQuesDetail(bean);
										}
									}
								} catch (JSONException e) {
									handleFail("加载失败", 0, 0);
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								handleFail("加载失败", 0, 0);
							}
						});
	}

	@Override
	public void onRefresh() {
		loadData(1);
		onStopLoad();
	}

	@Override
	public void onLoadMore() {
		loadData(2);
		onStopLoad();
	}

	private void onStopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * The same mode scheme applies here: mode 0 checks connectivity and shows the spinner, and
	 * modes 0 and 1 reset the cursor before the request.
	 */
	public void loadData(final int initType) {
		if (initType == 0) {
			if (!hasInternetConnected()) {
				handleFail(getString(R.string.check_connection), initType, 1);
				return;
			} else {
				loadbox.setVisibility(View.VISIBLE);
				animationDrawable.start();
			}
		}
		if (initType < 2) {
			maixId = "0";
		}
		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.configTimeout(10000);
		RequestParams params = new RequestParams();
		// Each request sends the user's ID, a fixed handleType of "0", the page size and the
		// cursor.
		params.addBodyParameter("mfgId", user.getUserId());
		params.addBodyParameter("handleType", "0");
		params.addBodyParameter("count", new StringBuilder().append(PAGE_SIZE)
				.toString());
		params.addBodyParameter("minInformId", maixId);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						String json = null;
						if (!validateSession(result)) {
							return;
						}
						try {
							JSONObject ob = new JSONObject(result);
							String status = ob.getString("status");
							if ("1-001".equals(status)) {
								// The report array sits under result.P_informlist and is handed on
								// as a JSON string for handleSuccess to parse.
								ob = ob.getJSONObject("result");
								json = ob.getString("P_informlist");
							} else {
								// A bad status or malformed body is reported with mode 0 whatever
								// mode was requested, so even a load-more failure shows the full
								// retry view; network failures in onFailure keep the requested
								// mode.
								handleFail("加载失败", 0, 0);
								return;
							}
						} catch (JSONException e) {
							handleFail("加载失败", 0, 0);
							return;
						}
						handleSuccess(json, initType);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						handleFail(null, initType, 0);
					}
				});
	}

	public void handleSuccess(String json, int inittype) {
		// The spinner is hidden before parsing so that every path below leaves it stopped.
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);
		Gson gson = new Gson();
		TypeToken<List<ReportBean>> type = new TypeToken<List<ReportBean>>() {
		};
		List<ReportBean> lists = null;
		try {
			lists = gson.fromJson(json, type.getType());
		} catch (Exception e) {
			listView.setPullLoadEnable(false);
			// A parse failure is also reported with mode 0, which replaces the list with the retry
			// view.
			handleFail("加载失败", 0, 0);
			return;
		}
		if (lists != null && lists.size() > 0) {
			// Example: a last report with P_InformID "88" makes the next load-more send
			// minInformId=88. Modes 0 and 1 replace the rows, and mode 2 appends them.
			maixId = lists.get(lists.size() - 1).getP_InformID();
			if (inittype == 0 || inittype == 1) {
				msgAdapter.refreshList(lists);
			} else {
				msgAdapter.addList(lists);
			}
			// With PAGE_SIZE 20, a full page of 20 rows enables load-more, and any shorter page
			// disables it.
			if (lists.size() == PAGE_SIZE) {
				listView.setPullLoadEnable(true);
			} else {
				listView.setPullLoadEnable(false);
			}
		} else {
			listView.setPullLoadEnable(false);
			// An empty first load shows the empty-list view (errortype 2); an empty refresh or
			// load-more keeps the rows already shown.
			if (inittype == 0) {
				handleFail(getString(R.string.empty_msg_list), 0, 2);
			}
		}
		// Refresh is turned on after any parsed response, including an empty one.
		listView.setPullRefreshEnable(true);
	}

	/**
	 * 加载错误的时候，判断是应该显示提醒还是进行提示
	 * 
	 * @param message
	 *            错误信息
	 * @param inittype
	 *            刷新的时候
	 * @param errortype
	 *            1网络错误，2空数据，0其他
	 */
	public void handleFail(String message, final int inittype, int errortype) {
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);
		// Modes 0 and 1 lock both gestures and show the error view over frame_box with a retry
		// action. Mode 2 only shows a toast.
		if (inittype < 2) {
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			showExceptionView(frame_box, message, errortype,
					new SetText() {
						@Override
						public void onClick() {
							// Retry clears the error view, shows the spinner and reloads in the
							// mode that failed.
							removeErrorView(frame_box);
							animationDrawable.start();
							loadbox.setVisibility(View.VISIBLE);
							loadData(inittype);
						}
					});
		} else {
			CustomToast.showToast(MsgReportListActivity.this, message,
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void back(View view) {
		// Disabling the view stops repeated taps while the activity finishes.
		view.setEnabled(false);
		finish();
	}

}
