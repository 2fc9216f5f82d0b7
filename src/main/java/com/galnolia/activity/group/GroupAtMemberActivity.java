/*
 * Lets the user pick a member of a group to mention, then returns the choice to the rest of the
 * app. Three kinds of request share one callback, getCallBack, which tells them apart by the
 * whichNet code. Code 0 loads the first page of members. Code 2 appends the next page when the
 * list is pulled, and code 1 runs a keyword search as the text changes. Parsed rows land in
 * pageList and are then copied into addMemberList (paged view) or souMemberList (search view),
 * each backing its own AtMemberAdapter. Tapping a row posts an AtWhoEntity on the default EventBus
 * and finishes the activity.
 */
package com.galnolia.activity.group;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.BaseTwoActivity;
import com.galnolia.R;
import com.galnolia.adapter.AtMemberAdapter;
import com.galnolia.data.DataManger;
import com.galnolia.entity.AtWhoEntity;
import com.galnolia.entity.Doctor;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.MyHttpUtils;
import com.galnolia.utils.util.DataUtls;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.view.PullListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.json.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;

import info.wangchen.simplehud.SimpleHUD;

import java.util.ArrayList;
import java.util.List;

public class GroupAtMemberActivity extends BaseTwoActivity implements View.OnClickListener, MyHttpUtils.GetCallBack {

    @ViewInject(R.id.lv_at_member)
    PullListView lv_at_member;

    @ViewInject(R.id.list_empty_toast)
    TextView tv_no_member;

    @ViewInject(R.id.lv_serch_member)
    ListView lv_serch_member;

    @ViewInject(R.id.head_back)
    ImageButton head_back;

    @ViewInject(R.id.member_ku_search)
    EditText member_ku_search; // 搜索框

    AtMemberAdapter atMemberAdapter;

    private String teamId;
    private List atMemberList; //@的成员的队列

    /**
     * Holds only the most recently parsed page; each successful callback replaces it.
     */
    private ArrayList<Doctor> pageList = new ArrayList<>();
    /**
     * Accumulates every page loaded so far and is the same list object the paged adapter holds, so
     * appending to it and calling notifyDataSetChanged shows new rows.
     */
    private ArrayList<Doctor> addMemberList = new ArrayList<>();
    /**
     * Refilled in place for each search; a copy is kept because pageList is replaced on the next
     * callback.
     */
    private ArrayList<Doctor> souMemberList = new ArrayList<>();

