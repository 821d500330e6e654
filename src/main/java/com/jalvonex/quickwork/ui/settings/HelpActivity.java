/*
 * Shows the help web page in a WebView and opens it at a section chosen by the FROM_WHICH intent
 * extra. A loading dialog is shown while the page loads and is closed by the WebViewClient's
 * onPageFinished callback. The back text and the hardware back key both just finish the activity.
 */
package com.jalvonex.quickwork.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.view.LodingDialog;

/**
 * 功能描述: 帮助界面<br>
 */
public class HelpActivity extends ActivitySupport implements View.OnClickListener{
	private TextView header_tv_back;//返回按钮
	private TextView header_tv_title;//标题
	private LodingDialog lodingDialog;	
	private int HelpType;
	private String ContinueAnswerHelp,RankHelp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_help);
		 
		initViews();
		
	}

	private void initViews() {
		
		// Defaults to 0 when the extra is absent, which loads the page without a section anchor.
		HelpType=getIntent().getIntExtra("FROM_WHICH", 0);
		
		lodingDialog=getProgressDialog();		
		header_tv_back=(TextView)this.findViewById(R.id.header_tv_back);		
		header_tv_back.setOnClickListener(this);	
		header_tv_back.setVisibility(View.VISIBLE);	
		header_tv_title=(TextView)this.findViewById(R.id.header_tv_title);
		header_tv_back.setText("返回");
		header_tv_title.setText(R.string.hint_help);//显示字符串
	

		WebView mWebView = (WebView)findViewById(R.id.settings_help);	 
		WebSettings webSettings = mWebView.getSettings(); 
		webSettings.setJavaScriptEnabled(true);//支持javascript		
		// loadUrl returns before the page has loaded, so the dialog shown at the end of this
		// method stays up until this callback dismisses it.
		mWebView.setWebViewClient(new WebViewClient(){ 
            @Override  
            public void onPageFinished(WebView view, String url) {  
            	lodingDialog.dismiss(); 
            }});
		
		//根据来源打开帮助页面的对应位置
		if(HelpType==1){
			mWebView.loadUrl("http://app.example/chelp/helpAndroid3_0.html#Hqd");	
		}else if(HelpType==2){
			mWebView.loadUrl("http://app.example/chelp/helpAndroid3_0.html#HcAnswer");	
		}else if(HelpType==3){
			mWebView.loadUrl("http://app.example/chelp/helpAndroid3_0.html#Hhonour");	
		}else if(HelpType==4){
			mWebView.loadUrl("http://app.example/chelp/helpAndroid3_0.html#XBexplain");	
		}else if(HelpType==5){
			mWebView.loadUrl("http://app.example/chelp/helpAndroid3_0.html#XBrule");	
		}else{
			mWebView.loadUrl("http://app.example/chelp/helpAndroid3_0.html");	
		}
		
		lodingDialog.setTitle("正在加载数据...");
		lodingDialog.show();
	}


	@Override
	public void onClick(View view) {	
		switch (view.getId()) {
		case R.id.header_tv_back://返回上一个界面
			
				finish();

			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	
	

}
