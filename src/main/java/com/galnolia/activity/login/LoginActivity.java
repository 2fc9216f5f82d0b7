/*
 * Runs the login screen: it checks the phone number and password typed in, posts a login request
 * and, on success, stores the returned ids and status values. It then starts a user-info load
 * whose outcome comes back as an Integer on the EventBus. onEventMainThread chooses the next
 * screen from the certificate value kept by the login reply, so the reply must be handled before
 * that event arrives. The screen also offers a password visibility toggle, links to registration
 * and password recovery, and refills the last stored phone number each time it starts.
 */
package com.galnolia.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galnolia.BaseActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.activity.MainActivity;
import com.galnolia.activity.my.ApppriveLoadfActivty;
import com.galnolia.activity.my.MyDetailsActivty;
import com.galnolia.data.DataManger;
import com.galnolia.data.Shared;
import com.galnolia.service.ServletDataLoad;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.TwitterRestClient;
import com.galnolia.utils.util.MyUtils;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.loopj.JsonHttpResponseHandler;
import com.tandong.sa.tools.AssistTool;

import info.wangchen.simplehud.SimpleHUD;

import java.util.regex.Matcher;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录主界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The tag is read as 1 while the password is masked and as anything else while it is visible;
     * each tap of the button flips it.
     */
    private ImageButton imageBtnPwdType;
    private EditText textphone;
    private EditText textpwd;
    private Button btnlog;
    /**
     * Status values from the last successful login reply; onEventMainThread routes on certificate
     * once the user-info load reports back.
     */
    Integer certificate;
    Integer isfull;
    AssistTool assistTool;
    private LinearLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IYiApplcation.getInstance().addActivity(this);
        setContentView(R.layout.layout_login);
        root = (LinearLayout) findViewById(R.id.rootView);
        imageBtnPwdType = (ImageButton) findViewById(R.id.reg_pwd_type);
        textphone = (EditText) findViewById(R.id.login_et_username);
        textpwd = (EditText) findViewById(R.id.login_et_password);
        btnlog = (Button) findViewById(R.id.btn_login);
        assistTool = new AssistTool(getApplicationContext());
        // Registering here lets onEventMainThread receive the Integer posted after the user-info
        // load; onDestroy undoes it.
        EventBus.getDefault().register(this);
        btnlog.setOnClickListener(this);
        imageBtnPwdType.setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.forget_pwd).setOnClickListener(this);
        MyUtils.controlKeyboardLayout(root, btnlog);


    }

    @Override
    public void onClick(View v) {

        // The keyboard stays open for the visibility toggle, so the user can go on typing the
        // password.
        if (v.getId() != R.id.reg_pwd_type) {
            hideSoftKeyboard(v);
        }
        switch (v.getId()) {
            case R.id.btn_login:
                // Checks run in order (empty phone, phone not matching the pattern, empty
                // password, emoji in password) and the first failure stops the chain, so only one
                // message is shown per tap.
                if (TextUtils.isEmpty(textphone.getText().toString().trim())) {
                    Toast.makeText(this, R.string.login_username_hint, Toast.LENGTH_SHORT).show();
                } else {
                    Matcher matcher = pattern.matcher(textphone.getText().toString().trim());
                    if (!matcher.matches()) {
                        Toast.makeText(this, R.string.login_username_hint_err, Toast.LENGTH_SHORT).show();
                    } else {
                        if (TextUtils.isEmpty(textpwd.getText().toString().trim())) {
                            Toast.makeText(this, R.string.login_pwd_hint, Toast.LENGTH_SHORT).show();
                        } else if (!MyUtils.isEmojicon(this, textpwd)) {
                            // Both values are trimmed, so surrounding spaces never reach the
                            // request.
                            netWork(textphone.getText().toString().trim(), textpwd.getText().toString().trim());
                        }

                    }
                }

                break;


            case R.id.btn_register:

                Intent intent_reg = new Intent(this, RegisterActivity2.class);
                startActivity(intent_reg);
                MyUtils.inActicity(this);

                break;
            case R.id.forget_pwd:

                Intent intent = new Intent(this, RegisterActivity.class);
                // A false "flag" extra opens RegisterActivity for password recovery.
                intent.putExtra("flag", false);
                startActivity(intent);
                MyUtils.inActicity(this);

                break;
            case R.id.reg_pwd_type:
                // The tag is parsed from its string form, so both the Integer set here and a
                // string tag are accepted.
                int showpwd = Integer.parseInt(imageBtnPwdType.getTag().toString());
                if (showpwd == 1) {
                    imageBtnPwdType.setTag(0);
                    imageBtnPwdType.setImageResource(R.drawable.icon_yanjingzh);
                    textpwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    imageBtnPwdType.setTag(1);
                    imageBtnPwdType.setImageResource(R.drawable.icon_yanjingbi);
                    textpwd.setTransformationMethod(PasswordTransformationMethod.getInstance());// 设置密文

                }
                // Changing the transformation method moves the cursor, so it is put back at the
                // end of the text.
                textpwd.setSelection(textpwd.getText().toString().length());

                break;

            default:
                break;
        }

    }

    /**
     * 网络请求
     */
    private void netWork(String phone, String pwd) {

        // On success the loading message stays up until onEventMainThread dismisses it; the other
        // outcomes dismiss it in the callbacks below.
        SimpleHUD.showLoadingMessage(this, getString(R.string.login_submit), true);
        // The MD5 hash is what is both sent to the server and saved locally, not the typed
        // password.
        String password = MyUtils.get32MD5(pwd);
        // The shared static map is emptied before the three login fields go in, so entries left by
        // an earlier request are gone.
        Constant.map.clear();
        Constant.map.put("mobile", phone);
        Constant.map.put("password", password);
        Constant.map.put("clientid", "-1");
        TwitterRestClient.post("https://api.sample-host.example/client_b/v1.2/login?token=YOUR_API_TOKEN", Constant.getPatamterMap(), new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject results) {

                try {
                    int error_code = results.getInt("errcode");
                    // errcode 0 means success; any other value shows the server's errmsg.
                    if (error_code == 0) {

                        certificate = results.getInt("certificate");
                        isfull = results.getInt("isfull");
                        DataManger.logid = results.getString("logid");

                        String code = results.getString("code");
                        // The stored code is removed first and rewritten only when the reply
                        // carries a non-empty one, so an empty code leaves no old value behind.
                        assistTool.deleteKey("code");
                        if (!MyUtils.obj2String(code).equals(""))
                            Shared.saveCode(getApplicationContext(), results.getString("code"));
                        Shared.saveUser(getApplicationContext(), results.getString("userid"));

                        // isfull and certificate are widened to long because the Shared setters
                        // take that type.
                        Shared.setPerfect(getApplicationContext(), (long) isfull.intValue());
                        Shared.setCertificate(getApplicationContext(), (long) certificate.intValue());
                        // The user-info URL below reads userid back from preferences after
                        // saveUser ran above, and its result arrives later as an Integer event.
                        Shared.savePhone(getApplicationContext(), phone);
                        Shared.savePWd(getApplicationContext(), password);
                        /**
                         * 请求用户信息
                         */
                        ServletDataLoad.LoadNetWork("https://api.sample-host.example/client_b/v1.0/doctor/info?token=YOUR_API_TOKEN&userid=" + assistTool.getPreferenceString("userid"), 0, 2);


                    } else {
                        SimpleHUD.dismiss();
                        showToast(results.getString("errmsg"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    // A reply lacking any expected key lands here, and the user sees a data error
                    // instead of being logged in.
                    SimpleHUD.dismiss();
                    showToast(R.string.data_error);


                }

            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Transport or HTTP failures clear the loading message and show the network error.
                SimpleHUD.dismiss();
                showToast(R.string.network);


            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap on empty space closes the soft keyboard before the default touch handling.
        hideSoftKeyboard(view);
        return super.onTouchEvent(event);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with a repeat count of 0, sends the exit broadcast; held-key
        // repeats are ignored, and both paths return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            Intent exitIntent = new Intent();
            exitIntent.setAction("com.galnolia.exit_app");
            sendBroadcast(exitIntent);
            return false;
        }

        return false;
    }

    /**
     * 事件处理
     */

    public void onEventMainThread(Integer flag) {
        // The loading message is dismissed for every event value. -3 means the user info loaded,
        // -7 closes this screen and -4 shows a login failure.
        SimpleHUD.dismiss();
        if (flag != null && flag == -3) {
            // Certificate 1 goes to the main screen and closes this one; 0 opens
            // ApppriveLoadfActivty without closing it; -1 or 2 opens MyDetailsActivty with tag 1.
            // Any other value, or a missing login reply, does nothing.
            if (certificate != null && certificate == 1) {
                MyUtils.intentActivity(LoginActivity.this, MainActivity.class);
                LoginActivity.this.finish();
                MyUtils.inActicity(this);

            } else if (certificate != null && certificate == 0) {
                MyUtils.intentActivity(LoginActivity.this, ApppriveLoadfActivty.class);

            } else if (certificate != null && (certificate == -1 || certificate == 2)) {
                Intent intent_my = new Intent(this, MyDetailsActivty.class);
                intent_my.putExtra("tag", 1);
                startActivity(intent_my);
                MyUtils.inActicity(this);

            }

        } else if (flag != null && flag == -7) {
            // -7 closes the login screen.
            LoginActivity.this.finish();

        } else if (flag != null && flag == -4) {
            // The message joins the two strings, for example the "login" and "fail" texts.
            showToast(getString(R.string.login) + getString(R.string.fail));
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start refills the phone field only when a stored number exists, is non-empty and
        // matches the phone pattern; the null check comes first because matching a null throws.
        String phone = assistTool.getPreferenceString("phone");
        if (phone != null) {
            Matcher matcher = pattern.matcher(phone);
            if (!phone.isEmpty() && matcher.matches())
                textphone.setText(phone);
        }
        // Focus goes to the phone field with the cursor after any refilled text.
        textphone.setFocusable(true);
        textphone.setFocusableInTouchMode(true);
        textphone.requestFocus();
        textphone.setSelection(textphone.getText().toString().length());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no events are delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

}
