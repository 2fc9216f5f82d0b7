/*
 * Lets the user pay for an order whose id arrives in the "order_id" intent extra, by one of three
 * methods: Alipay, WeChat or bank-card offline payment. The three rows act as a radio group, and
 * Alipay is selected at start. The pay button checks connectivity, shows a progress dialog and
 * calls aLiPay, weChatPay or offLine. Each of these posts userid and the order id through the
 * shared Constant.map. The Alipay path runs PayTask on a worker thread and returns its result to
 * mHandler on the UI thread. The back key and the header back button both go through a
 * confirmation dialog.
 */
package com.galnolia.activity.pay;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.galnolia.BaseTwoActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.utils.dialog.AlertDialogTitle;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.MyHttpUtils;
import com.galnolia.wxapi.WXPayEntryActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yixia.camera.util.Log;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatPayActivity extends BaseTwoActivity implements
		View.OnClickListener {

	/**
	 * This holds the Base64 payinfo from the latest Alipay response and is overwritten on each
	 * attempt.
	 */
	private String payInfo;

	// 订单ID
	private String order_id = "";

	@ViewInject(R.id.re_zfb_pay)
	private RelativeLayout re_zfb_pay;

	@ViewInject(R.id.re_wx_pay)
	private RelativeLayout re_wx_pay;

	@ViewInject(R.id.re_yhk_pay)
	private RelativeLayout re_yhk_pay;

	/**
	 * A new dialog is created on each pay click, before any payment method runs. The three request
	 * callbacks dismiss it, so it must exist before they fire.
	 */
	private ProgressDialog dialog;

	@ViewInject(R.id.ck_ailpay)
	private CheckBox ck_ailpay;

	@ViewInject(R.id.ck_wechat)
	private CheckBox ck_wechat;

	@ViewInject(R.id.ck_yhk)
	private CheckBox ck_yhk;

	@ViewInject(R.id.btn_goto_pay)
	private Button btn_goto_pay;

	@ViewInject(R.id.head_back)
	private ImageButton head_back;// 返回
	@ViewInject(R.id.head_title)
	private TextView head_title;// 标题
	@ViewInject(R.id.head_right)
	private Button head_right;

	private IWXAPI api;

	@ViewInject(R.id.lin_pay_text)
	private LinearLayout lin_pay_text;

	/**
	 * This is the message code that ties the pay thread's result to the matching case in mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pay_activity);
		ViewUtils.inject(this);
		IYiApplcation.getInstance().addPayActivity(this);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		order_id=getIntent().getStringExtra("order_id");
		re_zfb_pay.setOnClickListener(this);
		re_wx_pay.setOnClickListener(this);
		re_yhk_pay.setOnClickListener(this);
		btn_goto_pay.setOnClickListener(this);
		// The checkboxes ignore direct taps, so only row clicks change the selection. Each row
		// click clears all three boxes and checks one, which keeps exactly one box checked,
		// starting with Alipay.
		ck_ailpay.setClickable(false);
		ck_ailpay.setChecked(true);
		ck_wechat.setClickable(false);
		ck_yhk.setClickable(false);
		head_right.setVisibility(View.GONE);
		// 设置标题
		head_title.setText(R.string.crr_pay_selecter);
		// 设置返回监听
		head_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			// 返回事件
			backAlert();
			break;
		case R.id.re_zfb_pay:
			// 支付宝支付
			clearBtnState();
			ck_ailpay.setChecked(true);
			lin_pay_text.setVisibility(View.GONE);
			break;
		case R.id.re_wx_pay:
			// 微信支付
			clearBtnState();
			ck_wechat.setChecked(true);
			lin_pay_text.setVisibility(View.GONE);
			break;
		case R.id.re_yhk_pay:
			// 银行卡支付
			lin_pay_text.setVisibility(View.VISIBLE);
			clearBtnState();
			ck_yhk.setChecked(true);
			break;
		case R.id.btn_goto_pay:
			// 去支付
			if (MyHttpUtils.isConnected(this)) {
				dialog = new ProgressDialog(this);
				dialog.setMessage(getResources().getString(R.string.crr_loading));
				dialog.setCancelable(true);
				// The user can cancel the dialog with back but not by touching outside it.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				if (ck_ailpay.isChecked()) {
					// 支付宝支付
					aLiPay();
				} else if (ck_wechat.isChecked()) {
					if (api.isWXAppInstalled()) {
						// 微信支付
						api.registerApp("YOUR_WECHAT_APP_ID");
						weChatPay();
					} else {
						Toast.makeText(WeChatPayActivity.this, "请先安装微信", Toast.LENGTH_LONG).show();
						// If WeChat is not installed, the dialog is closed at once because no
						// request is sent.
						dialog.dismiss();
					}
				} else if (ck_yhk.isChecked()) {
					// 银行卡支付
					offLine();
				}
			} else {
				showToast("网络链接不可用", Toast.LENGTH_LONG);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			backAlert();
			// 由确认对话框决定是否退出
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void backAlert() {
		AlertDialogTitle alertDialogTitle = new AlertDialogTitle(this, R.style.mystyle, getResources().getString(R.string.crr_sure_back), "系统对未支付报名不保留名额，请尽快完成支付");
		alertDialogTitle.setListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only a which value of 1 finishes the activity, and any other value just
				// dismisses the dialog.
				if (which == 1) {
					WeChatPayActivity.this.finish();
				} else {
					dialog.dismiss();
				}
			}
		});
		alertDialogTitle.show();
	}

	public void clearBtnState() {
		ck_ailpay.setChecked(false);
		ck_wechat.setChecked(false);
		ck_yhk.setChecked(false);
	}

	/**
	 * 微信支付
	 */
	private void weChatPay() {
		re_wx_pay.setEnabled(false);
		// Constant.map is shared static state used by all three payment methods, so it is cleared
		// first to keep earlier parameters out of this request.
		Constant.map.clear();
		Constant.map.put("userid", userid);
		Constant.map.put("no", order_id);
		OkHttpUtils.post().url("https://api.payapp.example/client_b/v1.5/wxpay?token=YOUR_API_TOKEN").params(Constant.getMapParam()).build().execute(new StringCallback() {

			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(WeChatPayActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// Only an errcode of "0" leads to a WeChat request, and any other code shows
					// errmsg and closes the dialog.
					if (!response.equals("") && json.getString("errcode").equals("0")) {
						// Each PayReq field is copied from the matching response key, for example
						// prepayid into prepayId, and the request is then handed to the registered
						// WeChat API.
						PayReq req = new PayReq();
						req.appId = json.getString("appid");
						req.partnerId = json.getString("partnerid");
						req.prepayId = json.getString("prepayid");
						req.nonceStr = json.getString("noncestr");
						req.timeStamp = json.getString("timestamp");
						req.packageValue = json.getString("package");
						req.sign = json.getString("sign");
						api.sendReq(req);
						dialog.dismiss();
					} else {
						showToast(json.getString("errmsg"), Toast.LENGTH_SHORT);
						dialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(WeChatPayActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
		// execute returns without waiting, so the row is enabled again as soon as the request is
		// queued, not when the response arrives.
		re_wx_pay.setEnabled(true);
	}

	/**
	 * 支付宝支付
	 */
	private void aLiPay() {
		re_wx_pay.setEnabled(false);
		Constant.map.clear();
		Constant.map.put("userid", userid);
		Constant.map.put("no", order_id);
		OkHttpUtils.post().url("https://api.payapp.example/client_b/v1.5/alipay?token=YOUR_API_TOKEN").params(Constant.getMapParam()).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(WeChatPayActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// A non-"0" errcode shows errmsg and closes the dialog, and the else branch
					// continues to Alipay.
					if (response.equals("") || !json.getString("errcode").equals("0")) {
						showToast(json.getString("errmsg"), Toast.LENGTH_SHORT);
						dialog.dismiss();
					} else {
						payInfo = json.getString("payinfo");
						// Base64 is not imported, so it resolves to a class in this package or
						// java.lang. The decoded bytes become the order string given to PayTask.
						byte[] pay = Base64.decode(payInfo);
						String psyi = new String(pay);
						// The dialog stays open here and is closed later by mHandler once Alipay
						// returns a result.
						pay(psyi);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(WeChatPayActivity.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
		re_wx_pay.setEnabled(true);
	}

	/**
	 * 银行卡支付
	 */
	private void offLine() {
		// The dialog was already shown by onClick, so this call keeps it visible during the
		// offline request.
		dialog.show();
		Constant.map.clear();
		Constant.map.put("userid", userid);
		Constant.map.put("no", order_id);
		OkHttpUtils.post().url("https://api.payapp.example/client_b/v1.5/offline?token=YOUR_API_TOKEN").params(Constant.getMapParam()).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Exception e) {
				dialog.dismiss();
				Toast.makeText(WeChatPayActivity.this, "提交失败，请重试", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (!response.equals("") && json.getString("errcode").equals("0")) {
						Log.i("Sunmeng", response);
						dialog.dismiss();
						// On success the returned price travels as "offLinePrice" to the next
						// screen, and finish removes this picker from the back stack.
						Intent i = new Intent(WeChatPayActivity.this, WXPayEntryActivity.class);
						i.putExtra("offLinePrice", json.getString("price"));
						startActivity(i);
						finish();
					} else {
						showToast(json.getString("errmsg"), Toast.LENGTH_SHORT);
						dialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The handler is created during construction on the UI thread, so handleMessage runs there and
	 * may touch views and show toasts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为"9000"则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(WeChatPayActivity.this, R.string.crr_pay_success, Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					// exitPay is called on the application, which holds this activity from
					// addPayActivity in onCreate, before the record list is opened.
					IYiApplcation.getInstance().exitPay();
					Intent intent = new Intent(WeChatPayActivity.this,
							CRRecordActivity.class);
					startActivity(intent);
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						// The "8000" case only shows a toast and leaves the progress dialog open.
						Toast.makeText(WeChatPayActivity.this, "支付结果确认中",Toast.LENGTH_SHORT).show();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						dialog.dismiss();
						Toast.makeText(WeChatPayActivity.this, R.string.crr_pay_error, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * PayTask.pay blocks until Alipay finishes, so it runs on a new thread, and its raw result
	 * reaches the UI thread as an SDK_PAY_FLAG message to mHandler.
	 */
	public void pay(final String payInfo) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(WeChatPayActivity.this);
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

}
