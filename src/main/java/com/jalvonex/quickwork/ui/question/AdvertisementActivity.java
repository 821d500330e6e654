package com.jalvonex.quickwork.ui.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jalvonex.quickwork.R;
import com.jalvonex.quickwork.bean.AdvertiseBean;
import com.jalvonex.quickwork.ui.ActivitySupport;
import com.jalvonex.quickwork.util.StringUtil;
import com.jalvonex.quickwork.view.LodingDialog;

/**
 * 首页广告：打开广告页面，有分享语时可分享
 */
public class AdvertisementActivity extends ActivitySupport implements
		View.OnClickListener {

	private AdvertiseBean adbean;
	private LodingDialog lodingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.answer_home_advertisement);
		adbean = (AdvertiseBean) getIntent().getSerializableExtra("adbean");
		if (adbean == null) {
			finish();
			return;
		}
		TextView back = (TextView) findViewById(R.id.header_tv_back);
		back.setVisibility(View.VISIBLE);
		back.setText("返回");
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.header_tv_title)).setText(adbean
				.getP_title());
		TextView share = (TextView) findViewById(R.id.header_btn_ok);
		if (StringUtil.notEmpty(adbean.getP_shareText())) {
			share.setVisibility(View.VISIBLE);
			share.setText("分享");
			share.setOnClickListener(this);
		} else {
			share.setVisibility(View.GONE);
		}

		lodingDialog = getProgressDialog();
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				lodingDialog.dismiss();
			}
		});
		webView.loadUrl(adbean.getP_url());
		lodingDialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_btn_ok) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, adbean.getP_title());
			intent.putExtra(Intent.EXTRA_TEXT, adbean.getP_shareText() + " "
					+ adbean.getP_url());
			startActivity(Intent.createChooser(intent, "分享"));
		} else {
			finish();
		}
	}
}
