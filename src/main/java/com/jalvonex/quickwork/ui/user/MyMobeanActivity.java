/*
 * Shows the user's bill as a paged list of ten rows per page. Each row is a map of bill name,
 * remaining beans, added beans and time, read from the result array. init starts the loading
 * animation, adds a footer and requests page 1 through getQuestionDetail. The inittype field says
 * whether the current request is the first load (0), a refresh (1) or a load more (2), and page
 * holds the page number sent. onRefresh and the error view's retry go through refresh, which
 * resets page to 1, while onLoadMore raises page before requesting. On success a refresh clears
 * the adapter before the new rows are added; failures show a toast or the exception view in the
 * frame container.
 */
package com.jalvonex.quickwork.ui.user;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.MyMobeanAdapter;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.view.XListViewNew;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMobeanActivity extends ActivitySupport implements XListViewNew.IXListViewNewListener {
	private @ViewInject(R.id.title) TextView header_tv_title;
	private @ViewInject(R.id.left) TextView header_tv_back;
	private LayoutInflater inflater;
	private @ViewInject(R.id.my_mobean_xlv)XListViewNew mListView;
	private   SimpleDateFormat dateFormat;
	private @ViewInject(R.id.frame)FrameLayout fame;
	private @ViewInject(R.id.loadingImageView) ImageView loadingImageView;
	private @ViewInject(R.id.loading_view)RelativeLayout loading_ll_id;
	private AnimationDrawable animationDrawable;
	/**
	 * Set by onRefresh, onLoadMore and the retry, and read in the response callback; nothing
	 * resets it after a request, so it keeps the last caller's value.
	 */
	public int inittype = 0;
	private MyMobeanAdapter adapter;
	private String status;
	private int page = 1;//翻页
	private ArrayList<HashMap<String,String>> list;
	private HashMap<String,String> hs;
	//加载更多
	private View listFootView;//加载更多的布局
	private TextView hintTv;
	private String date;
	/**
	 * Injected from the same id as fame, so both name one container: removeErrorView(fame) removes
	 * the view that error() puts in frame.
	 */
	private @ViewInject(R.id.frame)FrameLayout frame;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_mobean);
		ViewUtils.inject(this);
		inflater = LayoutInflater.from(MyMobeanActivity.this);
		init();
	}
	private void init() {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd   kk:mm:ss");
		header_tv_back.setVisibility(View.VISIBLE);
		loading_ll_id.setVisibility(View.VISIBLE);
		header_tv_title.setText("我的账单");
		header_tv_back.setOnClickListener(listener);
		adapter = new MyMobeanAdapter(this);
		list = new ArrayList<HashMap<String,String>>();
		animationDrawable = (AnimationDrawable) loadingImageView
				.getBackground();
		animationDrawable.start();
		//加载更多
		listFootView = inflater.inflate(R.layout.my_mobean_list_foot, null);
		hintTv = (TextView) listFootView.findViewById(R.id.hint_text);
		// The footer is added before setAdapter, which older Android versions require; false makes
		// it unselectable.
		mListView.addFooterView(listFootView, null, false);
		mListView.setAdapter(adapter);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		getQuestionDetail();
	}
	
	public void getQuestionDetail() {
		RequestParams params =	new RequestParams();
		// page goes out as pageindex with a fixed pagesize of 10, which must match the 10 checked
		// against the row count below.
		params.addBodyParameter("pageindex", page+"");
		params.addBodyParameter("pagesize", "10");
		if(hasInternetConnected()){
			HttpUtils httpUtils= HttpUtils.getInstance();
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://homework.example/Iteration/User/GetUserBill", params, new RequestCallBack<String>() {

				@SuppressWarnings("null")
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JSONObject jsonObject = null;
					String result=responseInfo.result;
					if(validateSession(result)){						
						try {
							jsonObject = new JSONObject(result);
							// A body that is not JSON leaves status empty. That falls to the else
							// branch and shows ErrorCode2Msg's default message, so jsonObject is
							// never read while null.
							status = jsonObject.getString("status");
							
						} catch (JSONException e) {
							e.printStackTrace();
							status = "";
						}
						if("1-001".equals(status)){
							
							
							// A refresh clears the shown rows only once a good response has
							// arrived, so a refresh that fails keeps the old list.
							if(inittype==1){
								adapter.clearAll();
							}
							 	removeErrorView(fame);
								animationDrawable.stop();
								loading_ll_id.setVisibility(View.GONE);
								list = new ArrayList<HashMap<String,String>>();
								try {
									JSONArray jsonArray = jsonObject.getJSONArray("result");
									// If a row lacks one of these keys, the JSONException ends the
									// loop, and the rows parsed before it are still added.
									for(int i=0;i<jsonArray.length();i++){
										hs = new HashMap<String,String>();
										hs.put("billName", jsonArray.getJSONObject(i).getString("P_billname"));
										hs.put("leaveBean", jsonArray.getJSONObject(i).getString("P_leavebean"));
										hs.put("addBean", jsonArray.getJSONObject(i).getString("P_addbean"));
										hs.put("time", jsonArray.getJSONObject(i).getString("P_time"));
										list.add(hs);
									}
								
									} catch (JSONException e) {
								e.printStackTrace();
							}

							 // Example: 10 rows keep load more on; 7 rows mean the last page and
							 // turn it off.
							 if (list != null && list.size() < 10) {
							 mListView.setPullLoadEnable(false);
							 } else {
							 mListView.setPullLoadEnable(true);
							 }
						
							 if(list!=null && list.size()>0){
								 adapter.add(list);
							 }else{
								 // A page with no rows shows the empty view (type 2) only when
								 // nothing is shown yet; an empty load more keeps the current
								 // rows.
								 if(adapter.isEmpty()){
									 error("暂无数据", 2);
								 }
							 }
						}else{
							// For other statuses the list is left as it is and only the mapped
							// message is shown. A failed load more takes back its page number, so
							// the next load more asks for the same page again.
							if(inittype==2){
								page--;
							}
							CustomToast.showToast(MyMobeanActivity.this, ErrorCode2Msg.getDefaultError(status), 0);
						}
						onStopLoad();
						stopAnimation();		}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// A network failure shows both a toast and the exception view with type 0,
					// whatever the inittype.
					Toast.makeText(MyMobeanActivity.this, R.string.load_error, Toast.LENGTH_SHORT).show();
					stopAnimation();
					LogUtil.i("aaa", msg+"  22");
					error(null, 0);
				}
			});
		}else{
			onStopLoad();
			stopAnimation();
			// On every request path, being offline shows the exception view with type 1.
			error(null, 1);
		}
		
	}
	 @Override
     public void onRefresh() {
         inittype = 1;
         // Load more stays off during a refresh until the response sets it again from the page
         // size.
         mListView.setPullLoadEnable(false);
         if(adapter!=null){
         	refresh();
         }else{
             mListView.setPullLoadEnable(true);
             mListView.stopRefresh();
        	 
         }
     }

     @Override
     public void onLoadMore() {
       inittype = 2;
       // An offline load more leaves page alone, so the next attempt asks for the next page as
       // before.
       if(!hasInternetConnected()){
       	 mListView.stopRefresh();
       	 mListView.stopLoadMore();
       	 stopAnimation();
     	  error(null, 1);
       }else{
           page++;
           getQuestionDetail();
       }
     }
     public void refresh(){
         if(!hasInternetConnected()){
        	 mListView.stopRefresh();
        	 mListView.stopLoadMore();
        	 stopAnimation();
      	  error(null, 1);
        }else if(adapter!=null){
         	  page = 1;
                 getQuestionDetail();
         }
     }
     public void stopAnimation(){
    	 animationDrawable.stop();
    	 loading_ll_id.setVisibility(View.GONE);
     }

     private void onStopLoad() {
     	 mListView.stopRefresh();
     	 mListView.stopLoadMore();
     }
    /**
     * Only the left header view is given this listener, so the default branch does nothing.
     */
    View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left:
				finish();
				break;

			default:
				break;
			}
			
		}
	};
	private void error(String msg,int type) {
		showExceptionView(frame, msg, type, new SetText() {

			@Override
			public void onClick() {
				removeErrorView(frame);
				animationDrawable.start();
				loading_ll_id.setVisibility(View.VISIBLE);
				// Retry goes through refresh, which resets page to 1; inittype 1 clears the
				// shown rows on success.
				inittype = 1;
				refresh();
				
			}
		});

	}
}
