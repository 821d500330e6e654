/*
 * Backs the answer list on a question-detail screen with a BaseAdapter. The hosting activity
 * supplies a bitmap loader, the question id and the asker's id. Callers append pages of
 * HisAnswerBean with add and empty the list with clearAll. getView builds a full row only for
 * beans whose p_type is "1" and stores the row's position as a tag on its clickable views. One
 * shared click listener reads that tag back to find the bean, then opens a profile, an image
 * viewer or a discussion screen. hasInternetConnected checks the active network and shows a toast
 * when there is none.
 */
package com.jalvonex.quickwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.HisAnswerBean;
import com.jalvonex.quickwork.ui.ImageDetailActivity;
import com.jalvonex.quickwork.ui.question.HisChatActivity;
import com.jalvonex.quickwork.ui.question.HisMyQuesDetailActivity;
import com.jalvonex.quickwork.ui.user.OtherQAActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 与我相关、答案详细页
 */
public class HisMyQuesDetailAdapter extends BaseAdapter {

    /**
     * The hosting activity, used to inflate rows, start other screens and look up system services.
     */
    private HisMyQuesDetailActivity context;
    private List<HisAnswerBean> mList;
    private MainApplication mainApplication;
    /**
     * Avatar loader built here, so avatars show head_default while loading and on failure.
     */
    private BitmapUtils headerBitmapUtils;

    /**
     * Caller-supplied loader used for the answer's picture.
     */
    private BitmapUtils bitmapUtils;

    /**
     * Question id, forwarded unchanged to the discussion screen.
     */
    private String qid;
    private String tiwen_pid;//提问人pid
    private String aid;//答案id

