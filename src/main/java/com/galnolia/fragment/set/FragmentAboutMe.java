/*
 * Shows the about screen: it inflates a layout, fills in the version text and sends each tap to a
 * WebViewActivity page, the phone dialog, or a back action on the shared action listener. The
 * three info rows open the same activity, each with its own webType string and title extra. The
 * fragment registers with the back handler under index 4 on every resume, and the same 4 goes with
 * its back action.
 */
package com.galnolia.fragment.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnolia.R;
import com.galnolia.activity.my.WebViewActivity;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.utils.util.MyUtils;

/**
 * 关于我们
 */
public class FragmentAboutMe extends HandledFragment implements View.OnClickListener {

    private RelativeLayout re_about_jyq;// 关于我们
    private RelativeLayout re_mianze;// 免责声明
    private RelativeLayout re_txt_help;// 使用帮助
    private TextView txt_kefu;// 客服电话
    private ImageButton headBack;
    private TextView version_code;
    private View view;

    // 设置是否拦截按键
    boolean hadIntercept;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout attributes are not applied against
        // container; view must be assigned before initView reads it.
        view = inflater.inflate(R.layout.layout_my_about, null);
        MyUtils.initFragmentTitle(view, R.string.text_title_about, false);
        initView();
        return view;
    }

    public void initView() {
        headBack = (ImageButton) view.findViewById(R.id.head_back);
        re_about_jyq = (RelativeLayout) view.findViewById(R.id.re_about_jyq);
        re_mianze = (RelativeLayout) view.findViewById(R.id.re_mianze);
        re_txt_help = (RelativeLayout) view.findViewById(R.id.re_txt_help);
        txt_kefu = (TextView) view.findViewById(R.id.txt_kefu);
        version_code = (TextView) view.findViewById(R.id.version_code);
        // The label is the literal prefix followed by whatever MyUtils.getVersionCode returns for
        // the hosting activity.
        version_code.setText("Android V" + MyUtils.getVersionCode(getActivity()));
        headBack.setOnClickListener(this);
        re_about_jyq.setOnClickListener(this);
        re_mianze.setOnClickListener(this);
        re_txt_help.setOnClickListener(this);
        txt_kefu.setOnClickListener(this);
    }

    /**
     * 所有按钮的点击事件
     */
    @Override
    public void onClick(View view) {
        Intent intentAboutJyq;
        // Stays empty for the back and phone cases; only the three web rows set it before putting
        // it into an intent.
        String webType = "";//webType 1关于金医桥  2免责声明  3使用帮助

        switch (view.getId()) {
            case R.id.head_back:
                assistTool.hideSoftKeyboard(view);
                // Index 4 matches the one used in onResume, and the false flag sets this apart
                // from the true flag the other settings screens send on submit.
                actiontListener.onAction(this, 4, false);

                break;
            case R.id.re_about_jyq:
                //关于金医桥
                webType = "1";
                // Each web row builds a fresh intent carrying webType and a display title as
                // string extras.
                intentAboutJyq = new Intent(getActivity(), WebViewActivity.class);
                intentAboutJyq.putExtra("webType", webType);
                intentAboutJyq.putExtra("webName", "关于金医桥");
                startActivity(intentAboutJyq);
                break;
            case R.id.re_mianze:
                //免责声明
                webType = "2";
                intentAboutJyq = new Intent(getActivity(), WebViewActivity.class);
                intentAboutJyq.putExtra("webType", webType);
                intentAboutJyq.putExtra("webName", "免责声明");
                startActivity(intentAboutJyq);
                break;
            case R.id.re_txt_help:
                //使用帮助
                webType = "3";
                intentAboutJyq = new Intent(getActivity(), WebViewActivity.class);
                intentAboutJyq.putExtra("webType", webType);
                intentAboutJyq.putExtra("webName", "使用帮助");
                startActivity(intentAboutJyq);
                break;
            case R.id.txt_kefu:
                //客服热线
                showDialogPhone();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is repeated on every resume, not only on creation, so it runs again after
        // returning from the opened WebViewActivity.
        mBackHandledInterface.setSelectedFragment(this, 4);
    }

    /**
     * Returns true only on the very first call and false on every later call, since hadIntercept
     * is never reset while this instance lives.
     */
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
}
