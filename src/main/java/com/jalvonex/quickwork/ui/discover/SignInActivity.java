/*
 * Runs the daily check-in screen. On creation it reads the current user's cached check-in record
 * from the local store to seed the progress bar. If a network connection is available, it starts
 * two background requests: one for the check-in stats and one for recent check-in entries. Stats
 * responses fill the range labels, a percentage progress bar and a bubble placed over the bar, and
 * they are also written back to the local store. Submitting a non-empty note posts it; on success
 * the code records a user-plus-day key in preferences, refetches the stats and prepends a local
 * entry to the list. The issign flag set by the click tells setview whether to animate the hiding
 * of the sign-in area, and the handler then resizes the list in two timed steps.
 */
package com.jalvonex.quickwork.ui.discover;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.SignDairy;
import com.jalvonex.quickwork.bean.SignInBean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.ErrorCode2Msg;
import com.jalvonex.quickwork.manager.SignInManager;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.settings.HelpActivity;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.DateUtil;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.SharePreferenceUtil;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.LodingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
@SuppressLint({ "ShowToast", "UseSparseArrays", "HandlerLeak" })
public class SignInActivity extends ActivitySupport implements View.OnClickListener,View.OnFocusChangeListener
{
	@ViewInject(R.id.header_tv_back)
	private TextView header_tv_back;
	@ViewInject(R.id.header_tv_title)
	private TextView header_tv_title;
	@ViewInject(R.id.header_btn_ok)
	private ImageView header_btn_ok;
	@ViewInject(R.id.tv_totalsign)
	private TextView tv_totalsign;
	@ViewInject(R.id.tv_min)
	private TextView tv_min;
	@ViewInject(R.id.tv_max)
	private TextView tv_max;
	// Span in days between the current and next range bounds. It stays at 100 until stats arrive
	// and is the divisor when setview converts days into a pixel offset for the bubble.
	private double max=100;
	@ViewInject(R.id.tv_hassign_pop)
	private TextView tv_hassign_pop;
	@ViewInject(R.id.tv_hassign)
	private TextView tv_hassign;
	@ViewInject(R.id.tv_tosign_day)
	private TextView tv_tosign_day;
	@ViewInject(R.id.tv_award_bean)
	private TextView tv_award_bean;
	@ViewInject(R.id.tv_sign_commit)
	private TextView tv_sign_commit;
	@ViewInject(R.id.framelayout_user_level)
	private ProgressBar progressBar_user_level;
	@ViewInject(R.id.et_notepad)
	private EditText et_notepad;
	@ViewInject(R.id.lv_signrecord)
	private ListView lv_signrecord;
	@ViewInject(R.id.ll_container)
	private LinearLayout ll_container;
	@ViewInject(R.id.ll_sign_container)
	private LinearLayout ll_sign_container;
	@ViewInject(R.id.ll_sign_container1)
	private LinearLayout ll_sign_container1;
	@ViewInject(R.id.rl_sign_box)
	private RelativeLayout rl_sign_box;
	
	// Read directly by DairyAdapter on every call. GetSignDiary replaces it wholesale, and
	// SignTask inserts new entries at index 0.
	private List<SignDairy> dairylist;
	public static final String TAG="SignInActivity";
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
	// False while a SignTask is in flight. It is cleared in onPreExecute and restored in
	// onPostExecute; a click while it is false only shows a toast.
	private boolean sign_commit_click=true;
	private Intent intent;
	private SharePreferenceUtil sputil;
	private SignInManager signindao;
	private LodingDialog lodingDialog;
	private UserConfigManager dao;
	private GetSingInfoTask getsigntask;
	private SignTask signtask;
	private GetSignDiary getdiarytask;
	private DairyAdapter adapter;
	
