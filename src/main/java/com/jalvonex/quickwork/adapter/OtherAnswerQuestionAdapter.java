/*
 * Shows a question's answers that are not adopted as list rows and handles taps on each row's
 * avatar, image, like, discuss and report areas. The owning activity supplies network checks,
 * session validation and a shared progress dialog. The signed-in user is read once at construction
 * and used for name colours, chat roles and reports. add filters incoming answers into the backing
 * list, getView binds each one and tags its clickable views with the row position, and one shared
 * click listener reads that tag back to find the answer before liking it over HTTP or opening
 * another screen.
 */
package com.jalvonex.quickwork.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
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
import com.jalvonex.quickwork.bean.AnswerBean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.config.ShareWayCode2Msg;
import com.jalvonex.quickwork.config.StudyGodCode;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ImageDetailActivity;
import com.jalvonex.quickwork.ui.question.ChatActivity;
import com.jalvonex.quickwork.ui.question.OtherAnswerQuestionActivity;
import com.jalvonex.quickwork.ui.user.OtherQAActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.LodingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The report tap calls reportIntent, which is not declared here and so comes from
 * QuestionDetailBaseAdapter.
 */
public class OtherAnswerQuestionAdapter extends QuestionDetailBaseAdapter {
    @ViewInject(R.id.loadingImageView)
    private ImageView loadingImageView;
    /**
     * The activity is also used for connectivity checks, session validation and the progress
     * dialog, not only as a context for inflating views and starting screens.
     */
    private OtherAnswerQuestionActivity mContext;
    private ArrayList<AnswerBean> mList;
    private HttpUtils httpTools; // 网络请求工具
    private String qid;
    private String tiwen_pid;
    /**
     * Holds 1 when the constructor received 0 and 2 for any other value; it is sent as the "type"
     * body field of every like request.
     */
    private int finishType; // 哪种回答
    private int pattern;
    /**
     * Two separate loaders are kept so avatars and answer images can each have their own
     * placeholder: head_default for avatars and image_default for pictures.
     */
    private BitmapUtils headerBitmapUtils, biUtils; // xUtils加载图片工具
    private LodingDialog lodingDialog;
    private UserConfigManager daoUser;
    /**
     * Read once in the constructor, so a change of current user afterwards is not seen by this
     * adapter; getView, the click listener and reports all dereference it.
     */
    private User user;

