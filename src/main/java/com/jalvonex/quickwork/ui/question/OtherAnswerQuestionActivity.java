/*
 * Displays the other answers to one question in a list and lets the user open a chat about any
 * answer that has not been reported. On creation it reads the question id, the asker id and
 * display options from the launching intent, and marks a notification message when opened from
 * one. It then requests the answers over HTTP while a loading animation runs. A successful
 * response is parsed with Gson, filtered to answers of type "0" and placed in a fresh adapter,
 * while failures and lack of connectivity show an error overlay whose retry repeats the request.
 * Returning from the chat reloads the list, and a report result (request 8, result 9) starts a
 * ReportTask built from the returned extras.
 */
package com.jalvonex.quickwork.ui.question;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.adapter.OtherAnswerQuestionAdapter;
import com.jalvonex.quickwork.bean.AnswerBean;
import com.jalvonex.quickwork.bean.OtherAnswerBean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.config.KeyVaules;
import com.jalvonex.quickwork.manager.MsgSetManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.task.ReportTask;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.ImageDetailActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.LodingDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * hasInternetConnected, validateSession, showExceptionView, removeErrorView and getProgressDialog
 * are called unqualified and not declared here, so they come from QuestionDetailBaseActivity or
 * its ancestors.
 */
public class OtherAnswerQuestionActivity extends QuestionDetailBaseActivity {

    @ViewInject(R.id.title)
    private TextView header_tv_title;
    @ViewInject(R.id.left)
    private TextView header_tv_back;
    @ViewInject(R.id.other_answer_question_lv)
    private ListView detail_lv_comment;
    @ViewInject(R.id.frame)
    private FrameLayout frame;

    /**
     * Question id from the qId extra; it is sent as the qId query parameter and forwarded to the
     * chat screen and to reports.
     */
    private String qid;

    private String name;
    /**
     * Asker id from the key_user_q_id extra; it goes to the adapter, to the chat as key_user_q_id
     * and into the report arguments as the asker id.
     */
    private String pid;
    private LayoutInflater inflater;

    private BitmapUtils bitmapUtils;
    @ViewInject(R.id.loading_view)
    private RelativeLayout loading_ll_id;
    /**
     * Null until the first successful load and replaced by a new adapter on each later one, which
     * is why the row click handler checks it for null.
     */
    private OtherAnswerQuestionAdapter mAdapter;
    boolean isFromNotification;