    public HisMyQuesDetailAdapter(HisMyQuesDetailActivity activity, BitmapUtils bitmapUtil, String qid, String pid) {
        this.context = activity;
        this.mList = new ArrayList<HisAnswerBean>();
        this.bitmapUtils = bitmapUtil;
        this.qid = qid;
        this.tiwen_pid = pid;
        // The cast needs the app's Application class to be MainApplication, or construction throws
        // ClassCastException.
        this.mainApplication = (MainApplication) context.getApplicationContext();
        headerBitmapUtils = BitmapHelp.getBitmapUtils(activity);
        headerBitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
        headerBitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);
        //内容图片
        BitmapUtils detailBitmapUtils = BitmapHelp.getBitmapUtils(activity);
        detailBitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
        detailBitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
    }

    /**
     * Appends rather than replaces, so repeated calls build up pages in arrival order;
     * notifyDataSetChanged makes the list redraw with the new count.
     */
    public void add(List<HisAnswerBean> oList) {
        mList.addAll(oList);
        notifyDataSetChanged();
    }

    /*
     * 检查是否连接上网络 @return boolean
     */
    public boolean hasInternetConnected() {
        // If the ConnectivityManager lookup returns null, connected stays false, so the toast
        // shows and false is returned.
        boolean connected = false;
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager != null) {
            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
            // A network that is still connecting counts as connected here.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                connected = true;
            } else {
                connected = false;
            }
        }
        if (!connected) {
            CustomToast.showToast(context, R.string.check_connection, Toast.LENGTH_SHORT);
        }
        return connected;
    }

    @Override
    public boolean isEmpty() {
        // Returns true only when the list exists and holds no answers.
        return mList != null && mList.isEmpty();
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
        // The id is just the position, so ids are not stable across clearAll or reordering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder mHolder;
        HisAnswerBean aBean = mList.get(position);
        // The holder comes from convertView's tag when a view is recycled. The type-"1" branch
        // below still inflates a new layout and re-injects the holder on every call.
        if (convertView == null) {
            mHolder = new ViewHolder();
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        String ptype = aBean.getP_type();
        // p_type "1" builds an answer row. Null, empty or any other value, such as "2", gets an
        // empty placeholder View.
        if (!StringUtil.isEmpty(ptype) && StringUtil.doEmpty(ptype).equals("1")) {
            convertView = LayoutInflater.from(context).inflate(R.layout.his_my_ques_answer_item, null);
            ViewUtils.inject(mHolder, convertView);
            mHolder.detail_iv_header.setOnClickListener(listener);
            mHolder.item_detail_iv_content.setOnClickListener(listener);
            mHolder.item_detail_rl_discuss.setOnClickListener(listener);
            mHolder.item_detail_rl_thumb.setOnClickListener(listener);
            convertView.setTag(mHolder);

            mHolder.detail_tv_nickname.setText(aBean.getP_alias());

            // Time is only set when present; otherwise the freshly inflated TextView keeps its
            // layout default.
            if (!StringUtil.isEmpty(aBean.getP_ftime())) {
                String time = aBean.getP_ftime();
                mHolder.detail_tv_time.setText(StringUtil.doEmpty(time));
            }

            String imgHeader = aBean.getP_photo();
            if (StringUtil.notEmpty(imgHeader)) {
                // The avatar URL passes through StringUtil.replaceSpace and then BigConvertSmall
                // before loading; an empty URL leaves the layout's image.
                headerBitmapUtils.display(mHolder.detail_iv_header, StringUtil.BigConvertSmall(StringUtil.replaceSpace(imgHeader)));
            }

            mHolder.item_detail_tv_as_content.setText(aBean.getP_abody());

            String imgBody = aBean.getP_apic();
            if (!StringUtil.isEmpty(imgBody)) {
                bitmapUtils.display(mHolder.item_detail_iv_content, StringUtil.BigConvertSmall(imgBody));
            } else {
                // Hiding is enough without a matching VISIBLE branch, because each row is inflated
                // fresh and starts visible.
                mHolder.item_detail_iv_content.setVisibility(View.GONE);
            }

            // Each clickable view carries its list position as a tag, which the listener turns
            // back into an index into mList.
            mHolder.item_detail_rl_thumb.setTag(position);
            mHolder.item_detail_rl_thumb.setTag(position);
            mHolder.detail_iv_header.setTag(position);
            mHolder.item_detail_iv_content.setTag(position);
            mHolder.item_detail_rl_discuss.setTag(position);
            mHolder.img_accept.setTag(position);

            // A missing like count shows as "0".
            mHolder.item_detail_tv_thumb.setText(StringUtil.isEmpty(aBean.getP_up()) ? "0" : StringUtil.doEmpty(aBean.getP_up()));

            if (!StringUtil.isEmpty(aBean.getP_questioncount())) {
                // For example, a count of "3" shows as "讨论(3)"; an empty count shows "讨论(0)".
                mHolder.item_detail_tv_discuss.setText("讨论(" + aBean.getP_questioncount() + ")");
            } else {
                mHolder.item_detail_tv_discuss.setText("讨论(0)");
            }

            // Only the value "1" shows the accepted badge; any other value hides it.
            if (aBean.getP_isadopt().equals("1")) {
                mHolder.img_accept.setVisibility(View.VISIBLE);
            } else {
                mHolder.img_accept.setVisibility(View.GONE);
            }
        } else {
            // The placeholder keeps the holder as its tag so a later call that recycles it still
            // finds a ViewHolder.
            convertView = new View(context);
            convertView.setTag(mHolder);
        }

        return convertView;
    }

    /**
     * Fields are filled by ViewUtils.inject from his_my_ques_answer_item, matched by the ids in
     * the annotations.
     */
    class ViewHolder {
        public ViewHolder() {
            super();
        }

        @ViewInject(R.id.view3)
        private View view3;

        @ViewInject(R.id.detail_iv_header)
        private ImageView detail_iv_header;

        @ViewInject(R.id.detail_tv_nickname)
        private TextView detail_tv_nickname;

        @ViewInject(R.id.detail_tv_time)
        private TextView detail_tv_time;

        @ViewInject(R.id.item_detail_iv_content)
        private ImageView item_detail_iv_content;

        @ViewInject(R.id.item_detail_tv_as_content)
        private TextView item_detail_tv_as_content;

        @ViewInject(R.id.item_detail_rl_thumb)
        private LinearLayout item_detail_rl_thumb;

        @ViewInject(R.id.item_detail_rl_discuss)
        private LinearLayout item_detail_rl_discuss;

        @ViewInject(R.id.item_detail_tv_discuss)
        private TextView item_detail_tv_discuss;

        @ViewInject(R.id.item_detail_tv_accept)
        private TextView item_detail_tv_accept;

        @ViewInject(R.id.item_detail_tv_thumb)
        private TextView item_detail_tv_thumb;

        @ViewInject(R.id.img_accept)
        private ImageView img_accept;
    }

    /**
     * Empties the list and redraws, leaving an empty list that add can refill.
     */
    public void clearAll() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * Callback contract that takes a view for a header update.
     */
    public interface UpdateQuesDetail {
        public void updateHeader(View view);
    }

    /**
     * One listener is shared by all rows. It recovers the row from the view's tag, e.g. tag
     * Integer 2 becomes "2", then 2, then mList.get(2).
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HisAnswerBean ab = null;
            Object obj = v.getTag();
            if (obj != null) {
                ab = mList.get(Integer.valueOf(obj.toString()));
            }
            // Thumb views get this listener and a tag, but there is no case for them, so their
            // taps fall to default and do nothing.
            switch (v.getId()) {
                case R.id.detail_iv_header://头像
                    // Opens the answerer's profile only when the answer has a non-empty answerer
                    // id, passed as "other_m_id".
                    if (StringUtil.notEmpty(ab.getP_id())) {
                        Intent intent = new Intent(context, OtherQAActivity.class);
                        intent.putExtra("other_m_id", ab.getP_id());
                        context.startActivity(intent);
                    }
                    break;
                case R.id.item_detail_iv_content://图片
                    // The image viewer always opens, with an empty "IMAGE_URL" when the answer has
                    // no picture.
                    Intent imgIntent = new Intent(context, ImageDetailActivity.class);
                    if (StringUtil.notEmpty(ab.getP_apic())) {
                        imgIntent.putExtra("IMAGE_URL", ab.getP_apic());
                    } else {
                        imgIntent.putExtra("IMAGE_URL", "");
                    }

                    context.startActivity(imgIntent);
                    break;

                case R.id.item_detail_rl_discuss://讨论
                    // The discussion screen gets the question id from the constructor, the
                    // answerer and answer ids from the bean, the asker id from tiwen_pid, and
                    // fixed values of 1 for q_type and 0 for complete_answer and is_accept.
                    Intent intentChat = new Intent(context, HisChatActivity.class);
                    intentChat.putExtra("qId", qid);
                    intentChat.putExtra("key_q_type", 1);
                    intentChat.putExtra("key_user_a_id", ab.getP_id());//回答者的id
                    intentChat.putExtra("key_user_q_id", tiwen_pid);//问题提问人的id
                    intentChat.putExtra("key_an_id", ab.getP_aid());//答案id
                    intentChat.putExtra("key_complete_answer", 0);
                    intentChat.putExtra("key_is_accept", 0);
                    context.startActivity(intentChat);
                    break;

                default:
                    break;
            }
        }
    };

}