	private View view;
	// Set true by the submit click and read by setview when the server reports a completed
	// check-in, to choose the animated hide over a plain one. setview resets it to false
	// afterwards.
	private boolean issign;
	private Integer minsign;
	// Days signed above the current range's lower bound, used as the bar position and bubble
	// offset.
	private double level;
	private WindowManager wm;
	// Last known signed-day count, shown as the bubble's text.
	private int singeddays;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_signin);
		ViewUtils.inject(this);
		initdata();
		initview();
	}

	// When there is no current user, no user id or no cached record, max and level keep their
	// defaults of 100 and 0. Both tasks are started only when online and only if they have not
	// already been created.
	private void initdata() 
	{
		sputil=new SharePreferenceUtil(SignInActivity.this);
		signindao=SignInManager.getInstance(SignInActivity.this);
		dairylist=new ArrayList<SignDairy>();
		wm=(WindowManager)getSystemService(WINDOW_SERVICE);
		//数据库数据初始化
		dao=UserConfigManager.getInstance(this);
		User user=dao.queryByisCurrent();
		if(user!=null)
		{
			String userId=user.getUserId();
			if(userId!=null)
			{
				if(signindao.query(userId)!=null)
				{
					minsign=signindao.query(userId).getRangmin();
					// A missing lower bound counts as 0, so the subtraction below never unboxes
					// null. Example: hassign 12 with rangmin 10 gives level 2.
					if(minsign==null)
					{
						minsign=0;
					}
					level=signindao.query(userId).getHassign()-minsign;
				}
			}
		}
		adapter=new DairyAdapter();
		if(hasInternetConnected())
		{
			if(getsigntask==null)
			{
				getsigntask=new GetSingInfoTask();
				getsigntask.execute();
			}
			if(getdiarytask==null)
			{
				getdiarytask=new GetSignDiary();
				getdiarytask.execute();
			}
		}
	}
	@Override
	@SuppressLint("NewApi")
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		//此处为了获取progressbar实际的left距离来设置textview上popwindow的位置
		try 
		{
			// Reads the record that GetSingInfoTask saved. P_issign is passed as null so the hide
			// and animation branch is skipped, and any failure, such as no current user, is
			// silently ignored.
			SignInBean info=signindao.query(dao.queryByisCurrent().getUserId());
			if(info!=null)
			{
				setview(info.getRangmin(), info.getRangmax(), info.getHassign(), info.getAwardnum(), info.getAllsign(), null);
			}
		} catch (Exception e)
		{
			
		}
		super.onWindowFocusChanged(hasFocus);
	}
	@SuppressLint("UseValueOf")
	private void setview(Integer P_cur, Integer P_next, Integer P_sday, Integer P_ncount, Integer P_totalct,Integer P_issign)
	{
		if(P_issign!=null)
		{
			// The server reports today's check-in as done. After a submit from this screen, the
			// second container takes the first one's height and replaces it, a slide-out plays,
			// and handler message 0 follows after 1000 ms; otherwise the area is simply hidden.
			if(1==P_issign)
			{
				if(issign)
				{
					int tempheight=ll_sign_container.getHeight();
					ViewGroup.LayoutParams lp=ll_sign_container1.getLayoutParams();
					lp.height=tempheight;
					ll_sign_container1.setLayoutParams(lp);
					ll_sign_container.setVisibility(View.GONE);
					ll_sign_container1.setVisibility(View.VISIBLE);
					ll_sign_container.startAnimation(new AnimationUtils().loadAnimation(this, R.anim.sign_push_right_out));
					handler.sendEmptyMessageDelayed(0, 1000);
				}
				else
				{
					ll_sign_container.setVisibility(View.GONE);
				}
				issign=false;
			}
		}
		if(P_cur!=null)
		{
			tv_min.setText(P_cur+"天");
		}
		if(P_next!=null)
		{
			tv_max.setText(P_next+"天");
		}
		if(P_sday!=null)
		{
			tv_hassign.setText(P_sday+"");
		}
		if(P_next!=null&&P_sday!=null)
		{
			tv_tosign_day.setText((P_next-P_sday)+"");
		}
		if(P_ncount!=null)
		{
			tv_award_bean.setText(P_ncount+"");
		}
		if(P_totalct!=null)
		{
			// The total shown is one more than the value received, so P_totalct 7 displays 8.
			tv_totalsign.setText((P_totalct+1)+"");
		}
		if(P_next!=null)
		{
			if(P_cur==null)
			{
				P_cur=0;
			}
			max=P_next-P_cur;
		}
		if(P_sday!=null)
		{
			if(P_cur==null)
			{
				P_cur=0;
			}
			level=P_sday-P_cur;
		}
		if(P_sday!=null)
		{
			singeddays=P_sday;
		}
		if(P_next!=null)
		{
			// Here the bar works in percent, unlike initview, which sets the maximum to the raw
			// day span.
			progressBar_user_level.setMax(100);
		}
		if(P_sday!=null&&P_next!=0)
		{
			if(P_cur==null)
			{
				P_cur=0;
			}
			// Adding 0.0 forces floating-point division; otherwise 5/10 would truncate to 0.
			// Example: (15-10+0.0)/(20-10)*100 = 50.
			int x=new Double(((P_sday - P_cur+0.0) / (P_next - P_cur)) * 100).intValue();
			progressBar_user_level.setProgress(x);
		}
		int[]arr=new int[2];
		progressBar_user_level.getLocationOnScreen(arr);
		int width=progressBar_user_level.getWidth();
		// Converts days to pixels using the bar's on-screen left edge. Example: width 400 at x 40
		// with max 10 and level 5 gives 400/10*5 + 40 = 240.
		double value=((width+0.0)/max)*level;
		double newleft=value+arr[0];
		showSignView(singeddays+"天", (int)newleft);
	}
	//设置气泡显示的天数和位置
	public void showSignView(String days,long newleft){
		// The box width is set to twice the computed x, so 240 becomes 480. The long is cast to
		// int before doubling.
		tv_hassign_pop.setText(days);
		ViewGroup.LayoutParams signParams = rl_sign_box.getLayoutParams();
		signParams.width = (int)newleft*2;
		rl_sign_box.setLayoutParams(signParams);
	}
	@SuppressLint("NewApi")
	private void initview() 
	{
		// Matches the user-plus-day key that the tasks store after a check-in, hiding the sign-in
		// area if this user already checked in today. This requires a current user to exist.
		String curuserid=dao.queryByisCurrent().getUserId()+DateUtil.getDay(System.currentTimeMillis());
		if(curuserid.equals(sputil.getHasSign()))
			{
				ll_sign_container.setVisibility(View.GONE);
			}
		Log.i(TAG, "IN SQLATE getTAG="+dao.queryByisCurrent().getUserId()+DateUtil.getDay(System.currentTimeMillis()));
		Log.i(TAG, "IN SHAREPREFERENCE getTAG="+sputil.getHasSign());
		// Uses the raw span and level from initdata; the first stats response later switches the
		// bar to percent.
		progressBar_user_level.setMax((int)max);
		progressBar_user_level.setProgress((int)level);
		header_tv_back.setVisibility(View.VISIBLE);
		header_tv_back.setText("发现");
		header_tv_back.setOnClickListener(this);
		header_tv_title.setText("每日签到");
		header_btn_ok.setVisibility(View.VISIBLE);
		lv_signrecord.setSelector(new ColorDrawable(0));
		header_btn_ok.setOnClickListener(this);
		tv_sign_commit.setOnClickListener(this);
		lv_signrecord.setAdapter(adapter);
		et_notepad.setOnFocusChangeListener(this);
		// Touching the container pulls focus away from the note field, which triggers
		// onFocusChange to hide the keyboard and restore the hint. Returning false lets the touch
		// continue to other handlers.
		ll_container.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				ll_container.setFocusable(true);
				ll_container.setFocusableInTouchMode(true);
				ll_container.requestFocus();
				return false;
			}
		});
	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.tv_sign_commit:
			StatService.onEvent(SignInActivity.this,"signin_signin_id","签到_我要签到");
			// Set before the duplicate and empty checks, so it stays true even when no request is
			// sent.
			issign=true;
			if(!sign_commit_click){
				CustomToast.showToast(this, "正在签到,请勿重复操作", 0);
			}else {
				String content=et_notepad.getText().toString().trim();
				if("".equals(content))
				{
					CustomToast.showToast(this, "内容不能为空", 0);
				}
				else
				{
					closeInput();
					if(signtask==null)
					{
						signtask=new SignTask()
						{
						};
						signtask.execute();
					}
					else
					{
						// Any earlier task object is cancelled and replaced, so each accepted
						// click sends a new post.
						signtask.cancel(true);
						signtask=null;
						signtask=new SignTask()
						{
						};
						signtask.execute();
					}
				}
			}
			break;
		case R.id.header_tv_back:
			forceCloseInput(et_notepad);
			finish();
			break;
		case R.id.header_btn_ok:
			//增加帮助功能
			StatService.onEvent(SignInActivity.this,"signin_help_id","签到-帮助");
			intent=new Intent(SignInActivity.this, HelpActivity.class);
			intent.putExtra("FROM_WHICH", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		// Registered only on et_notepad, which makes the cast hold. On focus the hint moves into
		// the view's tag and is restored from the tag on blur. SignTask also reads this tag, so
		// focus must have been gained before either read.
		EditText tv=(EditText)v;
		if (hasFocus) 
		{
			String hint=tv.getHint().toString();
			tv.setTag(hint);
			tv.setHint("");
		} 
		else
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			String hint=tv.getTag().toString();
			tv.setHint(hint);
		}
	}
	// Reads the outer dairylist on every call, so replacing that field and calling
	// notifyDataSetChanged refreshes the rows. getItem returns the position itself and every row
	// id is 0.
	private class DairyAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return dairylist.size();
		}
		@Override
		public Object getItem(int position)
		{
			return position;
		}
		@Override
		public long getItemId(int position) 
		{
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder=null;
			if(convertView!=null)
			{
				// Recycled rows already carry their holder in the tag, which avoids repeated
				// findViewById lookups.
				holder=(ViewHolder) convertView.getTag();
			}
			else
			{
				holder=new ViewHolder();
				convertView=View.inflate(SignInActivity.this, R.layout.discover_sign_dairy_item, null);
				holder.tv_dairycontent=(TextView)convertView.findViewById(R.id.tv_dairycontent);
				holder.tv_sign_time=(TextView)convertView.findViewById(R.id.tv_sign_time);
				convertView.setTag(holder);
			}
			SignDairy dairy=dairylist.get(position);
			holder.tv_dairycontent.setText(dairy.getP_content());
			holder.tv_sign_time.setText(dairy.getP_timeF());
			return convertView;
		}
	}
	class ViewHolder
	{
		private TextView tv_dairycontent;
		private TextView tv_sign_time;
	}
	/***
	 * 计算listview的实际高度，并传入容器高度来计算最终高度
	 * @param listView
	 * @param containerhight
	 * @param top
	 * @param baseheight
	 */
	@SuppressWarnings("deprecation")
	private void setListViewHeightBasedOnChildren(ListView listView,int containerhight,int top,int baseheight) 
	{
		if(listView==null) return;
		ListAdapter listAdapter=listView.getAdapter();
		if(listAdapter==null)return;
		int totalHeight=0;
		for (int i = 0,len=listAdapter.getCount(); i < len; i++)
		{
			View listItem=listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight+=listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params=listView.getLayoutParams();
		if((totalHeight+top)<containerhight)
		{
			params.height=containerhight-top+listView.getDividerHeight()*(listAdapter.getCount()-1)+baseheight;
		}
		else
		{
			params.height=totalHeight+listView.getDividerHeight()*listAdapter.getCount()+baseheight+(listAdapter.getCount()*30);
		}
		listView.setLayoutParams(params);
	}
	private void setListViewtempHeight(ListView listView)
	{
		ViewGroup.LayoutParams params=listView.getLayoutParams();
		// Temporary oversized height that lets rows lay out before handler message 1 recomputes
		// the real height.
		params.height=2000;
		listView.setLayoutParams(params);
	}
	@Override
	public void onDestroy() 
	{
		// Pending info, list and sign requests are cancelled so their replies do not touch this
		// finished screen.
		if(signtask!=null)
		{
			signtask.cancel(true);
		}
		signtask=null;
		if(getsigntask!=null)
		{
			getsigntask.cancel(true);
		}
		getsigntask=null;
		if(getdiarytask!=null)
		{
			getdiarytask.cancel(true);
		}
		getdiarytask=null;
		if(view!=null)
		{
			// The overlay view is removed only when one has been set.
			wm.removeViewImmediate(view);
		}
		super.onDestroy();
	}
	@Override
	public void onBackPressed() 
	{
		forceCloseInput(et_notepad);
		finish();
		super.onBackPressed();
	}
	// Requests the first page of entries: minId 0 and count 5 for the current user. A response
	// body is returned only for HTTP 200; any other outcome yields null, which shows the
	// network-error toast.
	private class GetSignDiary extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params) 
		{
			Map<String, String>map=new HashMap<String, String>();
			map.put("minId", "0");//上一次最小的点评id
			map.put("count", "5");//需要数量
			map.put("userId",dao.queryByisCurrent().getUserId());//用户id
			//完成历史签到清单http请求
			String url="http://api.checkin.example/qd/Comm/GetQdList";
			HttpResponse response=HttpUtils.getInstance().sendHttpGet(url, map, false);
			if(response!=null)
			{
				if(response.getStatusLine().getStatusCode()==200)
				{
					try 
					{
						return EntityUtils.toString(response.getEntity(), "UTF-8");
					}
					catch (Exception e)
					{
						LogUtil.i(TAG,"解析网络出错");
						e.printStackTrace();
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result)
		{
			if(result!=null)
			{
				// The return value is not checked here, so parsing continues whatever the session
				// check reports.
				validateSession(result);
				JSONObject jsonobj;
				try 
				{
					jsonobj = new JSONObject(result);
					String status=jsonobj.getString("status");
					if("1-001".equals(status))
					{
						String jsonvalue=jsonobj.getString("result");
						Gson gson=new Gson();
						TypeToken<List<SignDairy>> type=new TypeToken<List<SignDairy>>(){};
						List<SignDairy> lists=gson.fromJson(jsonvalue, type.getType());
						// A null or empty list keeps the entries already shown.
						if(lists!=null&&lists.size()!=0)
						{
							dairylist=lists;
							adapter.notifyDataSetChanged();
						}
					}
					else
					{
						CustomToast.showToast(SignInActivity.this, R.string.failor_sing_dairy, 0);
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				// Runs after every parse outcome, including failure, so the list height always
				// reflects the current rows.
				refreshListviewHeight();
				super.onPostExecute(result);
			}
			else 
			{
				CustomToast.showToast(SignInActivity.this, getResources().getString(R.string.server_net_error), 0);
			}
		}
	}
	private void refreshListviewHeight() 
	{
		// Needs a finished layout; before that, the container height and screen position read as
		// zero. The status bar height is passed as the base height.
		int containerhe=ll_container.getHeight();
		int[]arr=new int[2];
		lv_signrecord.getLocationOnScreen(arr);
		int locatX=arr[1];
		setListViewHeightBasedOnChildren(lv_signrecord, containerhe, locatX, StringUtil.getStatusHeight(this));
	}
	// Fetches the user's check-in stats. The first requested key that is missing throws a
	// JSONException, and the exception is caught and logged.
	class GetSingInfoTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params) 
		{
			User user=dao.queryByisCurrent();
			Map<String, String> map=new HashMap<String, String>();
			map.put("userId", user.getUserId());
			String url="http://api.checkin.example/qd/Comm/GetQdInfo";
			HttpResponse response=HttpUtils.getInstance().sendHttpGet(url, map, false);
			if(response!=null)
			{
				if(response.getStatusLine().getStatusCode()==200)
				{
					try 
					{
						return EntityUtils.toString(response.getEntity(), "UTF-8");
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result)
		{
			// Cleared first so a later submit can start a fresh fetch without cancelling this one.
			getsigntask=null;
			if(result==null||"".equals(result))
			{
				return;
			}
			else
			{
				// 检查session是否过期
				if (!validateSession(result)) 
				{
					return;
				} else 
				{
					JSONObject jsonobj;
					try 
					{
						jsonobj = new JSONObject(result);
						String status=jsonobj.getString("status");
						if("1-001".equals(status))
						{
							String jsonresult=jsonobj.getString("result");
							JSONObject jsonvalue=new JSONObject(jsonresult);
							Integer P_cur=jsonvalue.getInt("P_cur");
							Integer P_next=jsonvalue.getInt("P_next");
							Integer P_sday=jsonvalue.getInt("P_sday");
							Integer P_ncount=jsonvalue.getInt("P_ncount");
							Integer P_totalct=jsonvalue.getInt("P_totalct");
							Integer P_issign=jsonvalue.getInt("P_issign");
							Log.i(TAG, "P_issign VALUE IN RESULT=="+P_issign);
							if(P_issign==1)
							{
								Log.i(TAG, "WHEN P_issige==1 sharepreference setTAG== "+dao.queryByisCurrent().getUserId()+DateUtil.getDay(System.currentTimeMillis()));
								// Stores the same user-plus-day key that initview compares
								// against, so reopening the screen the same day hides the sign-in
								// area.
								sputil.setHasSign(dao.queryByisCurrent().getUserId()+DateUtil.getDay(System.currentTimeMillis()));
							}
							setview(P_cur, P_next, P_sday, P_ncount, P_totalct,P_issign);
							User user=dao.queryByisCurrent();
							// Caches signed days, days remaining (P_next-P_sday), award count and
							// both range bounds. initdata and onWindowFocusChanged read this
							// record back.
							signindao.add(user.getUserId(), P_sday, P_next-P_sday, P_ncount, P_cur, P_next, P_totalct);
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}	
		}
	}
	/**
	 * 提交签到
	 */
	class SignTask extends AsyncTask<String, Integer, String>
	{
		/**
		 * Blocks repeat clicks through the flag and shows a loading dialog before the post starts.
		 */
		@Override
		protected void onPreExecute()
		{
			sign_commit_click=false;
			lodingDialog=getProgressDialog();
			lodingDialog.setTitle("正在签到...");
			lodingDialog.show();
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) 
		{
			Map<String, String> map=new HashMap<String, String>();
			// The only field posted is the trimmed note; the body sends no user id.
			map.put("content",et_notepad.getText().toString().trim());
			HttpResponse response=HttpUtils.getInstance().sendHttpPost("http://api.checkin.example/qd/Index/DailyQd", map, false);
			if(response!=null)
			{
				if(response.getStatusLine().getStatusCode()==200)
				{
					try 
					{
						return EntityUtils.toString(response.getEntity(), "UTF-8");
					}
					catch (Exception e)
					{
						LogUtil.i(TAG,"解析网络出错");
						e.printStackTrace();
					}
				}
			}
			return null;
		}
		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String result)
		{
			// The flag is restored and the dialog dismissed before the result is checked, so
			// failures and network errors also re-enable submitting.
			sign_commit_click=true;
			lodingDialog.dismiss();
			if(result!=null)
			{
				validateSession(result);
				try 
				{
					JSONObject jsonobj=new JSONObject(result);
					String status=jsonobj.getString("status");
					if("1-001".equals(status))
					{
						// Marks today as signed, then restarts the stats fetch, cancelling any
						// pending one. Its P_issign reply, together with issign, drives the hide
						// animation.
						sputil.setHasSign(dao.queryByisCurrent().getUserId()+DateUtil.getDay(System.currentTimeMillis()));
						if(getsigntask==null)
						{
							getsigntask=new GetSingInfoTask();
							getsigntask.execute();
						}
						else 
						{
							getsigntask.cancel(true);
							getsigntask=null;
							getsigntask=new GetSingInfoTask();
							getsigntask.execute();
						}
						// The server's entry is not refetched; a local entry with the note and a
						// fixed relative-time label is shown at the top instead.
						SignDairy dairy=new SignDairy();
						dairy.setP_content(et_notepad.getText().toString().trim());
						dairy.setP_ftime("刚刚");
						dairylist.add(0, dairy);
						adapter.notifyDataSetChanged();
						et_notepad.setText("");
						// Moving focus to the container blurs the note field; the hint is then set
						// back from the tag that onFocusChange saved.
						ll_container.setFocusable(true);
						ll_container.requestFocus();
						String hint=et_notepad.getTag().toString();
						et_notepad.setHint(hint);
						CustomToast.showToast(SignInActivity.this, "签到成功", 0);
						return;
					}
					else
					{
						CustomToast.showToast(SignInActivity.this, ErrorCode2Msg.getDefaultError(status, "签到失败"), 0);
					}
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				super.onPostExecute(result);
			}
			else
			{
				CustomToast.showToast(SignInActivity.this, getResources().getString(R.string.server_net_error), 0);
			}
		}
	}
	
	// Runs after the sign-in area slides out. Message 0, sent 1000 ms after the animation starts,
	// hides both containers and temporarily enlarges the list. Message 1, 50 ms later, measures
	// the real height once the containers are gone.
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case 0:
				{
					ll_sign_container.setVisibility(View.GONE);
					ll_sign_container1.setVisibility(View.GONE);
					setListViewtempHeight(lv_signrecord);
					handler.sendEmptyMessageDelayed(1, 50);
				}
				break;
			case 1:
				{
					refreshListviewHeight();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
}
