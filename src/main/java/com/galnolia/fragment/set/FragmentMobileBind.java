/*
 * Runs a change-of-mobile-number form. It shows the current number masked and watches the
 * new-number and code fields to enable the submit button. It sends a verification request and
 * starts a 60-second resend countdown, then checks the typed code before handing the new number to
 * the action listener with index 2 and true. State flows through public fields: Xphone mirrors the
 * new-number field, while isExist and responecode gate sending and submitting but are never given
 * working values in this class. The listener is also notified with codes 0 and 1 for the send and
 * number-complete events, and the timer is cancelled in onDestroy.
 */
package com.galnolia.fragment.set;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.R;
import com.galnolia.data.DataManger;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.util.MyUtils;

import java.util.regex.Matcher;

/**
 * 手机号码更改
 */
public class FragmentMobileBind extends HandledFragment implements View.OnClickListener {

    public EditText editXPhone;// 手机号码输入框
    /**
     * Updated by the number watcher on every edit, so it holds the trimmed field text as of the
     * last change; null until the first edit.
     */
    public String Xphone;
    public Button btnCode;// 验证码按钮
    public Button btnsumtin;// 确认提交
    private ImageButton backHead;// 头部返回键
    TextView textYPhone;// 原手机号码
    View view;
    EditText editCode;// 验证码输入框

    public String Yphone;// 原手机号
    /**
     * Starts null; while it stays null, every submit with both fields filled ends in the code-hint
     * toast.
     */
    public String responecode;// 接口的verification
    /**
     * Only read in this class and never set to true here, so the send branch depends on another
     * component assigning it; otherwise the not-verified toast is shown.
     */
    public boolean isExist = false;// 接口的state字段
    /**
     * 计时器
     */
    private TimeCount timeCount;

    // 设置是否拦截按键
    boolean hadIntercept;

