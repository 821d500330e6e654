/*
 * Supplies the list rows for the answers to a closed question and turns taps on those rows into
 * navigation, praise requests and report actions. The owning activity feeds answers in through add
 * and empties them with clearAll, and both refresh the list. getView builds a row for each answer
 * of type 0, binds its fields, and tags every clickable child with the row position. The one
 * shared listener uses that tag to look the answer back up in mList. A praise tap posts to the
 * server and, on a success status, raises the count shown in the tapped row's own text.
 */
package com.jalvonex.quickwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.jalvonex.quickwork.ui.question.ClosedQuesDetailActivity;
import com.jalvonex.quickwork.ui.user.OtherQAActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.LodingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClosedQuesDetailAdapter extends QuestionDetailBaseAdapter {
	/**
	 * Kept as the concrete activity type because praise handling needs its progress dialog and its
	 * validateSession check on responses.
	 */
	private ClosedQuesDetailActivity mContext;

	/**
	 * Used for avatars, with head_default as the loading and failed placeholder, while biUtils
	 * uses image_default for answer pictures.
	 */
	private BitmapUtils headerBitmapUtils;
	private BitmapUtils biUtils;

	private LodingDialog lodingDialog;

	private String qid;
	private String tiwen_pid;
	private List<AnswerBean> mList;
	
	private User user;
	private HttpUtils httpTools;
	/**
	 * Set only through setParams and passed unchanged to reportIntent when a report area is
	 * tapped, so it stays 0 until setParams is called.
	 */
	private int pattern;

	public void setParams(int pattern) {
		this.pattern = pattern;
	}

	/**
	 * qid and tiwen_pid are kept for the praise request and the chat screen. The current user is
	 * read once here, and getView and the header tap use it directly, so a current user must exist
	 * before rows are shown.
	 */
	public ClosedQuesDetailAdapter(ClosedQuesDetailActivity context, String qid, String tiwen_pid) {
		mContext = context;
		this.mList = new ArrayList<AnswerBean>();
		this.qid = qid;
		this.tiwen_pid = tiwen_pid;

		lodingDialog = mContext.getProgressDialog();
		user = UserConfigManager.getInstance(mContext).queryByisCurrent();
		lodingDialog.setMessage("正在提交...");

		httpTools = HttpUtils.getInstance();
		headerBitmapUtils = BitmapHelp.getBitmapUtils(context);
		headerBitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
		headerBitmapUtils
				.configDefaultLoadFailedImage(R.drawable.head_default);

		biUtils = BitmapHelp.getBitmapUtils(context);
		biUtils.configDefaultLoadingImage(R.drawable.image_default);
		biUtils.configDefaultLoadFailedImage(R.drawable.image_default);
	}

	/**
	 * Appends rather than replaces, so call clearAll first to swap the list. Answers with a
	 * negative P_adopt are dropped; for adopt values 3, -1 and 0, two answers are appended. The
	 * parameter shadows the field, which is why the target is written this.mList.
	 */
	public void add(List<AnswerBean> mList) {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).P_adopt >= 0) {
				this.mList.add(mList.get(i));
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns true for an active network that is connected or connecting. In every other case it
	 * shows the check_connection toast itself and returns false, so callers only need to test the
	 * result.
	 */
	public boolean hasInternetConnected() {
		ConnectivityManager manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo network = manager.getActiveNetworkInfo();

			if (network != null && network.isConnectedOrConnecting()) {
				return true;
			}
		}
		CustomToast.showToast(mContext, R.string.check_connection,
				Toast.LENGTH_SHORT);
		return false;
	}

	@Override
	public boolean isEmpty() {
		// mList is created in the constructor, so this is in effect a size-0 test.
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
		return position;
	}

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

		@ViewInject(R.id.item_detail_rl_thumb)
		private LinearLayout item_detail_rl_thumb;

		@ViewInject(R.id.item_detail_tv_thumb)
		private TextView item_detail_tv_thumb;

		@ViewInject(R.id.item_detail_rl_discuss)
		private LinearLayout item_detail_rl_discuss;

		@ViewInject(R.id.item_detail_tv_discuss)
		private TextView item_detail_tv_discuss;

		@ViewInject(R.id.tv_rank_name)
		private TextView rankNameTv;

		@ViewInject(R.id.accept_layout)
		private LinearLayout acceptLayout;

		@ViewInject(R.id.my_ques_rating)
		private RatingBar ratingBar;

		@ViewInject(R.id.handle_layout)
		private LinearLayout handleLayout;
	}

	/**
	 * Each clickable child carries its row position as its tag, and toString plus Integer.valueOf
	 * turn it back into an index into mList. A view with no tag leaves ab null.
	 */
	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			AnswerBean ab = null;
			Object obj = v.getTag();
			if (obj != null) {
				ab = mList.get(Integer.valueOf(obj.toString()));
			}

			switch (v.getId()) {
			case R.id.detail_iv_header:
				StatService.onEvent(mContext, "closeDetail_headPic_id", "已解决区详情-头像点击");
				// Opens the author's question-and-answer page only when ShareWayCode2Msg does not
				// mark the author as a share user and the author is not the current user.
				if (!ShareWayCode2Msg
						.isShareUser(String.valueOf(ab.P_pid))&& !user.getUserId().equals(String.valueOf(ab.P_pid))) {
					if (mContext != null) {
						// 跳转到他的问答
						Intent intent = new Intent(mContext,
								OtherQAActivity.class);
						intent.putExtra("other_m_id", String.valueOf(ab.P_pid));
						mContext.startActivity(intent);
					}
				}

				break;
			case R.id.item_detail_iv_content:// 点击图片

				if (mContext != null) {
					Intent imgIntent = new Intent(mContext,ImageDetailActivity.class);
					// An answer without a picture still opens the detail screen, with an empty
					// string as the URL.
					if (ab != null && ab.P_apic !=null) {
						imgIntent.putExtra("IMAGE_URL", ab.P_apic);
					} else {
						imgIntent.putExtra("IMAGE_URL", "");
					}
					mContext.startActivity(imgIntent);
				}
				break;
			case R.id.item_detail_rl_thumb:// 点赞
				if (ab != null && ab.P_aid != null) {
					// P_report equal to 2 stops the praise with a hint toast, and no request is
					// sent.
					if (ab.P_report==2) {
						CustomToast.showToast(mContext,R.string.reported_ques_hint,Toast.LENGTH_SHORT);
						return;
					}
					StatService.onEvent(mContext, "closeDetail_praise_id", "已解决区详情-赞");
					// The count view is looked up inside the tapped layout so that the response
					// handler updates this same row.
					TextView tv = (TextView) v.findViewById(R.id.item_detail_tv_thumb);
					RequestParams params = new RequestParams();

					params.addBodyParameter("aId", ab.P_aid);
					params.addBodyParameter("qId", qid);
					params.addBodyParameter("type", String.valueOf(2));
					String url = "http://api.example/Iteration/Comm/PraiseAnswer";
					if (hasInternetConnected() && hasInternetConnected()) {
						// The dialog is shown before the request and is dismissed by the response
						// callbacks in requestNetForPraise.
						lodingDialog.show();
						requestNetForPraise(url, params, tv);
					}
				}
				break;
			case R.id.item_detail_rl_discuss:// 讨论
				if (mContext != null && user != null) {
					if (ab != null && ab.P_aid != null) {
						if (ab.P_report ==2) {
							CustomToast.showToast(mContext, R.string.reported_ques_hint,Toast.LENGTH_SHORT);
							return;
						}
						StatService.onEvent(mContext, "closeDetail_discuss_id", "已解决区详情-讨论按钮");
						Intent intentChat = new Intent(mContext,ChatActivity.class);
						intentChat.putExtra("qId", qid);
						
						// The chat screen gets key_q_type 0 when the current user wrote this
						// answer, and 2 otherwise.
						boolean isHuiDaZhe = user.getUserId().equals(ab.P_pid);

						if (isHuiDaZhe) {
							intentChat.putExtra("key_q_type", 0);
						}else{
							intentChat.putExtra("key_q_type", 2);
						}
						intentChat.putExtra("key_user_a_id",String.valueOf(ab.P_pid));
						intentChat.putExtra("key_user_q_id",tiwen_pid);
						intentChat.putExtra("key_an_id",ab.P_aid);
						intentChat.putExtra("key_complete_answer",0);
						mContext.startActivity(intentChat);
					}
				}

				break;
				
			case R.id.handle_layout:
				StatService.onEvent(mContext, "closeDetail_answer_report_id", "已解决区详情-回答举报");
				// Reporting is handed to reportIntent with the current user, the tapped answer and
				// the pattern set through setParams.
				reportIntent(mContext,user,ab,pattern);
				break;
			}
		}
	};

	private void requestNetForPraise(String url, RequestParams params,final TextView tv) {
		httpTools.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					// The response is parsed only when the activity's validateSession accepts it.
					if (mContext.validateSession(result)) {
						try {
							JSONObject json = new JSONObject(result);
							String status = json.getString("status");
							// 成功
							if ("1-001".equals(status)) {
								String text = tv.getText().toString();
								// The text has the form 赞(n), so the substring drops the
								// two-character prefix and the closing bracket. For 赞(12), of
								// length 5, substring(2, 4) gives 12, the count becomes 13, and
								// the text becomes 赞(13). An empty middle counts as 0.
								String zanString = StringUtil.doEmpty(text).substring(2,text.length() - 1);

								if (StringUtil.isEmpty(zanString)) {
									zanString = "0";
								}
								int count = Integer.valueOf(zanString) + 1;
								tv.setText("赞(" + count + ")");
								CustomToast.showToast(mContext,R.string.praise_sucess,1000);
							} else {
								// Any status other than 1-001 is turned into a message by
								// ErrorCode2Msg.getDefaultError.
								CustomToast.showToast(mContext,ErrorCode2Msg.getDefaultError(status),1000);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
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
		AnswerBean aBean = mList.get(position);
		ViewHolder mHolder = null;
		if (convertView == null) {
			// View具缓存
			mHolder = new ViewHolder();
		} else {
			// The reused holder is re-bound by inject to the new layout below, so stale field
			// references are overwritten.
			mHolder = (ViewHolder) convertView.getTag();
		}
		// 只处理类型为0的回答
		int type = aBean.P_type;
		String pType = String.valueOf(type);
		// Only type "0" answers get a row built. A fresh layout is inflated on every call rather
		// than reusing convertView. Other types get an empty view.
		if (!StringUtil.isEmpty(pType)&& StringUtil.doEmpty(pType).equals("0")) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.other_ques_answer_item, null);
			ViewUtils.inject(mHolder, convertView);
			mHolder.detail_iv_header.setOnClickListener(listener);
			mHolder.item_detail_iv_content.setOnClickListener(listener);
			mHolder.item_detail_rl_discuss.setOnClickListener(listener);
			mHolder.item_detail_rl_thumb.setOnClickListener(listener);
			mHolder.handleLayout.setOnClickListener(listener);
			convertView.setTag(mHolder);

			// A P_inform type of 0 or more gives a nav_bg nickname when the user's P_protect is 2
			// and P_apply is 1, and a red nickname otherwise. A negative type gives
			// text_shen_gray.
			if (aBean.P_inform.P_type >= 0) {
				if (user.getP_protect() == 2 && aBean.P_inform.P_apply == 1) {
					mHolder.detail_tv_nickname.setTextColor(mContext.getResources().getColor(R.color.nav_bg));
				} else {
					mHolder.detail_tv_nickname.setTextColor(mContext.getResources().getColor(R.color.red));
				}
			} else {
				mHolder.detail_tv_nickname.setTextColor(mContext.getResources().getColor(R.color.text_shen_gray));
			}

			mHolder.detail_tv_nickname.setText(aBean.P_alias);

			// 时间的转换
			if (!StringUtil.isEmpty(aBean.P_showtime)) {
				String time = aBean.P_showtime;
				mHolder.detail_tv_time.setText(StringUtil.doEmpty(time));
			}

			// 左边头像加载
			String imgHeader = aBean.P_photo;
			if (!StringUtil.isEmpty(imgHeader)) {
				// The avatar URL goes through BigConvertSmall and then replaceSpace, while the
				// answer picture goes only through BigConvertSmall.
				headerBitmapUtils.display(mHolder.detail_iv_header, StringUtil.replaceSpace(StringUtil.BigConvertSmall(imgHeader)));
			}

			// 文字的内容
			if (!StringUtil.isEmpty(aBean.P_abody)) {
				mHolder.item_detail_tv_as_content.setText(aBean.P_abody);
			} else {
				// Views are hidden with GONE and never set back to visible, which holds because
				// each type-0 row gets a freshly inflated layout.
				mHolder.item_detail_tv_as_content.setVisibility(View.GONE);
			}

			// 图片加载
			String imgBody = aBean.P_apic;
			if (!StringUtil.isEmpty(imgBody)) {
				biUtils.display(mHolder.item_detail_iv_content, StringUtil.BigConvertSmall(imgBody));
			} else {
				mHolder.item_detail_iv_content.setVisibility(View.GONE);
			}

			// 采纳评分
			if (aBean.P_adopt > 0) {
				mHolder.ratingBar.setRating(aBean.P_adopt);
				mHolder.acceptLayout.setVisibility(View.VISIBLE);
			} else {
				mHolder.acceptLayout.setVisibility(View.GONE);
			}

			// 处理学神排名
			if (aBean.P_superLevel < 0) {
				mHolder.rankNameTv.setVisibility(View.GONE);
			} else {
				mHolder.rankNameTv.setVisibility(View.VISIBLE);
				mHolder.rankNameTv.setText(StudyGodCode.getRankName(aBean.P_superLevel + ""));
			}

			// 点赞，评论
			mHolder.item_detail_rl_thumb.setTag(position);
			mHolder.detail_iv_header.setTag(position);
			mHolder.item_detail_iv_content.setTag(position);
			mHolder.item_detail_rl_discuss.setTag(position);
			mHolder.handleLayout.setTag(position);

			// like
			mHolder.item_detail_tv_thumb.setText(StringUtil.isEmpty(aBean.P_like + "") ? "赞(0)" : "赞(" + aBean.P_like + ")");

			// 评论数量
			if (!StringUtil.isEmpty(aBean.P_questioncount + "")) {
				mHolder.item_detail_tv_discuss.setText("讨论(" + aBean.P_questioncount + ")");
			} else {
				mHolder.item_detail_tv_discuss.setText("讨论(0)");
			}
		} else {
			// An empty View stands in for the row, and it still gets the holder as its tag so a
			// later reuse of this view finds one.
			convertView = new View(mContext);
			convertView.setTag(mHolder);
		}
		return convertView;
	}

	/**
	 * Empties the list and refreshes it, ready for a fresh add.
	 */
	public void clearAll() {
		mList.clear();
		notifyDataSetChanged();
	}

}
