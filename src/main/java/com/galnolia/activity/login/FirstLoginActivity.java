/*
 * Presents a first-run choice between registering and logging in. onCreate adds the activity to
 * the application's list, inflates the layout, lets xUtils fill the two annotated buttons,
 * registers with the EventBus and only then wires the click listener, because the buttons are not
 * filled in until injection. Clicks open the register or login screen, and an Integer event of -7
 * closes this screen.
 */
package com.galnolia.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galnolia.BaseTwoActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.utils.util.MyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.eventbus.EventBus;

public class FirstLoginActivity extends BaseTwoActivity implements View.OnClickListener{
    @ViewInject(R.id.user_register)
    Button user_register;
    @ViewInject(R.id.user_login)
    Button user_login;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IYiApplcation.getInstance().addActivity(this);
        setContentView(R.layout.layout_login_first);
        ViewUtils.inject(this);
        EventBus.getDefault().register(this);
        initClick();
    }
    private void initClick() {
        user_register.setOnClickListener(this);
        user_login.setOnClickListener(this);

    }

    /*
     * 收到 -7 事件时关闭本页
     */
    public void onEventMainThread(Integer tag) {
        if (tag == -7) {
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.user_register:
                intent=new Intent(this,RegisterActivity2.class);
                startActivity(intent);
                MyUtils.inActicity(this);
                break;
            // The login branch finishes this screen, while the register branch leaves it on the
            // back stack so the user can come back to it; a -7 event can still close it later.
            case R.id.user_login:
                intent=new Intent(this,LoginActivity.class);
                startActivity(intent);
                finish();
                MyUtils.inActicity(this);
                break;
        }
    }
}
