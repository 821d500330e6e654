/*
 * Shows a paged list of questions fetched over HTTP, filtered by a subject picked from a popup,
 * and opens a detail screen for a tapped item. onResume reads the user from MainApplication and,
 * while no page is held, calls requestQuestionList. That request sends the cursor minid, the
 * subject sub and the page size count, then passes the JSON to handleSuccess. handleSuccess clears
 * or appends rows according to inittype, stores the next cursor and turns load-more on or off.
 * Subject clicks, pull refresh, load-more and the error view's retry all set inittype and minid
 * first, then go through refresh or requestQuestionList.
 */
package com.jalvonex.quickwork.ui.question;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.AllQuestionAdapter;
import com.jalvonex.quickwork.bean.QuestionBean;
import com.jalvonex.quickwork.bean.QuestionInfo;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.XListViewNew;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the XListViewNew listener so pull-down reaches onRefresh and pull-up reaches
 * onLoadMore.
 */
public class ClosedQuestion extends ActivitySupport implements
		XListViewNew.IXListViewNewListener{

	/**
	 * Filled by ViewUtils.inject(this) in onCreate, which must run after setContentView so the ids
	 * resolve in the activity layout.
	 */
	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.right)
	private ImageView right;

	@ViewInject(R.id.left)
	private TextView header_tv_back;

	@ViewInject(R.id.xlv_closed_ques)
	private XListViewNew xlv_closed_ques;

	/** 动画插件 */
	@ViewInject(R.id.loadingImageView)
	private ImageView loadingImageView;

	/** 筛选学科布局 */
    @ViewInject(R.id.closed_ques_item)
    private RelativeLayout closed_ques_item;
    /** 数学布局 */
	@ViewInject(R.id.classify_ll_math)
	private LinearLayout classify_ll_math;
	/** 语文布局 */
	@ViewInject(R.id.classify_ll_chinese)
	private LinearLayout classify_ll_chinese;
	/** 英语布局 */
	@ViewInject(R.id.classify_ll_english)
	private LinearLayout classify_ll_english;
	/** 物理布局 */
	@ViewInject(R.id.classify_ll_physics)
	private LinearLayout classify_ll_physics;
	/** 化学布局 */
	@ViewInject(R.id.classify_ll_chemistry)
	private LinearLayout classify_ll_chemistry;
	/** 生物布局 */
	@ViewInject(R.id.classify_ll_biology)
	private LinearLayout classify_ll_biology;
	/** 历史布局 */
	@ViewInject(R.id.classify_ll_history)
	private LinearLayout classify_ll_history;
	/** 地理布局 */
	@ViewInject(R.id.classify_ll_geography)
	private LinearLayout classify_ll_geography;
	/** 政治布局 */
	@ViewInject(R.id.classify_ll_politics)
	private LinearLayout classify_ll_politics;
	/** 全部布局 */
	@ViewInject(R.id.ques_tv_allques)
	private TextView ques_tv_allques;
	
    /** 加载布局 */
    @ViewInject(R.id.closed_loading_ll_id)
    private RelativeLayout closed_loading_ll_id;
    
    @ViewInject(R.id.fl_closed_ques)
    private FrameLayout fl_closed_ques;
	
	/**
	 * Copied from the user in getUserInfo and read when the popup opens; while it is null, subject
	 * row visibility is left unchanged.
	 */
	private String inClass;

	private Date timeDate;
	/**
	 * Starts at 0, so the first pull refresh always passes the 1000 ms check in onRefresh.
	 */
	private long lastRefreshTime;
	private String date;
	private SimpleDateFormat sDateFormat;
	private AllQuestionAdapter mAdapter;	
	/**
	 * Holds only the most recent page from handleSuccess, not every row shown; getUserInfo
	 * requests again whenever this is null or empty.
	 */
	private List<QuestionBean>mQuestionData;	
	private AnimationDrawable animationDrawable;
	private User user;
	/**已解决区的headViews数目*/
	private final int HEAD_COUNT = 1;
	/**
	 * Paging cursor sent as maxId; "0" asks for the first page, and handleSuccess replaces it with
	 * the last row's sort id.
	 */
	private String minid = String.valueOf(0);
	/**
	 * Page size; a reply with fewer rows than this turns load-more off.
	 */
	private int count = 5;
	/**
	 * The request in flight, cancelled before a new one is sent.
	 */
	private HttpHandler handler;
	/**
	 * Current user's id, compared with each question's asker to choose the detail screen.
	 */
	private static String  mId;
	private int  offer = 0;	  
	private int  showpic = 0;
	protected static final String TAG = "ClosedQuestion";
	/**
	 * Subject filter sent as "sub"; the empty string is used for all subjects.
	 */
	private String sub;
	private int inclass;
	/** 弹出筛选学科布局 */
	private PopupWindow pop;
	/** 加载类型：0 初始化，1 下拉刷新，2 上拉加载 */
	public int inittype = 0;
	private String  msgError = "还没有已解决的问题喔！";

	/**
	 * initViews starts the loading animation and wires the list, and initData then gives the list
	 * its adapter; no data is requested until onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_closed);
		ViewUtils.inject(this);
		sDateFormat = new SimpleDateFormat("yyyy-MM-dd   kk:mm:ss");
		initViews();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
	    // Offline shows error type 1 instead of loading the user.
	    if (!hasInternetConnected()) {
	        error(null, 1);
	    } else {
	        getUserInfo();
	    }
	}

	/**
	 * With no user nothing is requested, so the loading animation started in initViews keeps
	 * running.
	 */
	private void getUserInfo() {
		user = MainApplication.getInstance().getUser_2();
		if (user != null) {
			mId = user.getUserId();
			inClass = user.getInclass();
			if(mQuestionData == null || mQuestionData.size() == 0){
				requestQuestionList();
			}
		}
	}

	private void initData() {
		mQuestionData = new ArrayList<QuestionBean>(); 
		mAdapter = new AllQuestionAdapter(this,4);
		xlv_closed_ques.setAdapter(mAdapter);
	}

	private void initViews() {
		right.setVisibility(View.VISIBLE);
		right.setBackgroundResource(R.drawable.title_all_bg_selector);
		title.setText(R.string.hint_closed_question);
		header_tv_back.setVisibility(View.VISIBLE);
		header_tv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClosedQuestion.this.finish();
			}
		});
		// The subject rows live in this inflated layout, so inject(this, view) fills those fields
		// before the listeners below are set.
		View view = LayoutInflater.from(this).inflate(R.layout.questions_subject_selector,null);// 绑定布局文件
		ViewUtils.inject(this,view);
		//给每个筛选添加监听事件
		classify_ll_math.setOnClickListener(listener);
		classify_ll_chinese.setOnClickListener(listener);
		classify_ll_english.setOnClickListener(listener);
		classify_ll_physics.setOnClickListener(listener);
		classify_ll_chemistry.setOnClickListener(listener);
		classify_ll_biology.setOnClickListener(listener);		
		classify_ll_history.setOnClickListener(listener);
		classify_ll_politics.setOnClickListener(listener);
		classify_ll_geography.setOnClickListener(listener);
		ques_tv_allques.setOnClickListener(listener);
		// A background drawable together with outside touch lets a tap outside the popup close it.
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		pop.setBackgroundDrawable(new BitmapDrawable(getResources(),(Bitmap) null));// 设置背景
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		// 点击右上角按钮弹出或关闭筛选学科布局
        right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // The same button both opens and closes the popup.
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                else {
					StatService.onEvent(ClosedQuestion.this, "closeArea_filter_id",
							"已解决区-筛选学科");

                    if (inClass != null) {
                        // When the grade string contains "x", only the math, Chinese and English
                        // rows stay visible; any other grade shows all nine subject rows.
                        if (StringUtil.zero2StrGrade(inClass).contains("x")) {
                            classify_ll_physics.setVisibility(View.GONE);
                            classify_ll_chemistry.setVisibility(View.GONE);
                            classify_ll_biology.setVisibility(View.GONE);
                            classify_ll_politics.setVisibility(View.GONE);
                            classify_ll_geography.setVisibility(View.GONE);
                            classify_ll_history.setVisibility(View.GONE);
                        }
                        else {
                            classify_ll_physics.setVisibility(View.VISIBLE);
                            classify_ll_chemistry.setVisibility(View.VISIBLE);
                            classify_ll_biology.setVisibility(View.VISIBLE);
                            classify_ll_politics.setVisibility(View.VISIBLE);
                            classify_ll_geography.setVisibility(View.VISIBLE);
                            classify_ll_history.setVisibility(View.VISIBLE);
                        }
                    }
                    pop.showAsDropDown(closed_ques_item);
				}
			}
		});
        
        // A tap on the popup's root area, outside a subject row, closes it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
            }
        });
        
		// 数据加载动画
    	animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
        // The cast requires the image's background to be an AnimationDrawable.
        animationDrawable.start();
		//初始化时关闭上拉加载
        xlv_closed_ques.setPullLoadEnable(false);
        xlv_closed_ques.setXListViewListener(this);
        xlv_closed_ques.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions count the list header, so with HEAD_COUNT 1 a tap on position 3
				// opens adapter item 2 and position 0 is ignored.
				if(position >= HEAD_COUNT){
					Intent intent = new Intent();
					try {
	                    QuestionBean qBean = mAdapter.get(position - HEAD_COUNT);
	                    
	                    intent.putExtra("qId", qBean.get_id());
	                    
	                    // Pattern "3" opens the discussion detail; other questions open
	                    // MyQuesDetailActivity when the asker equals mId, otherwise
	                    // ClosedQuesDetailActivity.
	                    if ("3".equals(qBean.getP_pattern())) {
	                        // 群聊问题详情页面
	                        intent.setClass(ClosedQuestion.this, DiscussQuesDetailActivity.class);
	                    } else {
	                        boolean isSelf = mId.equals(qBean.getP_asker()) ? true : false;
	                        
	                        if (isSelf)
	                            intent.setClass(ClosedQuestion.this, MyQuesDetailActivity.class);
	                        else
	                            intent.setClass(ClosedQuestion.this, ClosedQuesDetailActivity.class);
	                    }
	                    
	                    startActivity(intent);
					} catch (Exception e) {
					    // Any failure here, including a null mId, is logged and no screen opens.
					    Log.e(TAG, "Exception", e);
					    LogUtil.saveLog("BUG反馈_", e);
					}
				}
			}
		});
	}
	
    /**
     * 刷新
     */
    public void refresh() {
        // Offline, this stops both list indicators and the animation; online, it requests with the
        // current inittype, minid and sub.
        if (!hasInternetConnected()) {
            xlv_closed_ques.stopRefresh();
            xlv_closed_ques.stopLoadMore();
    		stopAnimation();
            error(null, 1);
		}else if(mAdapter != null){
			requestQuestionList();
		}
    }
    
    /**
     * Shared by the nine subject rows and the "all" TextView. The TextView clears sub and shows
     * its own text as the title. A row's tag must hold a numeric subject code, or Integer.valueOf
     * throws. Either path resets inittype to 0 and minid to "0", so the chosen subject starts from
     * its first page.
     */
    View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    removeErrorView(fl_closed_ques);
			if (mAdapter != null) {
                mAdapter.clearAll();
            }
			if (v instanceof TextView) {
				// 点击全部按钮初始化数据
				title.setText(((TextView) v).getText());
				sub = "";
			}
			else {
				LinearLayout tv = (LinearLayout) v;
				// 得到当前学科sub值
				sub = tv.getTag().toString();
				int index = Integer.valueOf(sub);
				title.setText(StringUtil.parseSubs(index));
			}

			pop.dismiss();
			inittype = 0;
            animationDrawable.start();
            closed_loading_ll_id.setVisibility(View.VISIBLE);
            minid = String.valueOf(0);
            refresh();
		}
	};
    
    /**
     * Callers pass type 1 when offline, 0 when a request or parse fails, and 2 with msgError when
     * the list is empty. The retry action clears the view and reloads through refresh.
     */
    private void error(String msg, int type) {
        showExceptionView(fl_closed_ques, msg, type, new SetText() {
            @Override
            public void onClick() {
                removeErrorView(fl_closed_ques);
                animationDrawable.start();
                closed_loading_ll_id.setVisibility(View.VISIBLE);
                refresh();
            }
        });
    }
	
	/**
	 * 根据分页情况请求问题列表
	 * 
	 */
	private void requestQuestionList() {
        // A request can come before any subject is chosen, so null is sent as "" (all subjects).
        if (sub == null) {
            sub = "";
        }
        
		HttpUtils httpUtils = HttpUtils.getInstance();
		//此处是请求问题列表的参数	
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pattern", "3");
		params.addQueryStringParameter("maxId", minid);
        params.addQueryStringParameter("sub", sub);
		params.addQueryStringParameter("count", String.valueOf(count));
		if (!hasInternetConnected()) {
            error(null, 1);
            stopAnimation();
		} else {
            // Cancelling the older request keeps a slow reply from arriving after a new filter or
            // refresh.
            if (handler != null) {
                handler.cancel(true);
            }
            handler = httpUtils.send(HttpRequest.HttpMethod.GET,
                    "http://zuoye.jalvonex.com/Iteration/Qeustion/GetQuestionList", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            // A reply that fails the session check leaves the list unchanged and
                            // just stops the indicators.
                            if (!validateSession(result)) {
                                stopAnimation();
                                onStopLoad();
                                return;
                            }
                            // A result of "-1" or "-2" leaves the list as it is; only the loading
                            // animation and the refresh indicators are stopped.
                            if (("-1").equals(result) || ("-2").equals(result)) {
                                stopAnimation();
                                onStopLoad();
                                return;
                            }
                            try {
                                // Parsing is wrapped so a bad reply is logged instead of crashing
                                // the callback.
                                handleSuccess(result, inittype);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "Exception", e);
                                LogUtil.saveLog("BUG反馈_", e);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Network failure shows error type 0 and stops every indicator.
                            ClosedQuestion.this.error(null, 0);
                            stopAnimation();
                            onStopLoad();
                        }
                    });
        }
	}
	
	/**
	 * 请求已解决的问题动画停止
	 */
	public void stopAnimation() {
		// Also hides the loading overlay, so the list or error view can be seen.
		animationDrawable.stop();
        closed_loading_ll_id.setVisibility(View.GONE);
	}


    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // 属于下拉刷新
    	inittype = 1;
        // Load-more is turned off during a refresh; handleSuccess or the early return below turns
        // it on again.
        date = sDateFormat.format(new Date());
        timeDate = new Date();
        long timeLog = timeDate.getTime() - lastRefreshTime;
        xlv_closed_ques.setPullLoadEnable(false);
        // A refresh request goes out only when at least 1000 ms have passed since lastRefreshTime.
        // At 999 ms the division gives 0, so the refresh indicator just stops and loading is
        // re-enabled.
        if (timeLog / 1000 > 0) {
            // Only an accepted refresh moves the timestamp, so repeated fast pulls are measured
            // from the last real one.
            lastRefreshTime = timeDate.getTime();
            minid = String.valueOf(0);
            if (mAdapter != null) {
				StatService.onEvent(ClosedQuestion.this, "closeArea_refresh_id",
						"已解决区-刷新");

                // With inittype 1, handleSuccess clears the adapter before adding the fresh first
                // page.
                refresh();
            }
        } else {
            xlv_closed_ques.setPullLoadEnable(true);
            xlv_closed_ques.stopRefresh();
        }
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        // 上拉加载
    	inittype = 2;
        // Offline, both indicators and the animation stop and error type 1 shows; online, the
        // request uses the stored minid, so it fetches the rows after the last one shown.
        if (!hasInternetConnected()) {
            xlv_closed_ques.stopRefresh();
            xlv_closed_ques.stopLoadMore();
    		stopAnimation();
            error(null, 1);
		}else{
			StatService.onEvent(ClosedQuestion.this, "closeArea_upload_id",
					"已解决区-加载");

			requestQuestionList();
		}
    }

    /**
     * 处理问题列表请求结果
     * @param json
     * @param inittype
     */
    public void handleSuccess(String json, int inittype) {
    	// Types 0 and 1 replace the list, while type 2 appends to it.
    	if (inittype == 0) {
            mAdapter.clearAll();
    		stopAnimation();
    	}
        if (inittype == 1) {
            mAdapter.clearAll();
        }
        // Any earlier error view is removed before new rows are shown.
        removeErrorView(fl_closed_ques);
        // 动画停止
        animationDrawable.stop();
        closed_loading_ll_id.setVisibility(View.GONE);
    	
        Gson gson = new Gson();
        QuestionInfo qinfo = null;
        
        try {
            // An unparseable reply shows error type 0, stops the indicators and leaves the cleared
            // list as it is.
            qinfo = gson.fromJson(json, QuestionInfo.class);
        } catch (Exception e) {
            error(null, 0);
            onStopLoad();
            return;
        }
        if (qinfo != null) {
            // A null result list is still passed to the adapter, but the cursor and load-more
            // state are left unchanged.
            mQuestionData = qinfo.getResult();
            mAdapter.add(mQuestionData);
            
            if (mQuestionData != null && mQuestionData.size() > 0) {
                // 记录最后一条的排序id用于分页
                minid = mQuestionData.get(mQuestionData.size() - 1).getP_sortid();
                // With count 5, a page of 5 rows keeps load-more on, while a page of 3 turns it
                // off because no more rows are expected.
                if (mQuestionData.size() < count) {
                    xlv_closed_ques.setPullLoadEnable(false);
                }else {
                    xlv_closed_ques.setPullLoadEnable(true);
                }
            } else if (mQuestionData != null && mQuestionData.size() == 0) {
                xlv_closed_ques.setPullLoadEnable(false);
                // Only a load-more gets the toast; an empty first page is reported through the
                // empty-list error below.
                if (inittype == 2) {
                    CustomToast.showToast(ClosedQuestion.this, "没有数据！", 0);
                }
            }
			// The check runs on the adapter after adding, so an empty page appended to existing
			// rows shows no error.
			if (mAdapter.isEmpty()) {
				// 异常处理
                error(msgError, 2);
            }
        }
        onStopLoad();
    }
    
    /**
     * Stops both indicators, since whichever one started the request is still running.
     */
    private void onStopLoad() {
        xlv_closed_ques.stopRefresh();
        xlv_closed_ques.stopLoadMore();
    }
}
