/*
 * Shows a paged list of questions for one of two areas, chosen by the "pattern" extra (1 or
 * anything else), and lets the user filter it by subject through a popup. Each load goes through
 * requestQuestionList, which sends the page size, subject and a sort-id cursor to the server;
 * handleSuccess parses the reply and clears or appends the adapter. The inittype field tells
 * handleSuccess which kind of load started the reply: 0 for the first load or a subject change, 1
 * for pull-to-refresh and 2 for load-more. The minid cursor and the sub filter are shared by all
 * three paths, and every path that starts over resets minid to "0".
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
import android.widget.Toast;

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
import com.jalvonex.quickwork.task.BaiduCountTask;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.XListViewNew;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RushAnswerActivity extends ActivitySupport implements XListViewNew.IXListViewNewListener {

    private final static String TAG = "AllQuestionFragment";
    /**
     * The list has one header row, so a click at list position pos maps to adapter index pos -
     * HEAD_COUNT; for example, position 3 opens the item at index 2.
     */
    private final int HEAD_COUNT = 1;// header的个数

    @ViewInject(R.id.xListView)
    private XListViewNew mListView;
    private HttpHandler handler;
    @ViewInject(R.id.left)
    private TextView header_tv_back;
    @ViewInject(R.id.right)
    private ImageView right;
    @ViewInject(R.id.title)
    private TextView title;
    private User user;
    /**
     * Holds the current user's id; item clicks compare it with each question's asker to choose
     * between the own-question and other-question screens.
     */
    private static String mId;
    private String inClass;

    private AllQuestionAdapter mAdapter;
    private List<QuestionBean> mQuestionData;
    @ViewInject(R.id.all_question_item)
    private RelativeLayout all_question_item;
    private static ExecutorService executorService;// 创建线程池
    private SimpleDateFormat sDateFormat;
    private String date;
    private Date timeDate;
    private long lastRefreshTime;
    /**
     * Holds the sort id of the last item loaded, sent as "maxId" to fetch the next page; "0" asks
     * for the first page.
     */
    private String minid = String.valueOf(0);
    /**
     * Gives the page size sent as "count"; a reply with fewer items than this turns load-more off.
     */
    private int count = 5;
    private int offer = 0;
    private int showpic = 0;
    /**
     * Read by handleSuccess to decide whether to clear the adapter before adding rows.
     */
    public int inittype = 0;// 初始化状态
    private String msgError = "列表空空……\n题目都被大家抢光啦o(╯□╰)o";
    /**
     * Holds the subject filter sent as "sub"; it is the tapped subject row's tag, or "" for all
     * questions.
     */
    private String sub;
    private int type;//1为抢答区，2为多人讨论区
    @ViewInject(R.id.loading_ll_id)
    private RelativeLayout loading_ll_id;//加载图动画布局
    @ViewInject(R.id.loadingImageView)
    private ImageView loadingImageView;
    private AnimationDrawable animationDrawable; //加载图动画
    @ViewInject(R.id.allques_frametlayout)
    private FrameLayout allques_frametlayout;
    private PopupWindow pop;
    private LayoutInflater inflater;
    private View v;
    private int inclass;
    @ViewInject(R.id.classify_ll_math)
    private LinearLayout classify_ll_math;// 数学
    @ViewInject(R.id.classify_ll_chinese)
    private LinearLayout classify_ll_chinese;// 语文
    @ViewInject(R.id.classify_ll_english)
    private LinearLayout classify_ll_english;// 英语
    @ViewInject(R.id.classify_ll_physics)
    private LinearLayout classify_ll_physics;// 物理
    @ViewInject(R.id.classify_ll_chemistry)
    private LinearLayout classify_ll_chemistry;// 化学
    @ViewInject(R.id.classify_ll_biology)
    private LinearLayout classify_ll_biology;// 生物
    @ViewInject(R.id.classify_ll_history)
    private LinearLayout classify_ll_history;// 历史
    @ViewInject(R.id.classify_ll_politics)
    private LinearLayout classify_ll_politics;// 政治
    @ViewInject(R.id.classify_ll_geography)
    private LinearLayout classify_ll_geography;// 地理
    @ViewInject(R.id.ques_tv_allques)
    private TextView ques_tv_allques;//全部题目
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questions);
        ViewUtils.inject(this);// 注入view和事件

        // initViews must run before initData, because it reads "pattern" into type, and initData
        // uses type to pick the adapter mode.
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd   kk:mm:ss");
        initViews();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // With no user, no request is sent and mId and inClass stay as they were.
        user = MainApplication.getInstance().getUser_2();
        if (user != null) {
            mId = user.getUserId();
            inClass = user.getInclass();
            // initData has just created an empty list, so the first call from there always
            // requests data.
            if (mQuestionData.size() == 0) {
                requestQuestionList();// 请求数据
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initViews() {
        // Any value other than 1, including the default 0, gets the discussion-area title here.
        type = getIntent().getIntExtra("pattern", 0);
        right.setVisibility(View.VISIBLE);
        //设置Pop弹出窗口的"更多"弹出按钮
        right.setBackgroundResource(R.drawable.title_all_bg_selector);//设置"更多"按钮的背景
        if (type == 1) {
            title.setText("抢答区");
        } else {
            title.setText("多人讨论区");
        }

        header_tv_back.setVisibility(View.VISIBLE);
        header_tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View view = LayoutInflater.from(this).inflate(R.layout.questions_subject_selector, null);
        // Fills the annotated subject fields with views found in the popup layout, so the
        // listeners below attach to the popup's rows and not to the activity's layout.
        ViewUtils.inject(this, view);

        //右上角的弹出窗口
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

        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        // Gives the popup a non-null background, which lets setOutsideTouchable close the window
        // on a touch outside it.
        pop.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        //设置可以点击Pop弹出窗口以外的区域后隐藏窗口
        pop.setOutsideTouchable(true);
        //设置获取焦点
        pop.setFocusable(true);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button both opens and closes the popup; each time it opens, a
                // statistics event is logged for the current area.
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    if (type == 1) {
                        StatService.onEvent(RushAnswerActivity.this, "rushArea_filter_id", "抢答区-筛选学科");
                    } else {
                        StatService.onEvent(RushAnswerActivity.this, "disArea_filter_id", "多人讨论区-筛选学科");

                    }
                    if (inClass != null) {
                        // When the converted grade string contains "x", only math, Chinese and
                        // English stay visible; any other grade shows all nine subjects. If
                        // inClass is null, the rows keep whatever visibility they last had.
                        boolean contains = StringUtil.zero2StrGrade(inClass).contains("x");
                        if (contains) {// 弹出框学科布局
                            classify_ll_physics.setVisibility(View.GONE);
                            classify_ll_chemistry.setVisibility(View.GONE);
                            classify_ll_biology.setVisibility(View.GONE);
                            classify_ll_politics.setVisibility(View.GONE);
                            classify_ll_geography.setVisibility(View.GONE);
                            classify_ll_history.setVisibility(View.GONE);
                        } else {
                            classify_ll_physics.setVisibility(View.VISIBLE);
                            classify_ll_chemistry.setVisibility(View.VISIBLE);
                            classify_ll_biology.setVisibility(View.VISIBLE);
                            classify_ll_politics.setVisibility(View.VISIBLE);
                            classify_ll_geography.setVisibility(View.VISIBLE);
                            classify_ll_history.setVisibility(View.VISIBLE);
                        }
                    }
                    pop.showAsDropDown(all_question_item);
                }
            }
        });

        // The popup fills the screen, so a tap on its own background, outside any subject row,
        // closes it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
            }
        });
        // The loading animation starts at once and keeps running until a reply or an error calls
        // stopAnimation.
        animationDrawable = (AnimationDrawable) loadingImageView.getBackground();
        /**代码是控制动画的开始**/
        animationDrawable.start();

        // Load-more stays off until a reply shows that a full page came back.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // A click on the header row is ignored.
                if (pos >= HEAD_COUNT) {// header的个数
                    BaiduCountTask baiduCountTask = new BaiduCountTask();
                    baiduCountTask.execute("clickdetail");

                    Intent intent = new Intent();
                    try {
                        // Exceptions from the lookup or from the mId comparison are caught below;
                        // they are logged and no screen opens.
                        QuestionBean qBean = mAdapter.get(pos - HEAD_COUNT);
                        intent.putExtra("qId", qBean.get_id());//题目的Id
                        intent.putExtra("key_m_id", qBean.getP_asker());//发布者ID
                        // Pattern "3" always opens the discussion detail screen; any other pattern
                        // splits on whether the current user asked the question.
                        if ("3".equals(qBean.getP_pattern())) {
                            intent.setClass(RushAnswerActivity.this, DiscussQuesDetailActivity.class);
                        } else {// 1 ,2
                            boolean isSelf = mId.equals(qBean.getP_asker());
                            if (isSelf) {// 自己的问题
                                intent.setClass(RushAnswerActivity.this, MyQuesDetailActivity.class);
                            } else {// 其它人的问题，详情界面
                                intent.setClass(RushAnswerActivity.this, OtherQuesDetailActivity.class);
                            }
                            // The area is passed on only for types 1 and 2, so the detail screen
                            // gets no "pattern" extra for any other type.
                            if (type == 1) {
                                intent.putExtra("pattern", 1);
                            } else if (type == 2) {
                                intent.putExtra("pattern", 2);
                            }
                        }
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception", e);
                        LogUtil.saveLog("BUG反馈_", e);
                    }
                }
            }
        });
    }

    private void initData() {
        executorService = Executors.newFixedThreadPool(10); // 创建一个固定大小的线程池
        mQuestionData = new ArrayList<QuestionBean>();
        if (type == 1) {
            mAdapter = new AllQuestionAdapter(this, 1);
        }else{
            mAdapter = new AllQuestionAdapter(this, 2);
        }
        mListView.setAdapter(mAdapter);
        // Without a connection, the error view is shown with kind 1 and no request is made; its
        // retry button calls refresh.
        if (!hasInternetConnected()) {
            error(null, 1);
        }else {
            getUserInfo();// 获得用户信息
        }
    }

    private void onStopLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        inittype = 1;// 刷新
        // The formatted date and timestamp are stored in fields, and the elapsed time since
        // lastRefreshTime is computed but not used further here.
        date = sDateFormat.format(new java.util.Date());// 当前时间
        // 当前时间，做xlistview最后一次更新时间使用
        timeDate = new Date(System.currentTimeMillis());
        // 下拉相差的时间
        long timeLog = timeDate.getTime() - this.lastRefreshTime;
        // Load-more is turned off and the cursor reset, so the refresh fetches the first page;
        // handleSuccess turns load-more back on if that page is full.
        mListView.setPullLoadEnable(false);
        minid = String.valueOf(0);
        if (mAdapter != null) {
            refresh();
        }

    }

    /**
     * 刷新数据
     */
    public void refresh() {
        // Shared by pull-to-refresh, subject changes and the error view's retry button; it uses
        // whatever inittype and minid the caller has set.
        if (type == 1) {
            StatService.onEvent(RushAnswerActivity.this, "rushArea_refresh_id", "抢答区-刷新");
        } else {
            StatService.onEvent(RushAnswerActivity.this, "disArea_refresh_id", "多人讨论区-刷新");
        }

        if (!hasInternetConnected()) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
            stopAnimation();
            error(null, 1);
        } else {
            if (mAdapter != null) {
                requestQuestionList();// 请求数据
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Unlike refresh, this keeps minid, so the request asks for the page after the last loaded
        // item and handleSuccess appends to it.
        inittype = 2;// 加载更多
        if (!hasInternetConnected()) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
            stopAnimation();
            error(null, 1);
        } else {
            if (type == 1) {
                StatService.onEvent(RushAnswerActivity.this, "rushArea_upload_id", "抢答区-加载");
            } else {
                StatService.onEvent(RushAnswerActivity.this, "disArea_upload_id", "多人讨论区-加载");
            }
            requestQuestionList();// 请求数据
        }
    }

    /**
     * 停止加载动画
     */
    public void stopAnimation() {
        // Hides the loading overlay as well as stopping the animation, so calling it when already
        // stopped has no further effect.
        animationDrawable.stop();
        loading_ll_id.setVisibility(View.GONE);
    }

    /**
     * 用户请求所有题目数据
     */
    private void requestQuestionList() {
        // 分页请求数据
        if (sub == null){
            // Keeps the "sub" parameter present with an empty value when no subject has been
            // chosen.
            sub = "";
        }
        HttpUtils httpUtils = HttpUtils.getInstance();
        RequestParams params = new RequestParams();//params为服务器的参数值
        // For any type other than 1 or 2, no "pattern" parameter is sent.
        if (type == 1) {
            params.addQueryStringParameter("pattern", String.valueOf(type));//1:抢答区,2:多人讨论区
        } else if (type == 2) {
            params.addQueryStringParameter("pattern", String.valueOf(type));//1:抢答区,2:多人讨论区
        }
        params.addQueryStringParameter("maxId", minid);//最大ID
        params.addQueryStringParameter("sub", sub);//学科ID
        params.addQueryStringParameter("count", String.valueOf(count));//返回个数
        // Connectivity is checked again here, because getUserInfo calls this method directly
        // without checking.
        if (!hasInternetConnected()) {
            error(null, 1);
            stopAnimation();
        }else {
            // Only the latest request is kept in handler, which onDestroy cancels.
            handler = httpUtils.send(HttpRequest.HttpMethod.GET,
                    "http://homework.example/Iteration/Qeustion/GetQuestionList", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            // If the session check fails, the callback returns at once and leaves
                            // the list and loading views as they are.
                            boolean validateSession = RushAnswerActivity.this.validateSession(result);
                            if (!validateSession) {
                                return;
                            }
                            // Replies of "-1" and "-2" are dropped here without touching the list;
                            // the loading views are stopped.
                            if (result != null && "-1".equals(result)) {
                                stopAnimation();
                                onStopLoad();
                                return;
                            }
                            if ("-2".equals(result)) {
                                stopAnimation();
                                onStopLoad();
                                return;
                            }
                            try {
                                // Reads the inittype field when the reply arrives, so it reflects
                                // the last action that started a load.
                                handleSuccess(result, RushAnswerActivity.this.inittype);// 数据处理
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "Exception", e);
                                LogUtil.saveLog("BUG反馈_", e);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // A network failure shows error kind 0; its retry button calls refresh
                            // with the current inittype and cursor.
                            error(null, 0);
                            stopAnimation();
                            onStopLoad();
                        }
                    });
        }
    }

    public void handleSuccess(String result, int inittype) {
        // 初始化状态判断，清空数据（在显示数据之前）
        if (inittype == 0) {
            mAdapter.clearAll();
            stopAnimation();
        }
        // 下拉刷新
        if (inittype == 1) {
            mAdapter.clearAll();
        }
        removeErrorView(allques_frametlayout);
        animationDrawable.stop();
        loading_ll_id.setVisibility(View.GONE);
        Gson gson = new Gson();
        QuestionInfo qinfo;
        try {
            // Malformed JSON shows error kind 0 and returns before onStopLoad, so the list's
            // refresh or load-more indicator is not stopped on that path.
            qinfo = gson.fromJson(result, QuestionInfo.class);
        } catch (Exception e) {
            error(null, 0);
            return;
        }
        if (qinfo != null) {
            mQuestionData = qinfo.getResult();
            mAdapter.add(mQuestionData);
            if(mQuestionData!=null && mQuestionData.size()>0){
                // The last item's sort id becomes the next cursor; with count 5, a reply of 5
                // items turns load-more on, and a reply of 3 turns it off.
                minid = mQuestionData.get(mQuestionData.size() -1).getP_sortid();
                if(mQuestionData.size()<count){
                    mListView.setPullLoadEnable(false);
                }else{
                    mListView.setPullLoadEnable(true);
                }
            }else if(mQuestionData!=null && mQuestionData.size()==0){
                mListView.setPullLoadEnable(false);
                if(inittype == 2)
                    CustomToast.showToast(this, "没有数据！",Toast.LENGTH_SHORT);
            }
            // Checks the whole adapter, not just this page, so an empty load-more after earlier
            // pages keeps the existing rows on screen.
            if (mAdapter.isEmpty()) {
                error(msgError, 2);
            }
        }
        onStopLoad();
    }

    /**
     * Handles every row in the subject popup: the "all questions" text view and the nine subject
     * layouts.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            removeErrorView(allques_frametlayout);

            if (mAdapter != null) {
                // The list is cleared before the request, so the old subject's rows are not left
                // on screen while the new ones load.
                mAdapter.clearAll();
            }
            if (v instanceof TextView) {// 全部题目是TextView
                // Only the "all questions" choice changes the title, and it sets the title to that
                // row's text.
                title.setText(((TextView) v).getText());
                sub = "";
            } else {
                LinearLayout tv = (LinearLayout) v;
                sub = tv.getTag().toString();
                // The parsed value is not kept, but the call throws NumberFormatException unless
                // the tag is an integer string, so every subject layout needs a numeric tag.
                Integer.valueOf(sub);
            }
            pop.dismiss();
            // Setting kind 0 makes handleSuccess clear the list and hide the overlay that is shown
            // again just below.
            inittype = 0;
            animationDrawable.start();
            loading_ll_id.setVisibility(View.VISIBLE);

            minid = String.valueOf(0);
            refresh();
        }
    };

    private void error(String msg, int type) {
        // The code passes kind 1 for no connection, kind 0 for a request or parse failure, and
        // kind 2 with msgError for an empty list. In each case retry removes the view, shows the
        // loading overlay and calls refresh.
        showExceptionView(allques_frametlayout, msg, type, new SetText() {

            @Override
            public void onClick() {
                removeErrorView(allques_frametlayout);
                animationDrawable.start();
                loading_ll_id.setVisibility(View.VISIBLE);
                refresh();
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending request so that its callback does not update views after the
        // activity is gone.
        if (handler != null)
            handler.cancel(true);
    }


}
