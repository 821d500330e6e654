/*
 * Shows a ranking of users for the rank type in optionType, together with the current user's own
 * rank row. GetRankListTask pages the ranking by type, size and page. On the first page, entries 0
 * to 2 fill a header and the rest feed a RankAdapter in an XListViewNew; later pages go straight
 * to the adapter. A non-null ranktask marks a request in flight, and onResume, onLoadMore and the
 * retry handlers all check it before starting another. onPostExecute clears it. A first-page
 * failure shows an error or empty view with retry, while later failures only disable pull-to-load.
 * getPersonRankData fills the own-rank row with a separate asynchronous request.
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
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AdoptRankFragment extends BaseFragment implements XListViewNew.IXListViewNewListener {
	
	protected static final String TAG = "AdoptRankFragment";
	/**
	 * optionType is saved in onSaveInstanceState and read back in onCreateView, because recreation
	 * through the no-argument constructor leaves it at 0.
	 */
	private int optionType;//排行类型
	@ViewInject(R.id.fl_container)
	private FrameLayout fl_container;
	
	@ViewInject(R.id.fragment_lv_rank)
	private XListViewNew fragment_lv_rank;
	
	@ViewInject(R.id.loading_ll_id)
	private RelativeLayout loading_ll_id;
	@ViewInject(R.id.loadingImageView)
	private ImageView loadingImageView;
	
	@ViewInject(R.id.rank_iv_header)
	private CircleImageView rank_iv_header;
	
	@ViewInject(R.id.rank_tv_nickname)
	private TextView rank_tv_nickname;
	@ViewInject(R.id.rank_tv_accpet)
	private TextView rank_tv_accpet;
	@ViewInject(R.id.rank_tv_ranking)
	private TextView rank_tv_ranking;
	
	private AnimationDrawable animationDrawable;
	private BitmapUtils bitmapUtils;

	private MainApplication app;
	private User user;
	
	/**
	 * size is the page length sent to the server and also the threshold for deciding whether
	 * another page may exist.
	 */
	private int size=10;
	/**
	 * page is 1-based and advances only after a non-empty page has been applied.
	 */
	private int page=1;
	private List<RankBean> mDataList ;
	private List<RankBean> threeData;//前3名的数据
	private RankAdapter mAdapter;
	private LodingDialog mLDialog;
	
	private GetRankListTask ranktask;
	public AdoptRankFragment(){
		mDataList = new ArrayList<RankBean>();
		threeData = new ArrayList<RankBean>();
	}
	
	@SuppressLint("ValidFragment")
	public AdoptRankFragment(int optionType) {
		super();
		mDataList = new ArrayList<RankBean>();
		threeData = new ArrayList<RankBean>();
		this.optionType = optionType;
	}
	private View mainView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		if (savedInstanceState != null) optionType = savedInstanceState.getInt("optionType", optionType);
		mainView = inflater.inflate(R.layout.discover_adopt_frag, container,false);
		ViewUtils.inject(this, mainView);
		bitmapUtils = BitmapHelp.getBitmapUtils(getActivity());
		bitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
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
		// Both requests are made only while mDataList is empty, so coming back to a loaded
		// fragment does not fetch again.
		if(mDataList.size()==0){
			if(hasInternetConnected()){
				getWeekRankData();
				String pUrl = "http://service.example/" + "Iteration/Rank/GetUserRank?type=" + optionType;
				getPersonRankData(pUrl);
			}else{
				CustomToast.showToast(getActivity(), R.string.check_connection, 0);
			}
		}
	}
	
	public void setListViewHeader(List<RankBean> threeData){
		// threeData must hold at least one entry; the only caller passes the first three entries
		// of a non-empty first page.
		final RankBean rb1 = threeData.get(0);
		final RankBean rb2 = threeData.size() > 1 ? threeData.get(1) : null;
		final RankBean rb3 = threeData.size() > 2 ? threeData.get(2) : null;
		View headerview= LayoutInflater.from(getActivity()).inflate(R.layout.discover_adopt_header, null);
		TextView item_rk_tv_one = (TextView) headerview.findViewById(R.id.item_rk_tv_one);
		TextView item_rk_tv_accept_one = (TextView) headerview.findViewById(R.id.item_rk_tv_accept_one);
		ImageView item_rk_iv_one = (ImageView) headerview.findViewById(R.id.item_rk_iv_one);
		
		TextView item_rk_tv_two = (TextView) headerview.findViewById(R.id.item_rk_tv_two);
		TextView item_rk_tv_accept_two = (TextView) headerview.findViewById(R.id.item_rk_tv_accept_two);
		ImageView item_rk_iv_two = (ImageView) headerview.findViewById(R.id.item_rk_iv_two);
		
		TextView item_rk_tv_three = (TextView) headerview.findViewById(R.id.item_rk_tv_three);
		TextView item_rk_tv_accept_three = (TextView) headerview.findViewById(R.id.item_rk_tv_accept_three);
		ImageView item_rk_iv_three= (ImageView) headerview.findViewById(R.id.item_rk_iv_three);
		
		item_rk_tv_one.setText(rb1.getP_alias());
		item_rk_tv_accept_one.setText(rb1.getP_count()+"");
		bitmapUtils.display(item_rk_iv_one,StringUtil.BigConvertSmall(StringUtil.replaceSpace(rb1.getP_photo())));
		// The tap opens OtherQAActivity for this user only when a current user exists, the id is
		// present and the id differs from the current user's; an empty id returns before starting
		// the activity.
		item_rk_iv_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rb1 != null && user != null && rb1.getP_id() != null && !rb1.getP_id().equals(user.getUserId())){
					StatService.onEvent(getActivity(), "adopt_start_headPic_id", "采纳之星-头像");
					//跳转到该用户的问答页
					Intent intent = new Intent(getActivity(), OtherQAActivity.class);
					intent.putExtra("other_m_id", rb1.getP_id());
					if (StringUtil.isEmpty(rb1.getP_id())) return;
					getActivity().startActivity(intent);
				}
			}
		});
		
		// A missing second or third place hides its container with INVISIBLE rather than GONE, so
		// the remaining podium slots keep their positions.
		if (rb2 == null) {
			((View) item_rk_iv_two.getParent()).setVisibility(View.INVISIBLE);
		} else {
			item_rk_tv_two.setText(rb2.getP_alias());
			item_rk_tv_accept_two.setText(rb2.getP_count()+"");
			bitmapUtils.display(item_rk_iv_two,StringUtil.BigConvertSmall(StringUtil.replaceSpace(rb2.getP_photo())));
			item_rk_iv_two.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(rb2 != null && user != null && rb2.getP_id() != null && !rb2.getP_id().equals(user.getUserId())){
						StatService.onEvent(getActivity(), "adopt_start_headPic_id", "采纳之星-头像");
						//跳转到该用户的问答页
						Intent intent = new Intent(getActivity(), OtherQAActivity.class);
						intent.putExtra("other_m_id", rb2.getP_id());
						if (StringUtil.isEmpty(rb2.getP_id())) return;
						getActivity().startActivity(intent);
					}
				}
			});
		}
		
		if (rb3 == null) {
			((View) item_rk_iv_three.getParent()).setVisibility(View.INVISIBLE);
		} else {
			item_rk_tv_three.setText(rb3.getP_alias());
			item_rk_tv_accept_three.setText(rb3.getP_count()+"");
			bitmapUtils.display(item_rk_iv_three,StringUtil.BigConvertSmall(StringUtil.replaceSpace(rb3.getP_photo())));
			item_rk_iv_three.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(rb3 != null && user != null && rb3.getP_id() != null && !rb3.getP_id().equals(user.getUserId())){
						StatService.onEvent(getActivity(), "adopt_start_headPic_id", "采纳之星-头像");
						//跳转到该用户的问答页
						Intent intent = new Intent(getActivity(), OtherQAActivity.class);
						intent.putExtra("other_m_id", rb3.getP_id());
						if (StringUtil.isEmpty(rb3.getP_id())) return;
						getActivity().startActivity(intent);
					}
				}
			});
		}
		// The header is added during the first page's onPostExecute, before setAdapter is called.
		fragment_lv_rank.addHeaderView(headerview);
	}
	
	private void initViews() {
		mLDialog = LodingDialog.createDialog(getActivity());
		mLDialog.setCanceledOnTouchOutside(false);
		rank_tv_nickname.setText("采纳之星");
		// Pull-to-load starts disabled and is enabled only after a full first page arrives;
		// pull-to-refresh stays off, so onRefresh is never needed.
		fragment_lv_rank.setPullLoadEnable(false);
		fragment_lv_rank.setPullRefreshEnable(false);//禁止刷新
		fragment_lv_rank.setXListViewListener(this);
		animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
		// The loading animation runs until the first page is shown or an error or empty view
		// replaces it.
		animationDrawable.start();
	}
	
	private void initData() {
		dao = UserConfigManager.getInstance(getActivity());
		if (getActivity() != null)app = (MainApplication) getActivity().getApplication();
		// user stays null when there is no activity or application, and the header tap handlers
		// then do nothing.
		if (app != null) user = app.getUser_2();
	}
	
	//获取周排行数据
	public void getWeekRankData() {
		// The ranktask check stops a second request from starting while one is running.
		if (hasInternetConnected() && ranktask == null) {
			ranktask = new GetRankListTask();
			ranktask.execute();
		}
	}
	
	private void showerrorview(){
		animationDrawable.stop();
		loading_ll_id.setVisibility(View.GONE);
		// The retry handler clears the error view, restarts the animation and requests again; page
		// is still 1, so the first page is fetched again.
		showExceptionView(fl_container, getActivity().getResources().getString(R.string.failor_rank_info), 0,new ActivitySupport.SetText(){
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
	
	private void showNodataview(){
		animationDrawable.stop();
		loading_ll_id.setVisibility(View.GONE);
		showEmpty(fl_container,getActivity().getResources().getString(R.string.failor_rank_info), new ActivitySupport.SetText()
		{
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
	
	@Override
	public void onRefresh() {
		
	}
	
	public void getPersonRankData(String url){
		HttpUtils httpUtils = HttpUtils.getInstance();
		if(hasInternetConnected()){
			httpUtils.send(HttpRequest.HttpMethod.GET,
					url,
					new RequestCallBack<String>(){
				@SuppressLint("ShowToast")
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					try {
						JSONObject jsonobj = new JSONObject(result);
						String status = jsonobj.getString("status");
						if("1-001".equals(status)){
							String jsonvalue = jsonobj.getString("result");
							Gson gson = new Gson();
							RankBean rank = gson.fromJson(jsonvalue, RankBean.class);
							if(rank!=null){
								rank_tv_accpet.setText(rank.getP_count()+"");
								rank_tv_nickname.setText(rank.getP_alias());
								// A non-numeric p_rank makes parseInt throw, and the catch below
								// then skips the header image. Rank 0 leaves the ranking text as
								// it is, and ranks above 999 show as "999+", e.g. 1500 shows
								// "999+".
								int ranknum=Integer.parseInt(rank.getP_rank());
								if(ranknum!=0){
									if(ranknum<=999){
										rank_tv_ranking.setText(rank.getP_rank()+"");
									}else{
										rank_tv_ranking.setText("999+");
									}
								}
								bitmapUtils.display(rank_iv_header,StringUtil.BigConvertSmall(StringUtil.replaceSpace(rank.getP_photo())));
							}
						}else{
							// A status other than the one treated as success only shows a toast,
							// and only while the fragment is attached.
							if(getActivity()!=null)
							Toast.makeText(getActivity(), R.string.get_person_rank, 0).show();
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
	public void onLoadMore() {
		// The same in-flight guard as getWeekRankData stops repeated scroll events from starting
		// parallel page requests.
		if (hasInternetConnected() && ranktask == null) {
			StatService.onEvent(getActivity(), "adopt_start_upload_id", "采纳之星-加载");
			ranktask = new GetRankListTask();
			ranktask.execute();
		}
	}
	
	private void onStopLoad() {
		fragment_lv_rank.stopLoadMore();
	}
	
	class GetRankListTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", optionType+"");
			map.put("size", size+"");
			map.put("page", page+"");
			HttpUtils helper = HttpUtils.getInstance();
			HttpResponse response = helper.sendHttpGet("http://service.example/Iteration/Rank/GetWeekRank", map, false);
			// Only a 200 response has its body read as UTF-8. A null response, another status or a
			// read exception all return the "error" sentinel.
			if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				try {
					return EntityUtils.toString(response.getEntity(),"UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return "error";
		}
		
		@Override
		protected void onPostExecute(String result) {
			// ranktask is cleared first, so that every return path below allows a new request.
			ranktask = null;
			onStopLoad();
			// 请求失败时 doInBackground 返回 "error"
			if (result != null && !"error".equals(result)) {
				validateSession(result);
				try {
					JSONObject jsonobj = new JSONObject(result);
					String status = jsonobj.getString("status");
					// A non-success status stops further loading, and the empty view appears only
					// when nothing is shown yet (page 1).
					if(!"1-001".equals(status)){
						fragment_lv_rank.setPullLoadEnable(false);
						if(page==1){
							showNodataview();
						}
						return;
					}
					String jsonvalue = jsonobj.getString("result");
					Gson gson = new Gson();
					TypeToken<List<RankBean>> type = new TypeToken<List<RankBean>>() {};
					List<RankBean> lists = gson.fromJson(jsonvalue, type.getType());
					
					if(lists!=null && lists.size()!=0){
						if(page == 1){
							// Entries from index 3 onward become list rows, and indexes 0 to 2
							// become the header. For example, 10 entries give 3 in the header and
							// 7 rows, while 2 entries give a header with the third place hidden
							// and no rows.
							for (int i = 3; i < lists.size(); i++) {
								mDataList.add(lists.get(i));
							}
							// 1 or 2 entries go on the podium only; RankAdapter numbers list rows from 4.
							for (int i = 0; i < 3 && i < lists.size(); i++) {
								threeData.add(lists.get(i));
							}
							setListViewHeader(threeData);
							mAdapter = new RankAdapter(getActivity(),bitmapUtils,1,user);
							mAdapter.add(mDataList);
							fragment_lv_rank.setAdapter(mAdapter);
							// Fewer than size entries (10) means there are no more pages, so
							// pull-to-load is disabled; exactly 10 enables it.
							if(lists.size()<size){
								fragment_lv_rank.setPullLoadEnable(false);
							}else{
								fragment_lv_rank.setPullLoadEnable(true);
							}
							animationDrawable.stop();
							loading_ll_id.setVisibility(View.GONE);
						}else{
							mAdapter.add(lists);
						}
						// Because the increment happens only here, an empty or failed request
						// leaves page unchanged and the same page is requested next time.
						page++;
					}else{
						if(page==1){
							showNodataview();
						}else{
							fragment_lv_rank.setPullLoadEnable(false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(TAG, "error", e);
				}
			}else{
				// A failure after the first page only stops the load indicator, which onStopLoad
				// already did, and keeps the rows already shown.
				if(page == 1){
					showerrorview();
				}
			}
			// Pull-to-load is turned off once mDataList holds 100 or more rows.
			if(mDataList!=null && mDataList.size()>=100){
				fragment_lv_rank.setPullLoadEnable(false);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Cancelling the AsyncTask means onPostExecute does not run and touch views after the
		// fragment is destroyed.
		if (ranktask != null) ranktask.cancel(true);
		ranktask = null;
		super.onDestroy();
	}

}
