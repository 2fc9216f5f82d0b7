/*
 * Lets the user edit a bound email address. The field is prefilled from DataManger.doctor. On
 * submit the trimmed text must be non-empty, pass MyUtils.isEmojicon, match patternEmail and
 * differ from the stored address before it goes to the action listener with index 3 and true. Back
 * taps send the fragment itself with index 3 and false, and onResume registers the fragment under
 * the same index.
 */
package com.galnolia.fragment.set;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.galnolia.R;
import com.galnolia.data.DataManger;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.utils.util.MyUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FragmentEmailBind extends HandledFragment implements View.OnClickListener {

    View view;
    private ImageButton btnBack;
    private Button btnsubmit;
    private EditText editText;
    /**
     * The local part is runs of letters or digits, each optionally followed by one separator, and
     * must end in a letter or digit; the domain needs at least one label followed by a dot and a
     * final label of two or more letters, so a value with no dot after the @ sign fails.
     */
    public Pattern patternEmail = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");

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
        view = inflater.inflate(R.layout.layout_my_set_email, null);
        MyUtils.initFragmentTitle(view, R.string.text_hint_emailbind, true);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mBackHandledInterface.setSelectedFragment(this, 3);
    }

    public void initView() {
        editText = (EditText) view.findViewById(R.id.my_data_edit_email);
        btnBack = (ImageButton) view.findViewById(R.id.head_back);
        btnsubmit = (Button) view.findViewById(R.id.head_right);
        editText.setHint(R.string.my_edit_eamil);

        // Prefill happens only when both the doctor object and its email exist; otherwise the
        // field shows just the hint.
        if (DataManger.doctor != null && DataManger.doctor.getEmail() != null) {
            editText.setText(DataManger.doctor.getEmail());
        }
        btnBack.setOnClickListener(this);
        btnsubmit.setOnClickListener(this);

    }

    /**
     * 所有的点击事件集合
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                assistTool.hideSoftKeyboard(v);
                actiontListener.onAction(this, 3, false);
                break;
            case R.id.head_right:
                // 确认提交
                assistTool.hideSoftKeyboard(v);
                String emailx = editText.getText().toString().trim();
                // The matcher is built before the emptiness check, but matches is only evaluated
                // once the text is non-empty and not flagged by isEmojicon.
                Matcher m = patternEmail.matcher(emailx);
                if (emailx == null || emailx.equals("")) {
                    assistTool.showToast(R.string.my_edit_eamil, Toast.LENGTH_SHORT);
                } else {
                    // 接口请求数据
                    if (!MyUtils.isEmojicon(getActivity(), editText)) {
                        if (!m.matches()) {
                            // 邮箱格式不对
                            assistTool.showToast(R.string.my_edit_email_err, Toast.LENGTH_SHORT);
                        } else {
                            // Resubmitting the stored address only shows the no-change toast; a
                            // different or first-time address is passed on as the payload instead
                            // of the fragment.
                            if (DataManger.doctor.getEmail() != null && DataManger.doctor.getEmail().equals(emailx)) {
                                assistTool.showToast(R.string.content_no_change, Toast.LENGTH_SHORT);
                            } else {
                                actiontListener.onAction(emailx, 3, true);
                            }
                        }
                    }
                }
                break;
        }
    }
}