    @Override
    public boolean onBackPressed() {
        // 不拦截取消按键.
        if (hadIntercept) {
            return false;
        } else {
            hadIntercept = true;
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_my_data_edit_phone, null);
        MyUtils.initFragmentTitle(view, R.string.text_hint_phonebind, false);
        // 60000 ms in total with a 1000 ms interval gives about sixty onTick calls before
        // onFinish; the instance is made with the view so onClick and onDestroy share it.
        timeCount = new TimeCount(60000, 1000);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mBackHandledInterface.setSelectedFragment(this, 2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timeCount.cancel();// 页面移除后计时器不再回调
    }

    /**
     * 这类的页面初始化
     */
    public void initView() {
        backHead = (ImageButton) view.findViewById(R.id.head_back);
        textYPhone = (TextView) view.findViewById(R.id.my_data_text_y);
        editXPhone = (EditText) view.findViewById(R.id.my_data_edit_x);
        editCode = (EditText) view.findViewById(R.id.reg_et_code);
        btnCode = (Button) view.findViewById(R.id.reg_btn_code);
        btnsumtin = (Button) view.findViewById(R.id.reg_btn_register_next);
        backHead.setOnClickListener(this);
        btnCode.setOnClickListener(this);
        btnsumtin.setOnClickListener(this);
        // Submit starts disabled with the greyed drawable; submitIsClick is the only place in this
        // class that enables it.
        btnsumtin.setBackgroundResource(R.drawable.btn_update_false);
        btnsumtin.setClickable(false);
        //获取原手机号码
        getYPhone();

        //监听手机号码和验证码输入框的文本
        setIsClick();

    }

    private void getYPhone() {
        if (DataManger.doctor != null && DataManger.doctor.getMobile() != null) {
            Yphone = DataManger.doctor.getMobile();
            // The number is displayed through getHideTelString, while Yphone keeps the raw value
            // for the same-number check in onClick.
            textYPhone.setText(MyUtils.getHideTelString(Yphone));
        }

    }

    /**
     * 监听是否可以提交？
     */
    private void setIsClick() {
        editXPhone.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                Xphone = s.toString().trim();
                // Fires the listener with code 1 every time an edit leaves the trimmed text at
                // exactly 11 characters; at 10 or 12 characters it does not fire.
                if (s.toString().trim().length() == 11) {
                    actiontListener.onAction(1, 2, null);
                }
                submitIsClick();
            }
        });

        editCode.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                submitIsClick();
            }
        });
    }

    /**
     * 判断提交按钮是否可以提交
     */
    public void submitIsClick() {
        String strCode = editCode.getText().toString().trim();
        String strEdx = editXPhone.getText().toString().trim();
        // Enables submit only for an 11-character number plus a non-empty code; for example, 11
        // digits with an empty code keep it disabled. The code's content is not checked here.
        if (strEdx.length() == 11 && !strCode.equals("")) {
            btnsumtin.setClickable(true);
            btnsumtin.setBackgroundResource(R.drawable.btn_login_selector);
        } else {
            btnsumtin.setClickable(false);
            btnsumtin.setBackgroundResource(R.drawable.btn_update_false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_back:
                // 回退键
                assistTool.hideSoftKeyboard(view);
                // Invokes onFinish directly so the code button goes back to its ready label and
                // state before the back action is sent.
                timeCount.onFinish();
                actiontListener.onAction(this, 2, false);
                break;
            case R.id.reg_btn_code:
                //发送验证码
                String strEdt = editXPhone.getText().toString().trim();
                if (TextUtils.isEmpty(strEdt)) {
                    assistTool.showToast(R.string.my_edit_x_phone, Toast.LENGTH_SHORT);
                } else {
                    // The format check runs only after the emptiness check; a number that does not
                    // match gets the format toast.
                    Matcher m = pattern.matcher(strEdt);
                    if (!m.matches()) {
                        assistTool.showToast(R.string.my_phone_format_false, Toast.LENGTH_SHORT);
                    } else {
                        // 请求接口
                        if (!TextUtils.isEmpty(Yphone) && strEdt.equals(Yphone)) {
                            assistTool.showToast(R.string.my_edit_phone_eq, Toast.LENGTH_SHORT);
                        } else {
                            if (isExist) {
                                // Request parameters go into the shared static Constant.map after
                                // clearing it, with remark stored under its key as null; the
                                // countdown starts right after the listener call, and its ticks
                                // keep the code button disabled.
                                Constant.map.clear();
                                Constant.map.put("mobile", strEdt);
                                Constant.map.put("template", "0");
                                Constant.map.put("remark", null);
                                actiontListener.onAction(0, 2, null);
                                timeCount.start();
                            } else {
                                assistTool.showToast(R.string.my_edit_phone_yanzheng, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }
                break;
            case R.id.reg_btn_register_next:
                assistTool.hideSoftKeyboard(view);
                // 下一步操作，提交验证
                String getCode = editCode.getText().toString().trim();//获取输入的验证码
                String getXphone = editXPhone.getText().toString().trim();//获取页面edit里面的值
                // The first three branches cover every case with an empty field, so the later
                // branches run only when both the number and the code are non-empty.
                if (getXphone.equals("") && !getCode.equals("")) {
                    assistTool.showToast(R.string.my_phone_no_null, Toast.LENGTH_SHORT);
                } else if (getCode.equals("") && !getXphone.equals("")) {
                    assistTool.showToast(R.string.my_code_no_null, Toast.LENGTH_SHORT);
                } else if (getXphone.equals("") && getCode.equals("")) {
                    assistTool.showToast(R.string.my_code_phone_no_null, Toast.LENGTH_SHORT);
                } else if (responecode != null && (getXphone.equals("") || getCode.equals(responecode))) {
                    // Also requires the field text to equal Xphone, the value last seen by the
                    // watcher; the new number string, not the fragment, is then passed on.
                    if (responecode != null && Xphone != null && responecode != null && getCode.equals(responecode) && Xphone != null && getXphone.equals(Xphone)) {
                        actiontListener.onAction(getXphone, 2, true);
                    } else {
                        assistTool.showToast(R.string.my_set_phone_err, Toast.LENGTH_SHORT);
                    }
                } else {
                    assistTool.showToast(R.string.register_code_hint, Toast.LENGTH_SHORT);
                }
                break;
        }

    }

    /**
     * 计时器
     */
    public class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restores the send-code label, the active drawable and clickability; it runs at the
            // end of the countdown and also when called directly from the back action.
            btnCode.setText(getString(R.string.register_code));
            btnCode.setBackgroundResource(R.drawable.btn_login_selector);
            btnCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            btnCode.setClickable(false);
            // Integer division truncates: 59999 ms left shows 59, and 999 ms shows 0 until
            // onFinish restores the label.
            btnCode.setText(millisUntilFinished / 1000 + "秒后重新发送");
            btnCode.setBackgroundResource(R.drawable.btn_update_false);
        }
    }

}
