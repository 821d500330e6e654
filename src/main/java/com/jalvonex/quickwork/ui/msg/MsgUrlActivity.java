package com.jalvonex.quickwork.ui.msg;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.view.LodingDialog;

/**
 * 推送的网页消息
 */
public class MsgUrlActivity extends ActivitySupport {

	private LodingDialog lodingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_home_advertisement);
		TextView back = (TextView) findViewById(R.id.header_tv_back);
		back.setVisibility(View.VISIBLE);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 推送时标题的键写作"titile"
		((TextView) findViewById(R.id.header_tv_title)).setText(getIntent()
				.getStringExtra("titile"));
		findViewById(R.id.header_btn_ok).setVisibility(View.GONE);

		lodingDialog = getProgressDialog();
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				lodingDialog.dismiss();
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
		lodingDialog.show();
	}
}
