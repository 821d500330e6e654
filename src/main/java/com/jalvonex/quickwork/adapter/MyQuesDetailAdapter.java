/*
 * Backs the answer list on the asker's own question detail screen. add keeps answers whose P_adopt
 * is zero or more. getView builds a full row only for answers of type 0: it fills in the text,
 * images, rating and rank, and tags each clickable child with its list position. One shared
 * listener reads that tag back to find the AnswerBean, then acts by view id. It can open a
 * profile, the image viewer, chat or evaluation, post a praise request, or hand off to
 * reportIntent. setParams should run before any click, because finishType, pattern and moBeanCount
 * are sent with those requests.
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
import com.jalvonex.quickwork.ui.question.EvaluateActivity;
import com.jalvonex.quickwork.ui.question.MyQuesDetailActivity;
import com.jalvonex.quickwork.ui.user.OtherQAActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.LodingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyQuesDetailAdapter extends QuestionDetailBaseAdapter {

	public interface UpdateQuesDetail {
		void updateHeader(View view);
	}

	private LodingDialog lodingDialog;
	private HttpUtils httpTools;
	/**
	 * Typed as the concrete activity because the adapter calls its getProgressDialog,
	 * validateSession and isAccept methods.
	 */
	private MyQuesDetailActivity context;
	private UserConfigManager daoUser;
	/**
	 * The current user is looked up once in the constructor; getView reads its P_protect flag, and
	 * the discuss click does nothing while it is null.
	 */
	private User user;

	/**
	 * Two separate loaders let avatars and answer pictures fall back to different placeholder
	 * drawables.
	 */
	private BitmapUtils headerBitmapUtils;
	private BitmapUtils bitmapUtils;

	/**
	 * The answers being shown; the Integer position tags set in getView index straight into this
	 * list.
	 */
	private List<AnswerBean> mList;
	private String qid;
	private String tiwen_pid;
	/**
	 * Sent as the "type" body parameter of the praise request.
	 */
	private int finishType; // 1 或 2
	private int pattern;
	private int moBeanCount;

	/**
	 * 
	 * 方法的初始化
	 * 
	 * @param finishtype
	 *            0 对应类型 1，其余对应类型 2
	 * @param pattern
	 *            举报时传递的模式
	 * @param moBeanCount
	 *            用户当前魔豆数
	 */
	public void setParams(int finishtype, int pattern, int moBeanCount) {
		// Maps 0 to 1 and every other value to 2, so setParams(5, ...) also gives type 2.
		if (finishtype == 0) {
			this.finishType = 1;
		} else {
			this.finishType = 2;
		}
		this.pattern = pattern;
		this.moBeanCount = moBeanCount;
	}

	public MyQuesDetailAdapter(MyQuesDetailActivity context, String qid, String tiwen_pid) {
		this.context = context;
		mList = new ArrayList<AnswerBean>();
		this.qid = qid;
		this.tiwen_pid = tiwen_pid;
		// The dialog comes from the activity; the praise flow shows it and the praise callbacks
		// dismiss it.
		this.lodingDialog = context.getProgressDialog();
		this.lodingDialog.setMessage("正在提交...");
		httpTools = HttpUtils.getInstance();
		daoUser = UserConfigManager.getInstance(context);
		user = daoUser.queryByisCurrent();

		headerBitmapUtils = BitmapHelp.getBitmapUtils(context);
		headerBitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
		headerBitmapUtils.configDefaultLoadFailedImage(R.drawable.head_default);

		bitmapUtils = BitmapHelp.getBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
	}

	/**
	 * Appends to the current list rather than replacing it; call clearAll first to reload from
	 * scratch.
	 */
	public void add(List<AnswerBean> mList) {
		int size = mList.size();
		for (int i = 0; i < size; i++) {
			// Answers with a negative P_adopt are dropped, so getView only ever sees an adopt
			// value of 0 or more.
			if(mList.get(i).P_adopt >= 0){
				this.mList.add(mList.get(i));
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Shows the check-connection toast itself when it returns false, so callers simply skip the
	 * action; a network that is still connecting counts as connected.
	 */
	public boolean hasInternetConnected() {
		ConnectivityManager conManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		if (conManager == null) {
			CustomToast.showToast(context, R.string.check_connection, 0);
			return false;
		} else {
			NetworkInfo networkinfo = conManager.getActiveNetworkInfo();
			if (networkinfo == null || !networkinfo.isConnectedOrConnecting()) {
				CustomToast.showToast(context, R.string.check_connection, 0);
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Returns false rather than true if the list were null, though the constructor always
		// creates it.
		return (mList != null && mList.isEmpty());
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
		// The position doubles as the id, so ids shift whenever answers are added or cleared.
		return position;
	}

	/**
	 * On success the praise count shown in tv is bumped locally instead of reloading the list.
	 */
	private void requestNetForPraise(String url, RequestParams params, final TextView tv) {
		httpTools.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// Only a response that passes the activity's session check is parsed.
				if (context.validateSession(result)) {
					JSONObject jo;
					try {
						jo = new JSONObject(result);
						String status = jo.getString("status");
						if ("1-001".equals(status)) {
							String text = tv.getText().toString();
							// Cuts out the number between the leading "赞(" and the closing ")":
							// for "赞(12)", substring(2, 5) gives "12", so the label becomes
							// "赞(13)". An empty middle counts as 0.
							String zanString = StringUtil.doEmpty(text).substring(2, (text.length() - 1));
							if (StringUtil.isEmpty(zanString)) {
								zanString = "0";
							}
							int count = Integer.valueOf(zanString) + 1;
							tv.setText("赞(" + count + ")");
							CustomToast.showToast(context, R.string.praise_sucess, 1000);
						} else {
							// Any other status is turned into a message by ErrorCode2Msg.
							CustomToast.showToast(context, ErrorCode2Msg.getDefaultError(status), 1000);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after either branch and after a JSON parse error.
					lodingDialog.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				CustomToast.showToast(context, R.string.server_net_error, 1000);
				lodingDialog.dismiss();
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		AnswerBean aBean = mList.get(position);
		// With no recycled view a new holder is created; in both cases the holder's fields are
		// injected again from the layout inflated below.
		if (convertView == null) {
			mHolder = new ViewHolder();
		} else {
			// A recycled row, including the empty placeholder view, always carries its holder as
			// the tag.
			mHolder = (ViewHolder) convertView.getTag();
		}

		// P_type is compared as text, so only the value 0 builds a row. For any other value an
		// empty view is returned.
		String pType = new StringBuilder(String.valueOf(aBean.P_type)).toString();
		if (!StringUtil.isEmpty(pType) && StringUtil.doEmpty(pType).equals("0")) {
			// The row is inflated fresh on every call, so views hidden with GONE for one answer
			// never carry over to another position.
			convertView = LayoutInflater.from(context).inflate(R.layout.my_ques_answer_item, null);
			ViewUtils.inject(mHolder, convertView);
			mHolder.detail_iv_header.setOnClickListener(listener);
			mHolder.item_detail_iv_content.setOnClickListener(listener);
			mHolder.item_detail_rl_discuss.setOnClickListener(listener);
			mHolder.item_detail_rl_thumb.setOnClickListener(listener);
			mHolder.item_detail_rl_accept.setOnClickListener(listener);
			mHolder.handleLayout.setOnClickListener(listener);

			convertView.setTag(mHolder);
			// A non-negative P_inform.P_type gives a nav_bg nickname when the current user's
			// P_protect is 2 and P_apply is 1, and red otherwise; a negative one gives gray.
			if(aBean.P_inform.P_type >= 0){
				if(user.getP_protect() == 2 && aBean.P_inform.P_apply == 1){
					mHolder.detail_tv_nickname.setTextColor(context.getResources().getColor(R.color.nav_bg));
				}else{
					mHolder.detail_tv_nickname.setTextColor(context.getResources().getColor(R.color.red));
				}
			}else {
				mHolder.detail_tv_nickname.setTextColor(context.getResources().getColor(R.color.text_shen_gray));
			}
			mHolder.detail_tv_nickname.setText(aBean.P_alias);

			if (!StringUtil.isEmpty(aBean.P_showtime)) {
				String time = aBean.P_showtime;
				mHolder.detail_tv_time.setText(StringUtil.doEmpty(time));
			}
			// Once the activity reports an accepted answer, the accept button and its divider
			// view3 are hidden on every row.
			if (context.isAccept()) {
				mHolder.item_detail_rl_accept.setVisibility(View.GONE);
				mHolder.view3.setVisibility(View.GONE);
			}

			String imgHeader = aBean.P_photo;
			if (StringUtil.notEmpty(imgHeader)) {
				// Spaces in the avatar path are replaced before BigConvertSmall; with no path the
				// default head image from the layout stays.
				headerBitmapUtils.display(mHolder.detail_iv_header, StringUtil.BigConvertSmall(StringUtil.replaceSpace(imgHeader)));
			}
			if (!StringUtil.isEmpty(aBean.P_abody)) {
				mHolder.item_detail_tv_as_content.setText(aBean.P_abody);
			} else {
				mHolder.item_detail_tv_as_content.setVisibility(View.GONE);
			}
			String imgBody = aBean.P_apic;
			if (!StringUtil.isEmpty(imgBody)) {
				bitmapUtils.display(mHolder.item_detail_iv_content, StringUtil.BigConvertSmall(imgBody));
			} else {
				mHolder.item_detail_iv_content.setVisibility(View.GONE);
			}
			// Every clickable child gets the position as its tag so the shared listener can find
			// the answer.
			mHolder.item_detail_rl_accept.setTag(Integer.valueOf(position));
			
			// A positive P_adopt is shown as the rating value, for example 3 gives three stars; 0
			// hides the accepted block.
			if (aBean.P_adopt > 0) {
				mHolder.ratingBar.setRating(aBean.P_adopt);
				mHolder.acceptLayout.setVisibility(View.VISIBLE);
			} else {
				mHolder.acceptLayout.setVisibility(View.GONE);
			}

			// A negative P_superLevel hides the rank label; otherwise the level's text is looked
			// up in StudyGodCode.
			if (aBean.P_superLevel < 0) {
				mHolder.rankNameTv.setVisibility(View.GONE);
			} else {
				mHolder.rankNameTv.setVisibility(View.VISIBLE);
				mHolder.rankNameTv.setText(StudyGodCode.getRankName(new StringBuilder(String.valueOf(aBean.P_superLevel)).toString()));
			}
			mHolder.item_detail_rl_thumb.setTag(Integer.valueOf(position));
			mHolder.item_detail_rl_thumb.setTag(Integer.valueOf(position));
			mHolder.detail_iv_header.setTag(Integer.valueOf(position));
			mHolder.item_detail_iv_content.setTag(Integer.valueOf(position));
			mHolder.item_detail_rl_discuss.setTag(Integer.valueOf(position));
			mHolder.handleLayout.setTag(Integer.valueOf(position));
			// Both counters render as "赞(n)" and "讨论(n)", falling back to 0 when the value's text
			// is empty.
			mHolder.item_detail_tv_thumb.setText(StringUtil.isEmpty(new StringBuilder(String.valueOf(aBean.P_like)).toString()) ? "赞(0)" : StringUtil
					.doEmpty("赞(" + aBean.P_like + ")"));
			if (!StringUtil.isEmpty(new StringBuilder(String.valueOf(aBean.P_questioncount)).toString())) {
				mHolder.item_detail_tv_discuss.setText("讨论(" + aBean.P_questioncount + ")");
			} else {
				mHolder.item_detail_tv_discuss.setText("讨论(0)");
			}
			int i = aBean.P_adopt;

		} else {
			// Rows of any other type become a bare View, still tagged with the holder so a later
			// recycle can cast the tag.
			convertView = new View(context);
			convertView.setTag(mHolder);
		}

		return convertView;
	}

	/**
	 * Shared by every row. The Integer tag set in getView maps the clicked view back to its
	 * answer, and ab stays null when the view has no tag.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			AnswerBean ab = null;
			Object obj = v.getTag();
			if (obj != null) {
				ab = mList.get(Integer.valueOf(obj.toString()));
			}
			switch (v.getId()) {
			case R.id.detail_iv_header: {
				StatService.onEvent(context, "rushDetail_headPic_id", "抢答区详情-头像点击");
				// Opens the answerer's Q&A page only when P_pid is non-empty and ShareWayCode2Msg
				// does not class it as a share user.
				if (!ShareWayCode2Msg.isShareUser(new StringBuilder(String.valueOf(ab.P_pid)).toString()) && StringUtil.notEmpty(ab.P_pid)) {
					Intent intent = new Intent(context, OtherQAActivity.class);
					intent.putExtra("other_m_id", new StringBuilder(String.valueOf(ab.P_pid)).toString());
					context.startActivity(intent);
				}
			}
				break;
			case R.id.item_detail_iv_content: {
				Intent imgIntent = new Intent(context, ImageDetailActivity.class);
				if (StringUtil.notEmpty(ab.P_apic)) {
					imgIntent.putExtra("IMAGE_URL", ab.P_apic);
				} else {
					// An empty URL is still passed when the answer has no picture.
					imgIntent.putExtra("IMAGE_URL", "");
				}
				context.startActivity(imgIntent);
			}
				break;
			case R.id.item_detail_rl_thumb: // 赞
			{
				if (hasInternetConnected()) {
					// An answer whose P_report is 2 cannot be praised; the hint toast is shown
					// instead.
					if (ab.P_report == 2) {
						CustomToast.showToast(context, R.string.reported_ques_hint, 0);
						return;
					}
					StatService.onEvent(context, "rushDetail_praise_id", "抢答区详情-赞");
					// v is the thumb layout, so the count TextView is found inside it and handed
					// to the callback to update.
					TextView tv = (TextView) v.findViewById(R.id.item_detail_tv_thumb);
					RequestParams params = new RequestParams();
					params.addBodyParameter("aId", ab.P_aid);
					params.addBodyParameter("qId", qid);
					params.addBodyParameter("type", String.valueOf(finishType));
					lodingDialog.show();
					requestNetForPraise("http://homework.example/Iteration/Comm/PraiseAnswer", params, tv);
				}
			}
				break;
			case R.id.item_detail_rl_discuss: {
				// Bails out quietly when the answer has no aid or the current user could not be
				// loaded.
				if (context == null || user == null || ab == null || ab.P_aid == null) {
					return;
				}
				if (ab.P_report == 2) {
					CustomToast.showToast(context, R.string.reported_ques_hint, 0);
					return;
				}
				StatService.onEvent(context, "rushDetail_discuss_id", "抢答区详情-讨论按钮");
				Intent intentChat = new Intent(context, ChatActivity.class);
				intentChat.putExtra("qId", qid);
				intentChat.putExtra("key_q_type", 1);
				intentChat.putExtra("key_user_a_id", new StringBuilder(String.valueOf(ab.P_pid)).toString());
				intentChat.putExtra("key_user_q_id", tiwen_pid);
				intentChat.putExtra("key_an_id", ab.P_aid);
				intentChat.putExtra("key_complete_answer", 0);
				intentChat.putExtra("answer_name", ab.P_alias);
				// Tells the chat screen whether this question already has an accepted answer, as 1
				// or 0.
				if (MyQuesDetailAdapter.this.context.isAccept()) {
					intentChat.putExtra("key_is_accept", 1);
				} else {
					intentChat.putExtra("key_is_accept", 0);
				}
				intentChat.putExtra("moBeanCount", new StringBuilder(String.valueOf(moBeanCount)).toString());
				// Request code 1 returns the result to the activity, as the accept action below
				// also does.
				context.startActivityForResult(intentChat, 1);
			}
			
				break;

			case R.id.item_detail_rl_accept: {
				 
				// Accepting opens EvaluateActivity with both the asker's and the answerer's ids,
				// but only when the network is up.
				if (hasInternetConnected()) {
					StatService.onEvent(context, "rushDetail_adopt_id", "抢答区详情-采纳");
					Intent intent = new Intent(context, EvaluateActivity.class);
					intent.putExtra("aid", ab.P_aid);
					intent.putExtra("qid", qid);
					intent.putExtra("name", ab.P_alias);
					intent.putExtra("tw_userId", tiwen_pid);
					intent.putExtra("answer_userId", new StringBuilder(String.valueOf(ab.P_pid)).toString());
					intent.putExtra("moBeanCount", new StringBuilder(String.valueOf(moBeanCount)).toString());
					context.startActivityForResult(intent, 1);
				}
			}
				break;
			case R.id.handle_layout: { // 回答举报
				StatService.onEvent(context, "rushDetail_answer_report_id", "抢答区详情-回答举报");
				// Reporting is delegated to the base class, using the pattern given to setParams.
				reportIntent(context, user, ab,pattern);
			}
				break;

			}
		}
	};

	/**
	 * Empties the list so the next add starts fresh.
	 */
	public void clearAll() {
		mList.clear();
		notifyDataSetChanged();

	}

	class ViewHolder {
		@ViewInject(R.id.detail_iv_header)
		private ImageView detail_iv_header;
		@ViewInject(R.id.detail_tv_nickname)
		private TextView detail_tv_nickname;
		@ViewInject(R.id.detail_tv_time)
		private TextView detail_tv_time;
		@ViewInject(R.id.item_detail_iv_content)
		private ImageView item_detail_iv_content;
		@ViewInject(R.id.item_detail_tv_as_content)
		private TextView item_detail_tv_as_content;
		@ViewInject(R.id.item_detail_rl_thumb)
		private LinearLayout item_detail_rl_thumb;
		@ViewInject(R.id.item_detail_tv_thumb)
		private TextView item_detail_tv_thumb;
		@ViewInject(R.id.item_detail_rl_discuss)
		private LinearLayout item_detail_rl_discuss;
		@ViewInject(R.id.item_detail_tv_discuss)
		private TextView item_detail_tv_discuss;
		@ViewInject(R.id.item_detail_tv_accept)
		private TextView item_detail_tv_accept;
		@ViewInject(R.id.item_detail_rl_accept)
		private LinearLayout item_detail_rl_accept;
		@ViewInject(R.id.view3)
		private View view3;
		@ViewInject(R.id.my_ques_rating)
		private RatingBar ratingBar;
		@ViewInject(R.id.accept_layout)
		private LinearLayout acceptLayout;
		@ViewInject(R.id.tv_rank_name)
		private TextView rankNameTv;
		@ViewInject(R.id.handle_layout)
		private LinearLayout handleLayout;

	}
}
