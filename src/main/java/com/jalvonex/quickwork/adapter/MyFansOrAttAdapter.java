/*
 * Shows a list of users, either the current user's fans or the users they follow, with name,
 * avatar, level badge and a follow toggle button per row. Rows come from refresh, which either
 * replaces or appends. Tapping the avatar opens that user's page, and tapping the button checks
 * connectivity and then posts a follow or unfollow request. The button's current text decides
 * which way the request goes, and the reply updates the bean's follow flag and, if the row still
 * shows the same user, the button itself. isFans only selects which analytics event is recorded.
 */
package com.jalvonex.quickwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.jalvonex.quickwork.bean.MyAttations;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.user.OtherQAActivity;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的粉丝/关注适配器
 */

public class MyFansOrAttAdapter extends BaseAdapter {
    private static final String TAG = "MyFansAdapter";
    private ActivitySupport context;
    private BitmapUtils bitmapUtils;

    private List<MyAttations> mDataList;
    private User user;
    /**
     * True for the fans list and false for the follows list; addOrCancleAttaion uses it only to
     * choose the analytics event.
     */
    private boolean isFans;
    /**
     * drawable goes with the "cancel follow" label and drawable2 with the "add follow" label; both
     * are shared by every row.
     */
    private Drawable drawable;
    private Drawable drawable2;

    public MyFansOrAttAdapter(ActivitySupport context, BitmapUtils bitmapUtils, Boolean isFans) {
        this.context = context;
        this.bitmapUtils = bitmapUtils;
        bitmapUtils.configDefaultLoadingImage(R.drawable.head_default);// 默认显示的图片；
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);// 加载失败的默认图片
        mDataList = new ArrayList<>();
        user = UserConfigManager.getInstance(context).queryByisCurrent();
        drawable = context.getResources().getDrawable(R.drawable.attention);
        // Bounds are set once here because setCompoundDrawables draws a drawable using the bounds
        // it already has.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());

