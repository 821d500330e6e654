/*
 * Runs a rival-search screen where a scan image spins without end, and the rival list is fetched
 * over HTTP after its first full turn. Avatar views are placed on circles around the screen centre
 * at startup, with the user's own head in slot 0. On success, the rivals other than the user are
 * revealed one after another by background tasks, and the last one stops the spin. The animation's
 * end callback then opens the next task list screen, passing the fetched list when the
 * MainApplication flag is set. A failure shows an error view with one retry, and a second failure
 * closes the screen.
 */
package com.jalvonex.quickwork.ui.studygod;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.SearchRivalBean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CountDownUtil;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.CircleImageView;
import com.jalvonex.quickwork.view.RingView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索对手界面
 */
public class SearchRivalActivity extends ActivitySupport {
    private FrameLayout fl_container;//加载异常显示

    /**
     * Slot 0 holds the user's own head and slots 1 to 7 take rivals in list order, so at most
     * seven rivals are shown.
     */
    private CircleImageView[] userIcons = new CircleImageView[8];

    private BitmapUtils bitmapUtils;

    private RingView im_bg;
    private ImageView im_scan;

    private boolean isAnimFinish = false;
    private boolean isLoadSucess = false;

    public UserConfigManager dao;
    public User user;
    /**
     * Counts completed turns of the scan animation; only the first turn starts the network
     * request, so later turns never request again.
     */
    private int repeated = 0;
    int screenWidth = 0;
    int screenHeight = 0;

    /**
     * Number of retries taken from the error view; handleFail allows one retry and finishes the
     * activity on the next failure.
     */
    private int requestNetNum = 0;
    /**
     * Holds the whole parsed list, the user's own entry included, which is handed on to
     * BeforeTaskXBListActivity.
     */
    public List<SearchRivalBean> searchRivalBean;


