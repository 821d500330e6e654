/*
 * Shows the current user's own questions in a pull-to-refresh list that is paged from a server,
 * and opens a question's detail or its full picture when tapped. onCreate builds the views and
 * starts the first request. Each response goes through handleSuccess, which clears or appends to
 * the adapter depending on the shared inittype field. The id of the last row received becomes the
 * quesendId cursor for the next page. Refresh, load-more and the retry action on the error or
 * empty views set inittype and quesendId before calling requestAllQuestion. Failures stop the
 * loading spinner and show a service or network error view with a retry.
 */
package com.jalvonex.quickwork.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.jalvonex.quickwork.bean.MyQuestion;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.ImageDetailActivity;
import com.jalvonex.quickwork.ui.question.HisMyQuesDetailActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.XListViewNew;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HisMyQuesActivity extends ActivitySupport implements View.OnClickListener,XListViewNew.IXListViewNewListener{
	/******************* Variable declaration ************************/
	private List<MyQuestion> list;
	private SimpleDateFormat sDateFormat;    
	private String date;
	private MyQuestion myQuestion;
	private MyQuestionAdapter adapter;
	private User user;
	/**
	 * Page size sent as "size"; a response shorter than this is taken as the last page and hides
	 * load-more.
	 */
	private int myquesnum= 10;// 一次刷新显示个数
	/**
	 * Paging cursor sent as "qid": "0" asks for the first page, otherwise it holds the P_qid of
	 * the last question already shown.
	 */
	private  String quesendId = "0";
	private static final String TAG = "MyQuestActivity";
	/** 请求类型  0:初始化  1:刷新 2:加载 */
	private int inittype = 0;
    private AnimationDrawable animationDrawable;
    private BitmapUtils bitmapUtils;
	/****************** Resource control assembly**************************/
	@ViewInject(R.id.myques_frametlayout)
	private FrameLayout myques_frametlayout;
	@ViewInject(R.id.header_tv_back)
	private TextView iv_back;
	@ViewInject(R.id.header_tv_title)
	private TextView tv_myques;
	@ViewInject(R.id.loadingImageView)
	private ImageView loadingImageView;
	@ViewInject(R.id.loading_ll_id)
	private RelativeLayout loading_ll_id;// 加载中动画
	@ViewInject(R.id.xListView)
	private XListViewNew xListView;
	/***************** System method*********************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.his_uc_my_ques);
		ViewUtils.inject(this);
		user = UserConfigManager.getInstance(this).queryByisCurrent();
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd   kk:mm:ss");
		/******************** INIT MOUDLES *************************/
		initView();
		initData();
	}
	/********************** Initialization  *****************************/
	private void initView() {
		list = new ArrayList<MyQuestion>();
		// 初始化bitmapUtils
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
        //头布局 设置返回和标题
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		iv_back.setText("返回");
		tv_myques.setText("我的提问");
		
		animationDrawable = (AnimationDrawable) loadingImageView
				.getBackground();
		animationDrawable.start();
		/************************** INIT XListViewNew *****************************************/
		xListView.setPullLoadEnable(false);// 初始化时去掉刷新动画
		xListView.setXListViewListener(this);
		// 点击哪个item跳到详情界面。传递主键
				xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							// The click position is reduced by one before indexing the adapter's
							// rows. Any failure of the lookup or the launch is logged and saved
							// instead of being thrown.
							myQuestion = adapter.get(position - 1);
							Intent intent = new Intent(HisMyQuesActivity.this,
									HisMyQuesDetailActivity.class);
							// The detail screen gets the question id and the current user's id,
							// which was loaded in onCreate.
							intent.putExtra("qId", myQuestion.getP_qid());
							intent.putExtra("key_m_id", user.getUserId());
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
							 LogUtil.e(TAG, "Exception", e);
					 		 LogUtil.saveLog("BUG反馈_",e);
						} 
					}
				});
	}

	private void initData() {
		// The adapter owns its own row list, separate from the activity's list field, which
		// handleSuccess replaces with each parsed page.
		adapter= new MyQuestionAdapter(HisMyQuesActivity.this, bitmapUtils); // 请求服务器回调adpter添加数据
		xListView.setAdapter(adapter);

		// The list was just created empty in initView, so which branch runs here rests on
		// StringUtil.notEmpty.
		if(StringUtil.notEmpty(list)){
			if (list.size() == 0) {
				requestAllQuestion();
     		}
		}else{
			//服务器异常 点击刷新提示
			showServiceError(myques_frametlayout, new SetText() {
				@Override
				public void onClick() {
					textOnclick();
				}
			});
	         }
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**************** Alternating request**************************************************/
	// 请求网络数据
	private void requestAllQuestion() {
		// When offline, the spinner is stopped, a network error view with retry is shown, and any
		// pull header or footer is reset. No request is sent.
		if (!hasInternetConnected()) {// 如果没有网络
			// 如果失败关闭旋转
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
			loading_ll_id.setVisibility(View.GONE);
			//网络异常
            showNetWorkError(myques_frametlayout, new SetText() {
				@Override
				public void onClick() {
					textOnclick();
				}
			});
			onStopLoad();
		} else {
			HttpUtils httpUtils = HttpUtils.getInstance();
			RequestParams params = new RequestParams();
			// The query carries the user id, the page size and the cursor, so load-more with
			// quesendId "13" asks for the next 10 questions after the one with P_qid "13".
			params.addQueryStringParameter("id", user.getUserId());
			params.addQueryStringParameter("size", String.valueOf(myquesnum));
			params.addQueryStringParameter("qid", quesendId);
			// 当网络通畅时调用接口
			if (hasInternetConnected()) {
				httpUtils.send(HttpRequest.HttpMethod.GET, "http://zuoye.example/Myquest/GetOneQuestApp", params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								// A null body or the literal replies "-1" and "-2" go to the error
								// path; any other body is parsed as a JSON array.
								if (result != null && !"-1".equals(result) && !"-2".equals(result)) {
									// inittype is read when the response arrives, not when the
									// request was sent, so the latest refresh, load-more or retry
									// decides how the page is merged.
									handleSuccess(result,inittype);
								} else {
									onLoadError();
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								//服务器异常 点击刷新提示
								showServiceError(myques_frametlayout, new SetText() {
									@Override
									public void onClick() {
										textOnclick();
									}
								});

								onStopLoad();
							}
						});
			}
		}
	}

	// 网络请求、JSON数据解析
	public void handleSuccess(String json,int inittype) {
		// Initial loads and refreshes replace the rows shown, while load-more (2) appends. Only
		// the initial load hides the spinner here, since it is the only one that shows it.
		if (inittype == 0) {
			adapter.clearAll();// 每次请求完清空
			animationDrawable.stop(); //动画停止
     		loading_ll_id.setVisibility(View.GONE);
		} else if (inittype == 1) {
			adapter.clearAll();// 如果是刷新清空adpter
		}
		list = new ArrayList<MyQuestion>();
		try {// 使用JSONArray作为数据映射的载体
			JSONArray jArray = new JSONArray(json);
			int len = jArray.length();
			for (int i = 0; i < len; i++) {// 开始转换模型
				JSONObject jObject = jArray.getJSONObject(i);
				myQuestion = new MyQuestion();
				// Every field is read with getString, so one missing key throws JSONException and
				// the whole page is dropped through onLoadError.
				myQuestion.setP_qid(jObject.getString("P_qid"));
				myQuestion.setP_qclass(jObject.getString("P_qclass"));
				myQuestion.setP_qsub(jObject.getString("P_qsub"));
				myQuestion.setP_qbody(jObject.getString("P_qbody"));
				myQuestion.setP_qpic(jObject.getString("P_qpic"));
				myQuestion.setP_qtime(jObject.getString("P_qtime"));
				myQuestion.setP_acount(jObject.getString("P_acount"));
				myQuestion.setP_offerct(jObject.getString("P_offerct"));
				myQuestion.setP_coutPrect(jObject.getString("P_countPrect"));// 加红包
				list.add(myQuestion);
			}
			if (list != null && list.size() > 0) {
				adapter.add(list);
				// Moves the cursor to the last question of this page so the next load-more
				// continues after it.
				quesendId = list.get(list.size() - 1).getP_qid();
				// With myquesnum 10, a page of 7 disables load-more and a page of exactly 10
				// enables it, even if no more questions exist.
				if (list.size() < myquesnum) {
					xListView.setPullLoadEnable(false);// 隐藏加载更多
				} else {
					xListView.setPullLoadEnable(true);// 显示加载更多
				}
			} else if (list != null
					&& list.size() == 0) {
				xListView.setPullLoadEnable(false);// 隐藏加载更多
				// An empty page only warns the user during load-more; an empty first page or
				// refresh falls through to the empty view below.
				if (inittype == 2) {
					CustomToast.showToast(this, "没有数据！", 0);
				}
			}
			// Checks the adapter rather than this page, so an empty load-more page after earlier
			// rows keeps them without the empty view.
			if (adapter.isEmpty()) {// 没有数据提示
				showEmpty(myques_frametlayout, "亲，您还没有提过问题", new SetText() {
					@Override
					public void onClick() {
						textOnclick();
					}
				});
			}
			// The pull header and footer are reset here, or by the error path when parsing fails.
			onStopLoad();
		} catch (JSONException e) {
			e.printStackTrace();
			 LogUtil.e(TAG, "Exception", e);
	 		 LogUtil.saveLog("BUG反馈_",e);
			onLoadError();
		}
	} 

	// 停止刷新或者加载更多
	private void onStopLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	// 请求失败：关闭旋转并提示
	private void onLoadError() {
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
		loading_ll_id.setVisibility(View.GONE);
		showServiceError(myques_frametlayout, new SetText() {
			@Override
			public void onClick() {
				textOnclick();
			}
		});
		onStopLoad();
	}
