/*
 * Base activity that gives subclasses a paged GET request for one user's answers and a parser for
 * the JSON array it returns. requestAnswer sends the id, size and aid query parameters. It routes
 * a network failure, or a "-1" or "-2" body, to the callback's failure method and any other body
 * to success. getAnswers turns each array element into a HisMyAnswer item.
 */
package com.jalvonex.quickwork.ui.user;

import android.os.Bundle;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvonex.quickwork.bean.HisMyAnswer;
import com.jalvonex.quickwork.ui.ActivitySupport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HisAnswerBaseActivity extends ActivitySupport{

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	/**
	 * mId is the user whose answers are listed, myquesnumss is the page size, and mAid is the
	 * paging cursor. The parameters are built before the connection check but are only used if a
	 * request is sent.
	 */
	public void requestAnswer(int mId,int myquesnumss,String mAid, final RequestAnswerCallBack callBack) {
		HttpUtils httpUtils = HttpUtils.getInstance();
		RequestParams rp = new RequestParams();
		rp.addQueryStringParameter("id", String.valueOf(mId));
		rp.addQueryStringParameter("size", String.valueOf(myquesnumss));
		rp.addQueryStringParameter("aid", mAid);
		// With no connection nothing is sent and neither callback runs, so callers must handle the
		// offline case themselves.
		if (hasInternetConnected()) {
			httpUtils.send(HttpRequest.HttpMethod.GET, "http://service.example/Myquest/GetOneAnswerApp", rp,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							callBack.failure(arg1);
						}

						@Override
						public void onSuccess(ResponseInfo<String> response) {
							String result = response.result;
							// A body equal to "-1" or "-2" is passed to failure.
							if (result == null || !"-1".equals(result)&& !"-2".equals(result)) { 
								callBack.success(result);
							} else {
								callBack.failure(result);
							}
						}
					});
		}
	} 
	public ArrayList<HisMyAnswer> getAnswers(HisMyAnswer hisMyAnswer, String s) {
		ArrayList<HisMyAnswer> list = new ArrayList<HisMyAnswer>();
		// getString throws when a key is missing. Parsing then stops at that element and the items
		// already added are returned. An unparsable string yields an empty list.
		try {
			JSONArray array = new JSONArray(s);
			for (int i = 0, count = array.length(); i < count; i++) {
				JSONObject o = array.getJSONObject(i);
				HisMyAnswer item = new HisMyAnswer();
				item.setP_qid(o.getString("P_qid"));
				item.setP_aid(o.getString("P_aid"));
				item.setP_abody(o.getString("P_abody"));
				item.setP_apic(o.getString("P_apic"));
				item.setP_time(o.getString("P_time"));
				item.setP_isaccpt(o.getString("P_isaccpt"));
				item.setP_offerct(o.getString("P_offerct"));
				item.setP_askerId(o.getString("P_askerId"));
				item.setP_redbean(o.getString("P_redbean"));
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 请求回调借口
	 */
	public interface RequestAnswerCallBack {
		/**
		 * Receives the raw response body, which getAnswers expects to be a JSON array.
		 */
		void success(String json);
		void failure(String msg);
	}
	
}
