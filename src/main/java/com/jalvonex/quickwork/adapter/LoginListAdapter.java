/*
 * Binds a list of saved login accounts into rows, each showing the user ID, a head icon and a
 * delete button, for display inside a popup window. The caller passes in the account list, the
 * popup, the UserConfigManager and the two login input fields, and the adapter keeps references to
 * all of them. Confirming a delete removes the account through the manager and from the shared
 * list. It then clears the inputs when they hold that account, and closes the popup once the list
 * is empty.
 */
package com.jalvonex.quickwork.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.StringUtil;

import java.util.List;

public class LoginListAdapter extends BaseAdapter {
	private List<User> userlist1;
	private Context context;
	private UserConfigManager dao;
	private PopupWindow pw;
	private EditText et_mfgnum,et_mfgpsw;
	private BitmapUtils bitmapUtils ;
	public LoginListAdapter(List<User> userlist, Context context,PopupWindow pw,UserConfigManager dao,EditText et_mfgnum,EditText et_mfgpsw) {
		// 在构造方法中获取数据
		this.userlist1 = userlist;
		this.context = context;
		this.pw=pw;
		this.dao=dao;
		this.et_mfgnum=et_mfgnum;
		this.et_mfgpsw=et_mfgpsw;
		// The same default head image is shown while an icon loads and when loading fails, so a
		// row never appears blank.
		bitmapUtils=BitmapHelp.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.head_default) ;
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default) ;
	}

	@Override
	public int getCount() {
		// 需要显示的数据总数
		return userlist1.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.login_select_item,
					null);
			holder = new ViewHolder();
			holder.ib_listview_item_delete = (ImageView) convertView
					.findViewById(R.id.ib_listview_item_delete);
			holder.iv_usericon = (ImageView) convertView
					.findViewById(R.id.iv_usericon);
			holder.tv_listview_item_number = (TextView) convertView
					.findViewById(R.id.tv_listview_item_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is set on every bind, not only when the row is created, because a recycled
		// row may now show a different position.
		holder.ib_listview_item_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(context.getResources().getString(R.string.login_notice));
				builder.setMessage(context.getResources().getString(R.string.login_this_will) + userlist1.get(position).getUserId() + context.getResources().getString(R.string.login_this_will2));
				builder.setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Both the store delete and the input check read userlist1.get(position),
						// so they must run before remove shifts later entries down one index.
						dao.delete(userlist1.get(position).getUserId());
						//判断当前账号是否是被删除的账号，如果是就清空输入框的账号密码
						String et=et_mfgnum.getText().toString();
						if(!StringUtil.isEmpty(et)&&et.equals(userlist1.get(position).getUserId())){
							et_mfgnum.setText("");
							et_mfgpsw.setText("");
						}
						userlist1.remove(position);
						LoginListAdapter.this.notifyDataSetChanged();
						// With no accounts left the popup would show an empty list, so it is
						// dismissed.
						if(userlist1.size()==0){
							pw.dismiss();
						}
					}
				});
				builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				builder.show();
				
			}
		});
		holder.tv_listview_item_number.setText(userlist1.get(position).getUserId());
		// Without a path the default image is set explicitly, otherwise a recycled row would keep
		// the icon of the account it showed before.
		if(StringUtil.notEmpty(userlist1.get(position).getHead_icon_path())){
			bitmapUtils.display(holder.iv_usericon, StringUtil.BigConvertSmall(StringUtil.replaceSpace(userlist1.get(position).getHead_icon_path())));
			
		}else{
			holder.iv_usericon.setImageResource(R.drawable.head_default);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv_usericon,ib_listview_item_delete;
		TextView tv_listview_item_number;
	}
}
