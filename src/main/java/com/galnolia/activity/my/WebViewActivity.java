/*
 * Shows one of three fixed web pages in a WebView, chosen by the "webType" extra, with "webName"
 * as the title. Back, from both the header button and the device key, first steps back through
 * page history and closes the activity only when there is none.
 */
package com.galnolia.activity.my;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galnolia.BaseTwoActivity;
import com.galnolia.R;
import com.galnolia.data.DataManger;
import com.galnolia.utils.util.MyUtils;

/**
 * 网页：webType 1关于我们 2免责声明 3使用帮助，webName为标题
 */
public class WebViewActivity extends BaseTwoActivity {
	private static final String HOST = "http://m.mednet.example/doctor/";
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_reg_treay);
		MyUtils.setStatusBarHeight(this);
		((TextView) findViewById(R.id.head_title)).setText(getIntent().getStringExtra("webName"));
		findViewById(R.id.head_right).setVisibility(View.GONE);
		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		String webType = getIntent().getStringExtra("webType");
		// Any value other than "1" or "2", including a missing extra, opens the help page, which
		// carries DataManger.logid and the inherited userid as query parameters.
		if ("1".equals(webType)) {
			webView.loadUrl(HOST + "about.html");
		} else if ("2".equals(webType)) {
			webView.loadUrl(HOST + "disclaimer.html");
		} else {
			webView.loadUrl(HOST + "help/index.html?l=" + DataManger.logid + "&userid=" + userid);
		}
	}

	private void back() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
			MyUtils.outActicity(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// Returning true consumes the key so the default finish does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
