/*
 * Builds the answering home screen. onCreateView binds the views, adds a header to a
 * pull-to-refresh list and starts two network requests. One is a background count task. It reads
 * the user's class and fetches the solved, rush and challenge counts into the shared HomeNumObj,
 * then writes them into text views. Each refresh runs that task again. The other is an advert
 * request. It can show the advert text and then calls setContentHeight again with the stored
 * containerheight, so the content box shrinks to fit. onResume picks entry backgrounds by time of
 * day, and clicks open the rush, challenge, closed-question or advert screens.
 */
package com.jalvonex.quickwork.ui.question;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.AdvertiseBean;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.BaseFragment;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.util.TimestampUtil;
import com.jalvonex.quickwork.view.XListViewNew;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页-答疑-我要回答-模拟答疑主界面
 * 
 */
public class AnswerHomeFragment extends BaseFragment implements View.OnClickListener, AnswerHomeFragCallBack,
        XListViewNew.IXListViewNewListener {
    public static final String TAG = "AnswerHomeFrag";
    @ViewInject(R.id.title)
    private TextView title;// 主页标题
    /**
     * Holds the count task that is currently tracked, or null. onPostExecute and onDestroy clear
     * it, and taskExecute replaces it.
     */
    private GetAnswerHomeTask getanswerHometask;// 异步任务请求数据
    @ViewInject(R.id.rl_answer_container)
    private RelativeLayout rl_answer_container;// 最大容器
    private MainApplication app;
    /**
     * Shared holder: onPostExecute writes the parsed counts into it, and setTextViewData and
     * setQuesNumVisibilityAndNum read them back.
     */
    private HomeNumObj homeobj;

    @ViewInject(R.id.ll_has_help_num)
    private LinearLayout ll_has_help_num;// 已解决问题数
    // 回答与挑战两个答题入口
    @ViewInject(R.id.ll_i_raceto)
    private LinearLayout ll_i_raceto;
    @ViewInject(R.id.ll_chanllenge)
    private LinearLayout ll_chanllenge;

    @ViewInject(R.id.rl_answer_raceto)
    private LinearLayout rl_answer_raceto;//抢答
    @ViewInject(R.id.rl_answer_challenge)
    private LinearLayout rl_answer_challenge;// 挑战

    @ViewInject(R.id.tv_problem_1)
    private TextView tv_problem_1;//抢答的题目标签
    @ViewInject(R.id.tv_problem_2)
    private TextView tv_problem_2;// 挑战的题目标签
    @ViewInject(R.id.tv_has_help_num1)
    private TextView tv_has_help_num1;// 已解决的题目数
    @ViewInject(R.id.tv_problem1_num)
    private TextView tv_problem1_num;//抢答的题目数
    @ViewInject(R.id.tv_problem2_num)
    private TextView tv_problem2_num;//挑战的题目数
    @ViewInject(R.id.tv_advertise)
    private TextView tv_advertise;

    /**
     * Starts as an empty bean, so a click on the advert before the advert response arrives passes
     * this empty bean. A successful parse replaces it.
     */
    private AdvertiseBean adbean;
    
    @ViewInject(R.id.xlv_home_answer)
    private XListViewNew xlv_home_answer;

    @ViewInject(R.id.lay_box)
    private LinearLayout lay_box;
    private View rootView;
    
    @ViewInject(R.id.answer_home_title)
    private RelativeLayout answer_home_title;
    
	/**
	 * The last height passed to setContentHeight. The advert callbacks pass it back in to
	 * recompute the box height once the advert's visibility has changed.
	 */
	private int containerheight;
	
	/**
	 * Used by stopRefresh, which records the formatted time and the epoch millis each time a
	 * refresh ends.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Date timeDate;
	private long lastRefreshTime;
	private String date;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
      rootView = inflater.inflate(R.layout.answer_home_fragment3, null);
      ViewUtils.inject(this, rootView);
      
      // The header layout is injected separately, so @ViewInject fields whose ids exist only in
      // the header layout get bound from this view.
      View itemView= View.inflate(getActivity(), R.layout.answer_view_item, null);
      ViewUtils.inject(this, itemView);
      
        adbean = new AdvertiseBean();
        title.setText(R.string.answer_home_title);

        ll_has_help_num.setOnClickListener(this);
        rl_answer_raceto.setOnClickListener(this);
        rl_answer_challenge.setOnClickListener(this);
        tv_advertise.setOnClickListener(this);
        app = (MainApplication) getActivity().getApplication();
        homeobj = new HomeNumObj();
        
        // Only pull-to-refresh is enabled, with no adapter and pull-load off. onRefresh reruns the
        // count task and onLoadMore does nothing.
        xlv_home_answer.addHeaderView(itemView);
        xlv_home_answer.setAdapter(null);
        xlv_home_answer.setPullLoadEnable(false);
        xlv_home_answer.setPullRefreshEnable(true);
        xlv_home_answer.setXListViewListener(this);

        // Both requests start here independently, and their responses may arrive in either order.
        taskExecute();
        getAdvertiseInfo();

        // setContentHeight stores this height in containerheight, which the advert callbacks later
        // reuse.
        int height =getTitileHeight();
        setContentHeight(height);
        return rootView;
    }

	/**
	 * The available height is the screen height minus the status bar minus a bucketed bar height.
	 * For example, with a height of 1280 and a status bar of 50, it is 1280 - 50 - 100 = 1130.
	 */
	private int getTitileHeight() {
		int statusHeight = StringUtil.getStatusHeight(getActivity());
        ActivitySupport activity = (ActivitySupport) getActivity();
        int phoneheight = activity.getPhoneHeight();
		return phoneheight - statusHeight -barheight(phoneheight);
	}
	/**
     * 根据手机高度返回标题栏的高度
     * @param phoneheight 手机高度
     */
    private int barheight(int phoneheight) {
        // Each bucket includes its upper bound. For example, 320 gives 18, 600 gives 60, and every
        // height above 720 gives 100, because the last two branches return the same value.
        int barHeight;
        if (phoneheight <= 240) {
            barHeight = 10;
        } else if (phoneheight <= 320 && phoneheight > 240) {
            barHeight = 18;
        } else if (phoneheight <= 480 && phoneheight > 320) {
            barHeight = 50;
        } else if (phoneheight <= 720 && phoneheight > 480) {
            barHeight = 60;
        } else if (phoneheight <= 1080 && phoneheight > 720) {
            barHeight = 100;
        } else {
            barHeight = 100;
        }
        return barHeight;
    }

    /**
     * An asynchronous GET with no parameters, handled by the callbacks below.
     */
    private void getAdvertiseInfo() {
        HttpUtils.getInstance().send(
                HttpRequest.HttpMethod.GET,
                "http://api.example/Iteration/Comm/GetShare",
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        if (result != null) {
                            try {
                                JSONObject jsonobj = new JSONObject(result);
                                String status = jsonobj.getString("status");
                                // The advert is parsed with Gson only when the status matches this
                                // string. The text is set first, but the view is made visible, and
                                // the box resized, only when the bean's id is non-empty. Any
                                // exception in parsing is caught and printed, leaving the advert
                                // view as it was.
                                if ("1-001".equals(status)) {
                                    // 解析广告内容
                                    String jsonresult = jsonobj.getString("result");
                                    Gson gson = new Gson();
                                    adbean = gson.fromJson(jsonresult, AdvertiseBean.class);
                                    tv_advertise.setText(adbean.getP_body());
						if (!StringUtil.isEmpty(adbean.get_id())) {
							tv_advertise.setVisibility(View.VISIBLE);
                                    setContentHeight(containerheight);
						}
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On failure the advert is hidden and the box is resized to the full
                        // container height minus the title only.
                        tv_advertise.setVisibility(View.GONE);
                        setContentHeight(containerheight);
                    }
                });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on every resume, so returning to the screen later picks up the theme for
        // the current hour.
        setBackGroundByTime();
    }

    // 根据时间更换答题背景
    private void setBackGroundByTime() {
        int type = getCurrentThemeType();
        switch (type) {
        case 1:
            rl_answer_raceto.setBackgroundResource(R.drawable.home_qiangda_room_1);
            rl_answer_challenge.setBackgroundResource(R.drawable.home_challenge_room_2);
            break;
        case 2:
            rl_answer_raceto.setBackgroundResource(R.drawable.home_qiangda_sport_1);
            rl_answer_challenge.setBackgroundResource(R.drawable.home_challenge_sport_2);
            break;
        case 3:
            rl_answer_raceto.setBackgroundResource(R.drawable.home_qiangda_perple_1);
            rl_answer_challenge.setBackgroundResource(R.drawable.home_challenge_perple_2);
            break;
        case 4:
            rl_answer_raceto.setBackgroundResource(R.drawable.home_qiangda_blue_1);
            rl_answer_challenge.setBackgroundResource(R.drawable.home_challenge_blue_2);
            break;
        }
    }

    // from 06:00:00 to 11:00:00 type=1 room
    // from 11:00:00 to 17:00:00 type=2 sport
    // from 17:00:01 to 22:00:00 type=3 perple
    // from 22:00:01 to next day 06:00:00 type=4 blue
    private int getCurrentThemeType() {
        // The boundaries are today's 06:00, 11:00, 17:00 and 22:00, built by appending a time to
        // TimestampUtil's date string and parsing it back. Each range excludes its lower bound and
        // includes its upper bound. So exactly 11:00:00 gives 1, 18:30 gives 3, and both 23:00 and
        // 05:00 fall through to 4.
        long currenttime = System.currentTimeMillis();
        String str = TimestampUtil.parseDate(new Date(System.currentTimeMillis()));
        String elevenStr = str + " 11:00:00";
        String seventeenStr = str + " 17:00:00";
        String sixStr = str + " 06:00:00";
        String twentytwo = str + " 22:00:00";

        Date twentytwodatelong = TimestampUtil.strToDateLong(twentytwo);
        Date elevendatelong = TimestampUtil.strToDateLong(elevenStr);
        Date seventeendatelong = TimestampUtil.strToDateLong(seventeenStr);
        Date sixdatelong = TimestampUtil.strToDateLong(sixStr);

        long twentytwolong = twentytwodatelong.getTime();
        long elevenlong = elevendatelong.getTime();
        long seventeenlong = seventeendatelong.getTime();
        long sixlong = sixdatelong.getTime();
        return currenttime > sixlong && currenttime <= elevenlong ? 1
            : (currenttime > elevenlong && currenttime <= seventeenlong) ? 2
                : (currenttime > seventeenlong && currenttime <= twentytwolong) ? 3 : 4;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 启动加载异步加载数据的Task
     */
    private void taskExecute() {
        // When a task is already tracked, it is cancelled with interruption before a new one
        // starts. A cancelled AsyncTask does not receive onPostExecute, so only the newest request
        // updates the views and stops the refresh indicator.
        if (getanswerHometask == null) {
            getanswerHometask = new GetAnswerHomeTask();
            getanswerHometask.execute();
        } else {
            getanswerHometask.cancel(true);
            getanswerHometask = null;

            getanswerHometask = new GetAnswerHomeTask();
            getanswerHometask.execute();
        }
    }

    /**
     * 请求已解决题目的数量
     */
    class GetAnswerHomeTask extends AsyncTask<String, Integer, String>{
        @Override
        protected String doInBackground(String... params) {
            // inClass is sent as an empty string when there is no user or class, so the parameter
            // is always present.
            Map<String, String> map = new HashMap<String, String>();
            String inClass = null;
            if (app != null && app.getUser_2() != null) {
                inClass = app.getUser_2().getInclass();
            }
            if (inClass == null) {
                map.put("inClass", "");
            } else {
                map.put("inClass", inClass);
            }
            HttpResponse response = HttpUtils.getInstance().sendHttpGet("http://api.example/Iteration/Comm/GetQCount", map,
                false);
            // Only a 200 response yields a body. Any other status, or an error reading the entity,
            // returns null, so onPostExecute only stops the refresh.
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                try {
                    return EntityUtils.toString(response.getEntity(), "UTF-8");
                } catch (Exception e) {
                    LogUtil.i(TAG, "解析网络出错");
                    e.printStackTrace();
                    LogUtil.e(TAG, "Exception", e);
                    LogUtil.saveLog("BUG反馈_", e);
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            // Clearing the field here lets the next taskExecute start a fresh task without trying
            // to cancel this finished one.
            getanswerHometask = null;
            // The refresh indicator stops for every result, whatever the status or parse outcome.
            stopRefresh();
            if (result != null) {
                try {
                    // The JSON is parsed only when validateSession accepts the raw response.
                    if (validateSession(result)) {
                        JSONObject jsonobj = new JSONObject(result);
                        String status = jsonobj.getString("status");
                        if ("1-001".equals(status)) {
                            String value = jsonobj.getString("result");
                            JSONObject jsonvalue = new JSONObject(value);
                            // getString throws JSONException if a key is missing. In that case the
                            // fields already assigned stay in homeobj, but setTextViewData is
                            // skipped, so the views keep their previous values.
                            homeobj.P_solve = jsonvalue.getString("P_solve");
                            homeobj.P_rob = jsonvalue.getString("P_rob");
                            homeobj.P_challenge = jsonvalue.getString("P_challenge");
                            setTextViewData(homeobj);
                        } else {
                            LogUtil.e(TAG, "status" + status);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.tv_advertise:
            // The same bean held at click time is passed on, which may still be the empty one
            // created in onCreateView.
            Intent intent_ad = new Intent(getActivity(), AdvertisementActivity.class);
            intent_ad.putExtra("adbean", adbean);
            startActivity(intent_ad);
            break;
        case R.id.rl_answer_raceto: // 进入 抢答 页面
            StatService.onEvent(getActivity(), "myAnswer_rushAnswer_id", "我回答-抢答");
            Intent intent = new Intent(getActivity(), RushAnswerActivity.class);
            // RushAnswerActivity serves both entries: the pattern extra is 1 for rush and 2 for
            // challenge.
            intent.putExtra("pattern", 1);
            startActivity(intent);
            break;
        case R.id.rl_answer_challenge: // 进入 挑战 模式
            StatService.onEvent(getActivity(), "myAnswer_challenge_id", "我回答-挑战");
            Intent intent_an = new Intent(getActivity(), RushAnswerActivity.class);
            intent_an.putExtra("pattern", 2);
            startActivity(intent_an);
            break;

        case R.id.ll_has_help_num:
            StatService.onEvent(getActivity(), "myAnswer_closedQuestion_id", "我回答-已解决");
            // The solved-count area opens ClosedQuestion with no extras.
            Intent intent_help = new Intent(getActivity(), ClosedQuestion.class);
            startActivity(intent_help);
            break;
        }
    }

    /**
     * 以千分位格式显示已解决的题目数
     */
    private void setTextViewData(HomeNumObj homeobj) {
        // Thousands separators are added by reversing the digits, inserting a comma before every
        // third character after the first, and reversing back. For example, "1234567" becomes
        // "7654321", then "765,432,1", then "1,234,567". A string of three or fewer characters
        // gets no comma.
        StringBuilder tempsb = new StringBuilder(homeobj.P_solve);
        tempsb.reverse();
        StringBuilder sb = new StringBuilder("");
        int i = 0;
        for (i = 0; i < tempsb.length(); i++) {
            if (i % 3 == 0 && i != 0) {
                sb.append(",");
            }
            sb.append(tempsb.charAt(i));
        }
        String numend = sb.reverse().toString();
        tv_has_help_num1.setText(numend);
        setQuesNumVisibilityAndNum(homeobj);

    }

    // 用来判断是否抢答模式与挑战模式显示题目与题目数量
    private void setQuesNumVisibilityAndNum(HomeNumObj homeobj) {
        // A count is shown only if it parses as a non-negative int. A negative or unparseable
        // value makes both the label and the number INVISIBLE, which keeps their layout space. The
        // raw string is what gets displayed, so "007" passes the check as 7 but shows as "007".
        Integer qiandanum = null;
        Integer chanllengenum = null;
        try {
            // Each count is parsed on its own, so one that fails to parse hides only its entry.
            qiandanum = Integer.parseInt(homeobj.P_rob);
        } catch (Exception e) {

        }
        try {
            chanllengenum = Integer.parseInt(homeobj.P_challenge);
        } catch (Exception e) {

        }
        if (qiandanum != null && qiandanum.intValue() >= 0) {
            tv_problem1_num.setVisibility(View.VISIBLE);
            tv_problem_1.setVisibility(View.VISIBLE);
            tv_problem1_num.setText(homeobj.P_rob);
        } else {
            tv_problem1_num.setVisibility(View.INVISIBLE);
            tv_problem_1.setVisibility(View.INVISIBLE);
        }
        if (chanllengenum != null && chanllengenum.intValue() >= 0) {
            tv_problem2_num.setVisibility(View.VISIBLE);
            tv_problem_2.setVisibility(View.VISIBLE);
            tv_problem2_num.setText(homeobj.P_challenge);
        } else {
            tv_problem2_num.setVisibility(View.INVISIBLE);
            tv_problem_2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holds the counts exactly as the server's strings; parsing and formatting happen only when
     * they are displayed.
     */
    class HomeNumObj {
        /** 抢答的题目数量 */
        String P_rob;
        /** 挑战的题目数量 */
        String P_challenge;
        /** 已经解决的题目数量 */
        String P_solve;
    }

    /**
     * 根据容器高度设置内容区的高度
     */
    @Override
    public void setContentHeight(int containerHeight) {
        // The title height always includes the title bar. It adds the advert's height only while
        // the advert is visible, so this must be called again whenever the advert's visibility
        // changes.
        int titleHight ;
        if (tv_advertise != null && tv_advertise.getVisibility() == View.VISIBLE) {
            titleHight = answer_home_title.getLayoutParams().height
                + tv_advertise.getLayoutParams().height;
        } else {
            titleHight = answer_home_title.getLayoutParams().height;
        }
        ViewGroup.LayoutParams layoutParams = lay_box.getLayoutParams();
        // The content height is the container height minus the title bar and the advert text.
        // Example: 1600 - (96 + 60) = 1444. Both heights come from layout params, so they count
        // correctly only when the layout gives fixed pixel sizes. The advert height is subtracted
        // only while the advert view is visible.
        layoutParams.height = containerHeight - titleHight;
        lay_box.setLayoutParams(layoutParams);
        // Storing the input lets the advert callbacks recompute with the same container height
        // after they toggle the advert.
        containerheight =containerHeight;
    }

	/**
	 * Called from onPostExecute for every finished count request, so the list's refresh indicator
	 * ends even when nothing was parsed.
	 */
	private void stopRefresh() {
		timeDate =new Date();
		date =sdf.format(new Date());
		lastRefreshTime =timeDate.getTime();
		xlv_home_answer.stopRefresh();
	}
	 /**
	  * Cancelling here means a request still running after destruction never reaches
	  * onPostExecute, so it does not touch the destroyed views.
	  */
	 @Override
		public void onDestroy() {
			super.onDestroy();
			if(getanswerHometask !=null ){
				getanswerHometask.cancel(true);
			}
			getanswerHometask =null;
		}

	@Override
	public void onRefresh() {
		// A pull refresh reloads only the counts; the advert is fetched once, in onCreateView.
		taskExecute();
	}

	@Override
	public void onLoadMore() {
		// 不支持加载更多
	}

}