    /**
     * Entry i places slot i + 1, so these arrays have one element fewer than userIcons.
     */
    private int[] iconR = new int[7];//各个对手距离中心的半径 单位 px
    private int[] iconDegree = new int[7];//各个对手离中心线的角度


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_xueba_search_rival);
        dao = UserConfigManager.getInstance(getApplicationContext());
        user = dao.queryByisCurrent();
        // Must run before initView, which reads the radii, angles and screen size to place the
        // heads.
        initHeadDegreeAndiconR();
        initView();
        startAnim();


    }

    /**
     * 开始动画
     */
    private void startAnim() {
        RotateAnimation ra = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);

        // One turn takes 1500 ms, so the request starts about 1.5 s after the screen opens, when
        // onAnimationRepeat first fires.
        ra.setDuration(1500);
        ra.setRepeatCount(RotateAnimation.INFINITE);
        ra.setInterpolator(new LinearInterpolator());//匀速地
        ra.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                repeated++;
                if (repeated == 1) {
                    loadData();
                }

            }

            // With an infinite repeat count, the end comes from clearAnimation, which
            // handleSuccess calls after the last rival is shown or three seconds after finding
            // none.
            @Override
            public void onAnimationEnd(Animation animation) {

                if (!MainApplication.IS_NEW_UP_GRADE) {
                    Intent intent = new Intent(SearchRivalActivity.this,
                            InTaskXBListActivity.class);
                    startActivity(intent);
                    finish();

                } else {
                    Intent intent = new Intent(SearchRivalActivity.this,
                            BeforeTaskXBListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("SearchRivalBean",
                                    (Serializable) searchRivalBean);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }

            }
        });
        im_scan.startAnimation(ra);
    }

    private void initView() {


        fl_container = (FrameLayout) findViewById(R.id.fl_container);


        im_scan = (ImageView) findViewById(R.id.im_scan);
        userIcons[0] = (CircleImageView) findViewById(R.id.imageView0);
        userIcons[1] = (CircleImageView) findViewById(R.id.imageView1);
        userIcons[2] = (CircleImageView) findViewById(R.id.imageView2);
        userIcons[3] = (CircleImageView) findViewById(R.id.imageView3);
        userIcons[4] = (CircleImageView) findViewById(R.id.imageView4);
        userIcons[5] = (CircleImageView) findViewById(R.id.imageView5);
        userIcons[6] = (CircleImageView) findViewById(R.id.imageView6);
        userIcons[7] = (CircleImageView) findViewById(R.id.imageView7);
        im_bg = (RingView) findViewById(R.id.img_bg);
        bitmapUtils = BitmapHelp.getBitmapUtils(this);
        bitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

        // Only the user's own head is loaded here; rival heads are loaded in handleSuccess once
        // the list arrives.
        if (user.getHead_icon_path() != null &&
                !"".equals(user.getHead_icon_path())) {
            LogUtil.i("ting", "用户头像 : " + user.getP_photo());
            bitmapUtils.display(
                    userIcons[0],
                    StringUtil.BigConvertSmall(
                            StringUtil.replaceSpace(user.getP_photo())));
        }

        // Rival views are positioned now, before any data arrives, so revealing them later only
        // changes their visibility.
        for (int i = 1; i <= 7; i++) {
            showHeadOnCirle(iconR[i - 1], iconDegree[i - 1], userIcons[i], "");

        }

    }

    /**
     * 获取数据
     */
    public void loadData() {
        // Error type 1 marks a missing connection and 0 marks a server or parse failure; both
        // types are passed through handleFail to showExceptionView.
        if (!hasInternetConnected()) {
            handleFail(getString(R.string.check_connection), 1);
        } else {
            HttpUtils httpUtils = HttpUtils.getInstance();
            httpUtils.send(HttpRequest.HttpMethod.GET,
                    "http://api.example/Super/Rise/SearchRival", null,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            // Only a reply that validateSession accepts is parsed; status "1-001"
                            // means success, and any other status string becomes the failure
                            // message.
                            if (validateSession(result)) {
                                try {
                                    JSONObject ob = new JSONObject(result);
                                    if ("1-001".equals(ob.getString("status"))) {
                                        handleSuccess(ob.getString("result"));
                                    } else {
                                        handleFail(ob.getString("status"), 0);
                                    }
                                } catch (JSONException e) {
                                    handleFail("解析异常", 0);
                                }
                            }

                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            LogUtil.i("ting", "联网失败" + msg);
                            handleFail(
                                    getResources().getString(
                                            R.string.server_net_error), 0);
                        }


                    });
        }
    }


    /**
     * 获取成功以后对界面的显示
     *
     * @param json
     */
    public void handleSuccess(String json) {
        LogUtil.i("ting", "搜索对手成功 结果 ： " + json);
        CountDownUtil.isFinish = false;
        CountDownUtil.isShow = false;
        Gson gson = new Gson();
        Type type = new TypeToken<List<SearchRivalBean>>() {
        }.getType();
        List<SearchRivalBean> lists = null;

        // Any exception from Gson ends in handleFail, as does a null or empty list below.
        try {
            lists = gson.fromJson(json, type);
            searchRivalBean = lists;
        } catch (Exception e1) {
            handleFail("加载失败", 0);
            return;
        }
        if (lists == null || lists.isEmpty()) {
            handleFail("加载失败", 0);
            return;
        }
        LogUtil.i("ting", "搜索到" + lists.size() + "个对手");
        // The list includes the user, whose head is already in the centre (slot 0); the other
        // members take slots 1 to 7.
        List<SearchRivalBean> rivals = new ArrayList<SearchRivalBean>();
        // When the user has no id, every entry counts as a rival.
        for (SearchRivalBean b : lists) {
            if (user.getUserId() == null || !user.getUserId().equals(b.P_Id)) {
                rivals.add(b);
            }
        }
        // Capped at the seven rival slots, so with 10 rivals only the first 7 are shown and the
        // rest are dropped.
        int count = Math.min(rivals.size(), userIcons.length - 1);
        if (count == 0) {
            // No rival yet: end the scan after the same pause, which leaves this screen.
            im_scan.postDelayed(new Runnable() {
                @Override
                public void run() {
                    im_scan.clearAnimation();
                }
            }, 3000);
            return;
        }

        // Each rival gets its own task, which waits index × 500 ms before showing the icon in
        // the next slot. With AsyncTask's default serial executor the waits add up, so three
        // rivals appear at roughly 0, 500 and 1500 ms.
        for (int i = 0; i < count; i++) {
            SearchRivalBean bean = rivals.get(i);
            LogUtil.i("ting", "对手" + i + " : " + bean.getP_alias());

            //延时显示搜索到的对手头像
            new AsyncTask<Integer, Integer, Integer>() {
                // These fields are set on the worker thread in doInBackground and read afterwards
                // on the UI thread in onProgressUpdate and onPostExecute.
                int duishouIndex = 0;
                int totalCount = 0;

                //处理耗时操作
                protected Integer doInBackground(Integer... params) {
                    duishouIndex = params[0];
                    totalCount = params[1];
                    try {
                        Thread.sleep(duishouIndex * 500);
                        // The last rival is shown through publishProgress before an extra 3000 ms
                        // wait, so its head stays up three seconds before the scan stops; with
                        // three rivals the stop comes at about 4500 ms.
                        if (duishouIndex + 1 == totalCount) {
                            publishProgress(1);//publishProgress方法中会调用onProgressUpdate方法
                            Thread.sleep(3000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                //该方法更新界面
                protected void onProgressUpdate(Integer... progress) {
                    userIcons[duishouIndex + 1].setVisibility(View.VISIBLE);
                }

                //处理结束返回结果并更新界面
                protected void onPostExecute(Integer result) {
                    // Earlier rivals show their icon here after their wait. The last rival was
                    // already shown, so its task clears the animation instead, which leads to
                    // onAnimationEnd.
                    if ((duishouIndex + 1) == totalCount) {
                        im_scan.clearAnimation();
                    } else {
                        userIcons[duishouIndex + 1].setVisibility(View.VISIBLE);
                    }
                }
            }.execute(i, count);

            // A null photo is skipped, leaving the slot with the default head configured in
            // initView.
            if (bean.getP_photo() != null) {
                bitmapUtils.display(
                        userIcons[i + 1],
                        StringUtil.BigConvertSmall(
                                StringUtil.replaceSpace(bean.getP_photo())));
            }
        }

    }


    public void handleFail(String message, int errortype) {
        LogUtil.i("ting", "搜索对手失败结果 ： " + message);
        CustomToast.showToast(this, "对不起,搜索对手失败!", Toast.LENGTH_LONG);

        // The first failure offers a retry through the error view, and that retry raises
        // requestNetNum to 1, so any later failure finishes the activity. The toast appears on
        // every failure.
        if (requestNetNum < 1) {
            showExceptionView(fl_container, message, errortype, new SetText() {

                @Override
                public void onClick() {
                    removeErrorView(fl_container);
                    requestNetNum++;
                    loadData();

                }
            });
        } else {
            finish();
        }

    }

    /**
     * 直接把一个头像显示在圆上某个位置
     *
     * @param R            半径
     * @param degree       离中心点的角度
     * @param headImg      要显示的View
     * @param headImageUrl
     */
    private void showHeadOnCirle(int R, int degree, ImageView headImg,
                                 String headImageUrl) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) headImg
                .getLayoutParams();
        // Angles run clockwise because screen y grows downward. For a 1080 × 1920 screen with R
        // 405 and 290°, x = 405 × 0.342 + 540 ≈ 678 and y = 960 − 405 × 0.940 ≈ 579, a point above
        // and right of centre.
        int translationX = (int) (R * Math.cos(Math.toRadians(degree)) + screenWidth / 2);
        int translationY = (int) (screenHeight / 2 + R * Math.sin(Math.toRadians(degree)));
        // Subtracting half the width centres the view on that point; the width is used for both
        // margins, so the view is treated as square.
        lp.leftMargin = translationX - lp.width / 2;
        lp.topMargin = translationY - lp.width / 2;


    }

    /**
     * 初始化头像离中心的距离 和角度
     */
    private void initHeadDegreeAndiconR() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // For a 1080 px wide screen these are 135, 270, 405 and 540 px. Every radius is a fraction
        // of the width, so the circles scale with the screen.
        int oneEight = (int) (screenWidth / 8.0f);
        int oneFour = (int) (screenWidth / 4.0f);
        int threeEight = (int) (screenWidth / 8.0f * 3f);
        int oneTwo = (int) (screenWidth / 2.0f);

        //各个对手距离中心的半径 单位 px
        iconR[0] = threeEight;
        iconR[1] = oneFour;
        iconR[2] = threeEight;
        iconR[3] = oneFour;

        iconR[4] = oneTwo;
        iconR[5] = threeEight;
        iconR[6] = oneTwo;

        //各个对手离中心线的角度
        iconDegree[0] = 290;
        iconDegree[1] = 180;
        iconDegree[2] = 135;
        iconDegree[3] = 330;

        iconDegree[4] = 90;
        iconDegree[5] = 40;
        iconDegree[6] = 240;

    }

}
