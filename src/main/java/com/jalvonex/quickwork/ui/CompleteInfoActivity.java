/*
 * Collects a school grade plus either a school-system choice or an arts/science track for a user
 * whose nickname, QQ open id and photo URL arrive as extras in the launching intent, then
 * registers that user with a server and signs them in locally. Tapping a grade cell records an
 * inclass code and swaps which of the two option rows is shown. The header button checks that the
 * row matching the grade was answered before starting RegistTask. On a success status the task
 * stores the account through UserConfigManager, marks it current, puts it on MainApplication and
 * opens MainActivity; reUser carries every choice between taps.
 */
package com.jalvonex.quickwork.ui;

import com.jalvonex.quickwork.config.Constant;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.LoginUser;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.DES;
import com.jalvonex.quickwork.util.DeviceUtil;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.LodingDialog;

import java.io.InputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class CompleteInfoActivity extends ActivitySupport implements AdapterView.OnItemClickListener,
        View.OnClickListener, View.OnFocusChangeListener {
    protected static final String TAG = "CompleteInfoActivity";
    /**
     * Index order matters: positions 0–5 are primary grades, 6–8 junior grades and 9–11 senior
     * grades, and onClick turns a position into an inclass code by these ranges.
     */
    private static final String[] gradenames = new String[] { "一年级", "二年级", "三年级",
            "四年级", "五年级", "六年级", "七年级", "八年级", "九年级", "高一", "高二", "高三" };
    @ViewInject(R.id.ll_xue_zhi)
    private LinearLayout ll_xue_zhi;
    @ViewInject(R.id.ll_wen_li)
    private LinearLayout ll_wen_li;
    @ViewInject(R.id.header_tv_title)
    private TextView header_tv_title;

    @ViewInject(R.id.header_btn_ok)
    private Button regist_complete;

    @ViewInject(R.id.ll_container)
    private LinearLayout ll_container;

    @ViewInject(R.id.header_tv_back)
    private TextView header_tv_back;
    @ViewInject(R.id.gv_grade_item)
    private GridView gv_grade_item;

    @ViewInject(R.id.sixandthree)
    private TextView sixandthree;
    @ViewInject(R.id.fiveandfour)
    private TextView fiveandfour;
    @ViewInject(R.id.tv_year_item)
    private TextView tv_year_item;
    @ViewInject(R.id.tv_li_ke)
    private TextView tv_li_ke;
    @ViewInject(R.id.tv_wen_ke)
    private TextView tv_wen_ke;
    @ViewInject(R.id.tv_bu_fen)
    private TextView tv_bu_fen;

    /**
     * Reused for every navigation this screen starts: back to LoginActivity, or on to MainActivity
     * after registering.
     */
    private Intent intent;
    private UserConfigManager dao;
    public GridViewAdapter1 gridadapter1;
    private RegistTask registtask;
    private LodingDialog loadingDialog;

    /**
     * Holds the choices made so far; edu and wenli use 3 to mean not chosen, and inclass stays
     * null until a grade cell is tapped.
     */
    private User reUser;
    private Intent recIntent;

    private TelephonyManager tm;

    /**
     * Six-digit password generated in init, sent as the pwd field and also kept in reUser.
     */
    private String psw;

    private String nickname;

    private MainApplication app;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.regist_complete_info);

        ViewUtils.inject(this);

        app = getMainApplication();
        dao = UserConfigManager.getInstance(this);
        // 3 表示学制/文理尚未选择
        reUser = new User();
        reUser.setEdu(3);
        reUser.setWenli(3);
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        gridadapter1 = new GridViewAdapter1();
        gv_grade_item.setAdapter(gridadapter1);

        init();
    }

    private void init() {
        loadingDialog = LodingDialog.createDialog(this);
        DeviceUtil deutil = new DeviceUtil(this);
        String id = deutil.getRegistId();
        // This device id is later sent to the server as the seed field.
        reUser.setDeviceID(id);

        recIntent = getIntent();
        // 随机生成六位数密码
        Random ra = new SecureRandom();
        int x = 0;
        // nextInt(999999) yields 0 to 999998, and draws repeat while the value is 99999 or less,
        // so the password is always 100000 to 999998, six digits; for example a draw of 42 is
        // rejected and 512734 is kept.
        do {
            x = ra.nextInt(999999);
        } while (x <= 99999);
        psw = x + "";
        reUser.setPassword(psw);

        header_tv_title.setText(getResources().getString(R.string.regist_complete_info));
        gv_grade_item.setOnItemClickListener(this);
        regist_complete.setVisibility(View.VISIBLE);
        regist_complete.setText(getResources().getString(R.string.complite));
        regist_complete.setOnClickListener(this);
        header_tv_back.setOnClickListener(this);

        sixandthree.setOnClickListener(this);
        fiveandfour.setOnClickListener(this);
        tv_li_ke.setOnClickListener(this);
        tv_wen_ke.setOnClickListener(this);
        tv_bu_fen.setOnClickListener(this);

        // Touching blank space moves focus onto the container so any focused input loses it, and
        // the keyboard is hidden.
        ll_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ll_container.setFocusable(true);
                ll_container.setFocusableInTouchMode(true);
                ll_container.requestFocus();
                closeInput();
                // Returning false leaves the touch unconsumed so child views still receive it.
                return false;
            }
        });
    }

    /**
     * Grade grid adapter; each cell shows one entry of gradenames and stores its index in the text
     * view tag.
     */
    private class GridViewAdapter1 extends BaseAdapter {

        @Override
        public int getCount() {
            return gradenames.length;
        }

        @Override
        public Object getItem(int position) {
            // No item object is exposed; onClick reads the grade index from the tag instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call and convertView is not reused; each cell gets
            // the activity as its click listener, so grade taps reach the default branch of
            // onClick.
            View view = View.inflate(CompleteInfoActivity.this, R.layout.regist_tv_gridview_item,
                    null);
            TextView tv = (TextView) view.findViewById(R.id.textitem);
            // Read back in onClick as an Integer to pick the inclass code.
            tv.setTag(position);
            tv.setText(gradenames[position]);
            view.setOnClickListener(CompleteInfoActivity.this);
            return view;
        }
    }

    /**
     * Grade taps are handled in onClick, since every cell carries its own click listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard before any click is handled.
        closeInput();

        switch (v.getId()) {
            case R.id.header_tv_back:
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.header_btn_ok:
                // Submission needs a grade, and then the option that grade requires: a school
                // system for primary and junior grades, an arts/science track for senior grades.
                if (reUser.getInclass() == null) {
                    CustomToast.showToast(this, "请选择年级", 0);
                } else {
                    // Substring test on the code, e.g. "c2" is found in the first string so an
                    // unset edu (3) blocks submission, while "g1" is only found in the second.
                    if ("x1x2x3x4x5x6c1c2c3".contains(reUser.getInclass()) && reUser.getEdu() == 3) {
                        CustomToast.showToast(this, "请选择学制", 0);
                    } else if ("g1g2g3".contains(reUser.getInclass()) && reUser.getWenli() == 3) {
                        CustomToast.showToast(this, "请选择文理", 0);
                    } else {
                        StatService.onEvent(this, "login_QQRegister_commit_id", "登录页-QQ注册完成");
                        postData();
                    }
                }

                break;
            case R.id.sixandthree:
                clearBg();
                // 0 marks the six-three system and 1 the five-four system; clearBg first removes
                // the other option's highlight.
                reUser.setEdu(0);
                sixandthree.setBackgroundColor(getResources().getColor(R.color.nav_bg));
                sixandthree.setTextColor(Color.WHITE);
                break;
            case R.id.fiveandfour:
                clearBg();
                reUser.setEdu(1);
                fiveandfour.setBackgroundColor(getResources().getColor(R.color.nav_bg));
                fiveandfour.setTextColor(Color.WHITE);
                break;

            case R.id.tv_li_ke:
                clearWenLiBg();
                // Track values are 0, 1 and 2 for the three buttons; clearWenLiBg resets all three
                // before one is highlighted.
                reUser.setWenli(0);
                tv_li_ke.setBackgroundColor(getResources().getColor(R.color.nav_bg));
                tv_li_ke.setTextColor(Color.WHITE);
                break;
            case R.id.tv_wen_ke:
                clearWenLiBg();
                reUser.setWenli(1);
                tv_wen_ke.setBackgroundColor(getResources().getColor(R.color.nav_bg));
                tv_wen_ke.setTextColor(Color.WHITE);
                break;
            case R.id.tv_bu_fen:
                clearWenLiBg();
                reUser.setWenli(2);
                tv_bu_fen.setBackgroundColor(getResources().getColor(R.color.nav_bg));
                tv_bu_fen.setTextColor(Color.WHITE);
                break;
            default:
                // Any clicked view whose id is not listed above lands here; the cast assumes a
                // RelativeLayout whose first child is the tagged TextView, which is how grid cells
                // are laid out.
                RelativeLayout ra = (RelativeLayout) v;
                TextView tv = (TextView) ra.getChildAt(0);
                // This resets the highlight on the grade cells that are currently children of the
                // grid, through gv_grade_item.getChildAt.
                for (int i = 0; i < gv_grade_item.getChildCount(); i++) {
                    RelativeLayout rt = (RelativeLayout) gv_grade_item.getChildAt(i);
                    TextView tv1 = (TextView) rt.getChildAt(0);
                    tv1.setTextColor(Color.parseColor("#5f6065"));
                    rt.setBackgroundColor(Color.WHITE);
                }
                v.setBackgroundColor(getResources().getColor(R.color.nav_bg));
                tv.setTextColor(Color.WHITE);
                int inclass = (Integer) tv.getTag();
                // Maps position to code: position 4 gives "x5", position 7 gives "c2" (7 − 5),
                // position 10 gives "g2" (10 − 8).
                if (inclass < 6) {
                    clearWenLiBg();
                    // A track does not apply to primary grades, so any earlier track choice is
                    // cleared while a school-system choice is kept.
                    reUser.setWenli(3);
                    tv_year_item.setText("学制");
                    ll_xue_zhi.setVisibility(View.VISIBLE);
                    ll_wen_li.setVisibility(View.GONE);
                    reUser.setInclass("x" + (inclass + 1));
                } else if (inclass >= 6 && inclass < 9) {
                    clearWenLiBg();
                    reUser.setWenli(3);
                    tv_year_item.setText("学制");
                    ll_xue_zhi.setVisibility(View.VISIBLE);
                    ll_wen_li.setVisibility(View.GONE);
                    reUser.setInclass("c" + (inclass - 5));
                } else if (inclass >= 9) {
                    clearBg();
                    // A school system does not apply to senior grades, so it is reset to 3 and its
                    // highlight removed.
                    reUser.setEdu(3);
                    tv_year_item.setText("文理");
                    ll_xue_zhi.setVisibility(View.GONE);
                    ll_wen_li.setVisibility(View.VISIBLE);
                    reUser.setInclass("g" + (inclass - 8));
                }
                break;
        }

    }

    /**
     * Restores both school-system options to the unselected look; callers set reUser.edu
     * themselves.
     */
    private void clearBg() {
        sixandthree.setTextColor(Color.parseColor("#5f6065"));
        fiveandfour.setTextColor(Color.parseColor("#5f6065"));
        sixandthree.setBackgroundDrawable(getResources().getDrawable(R.drawable.textborder));
        fiveandfour.setBackgroundDrawable(getResources().getDrawable(R.drawable.textborder));
    }

    private void clearWenLiBg() {
        tv_li_ke.setTextColor(Color.parseColor("#5f6065"));
        tv_wen_ke.setTextColor(Color.parseColor("#5f6065"));
        tv_bu_fen.setTextColor(Color.parseColor("#5f6065"));
        tv_li_ke.setBackgroundDrawable(getResources().getDrawable(R.drawable.textborder));
        tv_wen_ke.setBackgroundDrawable(getResources().getDrawable(R.drawable.textborder));
        tv_bu_fen.setBackgroundDrawable(getResources().getDrawable(R.drawable.textborder));
    }

    /**
     * Does nothing when offline; a running task is cancelled first, and a cancelled AsyncTask gets
     * onCancelled instead of onPostExecute, so only the newest result is handled.
     */
    private void postData() {
        if (hasInternetConnected()) {
            if (registtask != null) {
                registtask.cancel(true);
            }
            registtask = new RegistTask();
            registtask.execute();
        }
    }

    class RegistTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
            // Cancelling the dialog also cancels the request and clears the reference so postData
            // can start again.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (registtask != null) {
                        registtask.cancel(true);
                    }
                    registtask = null;
                    loadingDialog.dismiss();
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            // Form fields for the registration request; the nickname, QQ open id and photo URL
            // come from the launching intent's extras.
            Map<String, String> params2 = new HashMap<String, String>();
            params2.put("alias", recIntent.getStringExtra("nickname"));
            params2.put("pwd", psw);
            params2.put("inclass", reUser.getInclass());
            // An unset choice (3) is sent as 0, and the same mapping is applied when storing
            // locally.
            params2.put("edu", "" + (reUser.getEdu() == 3 ? 0 : reUser.getEdu()));
            params2.put("wenli", "" + (reUser.getWenli() == 3 ? 0 : reUser.getWenli()));
            params2.put("seed", (reUser.getDeviceID()));
            params2.put("openId", recIntent.getStringExtra("qqopenid"));
            params2.put("photo", recIntent.getStringExtra("figureurl_qq_2"));

            String registurl = "https://user.app.example/Account/RegistApps";
            HttpResponse response = HttpUtils.getInstance().sendLogin(registurl, params2, false);

            String xml = null;
            // Only a 200 response's body is read; any other status, a null response or a read
            // failure leaves the result null, which onPostExecute shows as a network error.
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                try {
                    InputStream content = entity.getContent();
                    xml = StringUtil.readStream(content);
                } catch (Exception e) {
                    LogUtil.i(TAG, "解析网络出错");
                    e.printStackTrace();
                    LogUtil.e(TAG, "Exception", e);
                    LogUtil.saveLog("BUG反馈_", e);
                }
            }
            return xml;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread; the reference is cleared so a later submit starts a fresh
            // task.
            loadingDialog.dismiss();
            registtask = null;
            if (result != null) {
                try {
                    JSONObject jsonobj = new JSONObject(result);
                    String status = jsonobj.getString("status");
                    // "1-001" is the success status; any other status is turned into a message by
                    // ErrorCode2Msg.
                    if ("1-001".equals(status)) {
                        String jsonvalue = jsonobj.getString("result");
                        Gson gson = new Gson();
                        LoginUser user2 = gson.fromJson(jsonvalue, LoginUser.class);
                        String P_id = user2.getP_id();
                        String P_alias = user2.getP_alias();
                        String P_photo = user2.getP_photo();

                        // The value stored locally is the generated password passed through
                        // DES.authcode in DECODE mode with Constant.DES_KEY.
                        DES des = DES.getInstance(Constant.DES_KEY);
                        String psw = des.authcode(reUser.getPassword(), "DECODE",
                                Constant.DES_KEY);

                        // Saves the new account using the server's id, alias and photo together
                        // with the local grade, school system and track, with the current time in
                        // milliseconds as a string.
                        dao.add(P_id, psw, P_alias, 1, "0", reUser.getInclass(), 
                                (reUser.getEdu() == 3 ? 0 : reUser.getEdu()), 
                                (reUser.getWenli() == 3 ? 0 : reUser.getWenli()), P_photo, "" + System.currentTimeMillis(), "",
                                0, 0, "");//插入数据库
                        dao.alterCurrentUser(P_id);// 把当前用户设置为登录用户

                        // Reads back the user just marked current so the application-wide user
                        // matches the stored record.
                        User user = dao.queryByisCurrent();// 查询当前用户

                        CustomToast.showToast(CompleteInfoActivity.this, "注册成功", 0);
                        app.setUser(user);//把用户信息保存在全局中
                        // 跳转到主页面
                        intent = new Intent(CompleteInfoActivity.this, MainActivity.class);
                        intent.putExtra("FRAG_WHICH", 0);
                        intent.putExtra("login", true);
                        startActivity(intent);
                        finish();
                    } else {
                        CustomToast.showToast(CompleteInfoActivity.this, ErrorCode2Msg.getRegistError(status),
                                0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "Exception", e);
                    LogUtil.saveLog("BUG反馈_", e);
                    LogUtil.i(TAG, "网络错误");
                    CustomToast.showToast(CompleteInfoActivity.this, R.string.server_net_error, 0);
                }
            } else {
                CustomToast.showToast(CompleteInfoActivity.this, R.string.server_net_error, 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leads to LoginActivity and closes this screen, as the header back button does.
        intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Cancels a running request so its result is not delivered to a destroyed activity.
        if (registtask != null) {
            registtask.cancel(true);
        }
        registtask = null;
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Moves the hint into the tag while the field has focus and restores it on focus loss;
        // restoring relies on an earlier focus gain having stored the hint.
        EditText textView = (EditText) v;
        if (hasFocus) {
            String hint = textView.getHint().toString();
            textView.setTag(hint);
            textView.setHint("");
        } else {
            String hint = textView.getTag().toString();
            textView.setHint(hint);
        }
    }
}
