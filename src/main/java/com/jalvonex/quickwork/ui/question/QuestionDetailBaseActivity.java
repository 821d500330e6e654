/*
 * Provides shared helpers for question detail screens: loading a question over HTTP, uploading an
 * answer picture, building a header's avatar rows, opening report screens and coloring two
 * challenge sentences. questionDetail first stores the passed response in the questionDetailResp
 * field and then replaces it with the parsed server reply. setHeadAdapter and the five-argument
 * upload read that field, so they need questionDetail to have been called first. Network replies
 * reach callers through the two nested callback interfaces. When there is no connection, or
 * validateSession rejects a reply, neither callback method is called.
 */
package com.jalvonex.quickwork.ui.question;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.Html5ShareBean;
import com.jalvonex.quickwork.bean.QdetailBean;
import com.jalvonex.quickwork.bean.QuestionDetailResp;
import com.jalvonex.quickwork.bean.User;
import com.jalvonex.quickwork.config.KeyVaules;
import com.jalvonex.quickwork.config.ShareWayCode2Msg;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.ui.CheckCloseAcountActivity;
import com.jalvonex.quickwork.ui.CheckReportActivity;
import com.jalvonex.quickwork.util.LogUtil;
import com.jalvonex.quickwork.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class QuestionDetailBaseActivity extends ActivitySupport {

	/**
	 * Set in initView from HttpUtils.getInstance(). Every request method sends through it, so each
	 * one needs onCreate to have run.
	 */
	private HttpUtils httpUtils;
	private QuestionDetailResp questionDetailResp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		httpUtils = HttpUtils.getInstance();
	}

	/**
	 * Builds id and photo rows: the asker first, then each party, then a "default" row when
	 * P_finishtype is 0. Before that, it appends to the field's P_partylist every entry of
	 * P_currpartylist whose P_partyid is not already there. For example, current ids 3 and 5
	 * against party id 3 add only 5. The merge changes the field's list, so the added parties
	 * appear in the rows only when queDetailResp shares that list.
	 */
	public ArrayList<HashMap<String, String>> setHeadAdapter(QuestionDetailResp queDetailResp) {
		ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
		boolean isInclude = false;
		int length = questionDetailResp.result.P_question.P_currpartylist.size();
		List<QdetailBean.P_partylist> listPaList = questionDetailResp.result.P_question.P_partylist;
		List<QdetailBean.P_currpartylist> list = questionDetailResp.result.P_question.P_currpartylist;
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				isInclude = false;
				QdetailBean.P_partylist partylist = new QdetailBean.P_partylist();
				partylist.P_partyphoto = list.get(i).P_partyphoto;
				partylist.P_partyid = list.get(i).P_partyid;
				for (int j = 0; j < listPaList.size(); j++) {
					if (partylist.P_partyid == listPaList.get(j).P_partyid) {
						isInclude = true;
					}
				}
				if (!isInclude) {
					listPaList.add(partylist);
				}
			}
		}
		HashMap<String, String> hs = new HashMap<String, String>();
		hs.put("id", queDetailResp.result.P_question.P_id);
		hs.put("photo", queDetailResp.result.P_question.P_photo);
		dataList.add(hs);
		if (queDetailResp.result.P_question.P_partylist != null
				&& queDetailResp.result.P_question.P_partylist.size() > 0) {
			for (QdetailBean.P_partylist ql : queDetailResp.result.P_question.P_partylist) {
				HashMap<String, String> hs1 = new HashMap<String, String>();
				hs1.put("id", ql.P_partyid + "");
				hs1.put("photo", ql.P_partyphoto);
				dataList.add(hs1);
			}
		}
		if (queDetailResp.result.P_question.P_finishtype == 0) {
			HashMap<String, String> hs1 = new HashMap<String, String>();
			hs1.put("id", "default");
			hs1.put("photo", "default");
			dataList.add(hs1);
		}
		return dataList;
	}

	/**
	 * Fetches a question with a GET carrying qId, solved and a fresh random t, so each request has
	 * a distinct query string. A reply that passes validateSession is parsed into the field and
	 * given to Success along with the raw text. A parse error goes to Failed with the exception
	 * message, and so does a transport failure.
	 */
	public void questionDetail(QuestionDetailResp qdetailInfo, String qid, String solved,
			final QuestionDetailCallBack callBack) {
		questionDetailResp = qdetailInfo;
		RequestParams params = new RequestParams();
		params.addHeader("X-Requested-With", "XMLHttpRequest");
		params.addQueryStringParameter("qId", qid);
		params.addQueryStringParameter("solved", solved);
		params.addQueryStringParameter("t", UUID.randomUUID().toString());
		// Without a connection nothing is sent, so the caller gets no callback.
		if (hasInternetConnected()) {
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://zuoye.app.example/Iteration/Qeustion/GetQuestionDetail",
					params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							LogUtil.e("test", "result---" + result);
							if (validateSession(result)) {
								Gson gson = new Gson();
								try {
									questionDetailResp = gson.fromJson(result, QuestionDetailResp.class);
								} catch (Exception e) {
									callBack.Failed(e.getMessage());
									return;
								}
								callBack.Success(result, questionDetailResp);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							callBack.Failed(msg);
						}
					});
		}
	}

	/**
	 * Uploads the file at path as a jpg, using the stored question's subject. The bitmap only
	 * gates the upload: when it is null or recycled, the file part is null. On a reply that passes
	 * validateSession, the caller's params are handed back with the result, ready for a follow-up
	 * request.
	 */
	public void postAnswerBuChongAndFile(String url, final RequestParams params, Bitmap answerBitmap, String path,
			final uploadPicture callBack) {
		RequestParams fileParams = new RequestParams();
		fileParams.addHeader("X-Requested-With", "XMLHttpRequest");
		fileParams.addQueryStringParameter("fileExt", ".jpg");
		fileParams.addQueryStringParameter("subject", questionDetailResp.result.P_question.P_sub);
		File answerFile = null;
		if (answerBitmap != null && !answerBitmap.isRecycled()) {
			answerFile = new File(path);
		}
		fileParams.addBodyParameter("file", answerFile);
		if (hasInternetConnected()) {
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://user.app.example/Grzx/UploadUserPhoto", fileParams,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (validateSession(result)) {
								callBack.Success(result, params);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							callBack.Failed(msg);
						}
					});
		}
	}

	/**
	 * Same upload as the five-argument version, but to another endpoint and with the subject
	 * passed in, so it does not depend on the stored question.
	 */
	public void postAnswerBuChongAndFile(String url, final RequestParams params, Bitmap answerBitmap, String path,
			String sub, final uploadPicture callBack) {
		RequestParams fileParams = new RequestParams();
		fileParams.addHeader("X-Requested-With", "XMLHttpRequest");
		fileParams.addQueryStringParameter("fileExt", ".jpg");
		fileParams.addQueryStringParameter("subject", sub);
		File answerFile = null;
		if (answerBitmap != null && !answerBitmap.isRecycled()) {
			answerFile = new File(path);
		}
		fileParams.addBodyParameter("file", answerFile);
		if (hasInternetConnected()) {
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://zuoyepic1.app.example/Upload/UploadWendaPicNew",
					fileParams, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							if (validateSession(result)) {
								callBack.Success(result, params);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							callBack.Failed(msg);
						}
					});
		}
	}

	/**
	 * Null or empty paths do nothing, and any exception is printed instead of thrown.
	 */
	public static void deleteTempFile(String path) {
		File pathFile = null;
		try {
			if (StringUtil.notEmpty(path)) {
				pathFile = new File(path);
			}
			if ((pathFile != null) && pathFile.exists()) {
				pathFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * protect above 0 with state 1 opens CheckReportActivity. Otherwise protect 2 with P_apply 1
	 * opens CheckCloseAcountActivity, so that branch is reached only when state is not 1. Every
	 * other case opens ReportActivity with an empty answer id. The first two use request code 1
	 * and the last uses 8.
	 */
	public void reportIntent(User user, QuestionDetailResp questionDetailResp, int state) {

		if (user.getP_protect() > 0 && state == 1) {
			Intent intent_jb = new Intent(QuestionDetailBaseActivity.this, CheckReportActivity.class);
			intent_jb.putExtra("key_report_type", questionDetailResp.result.P_question.P_inform.P_type);
			intent_jb.putExtra(KeyVaules.KEY_REPOER_ID, questionDetailResp.result.P_question.P_inform.P_id);
			intent_jb.putExtra(KeyVaules.KEY_BE_REPORTOR_ID, questionDetailResp.result.P_question.P_id);
			startActivityForResult(intent_jb, 1);
		} else if (user.getP_protect() == 2 && questionDetailResp.result.P_question.P_inform.P_apply == 1) {
			Intent intent_jb = new Intent(QuestionDetailBaseActivity.this, CheckCloseAcountActivity.class);
			intent_jb.putExtra("key_report_type", questionDetailResp.result.P_question.P_inform.P_type);
			intent_jb.putExtra(KeyVaules.KEY_REPOER_ID, questionDetailResp.result.P_question.P_inform.P_id);
			intent_jb.putExtra(KeyVaules.KEY_BE_REPORTOR_ID, questionDetailResp.result.P_question.P_id);
			startActivityForResult(intent_jb, 1);
		} else {
			Intent intent_jb = new Intent(QuestionDetailBaseActivity.this, ReportActivity.class);
			intent_jb.putExtra(KeyVaules.KEY_REPORT_ANSW_ID, "");
			intent_jb.putExtra(KeyVaules.KEY_BE_REPORTOR_ID, questionDetailResp.result.P_question.P_id);
			intent_jb.putExtra(KeyVaules.KEY_IN_FROMED_U_NAME, questionDetailResp.result.P_question.P_alias);
			intent_jb.putExtra("isReport", state);
			intent_jb.putExtra("questionType", questionDetailResp.result.P_question.P_pattern);
			startActivityForResult(intent_jb, 8);
		}
	}

	// 挑战方式
	public SpannableString challengeTypeHandle(Html5ShareBean h5Bean) {
		// The span starts at 7, which is the six-character prefix plus its space, and ends at the
		// last 发, since the loop keeps overwriting end. With a two-character share name, 发 is at
		// 10, so indices 7 to 9 are colored: the name and the space after it.
		int start = -1;
		int end = -1;
		SpannableString spannableWay = new SpannableString("题主将该题向 "
				+ ShareWayCode2Msg.getShareWayName(h5Bean.P_sharetype + "") + " 发起挑战：");
		for (int i = 0; i < spannableWay.length(); i++) {
			if ("发".equals(String.valueOf(spannableWay.charAt(i)))) {
				start = 7;
				end = i;
			}
		}
		spannableWay.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.nav_bg)), start, end,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return spannableWay;
	}

	// 被挑战人次
	public SpannableString challengeCountHandle(Html5ShareBean h5Bean) {
		// Offsets come from the fixed template. For counts 12 and 3, the first 人 is at 6, giving
		// the span 2 to 6. Then start2 = 6 + 9 = 15 skips 人揭下战书，其中 and the space, and the second 人
		// at 17 gives the span 15 to 17.
		int start1 = -1;
		int end1 = -1;
		int start2 = -1;
		int end2 = -1;
		int index = 0;
		SpannableString spannableCount = new SpannableString("共有 " + h5Bean.P_acceptcount + " 人揭下战书，其中 "
				+ h5Bean.P_giveupcount + " 人低头认输");
		// 有几个人
		for (int i = 0; i < spannableCount.length(); i++) {
			if ("人".equals(String.valueOf(spannableCount.charAt(i)))) {
				index += 1;
				if (index == 1) {
					start1 = 2;
					end1 = i;
				} else if (index == 2) {
					start2 = end1 + 9;
					end2 = i;
				}
			}
		}
		spannableCount.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.nav_bg)), start1, end1,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		spannableCount.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.nav_bg)), start2, end2,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return spannableCount;
	}

	/**
	 * Success gets the raw reply and its parsed form; Failed gets an error message.
	 */
	public interface QuestionDetailCallBack {
		void Success(String result, QuestionDetailResp resp);

		void Failed(String result);
	}

	/**
	 * Success gets the upload reply and the params given to the upload call.
	 */
	public interface uploadPicture {
		void Success(String result, RequestParams params);

		void Failed(String result);
	}
}
