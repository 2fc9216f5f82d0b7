/*
 * Collects feedback text of at least ten characters. On submit it writes the user id, the text, a
 * client value and the device's first non-loopback IPv4 address into the shared Constant.map, then
 * notifies the action listener with index 5 and true. Back taps send index 5 with false, and a
 * hint text opens the phone dialog. The fragment registers with the back handler under index 5
 * both when its view is created and on each resume.
 */
package com.galnolia.fragment.set;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.R;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.util.MyUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 意见反馈
 */
public class FragmentAdviseFeedback extends HandledFragment implements View.OnClickListener {

    View view;
    public EditText editText;
    private ImageButton btnBack;
    private TextView textView;
    private Button btnsubmit;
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
        view = inflater.inflate(R.layout.layout_my_set_feedback, null);
        MyUtils.initFragmentTitle(view, R.string.text_title_brief, true);
        // Registered here as well as in onResume, so the fragment is selected even before its
        // first resume.
        mBackHandledInterface.setSelectedFragment(this, 5);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mBackHandledInterface.setSelectedFragment(this, 5);
    }

    public void initView() {
        textView = (TextView) view.findViewById(R.id.my_data_hint_brie_2);
        editText = (EditText) view.findViewById(R.id.my_data_brief_edit);
        btnBack = (ImageButton) view.findViewById(R.id.head_back);
        btnsubmit = (Button) view.findViewById(R.id.head_right);
        editText.setHint(R.string.my_feedbcak);
        textView.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnsubmit.setOnClickListener(this);
    }

    /**
     * 获取IP
     */
    public String getLocalHostIp() {
        // Stays empty when no interface qualifies or the lookup throws, so callers get an empty
        // string rather than null.
        String ipaddress = "";
        try {
            // Walks interfaces and their addresses in enumeration order and returns the first
            // address that is IPv4 and not loopback; any later match is never examined.
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            // 遍历所用的网络接口
            while (en.hasMoreElements()) {
                // 得到每一个网络接口绑定的所有ip
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                // 遍历每一个接口绑定的所有ip
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    // isIPv4Address tests the textual form, so IPv6 addresses on the same
                    // interface are skipped.
                    if (!ip.isLoopbackAddress()
                            && InetAddressUtils.isIPv4Address(ip
                            .getHostAddress())) {
                        ipaddress = ip.getHostAddress();
                        return ipaddress;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();

        }
        return ipaddress;

    }

    /**
     * 所有按钮的点击事件事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                assistTool.hideSoftKeyboard(v);
                actiontListener.onAction(this, 5, false);
                break;
            case R.id.head_right:
                // 意见反馈
                assistTool.hideSoftKeyboard(v);
                String suggest = editText.getText().toString().trim();
                // The trimmed text is checked for emptiness first, then for length: nine non-space
                // characters gets the length toast, ten or more goes on.
                if (suggest.equals("") || suggest == null) {
                    Toast.makeText(getActivity(), "请输入" + getString(R.string.text_title_brief), Toast.LENGTH_LONG).show();
                } else {
                    if (suggest.length() < 10) {
                        Toast.makeText(getActivity(), R.string.my_brief_length, Toast.LENGTH_LONG).show();
                    } else {
                        // When isEmojicon returns true nothing is queued and this method shows no
                        // toast.
                        if (!MyUtils.isEmojicon(getActivity(), editText)) {
                            // Constant.map is a static map also used by other screens, so it is
                            // cleared first to drop keys left by an earlier request, and filled
                            // before the listener is notified.
                            Constant.map.clear();
                            Constant.map.put("userid", assistTool.getPreferenceString("userid"));
                            Constant.map.put("suggest", suggest);
                            Constant.map.put("client", "2");
                            // Computed at submit time, so the address reflects the network in use
                            // when the button is tapped.
                            Constant.map.put("ip", getLocalHostIp());
                            actiontListener.onAction(this, 5, true);
                        }
                    }
                }
                break;
            case R.id.my_data_hint_brie_2:
                // 客服电话
                showDialogPhone();
                break;
        }
    }
}
