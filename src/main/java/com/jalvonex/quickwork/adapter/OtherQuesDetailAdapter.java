/*
 * Backs a list of answers to someone else's question. add() keeps only answers with P_adopt of 0
 * or more, and getView fills a row only for answers with P_type 0. One shared click listener finds
 * the tapped answer in mList from the row position stored in each clickable view's tag. A tap can
 * open the answerer's profile, the full image, a chat screen or the inherited report flow. A
 * praise tap posts to the server and, on status "1-001", raises the count shown in the row text.
 * setParams and setTiwen_Pid supply values used by the praise request and the chat intent, so call
 * them before those taps happen.
 */
package com.jalvonex.quickwork.adapter;

import android.app.Dialog;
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
import com.jalvonex.quickwork.config.ShareWayCode2Msg;
import com.jalvonex.quickwork.config.StudyGodCode;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ImageDetailActivity;
import com.jalvonex.quickwork.ui.question.ChatActivity;
import com.jalvonex.quickwork.ui.question.OtherQuesDetailActivity;
import com.jalvonex.quickwork.ui.user.OtherQAActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.LodingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人的提问抢答区题目详情adapter
 */
public class OtherQuesDetailAdapter extends QuestionDetailBaseAdapter {
	/**
	 * Holds only answers that passed the P_adopt filter in add(), kept in the order they arrived;
	 * row positions and view tags index into this list.
	 */
	private List<AnswerBean> mList;
	/**
	 * Typed as the detail activity, not a plain Context, because the adapter calls its
	 * getProgressDialog, validateSession and isAccept.
	 */
	private OtherQuesDetailActivity mContext;
	/**
	 * Always 1 or 2 once setParams has run, and sent as the "type" field of the praise request.
	 */
	private int finishType;
	/**
	 * Passed through to reportIntent and ends up as the report screen's "questionType" extra.
	 */
	private int pattern;
	/**
	 * Forwarded as a string extra to the chat screen.
	 */
	private int moBeanCount;

	/**
	 * Read once in the constructor, so a later change of the current user is not seen by this
	 * adapter.
	 */
	private User user;
	/**
	 * Placeholder for avatars; biUtils uses a separate placeholder for answer images.
	 */
	private BitmapUtils headerBitmapUtils;
	private BitmapUtils biUtils;

	private LodingDialog lodingDialog;
	private Dialog dialog;

	/**
	 * Forwarded unchanged to ChatActivity as "key_complete_answer".
	 */
	private int type;

	/**
	 * finishtype 0 becomes 1 and any other value becomes 2; for example 0 gives 1, while 1 or 5
	 * give 2.
	 */
	public void setParams(int finishtype, int pattern, int moBeanCount) {
		if (finishtype == 0) {
			finishType = 1;
		} else {
			finishType = 2;
		}
		this.pattern = pattern;
		this.moBeanCount = moBeanCount;
	}

	/**
	 * qid goes with both praise and chat; tiwen_pid is only set through setTiwen_Pid and is sent
	 * to chat as "key_user_q_id".
	 */
	private String qid, tiwen_pid;

	public void setTiwen_Pid(String id) {
		tiwen_pid = id;
	}

	private HttpUtils httpTools;
	private UserConfigManager daoUser;

	public OtherQuesDetailAdapter(OtherQuesDetailActivity context, int type,
			String qid) {
		mContext = context;
		this.type = type;
		mList = new ArrayList<AnswerBean>();
		this.qid = qid;

		// The activity's own loading dialog is shared, and its message is set once here for every
		// praise request.
		lodingDialog = mContext.getProgressDialog();
		lodingDialog.setMessage("正在提交...");

		httpTools = HttpUtils.getInstance();
		daoUser = UserConfigManager.getInstance(mContext);
		user = daoUser.queryByisCurrent();

		headerBitmapUtils = BitmapHelp.getBitmapUtils(context);
		headerBitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
		headerBitmapUtils
				.configDefaultLoadFailedImage(R.drawable.head_default);

		biUtils = BitmapHelp.getBitmapUtils(context);
		biUtils.configDefaultLoadingImage(R.drawable.image_default);
		biUtils.configDefaultLoadFailedImage(R.drawable.image_default);

	}

