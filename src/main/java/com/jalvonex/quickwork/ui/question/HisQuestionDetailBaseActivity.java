/*
 * Base for question-detail screens. questionDetail sends a GET for one question id and parses the
 * JSON reply with Gson into HisQdetailInfo. It reports either the raw text with the parsed object,
 * or a failure message, through QuestionDetailCallBack. The HttpUtils instance is set during
 * onCreate, so questionDetail must not be called before super.onCreate has run.
 */
package com.jalvonex.quickwork.ui.question;

import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.HisQdetailInfo;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.CustomToast;
import com.jalvonex.quickwork.util.StringUtil;

import java.io.File;
import java.util.UUID;

public class HisQuestionDetailBaseActivity extends ActivitySupport {
	private HttpUtils httpUtils;
	private HisQdetailInfo qdetailInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	private void initView() {
		httpUtils = HttpUtils.getInstance();
		
	}
	
	public static interface QuestionDetailCallBack{
		void Failed(String err_msg);  
		void Success(String result, HisQdetailInfo qdetailInfo); 
	}
	public static interface uploadPicture{
		void Failed(String err_msg);  
		void Success(String result, RequestParams params); 
	}
	
	    /**
	     * 获取问题详情
	     * @param qInfo 
	     * @param qid 问题Id
	     * @param callBack
	     */
		public void   questionDetail(final HisQdetailInfo qInfo,final String qid,final QuestionDetailCallBack callBack){
			// The qInfo argument is stored, but a successful parse replaces it.
			this.qdetailInfo=qInfo;
			RequestParams params = new RequestParams();
			params.addHeader("X-Requested-With","XMLHttpRequest");

			params.addQueryStringParameter("qid", qid);
			// A new random UUID on each call makes every request URL distinct.
			params.addQueryStringParameter("t", UUID.randomUUID().toString());
			// When offline nothing is sent and the callback never fires, so callers check
			// connectivity themselves.
			if (hasInternetConnected()){
				httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.example/DetailQue/getDetailsQuestionApp", 
						params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								// If validateSession rejects the reply, neither callback method
								// runs.
								if (!validateSession(result)) {
									return;
								} else {
									// A reply of exactly "-1" or "-2" shows a toast and is
									// reported through Failed with that text.
									if("-1".equals(result)||"-2".equals(result)) {
										CustomToast.showToast(HisQuestionDetailBaseActivity.this,
												R.string.request_error,Toast.LENGTH_SHORT);
										callBack.Failed(result);
									}else {
										Gson gson = new Gson();
										// Parsing errors, and any exception thrown inside the
										// caller's Success, are reported through Failed.
										try {
											qdetailInfo = gson.fromJson(result, HisQdetailInfo.class);
											callBack.Success(result,qdetailInfo);
										} catch (Exception e) {
											e.printStackTrace();
											callBack.Failed(e.getMessage());
										}
									}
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
		 * Deletes the file when the path is non-empty and the file exists; any exception is
		 * printed and swallowed.
		 */
		public static void deleteTempFile(String path){
		    	File pathFile =null;
		    	try{
		    		if(StringUtil.notEmpty(path)){
		    			 pathFile = new File(path);
		    		}
		    		if(pathFile!=null&&pathFile.exists()){
		    			pathFile.delete();
		    		}
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}
		    }
		
		}