    AtMemberAdapter searchAdapter;
    /**
     * Every search adapter created is added here; onDestroy nulls the slots.
     */
    ArrayList<AtMemberAdapter> listAdapter = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_at_member);

        ViewUtils.inject(this);
        MyUtils.initTitle(this, R.string.work_groups_at_member, false);

        Intent intent = getIntent();
        // The group id comes from the "bbs" extra and is sent with every member and search
        // request.
        teamId = intent.getStringExtra("bbs");

        atMemberList = new ArrayList<>();

        initView();
        initEditListener();
        initLoadListener();
    }

    public void initView() {
        tv_no_member.setVisibility(View.GONE);
        lv_serch_member.setVisibility(View.GONE);
        lv_at_member.setVisibility(View.VISIBLE);
        head_back.setOnClickListener(this);
        //先获取群里的成员
        String url = "https://api.clinic-app.example/client_b/v1.3/member?token=YOUR_API_TOKEN&teamid=" + teamId + "&userid=" + DataManger.doctor.getUserid() + "&last=0";
        // First page uses last=0 and is handled by case 0 of getCallBack.
        MyHttpUtils.getResult(url, this, 0);
    }

    public void initEditListener() {
        member_ku_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text restores the paged list without a request; any other text sends its
                // own search request on every change, with the keyword URI-encoded so spaces and
                // non-ASCII characters survive in the query.
                if (editable.toString().equals("")) {
                    lv_at_member.setVisibility(View.VISIBLE);
                    lv_serch_member.setVisibility(View.GONE);
                    tv_no_member.setVisibility(View.GONE);
                } else {
                    String url = "https://api.clinic-app.example/client_b/v1.3/find?token=YOUR_API_TOKEN&teamid=" + teamId + "&userid=" +
                            DataManger.doctor.getUserid()
                            + "&keyword=" + Uri.encode(editable.toString());
                    MyHttpUtils.getResult(url, GroupAtMemberActivity.this, 1);
                }
            }
        });

    }

    public void initSouList() {
        souMemberList.clear();
        for (int x = 0; x < pageList.size(); x++) {
            souMemberList.add(pageList.get(x));
        }
    }

    /**
     * Appends the latest page; the first load passes false because the adapter is created right
     * after, while load-more passes true to refresh the existing adapter.
     */
    public void initTotalList(boolean notifyAdapter) {
        for (int x = 0; x < pageList.size(); x++) {
            addMemberList.add(pageList.get(x));

        }
        if (notifyAdapter) {
            atMemberAdapter.notifyDataSetChanged();
        }
    }

    public void initLoadListener() {
        lv_at_member.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                //获取更多成员接口
                String url = "https://api.clinic-app.example/client_b/v1.3/member?token=YOUR_API_TOKEN&teamid=" + teamId +
                        "&userid=" + DataManger.doctor.getUserid()
                        + "&last=" + addMemberList.get(addMemberList.size() - 1).getUserid();
                MyHttpUtils.getResult(url, GroupAtMemberActivity.this, 2);
            }
        });
    }


    public void initAtMemmberAdapter() {
        // With no members, no adapter or click listener is set.
        if (addMemberList != null && addMemberList.size() > 0) {
            atMemberAdapter = new AtMemberAdapter(addMemberList, getApplicationContext());
            lv_at_member.setAdapter(atMemberAdapter);
            lv_at_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    //得到@的人以及id返回跳转@界面的地方
                    AtWhoEntity atWhoEntity = new AtWhoEntity();
                    // Row position i is mapped to addMemberList index i - 1 for both the id and
                    // the name.
                    atWhoEntity.setAtUserId(addMemberList.get(i - 1).getUserid());
                    // A trailing space is appended to the name before it is posted.
                    atWhoEntity.setAtWho(addMemberList.get(i - 1).getRealname() + " ");
                    EventBus.getDefault().post(atWhoEntity);
                    finish();
                }
            });
        }
    }

    public void initSearchMemmberAdapter() {
        // A fresh adapter is built for each non-empty search result; an empty result leaves the
        // previous search adapter in place.
        if (souMemberList != null && souMemberList.size() > 0) {
            searchAdapter = new AtMemberAdapter(souMemberList, getApplicationContext()); // 建立一个自定义的搜索的Adapter对象
            listAdapter.add(searchAdapter);

            lv_serch_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    hideSoftKeyboard(view);
                    AtWhoEntity atWhoEntity = new AtWhoEntity();
                    atWhoEntity.setAtUserId(souMemberList.get(position).getUserid());
                    atWhoEntity.setAtWho(souMemberList.get(position).getRealname() + " ");
                    EventBus.getDefault().post(atWhoEntity);
                    finish();
                }
            });
            lv_serch_member.setAdapter(searchAdapter);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels OkHttpUtils requests tagged with this activity before teardown.
        OkHttpUtils.getInstance().cancelTag(this);
        super.onDestroy();

        for (int i = 0; i < listAdapter.size(); i++) {
            listAdapter.set(i, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and true is returned for every key code, so all key events
        // are consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }

    @Override
    public void getCallBack(String result, int whichNet) {
        if (result != null) {
            // Result code 0 means a member list came back; code 1 is treated as no data.
            if (JsonType.verifJsonGetResult(result) == 0) {
                tv_no_member.setVisibility(View.GONE);
                // pageList only holds the page just parsed. Each branch below replaces it with
                // the parsed result, and the rows that are kept live in addMemberList or
                // souMemberList.
                pageList.clear();
                switch (whichNet) {
                    case 0:
                        lv_serch_member.setVisibility(View.GONE);
                        lv_at_member.setVisibility(View.VISIBLE);

                        pageList = Constant.GSON.fromJson(DataUtls.getResults(result), new TypeToken<List<Doctor>>() {
                        }.getType());
                        // Fewer than 20 rows marks the last page, for example 13 rows calls
                        // setNoMore and stops further pull-to-load.
                        if (pageList.size() < 20) {
                            lv_at_member.setNoMore();
                        }
                        // Cleared before appending so a repeated first-page load does not
                        // duplicate rows.
                        addMemberList.clear();
                        initTotalList(false);
                        initAtMemmberAdapter();
                        break;
                    case 1: //成员查询
                        lv_serch_member.setVisibility(View.VISIBLE);
                        lv_at_member.setVisibility(View.GONE);

                        pageList = Constant.GSON.fromJson(DataUtls.getResults(result), new TypeToken<List<Doctor>>() {
                        }.getType());
                        initSouList();
                        initSearchMemmberAdapter();
                        break;
                    case 2: //获取更多成员数据
                        pageList = Constant.GSON.fromJson(DataUtls.getResults(result), new TypeToken<List<Doctor>>() {
                        }.getType());

                        // A full page of 20 rows calls getMoreComplete so the next pull can
                        // request more.
                        if (pageList != null && pageList.size() < 20) {
                            lv_at_member.setNoMore();
                        } else {
                            lv_at_member.getMoreComplete();
                        }
                        initTotalList(true);
                        break;
                }

            } else if (JsonType.verifJsonGetResult(result) == 1 && whichNet == 2) {
                lv_at_member.setNoMore();
            } else if (JsonType.verifJsonGetResult(result) == 1) {
                lv_at_member.setVisibility(View.GONE);
                lv_serch_member.setVisibility(View.GONE);
                tv_no_member.setVisibility(View.VISIBLE);
                pageList.clear();
                switch (whichNet) {
                    case 0:
                        tv_no_member.setText("该群没有成员");
                        break;
                    case 1:
                        tv_no_member.setText("没有搜到改群相应的成员");
                        break;
                }
            }
        } else {
            // A null result is reported as a connection failure, and the HUD is dismissed.
            assistTool.showToast("网络链接失败", Toast.LENGTH_SHORT);
            SimpleHUD.dismiss();
        }
    }
}
