/*
 * Runs the phone-and-password registration screen. Once the phone field reaches 11 characters, a
 * GET asks the server whether the number is taken and stores the answer in flag. The submit button
 * turns on only when flag is true, the phone has 11 characters and the password is not blank.
 * Submitting posts the phone, the password's MD5 and the push client id. A success reply saves the
 * credentials and starts loading the doctor's profile, and the result comes back as an Integer
 * event in onEventMainThread. Constant.map is shared state that each request clears and refills.
 */
package com.galnolia.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.galnolia.BaseActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.activity.ProtocolActibty;
import com.galnolia.activity.my.MyDetailsActivty;
import com.galnolia.data.DataManger;
import com.galnolia.data.Shared;
import com.galnolia.service.ServletDataLoad;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.TwitterRestClient;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.activity.SmartFragmentActivity;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.loopj.RequestParams;
import com.tandong.sa.loopj.TextHttpResponseHandler;
import com.tandong.sa.system.SystemInfo;

import info.wangchen.simplehud.SimpleHUD;

import java.util.regex.Matcher;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity2 extends BaseActivity implements View.OnClickListener {
    /**
     * Fields below are filled by ViewUtils.inject from their view ids and stay null until onCreate
     * runs the injection.
     */
    @ViewInject(R.id.head_right)
    Button btnRight;
    @ViewInject(R.id.reg_btn_register_submit)
    Button btnSubmit;
    @ViewInject(R.id.head_title)
    TextView textTile;
    @ViewInject(R.id.head_back)
    ImageButton btnBack;
    @ViewInject(R.id.reg_et_phone)
    EditText editText;
    @ViewInject(R.id.reg_et_password)
    EditText editPwd;
    @ViewInject(R.id.phone_kefu)
    Button btnLianxi;
    @ViewInject(R.id.reg_et_phone_toast_hint)
    TextView textToast;
    @ViewInject(R.id.reg_treaty_xieyi)
    TextView xieyi;
    @ViewInject(R.id.reg_pwd_type)
    ImageButton imageBtnPwdType;

    //使用全局变量，获取手机信息类
    SystemInfo mobileInfo;

    //记录手机号是否可以注册（未被注册过）
    boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IYiApplcation.getInstance().addActivity(this);

        setContentView(R.layout.layout_reg2);
        // Injection has to follow setContentView, because the views must exist, and come before
        // initView, which uses every injected field.
        ViewUtils.inject(this);
        //注册EventBus
        EventBus.getDefault().register(this);
        //获取手机信息
        mobileInfo = new SystemInfo(this);
        initView();
    }

    private void initView() {
        btnSubmit.setBackgroundResource(R.drawable.btn_update_false);
        xieyi.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // Submit starts disabled and only submitIsClick turns it on again.
        btnSubmit.setClickable(false);
        btnLianxi.setOnClickListener(this);
        btnRight.setVisibility(View.GONE);
        textTile.setText(R.string.register);
        btnBack.setOnClickListener(this);
        imageBtnPwdType.setOnClickListener(this);
        //判断输入的手机号是否已经注册过
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length is tested before trimming but the trimmed text is sent. For example,
                // "1381234567" (10 chars) hides the hint, and typing an 11th digit fires the
                // server check.
                if (s.length() == 11) {
                    //判断手机号是否已经注册过
                    verifPhone(s.toString().trim());
                } else {
                    textToast.setVisibility(View.INVISIBLE);
                }
                // This runs before any server reply, so it uses the previous flag. The check's own
                // callbacks call it again once flag is updated.
                submitIsClick();
            }
        });
        editPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                submitIsClick();
            }
        });
    }

    /**
     * 判断提交按钮是否可以点击
     */
    private void submitIsClick() {
        String mobile = editText.getText().toString().trim();
        String pwd = editPwd.getText().toString().trim();
        // All three conditions must hold to enable submit. For example, a free 11-digit number
        // with password "a" enables it, and the 6-character minimum is left for verifPwd.
        if (!flag || mobile.length() != 11 || pwd.equals("")) {
            btnSubmit.setClickable(false);
            btnSubmit.setBackgroundResource(R.drawable.btn_update_false);
        } else {
            btnSubmit.setClickable(true);
            btnSubmit.setBackgroundResource(R.drawable.btn_login_selector);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.head_back:
                hideSoftKeyboard(v);
                finish();
                MyUtils.outActicity(this);
                break;
            //显示密码类型，明文/密文
            case R.id.reg_pwd_type:
                // The tag holds the current mode: 1 means masked, anything else means plain. The
                // initial tag must parse as an integer.
                int showpwd = Integer.parseInt(imageBtnPwdType.getTag().toString());
                if (showpwd == 1) {
                    imageBtnPwdType.setTag(0);
                    imageBtnPwdType
                            .setImageResource(R.drawable.icon_yanjingzh);
                    editPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    imageBtnPwdType.setTag(1);
                    imageBtnPwdType
                            .setImageResource(R.drawable.icon_yanjingbi);
                    editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor back to the end of the text after the transformation is
                // swapped.
                editPwd.setSelection(editPwd.getText().toString().length());
                break;
            //联系客服
            case R.id.phone_kefu:
                hideSoftKeyboard(v);
                showDialogPhone();
                break;
            //提交
            case R.id.reg_btn_register_submit:
                // The button is only clickable once submitIsClick allows it, but verifPwd checks
                // everything again before sending.
                hideSoftKeyboard(v);
                verifPwd();
                break;
            //点击注册，跳转到“医生入驻协议”根据点击类型显示不同的协议类型
            case R.id.reg_treaty_xieyi:
                hideSoftKeyboard(v);
                MyUtils.intentActivity(this, ProtocolActibty.class, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 验证手机号是否已经注册过
     */
    private void verifPhone(String phone) {
        // A number that fails the pattern gets a toast and no request, so flag keeps its previous
        // value.
        Matcher matcher = pattern.matcher(phone);// 验证输入手机号是否合法
        if (matcher.matches()) {
            // 清理map
            Constant.map.clear();
            RequestParams params = new RequestParams();
            params.put("mobile", phone);
            String url = "https://api.medapp.example/client_b/v1.0/verify/exist?token="
                    + "YOUR_API_TOKEN";
            verifExist(url, params, 0);
        } else {
            showToast(R.string.login_username_hint_err);
        }
    }

    /**
     * 判断注册信息是否符合条件
     */
    private void verifPwd() {
        final String pwd = editPwd.getText().toString().trim();
        final String phone = editText.getText().toString().trim();

        // Checks run in order and only the first failing one shows a toast. For example, a valid
        // free number with "12345" gets the length message.
        if (phone.equals("")) {
            showToast(R.string.login_username_hint, Toast.LENGTH_SHORT);
        } else if (flag == false) {
            showToast(R.string.register_code_hint_proving_no_toast, Toast.LENGTH_SHORT);
        } else if (pwd.equals("")) {
            showToast(R.string.login_password_hint, Toast.LENGTH_SHORT);
        } else if (pwd.length() < 6) {
            showToast(R.string.login_reg_pwd_length_err, Toast.LENGTH_SHORT);
        } else if (!MyUtils.isEmojicon(this, editPwd)) {
            //清理map
            Constant.map.clear();
            Constant.map.put("mobile", phone);
            // The password is sent and later saved as its 32-character MD5 hex, never as plain
            // text.
            Constant.map.put("password", MyUtils.get32MD5(pwd));
            //推送id
            Constant.map.put("clientid", PushManager.getInstance().getClientid(this));
            //loading
            SimpleHUD.showLoadingMessage(this, getString(R.string.loading_submit), true);
            String url = "https://api.medapp.example/client_b/v1.2/reg?token=" + "YOUR_API_TOKEN";
            // Mode 0 marks the real registration, so a success reply saves the account and an
            // error reply is reported to the server.
            postSubmit(url, Constant.getPatamterMap(), 0);
        }
    }

    /**
     * 验证手机号是否存在 1存在
     */
    private void verifExist(String url, RequestParams params, final Integer mode) {
        print(url);
        TwitterRestClient.get(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                flag = false;
                //验证提交按钮是否可以点击
                submitIsClick();
                Toast.makeText(RegisterActivity2.this, R.string.network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // equals(1) compares with Integer 1, so only a numeric 1 in the reply marks
                    // the number as taken. A reply without "exist" throws JSONException and lands
                    // in the catch.
                    if (jsonObject.get("exist").equals(1)) {
                        flag = false;
                        textToast.setVisibility(View.VISIBLE);
                    } else {
                        flag = true;
                    }
                    //验证提交按钮是否可以点击
                    submitIsClick();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RegisterActivity2.this, R.string.data_error, Toast.LENGTH_SHORT).show();
                    flag = false;
                    //验证提交按钮是否可以点击
                    submitIsClick();
                }
            }
        });
    }

    /**
     * 注册成功后，自动获取医生详情信息 请求网络返回数据类
     */
    private void postSubmit(String url, RequestParams params, final Integer mode) {
        print(url);
        TwitterRestClient.post(url, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                //loading
                SimpleHUD.dismiss();
                showToast(R.string.network, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String json) {
                // The mode argument decides what happens to the reply. Mode 0 is the registration
                // and mode 1 is an error report whose outcome only gets logged.
                SmartFragmentActivity.print(json);

                try {
                    // JsonType.verifJson decides whether the reply counts as success. Either way,
                    // a mode 1 reply does nothing more, so an error report never triggers another
                    // report.
                    if (JsonType.verifJson(json)) {
                        // 注册成功后，自动登录
                        if (mode != 1) {
                            JSONObject jsonObject = new JSONObject(json);
                            showToast(R.string.reg_ok, Toast.LENGTH_SHORT);
                            // 保存手机号
                            Shared.savePhone(getApplicationContext(),
                                    Constant.map.get("mobile"));
                            // 保存密码
                            Shared.savePWd(getApplicationContext(),
                                    Constant.map.get("password"));
                            // 保存用户id
                            Shared.saveUser(getApplicationContext(), jsonObject.getString("userid"));
                            // 保存是否认证过
                            Shared.setCertificate(getApplicationContext(), 0L);
                            // 保存简历是否完善过
                            Shared.setPerfect(getApplicationContext(), 0L);
                            // 保存logid
                            DataManger.logid = jsonObject.getString("logid");
                            // 加载个人资料
                            String urlinfo = "https://api.medapp.example/client_b/v1.0/doctor/info?token="
                                    + "YOUR_API_TOKEN"
                                    + "&userid="
                                    + assistTool.getPreferenceString("userid");
                            // This reply is delivered later as an Integer event to
                            // onEventMainThread, which closes the HUD and routes the user.
                            ServletDataLoad.LoadNetWork(urlinfo, 0, 3);
                        }
                    } else if (mode != 1) {
                        // 错误上报本身失败时不再上报，以免循环
                        JSONObject jsonObject = new JSONObject(json);
                        int errcode = jsonObject.getInt("errcode");
                        String errmsg = jsonObject.getString("errmsg");
                        showToast(errmsg, Toast.LENGTH_SHORT);
                        Constant.map.clear();
                        Constant.map.put("errcode", errcode + "");
                        // The device name and the "register2" tag are added to the message so
                        // server-side reports can be traced to this device and screen.
                        Constant.map.put("errmsg", errmsg + "安卓手机：" + mobileInfo.getDeviceName() + "tag:register2");
                        String url = "https://api.medapp.example/client_b/v1.0/error?token=" + "YOUR_API_TOKEN";
                        // Mode 1 stops this report from saving anything or being reported again if
                        // it fails.
                        postSubmit(url, Constant.getPatamterMap(), 1);
                    }
                } catch (JSONException e) {
                    // A reply missing userid, logid, errcode or errmsg ends here with only a stack
                    // trace.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 通过Type区分跳转界面
     */
    public void onEventMainThread(Integer type) {
        //loading
        SimpleHUD.dismiss();
        if (type != null && type == -5) {
            /**
             * 完善简历界面
             */
            Intent intent = new Intent(this, MyDetailsActivty.class);
            intent.putExtra("tag", 1);
            startActivity(intent);
            finish();
            MyUtils.inActicity(this);
        } else if (type != null && type == -6) {
            showToast(getString(R.string.reg_date_fail));
        }
    }

    /**
     * 监听返回键 结束当前activity
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideSoftKeyboard(btnSubmit);
            finish();
            MyUtils.outActicity(this);
        }
        // Returns false for every key, including back, so the event is never marked as consumed.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the bus drops its reference to the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
