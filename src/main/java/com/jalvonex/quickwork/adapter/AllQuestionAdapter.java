/*
 * Backs a scrolling list of questions: it keeps its own list of QuestionBean rows, which add
 * extends and clearAll empties, and each call refreshes the list view. getView fills one row per
 * question and tags the avatar, question image and rush button with the row position, so one
 * shared click listener can find the question that was tapped. The type given to the constructor
 * changes what a row shows: type 4 shows how long the question took to solve and its answer count,
 * and hides the rush button. A rush tap shows the activity's loading dialog and posts a
 * race-answer request, and the reply decides whether the chat screen or the question detail screen
 * opens.
 */
package com.jalvonex.quickwork.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.jalvonex.quickwork.bean.QuestionBean;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.bean.im.SendButHelp;
import com.jalvonex.quickwork.config.StudyGodCode;
import com.jalvonex.quickwork.im.MsgSendUtil;
import com.jalvonex.quickwork.manager.UserConfigManager;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.ImageDetailActivity;
import com.jalvonex.quickwork.ui.question.ChatActivity;
import com.jalvonex.quickwork.ui.question.OtherQuesDetailActivity;
import com.jalvonex.quickwork.ui.user.OtherQAActivity;
import com.jalvonex.quickwork.util.BitmapHelp;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.util.TimestampUtil;
import com.jalvonex.quickwork.view.CircleImageView;
import com.jalvonex.quickwork.view.LodingDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AllQuestionAdapter extends BaseAdapter {
	private List<QuestionBean> mLists;
	private ActivitySupport context;
	/**
	 * Current user's id, set only when a current user was found; the avatar click compares it with
	 * the asker so that tapping your own avatar does nothing.
	 */
	private String mId;
	private User user;
	/**
	 * List mode: 4 shows the solve time and hides the rush button, 1 turns on click reporting for
	 * question images, and the value is also passed to the chat screen as answer_mode.
	 */
	private int type;
	/**
	 * Taken from the hosting activity; it is shown when rush is tapped and dismissed from the
	 * request callback.
	 */
	private LodingDialog lodingDialog;
	/**
	 * Two separate loaders so that question images and avatars can have different loading and
	 * failure placeholders.
	 */
	private BitmapUtils wentiBitmapUtils, headerBitmapUtils;

	public AllQuestionAdapter(ActivitySupport context, int type) {
		lodingDialog = context.getProgressDialog();
		this.type = type;
		user = UserConfigManager.getInstance(context).queryByisCurrent();
		wentiBitmapUtils = BitmapHelp.getBitmapUtils(context);
		wentiBitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
		wentiBitmapUtils
				.configDefaultLoadFailedImage(R.drawable.image_default);
		headerBitmapUtils = BitmapHelp.getBitmapUtils(context);
		headerBitmapUtils.configDefaultLoadingImage(R.drawable.head_default);
		headerBitmapUtils
				.configDefaultLoadFailedImage(R.drawable.head_default);
		if (user != null)
			mId = user.getUserId();
		this.context = context;

		this.mLists = new ArrayList<QuestionBean>();
	}

	/**
	 * Appends to the rows already held, so paging calls add repeatedly and a refresh needs
	 * clearAll first; duplicates are kept.
	 */
	public void add(List<QuestionBean> mLists) {
		this.mLists.addAll(mLists);
		notifyDataSetChanged();
	}

	public void clearAll() {
		this.mLists.clear();
		notifyDataSetChanged();
	}

	/**
	 * 根据position 获取item
	 */
	public QuestionBean get(int position) {
		return mLists.get(position);
	}

	@Override
	public boolean isEmpty() {
		return (mLists != null) && mLists.isEmpty();
	}

	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids change after clearAll or when rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A new row is inflated and injected once, and its click listeners are attached at that
		// point; recycled rows reuse the holder from the tag, so each bind only has to update
		// content and tags.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.questions_list_item, null);
			ViewUtils.inject(mHolder, convertView);

			mHolder.all_iv_photo.setOnClickListener(listener);
			mHolder.all_iv_topic.setOnClickListener(listener);
			mHolder.home_rush_Layout.setOnClickListener(listener);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		QuestionBean question = mLists.get(position);
		// 类型4 显示解决用时
		if (type == 4) {
			// 设置gone的控件
			mHolder.home_rush_Layout.setVisibility(View.GONE);
			// 设置visible的控件
			mHolder.huifu_count.setVisibility(View.VISIBLE);
			mHolder.all_tv_discussnum.setVisibility(View.VISIBLE);
			mHolder.timeTextView.setVisibility(View.VISIBLE);
			// 显示时间差
			String timestr = getShowStr(question) + "内解决";
			mHolder.timeTextView.setText(timestr);
			mHolder.all_tv_discussnum.setText(StringUtil.doEmpty(question
					.getP_answcount()));
		} else {
			mHolder.timeTextView.setVisibility(View.GONE);
		}
		mHolder.all_tv_nickname
				.setText(StringUtil.doEmpty(question.getP_alias()));
		mHolder.all_tv_bnum.setText(question.getP_offervalue()
				+ question.getP_systemvalue() + "");
		// Subject and grade arrive as numeric strings; the grade is turned back into a string for
		// zero2StrGrade, and the grade label is followed by the subject label.
		int sub = Integer.valueOf(question.getP_subject());
		int inclass = Integer.valueOf(question.getP_inclass());
		mHolder.all_tv_classify.setText(StringUtil
				.getGradeValueByCode2(StringUtil.zero2StrGrade(inclass + ""))
				+ StringUtil.parseSubs(sub));
		if ("".equals(question.getP_body()))
			mHolder.all_tv_content.setVisibility(View.GONE);
		else {
			mHolder.all_tv_content.setVisibility(View.VISIBLE);
			mHolder.all_tv_content.setText(StringUtil.doEmpty(question
					.getP_body()));
		}
		mHolder.all_tv_time
				.setText(StringUtil.doEmpty(question.getP_timeaskF()));
		// 设置学霸等级
		int level = Integer.valueOf(question.getP_superLevel());
		// A non-negative level shows its rank name; a negative level hides the label.
		if (level >= 0) {
			mHolder.rankNameTv.setVisibility(View.VISIBLE);
			mHolder.rankNameTv.setText(StudyGodCode.getRankName(question
					.getP_superLevel()));
		} else {
			mHolder.rankNameTv.setVisibility(View.GONE);
		}

		// 设置抢答显示或隐藏
		if (user.getUserId().equals(question.getP_asker()) || type == 4) {
			mHolder.home_rush_Layout.setVisibility(View.GONE);
		} else {
			mHolder.home_rush_Layout.setVisibility(View.VISIBLE);
		}
		// Positions are written again on every bind because recycled views would otherwise point
		// at the row they showed before.
		mHolder.all_iv_photo.setTag(position);
		mHolder.all_iv_topic.setTag(position);
		mHolder.home_rush_Layout.setTag(position);

		// The question image is shown only when the picture is neither empty nor the literal "NL",
		// and the list loads the small version from BigConvertSmall.
		if (!question.getP_pic().equals("") && !question.getP_pic().equals("NL")) {
			mHolder.all_iv_topic.setVisibility(View.VISIBLE);
			BitmapHelp.spareFlow(wentiBitmapUtils, mHolder.all_iv_topic,
					StringUtil.BigConvertSmall(question.getP_pic()));
		} else {
			mHolder.all_iv_topic.setVisibility(View.GONE);
		}

		// The avatar is loaded on every row, with spaces in its address handled by replaceSpace
		// before it is converted to the small version.
		headerBitmapUtils.display(mHolder.all_iv_photo,
				StringUtil.BigConvertSmall(StringUtil.replaceSpace(question
						.getP_photo())));

		return convertView;
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the row position written in getView and selects the question from mLists.
			int tag = Integer.valueOf(v.getTag().toString());
			switch (v.getId()) {
			case R.id.all_iv_topic:// 题目图片
				// In type 1, a tap on an unanswered question that belongs to someone else is first
				// reported with addClick; in every case the full picture then opens.
				if (type == 1) {
					if (user != null && "0".equals(mLists.get(tag)
							.getP_answcount())
							&& !user.getUserId().equals(
									mLists.get(tag).getP_asker())) {
						addClick(mLists.get(tag).get_id());
					}
				}
				Intent imgIntent = new Intent(context,
						ImageDetailActivity.class);
				imgIntent.putExtra("IMAGE_URL", mLists
						.get(tag).getP_pic());
				context.startActivity(imgIntent);

				break;
			case R.id.all_iv_photo:// 头像
				StatService.onEvent(context, "headPic_id", "头像点击");// 百度统计----头像点击
				if (StringUtil.notEmpty(mLists.get(tag).get_id())) {
					// The profile screen opens with the asker's id only for another user's
					// question, and only when the question has a non-empty id.
					if (mId.equals(mLists.get(tag).getP_asker())) {
					} else {
						Intent intent = new Intent(context,
								OtherQAActivity.class);
						intent.putExtra("other_m_id", mLists.get(tag)
								.getP_asker());
						context.startActivity(intent);
					}
				}
				break;
			case R.id.home_rush_layout:
				// The dialog stays up until raceAnswer's callback dismisses it.
				lodingDialog.show();
				raceAnswer(mLists.get(tag));
				break;
			default:
				break;
			}

		}
	};
	/**
	 * Posts the question id to record a tap; both callbacks are empty, so nothing waits on or
	 * reacts to the result.
	 */
	private void addClick(String qId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("qId", qId);

		HttpUtils h = HttpUtils.getInstance();
		h.send(HttpRequest.HttpMethod.POST,
				"http://homework-api.example/Iteration/Comm/AddQClick", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * 作用:计算时间差，然后显示出天、时、分或秒
	 */
	private String getShowStr(QuestionBean qb) {
		Date P_timeaskdatelong = TimestampUtil
				.strToDateLong(qb.getP_timeask());

		Date P_firstaswTdatelong = TimestampUtil.strToDateLong(qb
				.getP_firstaswT());

		long P_timeasklong = P_timeaskdatelong.getTime();
		long P_firstaswTlong = P_firstaswTdatelong.getTime();

		// The gap is in whole seconds, and the largest unit with a non-zero quotient is used, with
		// the remainder dropped: 90000 s gives 1 day ("1天"), while 3599 s gives 0 days and 0
		// hours, so it shows 59 minutes ("59分钟").
		long detatime = (P_firstaswTlong - P_timeasklong) / 1000;
		String showTimeStr = "";
		if (detatime / (24 * 60 * 60) == 0) {
			if (detatime / (60 * 60) == 0) {
				if (detatime / (60) == 0) {
					showTimeStr = detatime + "秒";
				} else
					showTimeStr = (detatime / (60)) + "" + "分钟";
			} else
				showTimeStr = detatime / (60 * 60) + "" + "小时";
		} else
			showTimeStr = detatime / (24 * 60 * 60) + "天";
		return showTimeStr;
	}

	/**
	 * Fields are filled by ViewUtils.inject from the view ids in their annotations, so each id
	 * must exist in questions_list_item.
	 */
	class ViewHolder {
		@ViewInject(R.id.all_iv_photo)
		public CircleImageView all_iv_photo;
		@ViewInject(R.id.all_iv_topic)
		public ImageView all_iv_topic;
		@ViewInject(R.id.all_iv_redpacket)
		public ImageView all_iv_redpacket;
		@ViewInject(R.id.all_tv_nickname)
		public TextView all_tv_nickname;
		@ViewInject(R.id.all_tv_bnum)
		public TextView all_tv_bnum;
		@ViewInject(R.id.all_tv_classify)
		public TextView all_tv_classify;
		@ViewInject(R.id.all_tv_content)
		public TextView all_tv_content;
		@ViewInject(R.id.all_tv_discussnum)
		public TextView all_tv_discussnum;
		@ViewInject(R.id.all_tv_time)
		public TextView all_tv_time;
		@ViewInject(R.id.tv_rank_name)
		private TextView rankNameTv;
		@ViewInject(R.id.tv_rush)
		private TextView rushTv;
		@ViewInject(R.id.img_pattern)
		private ImageView patternImg;
		// 抢答
		@ViewInject(R.id.home_rush_layout)
		private LinearLayout home_rush_Layout;
		@ViewInject(R.id.time_tv)
		public TextView timeTextView;
		@ViewInject(R.id.huifu_count)
		private ImageView huifu_count;

	}

	/**
	 * 抢答
	 */
	private void raceAnswer(final QuestionBean questionBean) {
		// Sends the question id and its answer pattern.
		RequestParams params = new RequestParams();
		params.addBodyParameter("qId", questionBean.get_id());
		params.addBodyParameter("pattern", questionBean.getP_pattern());

		HttpUtils h = HttpUtils.getInstance();
		h.send(HttpRequest.HttpMethod.POST,
				"http://homework-api.example/Iteration/Answer/RaceAnswerHome", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The reply is parsed only when the activity's session check accepts it.
						if (context.validateSession(result)) {
							try {
								// All fields are read before the status is checked, so any missing
								// key goes to the catch block and shows the server error toast.
								JSONObject jsonObject = new JSONObject(result);
								String status = jsonObject.getString("status");
								JSONObject result2 = jsonObject
										.getJSONObject("result");
								String mesId = result2.getString("mesId");// 对话框避免重复的id
								String mesContent = result2
										.getString("mesContent");// 系统发给专家的问题内容
								int mesType = result2.getInt("mesType");// 类型
								int attach = result2.getInt("attach");// 是否可以继续作答,0不可以
								// ,1可以
								if ("1-001".equals(status)) {
									intent(questionBean);
									if (mesType >= 0
											&& questionBean.get_id() != null) {
										MsgSendUtil.getInstance(context)
												.sendBuHelp(
														new SendButHelp(user
																.getUserId(),
																questionBean
																		.getP_asker(),
																mesType,
																questionBean
																		.get_id(),
																null,
																mesContent,
																mesId, "1"));
									}

								} else if (attach == 1) {
									intent(questionBean);
								} else {
									Intent intent = new Intent(context,
											OtherQuesDetailActivity.class);
									intent.putExtra("qId",
											questionBean.get_id());
									intent.putExtra("key_m_id",
											questionBean.getP_asker());
									intent.putExtra(
											"pattern",
											Integer.parseInt(questionBean
													.getP_pattern()));
									context.startActivity(intent);
								}
							} catch (Exception e) {
								CustomToast.showToast(context,
										R.string.server_error, 0);
							}
							// Runs after both the parsed path and the exception path, so the
							// dialog closes either way.
							lodingDialog.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						lodingDialog.dismiss();
						CustomToast.showToast(context, R.string.server_error, 0);
					}
				});

	}

	// 抢答方案的跳转
	private void intent(QuestionBean questionBean) {
		// The chat opens as not yet accepted, with an empty answer id and with the adapter's type
		// as the answer mode.
		Intent intentChat = new Intent(context, ChatActivity.class);
		intentChat.putExtra("qId", questionBean.get_id());
		intentChat.putExtra("key_is_accept", 0);
		intentChat.putExtra("key_user_a_id", user.getUserId());
		intentChat.putExtra("key_user_q_id", questionBean.getP_asker());
		intentChat.putExtra("key_an_id", "");
		intentChat.putExtra("answer_mode", type);
		intentChat.putExtra("moBeanCount", questionBean.getP_offervalue());
		context.startActivity(intentChat);

	}
}
