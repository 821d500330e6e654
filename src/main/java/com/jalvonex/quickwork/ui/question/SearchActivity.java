/*
 * A question search screen with a text field, a clear icon, a button that either cancels or
 * searches, and a result list. The text watcher keeps the button's label and tag in step with
 * whether the field has text, and the click listener reads that tag to choose between finishing
 * and running a MySearchTask. The task shows the shared loading dialog, then on the UI thread
 * appends entries to itemLists and refreshes MySearchItemAdapter, which reads that same list for
 * its rows.
 */
package com.jalvonex.quickwork.ui.question;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.view.LodingDialog;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends ActivitySupport {

    private ListView lv_search;
    private EditText search_et_alternick;
    private ImageView search_delete;
    private Button search_btn_commit;
    private LinearLayout search_ll_nodata;

    /**
     * Created in initData and shared by the adapter, which takes its size as the row count, and by
     * the search task, which appends to it.
     */
    private List<String> itemLists;

    private MySearchItemAdapter mSAdapter;

    private LodingDialog mLDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.questions_search);
        initViews();
        initData();
    }

    private void initViews() {
        lv_search = (ListView) findViewById(R.id.lv_search);
        search_et_alternick = (EditText) findViewById(R.id.search_et_alternick);
        search_delete = (ImageView) findViewById(R.id.search_delete);
        search_btn_commit = (Button) findViewById(R.id.search_btn_commit);
        search_ll_nodata = (LinearLayout) findViewById(R.id.search_ll_nodata);
        // A single dialog instance is reused by every search task.
        mLDialog = LodingDialog.createDialog(SearchActivity.this);

        search_btn_commit.setOnClickListener(listener);
        search_delete.setOnClickListener(listener);
        search_et_alternick.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence mEdit, int arg1, int arg2, int arg3) {
                // Tag 1 marks search mode and tag 0 marks cancel mode, and the click listener
                // parses this tag back to an int. Empty text also hides the clear icon.
                if (mEdit != null && mEdit.length() > 0) {
                    search_delete.setVisibility(View.VISIBLE);
                    search_btn_commit.setText(R.string.search);
                    search_btn_commit.setTag(1);
                } else {
                    search_delete.setVisibility(View.GONE);
                    search_btn_commit.setText(R.string.cancel);
                    search_btn_commit.setTag(0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

    }

    private void initData() {
        itemLists = new ArrayList<String>();
        mSAdapter = new MySearchItemAdapter(this);
        lv_search.setAdapter(mSAdapter);
    }

    /**
     * Shared by the commit button and the clear icon and dispatched on the view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.search_btn_commit:
                // The tag is stored as an Integer and read back through its string form.
                int tag = Integer.valueOf(search_btn_commit.getTag().toString());
                if (tag == 0) {
                    finish();
                } else {
                    MySearchTask task = new MySearchTask();
                    task.execute("");
                }
                break;
            case R.id.search_delete:
                // Clearing the field fires the text watcher, which turns the button back into
                // cancel and hides this icon.
                search_et_alternick.setText("");
                break;
            }
        }
    };

    /**
     * Count and items come straight from itemLists, so notifyDataSetChanged must follow any change
     * to that list.
     */
    private class MySearchItemAdapter extends BaseAdapter {
        private Context context;

        public MySearchItemAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return itemLists.size();
        }

        @Override
        public Object getItem(int position) {
            return itemLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // A ViewHolder is inflated and injected only for new rows; recycled rows reuse the
            // holder stored in the view's tag.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.search_list_item, null);
                ViewUtils.inject(mHolder, convertView);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            // Every row shows the same fixed classification, content and count, whatever its
            // position.
            mHolder.item_tv_classify.setText("小学数学");
            mHolder.item_tv_content.setText("1+1=2？");
            mHolder.item_tv_discussnum.setText("1");
            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.item_iv_topic)
            public ImageView item_iv_topic;
            @ViewInject(R.id.item_tv_classify)
            public TextView item_tv_classify;
            @ViewInject(R.id.item_tv_content)
            public TextView item_tv_content;
            @ViewInject(R.id.item_tv_discussnum)
            public TextView item_tv_discussnum;
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, so the dialog and the list changes
     * happen there. The search argument is "", and doInBackground returns null without reading it.
     */
    class MySearchTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Each run appends two more entries rather than replacing the list, so repeated
            // searches grow it by two every time.
            mLDialog.dismiss();
            //示例
            itemLists.add("1");
            itemLists.add("2");
            mSAdapter.notifyDataSetChanged();

        }
    }

}
