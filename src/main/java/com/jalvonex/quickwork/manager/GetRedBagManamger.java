/*
 * Fetches the red-bag details for a question id from a remote endpoint and returns them as a
 * RedBagBean. The request is a blocking POST through the shared HttpUtils instance; the body is
 * read to a string, screened by validate, then parsed as JSON.
 */
package com.jalvonex.quickwork.manager;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.jalvonex.quickwork.bean.RedBagBean;
import com.jalvonex.quickwork.db.DBManager;
import com.jalvonex.quickwork.util.StringUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.json.JSONObject;

public class GetRedBagManamger {

	private static GetRedBagManamger myAttationManamger = null;
	private static DBManager manager = null;
	private Context context;
	
	private GetRedBagManamger(Context context){
		manager = DBManager.create(context);
		this.context=context;
	}
	
	public static GetRedBagManamger getInstance(Context context) {
		if (myAttationManamger == null) {
			myAttationManamger = new GetRedBagManamger(context);
		}
		return myAttationManamger;
	}
	
	/**
	 * Always returns a bean; a null response, a non-200 status, a rejected body or any exception
	 * leave its fields at their defaults or only partly filled.
	 */
	public RedBagBean getRedBagCount(String qid){
		RedBagBean redBagB=new RedBagBean();
		HttpUtils.getInstance().configTimeout(10 * 1000);
		Map<String, String> params=new HashMap<String, String>();
		params.put("qid", qid);
		HttpResponse response=HttpUtils.getInstance().sendHttpPost("http://service.example/DetailQue/GetQesRedNum", params, false);
		if(response!=null){
			StatusLine status=response.getStatusLine();
			int statusCode=status.getStatusCode();
			if (statusCode == org.apache.http.HttpStatus.SC_OK) {
				HttpEntity httpEntity=response.getEntity();
				InputStream is;
				try {
					is = httpEntity.getContent();
					String re=StringUtil.readStream(is);
					int vf=validate(re);
					if(vf>0){
						JSONObject jsonOb=new JSONObject(re);
						int count=jsonOb.getInt("count");
						redBagB.setCount(count);
						String user=jsonOb.getString("user");
						redBagB.setUser(user);
						// org.json's getJSONObject throws when Msg is absent rather than returning
						// null, so that case lands in the catch with count and user already set.
						JSONObject msgOb=jsonOb.getJSONObject("Msg");
						if(msgOb!=null){
							String mid=msgOb.getString("mid");
							String mcont=msgOb.getString("mcont");
							redBagB.setMid(mid);
							redBagB.setMcont(mcont);
						}
					}
				} catch (Exception e) {
				} 
			}
		}
		return redBagB;
	
	}
	/**
	 * Returns -1 for a body that StringUtil.doEmpty reduces to empty or that equals NL, notpage or
	 * noright, else 1; for example "NL" gives -1 and skips parsing.
	 */
	public int validate(String string) {
			String result = StringUtil.doEmpty(string);
			if (StringUtil.isEmpty(result) || result.equals("NL")
					|| result.equals("notpage") || result.equals("noright")) {
				return -1;
			}
			return 1;
	}
	
}
