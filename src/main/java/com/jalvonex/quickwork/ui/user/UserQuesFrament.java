/*
 * Shows a user's questions as a paged list from the server, filtered by optionType, which
 * UserQuesActivity sets to "1" or "2". onCreateView binds the views and initData builds the
 * adapter with the user from mainApplication.getUser_2() and starts loadData(0). loadData sends
 * that user's id, checks the response status, reads the result.user fields into a new User and
 * hands the list and that User to handleSuccess. initType 0 is the first load, 1 a pull refresh
 * and 2 a load-more; all three share the maixId cursor, the loading box and the pull flags.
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
import com.jalvonex.quickwork.adapter.UserQuestionAdapter;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.bean.UserQuestion;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.BaseFragment;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.view.XListViewNew;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class UserQuesFrament extends BaseFragment implements
		XListViewNew.IXListViewNewListener {

	private View v;
	private Context context = this.getActivity();
	private XListViewNew listView;
	private UserQuestionAdapter questionAdapter;
	private List list;
	private View loadbox;
	private ImageView loadingImageView;
	private AnimationDrawable animationDrawable;
	private BitmapUtils bitmapUtils;
	private FrameLayout fl_container ;
	/**
	 * Items per request; a page of exactly this many turns load-more on, and a shorter one is
	 * passed to the adapter as the last page.
	 */
	private int PAGE_SIZE = 10;
	/**
	 * Cursor sent as maxId; first load and refresh reset it to "0", and each non-empty page moves
	 * it to its last item.
	 */
	private String maixId = "0";

	private User user;

	/**
	 * Sent as type and also picks the cursor field: "2" pages by p_sortId, any other value by
	 * p_qId.
	 */
	private String optionType;

	public UserQuesFrament() {
	}
	
	@SuppressLint("ValidFragment")
	public UserQuesFrament(String optionType) {
		this.optionType = optionType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.user_myques_frag, container, false);
		fl_container = (FrameLayout) v.findViewById(R.id.fl_container);
		listView = (XListViewNew) v.findViewById(R.id.listview);
		loadbox = v.findViewById(R.id.loading_box);
		// Both pulls stay off until handleSuccess enables them, so no refresh or load-more
		// overlaps the first request.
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
		bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// user must be non-null: loadData reads its id and handleSuccess calls hasHisQues on it.
		user = mainApplication.getUser_2();
		
		questionAdapter = new UserQuestionAdapter(getActivity(), bitmapUtils,user);
		listView.setAdapter(questionAdapter);
		loadData(0);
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
		// Only the first load checks the network and shows the loading box; the other modes use
		// the list's pull indicators.
		if (initType == 0) {
			if (!hasInternetConnected()) {
				if (isAdded()) {
					handleFail(getString(R.string.check_connection), initType,
							1);
				}
				return;
			}
			loadbox.setVisibility(View.VISIBLE);
			animationDrawable.start();
		}
		// First load and refresh restart at cursor "0"; load-more continues from the stored
		// cursor.
		if (initType < 2) {
			maixId = "0";
		}
		HttpUtils httpUtils = HttpUtils.getInstance();
		httpUtils.configTimeout(10000);
		RequestParams params = new RequestParams();
		// The id comes from the user set in initData, so this fragment always lists that user's
		// questions.
		params.addBodyParameter("userId", user.getUserId());
		params.addBodyParameter("type", optionType);
		params.addBodyParameter("count", PAGE_SIZE + "");
		params.addBodyParameter("maxId", maixId);
		httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.example/Iteration/User/GetUserQuestions", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						onStopLoad();
						String result = responseInfo.result;
						String listJson = null;
						// Filled from result.user and passed on to refreshList; it stays blank if
						// the parse stops before that.
						User qUser = new User();
						if (validateSession(result)) {
							try {
								JSONObject ob = new JSONObject(result);
								String status = ob.getString("status");
								// Any status other than "1-001" fails with inittype 0, so the
								// retry view is shown even for a refresh or load-more.
								if (!"1-001"
										.equals(status)) {
									handleFail("加载失败", 0,
											0);
									return;
								}

								JSONObject tempJ = ob.getJSONObject("result");
								listJson = tempJ.getString("list");

								JSONObject userJ = tempJ.getJSONObject("user");
								if (userJ == null) {
									handleFail("加载失败", 0,
											0);
								} else {
									// The server fields p_alias, p_photo and p_pId become the
									// nickname, head icon path and id of qUser.
									String nickName = userJ.getString("p_alias");
									String headUrl = userJ.getString("p_photo");
									String otherid = userJ.getString("p_pId");
									qUser.setNickname(nickName);
									qUser.setHead_icon_path(headUrl);
									qUser.setUserId(otherid);
								}
							} catch (JSONException e) {
								handleFail("加载失败", 0,
										0);
								return;
							}

							// Reached only after the JSON parsed and the status matched.
							handleSuccess(listJson, initType,qUser);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						onStopLoad();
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
	 * Example: a first load (0) with 10 items calls refreshList with qUser and last-page flag
	 * false and turns load-more on; a load-more (2) with 3 items calls addList without qUser, flag
	 * true, and turns load-more off.
	 */
	public void handleSuccess(String json, int inittypes,User qUser) {
		animationDrawable.stop();
		loadbox.setVisibility(View.GONE);

		Gson gson = new Gson();
		TypeToken<List<UserQuestion>> type = new TypeToken<List<UserQuestion>>() {
		};
		List<UserQuestion> lists;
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
				// An empty page still updates the adapter when user.hasHisQues() is true or it is
				// a load-more; otherwise the empty-list view (errortype 2) replaces the list.
				if (user.hasHisQues()||inittypes>=2) {
					
					if (inittypes == 2) {
						questionAdapter.addList(lists, lists.size() < PAGE_SIZE);
					}  else {
						questionAdapter.refreshList(lists,qUser, lists.size() < PAGE_SIZE);
					}
				} else {
					if (isAdded()) {
						handleFail(getResources().getString(
								R.string.empty_usea_qa_list), 0,
								2);
					}
				}

				listView.setPullLoadEnable(false);
			} else {
				if (lists != null && lists.size() > 0) {
					// For type "2" the next page continues after the last item's p_sortId instead
					// of its p_qId.
					if ("2".equals(optionType)) {
						maixId = lists.get(lists.size() - 1).getP_sortId();
					} else {
						maixId = lists.get(lists.size() - 1).getP_qId();
					}

					if (inittypes == 0 || inittypes == 1) {
						questionAdapter.refreshList(lists,qUser, lists.size() < PAGE_SIZE);
					} else {
						questionAdapter.addList(lists, lists.size() < PAGE_SIZE);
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
	 * restarts the animation and calls loadData with the same inittype; a failed load-more only
	 * shows a toast and keeps the current items.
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
