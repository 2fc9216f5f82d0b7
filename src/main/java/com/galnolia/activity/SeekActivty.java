/*
 * Runs a keyword search whose kind is fixed by the int extra backInteger: 0 and 1 query two friend
 * endpoints and show Doctor rows, while 4 queries the group endpoint and shows WorkGroupsEntity
 * rows. Each non-blank edit of the search box, and an optional initial text extra, calls seekedit,
 * which picks the URL and passes it to getNetwork. When JsonType.verifJsonGetResult returns 0, the
 * response is parsed into friendSearch or groupsEntities and initData builds a fresh adapter; when
 * it returns 1, the list is hidden and the empty message is shown. In mode 0 each row's add button
 * opens FriendActivity, and a result of 200 makes onActivityResult mark that row.
 */
package com.galnolia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.BaseTwoActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.activity.doctor.DoctorInfoActivity;
import com.galnolia.activity.group.GroupTopicActivity;
import com.galnolia.activity.pal.FriendActivity;
import com.galnolia.adapter.CommonAdapter;
import com.galnolia.adapter.GroupAdapter;
import com.galnolia.adapter.ViewHolder;
import com.galnolia.data.DataManger;
import com.galnolia.data.OSSService;
import com.galnolia.entity.Doctor;
import com.galnolia.entity.WorkGroupsEntity;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.TwitterRestClient;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.json.JsonSyntaxException;
import com.tandong.sa.json.reflect.TypeToken;
import com.tandong.sa.loopj.RequestParams;
import com.tandong.sa.loopj.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 类描述：搜索类完成以下功能 添加好友的搜索 好友的搜索 工作组的搜索
 */
