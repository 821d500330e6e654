/*
 * Lets the current user pick one subject from a grid and sends the choice to the server. The
 * choice is written to the local user row only after the server accepts it. onCreate loads the
 * user, limits the grid to three subjects when the grade string starts with "x", and fills
 * classvalue with the codes that are shown. A tap marks one item and keeps its code in goodat1;
 * the save button starts RequestTask, whose onPostExecute calls savedata and closes the screen on
 * success. Selection markers are drawn straight onto the grid's child views, not through the
 * adapter.
 */
package com.jalvonex.quickwork.ui.settings;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.jalvonex.quickwork.MainApplication;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.view.LodingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.util.EntityUtils;

/**
 * 功能描述: 擅长学科设置<br>
 */
public class GoodatActivity extends ActivitySupport implements View.OnClickListener,AdapterView.OnItemClickListener{

	public static String TAG = "GoodatActivity";
	
	private TextView header_tv_back;//返回按钮
	private TextView header_tv_title;//标题
	private Button header_btn_ok;
	private MainApplication mainApplication = null;
	private User user;
	private UserConfigManager dao;
	private LodingDialog lodingDialog;	
	
	/**
	 * goodat1 holds the pending choice and goodat takes it when save is pressed; "0" in either
	 * means no subject is chosen.
	 */
	private String goodat,goodat1;//保存擅长学科
	private GridView classgroup;
	private int Xiaoxue;//显示的学科数量，小学只显示前3个
	
	private static int[] images = { R.drawable.math, R.drawable.chinese,
			R.drawable.english, R.drawable.physics, R.drawable.chemistry,
			R.drawable.biology, R.drawable.history, R.drawable.politics,
			R.drawable.geography};
	
	/**
	 * Index 0 is the selected marker and index 1 the unselected one.
	 */
	private static int[] radiostatus={
			R.drawable.radio_button_selected,
			R.drawable.radio_button_notselected,
	};
	
