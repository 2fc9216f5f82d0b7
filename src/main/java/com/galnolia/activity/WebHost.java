package com.galnolia.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.galnolia.activity.pay.WeChatPayActivity;

/**
 * JS接口回调
 */
public class WebHost {
    public Context context;
    public WebHost(Context context){
        this.context=context;
    }

    /**
     * 申请提交
     * @param ss 订单号
     */
    @JavascriptInterface
    public void comit(String ss){
        Intent intent=new Intent(context, WeChatPayActivity.class);
        intent.putExtra("order_id",ss);
        context.startActivity(intent);
    }
}
