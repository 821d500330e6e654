/*
 * Lets the user rate an answer from one to five stars and posts that score, with the question and
 * answer ids, to the answer-handling endpoint. onCreate injects the views, initView sets a default
 * of five stars and wires the rating listener, and initData copies the ids and names from the
 * launching intent. Pressing the header OK button shows a loading dialog, disables the button and
 * calls submit. On a success status the response's message fields are forwarded through
 * MsgSendUtil, and the activity may finish with RESULT_OK, handing the same intent back to the
 * caller.
 */
package com.jalvonex.quickwork.ui.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.im.SendButHelp;
import com.jalvonex.quickwork.im.MsgSendUtil;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.view.LodingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SatisfactionEvaluateActivity extends ActivitySupport implements View.OnClickListener {
    private Intent intent;
    private String answerId;
    private String questionId;
    private String name;

    /**
     * Star count sent to the server; it starts at 5 and is recomputed from the rating bar in
     * submit, not in the rating listener.
     */
    private int score;
    private String tw_userId;
    private String answer_userId;

    /**
     * A new dialog is created on each OK press, and both HTTP callbacks dismiss it.
     */
    private LodingDialog lodingDialog;

    /**
     * The answer's bean count as a decimal string from the intent, possibly null; it is parsed
     * only after a successful submit.
     */
    private String moBeanCount;

    @ViewInject(R.id.header_btn_ok)
    private Button header_btn_ok;
    @ViewInject(R.id.header_tv_title)
    private TextView header_tv_title;
    @ViewInject(R.id.header_tv_back)
    private TextView header_tv_back;
    @ViewInject(R.id.ratingbar)
    private RatingBar ratingBar;
    @ViewInject(R.id.answer_name_tv)
    private TextView answerNametv;
    @ViewInject(R.id.msg_tv)
    private TextView msgView;
    @ViewInject(R.id.radio1)
    private ImageView radioButton1;
    @ViewInject(R.id.radio2)
    private ImageView radioButton2;
    @ViewInject(R.id.radio3)
    private ImageView radioButton3;
    @ViewInject(R.id.radio4)
    private ImageView radioButton4;
    @ViewInject(R.id.radio5)
    private ImageView radioButton5;
    @ViewInject(R.id.msg_relativeLayout)
    private RelativeLayout msgRelativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_evaluate_satisfaction_layout);
        ViewUtils.inject(this);
        intent = getIntent();
        initView();
        initData();
    }

    private void initView() {
        header_tv_title.setText(R.string.evaluate_answer);
        header_btn_ok.setVisibility(View.VISIBLE);
        header_btn_ok.setText(R.string.hint_commit);
        header_btn_ok.setOnClickListener(this);
        header_tv_back.setOnClickListener(this);
        // The default of five stars matches the five-star indicator and message set just below, so
        // the screen is consistent before any touch.
        ratingBar.setRating(5);
        score = 5;
        radioButton5.setVisibility(View.VISIBLE);
        msgView.setText(getResources().getString(R.string.evaluateMsg5));
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Hides all five indicators so that only the one for the new rating ends up
                // visible.
                clearButton();

                // Rounds half stars up, for example 3.5 becomes 4 and 2.4 becomes 2.
                int a = Math.round(rating);
                // A rating under 0.5 rounds to 0, so the bar is pushed back to one star and zero
                // is never shown or submitted.
                if (a < 1) {
                    ratingBar.setRating(1);
                    a = 1;
                }

                if (a == 1) {
                    radioButton1.setVisibility(View.VISIBLE);
                    msgView.setText(getResources().getString(R.string.evaluateMsg1));
                } else if (a == 2) {
                    radioButton2.setVisibility(View.VISIBLE);
                    msgView.setText(getResources().getString(R.string.evaluateMsg2));
                } else if (a == 3) {
                    radioButton3.setVisibility(View.VISIBLE);
                    msgView.setText(getResources().getString(R.string.evaluateMsg3));
                } else if (a == 4) {
                    radioButton4.setVisibility(View.VISIBLE);
                    msgView.setText(getResources().getString(R.string.evaluateMsg4));
                } else {
                    radioButton5.setVisibility(View.VISIBLE);
                    msgView.setText(getResources().getString(R.string.evaluateMsg5));
                }
            }
        });
    }

    private void clearButton() {
        radioButton1.setVisibility(View.INVISIBLE);
        radioButton2.setVisibility(View.INVISIBLE);
        radioButton3.setVisibility(View.INVISIBLE);
        radioButton4.setVisibility(View.INVISIBLE);
        radioButton5.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the extras under the keys the launching screen must supply; a missing key leaves the
     * field null.
     */
    private void initData() {
        answerId = intent.getStringExtra("aid");
        questionId = intent.getStringExtra("qid");
        name =intent.getStringExtra("name");
        tw_userId=intent.getStringExtra("tw_userId");
        answer_userId=intent.getStringExtra("answer_userId");
        moBeanCount=intent.getStringExtra("moBeanCount");//答案魔豆数量
        answerNametv.setText(name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.header_tv_back:
            finish();
            break;
        case R.id.header_btn_ok:
            // The button is disabled right after the request is queued, so a second tap cannot
            // send a duplicate while it is pending.
            lodingDialog = getProgressDialog();
            lodingDialog.show();
            submit();
            header_btn_ok.setClickable(false);
            break;
        default:
            break;
        }

    }

    private void submit() {
        // Adding 0.5 and then truncating rounds to the nearest star, like the listener: 4.5 gives
        // 5 and 3.0 gives 3.
        score = (int) (ratingBar.getRating() + 0.5);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("aId", answerId);
        params.addQueryStringParameter("qId", questionId);
        params.addQueryStringParameter("type", String.valueOf(1));// type=1/评分
        params.addQueryStringParameter("score", String.valueOf(score));// 1-5星
        // The ids and score travel as query-string parameters even though the method is POST.
        HttpUtils.getInstance().send(HttpRequest.HttpMethod.POST, "http://api.example/Iteration/Answer/DealAnswer",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.getString("status");
                            // "1-001" is the success status; any other value shows the failure
                            // toast instead.
                            if ("1-001".equals(status)) {
                                int count=0;
                                if(moBeanCount!=null){
                                	// The toast reports a fifth of the answer's beans, truncated:
                                	// "23" gives 23 * 0.2 = 4.6, which becomes 4. A null count
                                	// reports 0.
                                	count=(int) (Integer.parseInt(moBeanCount)*0.2);
                                }
                                CustomToast.showToast(SatisfactionEvaluateActivity.this, "采纳答案返了"+count+"魔豆，亲，偷乐去吧", 0);
                                
                                // The success body must carry a "result" object with mesId,
                                // mesContent and mesType. If any of these is missing, the
                                // JSONException skips the message send, but the toast has already
                                // been shown.
                                JSONObject jsonObject2=jsonObject.getJSONObject("result");
                                String mesId=jsonObject2.getString("mesId");
                                String mesContent=jsonObject2.getString("mesContent");
                                int mesType=jsonObject2.getInt("mesType");
                                // Passes both user ids, the question and answer ids, the server's
                                // message fields and a fixed final argument "3", then sends them
                                // through the shared MsgSendUtil instance.
                                SendButHelp msgButHelp =new SendButHelp(tw_userId, answer_userId, mesType, questionId, answerId, mesContent, mesId, "3");
                		        MsgSendUtil.getInstance(SatisfactionEvaluateActivity.this).sendBuHelp(msgButHelp);
                                
                            } else {
                                CustomToast.showToast(SatisfactionEvaluateActivity.this, "评价失败", 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs whatever the status or parse outcome. Both branches re-enable the
                        // button and close the dialog, but the activity returns RESULT_OK and
                        // closes only when validateSession accepts the raw result.
                        if (!validateSession(result)) {
                            header_btn_ok.setClickable(true);
                            lodingDialog.dismiss();
                        } else {
                            header_btn_ok.setClickable(true);
                            lodingDialog.dismiss();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        header_btn_ok.setClickable(true);
                        CustomToast.showToast(SatisfactionEvaluateActivity.this, "操作失败", 0);
                        lodingDialog.dismiss();
                    }
                });
    }
}
