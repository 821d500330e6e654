/*
 * Shows one user's answers as a paged list fetched from the server and fed into a
 * UserAnswerAdapter. onCreateView binds the views and calls initData, which finishes the host
 * activity when checkUser, currentUser or either id is missing, and otherwise starts the first
 * load. loadData, handleSuccess and handleFail share the maixId cursor, the loading box and
 * animation, and the list's pull flags; initType 0 is the first load, 1 a pull refresh and 2 a
 * load-more. A failed first load or refresh shows a retry view in fl_container, while a failed
 * load-more shows a toast.
 */
package com.jalvonex.quickwork.ui.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.UserAnswerAdapter;
import com.jalvonex.quickwork.bean.Answer;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.BaseFragment;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.view.XListViewNew;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的任务列表回答
 *
 */
@SuppressLint("ValidFragment")
public class UserAnswerFrament extends BaseFragment implements
		XListViewNew.IXListViewNewListener {

	private View v;
	private Context context = this.getActivity();
	private XListViewNew listView;
	private UserAnswerAdapter ansAdapter;
	private View loadbox;
	private ImageView loadingImageView;
	private AnimationDrawable animationDrawable;
	private BitmapUtils bitmapUtils;
	private FrameLayout fl_container;
	/**
	 * Items asked for per request; a page of exactly this many turns load-more on, and any shorter
	 * page is passed to the adapter as the last one.
	 */
	private int PAGE_SIZE = 10;
	/**
	 * Paging cursor sent as maxId: "0" for a first load or refresh, then the p_qId of the last
	 * item received.
	 */
	private String maixId = "0";
	private User currentUser;
	private User checkUser;
	private String optionType;
	/**
	 * Sent as userId, so the list belongs to this id, while checkUser drives the empty-list check
	 * and is handed to the adapter.
	 */
	private String mid;

	public UserAnswerFrament() {
		
	}
	
	/**
	 * The no-argument constructor leaves checkUser null, and initData then finishes the activity.
	 */
	@SuppressLint("ValidFragment")
	public UserAnswerFrament(String optionType,String mid,User checkUser) {
		this.optionType = optionType;
		this.mid = mid;
		this.checkUser = checkUser;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.user_myques_frag, container, false);
		fl_container = (FrameLayout) v.findViewById(R.id.fl_container);
		listView = (XListViewNew) v.findViewById(R.id.listview);
		loadbox = v.findViewById(R.id.loading_box);
		// Both pull gestures stay off until handleSuccess enables them, so no refresh or load-more
		// can start during the first request.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		loadingImageView = (ImageView) v.findViewById(R.id.loadingImageView);
		animationDrawable = (AnimationDrawable) loadingImageView
				.getBackground();
		initData();
		return v;
	}
	
	private void initData(){
		currentUser = mainApplication.getUser_2();
		// Any missing user or id ends the host activity before a request is sent.
		if(checkUser==null||currentUser==null||checkUser.getUserId()==null||currentUser.getUserId()==null){
			getActivity().finish();
		}else{
			bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
			bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
			// RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, halving image
			// memory in the list.
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			ansAdapter = new UserAnswerAdapter(getActivity(), bitmapUtils,checkUser);
			listView.setAdapter(ansAdapter);
			loadData(0);
		}
	}

	@Override
	public void onRefresh() {
		loadData(1);
	}

	@Override
	public void onLoadMore() {
		loadData(2);
	}

	private void loadData(final int initType) {
		// Only the first load checks the network and shows the loading box; refresh and load-more
		// rely on the list's own pull indicators.
		if (initType == 0) {
			if (!hasInternetConnected()) {
				if(isAdded()){
					handleFail(getString(R.string.check_connection), initType,
						1);
				}
				return;
			}
			loadbox.setVisibility(View.VISIBLE);
			animationDrawable.start();
		}
		// First load and refresh restart from cursor "0"; load-more keeps the cursor left by the
		// previous page.
		if (initType < 2) {
			maixId = "0";
		}
		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.configTimeout(10000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", mid);
		params.addBodyParameter("type", optionType);
		params.addBodyParameter("count", PAGE_SIZE + "");
		params.addBodyParameter("maxId", maixId);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.example/Iteration/User/GetUserAnswers", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The pull indicators stop only once the response arrives.
						onStopLoad();
						String result = responseInfo.result;
						String listJson = null;
						// If validateSession returns false, the callback ends here without calling
						// handleSuccess or handleFail.
						if (validateSession(result)) {
							try {
								JSONObject ob = new JSONObject(result);
								String status = ob.getString("status");
								// Any status other than "1-001" is treated as a failure, and
								// inittype 0 is passed, so the retry view appears even when a
								// refresh or load-more made the request.
								if (!"1-001"
										.equals(status)) {
									handleFail("加载失败", 0,
											0);
									return;
								}

								// The page is the string under result.list, parsed later by Gson
								// in handleSuccess.
								JSONObject tempJ = ob.getJSONObject("result");
								listJson = tempJ.getString("list");

								JSONObject userJ = tempJ
										.getJSONObject("user");
								if (userJ == null) {
									handleFail("加载失败", 0,
											0);
								} 
							} catch (JSONException e) {
								handleFail("加载失败", 0,
										0);
								return;
							}

							handleSuccess(listJson, initType);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						onStopLoad();
						// initType is kept, so a failed load-more shows a toast while a failed
						// first load or refresh shows the retry view.
						handleFail(null, initType,
								0);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void onStopLoad() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}

	/**
	 * Parses the list, replaces or appends it in the adapter and sets the pull flags. Example: a
	 * load-more (inittype 2) returning 10 answers appends them, moves maixId to the tenth p_qId
	 * and keeps load-more on; one returning 4 appends, tells the adapter that was the last page
	 * and turns load-more off.
	 */
	public void handleSuccess(String json, int inittype) {
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);
		
		List<Answer> lists;
		Gson gson = new Gson();
		TypeToken<List<Answer>> type = new TypeToken<List<Answer>>() {
		};
		try {
			lists = gson.fromJson(json, type.getType());
		} catch (Exception e) {
			listView.setPullLoadEnable(false);
			handleFail("加载失败", 0, 0);
			return;
		}

		
		if (lists == null) {
			handleFail("加载失败", 0, 0);
			listView.setPullLoadEnable(false);
		} else {
			if (lists.size() == 0) {
				// An empty page still refreshes or appends in the adapter when
				// checkUser.hasHisAnswer() is true or it is a load-more; otherwise the empty-list
				// view (errortype 2) is shown in its place.
				if(checkUser.hasHisAnswer()||inittype>=2){
					if (inittype == 2) {
						ansAdapter.addList(lists,
								lists.size() < PAGE_SIZE);
					} else {
						ansAdapter.refreshList(lists,
								lists.size() < PAGE_SIZE);
					}
				}else{
					if(isAdded()){
						handleFail(getString(R.string.empty_usea_qa_list),  0,
							2);
					}
				}
				
				listView.setPullLoadEnable(false);
			} else {
				if (lists != null && lists.size() > 0) {
					// 每次更新，
					maixId = lists.get(lists.size() - 1).getP_qId();
					if (inittype == 0 || inittype == 1) {
						ansAdapter.refreshList(lists, lists.size() < PAGE_SIZE);
					} else {
						ansAdapter.addList(lists, lists.size() < PAGE_SIZE);
					}
					
					if (lists.size() == PAGE_SIZE) {
						listView.setPullLoadEnable(true);
					} else {
						listView.setPullLoadEnable(false);
					}
				}
			}
		}
		// Every path that reaches here re-enables pull refresh, so the list can be reloaded.
		listView.setPullRefreshEnable(true);
	}

	/**
	 * Below inittype 2 both pulls are disabled and a retry view is shown whose click removes it,
	 * restarts the loading animation and calls loadData with the same inittype; a load-more
	 * failure only shows a toast and leaves the current items.
	 */
	public void handleFail(String message, final int inittype, int errortype) {
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);
		if (inittype < 2) {
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			showExceptionView(fl_container, message, errortype,
					new ActivitySupport.SetText() {
						@Override
						public void onClick() {
							removeErrorView(fl_container);
							animationDrawable.start();
							loadbox.setVisibility(View.VISIBLE);
							loadData(inittype);
						}
					});
		} else {
			CustomToast.showToast(getActivity(), message, 0);
		}
	}

}
