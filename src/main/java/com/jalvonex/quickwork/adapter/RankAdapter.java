/*
 * Lists ranking entries, each showing a photo, a name, a count and a rank number that starts at 4.
 * The type given at construction picks the row layout and which analytics event a tap logs.
 * Tapping another user's entry opens that user's profile.
 */
package com.jalvonex.quickwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.RankBean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.ui.user.OtherQAActivity;
import com.jalvonex.quickwork.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜Adapter
 */
public class RankAdapter extends BaseAdapter {

    private Context context;
    private List<RankBean> mDataList;

    /**
     * Supplied by the caller, so its loading and failure placeholders are whatever the caller
     * configured.
     */
    private BitmapUtils bitmapUtils;
    /**
     * 2 selects the answer row layout and any other value the adopt layout, while taps log the
     * adopt event only for 1; so 2 and 1 do not line up with the same branches in both places.
     */
    private int type;
    /**
     * Compared against each entry's id so the current user's own entry does not open a profile; a
     * null user makes every tap do nothing.
     */
    private User user;

    public RankAdapter(Context context, BitmapUtils bitmapUtils, int type, User user) {
        this.context = context;
        this.bitmapUtils = bitmapUtils;
        this.type = type;
        this.user = user;
        mDataList = new ArrayList<>();
    }

    /**
     * Appends every entry without filtering or removing duplicates, then redraws.
     */
    public void add(List<RankBean> mDataList) {
        this.mDataList.addAll(mDataList);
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // Rows are inflated only when nothing is recycled; because type is fixed at construction,
        // a recycled view always has the matching layout and holder.
        if (convertView == null) {
            mHolder = new ViewHolder();
            if (type == 2) {
                convertView = LayoutInflater.from(context).inflate(R.layout.discover_answer_item, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.discover_adopt_item, null);
            }
            ViewUtils.inject(mHolder, convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        final RankBean rankBean = mDataList.get(position);
        // The photo URL goes through replaceSpace and then BigConvertSmall.
        bitmapUtils.display(mHolder.ranking_iv_header, StringUtil.BigConvertSmall(StringUtil.replaceSpace(rankBean.getP_photo())));

        // A new listener is set on each bind so it holds this position's entry, not the one the
        // recycled view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rankBean != null && user != null) {
                    // A tap on the current user's own entry or on one with a null id does
                    // nothing. An entry with an empty id logs the event but opens no profile.
                    if (rankBean.getP_id() != null && !rankBean.getP_id().equals(user.getUserId())) {
                        // Type 1 logs the adopt-star event; every other type logs the helper
                        // event.
                        if (type == 1) {
                            StatService.onEvent(context, "adopt_start_headPic_id",
                                    "采纳之星-头像");
                        } else {
                            StatService.onEvent(context, "help_start_headPic_id",
                                    "乐帮达人-头像");
                        }
                        Intent intent = new Intent(context, OtherQAActivity.class);
                        intent.putExtra("other_m_id", rankBean.getP_id());
                        if (!StringUtil.isEmpty(rankBean.getP_id())) {
                            context.startActivity(intent);
                        }
                    }
                }
            }
        });

        // The count is an int, so it is turned into text before it is set.
        mHolder.ranking_tv_accpet.setText(rankBean.getP_count() + "");
        mHolder.ranking_tv_name.setText(rankBean.getP_alias());
        // Numbering starts at 4: position 0 shows "4" and position 5 shows "9".
        mHolder.ranking_tv_num.setText((position + 4) + "");

        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.ranking_tv_num)
        private TextView ranking_tv_num;
        @ViewInject(R.id.ranking_iv_header)
        private ImageView ranking_iv_header;
        @ViewInject(R.id.ranking_tv_name)
        private TextView ranking_tv_name;
        @ViewInject(R.id.ranking_tv_accpet)
        private TextView ranking_tv_accpet;
    }
}
