/*
 * Shows a payment result in one of two ways. With an offLinePrice extra, it only formats that
 * amount into the result text. Otherwise, it creates the WeChat API object and hands it the
 * launching intent, which leads to onResp with the payment outcome. The back button and the result
 * button both leave through the same path to the billing record screen.
 */
package com.galnolia.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnolia.BaseTwoActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.activity.pay.CRRecordActivity;
import com.galnolia.utils.util.MyUtils;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 支付结果：微信支付回调（errCode 0成功，-2取消，其余失败），或银行卡转账提交后显示应付金额"offLinePrice"
 */
public class WXPayEntryActivity extends BaseTwoActivity implements IWXAPIEventHandler {
	/**
	 * This stays null in the offLinePrice case, which is why onNewIntent checks it.
	 */
	private IWXAPI api;
	private TextView resultText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_pay_result);
		((TextView) findViewById(R.id.head_title)).setText(R.string.n_pay_result);
		resultText = (TextView) findViewById(R.id.pay_result_text);
		// Closes the payment pages through the application, opens the record screen, then finishes
		// this activity.
		View.OnClickListener toRecord = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭支付相关页面，查看我的账单
				IYiApplcation.getInstance().exitPay();
				startActivity(new Intent(WXPayEntryActivity.this, CRRecordActivity.class));
				finish();
				MyUtils.outActicity(WXPayEntryActivity.this);
			}
		};
		findViewById(R.id.head_back).setOnClickListener(toRecord);
		findViewById(R.id.pay_result_btn).setOnClickListener(toRecord);
		String offLinePrice = getIntent().getStringExtra("offLinePrice");
		if (offLinePrice != null) {
			resultText.setText(getString(R.string.n_pay_offline, offLinePrice));
		} else {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
			api.handleIntent(getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent runs first, so later getIntent calls see the newly delivered intent.
		setIntent(intent);
		if (api != null) {
			api.handleIntent(intent, this);
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only payment responses change the text: 0 means success, -2 means cancelled, and any
		// other code means failure.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == 0) {
				resultText.setText(R.string.crr_pay_success);
			} else if (resp.errCode == -2) {
				resultText.setText(R.string.n_pay_cancel);
			} else {
				resultText.setText(R.string.crr_pay_error);
			}
		}
	}
}
