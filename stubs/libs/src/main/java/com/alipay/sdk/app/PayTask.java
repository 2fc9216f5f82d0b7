// Stand-in for the Alipay SDK's PayTask: there is no Alipay app or service here, so no payment is ever made; pay()
// answers as for a payment the user did not complete (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={支付未完成};result={}";
	}
}