public class SeekActivty extends BaseTwoActivity {
    /**
     * 判断是添加好友的搜索还是群组搜索
     */
    private Integer backInteger;
    /**
     * 返回按钮
     */
    @ViewInject(R.id.patient_btn_select)
    private Button btnback;
    /**
     * 手动填写搜索条件
     */
    @ViewInject(R.id.patient_select_text)
    private EditText editText;
    /**
     * 显示列表
     */
    @ViewInject(R.id.patient_select_list)
    private ListView listView;
    /**
     * 群组搜索的列表
     */
    private List<WorkGroupsEntity> groupsEntities;
    /**
     * 显示这个表示没有搜索到数据
     */
    @ViewInject(R.id.patient_nosearch)
    private TextView viewEmpty;
    /**
     * 添加好友的搜索适配器
     */
    CommonAdapter<Doctor> adapterAdd;
    /**
     * Holds the rows for both friend modes. Each successful search replaces it with a new parsed
     * list, so adapters built on an earlier list are rebuilt rather than notified.
     */
    List<Doctor> friendSearch = new ArrayList<>();
    /**
     * Row index of the last pressed add button, kept so that onActivityResult can update that row
     * after FriendActivity returns.
     */
    int position;
    /**
     * Initial search text from the text extra; later edits are not stored here.
     */
    String text;
    /**
     * 好友的搜索适配器
     */
    CommonAdapter<Doctor> friendAdapter;
    /**
     * 群的搜索适配器
     */
    GroupAdapter groupAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IYiApplcation.getInstance().addActivity(this);
        setContentView(R.layout.layout_patient_select_group);
        MyUtils.setStatusBarHeight(this);
        ViewUtils.inject(this);
        // A missing extra gives -1, which matches no case in the switches below, so no hint is set
        // and no search is sent.
        backInteger = getIntent().getIntExtra("backInteger", -1);
        // groupsEntities is still null at this point, so this call builds no adapter; the group
        // list is set up later, in initData, after a search succeeds.
        if (backInteger == 4) {
            initData();
        }
        initHintText();
        // The text is set before the TextWatcher is added, so setText triggers no search, and
        // seekedit is called directly instead.
        if (getIntent().getStringExtra("text") != null) {
            text = getIntent().getStringExtra("text");
            editText.setText(text);
            seekedit(text);
        }
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank input and input containing emoji send no request; every other change sends
                // one, which means one request per keystroke.
                if (!s.toString().trim().equals("") && !MyUtils.isEmojicon(SeekActivty.this, editText)) {
                    seekedit(s.toString().trim());
                }

            }
        });
        btnback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });
        // listView触摸时隐藏调键盘
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false after hiding the keyboard leaves the touch to the list, so
                // scrolling and item clicks still work.
                hideSoftKeyboard(v);
                return false;
            }
        });

    }

    /**
     * 根据不同的搜索显示不同的提示文字
     */
    private void initHintText() {
        // Modes 0 and 1 share the friend hint; any other value keeps the layout's own hint.
        switch (backInteger) {
            case 0:
            case 1:
                editText.setHint(R.string.pal_search_hint);
                break;
            case 4:
                editText.setHint(R.string.work_group_search_hint);
                break;
        }
    }

    /**
     * 访问网络进行搜索
     *
     * @param text 要搜索的内容
     */
    private void seekedit(String text) {
        // Mode 0 calls the find endpoint and mode 1 the search endpoint, both with the user id,
        // while mode 4 sends no user id; in every mode the text goes as the keyword parameter.
        switch (backInteger) {
            case 0:
                getNetwork("https://api.mednet.example/client_b/v1.0/friend/find?token="
                        + "YOUR_API_TOKEN" + "&userid=" + userid, "keyword", text);
                break;
            case 1:
                getNetwork("https://api.mednet.example/client_b/v1.0/friend/search?token="
                        + "YOUR_API_TOKEN" + "&userid=" + userid, "keyword", text);
                break;
            case 4:
                getNetwork("https://api.mednet.example/client_b/v1.0/team/find?token="
                        + "YOUR_API_TOKEN", "keyword", text);
                break;
        }
    }

    /**
     * 根据不同的搜索设置不同的适配器
     */
    private void initData() {
        // Called after every successful search, so each call replaces the list's adapter and its
        // item click listener.
        switch (backInteger) {
            case 0:
                initAddPalSeachList();
                break;
            case 1:
                initPalSeachList();
                break;
            case 4:
                initGroupData();
                break;
        }
    }

    /**
     * 适配添加好友的适配器
     */
    private void initAddPalSeachList() {
        // Unlike the other two modes, this adapter is built even when the list is empty.
        adapterAdd = new CommonAdapter<Doctor>(SeekActivty.this, friendSearch,
                R.layout.layout_list_item3) {

            @Override
            public void convert(ViewHolder helper, Doctor doctor) {
                helper.getView(R.id.pal_add_btn).setVisibility(View.VISIBLE);
                helper.setText(R.id.my_list_item, doctor.getRealname()
                        + "\t\t" + MyUtils.obj2String(doctor.getJob()) + "\t\t"
                        + MyUtils.obj2String(doctor.getTeachjob()));
                helper.setText(R.id.my_item_text, MyUtils.obj2String(doctor.getHospital())
                        + "\t\t" + MyUtils.obj2String(doctor.getDept()));
                helper.setImageByUrl(R.id.my_list_item_left_hint, OSSService
                        .getInstance().getImageUrl(doctor.getHeadurl()));
                // Rows with status 0 get the selector background and a click listener. Any other
                // status, including the 1 that onActivityResult sets, gets the white background
                // with clicking turned off.
                if (doctor.getStatus() == 0) {
                    helper.getView(R.id.pal_add_btn).setBackgroundResource(R.drawable.btn_login_selector);
                    // The row's position is stored as the button's tag because row views are
                    // reused, and the listener has to read at click time which row it belongs to.
                    helper.getView(R.id.pal_add_btn).setTag(
                            Integer.valueOf(helper.getPosition()));
                    helper.getView(R.id.pal_add_btn).setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    position = (Integer) v.getTag();
                                    // The chosen Doctor reaches FriendActivity through the static
                                    // DataManger.friendDoctor rather than through the intent, and
                                    // request code 100 routes the result to onActivityResult.
                                    DataManger.friendDoctor = friendSearch.get(position);
                                    Intent intent = new Intent(SeekActivty.this,
                                            FriendActivity.class);
                                    intent.putExtra("backInteger", 11);
                                    SeekActivty.this.startActivityForResult(intent,
                                            100);
                                    MyUtils.inActicity(SeekActivty.this);
                                }
                            });
                } else {
                    helper.getView(R.id.pal_add_btn).setClickable(false);
                    helper.getView(R.id.pal_add_btn).setBackgroundResource(R.drawable.btn_white_pressed);
                }
            }
        };
        listView.setAdapter(adapterAdd);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(SeekActivty.this,
                        DoctorInfoActivity.class);
                // In this mode the profile is opened with the row's getUserid, while the
                // friend-search mode below passes getFriend.
                intent.putExtra("userid", friendSearch.get(position).getUserid());
                startActivity(intent);
                MyUtils.inActicity(SeekActivty.this);
            }
        });
    }

    /**
     * 好友的搜索的显示适配器
     */
    private void initPalSeachList() {
        // When the parsed list is empty, no adapter is built and the list keeps its previous
        // adapter.
        if (friendSearch != null && friendSearch.size() > 0) {
            findViewById(R.id.patient_nosearch).setVisibility(View.GONE);
            friendAdapter = new CommonAdapter<Doctor>(SeekActivty.this,
                    friendSearch, R.layout.layout_list_item3) {

                @Override
                public void convert(ViewHolder helper, Doctor friend) {
                    helper.getView(R.id.pal_add_btn)
                            .setVisibility(View.GONE);
                    helper.setText(R.id.my_list_item, friend.getRealname()
                            + "\t\t" + MyUtils.obj2String(friend.getJob()) + "\t\t" + MyUtils.obj2String(friend.getTeachjob()));
                    helper.setText(R.id.my_item_text, MyUtils.obj2String(friend.getHospital())
                            + "\t\t" + MyUtils.obj2String(friend.getDept()));
                    helper.setImageByUrl(R.id.my_list_item_left_hint, OSSService
                            .getInstance().getImageUrl(friend.getHeadurl()));
                }
            };
            listView.setAdapter(friendAdapter);
            listView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent intent = new Intent(SeekActivty.this,
                            DoctorInfoActivity.class);
                    intent.putExtra("userid", friendSearch.get(position)
                            .getFriend());
                    startActivity(intent);
                    MyUtils.inActicity(SeekActivty.this);
                }
            });
        }
    }

    /**
     * 群的搜索的显示适配器
     */
    private void initGroupData() {
        // Uses the same guard as the friend list: no adapter is built for a null or empty group
        // list.
        if (groupsEntities != null && groupsEntities.size() > 0) {
            viewEmpty.setVisibility(View.GONE);
            groupAdapter = new GroupAdapter(this, groupsEntities);
            listView.setAdapter(groupAdapter);
            listView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent intent = new Intent(SeekActivty.this,
                            GroupTopicActivity.class);
                    intent.putExtra("teaid", groupsEntities.get(position).getTeaid());
                    // Passes the group's teaid and an isSeek flag of 1 to GroupTopicActivity.
                    intent.putExtra("isSeek", 1);
                    startActivity(intent);
                    MyUtils.inActicity(SeekActivty.this);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back, so result code 100 is set just as with the on-screen
        // button; false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return false;
    }

    private void back() {
        // Result 100 is set on every exit, and overridePendingTransition(0, 0) removes the closing
        // animation.
        setResult(100);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * 访问网络的方法
     *
     * @param address 网络地址
     * @param key_value 参数名
     * @param text 要搜索的内容
     */
    private void getNetwork(String address, String key_value,
                            final String text) {
        RequestParams params = new RequestParams();
        // The search text goes as a request parameter, alongside the query string already present
        // in address.
        params.put(key_value, text);
        TwitterRestClient.get(address, params,
                new TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        try {
                            // verifJsonGetResult is evaluated again in the else-if, so a response
                            // that does not return 0 is checked twice; any value other than 0 and
                            // 1 changes nothing on screen.
                            if (JsonType.verifJsonGetResult(responseString) == 0) {
                                listView.setVisibility(View.VISIBLE);
                                viewEmpty.setVisibility(View.GONE);
                                // The whole response is parsed as a JSON array of the mode's
                                // entity type. A JsonSyntaxException skips initData, but the
                                // visibility changes made above remain.
                                if (backInteger == 0 || backInteger == 1) {
                                    friendSearch = Constant.GSON.fromJson(
                                            responseString,
                                            new TypeToken<List<Doctor>>() {
                                            }.getType());
                                } else if (backInteger == 4) {
                                    groupsEntities = Constant.GSON.fromJson(
                                            responseString,
                                            new TypeToken<List<WorkGroupsEntity>>() {
                                            }.getType());
                                }

                                initData();
                            } else if (JsonType.verifJsonGetResult(responseString) == 1) {
                                listView.setVisibility(View.GONE);
                                viewEmpty.setVisibility(View.VISIBLE);
                                // Rows left from an earlier search are cleared and their adapter
                                // is notified, so stale rows are gone even though the list view is
                                // hidden.
                                if (backInteger == 0) {
                                    if (friendSearch != null
                                            && !friendSearch.isEmpty()) {
                                        friendSearch.clear();
                                        adapterAdd.notifyDataSetChanged();
                                    }
                                    viewEmpty.setText(R.string.pal_search_doc_null);
                                } else if (backInteger == 1) {
                                    if (friendSearch != null
                                            && !friendSearch.isEmpty()) {
                                        friendSearch.clear();
                                        friendAdapter.notifyDataSetChanged();
                                    }
                                    viewEmpty.setText(R.string.pal_search_doc_null);
                                } else if (backInteger == 4) {
                                    if (groupsEntities != null && !groupsEntities.isEmpty()) {
                                        groupsEntities.clear();
                                        groupAdapter.notifyDataSetChanged();
                                    }
                                    viewEmpty.setText(R.string.work_group_seek_empty);
                                }
                            }
                        } catch (JsonSyntaxException e) {
                            // The exception is only logged; lists keep whatever they held before
                            // the parse failed.
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        // Any HTTP failure shows the network toast; lists and visibility are left
                        // unchanged.
                        showToast(R.string.network, Toast.LENGTH_SHORT);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                // A result of 200 from FriendActivity sets status 1 on the row at the stored
                // position, so when convert runs again that row's button is shown as unclickable.
                if (resultCode == 200) {
                    friendSearch.get(position).setStatus(1);
                    adapterAdd.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }
    }
}
