/*
 * Shows a web page inside the app, choosing its address and header title from the int extra
 * backInteger: modes 0 and 1 load fixed pages with string-resource titles, and modes 2 and 3 take
 * the URL from the target extra. Every load goes through load, which removes the js bridge (a
 * WebHost) once a host falls outside HOSTS. The WebViewClient keeps link clicks inside the view
 * and sets StrTitle. The back button and the back key both read StrTitle to decide whether
 * stepping back should also reset the header, and they finish the activity when no history is
 * left.
 */
package com.galnolia.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnolia.BaseTwoActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.data.DataManger;
import com.galnolia.utils.util.MyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Arrays;
import java.util.List;

/**
 * 类描述：定义协议的一个类
 */
public class ProtocolActibty extends BaseTwoActivity {

    @ViewInject(R.id.LinearLayoutRott)
    LinearLayout layout;
    @ViewInject(R.id.webView1)
    private WebView view;
    @ViewInject(R.id.head_back)
    private ImageButton buttonBack;
    @ViewInject(R.id.heah_layout)
    RelativeLayout heah_layout;
    public String StrTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IYiApplcation.getInstance().addActivity(this);// 添加Activity
        setContentView(R.layout.layout_reg_treay);
        MyUtils.setStatusBarHeight(this);
        ViewUtils.inject(this);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        IYiApplcation.getInstance().addPayActivity(this);
        WebSettings webSettings = view.getSettings();

        // 开启js支持
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true); // 设定支持viewport
        webSettings.setLoadWithOverviewMode(true); // 自适应屏幕

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        //绑定js
        view.addJavascriptInterface(new WebHost(this), "js");

        // StrTitle is reset before the mode switch because both back handlers call
        // StrTitle.equals, so it must not be null; modes 0 to 2 leave it empty.
        StrTitle="";
        String url = null;//要加载的Url
        // Any value other than 0 to 3, including the default -1, leaves url null, so nothing is
        // loaded and only the client and back button are set up.
        int which = getIntent().getIntExtra("backInteger", -1);
        if (which == 0) {// 注册协议
            url = "http://m.mednet.example/doctor/agreement.html";
            MyUtils.initTitle(this, R.string.reg_teany_tile, false);
        } else if (which == 1) {// 帮助
            // The help page gets the login id from DataManger and the inherited userid appended as
            // query parameters.
            url = "http://m.mednet.example/doctor/help/index.html?l=" + DataManger.logid + "&userid=" + userid;
            MyUtils.initTitle(this, R.string.help_suggest, false);
        } else if (which == 2) {
            url = getIntent().getStringExtra("target");
            findViewById(R.id.head_right).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.head_title)).setText(getIntent().getStringExtra("title"));
        } else if (which == 3) {// 支付主页面
            url = getIntent().getStringExtra("target");
            // Only the exact enroll index address gets the user id appended and the order-detail
            // marker stored in StrTitle; any other target shows an empty title.
            if(url.equals("http://www.mednet.example/enroll/index.html")){
                url="http://www.mednet.example/enroll/index.html?userid="+userid;
                StrTitle="订单详情";
                ((TextView) findViewById(R.id.head_title)).setText(getString(R.string.enroll_msg));
            }else{
                StrTitle="";
                ((TextView) findViewById(R.id.head_title)).setText(StrTitle);
            }
            findViewById(R.id.head_right).setVisibility(View.GONE);
        }
        if (url != null)
            load(view, url);
        view.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // Addresses containing the enroll pay path are not passed to load, and because the
                // method still returns true the WebView does not open them either; every other
                // link goes through load, so the host check applies to it.
                if(url.indexOf("http://www.mednet.example/enroll/pay")==-1) {
                    MyUtils.println("点击链接：" + url);
                    load(view, url);
                }
                // These checks run for every link, whether it was loaded or not, so the title
                // follows the page being opened.
                if(url.indexOf("http://www.mednet.example/enroll/particulars.html")!=-1){
                    StrTitle="订单详情";
                    ((TextView) findViewById(R.id.head_title)).setText(getString(R.string.order_detail));
                }
                if(url.equals("http://www.mednet.example/enroll/index.html")){
                    StrTitle="填写报名信息";
                    ((TextView) findViewById(R.id.head_title)).setText(getString(R.string.enroll_msg));
                }
                // Returning true tells the WebView that the app has handled the navigation itself.
                return true;
            }
        });
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When there is history and the order-detail marker is set, the title is switched
                // back to the enroll text before stepping back; StrTitle itself is not reset here.
                if (view.canGoBack() && StrTitle.equals("订单详情")) {
                    ((TextView) findViewById(R.id.head_title)).setText(getString(R.string.enroll_msg));
                    view.goBack();
                } else if (view.canGoBack()) {
                    view.goBack();
                } else if (!view.canGoBack()) {
                    // The screen closes only when there is no history, followed by
                    // MyUtils.outActicity.
                    ProtocolActibty.this.finish();
                    MyUtils.outActicity(ProtocolActibty.this);
                }
            }
        });

    }


    /**
     * 本站网页（协议、帮助、报名、订单）才可调用js接口；打开其它网站前先去掉接口，此后的网页都不再带它
     */
    private static final List<String> HOSTS = Arrays.asList("m.mednet.example", "www.mednet.example", "www.shop.example");

    private void load(WebView view, String url) {
        // Uri.getHost returns null for an address without a host, and HOSTS does not contain null,
        // so such loads also remove the bridge; once it is removed it stays off for later pages in
        // this WebView, even on listed hosts.
        if (!HOSTS.contains(Uri.parse(url).getHost()))
            view.removeJavascriptInterface("js");
        view.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back button's three cases; any other key falls through every branch.
        if (keyCode == KeyEvent.KEYCODE_BACK && view.canGoBack() && StrTitle.equals("订单详情")) {
            ((TextView) findViewById(R.id.head_title)).setText(getString(R.string.enroll_msg));
            view.goBack();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && view.canGoBack()) {
            view.goBack();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && !view.canGoBack()) {
            ProtocolActibty.this.finish();
            MyUtils.outActicity(ProtocolActibty.this);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before destroy, and layout is set to null so
        // this block runs at most once.
        if (layout != null) {
            layout.removeView(view);
            view.destroy();
            layout = null;
        }
        super.onDestroy();
    }
}
