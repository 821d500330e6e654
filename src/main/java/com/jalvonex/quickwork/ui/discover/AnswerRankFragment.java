/*
 * Shows a weekly ranking of accepted answers for the ranking type passed to the constructor, along
 * with the signed-in user's own rank. When the fragment resumes with an empty list and the device
 * is online, it starts two requests. GetRankListTask fetches one page of the ranking in the
 * background. getPersonRankData separately fills the "my rank" fields. On page one, the top three
 * entries go into a podium header and the rest go into a RankAdapter; later pages from load-more
 * are appended to that adapter. The ranktask field is non-null only while a page request runs, so
 * every launcher checks it first to avoid parallel requests.
 */
package com.jalvonex.quickwork.ui.discover;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.RankAdapter;
import com.jalvonex.quickwork.bean.RankBean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.BaseFragment;
import com.jalvonex.quickwork.ui.user.OtherQAActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.CircleImageView;
import com.jalvonex.quickwork.view.LodingDialog;
import com.jalvonex.quickwork.view.XListViewNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AnswerRankFragment extends BaseFragment implements XListViewNew.IXListViewNewListener {
	protected static final String TAG = "AnswerRankFragment";
	@ViewInject(R.id.fragment_lv_rank)
	private XListViewNew fragment_lv_rank;

	@ViewInject(R.id.rank_tv_ranking)
	private TextView rank_tv_ranking;// 我的排名

	@ViewInject(R.id.rank_tv_nickname)
	private TextView rank_tv_nickname;// 我的账号

	@ViewInject(R.id.rank_tv_accpet)
	private TextView rank_tv_accpet;// 我的回答被采纳数
	@ViewInject(R.id.rank_iv_header)
	private CircleImageView rank_iv_header;// 我的头像
	/**
	 * Page size sent with every rank request; the check that turns pull-to-load on compares the
	 * result count against a literal 10, so both values must change together.
	 */
	private int size = 10;
	/**
	 * One-based number of the next page to request; it advances only after a successful, non-empty
	 * page, and page == 1 marks the first load for error and empty handling.
	 */
	private int page = 1;
	@ViewInject(R.id.tv_adopt_answer)
	private TextView tv_adopt_answer;
	private BitmapUtils bitmapUtils;
	private RankAdapter mAdapter;
	@ViewInject(R.id.fl_container)
	private FrameLayout fl_container;// 用来显示loading数据,错误时显示界面的FrameLayout
	@ViewInject(R.id.loading_ll_id)
	private RelativeLayout loading_ll_id;// 数据加载时的界面
	private AnimationDrawable animationDrawable;

	@ViewInject(R.id.loadingImageView)
	private ImageView loadingImageView;
	private UserConfigManager dao;
	private User user;
	private MainApplication app;
	/**
	 * Null when idle; onPostExecute and onDestroy reset it, and every launcher starts a task only
	 * when it is null.
	 */
	private GetRankListTask ranktask;
	private LodingDialog mLDialog;

	/**
	 * Holds the entries from fourth place on for page one; onResume loads only while it is empty.
	 */
	private List<RankBean> mDataList;
	private List<RankBean> threeData;
	private View mainView;
	/**
	 * Leaves optionType at 0 unless a saved state restores it.
	 */
	public AnswerRankFragment(){
		mDataList = new ArrayList<RankBean>();
		threeData = new ArrayList<RankBean>();
	}

	/** 排名类型 */
	private int optionType;

	/**
	 * Keeps the ranking type; onSaveInstanceState carries it across re-creation.
	 */
	@SuppressLint("ValidFragment")
	public AnswerRankFragment(int optionType) {
		super();
		mDataList = new ArrayList<RankBean>();
		threeData = new ArrayList<RankBean>();

		this.optionType = optionType;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Prefers the saved value and falls back to the constructor's value when the key is
		// absent.
		if (savedInstanceState != null) optionType = savedInstanceState.getInt("optionType", optionType);
		mainView = inflater.inflate(R.layout.discover_answer_frag, container,
				false);
		ViewUtils.inject(this, mainView);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.discover_adopt_header, null);
		// A second injection binds the annotated fields whose ids live in the adopt header layout
		// rather than in the main layout.
		ViewUtils.inject(this, view);
		bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
		// head_default is shown while an avatar loads and when loading fails; RGB_565 halves
		// bitmap memory compared with ARGB_8888.
		bitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Must run after both injections, because initViews and later callbacks use the injected
		// views.
		initData();
		initViews();
		return mainView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("optionType", optionType);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// An already-filled list is not fetched again when the user returns to this fragment.
		if (mDataList.size() == 0) {
			if (hasInternetConnected()) {
				getWeekRankData();
				String pUrl = "http://homework.example/Iteration/Rank/GetUserRank?type="
						+ optionType;
				getPersonRankData(pUrl);
			} else {
				CustomToast.showToast(getActivity(), R.string.check_connection,
						Toast.LENGTH_SHORT);
			}

		}

	}

	/**
	 * Takes one to three entries; a missing second or third place is hidden. Each call adds one
	 * more header view to the list.
	 */
	public void setListViewHeader(List<RankBean> threeData) {
		// get(0) throws on an empty list; the only caller passes one to three entries taken from a
		// non-empty page.
		final RankBean rb1 = threeData.get(0);
		final RankBean rb2 = threeData.size() > 1 ? threeData.get(1) : null;
		final RankBean rb3 = threeData.size() > 2 ? threeData.get(2) : null;
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		View view = mInflater.inflate(R.layout.discover_answer_header, null);
		// 第一名
		TextView item_rk_tv_one = (TextView) view
				.findViewById(R.id.item_rk_tv_one);
		TextView item_rk_tv_accept_one = (TextView) view
				.findViewById(R.id.item_rk_tv_accept_one);

		ImageView item_rk_iv_one = (ImageView) view
				.findViewById(R.id.item_rk_iv_one);
		// 第二名
		TextView item_rk_tv_two = (TextView) view
				.findViewById(R.id.item_rk_tv_two);
		TextView item_rk_tv_accept_two = (TextView) view
				.findViewById(R.id.item_rk_tv_accept_two);
		ImageView item_rk_iv_two = (ImageView) view
				.findViewById(R.id.item_rk_iv_two);
		// 第三名
		TextView item_rk_tv_three = (TextView) view
				.findViewById(R.id.item_rk_tv_three);
		TextView item_rk_tv_accept_three = (TextView) view
				.findViewById(R.id.item_rk_tv_accept_three);
		ImageView item_rk_iv_three = (ImageView) view
				.findViewById(R.id.item_rk_iv_three);

		item_rk_tv_one.setText(rb1.getP_alias());
		// Appending "" makes this setText(CharSequence); an int argument would be read as a string
		// resource id.
		item_rk_tv_accept_one.setText(rb1.getP_count() + "");
		bitmapUtils.display(item_rk_iv_one, StringUtil.BigConvertSmall(StringUtil
				.replaceSpace(rb1.getP_photo())));
		item_rk_iv_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens another user's profile only when the current user is known and the tapped
				// entry is someone else, so tapping your own avatar does nothing.
				if (rb1 != null
						&& user != null
						&& rb1.getP_id() != null
						&& !rb1.getP_id().equals(
								user.getUserId())) {
					StatService.onEvent(getActivity(),
							"help_start_headPic_id", "乐帮达人-头像");
					Intent it = new Intent(getActivity(),
							OtherQAActivity.class);
					it.putExtra("other_m_id",rb1.getP_id());
					if (!StringUtil.isEmpty(rb1.getP_id())) {
						getActivity().startActivity(it);
					}
				}
			}
		});
		// INVISIBLE hides the whole second-place container but keeps its space, so the podium
		// layout does not shift.
		if (rb2 == null) {
			((View) item_rk_iv_two.getParent()).setVisibility(View.INVISIBLE);
		} else {
			item_rk_tv_two.setText(rb2.getP_alias());
			item_rk_tv_accept_two.setText(rb2.getP_count() + "");
			bitmapUtils.display(item_rk_iv_two, StringUtil.BigConvertSmall(StringUtil
					.replaceSpace(rb2.getP_photo())));
			item_rk_iv_two.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rb2 != null
							&& user != null
							&& rb2.getP_id() != null
							&& !rb2.getP_id().equals(
									user.getUserId())) {
						StatService.onEvent(getActivity(),
								"help_start_headPic_id", "乐帮达人-头像");
						Intent it = new Intent(getActivity(),
								OtherQAActivity.class);
						it.putExtra("other_m_id", rb2.getP_id());
						if (!StringUtil.isEmpty(rb2.getP_id())) {
							getActivity().startActivity(it);
						}
					}
				}
			});
		}
		if (rb3 == null) {
			((View) item_rk_iv_three.getParent()).setVisibility(View.INVISIBLE);
		} else {
			item_rk_tv_three.setText(rb3.getP_alias());
			item_rk_tv_accept_three.setText(rb3.getP_count() + "");
			bitmapUtils.display(item_rk_iv_three, StringUtil.BigConvertSmall(StringUtil
					.replaceSpace(rb3.getP_photo())));
			item_rk_iv_three.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (rb3 != null
							&& user != null
							&& rb3.getP_id() != null
							&& !rb3.getP_id().equals(
									user.getUserId())) {
						StatService.onEvent(getActivity(),
								"help_start_headPic_id", "乐帮达人-头像");
						Intent it = new Intent(getActivity(),
								OtherQAActivity.class);
						it.putExtra("other_m_id", rb3.getP_id());
						if (!StringUtil.isEmpty(rb3.getP_id())) {
							getActivity().startActivity(it);
						}
					}
				}
			});
		}
		// Called once for each successful first page, after threeData has been filled.
		fragment_lv_rank.addHeaderView(view);
	}

	private void initViews() {
		mLDialog = LodingDialog.createDialog(getActivity());
		mLDialog.setCanceledOnTouchOutside(false);
		rank_tv_nickname.setText(getActivity().getResources().getString(
				R.string.adopt_title));
		tv_adopt_answer.setText(getActivity().getResources().getString(
				R.string.rank_week_answer1));
		// Both pull gestures start off; onPostExecute enables load-more once a full first page
		// arrives, and pull-to-refresh stays off because onRefresh is empty.
		fragment_lv_rank.setPullLoadEnable(false);
		fragment_lv_rank.setPullRefreshEnable(false);
		fragment_lv_rank.setXListViewListener(this);
		// The cast requires loadingImageView's background to be an AnimationDrawable, otherwise a
		// ClassCastException is thrown here.
		animationDrawable = (AnimationDrawable) loadingImageView
				.getBackground();
		animationDrawable.start();
	}

	/**
	 * user stays null when there is no activity or application; the avatar click handlers check
	 * for that.
	 */
	private void initData() {
		dao = UserConfigManager.getInstance(getActivity());
		if (getActivity() != null) {
			app = (MainApplication) getActivity().getApplication();
		}
		if (app != null) {
			user = app.getUser_2();
		}
	

	}

	/**
	 * @Title: getWeekRankData
	 * @Description: 获取本周回答排名
	 * @return void
	 */
	public void getWeekRankData() {
		// Returns without a message when offline; onResume shows the toast in that case.
		if (!hasInternetConnected()) {
			return;
		}
		if (ranktask == null) {
			ranktask = new GetRankListTask();
			ranktask.execute();
		}
	}

	/**
	 * Stops the loading animation and shows the failure view; a tap clears it and restarts the
	 * task at the current page, which is still 1.
	 */
	private void showerrorview() {
		animationDrawable.stop();
		loading_ll_id.setVisibility(View.GONE);
		showExceptionView(fl_container, getActivity().getResources().getString(
				R.string.failor_rank_info), 0,
				new ActivitySupport.SetText() {
					@Override
					public void onClick() {
						removeErrorView(fl_container);
						animationDrawable.start();
						loading_ll_id.setVisibility(View.VISIBLE);
						if (ranktask == null) {
							ranktask = new GetRankListTask();
							ranktask.execute();
						}
					}
				});
	}

	/**
	 * Same as the error view but for an empty or unsuccessful first page, with the same message
	 * text.
	 */
	private void showNodataview() {
		animationDrawable.stop();
		loading_ll_id.setVisibility(View.GONE);
		showEmpty(fl_container, getActivity().getResources().getString(
				R.string.failor_rank_info), new ActivitySupport.SetText() {
			@Override
			public void onClick() {
				removeErrorView(fl_container);
				animationDrawable.start();
				loading_ll_id.setVisibility(View.VISIBLE);
				if (ranktask == null) {
					ranktask = new GetRankListTask();
					ranktask.execute();
				}
			}
		});
	}

	/**
	 * doInBackground returns the body, or the sentinel "error" for a null response, a non-200
	 * status or a body that cannot be read.
	 */
	class GetRankListTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", optionType + "");
			map.put("size", String.valueOf(size));
			map.put("page", String.valueOf(page));
			String attention_url = "http://homework.example/Iteration/Rank/GetWeekRank";

			HttpResponse response = HttpUtils.getInstance().sendHttpGet(
					attention_url, map, false);
			if (response != null
					&& response.getStatusLine().getStatusCode() == 200) {
				try {
					return EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return "error";
		}

		@Override
		protected void onPostExecute(String result) {
			// Cleared before parsing, so a retry or load-more can start a new task even if parsing
			// throws below.
			ranktask = null;
			onStopLoad();
			// 请求失败时返回 "error"
			if (result != null && !"error".equals(result)) {
				validateSession(result);

				try {
					JSONObject jsonobj = new JSONObject(result);
					String status = jsonobj.getString("status");
					// "1-001" marks success; any other status turns load-more off and, on page
					// one, shows the empty view.
					if ("1-001".equals(status)) {
						String jsonvalue = jsonobj.getString("result");
						Gson gson = new Gson();

						java.lang.reflect.Type type = new TypeToken<List<RankBean>>() {
						}.getType();
						List<RankBean> lists = gson.fromJson(jsonvalue, type);

						if (lists != null && lists.size() != 0) {
							// Page one is split between the header and the list. For example, 10
							// entries give 3 to the header and 7 to the list; 1 or 2 entries all go
							// to the header.
							if (page == 1) {
								// 第四名之后放入列表，前三名放在头部
								for(int i=3;i<lists.size();i++){
									mDataList.add(lists.get(i));
								}
								
								// 1 or 2 entries go on the podium only; RankAdapter numbers list rows from 4.
								for (int i = 0; i < 3 && i < lists.size(); i++) {
									threeData.add(lists.get(i));
								}
								setListViewHeader(threeData);

								// The adapter is built only on page one, so later pages depend on
								// mAdapter from a successful first page.
								mAdapter = new RankAdapter(getActivity(),
										bitmapUtils, 2, user);
								mAdapter.add(mDataList);
								fragment_lv_rank.setAdapter(mAdapter);
								// A short page is taken as the last one: for example, 7 entries
								// disable load-more and 10 enable it.
								if (lists.size() < 10) {
									fragment_lv_rank.setPullLoadEnable(false);
								} else {
									fragment_lv_rank.setPullLoadEnable(true);
								}
								animationDrawable.stop();
								loading_ll_id.setVisibility(View.GONE);
							} else {
								// Later pages are appended whole, with no split for the header.
								mAdapter.add(lists);
							}
							// Failed or empty pages leave page unchanged, so the next attempt asks
							// for the same page number.
							page++;
						} else {
							if (page == 1) {
								showNodataview();
							} else {
								// An empty later page means the end of the ranking.
								fragment_lv_rank.setPullLoadEnable(false);
							}

						}
					} else {
						fragment_lv_rank.setPullLoadEnable(false);
						if (page == 1) {
							showNodataview();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(TAG, "error", e);
					if (page == 1) {
						// Clears the podium entries so a retry does not add to stale ones.
						threeData.clear();
						showerrorview();
					}
				}
			} else {
				// A failed later page is dropped silently; the load-more spinner was already
				// stopped above.
				if (page == 1) {
					showerrorview();
				}
			}
		}
	}

	/**
	 * Runs independently of GetRankListTask and only fills the user's own rank, name, count and
	 * avatar fields.
	 */
	public void getPersonRankData(String url) {
		HttpUtils httpUtils = HttpUtils.getInstance();
		if (hasInternetConnected()) {
			httpUtils.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {
						@SuppressLint("ShowToast")
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							try {
								JSONObject jsonobj = new JSONObject(result);

								String status = jsonobj.getString("status");
								if ("1-001".equals(status)) {
									String jsonvalue = jsonobj
											.getString("result");
									Gson gson = new Gson();
									RankBean rank = gson.fromJson(jsonvalue,
											RankBean.class);
									if (rank != null) {
										rank_tv_accpet.setText(rank.getP_count()
												+ "");
										rank_tv_nickname.setText(rank
												.getP_alias());
										// parseInt throws on a missing or non-numeric rank; the
										// catch below then skips the avatar as well. A rank of 0
										// leaves the text as it was, and for example 1500 shows
										// "999+".
										int ranknum = Integer.parseInt(rank
												.getP_rank());
										if (ranknum != 0) {
											if (ranknum <= 999) {
												rank_tv_ranking.setText(rank
														.getP_rank() + "");
											} else {
												rank_tv_ranking
														.setText("999+");
											}
										}
										bitmapUtils
												.display(rank_iv_header, StringUtil.BigConvertSmall(StringUtil
																.replaceSpace(rank
																		.getP_photo())));
									}

								} else {
									// The callback may arrive after the fragment is detached, when
									// getActivity() returns null.
									if (getActivity() != null) {
										CustomToast.showToast(getActivity(),
												R.string.get_person_rank,
												Toast.LENGTH_SHORT);
									}

								}
							} catch (Exception e) {
								e.printStackTrace();
								LogUtil.e(TAG, "error", e);

							}

						}

						@SuppressLint("ShowToast")
						@Override
						public void onFailure(HttpException error, String msg) {
						}
					});
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		if (hasInternetConnected()) {
			// Requests the value of page as the next page; a tap is ignored while a request is
			// still running.
			if (ranktask == null) {
				StatService.onEvent(getActivity(), "help_start_upload_id",
						"乐帮达人-加载");
				ranktask = new GetRankListTask();
				ranktask.execute();
			}
		}
	}

	private void onStopLoad() {
		fragment_lv_rank.stopLoadMore();
	}

	@Override
	public void onDestroy() {
		// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so views are not
		// touched after destruction.
		if (ranktask != null) {
			ranktask.cancel(true);
		}
		ranktask = null;
		super.onDestroy();
	}

}
