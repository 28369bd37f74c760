/*
 * Screen that shows a web page in a WebView, with a back button that closes it. onStart applies
 * the WebView settings on every start. onResume loads the page only on the first resume, guarded
 * by firstLoading, so returning to the screen keeps whatever page is currently shown.
 */
package com.normelor.android.halorover.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.normelor.android.halorover.R;
import com.normelor.android.halorover.utils.DensityUtils;
import com.normelor.android.halorover.utils.MyApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ComingSoonActivity extends Activity implements View.OnClickListener{
	@ViewInject(R.id.comsoon_web)
	WebView webView;
	/**
	 * Set to false after the first load so later resumes do not reload the starting page.
	 */
	private boolean firstLoading = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.addActivity(this);
		DensityUtils.setWindowStatusBarColor(this, R.color.colorBlack);
		setContentView(R.layout.activity_comingsoon);
		ViewUtils.inject(this);
	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onStart() {
		super.onStart();
		WebSettings webSettings = webView.getSettings();

		// Overview mode together with a wide viewport makes the page fit the screen width;
		// JavaScript is enabled for the loaded pages.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);

	}
	@Override
	public void onResume() {
		super.onResume();

		if (firstLoading) {
			firstLoading = false;
			webView.loadUrl("https://www.vendor.example/");
		}

//		 设置当前页面在WebView中展示
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url); // 设置当前点击的连接在WebView中展示
				// Returning true tells the WebView the navigation was handled here, so clicked
				// links stay inside it rather than opening another app.
				return true;
			}
		});
	}
	@OnClick(R.id.account_top_back)
	@Override
	public void onClick(View v) {
		finish();
	}
}