    private int type;
    private HttpUtils httpUtils;
    OtherAnswerBean otherAnswerBean;
    @ViewInject(R.id.loadingImageView)
    private ImageView loadingImageView;
    private AnimationDrawable loadingAnimation;
    /**
     * Only the handle of the latest request is kept; onDestroy cancels that one.
     */
    private HttpHandler handler;
    private int pattern;
    private UserConfigManager daoUser;
    /**
     * Current user from the config store; it may be null, and createAndExecuteReport replaces a
     * null with a new User that then stays here.
     */
    private User user;
    @ViewInject(R.id.cm_img)
    private ImageView cmImg;
    @ViewInject(R.id.cm_tv)
    private TextView cmTextView;
    private int state;//state表示回答状态
    private ReportTask reporttask;//举报任务
    private int questype;
    private String reportednick;
    private int qOranType;
    private LodingDialog lodingDialog;
    /**
     * Kept as a field across loads, so if a response is not valid JSON the status left from the
     * previous response (or null on the first) decides the branch in onSuccess.
     */
    String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_answer_question);
        // Injection must come before initViews, which reads the injected header, loading image and
        // loading layout.
        ViewUtils.inject(this);
        lodingDialog = getProgressDialog();
        inflater = LayoutInflater.from(this);
        daoUser = UserConfigManager.getInstance(this);
        user = daoUser.queryByisCurrent();
        bitmapUtils = BitmapHelp.getBitmapUtils(this);
        // 加载图片时，替换显示的图片
        bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
        httpUtils = HttpUtils.getInstance();
        // initViews assigns and starts loadingAnimation; stopAnimation dereferences it, so this
        // call must precede any load or error path.
        initViews();
        initData();
        // The row click listener is set in both cases, so rows loaded by a later retry respond too.
        detail_lv_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The list has no header views, so the position indexes the adapter's own rows
                // (answers with P_type "0" and a negative P_adopt, in server order).
                if (mAdapter == null || position >= mAdapter.getCount()) {
                    return;
                }
                AnswerBean ab = (AnswerBean) mAdapter.getItem(position);
                // An answer with P_report equal to 2 only shows a hint and never opens the chat.
                if (ab.P_report == 2) {
                    CustomToast.showToast(OtherAnswerQuestionActivity.this, R.string.reported_ques_hint, Toast.LENGTH_SHORT);
                } else {
                    Intent intentChat = new Intent(OtherAnswerQuestionActivity.this, ChatActivity.class);
                    intentChat.putExtra("qId", qid);
                    // A null user or a null user id counts as not being the answer's author, which
                    // sends key_q_type 2.
                    boolean isHuiDaZhe = user != null && user.getUserId() != null
                            && user.getUserId().equals(ab.P_pid);
                    if (isHuiDaZhe) {//为0回答详情，输入框未开启
                        intentChat.putExtra("key_q_type", 0);
                    } else {
                        intentChat.putExtra("key_q_type", 2);
                    }
                    intentChat.putExtra("key_is_accept", 0);//判断问题是否被采纳，0表示没有采纳
                    intentChat.putExtra("key_user_a_id", ab.P_pid + "");//用户回答者的id
                    intentChat.putExtra("key_user_q_id", pid);//用户提问者的id
                    intentChat.putExtra("key_an_id", ab.P_aid);
                    intentChat.putExtra("key_complete_answer", 0);//0表示没有提交评论
                    // Request code 1 makes onActivityResult reload the answers whatever result the
                    // chat returns.
                    startActivityForResult(intentChat, 1);
                }
            }
        });
        if (!hasInternetConnected()) {
            stopAnimation();
            showNetWork();
        } else {
            getQuestionDetail();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows the overlay in mode 1 for the offline case; a failed request uses mode 0 instead.
     */
    public void showNetWork() {
        stopAnimation();
        error(null, 1);
    }

    private void initViews() {
        Intent intent = getIntent();
        qid = intent.getStringExtra("qId"); // 用户的问题Id
        name = intent.getStringExtra("name");
        pid = intent.getStringExtra("key_user_q_id"); //pid为提问者id
        type = intent.getIntExtra("type", 0);
        // When the extras are missing, type defaults to 0 and questionType to 1; both are handed
        // to the adapter on each load.
        pattern = intent.getIntExtra("questionType", 1);
        header_tv_back.setVisibility(View.VISIBLE);
        loadingAnimation = (AnimationDrawable) loadingImageView
                .getBackground();
        loadingAnimation.start();
        loading_ll_id.setVisibility(View.VISIBLE);
        header_tv_back.setOnClickListener(listener);

    }

    // 是否从消息通知栏过来
    private void initData() {
        isFromNotification = getIntent().getBooleanExtra("fromNotification",
                false);
        // 通过通知进入的详情
        if (isFromNotification) {
            // 获取普通消息通知 id
            String msgId = getIntent().getStringExtra("key_msg_id");
            String msgState = getIntent().getStringExtra("key_msg_state");
            String msgType = getIntent().getStringExtra("key_msg_type");
            MsgSetManager.getInstance(this).setMsgStatus(msgId, msgType, msgState, "");
        }
    }

    /**
     * Opens the image viewer for a view whose tag holds the image URL; a view without a tag does
     * nothing, and an empty tag is passed on as an empty IMAGE_URL.
     */
    private void intent(View view) {
        if (view.getTag() != null) {
            String buchong_img1 = (String) view.getTag();
            Intent buchong1Intent = new Intent(
                    OtherAnswerQuestionActivity.this,
                    ImageDetailActivity.class);
            if (!StringUtil.isEmpty(buchong_img1)) {
                buchong1Intent.putExtra("IMAGE_URL",
                        buchong_img1);
            } else {
                buchong1Intent.putExtra("IMAGE_URL", "");
            }
            startActivity(buchong1Intent);
        }
    }

    /**
     * Handles the back button, which finishes the screen, and the two supplement image ids, which
     * open the image viewer.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left: // 返回
                    finish();
                    break;
                case R.id.buchong_img1:
                    intent(v);
                    break;
                case R.id.buchong_img2:
                    intent(v);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from the chat reloads the list, including a cancelled one, because resultCode
        // is not checked here.
        if (requestCode == 1) {
            getQuestionDetail();
        }
        if (requestCode == 8 && resultCode == 9) {
            String informUser = null;
            if (user != null) {
                informUser = user.getUserId();
            }
            String informedUser = data.getStringExtra(KeyVaules.KEY_BE_REPORTOR_ID);
            // The report type defaults to 5 when the extra is absent; the array built below is, in
            // order, reporter id, reported user id, type, question id, answer id and asker id.
            int informType = data.getIntExtra("key_report_type", 5);
            String questionId = qid;
            String quesUserId = pid;
            String answerId = data.getStringExtra(KeyVaules.KEY_REPORT_ANSW_ID);
            reportednick = data.getStringExtra(KeyVaules.KEY_IN_FROMED_U_NAME);
            questype = data.getIntExtra("questionType", 1);
            // qOranType becomes 1 when the report came from the adapter, otherwise 0; it is passed
            // to the ReportTask constructor.
            qOranType = data.getBooleanExtra(KeyVaules.KEY_IN_FROM_ADAPTER, false) ? 1 : 0;
            startReportTask(new String[]{
                    informUser, informedUser, informType + "", questionId, answerId, quesUserId
            });
        }
    }

    /**
     * Offline, the report is dropped without a message; otherwise a task from an earlier report is
     * cancelled before the new one is created.
     */
    private void startReportTask(String[] args) {
        if (hasInternetConnected()) {
            if (reporttask == null) {
                createAndExecuteReport(args);
            } else {
                reporttask.cancel(true);
                createAndExecuteReport(args);
            }
        }
    }

    private void createAndExecuteReport(String[] args) {
        //防止user为null
        if (user == null) {
            // Gives getNickname a non-null receiver; the placeholder remains the current user for
            // later id checks.
            user = new User();
        }
        reporttask = new ReportTask(
                this, user.getNickname(),
                reportednick, qOranType, questype
        );
        reporttask.execute(args);
    }

    /**
     * Stops the frame animation and hides the loading layer; onSuccess calls it only after a valid
     * session, while onFailure and the offline path always reach it.
     */
    public void stopAnimation() {
        loadingAnimation.stop();
        loading_ll_id.setVisibility(View.GONE);
    }

    /**
     * 封装类型为0的alist
     *
     * @param alist
     */
    private List<AnswerBean> updateHeadView(List<AnswerBean> alist) {
        // Keeps answers whose P_type renders as "0", preserving server order: for P_type values 0,
        // 1, 0 the result holds the first and third answers.
        List<AnswerBean> huiDaList = new ArrayList<AnswerBean>();
        for (AnswerBean aBean : alist) {
            String pType = aBean.P_type + "";
            if (!StringUtil.isEmpty(pType) && StringUtil.doEmpty(pType).equals("0")) {
                huiDaList.add(aBean);
            }
        }
        return huiDaList;
    }

    // 获取该问题的其他回答
    public void getQuestionDetail() {
        RequestParams params = new RequestParams();
        params.addHeader("X-Requested-With", "XMLHttpRequest");
        params.addQueryStringParameter("qId", qid);
        // A random UUID as the t parameter makes every request URL distinct, so two loads of the
        // same question never share a URL.
        params.addQueryStringParameter("t", UUID.randomUUID().toString());
        // When offline the no-network view is shown again.
        if (hasInternetConnected()) {
            handler = httpUtils.send(HttpRequest.HttpMethod.GET, "http://homework.example/Iteration/Answer/GetOtherAnswer", params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    BitmapUtils bmpUtils = BitmapHelp
                            .getBitmapUtils(OtherAnswerQuestionActivity.this);
                    // 加载图片时，替换显示的图片
                    bmpUtils.configDefaultLoadingImage(R.drawable.head_default);
                    // 加载失败时，替换显示的图片
                    bmpUtils.configDefaultLoadFailedImage(R.drawable.head_default);
                    // When validateSession rejects the response, none of the block runs, so the
                    // loading view and the list keep their current state.
                    if (validateSession(result)) {
                        try {
                            // 得到状态，判断是否为成功状态
                            JSONObject jsonObject = new JSONObject(result);
                            status = jsonObject.getString("status");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // "1-001" is the only status treated as success; any other value, null
                        // included, shows the message ErrorCode2Msg gives for it.
                        if ("1-001".equals(status)) {
                            Gson gson = new Gson();
                            try {
                                otherAnswerBean = gson.fromJson(result, OtherAnswerBean.class);
                            } catch (Exception e) {
                                // A Gson failure returns before stopAnimation, leaving the loading
                                // view up and the previous adapter in place.
                                return;
                            }
                            try {
                                // A name of up to three characters is used whole ("Amy" gives
                                // "Amy的提问"); a longer one goes through StringUtil.substring with 6
                                // and gets "..." before the suffix.
                                if (name != null && name.length() > 3) {
                                    header_tv_title.setText(StringUtil.substring(name, 6) + "..." + "的提问");
                                } else {
                                    header_tv_title.setText(name + "的提问");
                                }

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            List<AnswerBean> alist = otherAnswerBean.result;
                            alist = updateHeadView(alist);
                            // The new adapter is attached before any rows are added, so a reload
                            // that yields no type "0" answers leaves an empty list rather than the
                            // previous rows.
                            mAdapter = new OtherAnswerQuestionAdapter(
                                    OtherAnswerQuestionActivity.this,
                                    type, qid, pid, pattern);
                            detail_lv_comment.setAdapter(mAdapter);
                            if (alist != null && alist.size() > 0) {
                                mAdapter.add(alist);
                            } else {
                                mAdapter.isEmpty();
                            }
                        } else {
                            CustomToast.showToast(OtherAnswerQuestionActivity.this, ErrorCode2Msg.getDefaultError(status), Toast.LENGTH_SHORT);
                        }
                        // Runs for both the success and the error-status branch, then reveals the
                        // list that a retry hides.
                        stopAnimation();
                        detail_lv_comment.setVisibility(View.VISIBLE);

                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Toast.makeText(OtherAnswerQuestionActivity.this, R.string.load_error, Toast.LENGTH_SHORT).show();
                    stopAnimation();
                    // Mode 0 marks a failed request, as opposed to mode 1 for no connection.
                    error(null, 0);
                }
            });
        } else {
            showNetWork();
        }
    }

    private void error(String msg, int type) {
        // The overlay is placed inside frame, and the retry callback removes it before reloading
        // so it does not cover the new result.
        showExceptionView(frame, msg, type, new ActivitySupport.SetText() {

            @Override
            public void onClick() {
                // Retrying hides the list, brings the loading animation back and reloads.
                removeErrorView(frame);
                detail_lv_comment.setVisibility(View.GONE);
                loadingAnimation.start();
                loading_ll_id.setVisibility(View.VISIBLE);
                getQuestionDetail();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // handler stays null when no request was ever sent, for example when the screen opened
        // offline and was never retried.
        if (handler != null) {
            handler.cancel(true);
        }
    }
}
