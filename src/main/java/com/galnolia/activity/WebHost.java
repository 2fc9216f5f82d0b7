/*
 * Exposes comit to page JavaScript, where ProtocolActibty registers it as js; a call starts
 * WeChatPayActivity from the stored context, with the given id as the order_id extra.
 */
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
     * @param orderId 订单号
     */
    @JavascriptInterface
    public void comit(String orderId){
        Intent intent=new Intent(context, WeChatPayActivity.class);
        intent.putExtra("order_id",orderId);
        context.startActivity(intent);
    }
}