    /**
     * The incoming finishType is mapped rather than stored, so an input of 0 becomes 1 and an
     * input of 5 becomes 2.
     */
    public OtherAnswerQuestionAdapter(OtherAnswerQuestionActivity context, int finishType,
                                      String qid, String tiwen_pid, int pattern) {
        this.mContext = context;
        this.pattern = pattern;
        if (finishType == 0) {
            this.finishType = 1;
        } else {
            this.finishType = 2;
        }
        this.qid = qid;
        this.tiwen_pid = tiwen_pid;
        mList = new ArrayList<AnswerBean>();
        // The dialog belongs to the activity, so showing or dismissing it here shows or hides the
        // activity's own progress indicator.
        lodingDialog = context.getProgressDialog();
        httpTools = HttpUtils.getInstance();
        daoUser = UserConfigManager.getInstance(mContext);
        user = daoUser.queryByisCurrent();
        headerBitmapUtils = BitmapHelp.getBitmapUtils(context);
        headerBitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
        headerBitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);
        biUtils = BitmapHelp.getBitmapUtils(context);
        biUtils.configDefaultLoadingImage(R.drawable.image_default);
        biUtils.configDefaultLoadFailedImage(R.drawable.image_default);
    }

    /**
     * Appends to the existing list instead of replacing it, so calling it twice with the same page
     * keeps both copies. Only answers with a negative P_adopt are kept: one with P_adopt -1 is
     * added, one with 0 or 3 is dropped.
     */
    public void add(List<AnswerBean> mList) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).P_adopt < 0) {
                this.mList.add(mList.get(i));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever add inserts rows and are not stable per
        // answer.
        return position;
    }

    /**
     * One listener serves every row; it tells the tapped view apart by its id and finds the answer
     * through the position stored in the view's tag.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AnswerBean ab = null;
            // getView stores an int position as the tag; a view without a tag leaves ab null,
            // which the like, discuss and image cases check for.
            Object obj = v.getTag();
            if (obj != null) {
                ab = mList.get(Integer.valueOf(obj.toString()));
            }
            switch (v.getId()) {
                case R.id.item_detail_rl_thumb:// 赞
                    if (ab == null || ab.P_aid == null) {
                        break;
                    }
                    // 被举报过不能赞
                    if (ab.P_report == 2) {
                        CustomToast.showToast(mContext, R.string.reported_ques_hint,Toast.LENGTH_SHORT);
                        break;
                    }
                    // The count label is looked up inside the tapped layout so the request
                    // callback can rewrite that row's text in place.
                    final TextView tv = (TextView) v
                            .findViewById(R.id.item_detail_tv_thumb);
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("aId", ab.P_aid);
                    params.addBodyParameter("qId", qid);
                    params.addBodyParameter("type", String.valueOf(finishType));
                    // The dialog is shown only when connected; with no connection the tap silently
                    // does nothing.
                    if (mContext.hasInternetConnected()) {// 有网络连接
                        if (mContext.hasInternetConnected()) {
                            lodingDialog.show();
                            requestNetForPraise("http://homework.example/Iteration/Comm/PraiseAnswer",
                                    params, tv);
                        }
                    }
                    break;
                case R.id.item_detail_rl_discuss:// 讨论
                    if (mContext != null && user != null) {
                        if (ab == null || ab.P_aid == null) {
                            break;
                        }
                        // 被举报过不能讨论
                        if (ab.P_report == 2) {
                            CustomToast.showToast(mContext, R.string.reported_ques_hint,Toast.LENGTH_SHORT);
                            break;
                        }

                        Intent intentChat = new Intent(mContext, ChatActivity.class);
                        intentChat.putExtra("qId", qid);
                        // 是不是回答者
                        boolean isHuiDaZhe = user.getUserId().equals(ab.P_pid);
                        if (isHuiDaZhe) {
                            intentChat.putExtra("key_q_type", 0); // 0 回答者 2 其他
                        } else {
                            intentChat.putExtra("key_q_type", 2);
                        }
                        intentChat.putExtra("key_is_accept", 0);
                        // P_pid goes through a StringBuilder so the extra is always put as a
                        // String.
                        intentChat.putExtra("key_user_a_id", new StringBuilder().append(ab.P_pid).toString());
                        intentChat.putExtra("key_user_q_id", tiwen_pid);
                        intentChat.putExtra("key_an_id", ab.P_aid); // 回答的id
                        intentChat.putExtra("key_complete_answer", 0);// 未完成
                        mContext.startActivity(intentChat);
                    }
                    break;
                case R.id.detail_iv_header:
                    // A profile opens only when the answer's author is not a share user and is not
                    // the signed-in user.
                    if (!ShareWayCode2Msg.isShareUser(new StringBuilder().append(ab.P_pid).toString())
                            && !user.getUserId().equals(new StringBuilder().append(ab.P_pid).toString())) {
                        // 点头像跳转到个人信息界面
                        if (mContext != null) {
                            Intent intent = new Intent(mContext,
                                    OtherQAActivity.class);
                            intent.putExtra("other_m_id",
                                    new StringBuilder().append(ab.P_pid).toString());
                            mContext.startActivity(intent);
                        }
                    }
                    break;
                case R.id.item_detail_iv_content:
                    if (mContext != null) {
                        Intent imgIntent = new Intent(mContext,
                                ImageDetailActivity.class);
                        // With no picture the viewer still opens, and it receives an empty URL
                        // instead of a null one.
                        if (ab != null && ab.P_apic != null) {
                            imgIntent.putExtra("IMAGE_URL", ab.P_apic);
                        } else {
                            imgIntent.putExtra("IMAGE_URL", "");
                        }
                        mContext.startActivity(imgIntent);
                    }
                    break;
                case R.id.handle_layout:// 举报
                    StatService.onEvent(mContext, "else_answer_report_id","其他回答举报");
                    // The pattern given to the constructor is passed through unchanged to the
                    // report flow.
                    reportIntent(mContext, user, ab,pattern);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * 点赞返回数据
     *
     * @param url
     * @param params
     * @param tv
     */
    private void requestNetForPraise(String url, RequestParams params, final TextView tv) {
        httpTools.send(HttpRequest.HttpMethod.POST,
                url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        // When validateSession rejects the response, nothing below runs, so
                        // neither a toast nor the dialog dismissal happens in this callback.
                        if (mContext.validateSession(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String status = jsonObject.getString("status");
                                if ("1-001".equals(status)) {
                                    String text = tv.getText().toString();
                                    // Strips the "赞(" prefix and the closing ")": for "赞(12)",
                                    // length 5, substring(2, 4) gives "12" and the label becomes
                                    // "赞(13)".
                                    String zanString = StringUtil.doEmpty(text).substring(2, text.length() - 1);
                                    // A label of "赞()" yields an empty string, which is treated as
                                    // 0 so the parse cannot fail.
                                    if (StringUtil.isEmpty(zanString)) {
                                        zanString = "0";
                                    }
                                    int count = Integer.valueOf(zanString) + 1;
                                    tv.setText("赞(" + count + ")");
                                    CustomToast.showToast(mContext, R.string.praise_sucess, 1000);
                                } else {
                                    CustomToast.showToast(mContext ,
                                            ErrorCode2Msg.getDefaultError(status), 1000);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs after success, after an error status and after a JSON parse
                            // failure, because the catch falls through to it.
                            lodingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        CustomToast.showToast(mContext, R.string.server_net_error,1000);
                        lodingDialog.dismiss();
                    }
                });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call, so no text or visibility from a previous row
        // carries over; the holder is then re-injected against that new view.
        final AnswerBean aBean = mList.get(position); // 获取该位置上的AnswerBean对象

        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        convertView = LayoutInflater.from(mContext).inflate(
                R.layout.other_answer_question_list_item, null);
        ViewUtils.inject(mHolder, convertView);
        mHolder.detail_iv_header.setOnClickListener(listener);
        mHolder.item_detail_iv_content.setOnClickListener(listener);
        mHolder.item_detail_rl_discuss.setOnClickListener(listener);
        mHolder.item_detail_rl_thumb.setOnClickListener(listener);
        mHolder.handleLayout.setOnClickListener(listener);

        // The holder is stored on the new view so a later call that receives it as convertView can
        // read the holder back.
        convertView.setTag(mHolder);

        // Name colour: an answer with P_inform.P_type of 0 or more is red, or nav_bg when the
        // user's P_protect is 2 and P_apply is 1; a negative P_type is dark gray.
        if (aBean.P_inform.P_type >= 0) {
            if (user.getP_protect() == 2 && aBean.P_inform.P_apply == 1) {
                mHolder.detail_tv_nickname.setTextColor(mContext.getResources()
                        .getColor(R.color.nav_bg));
            } else {
                mHolder.detail_tv_nickname.setTextColor(mContext.getResources()
                        .getColor(R.color.red));
            }
        } else {
            mHolder.detail_tv_nickname.setTextColor(mContext.getResources()
                    .getColor(R.color.text_shen_gray));
        }

        mHolder.detail_tv_nickname.setText(aBean.P_alias); // 昵称
        // 时间
        if (!StringUtil.isEmpty(aBean.P_showtime)) {
            String time = aBean.P_showtime;
            mHolder.detail_tv_time.setText(StringUtil.doEmpty(time));
        }

        // 头像
        String imgHeader = aBean.P_photo;
        if (!StringUtil.isEmpty(imgHeader)) {
            // The avatar URL is case-converted and has its spaces handled by StringUtil before
            // loading; the answer image below is only case-converted.
            headerBitmapUtils.display(
                    mHolder.detail_iv_header,
                    StringUtil.replaceSpace(StringUtil
                            .BigConvertSmall(imgHeader)));
        }
        mHolder.item_detail_tv_as_content.setText(aBean.P_abody); // 回答内容

        // 回答的图片
        String imgBody = aBean.P_apic;
        if (!StringUtil.isEmpty(imgBody)) {
            biUtils.display(
                    mHolder.item_detail_iv_content,
                    StringUtil.BigConvertSmall(imgBody));

        } else {
            // Rows without an answer picture hide the image view entirely, so it takes no space
            // and cannot be tapped.
            mHolder.item_detail_iv_content.setVisibility(View.GONE);
        }

        // A negative P_superLevel hides the rank label; 0 or more is looked up as a rank name
        // through StudyGodCode.
        if (aBean.P_superLevel < 0) {
            mHolder.rankNameTv.setVisibility(View.GONE);
        } else {
            mHolder.rankNameTv.setVisibility(View.VISIBLE);
            mHolder.rankNameTv.setText(StudyGodCode.getRankName(aBean.P_superLevel
                    + ""));
        }

        //点赞：存的位置
        mHolder.item_detail_rl_thumb.setTag(position);
        mHolder.detail_iv_header.setTag(position);
        mHolder.item_detail_iv_content.setTag(position);
        mHolder.item_detail_rl_discuss.setTag(position);
        mHolder.handleLayout.setTag(position);

        // Labels are built as "赞(n)" and "讨论(n)" so the like callback's substring(2, length - 1)
        // can read the number back.
        mHolder.item_detail_tv_thumb.setText(StringUtil.isEmpty(new StringBuilder().append(aBean.P_like).toString()) ? "赞(0)" : "赞(" + aBean.P_like + ")");
        //讨论
        if (!StringUtil.isEmpty(new StringBuilder().append(aBean.P_questioncount).toString())) {
            mHolder.item_detail_tv_discuss.setText("讨论(" + aBean.P_questioncount + ")");
        } else {
            mHolder.item_detail_tv_discuss.setText("讨论(0)");
        }
        return convertView;
    }

    /**
     * Fields are filled by ViewUtils.inject from the ids in their ViewInject annotations, once for
     * every row view inflated.
     */
    class ViewHolder {
        @ViewInject(R.id.detail_iv_header)
        private ImageView detail_iv_header;
        @ViewInject(R.id.detail_tv_nickname)
        private TextView detail_tv_nickname;
        @ViewInject(R.id.detail_tv_time)
        private TextView detail_tv_time;
        @ViewInject(R.id.item_detail_tv_as_content)
        private TextView item_detail_tv_as_content;
        @ViewInject(R.id.item_detail_iv_content)
        private ImageView item_detail_iv_content;
        @ViewInject(R.id.tv_rank_name)
        private TextView rankNameTv;
        @ViewInject(R.id.item_detail_rl_thumb)
        private LinearLayout item_detail_rl_thumb;
        @ViewInject(R.id.item_detail_rl_discuss)
        private LinearLayout item_detail_rl_discuss;
        @ViewInject(R.id.item_detail_tv_discuss)
        private TextView item_detail_tv_discuss; // 讨论
        @ViewInject(R.id.item_detail_tv_thumb)
        private TextView item_detail_tv_thumb;
        @ViewInject(R.id.handle_layout)
        private LinearLayout handleLayout;
    }

}
