/*
 * Hosts one of two fragments in a single container: a topic fragment when the "isSeek" extra is 0,
 * or a group data fragment when it is 1. Fragments report back through onAction. A null flag asks
 * for a network request, false means go back, and true means navigate. Each netWorkGet type
 * handles its own response, and types 1 and 2 can chain into a type 3 role check that passes
 * isadmin to the fragment matching isSeek. showinteger records the current fragment and drives
 * both back handling and navigation, while netWorkPost submits group changes and reports
 * server-side errors.
 */
package com.galnolia.activity.group;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.galnolia.BaseTwoActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.entity.BBSEntity;
import com.galnolia.entity.MessageEntity;
import com.galnolia.entity.WorkGroupsEntity;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.fragment.group.GroupDataFragement;
import com.galnolia.fragment.topic.TopicMainFragment;
import com.galnolia.utils.interfaces.BackHandledInterface;
import com.galnolia.utils.interfaces.OnActiontListener;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.TwitterRestClient;
import com.galnolia.utils.util.DataUtls;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.bitmap.BitmapInfo;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.json.reflect.TypeToken;
import com.tandong.sa.loopj.RequestParams;
import com.tandong.sa.loopj.TextHttpResponseHandler;
import com.tandong.sa.system.SystemInfo;
import com.tandong.sa.zUImageLoader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import info.wangchen.simplehud.SimpleHUD;

import java.util.List;

import okhttp3.Request;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作详情框架页面
 *
 */
public class GroupTopicActivity extends BaseTwoActivity implements BackHandledInterface ,OnActiontListener {

    @ViewInject(R.id.fragmentMain)
    FrameLayout frameLayout;
    /**
     * Created only in initView, so it stays null when the activity opens with isSeek 1.
     */
    private TopicMainFragment topicFragment;
    /**
     * Created in initGroupView, or lazily in textShowView the first time the topic fragment asks
     * for details.
     */
    private GroupDataFragement dataFragement;
    /**
     * Reassigned each time a method begins a transaction, so it holds only the most recent one.
     */
    private FragmentTransaction transaction;
    /**
     * Set through setSelectedFragment. onBackPressed asks it first whether the back press should
     * become an onBack step.
     */
    private HandledFragment mBackHandedFragment;
    /**
     * Screen code passed to setSelectedFragment: 0 pairs with topicFragment and 2 with
     * dataFragement. onBack and textShowView switch on it.
     */
    private int showinteger;//显示的Fragment

    BitmapInfo bitmapInfo;

    /**
     * Team parsed from the type 1 response. Its teaid feeds the role check and the details request
     * in textShowView, and onBack renames it when the group name changed.
     */
    public WorkGroupsEntity entity;
    /**
     * Role from the type 3 response. Once non-null, later type 2 loads copy it into the entity
     * instead of asking again.
     */
    public Integer isadmin;
    SystemInfo mobileInfo;
    @SuppressLint("SimpleDateFormat")