	/**
	 * The parameter hides the field, so this.mList is the stored list. For example, incoming
	 * P_adopt values 2, -1, 0 add two entries.
	 */
	public void add(List<AnswerBean> mList) {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).P_adopt >= 0) {
				this.mList.add(mList.get(i));
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Returns true when the active network is connected or connecting; otherwise it shows the
	 * connection toast itself and returns false.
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

	/**
	 * True only when the list exists and holds no entries.
	 */
	@Override
	public boolean isEmpty() {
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
		// The id is just the position, so ids follow list order and are not stable across
		// clearAll.
		return position;
	}

	/**
	 * The result is handled only after the activity's validateSession accepts it; JSON parsing and
	 * the dialog dismissal sit inside that check.
	 */
	private void requestNetForPraise(String url, RequestParams params,
			final TextView tv) {
		httpTools.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (mContext.validateSession(result)) {
							try {
								JSONObject jobj = new JSONObject(result);
								String status = jobj.getString("status");
								if ("1-001".equals(status)) {
									// The row text has the form 赞(n): dropping the two leading
									// characters and the closing bracket turns "赞(12)" into "12",
									// which becomes 13 and is written back as "赞(13)".
									String text = tv.getText().toString();
									String zanString = StringUtil.doEmpty(text)
											.substring(2, text.length() - 1);
									if (StringUtil.isEmpty(zanString)) {
										zanString = "0";
									}
									int count = Integer.valueOf(zanString)
											.intValue();
									count++;
									tv.setText("赞(" + count + ")");
									CustomToast.showToast(mContext,
											R.string.praise_sucess, 1000);
								} else {
									// Any other status is turned into a message through
									// ErrorCode2Msg.
									CustomToast.showToast(mContext,
											ErrorCode2Msg
													.getDefaultError(status),
											1000);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs after success or a JSON error, so the dialog closes in both
							// cases.
							lodingDialog.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CustomToast.showToast(mContext,
								R.string.server_net_error, 1000);
						lodingDialog.dismiss();
					}
				});
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AnswerBean aBean = mList.get(position);
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// Only answers with P_type 0 get a row built here. For any other type an empty view is
		// returned instead.
		String pType = "" + aBean.P_type;
		if (StringUtil.isEmpty(pType)
				|| !StringUtil.doEmpty(pType).equals("0")) {
			convertView = new View(mContext);
			convertView.setTag(mHolder);
			return convertView;
		}

		// Each P_type 0 row is inflated fresh instead of reusing convertView; the holder, whether
		// new or taken from the recycled view's tag, is injected again into the new view.
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.other_ques_answer_item, null);

		ViewUtils.inject(mHolder, convertView);
		// 添加监听器
		mHolder.detail_iv_header.setOnClickListener(listener);
		// All five clickable views share one listener, which tells them apart by view id.
		mHolder.item_detail_iv_content.setOnClickListener(listener);
		mHolder.item_detail_rl_discuss.setOnClickListener(listener);
		mHolder.item_detail_rl_thumb.setOnClickListener(listener);
		mHolder.handleLayout.setOnClickListener(listener);
		convertView.setTag(mHolder);

		// Nickname colour: when P_inform.P_type is 0 or more, it uses nav_bg if the user's
		// P_protect is 2 and P_apply is 1, and red otherwise; a negative P_type gives grey.
		if (aBean.P_inform.P_type >= 0) {
			if (user.getP_protect() == 2 && aBean.P_inform.P_apply == 1) {
				mHolder.detail_tv_nickname.setTextColor(mContext.getResources()
						.getColor(R.color.nav_bg));
			} else {
				mHolder.detail_tv_nickname.setTextColor(mContext
						.getResources().getColor(R.color.red));
			}
		} else {
			mHolder.detail_tv_nickname.setTextColor(mContext.getResources()
					.getColor(R.color.text_shen_gray));
		}
		mHolder.detail_tv_nickname.setText(aBean.P_alias);

		// Because the row is freshly inflated, an empty time leaves the layout's default text.
		if (!StringUtil.isEmpty(aBean.P_showtime)) {
			String time = aBean.P_showtime;
			mHolder.detail_tv_time.setText(StringUtil.doEmpty(time));
		}

		String imgHeader = aBean.P_photo;
		if (!StringUtil.isEmpty(imgHeader)) {
			// The avatar URL goes through BigConvertSmall and then replaceSpace; the answer image
			// further down only goes through BigConvertSmall.
			headerBitmapUtils
					.display(mHolder.detail_iv_header, StringUtil
							.replaceSpace(StringUtil
									.BigConvertSmall(imgHeader)));
		}

		if (!StringUtil.isEmpty(aBean.P_abody)) {
			mHolder.item_detail_tv_as_content.setText(aBean.P_abody);
		} else {
			// An answer without text hides the text view, so image-only answers take no space for
			// it.
			mHolder.item_detail_tv_as_content.setVisibility(View.GONE);
		}

		String imgBody = aBean.P_apic;
		if (!StringUtil.isEmpty(imgBody)) {
			biUtils.display(mHolder.item_detail_iv_content,
					StringUtil.BigConvertSmall(imgBody));
		} else {
			mHolder.item_detail_iv_content.setVisibility(View.GONE);
		}

		// 设置评论星星，如果是0的话，隐藏
		if (aBean.P_adopt > 0) {
			// P_adopt is used directly as the star count; for example 3 gives three stars, and 0
			// hides the whole accept block.
			mHolder.ratingBar.setRating(aBean.P_adopt);
			mHolder.acceptLayout.setVisibility(View.VISIBLE);
		} else {
			mHolder.acceptLayout.setVisibility(View.GONE);
		}
		// A negative P_superLevel hides the rank label; otherwise the level is passed as a string
		// to StudyGodCode for its name.
		if (aBean.P_superLevel < 0) {
			mHolder.rankNameTv.setVisibility(View.GONE);
		} else {
			mHolder.rankNameTv.setVisibility(View.VISIBLE);
			mHolder.rankNameTv.setText(StudyGodCode.getRankName(aBean.P_superLevel+""));
		}

		// These position tags are how the shared listener finds the answer for the tapped view.
		mHolder.item_detail_rl_thumb.setTag(position);
		mHolder.detail_iv_header.setTag(position);
		mHolder.item_detail_iv_content.setTag(position);
		mHolder.item_detail_rl_discuss.setTag(position);
		mHolder.handleLayout.setTag(position);

		// Counts are written as 赞(n) and 讨论(n); the praise callback parses this same 赞(n) form to
		// raise the number.
		mHolder.item_detail_tv_thumb
				.setText(StringUtil.isEmpty(aBean.P_like + "") ? "赞(0)" : "赞("
						+ aBean.P_like + ")");
		if (!StringUtil.isEmpty(aBean.P_questioncount + "")) {
			mHolder.item_detail_tv_discuss.setText("讨论("
					+ aBean.P_questioncount + ")");
		} else {
			mHolder.item_detail_tv_discuss.setText("讨论(0)");
		}
		return convertView;
	}

	/**
	 * A view with no tag leaves ab null; the image branch checks for that before reading P_apic.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			AnswerBean ab = null;
			Object obj = v.getTag();
			if (obj != null) {
				ab = mList.get(Integer.valueOf(obj.toString()));
			}
			final AnswerBean aBean = ab;
			switch (v.getId()) {
			case R.id.detail_iv_header:
				StatService.onEvent(mContext, "rushDetail_headPic_id",
						"抢答区详情-头像点击");
				// The profile opens only when the answerer is neither a share user nor the current
				// user.
				if (!ShareWayCode2Msg.isShareUser(aBean.P_pid + "")
						&& !user.getUserId().equals(aBean.P_pid + "")) {
					if (mContext != null) {
						Intent intent = new Intent(mContext, OtherQAActivity.class);
						intent.putExtra("other_m_id", aBean.P_pid + "");
						mContext.startActivity(intent);
					}
				}
				break;
			case R.id.item_detail_iv_content:
				if (mContext != null) {
					Intent imgIntent = new Intent(mContext,
							ImageDetailActivity.class);
					// With no answer picture, an empty URL is sent to the image screen.
					if (aBean != null && aBean.P_apic != null) {
						imgIntent.putExtra("IMAGE_URL",
								aBean.P_apic);
					} else {
						imgIntent.putExtra("IMAGE_URL", "");
					}
					mContext.startActivity(imgIntent);
				}
				break;
			case R.id.item_detail_rl_thumb:
				// Praise needs a non-null P_aid. Answers with P_report 2 only show a hint, and no
				// request is sent.
				if (aBean != null && aBean.P_aid != null) {
					if (aBean.P_report == 2) {
						CustomToast.showToast(mContext,
								R.string.reported_ques_hint, Toast.LENGTH_SHORT);
					} else {
						StatService.onEvent(mContext, "rushDetail_praise_id",
								"抢答区详情-赞");
						final TextView tv = (TextView) v
								.findViewById(R.id.item_detail_tv_thumb);
						// The request carries the answer id, the question id and the finishType
						// value from setParams.
						RequestParams params = new RequestParams();
						params.addBodyParameter("aId", aBean.P_aid);
						params.addBodyParameter("qId", qid);
						// 提问者原因
						params.addBodyParameter("type", finishType + "");
						// The dialog is shown only after the connectivity check passes; a failed
						// check has already shown its own toast.
						if (hasInternetConnected()) {
							lodingDialog.show();
							requestNetForPraise("http://homework.example/Iteration/Comm/PraiseAnswer", params, tv);
						}
					}
				}

				break;
			case R.id.item_detail_rl_discuss:
				// Chat needs a context, a user, an answer and its P_aid; reported answers
				// (P_report 2) only get the hint.
				if (mContext != null && user != null && aBean != null
						&& aBean.P_aid != null) {
					if (aBean.P_report == 2) {
						CustomToast.showToast(mContext,
								R.string.reported_ques_hint, Toast.LENGTH_SHORT);
					} else {
						StatService.onEvent(mContext, "rushDetail_discuss_id",
								"抢答区详情-讨论按钮");
						Intent intentChat = new Intent(mContext,
								ChatActivity.class);
						intentChat.putExtra("qId", qid);
						// The activity's isAccept state is sent to chat as 1 or 0.
						if (mContext.isAccept()) {
							intentChat.putExtra("key_is_accept", 1);
						} else {
							intentChat.putExtra("key_is_accept", 0);
						}

						intentChat.putExtra("key_user_a_id", aBean.P_pid + "");
						intentChat.putExtra("key_user_q_id", tiwen_pid);
						intentChat.putExtra("key_an_id", aBean.P_aid);
						intentChat.putExtra("key_complete_answer", type);
						intentChat.putExtra("moBeanCount", moBeanCount + "");
						mContext.startActivity(intentChat);
					}
				}
				break;
			case R.id.handle_layout:
				StatService.onEvent(mContext, "rushDetail_answer_report_id",
						"抢答区详情-回答举报");
				// The choice of report screen is left to the base class, based on the user's
				// protect state and the answer's report state.
				reportIntent(mContext, user, aBean, pattern);
				break;
			}

		}
	};

	/**
	 * Empties the list and redraws, which leaves isEmpty true.
	 */
	public void clearAll() {
		mList.clear();
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		@ViewInject(R.id.detail_iv_header)
		private ImageView detail_iv_header;
		@ViewInject(R.id.item_detail_iv_content)
		private ImageView item_detail_iv_content;

		@ViewInject(R.id.detail_tv_nickname)
		private TextView detail_tv_nickname;
		@ViewInject(R.id.item_detail_tv_as_content)
		private TextView item_detail_tv_as_content;
		@ViewInject(R.id.detail_tv_time)
		private TextView detail_tv_time;

		@ViewInject(R.id.item_detail_rl_thumb)
		private LinearLayout item_detail_rl_thumb;
		@ViewInject(R.id.item_detail_rl_discuss)
		private LinearLayout item_detail_rl_discuss;
		@ViewInject(R.id.item_detail_tv_thumb)
		private TextView item_detail_tv_thumb;
		@ViewInject(R.id.item_detail_tv_discuss)
		private TextView item_detail_tv_discuss;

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
