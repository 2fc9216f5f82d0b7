/*
 * Lets the user pick friends or doctors to invite to a team, then posts the picks to the server or
 * shares a join code over WeChat. onCreate reads the team id, group name and owner name from the
 * intent and starts two GET requests. netWorkGet sends each reply, by its request code, to the
 * step that builds the grouped friend list, the paged doctor list, the keyword result list or the
 * WeChat share. Every check box in the three lists goes through chechck, which keeps the shared
 * invite list yaoqing in step. The Finish button shows a confirm dialog for yaoqing and posts it,
 * and a rejected post is reported through a second post.
 */
package com.galnolia.activity.group;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.galnolia.BaseTwoActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.adapter.CommonAdapter;
import com.galnolia.adapter.FriendCheckBuddyAdapter;
import com.galnolia.data.DataManger;
import com.galnolia.data.OSSService;
import com.galnolia.entity.Doctor;
import com.galnolia.entity.GroupEntity;
import com.galnolia.entity.WorkGroupsEntity;
import com.galnolia.utils.dialog.MyAlertDialog;
import com.galnolia.utils.interfaces.OnResultListener;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.TwitterRestClient;
import com.galnolia.utils.util.DataUtls;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.view.CircleImg;
import com.galnolia.view.CustomScrollView;
import com.galnolia.view.MyExpandableListView;
import com.galnolia.view.PullListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.json.reflect.TypeToken;
import com.tandong.sa.loopj.RequestParams;
import com.tandong.sa.loopj.TextHttpResponseHandler;
import com.tandong.sa.system.SystemInfo;
import com.tandong.sa.view.SmartListView;
import com.tandong.sa.zUImageLoader.core.ImageLoader;

import info.wangchen.simplehud.SimpleHUD;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two tab buttons carry a Boolean tag that marks which tab is showing; onClick and seekDoctor
 * read it, so every path that switches tabs must set both tags.
 */
public class GroupFriendOrDoctorActivity extends BaseTwoActivity implements View.OnClickListener {
    // 内容显示
    @ViewInject(R.id.groups_my_friend)
    Button btnsFriend;
    @ViewInject(R.id.groups_doctor)
    Button btnDoctor;

    // 标题栏
    @ViewInject(R.id.head_back)
    ImageButton btnBcak;
    @ViewInject(R.id.head_right)
    Button btnsave;
    @ViewInject(R.id.head_title)
    TextView texttTile;

    @ViewInject(R.id.groups_add_seek)    // 查询
            EditText editseek;

    @ViewInject(R.id.groups_seek_list)
    SmartListView seekList;

    @ViewInject(R.id.groups_doctor_list)
    private PullListView listDoctor;

    @ViewInject(R.id.list_empty_toast)
    TextView textempty;

    @ViewInject(R.id.groups_weixin)
    Button btnWexin;

    @ViewInject(R.id.groups_friend)
    private MyExpandableListView listFriend;

    /**
     * Team id from the intent; appended unencoded to every request URL and sent as the team of the
     * invite.
     */
    String teamid;
    /**
     * Used only in the WeChat share text, together with owername.
     */
    String groupName;
    String owername;

    /**
     * Friend groups from request 1; each group's user list backs the child rows of listFriend, and
     * each toggle writes its checkbox field back.
     */
    private List<GroupEntity> invitList;

    /**
     * Invitees picked across all three lists; chechck adds and removes entries, seekDoctor empties
     * it, and subMitData sends it.
     */
    List<Doctor> yaoqing =new ArrayList<>();

    /**
     * Rows of the paged doctor list; replaced by the first page and appended to by each later
     * page.
     */
    private List<Doctor> doctors = new ArrayList<Doctor>();
    /**
     * Rows of the keyword result list for requests 3 and 4; each reply puts a new list here.
     */
    private List<Doctor> doctorseek = new ArrayList<Doctor>();