	private static String[] classnames= { "数学","语文","英语","物理","化学","生物","历史","政治","地理"};
	/**
	 * Maps a grid position to the code sent for that subject, while images and classnames use the
	 * same position; for example position 0 (数学) sends code 2.
	 */
	private static int[] arr={2,1,3,4,5,9,7,8,6};
	/**
	 * Static, so it is shared by every instance; onCreate clears it and refills it with
	 * arr[0..Xiaoxue-1], so indexOf(code) gives the grid position of a code.
	 */
	private static List<Integer> classvalue=new ArrayList<Integer>();
	private MyAdapter adapter;
	private ImageView radiostatus1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_goodat);
		
		/**Context上下文**/
		mainApplication = this.getMainApplication();
		/**数据库创建**/
		dao=UserConfigManager.getInstance(this);//数据库创建		
		user = dao.queryByisCurrent();
		
		lodingDialog=getProgressDialog();		
		// By default all nine subjects are shown.
		Xiaoxue=images.length;
		
		header_tv_back = (TextView) findViewById(R.id.header_tv_back);
		header_tv_title = (TextView) findViewById(R.id.header_tv_title);
		header_btn_ok = (Button) findViewById(R.id.header_btn_ok);		
		classgroup = (GridView) findViewById(R.id.classgroup);
		//////////////去除GridView的黑色背景///////////
		classgroup.setSelector(getResources().getDrawable(R.drawable.item_selector));
		
		classgroup.setOnItemClickListener(this);
		
	   //判断该用户年级，控制显示还是隐藏
		if(user != null && user.getInclass().substring(0,1).equals("x")) {
			Xiaoxue=3;
		}
		classvalue.clear();
		for(int i=0;i<Xiaoxue;i++){
			classvalue.add(arr[i]);
		}
		adapter = new MyAdapter();
		classgroup.setAdapter(adapter);		
		header_btn_ok.setVisibility(View.VISIBLE);
		header_btn_ok.setOnClickListener(this);
		header_btn_ok.setText("保存");
		
		header_tv_title.setText("擅长学科");
		header_tv_back.setVisibility(View.VISIBLE);
		header_tv_back.setText("个人资料");
		header_tv_back.setOnClickListener(this);
		
		if (user != null) {// 获取本地用户擅长学科 
			goodat=(user.getGoodat() == null) ? "0":user.getGoodat();
			// A stored null or "" ends up as "0": "" through this line, and null through the check
			// below, since "".equals(null) is false.
			goodat=("".equals(user.getGoodat()))?"0":user.getGoodat();
		}
		if(goodat==null){
			goodat="0";
		}
		// Starting from the saved value means the saved subject is marked, and it is re-sent if
		// the user saves without tapping.
		goodat1=goodat;
	}
	 
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain, because grid children exist only once the grid is laid out.
		// For example, goodat1 "05" parses to 5, which is at index 4, so child 4 is marked. A code
		// not in classvalue, such as one hidden for a three-subject grade, marks nothing.
		if(Integer.parseInt(goodat1)!=0&&classvalue.indexOf(Integer.parseInt(goodat1))>=0){
			LinearLayout liearylayout=(LinearLayout) classgroup.getChildAt(classvalue.indexOf(Integer.parseInt(goodat1)));
			ImageView imageview = (ImageView)liearylayout.getChildAt(0);
			imageview.setImageResource(R.drawable.radio_button_selected);
		}
	}
	
	/**
	 * 功能描述：点击事件的统一处理
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_tv_back:
			finish();
			break;

		case R.id.header_btn_ok:
			goodat=goodat1;
			// parseInt accepts the padded form, so "03" counts as chosen.
			if(Integer.parseInt(goodat)==0){//判断是否选择了学科
				CustomToast.showToast(GoodatActivity.this, R.string.select_sub_empty, Toast.LENGTH_SHORT);
				return;
			}
			//若有网络则提交服务器
			if(hasInternetConnected()){
				lodingDialog.show();
				RequestTask requestTask = new RequestTask();
				requestTask.execute();
			}
			break;
		
		}
	}

	/**
	 * 功能描述：保存用户的信息
	 * 
	 * @param goodat 擅长学科
	 * @return 更新的记录数
	 */
	private int savedata(String goodat) {
		// Updates the goodat column of this user's row, re-reads the current user and hands it to
		// the application so the new value is visible elsewhere. The row count returned is checked
		// by onPostExecute, where 0 takes the error path.
		int status = dao.updateByField("userId=?", user.getUserId() + "", "goodat", goodat);
		user = dao.queryByisCurrent();
		mainApplication.setUser(user);
		return status;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		clearItemsSele();
		// Assumes the grid position equals the child index and that the marker is the first child
		// of the item layout.
		LinearLayout liearylayout=(LinearLayout) classgroup.getChildAt(position);
		ImageView imageview = (ImageView)liearylayout.getChildAt(0);
		imageview.setImageResource(R.drawable.radio_button_selected);
		// For example, position 2 (英语) stores "03", which onWindowFocusChanged parses back to 3.
		goodat1="0"+arr[position];
	}	
	

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return Xiaoxue;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
				
		@Override
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			if (convertView!=null&&convertView instanceof LinearLayout) {
				viewHolder = (ViewHolder) convertView
						.getTag();
			}
			// A new item is inflated on every call, so each item starts with the unselected
			// marker; the selected one is applied afterwards by onItemClick or
			// onWindowFocusChanged.
			convertView = View.inflate(GoodatActivity.this, R.layout.settings_goodat_class_item,null);
			viewHolder = new ViewHolder();
			viewHolder.classname = (TextView) convertView
					.findViewById(R.id.classname);
			viewHolder.classimage = (ImageView) convertView
					.findViewById(R.id.classimage);
			viewHolder.radiostatus = (ImageView) convertView
					.findViewById(R.id.radiostatus);
			convertView.setTag(viewHolder);

			viewHolder.classname.setText(classnames[position]);
			viewHolder.radiostatus.setImageResource(radiostatus[1]);
			viewHolder.classimage.setImageResource(images[position]);

			return convertView;
		}
	}
	
	/**
	 * GridView的item
	 * 装载classname，classimage
	 */
	 class ViewHolder {
		TextView classname;
		ImageView classimage,radiostatus;
	}
	/**
	 * 功能描述：反馈给服务器
	 */
	
	class RequestTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> maps = new HashMap<String, String>();
			// goodat1 is sent in its zero-padded form.
			maps.put("sub", String.valueOf(goodat1));
			HttpResponse httpResponse = HttpUtils.getInstance().sendHttpPost(
					"http://app.example/MyQuest/SetUserGoodsSub", maps, false);
				if (httpResponse != null) {
				         StatusLine statusLine=httpResponse.getStatusLine();
					if (statusLine.getStatusCode() ==200) {
						try {
							String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
							return result;
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.e(TAG, "Exception", e);
							LogUtil.saveLog("BUG反馈_", e);
						}
					}
				}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(result==null){
				lodingDialog.dismiss();
				CustomToast.showToast(GoodatActivity.this, R.string.server_error, Toast.LENGTH_SHORT);
				return;
			}
			// validateSession from ActivitySupport judges the body; when it rejects it, only the
			// dialog is closed here.
			if(!validateSession(result)){
				lodingDialog.dismiss();
				return;
			}
			// "0" means the server accepted the choice. The local row is then updated, and if no
			// row changes, the exception is logged, a failure toast is shown and the screen stays
			// open.
			if(result.equals("0")){
				try {
					//返回为成功，则保存用户资料到本地数据库
					int sta= savedata(goodat1);
					if (sta == 0) {
						throw new RuntimeException("UpdatePwdActivity网络修改成功了，但是本地数据库修改失败");
					}
					CustomToast.showToast(GoodatActivity.this, R.string.setting_sucess, Toast.LENGTH_SHORT);
					lodingDialog.dismiss();
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.e(TAG, "Exception", e);
					LogUtil.saveLog("BUG反馈_", e);
					CustomToast.showToast(GoodatActivity.this, R.string.setting_erro, Toast.LENGTH_SHORT);
				}
			}
            // "-3" shows the error toast; every result dismisses the loading dialog.
            if(result.equals("-3")){
            	CustomToast.showToast(GoodatActivity.this, R.string.setting_erro, Toast.LENGTH_SHORT);
            	lodingDialog.dismiss();
			}else{
				lodingDialog.dismiss();
			}
		}
	}	
	
	/**
	 * 功能描述：设置radiostatus为未选中
	 */
	private void clearItemsSele() {
		// Expects every one of the Xiaoxue items to exist as a grid child.
		for (int i = 0; i < Xiaoxue; i++) {
			LinearLayout liearylayout=(LinearLayout) classgroup.getChildAt(i);
			radiostatus1 = (ImageView)liearylayout.getChildAt(0);
			radiostatus1.setImageResource(radiostatus[1]);
		}
	}
	
	/**
	 * 功能描述：物理手机按键的返回事件
	 */
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
}