/**************** onClick ********************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_tv_back:
			finish();
			break;
		default:
			break;
		}
	}
	/******************** Refresh update listener  ***************************************/
	@Override
	public void onRefresh() {
		inittype = 1;// 刷新数据
		xListView.setPullLoadEnable(false);
		refresh();
	}
	// 刷新数据重新加载
	public void refresh() {
		// The adapter is not cleared here; handleSuccess clears it when the refreshed first page
		// arrives with inittype 1.
		quesendId = String.valueOf(0);// 重置最后一项的id为第一条数据id
		xListView.setPullLoadEnable(false);
		requestAllQuestion();
	}
	/******************* Update monitoring ********************************/
	@Override
	public void onLoadMore() {
		// The cursor is left at the last loaded id, so the request continues from there and the
		// rows are appended.
		inittype = 2;// 加载数据
		requestAllQuestion();
	}
	/******************* Set read data button shader click event  ***************************** */
	private void textOnclick() {
			// Resets to the state of a first load: the error view is removed, inittype 0 and
			// cursor "0" make the response replace all rows, and the spinner is shown again.
			removeErrorView(myques_frametlayout);
			inittype = 0;
			quesendId = "0";
			animationDrawable.start();		
     		loading_ll_id.setVisibility(View.VISIBLE);
			requestAllQuestion();
	}
	/****************** Custom Adapter  *********************************************************** */
	private class MyQuestionAdapter extends BaseAdapter {
		MyQuestion my;
		private Context mContext;
		private List<MyQuestion> mLists;
//      加载图片
		private BitmapUtils bitmapUtils;

		public MyQuestionAdapter(Context context, BitmapUtils bitmapUtils) {
			mContext = context;
			mLists = new ArrayList<MyQuestion>();
			this.bitmapUtils = bitmapUtils;
		}

		public void add(List<MyQuestion> mLists) {
			this.mLists.addAll(mLists);
			notifyDataSetChanged();
		}
		//清空数据集合
		public void clearAll() {
			mLists.clear();
			notifyDataSetChanged();
		}
         //集合大小
		@Override
		public int getCount() {
			return mLists.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 判断存放数据的集合是否为空
		@Override
		public boolean isEmpty() {
			// Reports empty only when the backing list exists and has no rows; handleSuccess uses
			// it to decide on the empty view.
			return mLists != null && mLists.isEmpty();
		}

		/**
		 * Gives the question at a row index. The click handlers use it because getItem returns
		 * only the position.
		 */
		public MyQuestion get(int position){
				return mLists.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
      		 ViewHolder holder;
			View view;
			// A recycled row is reused only when it is a LinearLayout with its ViewHolder in the
			// tag; otherwise a new row is inflated and its holder is attached with setTag.
			if ((convertView != null) && convertView instanceof LinearLayout) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}else{
			view = View.inflate(HisMyQuesActivity.this, R.layout.his_uc_my_ques_list_item, null);
		    holder = new ViewHolder();
			holder.quessub = (TextView)view. findViewById(R.id.all_tv_classify);
			holder.asktime = (TextView)view. findViewById(R.id.all_tv_time);// 提问时间
			holder.beannum = (TextView)view. findViewById(R.id.all_tv_bnum);
			holder.discussnum = (TextView)view. findViewById(R.id.all_tv_discussnum);// 回答总人数
			holder.quespic = (ImageView)view. findViewById(R.id.all_iv_topic);
			holder.quesbody = (TextView)view. findViewById(R.id.all_tv_content);
     		holder.redPacket = (ImageView)view. findViewById(R.id.all_iv_redpacket);
			holder.quespic.setOnClickListener(listener);
			//将ViewHolder存储在View中（即将控件的引用添加到View中）
		    view.setTag(holder);
			}

			my = mLists.get(position);
			//设置填充到界面中的数据
			holder.quessub.setText(StringUtil.parseInClass(Integer.valueOf(my.getP_qclass()))+ StringUtil.parseSubs(Integer.parseInt(my.getP_qsub())));
			holder.asktime.setText(my.getP_qtime());
			holder.beannum.setText(my.getP_offerct());
			holder.discussnum.setText(my.getP_acount());
			holder.quesbody.setText(my.getP_qbody());
			// The row position is stored on the picture view so the shared click listener can find
			// which question's image was tapped.
			holder.quespic.setTag(position);
		    // The red-packet icon is shown only for a P_countPrect above zero; for example "0"
		    // hides it and "2" shows it.
		    int coutPrect = Integer.valueOf(my.getP_coutPrect());
			if(coutPrect>0){
				holder.redPacket.setVisibility(View.VISIBLE);
			}else{
				holder.redPacket.setVisibility(View.GONE);
			}
			// An empty P_qpic hides the thumbnail. Otherwise the URL is passed through
			// StringUtil.BigConvertSmall before display, while a tap opens the unconverted P_qpic.
			if (my.getP_qpic().equals("")) {
				holder.quespic.setVisibility(View.GONE);
			} else {
				holder.quespic.setVisibility(View.VISIBLE);
				bitmapUtils.display(holder.quespic,
						StringUtil.BigConvertSmall(my.getP_qpic()));
			}
			return view;
	    }
		/*****************引入OnClickListener监听***************/
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// One listener is shared by all rows. The position comes back from the tag set in
				// getView.
				int position = Integer.valueOf(view.getTag().toString());
				switch (view.getId()) {
				case R.id.all_iv_topic:
					Intent imgIntent = new Intent(
							HisMyQuesActivity.this,
							ImageDetailActivity.class);
					imgIntent.putExtra("IMAGE_URL",
							mLists.get(position).getP_qpic());
					startActivity(imgIntent);
					break;
				default:
					break;
				}
			}
		};

	}
	/******************** Reuse HoleView to save the reference of the subcomponent  *************************/
	class ViewHolder {
		TextView quessub;// 科目
		TextView name;
		ImageView quespic;	//题目
		TextView asktime;// 提问时间
		TextView beannum; // 悬赏的方圆豆
		ImageView redPacket;
		FrameLayout fl_redpacket;
		TextView discussnum; //回答总人数
		TextView quesbody; 
	}
	
}
