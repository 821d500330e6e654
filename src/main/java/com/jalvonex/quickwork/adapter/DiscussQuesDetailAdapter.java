/*
 * Binds the answers of one discussion question into list rows for the question detail screen, and
 * turns taps on those rows into screen launches or a praise request. The activity builds the
 * adapter with the viewer's ownership flag, question id and asker id, then calls setParams and
 * feeds pages of answers through add or empties them with clearAll. getView inflates a row and
 * tags each tappable child with the row position, so the one shared listener can look the answer
 * up again in mList. The praise path shows the activity's loading dialog before posting, and the
 * request callback parses the row's like label, raises it by one in place and dismisses the
 * dialog.
 */
package com.jalvonex.quickwork.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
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
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ImageDetailActivity;
import com.jalvonex.quickwork.ui.question.ChatActivity;
import com.jalvonex.quickwork.ui.question.DiscussQuesDetailActivity;
import com.jalvonex.quickwork.ui.question.SatisfactionEvaluateActivity;
import com.jalvonex.quickwork.ui.user.OtherQAActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.LodingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussQuesDetailAdapter extends QuestionDetailBaseAdapter {

	private BitmapUtils headerBitmapUtils;
	private BitmapUtils biUtils;
	private List<AnswerBean> mList;
	private User user;
	private DiscussQuesDetailActivity mContext;
	private UserConfigManager daoUser;
	/**
	 * Chooses the row layout: true inflates the owner layout with the accept button, false
	 * inflates the plain one.
	 */
	private boolean type;// false以互助方式查看，true自己的问题
	private HttpUtils httpTools;
	/**
	 * Sent as the "type" field of the praise request; it stays 0 until setParams is called.
	 */
	private int finishType;
	private String qid;// 问题id
	/**
	 * Asker id, passed on as key_user_q_id to the chat screen and as tw_userId to the evaluation
	 * screen.
	 */
	private String tiwen_pid;
	/**
	 * Passed unchanged to reportIntent when the report area is tapped.
	 */
	private int pattern;
	/**
	 * Sent as a string extra named moBeanCount to the chat and evaluation screens.
	 */
	private int moBeanCount;
	/**
	 * Taken from the activity in the constructor; shown before a praise request and dismissed in
	 * its callback.
	 */
	private LodingDialog lodingDialog;

	/**
	 * Maps finishtype 0 to 1 and any other value, for example 3, to 2.
	 */
	public void setParams(int finishtype, int pattern,int moBeanCount) {
		if (finishtype == 0) {
			this.finishType = 1;
		} else {
			this.finishType = 2;
		}
		this.pattern = pattern;
		this.moBeanCount = moBeanCount;
	}

	/**
	 * Reads the current user once here, so a user change after construction is not seen by the
	 * click handlers; the header loader uses head_default and the content loader image_default as
	 * loading and failure placeholders.
	 */
	public DiscussQuesDetailAdapter(DiscussQuesDetailActivity context,
			boolean type, String qid, String tiwen_pid) {
		this.mContext = context;
		this.type = type;
		mList = new ArrayList<AnswerBean>();
		this.qid = qid;
		this.tiwen_pid = tiwen_pid;
		lodingDialog = mContext.getProgressDialog();
		lodingDialog.setMessage("正在提交...");
		httpTools = HttpUtils.getInstance();
		daoUser = UserConfigManager.getInstance(mContext);
		this.user = daoUser.queryByisCurrent();
		headerBitmapUtils = BitmapHelp.getBitmapUtils(context);
		headerBitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
		headerBitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);
		biUtils = BitmapHelp.getBitmapUtils(context);
		biUtils.configDefaultLoadingImage(R.drawable.image_default);
		biUtils.configDefaultLoadFailedImage(R.drawable.image_default);
	}

	/**
	 * Appends the given answers after the current ones in order, with no duplicate check, and
	 * refreshes the list once at the end.
	 */
	public void add(List<AnswerBean> mList) {
		for (int i = 0; i < mList.size(); i++) {
			this.mList.add(mList.get(i));
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 检查网络状态返回网络状态信息
	 * 
	 * @return
	 */
	public boolean hasInternetConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnectedOrConnecting()) {
				return true;
			}
		}
		CustomToast.showToast(mContext, R.string.check_connection,
				Toast.LENGTH_SHORT);
		return false;
	}

	@Override
	public boolean isEmpty() {
		// Reports false when mList is null.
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
		// The row position serves as the id, so ids shift after clearAll or when rows change
		// order.
		return position;
	}

	/**
	 * 以GetString的方式进行交互 请求服务器接口 问题的赞
	 * 
	 * @param url
	 * @param params
	 * @param tv
	 */
	private void requestNetForPraise(String url, RequestParams params,
			final TextView tv) {
		httpTools.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;// 返回结果
						// When the session check fails the method returns here, before the dismiss
						// call further down.
						if (!mContext.validateSession(result)) {
							return;
						}
						try { // 注意：对结果result进行校验放在lodingDialog.dismiss()方法之前
							JSONObject obj = new JSONObject(result);
							String status = obj.getString("status");
							if ("1-001".equals(status)) {
								String cou = tv.getText().toString();
								cou = StringUtil.doEmpty(cou);
								// Takes the digits between "赞(" and the last character; for
								// "赞(12)" this gives "12", which becomes 13 and shows as "赞(13)".
								// An empty result counts as 0.
								String substring = cou.substring(2,
										cou.length() - 1);
								if (StringUtil.isEmpty(substring)) {
									substring = "0";
								}
								int count = Integer.valueOf(substring);
								count += 1;
								tv.setText("赞(" + count + ")");
								CustomToast.showToast(mContext,
										R.string.praise_sucess, 1000);
							} else {
								// Any other status is turned into a message through ErrorCode2Msg.
								CustomToast.showToast(mContext,
										ErrorCode2Msg.getDefaultError(status),
										1000);
							}
						} catch (JSONException e) {
							// A malformed reply is only printed; the dismiss call below still
							// runs.
							e.printStackTrace();
						}
						lodingDialog.dismiss();// 进度条消失
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomToast.showToast(mContext,
								R.string.server_net_error, 1000);
						lodingDialog.dismiss();// 进度条消失
					}
				});
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		AnswerBean aBean = mList.get(position);
		ViewHolder mHolder = null;
		// A fresh row is inflated on every call; a holder found on a recycled view is re-injected
		// with the new row's views and then tagged onto the new view.
		if (converView == null) {
			mHolder = new ViewHolder();
		} else {
			mHolder = (ViewHolder) converView.getTag();
		}
		View view = null;
		if (type) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.my_ques_answer_item, null);
			ViewUtils.inject(mHolder, view);
			// The accept button carries its position like the other tappable views, so the
			// listener can find its answer.
			mHolder.item_detail_rl_accept.setTag(position);
			mHolder.item_detail_rl_accept.setOnClickListener(listener);
			mHolder.item_detail_tv_accept.setText("采纳答案");
			//有评价分数时显示评分
			if(aBean.P_adopt > 0){
				mHolder.ratingBar.setRating(aBean.P_adopt);
				mHolder.acceptLayout.setVisibility(View.VISIBLE);
			}else{
				mHolder.acceptLayout.setVisibility(View.GONE);
			}
			// Once the activity reports an accepted answer, the accept button and view3 are hidden
			// on every owner row.
			if(mContext.isAccept()){
				mHolder.item_detail_rl_accept.setVisibility(View.GONE);
				mHolder.view3.setVisibility(View.GONE);
			}
		} else {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.other_ques_answer_item, null);
			ViewUtils.inject(mHolder, view);
		}
		mHolder.detail_iv_header.setOnClickListener(listener);
		mHolder.item_detail_iv_content.setOnClickListener(listener);
		mHolder.item_detail_rl_discuss.setOnClickListener(listener);
		mHolder.item_detail_rl_thumb.setOnClickListener(listener);
		mHolder.handleLayout.setOnClickListener(listener);
		view.setTag(mHolder);
		
		// Nickname is red when P_inform.P_type is zero or more, and dark gray when it is negative.
		if(aBean.P_inform.P_type >= 0){
			mHolder.detail_tv_nickname.setTextColor(mContext.getResources().getColor(R.color.red));
		}else{
			mHolder.detail_tv_nickname.setTextColor(mContext.getResources().getColor(R.color.text_shen_gray));
		}
		mHolder.detail_tv_nickname.setText(aBean.P_alias);
		String replyTime = aBean.P_showtime;
		// Time is only set when present; otherwise the text view keeps its layout default.
		if (!StringUtil.isEmpty(replyTime)) {
			replyTime = StringUtil.doEmpty(replyTime);
			mHolder.detail_tv_time.setText(replyTime);
		}
		String imgHeader = aBean.P_photo;
		// The header URL goes through BigConvertSmall and then replaceSpace, while the answer
		// picture below only goes through BigConvertSmall.
		if (!StringUtil.isEmpty(imgHeader)) { // 加载回答这头像
			headerBitmapUtils.display(mHolder.detail_iv_header,
					StringUtil.replaceSpace(StringUtil
							.BigConvertSmall(imgHeader)));
		}
		if (!StringUtil.isEmpty(aBean.P_abody)) {
			mHolder.item_detail_tv_as_content.setText(aBean.P_abody);
		} else {
			// Since each row is freshly inflated, hiding an empty body here cannot carry over to
			// another row.
			mHolder.item_detail_tv_as_content.setVisibility(View.GONE);
		}
		String imgBody = aBean.P_apic;
		if (!StringUtil.isEmpty(imgBody)) {// 显示图片
			biUtils.display(mHolder.item_detail_iv_content,
					StringUtil.BigConvertSmall(imgBody));
		} else {
			mHolder.item_detail_iv_content.setVisibility(View.GONE);
		}
		
		//有评价分数时显示评分
		if(aBean.P_adopt > 0){
			mHolder.ratingBar.setRating(aBean.P_adopt);
			mHolder.acceptLayout.setVisibility(View.VISIBLE);
		}else{
			mHolder.acceptLayout.setVisibility(View.GONE);
		}
		
		// These position tags are what the listener parses back into an index into mList.
		mHolder.item_detail_rl_thumb.setTag(position);
		mHolder.detail_iv_header.setTag(position);
		mHolder.item_detail_iv_content.setTag(position);
		mHolder.item_detail_rl_discuss.setTag(position);
		mHolder.handleLayout.setTag(position);
		// The label keeps the "赞(n)" form that the praise callback parses from its third
		// character.
		mHolder.item_detail_tv_thumb.setText(StringUtil.isEmpty(aBean.P_like
				+ "") ? "赞(0)" : "赞(" + aBean.P_like + ")");
		if (!StringUtil.isEmpty(aBean.P_questioncount + "")) {
			mHolder.item_detail_tv_discuss.setText("讨论("
					+ aBean.P_questioncount + ")");
		} else {
			mHolder.item_detail_tv_discuss.setText("讨论(0)");
		}
		return view;

	}

	/**
	 * One listener serves every row; views without a tag leave ab null.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AnswerBean ab = null;
			Object tag = v.getTag();
			if (tag != null) {
				ab = mList.get(Integer.valueOf(tag.toString()));
			}
			Intent intent = null;
			switch (v.getId()) {
			case R.id.detail_iv_header:
				StatService.onEvent(mContext, "disDetail_headPic_id", "多人讨论区详情-头像点击");
				// 头像点击
				if (!user.getUserId().equals(ab.P_pid + "") && mContext != null) {
					intent = new Intent(mContext, OtherQAActivity.class);
					intent.putExtra("other_m_id", ab.P_pid + "");
					mContext.startActivity(intent);
				}
				break;

			case R.id.item_detail_iv_content:
				// 回答图片点击
				if (mContext != null) {
					intent = new Intent(mContext, ImageDetailActivity.class);
					// 传imgUrl
					if (ab != null && ab.P_apic != null) {
						intent.putExtra("IMAGE_URL", ab.P_apic);
					} else {
						// With no picture the image screen still opens, given an empty URL.
						intent.putExtra("IMAGE_URL", "");
					}
					mContext.startActivity(intent);
				}
				break;

			case R.id.item_detail_rl_thumb:
				if (ab != null && ab.P_aid != null) {
					// An answer with P_report 2 is blocked with a toast before anything is sent.
					if(ab.P_report == 2){
						CustomToast.showToast(mContext, R.string.reported_ques_hint, Toast.LENGTH_SHORT);
						return;
					}
					// The label is searched inside the tapped thumb layout, so the callback
					// changes only that row.
					TextView tv = (TextView) v
							.findViewById(R.id.item_detail_tv_thumb);
					RequestParams params = new RequestParams();
					params.addBodyParameter("aId", ab.P_aid);
					params.addBodyParameter("qId", qid);
					params.addBodyParameter("type", finishType + "");
					// The dialog is shown and the request sent only when a network is present.
					if (hasInternetConnected()) {
						lodingDialog.show();
						StatService.onEvent(mContext, "disDetail_praise_id", "多人讨论区详情-赞");
						String url = "http://api.example/Iteration/Comm/PraiseAnswer";
						requestNetForPraise(url, params, tv);
					}
				}

				break;
			case R.id.item_detail_rl_discuss:
				if (mContext != null && user != null && ab != null
						&& ab.P_aid != null) {
					if(ab.P_report == 2){
						CustomToast.showToast(mContext, R.string.reported_ques_hint, Toast.LENGTH_SHORT);
						return;
					}
					StatService.onEvent(mContext, "disDetail_discuss_id", "多人讨论区详情-讨论按钮");
					// 回答讨论按钮
					Intent intent2 = new Intent(mContext, ChatActivity.class);
					intent2.putExtra("qId", qid);
					// key_is_accept passes 1 or 0 from the activity's accepted state.
					if(mContext.isAccept()){
						intent2.putExtra("key_is_accept", 1);
					}else{
						intent2.putExtra("key_is_accept", 0);
					}
					intent2.putExtra("key_user_a_id", ab.P_pid + ""); // 回答者id
					intent2.putExtra("key_user_q_id", tiwen_pid);
					intent2.putExtra("key_an_id", ab.P_aid);
					intent2.putExtra("key_complete_answer", 3);
					intent2.putExtra("moBeanCount", moBeanCount + "");
					// Request code 1 is also used by the evaluation screen, so the activity
					// handles both results through the same code.
					mContext.startActivityForResult(intent2, 1);
				}
				break;
			case R.id.handle_layout:
				StatService.onEvent(mContext, "disDetail_answer_report_id", "多人讨论区详情-回答举报");
				// Reporting is delegated to the base class, with the current user, the answer and
				// pattern.
				reportIntent(mContext, user, ab,pattern);
				break;
			case R.id.item_detail_rl_accept:// 评分并采纳
				// Connectivity is checked before the report state here, the reverse of the thumb
				// path.
				if (hasInternetConnected()) {
					if(ab.P_report == 2){
						CustomToast.showToast(mContext, R.string.reported_ques_hint, Toast.LENGTH_SHORT);
						return;
					}
					StatService.onEvent(mContext, "disDetail_adopt_id", "多人讨论区详情-采纳");
					intent = new Intent(mContext,SatisfactionEvaluateActivity.class);
					intent.putExtra("aid", ab.P_aid);
					intent.putExtra("qid", qid);
					intent.putExtra("name", ab.P_alias);
					intent.putExtra("tw_userId", tiwen_pid);
					intent.putExtra("answer_userId", ab.P_pid + "");
					intent.putExtra("moBeanCount", moBeanCount + "");
					mContext.startActivityForResult(intent, 1);
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Fields are filled by ViewUtils.inject from the ids in the annotations when getView injects a
	 * row.
	 */
	class ViewHolder {
		@ViewInject(R.id.detail_iv_header)
		private ImageView detail_iv_header;// 头像
		@ViewInject(R.id.detail_tv_nickname)
		private TextView detail_tv_nickname;// 昵称
		@ViewInject(R.id.detail_tv_time)
		private TextView detail_tv_time;// 回复时间
		@ViewInject(R.id.item_detail_tv_as_content)
		private TextView item_detail_tv_as_content;// 解析文字
		@ViewInject(R.id.item_detail_iv_content)
		private ImageView item_detail_iv_content;// 解析图片
		@ViewInject(R.id.item_detail_tv_thumb)
		private TextView item_detail_tv_thumb;// 赞
		@ViewInject(R.id.item_detail_rl_thumb)
		private LinearLayout item_detail_rl_thumb;// 赞的整个LinearLayout
		@ViewInject(R.id.item_detail_rl_discuss)
		private LinearLayout item_detail_rl_discuss;// 讨论的整个LinearLayout
		@ViewInject(R.id.item_detail_rl_accept)
		private LinearLayout item_detail_rl_accept;// 采纳的整个LinearLayout
		@ViewInject(R.id.item_detail_tv_discuss)
		private TextView item_detail_tv_discuss;// 讨论
		@ViewInject(R.id.item_detail_tv_accept)
		private TextView item_detail_tv_accept;// 采纳
		@ViewInject(R.id.my_ques_rating)
		private RatingBar ratingBar;//评价
		@ViewInject(R.id.accept_layout)
		private LinearLayout acceptLayout;//评分的整个LinearLayout
		/**
		 * Divider next to the accept button, hidden together with it once an answer is accepted.
		 */
		@ViewInject(R.id.view3)
		private View view3;
		@ViewInject(R.id.handle_layout)
		private LinearLayout handleLayout;//举报

	}

	/**
	 * Empties the list and refreshes, leaving the adapter ready for a new add.
	 */
	public void clearAll() {
		mList.clear();
		notifyDataSetChanged();
	}

}
