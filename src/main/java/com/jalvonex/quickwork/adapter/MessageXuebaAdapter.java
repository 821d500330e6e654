/*
 * Backs a list of messages whose rows show the message text and time, with an unread background
 * while the read time still holds the placeholder value. Data is loaded by refreshList (replace)
 * or addList (append). Tapping a row marks it read locally, tells MsgSetManager if it was unread,
 * then routes by the message pattern, either straight to an activity or through one of two GET
 * requests to the same SuperEnter endpoint whose JSON result picks the next screen. The isClick
 * flag is shared by every row and blocks further taps until the current tap's work has finished.
 */
package com.jalvonex.quickwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.MessageBean;
import com.jalvonex.quickwork.manager.MsgSetManager;
import com.jalvonex.quickwork.ui.studygod.GuideActivity;
import com.jalvonex.quickwork.ui.studygod.InTaskXBListActivity;
import com.jalvonex.quickwork.ui.studygod.OpenXBFailActivity;
import com.jalvonex.quickwork.ui.studygod.PromotionResultActivity;
import com.jalvonex.quickwork.ui.studygod.SearchRivalActivity;
import com.jalvonex.quickwork.ui.studygod.XBDiaryActivity;
import com.jalvonex.quickwork.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageXuebaAdapter extends MessageBaseAdapter {

    private Context context;
    private List<MessageBean> mDataList;
    private MainApplication mainApplication;
    private String mid;
    /**
     * Shared by all rows; set by the first accepted tap and cleared only when that tap's work ends
     * (activity started, HTTP reply or failure, or an unhandled pattern), so taps on any row in
     * between are ignored.
     */
    private boolean isClick;

    public MessageXuebaAdapter(Context context,
                               MainApplication mainApplication, String mid) {
        this.context = context;
        mDataList = new ArrayList<>();
        this.mainApplication = mainApplication;
        this.mid = mid;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row view references filled by ViewUtils.inject from the ViewInject ids, then cached as the
     * row view's tag.
     */
    class ViewHolder {
        @ViewInject(R.id.msg)
        private TextView msg;
        @ViewInject(R.id.tv_when_happen)
        private TextView tv_when_happen;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // A new row is inflated and injected only when no recycled view is offered; a recycled
        // view reuses the holder stored in its tag.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.msg_list_item, null);
            ViewUtils.inject(mHolder, convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        final MessageBean bean = mDataList.get(position);
        mHolder.msg.setText(bean.getP_Msg());
        mHolder.tv_when_happen.setText(bean.getP_timeF());

        // Captured at bind time, so the click handler checks the read state as it was when the row
        // was drawn, not after the tap changed the bean.
        final String readTime = bean.getP_ReadTime();
        // The placeholder read time marks an unread message and selects the unread background; any
        // other value gets the normal background.
        if (readTime.equals("0001-01-01 00:00:00")) {
            convertView
                    .setBackgroundResource(R.drawable.info_no_read_bg_selector);
        } else {
            convertView.setBackgroundResource(R.drawable.edittext_bg_selector);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first tap proceeds; later taps return at once until some path resets
                // isClick to false.
                if (!isClick) {
                    isClick = true;
                } else
                    return;
                // The row is restyled directly and the bean's read time is set to the current
                // time, so a later rebind also draws it as read without a data-set refresh.
                view.setBackgroundResource(R.drawable.edittext_bg_selector);
                mDataList.get(position).setP_ReadTime(
                        DateUtil.date2Str(new Date(), "yyyy-MM-dd HH:mm:ss"));
                // 直接发送修改后的状态。
                // 判断如果已读时间是最初的已读时间0001-01-01 00:00:00，就再发送对应的服务接口通知状态已改
                if (readTime.equals("0001-01-01 00:00:00")) {
                    // The status call is made only for messages that were unread when bound, so
                    // tapping an already-read row sends nothing.
                    MsgSetManager.getInstance(context).setMsgStatus(bean.get_id(), bean.getP_typeId() + "", "1", "");
                }

                // 根据pattern来判断
                Class<?> desActivity = null;
                // Patterns 1 and 3 go to enemyOnline, 2 opens the diary screen, 4 goes to goXueba,
                // and any other value just clears the flag so the row stays tappable.
                if (bean.getP_pattern() == 1) {
                    enemyOnline(context);
                }
                else if (bean.getP_pattern() == 2) {
                    desActivity = XBDiaryActivity.class;
                }
                else if (bean.getP_pattern() == 3) {
                    enemyOnline(context);
                }
                else if (bean.getP_pattern() == 4) {
                    goXueba(context);
                }
                else {
                    isClick = false;
                }

                // Only pattern 2 sets desActivity, so the isSelf extra is added on every launch
                // through this branch.
                if (desActivity != null) {
                    Intent in = new Intent(context, desActivity);
                    if (bean.getP_pattern() == 2) {
                        in.putExtra("isSelf", true);
                    }
                    context.startActivity(in);
                    // Only this direct-launch path clears the flag here; the network paths clear
                    // it in their own callbacks.
                    isClick = false;
                }
            }
        });

        return convertView;
    }

    /**
     * 去学霸
     */
    private void goXueba(final Context context) {
        // Sends a GET with no parameters and reads a JSON body with "status" and an integer
        // "result"; nothing happens unless status is "1-001".
        HttpUtils httpUtils = HttpUtils.getInstance();
        String url = "http://service.example/Super/Home/SuperEnter";
        httpUtils.send(HttpRequest.HttpMethod.GET, url, null,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        // Cleared before parsing, so a malformed body, a missing key or another
                        // status still leaves the rows tappable.
                        isClick = false;
                        try {
                            JSONObject ob = new JSONObject(result);
                            String status = ob.getString("status");
                            if ("1-001".equals(status)) {
                                int type = ob.getInt("result");
                                // Each known result sets the static MainApplication flags before
                                // launching a screen. For example {"status":"1-001","result":1}
                                // sets IS_OPEN_XB true and IS_NEW_UP_GRADE false and opens
                                // InTaskXBListActivity with isSelf true; results 2 and 3 leave
                                // IS_NEW_UP_GRADE unchanged, and values outside 0 to 4 launch
                                // nothing.
                                switch (type) {
                                    case 0:
                                        MainApplication.IS_OPEN_XB = true;
                                        MainApplication.IS_NEW_UP_GRADE = true;
                                        Intent intent = new Intent(context,
                                                SearchRivalActivity.class);
                                        context.startActivity(intent);
                                        break;
                                    case 2:
                                        MainApplication.IS_OPEN_XB = true;
                                        Intent intent2 = new Intent(context,
                                                PromotionResultActivity.class);
                                        context.startActivity(intent2);
                                        break;
                                    case 1:
                                        MainApplication.IS_OPEN_XB = true;
                                        MainApplication.IS_NEW_UP_GRADE = false;
                                        Intent intent3 = new Intent(context,
                                                InTaskXBListActivity.class);
                                        intent3.putExtra("isSelf", true);
                                        context.startActivity(intent3);
                                        break;
                                    case 3:
                                        MainApplication.IS_OPEN_XB = false;
                                        Intent intent4 = new Intent(context,
                                                OpenXBFailActivity.class);
                                        context.startActivity(intent4);
                                        break;
                                    case 4:
                                        MainApplication.IS_OPEN_XB = false;
                                        MainApplication.IS_NEW_UP_GRADE = true;
                                        Intent intent5 = new Intent(context,
                                                GuideActivity.class);
                                        context.startActivity(intent5);
                                        break;
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        isClick = false;
                    }
                });
    }

    /**
     * 根据学霸状态跳转对应页面
     */
    private void enemyOnline(final Context context) {
        // Calls the same endpoint as goXueba but only distinguishes result 1 from everything else,
        // and changes no MainApplication flags.
        HttpUtils httpUtils = HttpUtils.getInstance();
        String url = "http://service.example/Super/Home/SuperEnter";
        httpUtils.send(HttpRequest.HttpMethod.GET, url, null,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        isClick = false;
                        try {
                            JSONObject ob = new JSONObject(result);
                            String status = ob.getString("status");
                            if ("1-001".equals(status)) {
                                int type = ob.getInt("result");
                                // Result 1 opens InTaskXBListActivity without the isSelf extra;
                                // any other result, including 0, 3 or 4, opens
                                // PromotionResultActivity.
                                if (type == 1) {
                                    Intent intent = new Intent(context,
                                            InTaskXBListActivity.class);
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(context,
                                            PromotionResultActivity.class);
                                    context.startActivity(intent);
                                }

                            }
                        } catch (JSONException e) {
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        isClick = false;
                    }
                });
    }

    @Override
    public void refreshList(List list) {
        if (mDataList != null) {
            mDataList.clear();
        }
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void addList(List list) {
        if (list != null && list.size() > 0) {
            mDataList.addAll(list);
            notifyDataSetChanged();
        }
    }
}
