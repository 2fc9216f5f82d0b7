/*
 * Hosts the two-step password recovery in one frame. Step 0 shows ForgetPwdFragment; there the
 * phone is checked for an existing account. Step 1 shows FragmentRegSetPwd, which requests a
 * verification code and submits the new password. The fragments call onAction, and showinteger
 * holds the current step so that requests, the replies in getCallBack and postCallBack, and the
 * back button all act for that step.
 */
package com.galnolia.activity.login;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.galnolia.BaseTwoActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.fragment.login_reg.ForgetPwdFragment;
import com.galnolia.fragment.login_reg.FragmentRegSetPwd;
import com.galnolia.utils.interfaces.BackHandledInterface;
import com.galnolia.utils.interfaces.OnActiontListener;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.MyHttpUtils;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.lidroid.xutils.ViewUtils;

import info.wangchen.simplehud.SimpleHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码的父类Activity
 */

public class RegisterActivity extends BaseTwoActivity implements BackHandledInterface, OnActiontListener, MyHttpUtils.GetCallBack, MyHttpUtils.PostCallBack {
    private ForgetPwdFragment forgetPwdFragment;
    private FragmentRegSetPwd setPwdFragment;

    private FrameLayout frameLayout;
    private FragmentTransaction transaction;

    /**
     * Step marker: 0 while the phone-check fragment is shown, 1 while the set-password fragment is
     * shown.
     */
    private HandledFragment mBackHandedFragment;
    private Integer showinteger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IYiApplcation.getInstance().addActivity(this);
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        setContentView(R.layout.fragmenrt_main);
        IYiApplcation.getInstance().addActivity(this);
        ViewUtils.inject(this);
        frameLayout = (FrameLayout) findViewById(R.id.fragmentMain);
        initView();

    }

    private void initView() {

        forgetPwdFragment = new ForgetPwdFragment();
        forgetPwdFragment.setActiontListener(this);
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragmentMain, forgetPwdFragment);
        // The first fragment goes on the back stack, but back presses are routed through onback,
        // which decides by step.
        transaction.addToBackStack("forgetpwd");
        transaction.commit();

    }

    @Override
    public void onAction(Object object, Integer value, Boolean falg) {
        showinteger = value;
        if (falg == null) {
            getData(object);
        } else {

            if (!falg) {
                onback();
            } else {

                toNextView(object);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // The default back handling is replaced so the current step decides between leaving and
        // returning to the previous fragment.
        onback();
    }

    /**
     * setSelectedFragment方法:是用来保存当前Fragment实例
     */
    @Override
    public void setSelectedFragment(HandledFragment selectedFragment, Integer backValue) {
        // Records the fragment now in front and resets the step to the given back value.
        showinteger = backValue;
        this.mBackHandedFragment = selectedFragment;
    }

    /**
     * 网络请求
     */
    private void getData(Object object) {
        // Only step 1 sends a request here, posting to the send endpoint; postCallBack receives
        // its reply with flag 0.
        switch (showinteger) {
            //找回密码
            case 1:
                MyHttpUtils.postResult("https://api.sample-host.example/client_b/v1.0/send?token=YOUR_API_TOKEN", this, 0, Constant.getPatamterMap());
                break;
        }

    }

    private void toNextView(Object object) {
        switch (showinteger) {
            //验证用户是否存在
            case 0:
                // The phone from onAction is appended to the query; getCallBack handles the exist
                // field.
                MyHttpUtils.getResult("https://api.sample-host.example/client_b/v1.0/verify/exist?token=YOUR_API_TOKEN&mobile=" + object + "&usertype=1", this, 0);

                break;
            //最后一步，请求网络,修改密码
            case 1:
                // Final submit; its reply comes to postCallBack with flag 1.
                MyHttpUtils.postResult("https://api.sample-host.example/client_b/v1.0/doctor/forget?token=YOUR_API_TOKEN", this, 1, Constant.getPatamterMap());

                break;
        }

    }

    /**
     * 返回键事件
     */
    private void onback() {
        // The keyboard is hidden before leaving or switching, since the fragments hold the input
        // fields.
        hideSoftKeyboard(frameLayout);
        switch (showinteger) {
            //验证用户是否存在
            case 0:
                finish();
                MyUtils.outActicity(this);
                break;
            //最后一步
            case 1:
                // Going back from step 1 sets the step to 0 and reattaches the listener before
                // swapping the fragments back.
                setSelectedFragment(forgetPwdFragment, 0);
                forgetPwdFragment.setActiontListener(this);
                MyUtils.BackFragment3(setPwdFragment, forgetPwdFragment, this);
                break;


        }

    }

    @Override
    public void getCallBack(String result, int flag) {
        // GET replies are matched by showinteger rather than by flag, and only step 0 is handled.
        SimpleHUD.dismiss();
        print(result);
        if (result != null) {
            // Replies that JsonType does not rate as 0 are ignored here.
            if (JsonType.verifJsonGetResult(result) == 0) {
                switch (showinteger) {
                    case 0:
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("exist") == 1) {
                                // exist 1 builds the set-password fragment with the phone entered
                                // on the first screen and moves the display to it.
                                setPwdFragment = new FragmentRegSetPwd(forgetPwdFragment.phone);
                                setPwdFragment.setActiontListener(this);
                                MyUtils.showFragment3(forgetPwdFragment, setPwdFragment, this, R.id.fragmentMain);

                            } else if (jsonObject.getInt("exist") == 0) {
                                // exist 0 keeps the user on the first screen with an alert.
                                forgetPwdFragment.showAlert();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;

                    default:
                        break;
                }

            }
        } else {

            Toast.makeText(this, R.string.network, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void postCallBack(String results, int flag) {
        SimpleHUD.dismiss();

        if (results != null) {
            if (JsonType.verifJson(results)) {

                // flag 0 is the code-send reply, whose code goes to the set-password fragment;
                // flag 1 is the final password change, after which the activity closes.
                switch (flag) {
                    case 0:
                        try {
                            JSONObject jsonObject = new JSONObject(results);
                            setPwdFragment.initCode(jsonObject.getString("code"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case 1:
                        showToast(getString(R.string.froget_pwd_ok), Toast.LENGTH_SHORT);
                        finish();
                        MyUtils.outActicity(this);
                        break;
                }

            } else {
                switch (flag) {
                    case 0:


                        break;
                }

            }

        } else {
            // A null reply is treated as a network failure.
            showToast(getString(R.string.network), Toast.LENGTH_SHORT);
        }
    }


}