    String teaid;
    /**
     * Defaults to -1 when the extra is absent. Then neither init method runs and no fragment is
     * added.
     */
    int isSeek;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IYiApplcation.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragmenrt_main);
        ViewUtils.inject(this);
        mobileInfo = new SystemInfo(this);

        bitmapInfo = new BitmapInfo(this);
        teaid = getIntent().getStringExtra("teaid");
        isSeek = getIntent().getIntExtra("isSeek", -1);
        // A fragment is shown only when teaid is present and isSeek is exactly 0 or 1.
        if (teaid != null && isSeek == 0) {
            initView();
        } else if (teaid != null && isSeek == 1) {
            initGroupView();
        }
    }

    /**
     * Adds the group data fragment, then starts a type 2 load. On success that load fills
     * dataFragement.entity and, while isadmin is still null, chains a type 3 role check.
     */
    public void initGroupView() {
        dataFragement = new GroupDataFragement();
        dataFragement.setActiontListener(this);
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragmentMain, dataFragement);
        // Both init methods push a back stack entry named "topic" for their first fragment.
        transaction.addToBackStack("topic");
        transaction.commit();
        netWorkGet("https://api.app.example/client_b/v1.0/team/info?token=YOUR_API_TOKEN" + "&teamid=" + teaid + "&userid=" + userid, 2);
    }

    /**
     * Adds the topic fragment and starts a type 1 load. The fragment gets initView and onSuccess
     * only after the chained type 3 role check returns.
     */
    public void initView() {
        topicFragment = new TopicMainFragment();
        topicFragment.setActiontListener(this);
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragmentMain, topicFragment);
        transaction.addToBackStack("topic");
        transaction.commit();
        netWorkGet("https://api.app.example/client_b/v1.2/team?token=YOUR_API_TOKEN" + "&teamid=" + teaid + "&userid=" + userid, 1);
    }

    @Override
    public void onAction(Object result, final Integer type, Boolean falg) {
        // showinteger is replaced by type only when it is already positive. With showinteger 2 and
        // type 0 it becomes 0, while with showinteger 0 every type leaves it at 0.
        if (showinteger > 0) showinteger = type;
        // The flag picks the path: null sends result and type to savedata, false steps back, and
        // true navigates with result as the target.
        if (falg == null) {
            savedata(result, type);
        } else {
            if (!falg) {
                onBack();
            } else {//跳转
                textShowView(result);
            }
        }
    }

    /**
     * Type -1 loads more posts after the id carried in data. Type 2 with data 0 submits through
     * netWorkPost, and type 2 with data 1 reloads group info. Type 0 reloads the team, and any
     * other type is ignored.
     */
    private void savedata(Object data, Integer type) {
        switch (type) {
            case -1://加载更多
                netWorkGet("https://api.app.example/client_b/v1.2/bbs?token=YOUR_API_TOKEN" + "&teamid=" + teaid + "&userid=" + userid + "&lastbbs=" + data, -1);
                break;
            case 2:
                // data must be an Integer here, otherwise the cast throws ClassCastException.
                switch ((Integer) data) {
                    case 0:
                        // The target URL comes from dataFragement.saveData(). Type 1 makes
                        // netWorkPost show the submit HUD and handle the exit or join result.
                        netWorkPost(dataFragement.saveData(), Constant.getPatamterMap(), 1, -1);
                        break;
                    case 1:
                        SimpleHUD.showLoadingMessage(this, getString(R.string.loading_load), false);
                        // Uses the teaid of the already loaded group entity rather than the
                        // intent's teaid.
                        netWorkGet("https://api.app.example/client_b/v1.0/team/info?token=YOUR_API_TOKEN" + "&teamid=" + dataFragement.entity.getTeaid() + "&userid=" + userid, 2);
                        break;
                }
                break;
            case 0:
                netWorkGet("https://api.app.example/client_b/v1.2/team?token=YOUR_API_TOKEN" + "&teamid=" + teaid + "&userid=" + userid, 1);
                break;
        }
    }

    /**
     * Dispatches on the current screen. On the group data screen (2), a WorkGroupsEntity opens the
     * edit screen, "add" opens member invitation, and "member" opens the member list. On the topic
     * screen (0), "details" switches to the group data fragment.
     */
    private void textShowView(Object data) {
        switch (showinteger) {
            case 2:
                if (data instanceof WorkGroupsEntity) {//群资料
                    Intent intent = new Intent(this, CreateGroupActivity.class);
                    intent.putExtra("entity", (WorkGroupsEntity) data);
                    // Request code 100 routes the edit screen's result back to this activity.
                    startActivityForResult(intent, 100);
                    MyUtils.inActicity(this);
                } else {
                    if (data.toString().equals("add")) {//添加人
                        Intent intent = new Intent(this, GroupFriendOrDoctorActivity.class);
                        intent.putExtra("teamid", dataFragement.entity.getTeaid());
                        intent.putExtra("groupName", dataFragement.entity.getName());
                        intent.putExtra("owername", dataFragement.entity.getRealname());
                        startActivity(intent);
                        MyUtils.inActicity(this);
                    } else if ("member".equals(data.toString())) {//群成员
                        Intent intent = new Intent(this, GroupMemberActivity.class);
                        intent.putExtra("entity", dataFragement.entity);
                        // Starting from the fragment means onActivityResult for request 101 is
                        // delivered to dataFragement rather than this activity.
                        dataFragement.startActivityForResult(intent, 101);
                        MyUtils.inActicity(this);
                    }
                }
                break;
            case 0:
                if ("details".equals(data.toString())) {
                    // The first request creates and shows the fragment through
                    // MyUtils.showFragment3. Later requests reuse the hidden instance, mark it
                    // selected with code 2, and show it through showFragmet.
                    if (dataFragement == null) {
                        dataFragement = new GroupDataFragement();
                        dataFragement.setActiontListener(this);
                        MyUtils.showFragment3(topicFragment, dataFragement, this, R.id.fragmentMain);
                    } else {
                        setSelectedFragment(dataFragement, 2);
                        dataFragement.setActiontListener(this);
                        showFragmet(dataFragement, topicFragment);
                    }
                    // Needs entity from a completed type 1 load. The appended current time makes
                    // each request URL distinct.
                    netWorkGet("https://api.app.example/client_b/v1.0/team/info?token=YOUR_API_TOKEN" + "&teamid=" + entity.getTeaid() + "&userid=" + userid + "&time=" + System.currentTimeMillis(), 2);
                }
                break;
        }
    }


    /**
     * 跳转前后两个Fragment
     */
    private void showFragmet(Fragment show, Fragment hide) {
        // Hides and shows instead of replacing, so both fragments keep their views and state. The
        // back stack entry is named after the hidden fragment.
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
        transaction.hide(hide);
        transaction.show(show);
        transaction.addToBackStack(hide.toString());
        // commitAllowingStateLoss lets the switch commit even after the activity's state was
        // saved, at the cost of losing it if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // If the selected fragment returns true, the activity runs its own onBack step. Otherwise
        // it finishes and drops its references.
        if (mBackHandedFragment != null && mBackHandedFragment.onBackPressed()) {
            onBack();
        } else {
            finish();
            if (transaction != null) {
                transaction.remove(topicFragment);
                transaction.remove(dataFragement);
            }
            entity = null;
            mBackHandedFragment = null;
            topicFragment = null;
            transaction = null;
            dataFragement = null;
            bitmapInfo = null;
            mobileInfo = null;
            MyUtils.outActicity(this);
            ImageLoader.getInstance().clearMemoryCache();
            // Cancels pending GET requests tagged with this activity in netWorkGet, so their
            // callbacks stop after the fields above are nulled.
            OkHttpUtils.getInstance().cancelTag(this);
        }
    }

    @Override
    protected void onBack() {
        // Hides the keyboard before any screen change so it does not stay over the previous
        // fragment.
        hideSoftKeyboard(frameLayout);
        switch (showinteger) {
            case 0:
                finish();
                ImageLoader.getInstance().clearMemoryCache();
                OkHttpUtils.getInstance().cancelTag(this);
                if (transaction != null) {
                    transaction.remove(topicFragment);
                    transaction.remove(dataFragement);
                }
                entity = null;
                bitmapInfo = null;
                mobileInfo = null;
                mBackHandedFragment = null;
                topicFragment = null;
                transaction = null;
                dataFragement = null;
                MyUtils.outActicity(this);
                break;
            case 1:
                setSelectedFragment(topicFragment, 0);
                topicFragment.setActiontListener(this);
                break;
            case 2:
                if (isSeek == 1) {
                    finish();
                    MyUtils.outActicity(this);
                } else if (isSeek == 0) {
                    setSelectedFragment(topicFragment, 0);
                    topicFragment.setActiontListener(this);
                    MyUtils.BackFragment3(dataFragement, topicFragment, this);
                    // If groupName is "A" and the loaded entity is now named "B", the team entity
                    // is renamed "B" and the topic fragment redraws its group data. With equal
                    // names nothing is refreshed.
                    if (dataFragement.groupName != null) {
                        if (!dataFragement.groupName.equals(dataFragement.entity
                                .getName())) {
                            entity.setName(dataFragement.entity.getName());
                            topicFragment.initGroupData();
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the container's views and drops the field before the superclass teardown.
        frameLayout.removeAllViewsInLayout();
        frameLayout = null;
        super.onDestroy();
    }

    @Override
    public void setSelectedFragment(HandledFragment selectedFragment, Integer integer) {
        // Keeps the screen code and the back handler in step. Every screen switch in this class
        // that goes through here sets both together.
        showinteger = integer;
        this.mBackHandedFragment = selectedFragment;
    }


    //网路加载
    public void netWorkGet(String url, final Integer type) {
        // tag(this) is what lets cancelTag drop these requests. Type -1 loads more posts, 1 loads
        // the team, 2 loads group info and 3 checks the role.
        OkHttpUtils.get().url(url).tag(this).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // Errors are routed only while at least one fragment reference exists. After both
                // are nulled on exit, the callback does nothing.
                if (topicFragment != null || dataFragement != null) {
                    switch (type) {
                        case -1:
                            topicFragment.onFailureLoad();
                            break;
                        case 1://群工作卡申请
                            topicFragment.cancelRefresh();
                            topicFragment.onFailure();
                            break;
                        case 2://加载群资料
                            dataFragement.onFailure();
                            break;
                        case 3:
                            if (isSeek == 0) topicFragment.onFailure();
                            else if (isSeek == 1) dataFragement.onFailure();
                            break;
                    }
                    showToast(R.string.network);
                }
            }

            @Override
            public void onResponse(String json) {
                // A result of 0 from verifJsonGetResult is treated as success. Any other value
                // falls to the failure switch below.
                if (JsonType.verifJsonGetResult(json) == 0) {//请求成功
                    String result;
                    switch (type) {
                        case -1://加载更多
                            // Types -1 and 1 parse only the payload taken by DataUtls.getResults,
                            // while type 2 parses the whole response text.
                            result = DataUtls.getResults(json);
                            List<BBSEntity> bbsEntities = Constant.GSON.fromJson(result,
                                    new TypeToken<List<BBSEntity>>() {
                                    }.getType());
                            topicFragment.upDateOnLoad(bbsEntities);
                            break;
                        case 1://群工作卡申请
                            result = DataUtls.getResults(json);
                            entity = Constant.GSON.fromJson(result, WorkGroupsEntity.class);
                            // Chains the role check using the teaid just loaded, so the topic
                            // fragment is filled only after both requests succeed.
                            netWorkGet("https://api.app.example/client_b/v1.0/verify/role?token=YOUR_API_TOKEN" + "&teamid=" + entity.getTeaid() + "&userid=" + userid, 3);
                            break;
                        case 2://加载群信息

                            dataFragement.entity = Constant.GSON.fromJson(json, WorkGroupsEntity.class);
                            // A cached isadmin skips the second request. For example, reloading
                            // group info after the first load reuses the stored role.
                            if (isadmin == null) {
                                netWorkGet("https://api.app.example/client_b/v1.0/verify/role?token=YOUR_API_TOKEN" + "&teamid=" + dataFragement.entity.getTeaid() + "&userid=" + userid, 3);
                            } else {
                                dataFragement.entity.setIsadmin(isadmin);
                                dataFragement.onSuccess();
                            }
                            break;
                        case 3:
                            try {
                                JSONObject jo = new JSONObject(json);
                                // The cast requires the parsed number to be an Integer. A missing
                                // key throws JSONException, which the catch below turns into
                                // onFailure.
                                isadmin = (Integer) jo.get("isadmin");
                                // The role goes only to the fragment matching isSeek, and only
                                // while that fragment still exists.
                                if (isSeek == 0 && topicFragment != null) {
                                    entity.setIsadmin(isadmin);
                                    topicFragment.initView(entity);
                                    topicFragment.onSuccess();
                                } else if (isSeek == 1 && dataFragement != null) {
                                    dataFragement.entity.setIsadmin(isadmin);
                                    dataFragement.onSuccess();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (isSeek == 0 && topicFragment != null) {
                                    topicFragment.onFailure();
                                } else if (isSeek == 1 && dataFragement != null) {
                                    dataFragement.onFailure();
                                }
                            }
                            break;
                    }
                } else {//请求失败
                    // The failure branch notifies the same fragments as onError, but shows no
                    // toast.
                    switch (type) {
                        case -1:
                            topicFragment.onFailureLoad();
                            break;
                        case 1://群工作卡申请
                            topicFragment.cancelRefresh();
                            topicFragment.onFailure();
                            break;
                        case 2://加载群信息
                            dataFragement.onFailure();
                            break;
                        case 3:
                            if (isSeek == 0) topicFragment.onFailure();
                            else if (isSeek == 1) dataFragement.onFailure();
                            break;
                    }
                }
            }
        });
    }

    //网络请求
    private void netWorkPost(String url, RequestParams params, final Integer type, final Integer param) {
        // Type 1 is a group change submission with a loading HUD. Type 4 is an error report that
        // must not report itself.
        if (type == 1) {
            SimpleHUD.showLoadingMessage(this, getString(R.string.loading_submit), true);
        }
        TwitterRestClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String json) {
                // Dismissed in both callbacks so the HUD from type 1 never stays up.
                SimpleHUD.dismiss();
                if (JsonType.verifJson(json)) {//解析Json返回成功
                    switch (type) {
                        case 1:
                            // asking is cleared on every outcome of a type 1 post: success, server
                            // error and network failure.
                            dataFragement.asking = false;
                            // An exit posts a MessageEntity with action -11 and the team id as
                            // userid on EventBus, then finishes. Any other submission is treated
                            // as a join request awaiting approval.
                            if (dataFragement.saveData().equals("https://api.medgroup.example/client_b/v1.0/team/exit?token=YOUR_API_TOKEN")) {//退出
                                MessageEntity msg = new MessageEntity();
                                msg.setAction(-11);
                                msg.setUserid(dataFragement.entity.getTeaid());
                                EventBus.getDefault().post(msg);
                                finish();
                                MyUtils.outActicity(GroupTopicActivity.this);
                            } else {
                                showToast("申请成功,请等待管理员审核", Toast.LENGTH_SHORT);
                                dataFragement.resultshenqing();
                            }
                            break;
                    }
                } else {
                    if (type == 1) {
                        dataFragement.asking = false;
                    }
                    try {//解析Json返回失败
                        JSONObject obj = new JSONObject(json);
                        int errcode = obj.getInt("errcode");
                        String errmsg = obj.getString("errmsg");
                        Toast.makeText(GroupTopicActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        // Constant.map is shared state: it is cleared, then refilled with errcode
                        // and errmsg plus the device name before getPatamterMap builds the report
                        // params.
                        Constant.map.clear();
                        Constant.map.put("errcode", "" + errcode);
                        Constant.map.put("errmsg", errmsg + "安卓手机：" + mobileInfo.getDeviceName());
                        // A rejected type 4 report does not trigger another one, which keeps the
                        // error report from looping.
                        if (type != 4) {//上报被拒不再上报
                            netWorkPost("https://api.app.example/client_b/v1.0/error?token=YOUR_API_TOKEN", Constant.getPatamterMap(), 4, -1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                SimpleHUD.dismiss();
                if (type == 1) {
                    dataFragement.asking = false;
                }
                showToast(R.string.network);
            }
        });
    }
}