        drawable2 = context.getResources().getDrawable(R.drawable.attention_2);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
                drawable2.getMinimumHeight());

        this.isFans = isFans;
    }

    /**
     * Returns true when the active network is connected or connecting; otherwise shows a
     * check-connection toast and returns false, so callers need no toast of their own.
     */
    public boolean hasInternetConnected() {
        boolean b = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo network = manager.getActiveNetworkInfo();
            if (network != null && network.isConnectedOrConnecting()) {
                return true;
            }
        }
        CustomToast.showToast(context, R.string.check_connection, Toast.LENGTH_SHORT);

        return b;
    }

    /**
     * With flag true the list is replaced, with flag false the items are appended; a null or empty
     * list with flag true leaves the list empty, and a redraw happens in every case.
     */
    public void refresh(List<MyAttations> mDataList, boolean flag) {
        if (flag) {
            this.mDataList.clear();
        }
        if (mDataList != null && mDataList.size() > 0) {
            this.mDataList.addAll(mDataList);
        }
        notifyDataSetChanged();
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
     * View references injected by ViewUtils from the ViewInject ids and cached in the row's tag.
     */
    class ViewHolder {
        @ViewInject(R.id.tv_fans_name)
        private TextView tv_fans_name;
        @ViewInject(R.id.iv_fans_header)
        private CircleImageView iv_fans_header;
        @ViewInject(R.id.iv_rankpage)
        private ImageView iv_rankpage;
        @ViewInject(R.id.iv_isornotxueba)
        private ImageView iv_isornotxueba;
        @ViewInject(R.id.bt_cancle_attent)
        private Button bt_cancle_attent;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.uc_my_fans_item, null);
            ViewUtils.inject(mHolder, convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        final MyAttations bean = mDataList.get(position);
        // The button is tagged with the bean it currently shows so an in-flight request can tell
        // whether the recycled row has since been bound to another user.
        mHolder.bt_cancle_attent.setTag(bean);
        int lev;
        // A level that does not parse as an integer falls back to 1 on even positions and 2 on odd
        // ones; for example an unparseable level at position 5 gives lev 2.
        try {
            lev = Integer.parseInt(bean.getP_level());
        } catch (Exception e) {
            if (position % 2 == 0) {
                lev = 1;
            } else {
                lev = 2;
            }
        }
        // The badge drawable level is one below the parsed level, so level "3" sets drawable level
        // 2 and the fallback values give 0 or 1.
        mHolder.iv_rankpage.getDrawable().setLevel(lev - 1);

        // 头像显示.
        String url = bean.getP_photo();
        // Spaces in the photo URL are encoded as %20 before the URL goes through
        // StringUtil.BigConvertSmall and is loaded.
        String cor = url.replaceAll(" ", "%20");
        bitmapUtils.display(mHolder.iv_fans_header, StringUtil.BigConvertSmall(cor));

        // A p_attr of 1 means the user is already followed, so the button offers cancelling; any
        // other value offers following.
        if (bean.getP_attr() == 1) {
            mHolder.bt_cancle_attent.setText(R.string.cannel_attation);
            mHolder.bt_cancle_attent.setCompoundDrawables(drawable, null,
                    null, null);
        } else {
            mHolder.bt_cancle_attent.setText(R.string.add_attation);
            mHolder.bt_cancle_attent.setCompoundDrawables(drawable2, null,
                    null, null);
        }
        mHolder.tv_fans_name.setText(bean.getP_alias());
        mHolder.iv_fans_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile opens only when the bean has a non-empty user id.
                if (!StringUtil.empty(bean.getP_uId())) {
                    otherOnclick(bean.getP_uId());
                }
            }
        });
        mHolder.bt_cancle_attent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No request is sent while offline; hasInternetConnected has already shown the
                // toast.
                if (hasInternetConnected()) {
                    addOrCancleAttaion(bean.getP_uId(), view, position);
                }
            }
        });
        return convertView;
    }

    // 点击他人头像后进入该用户的主页
    private void otherOnclick(String otherMid) {
        Intent intent = new Intent(context, OtherQAActivity.class);
        intent.putExtra("other_m_id", otherMid + "");
        context.startActivity(intent);
    }

    /**
     * 添加或者取消关注方法； 发生错误显示操作失败。
     */
    private void addOrCancleAttaion(String otherMid, final View view,
                                    final int position) {
        // The bean is read by the bound position so the reply updates that user's entry even if
        // the row is reused meanwhile.
        final MyAttations bean = (MyAttations) mDataList.get(position);
        // The button stays disabled until a reply arrives, so it cannot send a second request for
        // the same tap.
        view.setClickable(false);
        view.setEnabled(false);
        String text = ((Button) view).getText() + "";
        int typeTo = 0;
        // The direction is taken from the button label: the cancel label sends type 1 (unfollow),
        // anything else sends type 0 (follow). Events are logged only for unfollow on the follows
        // list and follow on the fans list.
        if (text.equals(context.getString(R.string.cannel_attation))) {
            typeTo = 1;
            if (!isFans) {
                StatService.onEvent(context, "myAtten_cancel_attention_id", "我的关注-取消关注");
            }
        } else {
            typeTo = 0;
            if (isFans) {
                StatService.onEvent(context, "myFans_add_attention_id", "我的粉丝-添加关注");
            }
        }
        // Copied into a final local so the callback knows which action was requested.
        final int current = typeTo;

        HttpUtils httpTools = HttpUtils.getInstance();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", otherMid + "");
        params.addBodyParameter("type", typeTo + "");
        // 0表示关注，1表示取消关注
        httpTools.send(HttpRequest.HttpMethod.POST, "http://service.example/Iteration/User/AttentUser",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        CustomToast.showToast(context,R.string.fail_operation, Toast.LENGTH_SHORT );
                        view.setClickable(true);
                        view.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                            // The rest of the handling, including re-enabling the button, runs
                            // only when validateSession accepts the response.
                            if (context.validateSession(responseInfo.result)) {
                                String status;
                                try {
                                    JSONObject ob = new JSONObject(responseInfo.result);
                                    status = ob.getString("status");
                                } catch (JSONException e) {
                                    CustomToast.showToast(context,R.string.fail_operation, Toast.LENGTH_SHORT );
                                    view.setClickable(true);
                                    view.setEnabled(true);
                                    return;
                                }
                                // Any status other than "1-001" shows the failure toast and leaves
                                // the bean's follow flag unchanged.
                                if (status.equals("1-001")) {
                                    Button btn = ((Button) view);
                                    // The bean is updated either way, but the label and icon
                                    // change only if the button still belongs to this bean;
                                    // otherwise the next getView draws it from the updated p_attr.
                                    boolean sameRow = btn.getTag() == bean;
                                    if (current == 0) {
                                        bean.setP_attr(1);
                                        CustomToast.showToast(context, R.string.has_add_att, Toast.LENGTH_SHORT);
                                        if (sameRow) {
                                            btn.setText(R.string.cannel_attation);
                                            btn.setCompoundDrawables(drawable, null,
                                                    null, null);
                                        }
                                    } else {
                                        bean.setP_attr(0);
                                        if (sameRow) {
                                            btn.setText(R.string.add_attation);
                                            btn.setCompoundDrawables(drawable2, null,
                                                    null, null);
                                        }
                                        CustomToast.showToast(context,R.string.has_cannel_att, Toast.LENGTH_SHORT );
                                    }
                                } else {
                                    CustomToast.showToast(context,R.string.fail_operation, Toast.LENGTH_SHORT );
                                }
                                // Re-enabled after both success and a rejected status.
                                view.setClickable(true);
                                view.setEnabled(true);
                            }
                    }
                });
    }
}