    CommonAdapter<Doctor> seekAdapter;
    FriendCheckBuddyAdapter adapter;
    SelectDoctorAdapter doctorAdapter;
    /**
     * Page index for the doctor list, starting at 0; once it is above 0, netWorkGet shows no
     * loading HUD for any request.
     */
    Integer page = 0;

    @ViewInject(R.id.invitescroll)
    CustomScrollView scroll;

    /**
     * Gives the device name that is added to error reports in netWorkPost.
     */
    SystemInfo mobileInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IYiApplcation.getInstance().addActivity(this);
        setContentView(R.layout.layout_work_groups_yaoqing);
        MyUtils.setStatusBarHeight(this);
        // Injection must run before intiView and any other field use, since every @ViewInject
        // field is null until then.
        ViewUtils.inject(this);

        teamid = getIntent().getStringExtra("teamid");
        groupName =getIntent().getStringExtra("groupName");
        owername = getIntent().getStringExtra("owername");

        mobileInfo=new SystemInfo(this); // 手机信息，用于错误上报

        // Sets the first tab tags; it must run before any click or text change reads them.
        intiView();
        btnWexin.setOnClickListener(this);

        // 请求网络
        // 获取朋友信息
        netWorkGet("https://api.doctorapp.example/client_b/v1.0/team/friend?token=YOUR_API_TOKEN&userid=" + userid+"&teamid="+teamid+"&keyword=-1",  1);
        // 获取所有医生信息
        netWorkGet("https://api.doctorapp.example/client_b/v1.4/doctor?token=YOUR_API_TOKEN&page="+page+"&teamid="+teamid+"&userid="+userid ,2,false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity hides the soft keyboard before normal handling.
        hideSoftKeyboard(btnBcak);
        return super.onTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Every click hides the keyboard first, whichever button it was.
        hideSoftKeyboard(v);
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                MyUtils.outActicity(this);
                break;
            case R.id.head_right:
                subMitData(); // 提交数据
                break;
            case R.id.groups_doctor: // 显示所有医生信息

                // The tag is true while this tab is already showing, so a repeat tap does nothing
                // but clear the search box.
                if (!(Boolean)v.getTag()){
                    showDoctorView();
                }

                // Clearing the text fires afterTextChanged, which runs seekDoctor with an empty
                // string; that restores the full list of the tab now showing and also empties
                // yaoqing.
                if (!editseek.getText().toString().trim().equals("")){
                    editseek.setText("");
                }

                break;
            case R.id.groups_my_friend:
                if (!(Boolean)v.getTag()){
                    showFriendView();
                }
                if (!editseek.getText().toString().trim().equals("")){
                    editseek.setText("");
                }
                break;
            case R.id.groups_weixin:
                // Asks for a group join code; request code 5 hands it on to weChat.
                netWorkGet("https://api.doctorapp.example/client_b/v1.3/code?token=YOUR_API_TOKEN&teamid="+teamid+"&userid="+userid,5);
                break;
        }
    }

    /**
     * Shows the doctor list, hides the friend list, the search list and the empty notice, and
     * flips both tags so the doctor tab reads as active.
     */
    private void showDoctorView(){
        btnsFriend.setTextColor(Color.WHITE);
        btnsFriend.setBackgroundResource(R.drawable.deo_btn_else_center_n);

        btnDoctor.setBackgroundResource(R.drawable.deo_btn_else_left_select);
        btnsFriend.setTextColor(Color.parseColor("#187fc3"));
        btnDoctor.setTextColor(Color.WHITE);
        listFriend.setVisibility(View.GONE);
        listDoctor.setVisibility(View.VISIBLE);
        seekList.setVisibility(View.GONE);// 查询listview的隐藏
        textempty.setVisibility(View.GONE);  //空view的隐藏

        btnsFriend.setTag(false);
        btnDoctor.setTag(true);
    }

    /**
     * Mirror of showDoctorView for the friend tab; it also scrolls back to the top.
     */
    private void showFriendView(){
        btnsFriend.setBackgroundResource(R.drawable.deo_btn_else_center_select);
        btnDoctor.setBackgroundResource(R.drawable.deo_btn_else_left_n);
        btnDoctor.setTextColor(Color.parseColor("#187fc3"));
        btnsFriend.setTextColor(Color.WHITE);

        listFriend.setVisibility(View.VISIBLE);
        listDoctor.setVisibility(View.GONE);
        seekList.setVisibility(View.GONE);// 查询listview的隐藏
        textempty.setVisibility(View.GONE);  //空view的隐藏

        btnsFriend.setTag(true);
        btnDoctor.setTag(false);
        scroll.smoothScrollTo(0, 0);
    }

    private void intiView() {
        // Starts with the doctor tab marked active and the friend tab inactive.
        btnsFriend.setTag(false);
        btnDoctor.setTag(true);

        btnsFriend.setOnClickListener(this);
        btnDoctor.setOnClickListener(this);
        btnBcak.setOnClickListener(this);
        btnsave.setOnClickListener(this);

        btnsave.setText(R.string.finish);
        texttTile.setText(R.string.work_group_invite);

        // Every edit, setText calls included, runs a search for the current text on whichever tab
        // is active.
        editseek.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                textempty.setVisibility(View.GONE); //空显示隐藏
                seekDoctor(s.toString());   //查询
            }
        });
    }

    /**
     * Picks the request by tab: with the friend tag false it searches doctors (code 3), otherwise
     * friends (code 4); an empty string makes no request and just swaps the search list back for
     * the full list.
     */
    private void seekDoctor(String text) {
        // Each call drops the current picks, so typing in the search box discards selections made
        // before it.
        yaoqing.clear();
        if (!(Boolean) btnsFriend.getTag()) { // 获取医生网络请求.
            if (text.length() > 0) {
                // Only the keyword is URL encoded; the user and team ids are appended as they are.
                netWorkGet("https://api.doctorapp.example/client_b/v1.0/doctor/find?token=YOUR_API_TOKEN&keyword=" + encodeParam(text)+"&userid="+userid+"&teamid="+teamid, 3);
                seekList.setVisibility(View.VISIBLE);
                listDoctor.setVisibility(View.GONE);
            } else {
                seekList.setVisibility(View.GONE);
                listDoctor.setVisibility(View.VISIBLE);
            }
        } else {  // 查询关键字
            if (text.length() == 0) {
                seekList.setVisibility(View.GONE);
                listFriend.setVisibility(View.VISIBLE);
            } else {
                seekList.setVisibility(View.VISIBLE);
                listFriend.setVisibility(View.GONE);
                netWorkGet("https://api.doctorapp.example/client_b/v1.0/team/friend?token=YOUR_API_TOKEN&userid=" + userid+"&teamid="+teamid+"&keyword="+encodeParam(text), 4);
            }
        }
    }

    /**
     * Form-encodes a query value as UTF-8, e.g. "a b" becomes "a+b"; UTF-8 is a charset Java must
     * support, and the checked exception is rethrown unchecked.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 显示好友列表
     */
    private  void initInvitView(){
        // Rebuilds the friend adapter over invitList; the adapter reports each check box change as
        // a map with the keys isChecked, groupPosition and childPosition.
        adapter = new FriendCheckBuddyAdapter(this,invitList);
        listFriend.setAdapter(adapter);
        adapter.setListener(new OnResultListener() {
            @Override
            public void onResult(Object result) {
                Map<String,Object> map=(Map<String, Object>) result;
                // The map values are cast straight to boolean and int, so the adapter must put
                // exactly these keys with Boolean and Integer values; the selection is updated
                // first, then the child's checkbox field.
                chechck((boolean)map.get("isChecked"),invitList.get((int)map.get("groupPosition")).getUserList().get((int)map.get("childPosition")));
                invitList.get((int)map.get("groupPosition")).getUserList().get((int)map.get("childPosition")).setCheckbox((boolean)map.get("isChecked"));
            }
        });
        listFriend.setFocusable(false);
        scroll.smoothScrollTo(0, 0);

        listFriend.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Doctor doc=invitList.get(groupPosition).getUserList().get(childPosition);
                // Rows with status 1 ignore clicks; other rows toggle their check box, and
                // returning true marks every child click as handled.
                if (doc.getStatus() != 1) {
                    CheckBox box = (CheckBox) v.findViewById(R.id.list_checkbox);
                    if (box.isChecked()){
                            box.setChecked(false);
                    }else{
                        box.setChecked(true);
                    }
                }
                return true;
            }
        });
    }

    /**
     * 通过关键字查询医生信息
     */
    private void seekList(){
        // Builds a new adapter each time, since each reply puts a new list object in doctorseek
        // and the adapter must point at the current one.
        seekAdapter = new CommonAdapter<Doctor>(this, doctorseek, R.layout.layout_list_item8_checkbox_right2) {
            @Override
            public void convert(com.galnolia.adapter.ViewHolder helper, Doctor item) {
                helper.setText(R.id.list_item, item.getRealname() + "\t\t" + MyUtils.obj2String(item.getJob()));
                helper.setText(R.id.list_item_text, MyUtils.obj2String(item.getHospital()) + "\t\t" + MyUtils.obj2String(item.getDept()));
                helper.setImageByUrl(R.id.list_item_left_hint, OSSService.getInstance().getImageUrl(item.getHeadurl()));
                // Status 1 rows are drawn checked, unclickable and grey; every other row is drawn
                // unchecked, whatever is in yaoqing.
                if (item.getStatus()==1){
                    helper.getConvertView().setClickable(false);
                    helper.getView(R.id.list_checkbox).setClickable(false);
                    ((CheckBox)helper.getView(R.id.list_checkbox)).setChecked(true);
                    helper.getConvertView().setBackgroundResource(R.color.selectgray);
                }else{
                    ((CheckBox)helper.getView(R.id.list_checkbox)).setChecked(false);
                    helper.getConvertView().setBackgroundResource(R.drawable.btn_white_selector);
                    helper.getView(R.id.list_checkbox).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The box has already toggled when the listener runs, so isChecked
                            // gives the new state passed to chechck.
                            chechck(((CheckBox)helper.getView(R.id.list_checkbox)).isChecked(),doctorseek.get(helper.getPosition()));
                        }
                    });
                }
            }
        };
        seekList.setAdapter(seekAdapter);
        seekList.setFocusable(false);
        scroll.smoothScrollTo(0, 0);

        seekList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row click toggles the check box by hand and passes its new state to chechck;
                // status 1 rows are skipped.
                if (doctorseek.get(position).getStatus()!=1){
                    ((CheckBox) view.findViewById(R.id.list_checkbox)).toggle();
                    chechck(((CheckBox)view.findViewById(R.id.list_checkbox)).isChecked(),doctorseek.get(position));
                }
            }
        });
    }

    /**
     * 显示全部医生的所有信息
     */
    private void intiAlldoctor(List<Doctor> doctorList) {
        // Makes the first page the doctors list and binds a new SelectDoctorAdapter, which reads
        // the doctors field directly.
        doctors=doctorList;
        doctorAdapter = new SelectDoctorAdapter();
        listDoctor.setAdapter(doctorAdapter);
        listDoctor.setFocusable(false);
        scroll.smoothScrollTo(0, 0);

        listDoctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is taken one lower before indexing, so row position 1 maps to
                // doctors.get(0).
                if (doctors.get(position-1).getStatus()!=1){
                    ((CheckBox) view.findViewById(R.id.list_checkbox)).toggle();
                   boolean isChecked= ((CheckBox)view.findViewById(R.id.list_checkbox)).isChecked();
                    // The flag is stored on the doctor so getView can restore the check state when
                    // the row is drawn again.
                    doctors.get(position-1).setFlag(isChecked);
                    chechck(isChecked,doctors.get(position-1));
                }
            }
        });

        // A first page with fewer than 7 doctors, e.g. 5, turns off loading more; with 7 or more,
        // each pull asks for the next page.
        if (doctors.size() < 7) { // 少于7 就没有显示更多了
            listDoctor.setNoMore();
        } else {
            listDoctor.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
                @Override
                public void onGetMore() {
                    // page goes up before the request, so from page 0 the first pull asks for
                    // page=1; the request runs one second later on a Handler and passes loadMore
                    // true so the reply is appended.
                    page++;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            netWorkGet("https://api.doctorapp.example/client_b/v1.4/doctor?token=YOUR_API_TOKEN&page="+page+"&teamid="+teamid+"&userid="+userid,2,true);
                        }
                    }, 1000);
                }
            });
        }
    }


    /**
     * 提交数据
     */
    private void subMitData() {
        // With no one picked a toast is shown instead of the confirm dialog.
        if (yaoqing.isEmpty()||yaoqing.size()==0){
            showToast(R.string.work_group_create_invite, Toast.LENGTH_SHORT);
        }else{
            showDalog();
        }
    }

    /**
     * 选择好友后弹出确认框
     */
    private void showDalog(){
        // The title names only the first invitee and the total count, e.g. three picks give the
        // first name and 3; it relies on yaoqing being non-empty, which subMitData checks.
        String title="您将邀请【"+yaoqing.get(0).getRealname()+"】等"+yaoqing.size()+"位好友加入群";
        MyAlertDialog alertDialog=new MyAlertDialog(this,R.style.mystyle,title);
        alertDialog.show();
        alertDialog.setListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a click reported as which == 1 sends the invite; any other value just
                // closes the dialog.
                if (which==1) {
                    WorkGroupsEntity invit = new WorkGroupsEntity();
                    invit.setUserid(userid);
                    invit.setTeaid(teamid);
                    // The invite holds the user id, the team id and the yaoqing list, sent as Gson
                    // JSON; request code 0 marks it as the invite for netWorkPost.
                    invit.setMemberList(yaoqing);
                    netWorkPost("https://api.doctorapp.example/client_b/v1.0/team/invite?token=YOUR_API_TOKEN", Constant.getRequest(Constant.GSON.toJson(invit)), 0);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Keeps yaoqing in step with one check box: checking adds a new Doctor holding only the id,
     * name and status -1, and unchecking removes the first entry with the same id.
     */
    private void chechck(boolean isChecked,Doctor item){
        if (isChecked){
            Doctor entity=new Doctor();
            // Friend rows may lack userid, in which case the friend field is used as the id; the
            // removal branch picks its match id the same way.
            if (item.getUserid()==null){
                entity.setUserid(item.getFriend());
            }else{
                entity.setUserid(item.getUserid());
            }
            entity.setRealname(item.getRealname());
            entity.setStatus(-1);
            // No existing entry is looked up first, so checking the same person in two lists adds
            // two entries, and one uncheck removes one of them.
            yaoqing.add(entity);
        }else{
            if (!yaoqing.isEmpty()&&yaoqing.size()!=0){
                for(Doctor en:yaoqing){
                    if (item.getUserid()==null){
                        if (en.getUserid().equals(item.getFriend())){
                            // The break right after remove ends the loop before the for-each
                            // iterator steps over the changed list again.
                            yaoqing.remove(en);
                            break;
                        }
                    }else{
                        if (en.getUserid().equals(item.getUserid())){
                            yaoqing.remove(en);
                            break;
                        }
                    }
                }
            }

        }
    }

    /**
     * 网络请求
     */
    public void netWorkGet(String url, final Integer requestCode,final boolean... loadMore) {

        // The loading HUD shows only while page is 0 and the request is not a keyword search (3 or
        // 4); e.g. after one load-more page is 1, and even a code 5 request shows no HUD.
        if (page==0&&requestCode!=3&&requestCode!=4)
                SimpleHUD.showLoadingMessage(this, getString(R.string.loading_load), true);

        // The reply is sent on by requestCode: 1 friend groups, 2 a doctor page, 3 a doctor
        // search, 4 a friend search, 5 the join code.
        TwitterRestClient.get(url, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                SimpleHUD.dismiss();
                // A result of 0 from verifJsonGetResult means there is data to show; any other
                // value goes to the empty or error branch below.
                if (JsonType.verifJsonGetResult(s).intValue() == 0) {
                    switch (requestCode) {
                        case 1: // 获取朋友信息
                            invitList=Constant.GSON.fromJson(s, new TypeToken<List<GroupEntity>>() {
                            }.getType());
                            initInvitView();
                            break;
                        case 2: // 获取医生信息
                            // The doctor page is unwrapped with DataUtls.getResults first, while
                            // codes 1, 3 and 4 parse the whole body as a list.
                            String result = DataUtls.getResults(s);
                            List<Doctor> doctor = Constant.GSON.fromJson(result, new TypeToken<List<Doctor>>() {}.getType());

                            // loadMore is read only here, so every code 2 call must pass it: false
                            // builds the list, true calls getMoreComplete and appends the page.
                            if (!loadMore[0]){
                                intiAlldoctor(doctor); // 初始化listview
                            }else{
                                listDoctor.getMoreComplete();
                                doctors.addAll(doctor); // 加载更多
                                doctorAdapter.notifyDataSetChanged();
                            }
                            break;
                        case 3: // 获取医生信息通过关键字
                            doctorseek.clear();
                            doctorseek = Constant.GSON.fromJson(s, new TypeToken<List<Doctor>>() {
                            }.getType());
                            seekList();
                            break;
                        case 4: // 获取朋友信息
                            doctorseek.clear();
                            doctorseek = Constant.GSON.fromJson(s, new TypeToken<List<Doctor>>() {}.getType());
                            seekList();
                            break;

                        case 5:
                            try {
                                // The join code comes from the code field; a body without it is
                                // logged and no share starts.
                                String code= new JSONObject(s).getString("code");
                                weChat(code);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }else {  // 判断没数据的情况和出错的原因
                    switch (requestCode) {
                        // A rejected doctor page stops further loads; a rejected search shows the
                        // empty notice and clears the old results once a search adapter exists.
                        case 2:
                            listDoctor.setNoMore(); // 没有更多了
                            break;
                        case 3:
                        case 4:
                            textempty.setVisibility(View.VISIBLE);  //空显示
                            textempty.setText("没有搜到相应医生");
                            if (seekAdapter != null) {
                                doctorseek.clear();
                                seekAdapter.notifyDataSetChanged();
                            }
                            break;
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                SimpleHUD.dismiss();
                showToast(R.string.network);
            }

        });
    }

    /**
     * 提交数据 网络请求
     */
    private void netWorkPost(String url, RequestParams params, final Integer requestCode) {
        // The submit HUD is shown for every post; code 0 is the invite and code 1 the error
        // report.
        SimpleHUD.showLoadingMessage(this, getString(R.string.loading_submit), true);
        TwitterRestClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String s) {
                SimpleHUD.dismiss();
                // When verifJson accepts the invite reply, a toast is shown and the screen closes.
                if (JsonType.verifJson(s)) {
                    if (requestCode == 0) {
                        showToast("邀请成功", Toast.LENGTH_SHORT);
                        finish();
                        MyUtils.outActicity(GroupFriendOrDoctorActivity.this);
                    }
                }else if (requestCode != 1){ // 错误上报本身出错时不再上报
                    try {
                        int errcode = new JSONObject(s).getInt("errcode");
                        String errmsg=new JSONObject(s).getString("errmsg");
                        showToast(errmsg, Toast.LENGTH_SHORT);
                        // Constant.map is a static map shared through Constant, so it is cleared
                        // before use and no earlier keys go along.
                        Constant.map.clear();
                        Constant.map.put("errcode",""+errcode);
                        Constant.map.put("errmsg",errmsg+"安卓手机："+mobileInfo.getDeviceName()+"tag:groupfriend");
                        netWorkPost("https://api.doctorapp.example/client_b/v1.0/error?token=YOUR_API_TOKEN", Constant.getPatamterMap(), 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                SimpleHUD.dismiss();
                showToast(R.string.network);
            }
        });
    }

    private void weChat(String code){
        // The share SDK is started before the WeChat platform is fetched; the page share uses the
        // current user's name and head image from DataManger.doctor.
        ShareSDK.initSDK(this);
        Wechat.ShareParams sp = new Wechat.ShareParams();
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(DataManger.doctor.getRealname()+"医生向您推荐使用星云医生版");
        // The share text carries the join code, the owner name and the group name from the intent.
        sp.setText("快速加群码："+code+"。邀请您加入"+owername+"医生创建的专家群组["+groupName+"]");
        //图片路径
        sp.setImageUrl(OSSService.getInstance().getImageUrl(DataManger.doctor.getHeadurl()));
        //点击跳转网址
        sp.setUrl("http://m.doctorapp.example/doctor/download/index.html");
        // Only success gives feedback; errors and cancels are silent.
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                showToast("分享成功", Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
// 执行图文分享
        wechat.share(sp);
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Back closes the screen with the same steps as the header back button; the method returns
        // false for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            MyUtils.outActicity(this);
        }
        return false;
    }

    /**
     * Draws the paged doctor list straight from the doctors field, so changing doctors and calling
     * notifyDataSetChanged is enough to refresh it.
     */
    class SelectDoctorAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return doctors == null ? 0 : doctors.size();
        }

        @Override
        public Object getItem(int position) {
            return doctors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated only when none is passed in for reuse; its child views are
            // cached in a ViewHolder kept as the view's tag.
            if (view == null) {
                view = View.inflate(GroupFriendOrDoctorActivity.this, R.layout.layout_list_item8_checkbox_right2, null);
                holder = new ViewHolder();
                holder.head_image = (CircleImg) view.findViewById(R.id.list_item_left_hint);
                holder.list_item = (TextView) view.findViewById(R.id.list_item);
                holder.list_item_text = (TextView) view.findViewById(R.id.list_item_text);
                holder.list_checkbox = (CheckBox) view.findViewById(R.id.list_checkbox);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final Doctor doc = doctors.get(position);

            ImageLoader.getInstance().displayImage(OSSService.getInstance().getImageUrl(doc.getHeadurl()), holder.head_image, MyUtils.getOptions());
            holder.list_item.setText(doc.getRealname() + "\t\t" + MyUtils.obj2String(doc.getJob()));
            holder.list_item_text.setText(MyUtils.obj2String(doc.getHospital()) + "\t\t" + MyUtils.obj2String(doc.getDept()));
            // Status may be null, so it is tested before unboxing; status 1 rows are drawn
            // checked, locked and grey.
            if (doc.getStatus()!=null&&doc.getStatus() == 1) {
                holder.list_checkbox.setChecked(true);
                holder.list_checkbox.setClickable(false);
                view.setClickable(false);
                view.setBackgroundResource(R.color.selectgray);
            } else {
                view.setBackgroundResource(R.drawable.btn_white_selector);
                holder.list_checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox box= (CheckBox) v;
                        // The box has toggled before this runs, so isChecked is the new state; the
                        // doctor is found again by userid, and the first match gets the flag and
                        // goes to chechck.
                        int coutn=doctors.size(); // listview 的子元素一共有多少个
                        for (int i=0;i<coutn;i++ ){
                            if (doctors.get(i).getUserid().equals(doc.getUserid())){
                                boolean  isChecked=box.isChecked();
                                doctors.get(i).setFlag(isChecked);
                                chechck(isChecked,doctors.get(i));
                                break;
                            }
                        }
                    }
                });
                // The flag restores the pick when the row is drawn again; a doctor never touched
                // has a null flag and is drawn unchecked.
                if (doc.getFlag()!=null) {
                    holder.list_checkbox.setChecked(doc.getFlag());
                }else{
                    holder.list_checkbox.setChecked(false);
                }
            }
            return view;
        }

        /**
         * Child views of one row, looked up once and kept as the row's tag.
         */
        class ViewHolder {
            CircleImg head_image;
            TextView list_item;
            TextView list_item_text;
            CheckBox list_checkbox;
        }
    }
}
