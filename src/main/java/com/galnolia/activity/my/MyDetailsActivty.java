/*
 * Runs the doctor's profile editor. A main profile fragment sits in R.id.fragmentMain, and each
 * field editor fragment is swapped in over it; every fragment reports back through onAction. A
 * flag of true opens the editor for an id via nextView, false steps back via onback, and null
 * submits the result via vasedata, which sends either a GET lookup or a POST update. The network
 * callbacks are keyed by an integer code: they write accepted values into the shared
 * DataManger.doctor and the main fragment's text views, store the server's isfull value as the
 * perfect preference, and return to the main page. showInteger records which editor is on screen,
 * while prroid and eHospitalEntity carry a chosen province and a picked item from a request to its
 * callback.
 */
package com.galnolia.activity.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.galnolia.BaseTwoActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.data.DataManger;
import com.galnolia.data.Shared;
import com.galnolia.entity.Doctor;
import com.galnolia.entity.HospitalEntity;
import com.galnolia.entity.MyCommEntity;
import com.galnolia.fragment.HandledFragment;
import com.galnolia.fragment.my.FragmentIdCard;
import com.galnolia.fragment.my.FragmentMyDept;
import com.galnolia.fragment.my.FragmentMyHospital;
import com.galnolia.fragment.my.FragmentMyMain;
import com.galnolia.fragment.my.FragmentMyName;
import com.galnolia.fragment.my.FragmentRegion1;
import com.galnolia.utils.dialog.MyAlertDialog;
import com.galnolia.utils.interfaces.BackHandledInterface;
import com.galnolia.utils.interfaces.OnActiontListener;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.TwitterRestClient;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.activity.SmartFragmentActivity;
import com.tandong.sa.json.reflect.TypeToken;
import com.tandong.sa.loopj.RequestParams;
import com.tandong.sa.loopj.TextHttpResponseHandler;

import info.wangchen.simplehud.SimpleHUD;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the single listener for every child fragment (OnActiontListener) and as the place
 * where fragments register themselves for back handling through setSelectedFragment
 * (BackHandledInterface).
 */
public class MyDetailsActivty extends BaseTwoActivity implements BackHandledInterface,OnActiontListener {

    /**
     * Filled by ViewUtils.inject in onCreate. Its only use here is as the view handed to
     * hideSoftKeyboard when stepping back.
     */
    @ViewInject(R.id.fragmentMain)
    FrameLayout layout;
    FragmentMyMain fragmentMy;
    FragmentMyName fragmentName;
    /**
     * Three separate FragmentMyDept instances, told apart by the ids 8, 9 and 10 passed to their
     * constructors and by the lists they show (DataManger.depts, jobs and teachJobs).
     */
    FragmentMyDept fragmentMyDept,fragmentMyJob,fragmentMytechJob;
    FragmentMyHospital fragmentMyHospital;
    FragmentRegion1 region1Fragment;
    FragmentIdCard fragmentIdCard;
    /**
     * Holds the item the user picked (hospital, department, job or school) from the moment
     * vasedata sends the update until the POST callback reads its name and id back into
     * DataManger.doctor.
     */
    HospitalEntity eHospitalEntity;

    /**
     * Id of the editor currently shown; onback switches on it to decide which fragment to leave
     * and which to return to. Only non-negative ids are stored, so it must be set by onAction or
     * setSelectedFragment before onback runs.
     */
    private Integer showInteger;
    FragmentTransaction transaction;
    /**
     * The fragment most recently registered through setSelectedFragment; onBackPressed asks it
     * first.
     */
    private HandledFragment mBackHandedFragment;
    /**
     * Province id chosen in the region step. Later hospital or school searches and the quick-add
     * requests reuse it, so it must be set (cases 6 or 13 of vasedata) before those run.
     */
    String prroid="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IYiApplcation.getInstance().addActivity(this);
        setContentView(R.layout.fragmenrt_main);
        ViewUtils.inject(this);

        // The main profile fragment is added once and kept; editors are later shown on top of it
        // by MyUtils.showFragment3 and removed again by MyUtils.BackFragment3.
        transaction=getSupportFragmentManager().beginTransaction();
        fragmentMy=new FragmentMyMain();
        fragmentMy.setActiontListener(this);
        transaction.add(R.id.fragmentMain,fragmentMy);
        transaction.addToBackStack(null);
        // The commit is allowed to lose state, so the initial add still goes through if the
        // activity's state has already been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // If no fragment is registered, or the registered one returns false, the back press is
        // treated as leaving the page and goes to the save check. If the fragment returns true,
        // the activity does its own one-step return through onback.
        if (mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()) {
            showDialogSave();
        } else {
           onback();
        }
    }

    //返回按钮
    private void onback(){
        hideSoftKeyboard(layout);
        switch (showInteger){
            case 0:
                showDialogSave();
                break;
            case 2:
                MyUtils.BackFragment3(fragmentName,fragmentMy,this);
                break;
            case 5:
                MyUtils.BackFragment3(fragmentIdCard,fragmentMy,this);
                break;
            // A negative id and its positive id map to the same editor, so both leave the same
            // fragment.
            case -8:
            case 8:
                MyUtils.BackFragment3(fragmentMyDept,fragmentMy,this);
                break;
            case -9:
            case 9:
                MyUtils.BackFragment3(fragmentMyJob,fragmentMy,this);
                break;
            case -10:
            case 10:
                MyUtils.BackFragment3(fragmentMytechJob,fragmentMy,this);
                break;
            case 6:
                MyUtils.BackFragment3(region1Fragment,fragmentMy,this);
                break;
            // The hospital list sits on top of the region picker, not the main page. Going back
            // from 7 therefore resets showInteger to 6 and tells the region fragment it is showing
            // again before swapping back to it.
            case 7:
                showInteger=6;
                region1Fragment.onShowFragment(showInteger);
                MyUtils.BackFragment3(fragmentMyHospital,region1Fragment,this);
                break;
            default:break;
        }
        if (fragmentMy.texttile.getText().toString().equals(getString(R.string.my_data))){
            fragmentMy.texttile.setText(R.string.my_data);
        }
    }
    //加载下窗口
    private void nextView(Integer id){
        switch (id){
            case 2:
                fragmentName=new FragmentMyName(DataManger.doctor.getRealname(),getString(R.string.my_data_name_hint));
                fragmentName.setActiontListener(this);
                MyUtils.showFragment3(fragmentMy,fragmentName,MyDetailsActivty.this,R.id.fragmentMain);
                break;
            case 5:
                fragmentIdCard=new FragmentIdCard(null,getString(R.string.my_edit_hint_idcard));
                fragmentIdCard.setActiontListener(this);
                MyUtils.showFragment3(fragmentMy,fragmentIdCard,MyDetailsActivty.this,R.id.fragmentMain);
                break;
            // The job and teaching-job editors reuse FragmentMyDept, passing their id (9 or 10)
            // and the cached lists DataManger.jobs or DataManger.teachJobs.
            case 9:
                fragmentMyJob=new FragmentMyDept(getString(R.string.text_hint_jon_title),getString(R.string.edit_brief_job),9,DataManger.jobs);
                fragmentMyJob.setActiontListener(this);
                MyUtils.showFragment3(fragmentMy,fragmentMyJob,MyDetailsActivty.this,R.id.fragmentMain);
                break;
            case 10:
                fragmentMytechJob=new FragmentMyDept(getString(R.string.text_hint_tecatjon_title),getString(R.string.edit_brief_techjob),10,DataManger.teachJobs);
                fragmentMytechJob.setActiontListener(this);
                MyUtils.showFragment3(fragmentMy,fragmentMytechJob,MyDetailsActivty.this,R.id.fragmentMain);
                break;
            // The department editor is not shown here. The list for the doctor's current hospital
            // is fetched first (GET code 4), and the callback builds the editor in showDept.
            case 8:
                netWorkGet("https://api.app.example/client_b/v1.0/dept/list?token=YOUR_API_TOKEN&hospitalid="
                        + DataManger.doctor.getHospitalid(),4);
                break;
            // Opening the hospital flow starts with the region picker. Its choice comes back as
            // vasedata case 6, which loads the hospitals for that province.
            case 6:
                region1Fragment=new FragmentRegion1(6);
                region1Fragment.setActiontListener(this);
                MyUtils.showFragment3(fragmentMy,region1Fragment,MyDetailsActivty.this,R.id.fragmentMain);
                break;
            // The main page's save action passes a value to showDialogSave, which selects the save
            // branch rather than the leave branch.
            case 0:
                showDialogSave(true);
                break;
        }
    }
    //编辑数据
    private void vasedata(Object object,Integer id) {
        switch (id) {
            case 2:
                Constant.getParamter("realname", (String) object);
                netWorkPost("https://api.app.example/client_b/v1.0/doctor/update?token=YOUR_API_TOKEN", Constant.getPatamterMap(), 2);
                break;
            // The region result is a province id. It is kept in prroid and used to list that
            // province's hospitals (GET code 0, which opens the hospital list).
            case 6:
                prroid=(String) object;
                netWorkGet("https://api.app.example/client_b/v1.0/hospital/list?token=YOUR_API_TOKEN&provinceid=" + prroid, 0);
                break;
            // Keyword search inside the chosen province. The result refreshes the open hospital
            // list (GET code 1).
            case -7:
                netWorkGet("https://api.app.example/client_b/v1.0/hospital/find?token=YOUR_API_TOKEN&provinceid="
                        + prroid + "&keyword=" + (String) object,1);
                break;
            // The picked hospital is kept in eHospitalEntity because the POST response alone is
            // not used to fill the new hospital name and id.
            case 7:
                eHospitalEntity=(HospitalEntity)object;
                Constant.getParamter("hospitalid", eHospitalEntity.getHosid());
                netWorkPost("https://api.app.example/client_b/v1.0/doctor/update?token=YOUR_API_TOKEN", Constant.getPatamterMap(), 7);
                break;
            case 8:
                eHospitalEntity=(HospitalEntity)object;
                Constant.getParamter("deptid", eHospitalEntity.getDepid());
                netWorkPost("https://api.app.example/client_b/v1.0/doctor/update?token=YOUR_API_TOKEN", Constant.getPatamterMap(), 8);
                break;
            case 9:
                eHospitalEntity=(HospitalEntity)object;
                Constant.getParamter("jobid", eHospitalEntity.getJobid());
                netWorkPost("https://api.app.example/client_b/v1.0/doctor/update?token=YOUR_API_TOKEN", Constant.getPatamterMap(), 9);
                break;
            case 10:
                eHospitalEntity=(HospitalEntity)object;
                Constant.getParamter("teachjobid", eHospitalEntity.getJobid());
                netWorkPost("https://api.app.example/client_b/v1.0/doctor/update?token=YOUR_API_TOKEN", Constant.getPatamterMap(), 10);
                break;
            case 11:
                Constant.getParamter("best",(String) object);
                netWorkPost("https://api.app.example/client_b/v1.0/doctor/update?token=YOUR_API_TOKEN", Constant.getPatamterMap(), 11);
                break;
            case 12:
                Constant.getParamter("brief",(String) object);
                netWorkPost("https://api.app.example/client_b/v1.0/doctor/update?token=YOUR_API_TOKEN", Constant.getPatamterMap(), 12);
                break;
            case 5:
                Constant.getParamter("idcard",(String) object);
                netWorkPost("https://api.app.example/client_b/v1.0/doctor/update?token=YOUR_API_TOKEN", Constant.getPatamterMap(), 5);
                break;
            // A school pick follows the same two steps as a hospital: the province id first, then
            // a list lookup (GET code 2).
            case 13: //获取学校id，完毕后编辑
                prroid=(String) object;
                netWorkGet("https://api.app.example/client_b/v1.0/school/list?token=YOUR_API_TOKEN&provinceid=" + prroid, 2);
                break;
            case -14:
                netWorkGet("https://api.app.example/client_b/v1.0/school/find?token=YOUR_API_TOKEN&provinceid="
                        + prroid + "&keyword=" + (String) object,3);
                break;
            case 14:
                eHospitalEntity=(HospitalEntity)object;
                Constant.getParamter("schoolid",eHospitalEntity.getSchid());
                netWorkPost("https://api.app.example/client_b/v1.0/doctor/update?token=YOUR_API_TOKEN", Constant.getPatamterMap(), 14);
                break;
            // Quick-add sends the typed name plus userid and the stored province id straight into
            // Constant.map. Its callback code is 6, not -70, so the success handler treats it as a
            // newly created hospital.
            case -70: //快速添加医院
                Constant.map.put("userid", userid);
                Constant.map.put("name",(String) object);
                Constant.map.put("provinceid", prroid);
                netWorkPost("https://api.app.example/client_b/v1.0/hospital/add2user?token=YOUR_API_TOKEN",Constant.getPatamterMap(),6);
                break;
            // Same shape as the hospital quick-add, but it posts to the school endpoint and uses
            // callback code -14.
            case -140: //快速添加学校
                Constant.map.put("userid", userid);
                Constant.map.put("name",(String) object);
                Constant.map.put("provinceid", prroid);
                netWorkPost("https://api.app.example/client_b/v1.0/school/add2user?token=YOUR_API_TOKEN",Constant.getPatamterMap(),-14);
                break;
            // The job and teaching-job additions send typeid 0 and 1 respectively, and their
            // callbacks add the new entry to the cached lists.
            case -9:
                Constant.map.put("userid", userid);
                Constant.map.put("name",(String) object);
                Constant.map.put("typeid", "0");
                netWorkPost("https://api.app.example/client_b/v1.0/job/add?token=YOUR_API_TOKEN", Constant.getPatamterMap(), -9);
                break;
            case -10:
                Constant.map.put("userid", userid);
                Constant.map.put("name",(String) object);
                Constant.map.put("typeid", "1");
                netWorkPost("https://api.app.example/client_b/v1.0/teachjob/add?token=YOUR_API_TOKEN",Constant.getPatamterMap(),-10);
                break;
            // A new department is created under the doctor's current hospital, taken from
            // DataManger.doctor.
            case -8:
                Constant.map.put("userid", userid);
                Constant.map.put("name",(String) object);
                Constant.map.put("hospitalid", DataManger.doctor.getHospitalid());
                netWorkPost("https://api.app.example/client_b/v1.0/dept/add2user?token=YOUR_API_TOKEN", Constant.getPatamterMap(), -8);
                break;
            default:break;
        }
    }

    @Override
    public void onAction(Object result, Integer id, Boolean falg) {
        if (id>=0){
            showInteger=id;
        }
        if (falg==null){
            vasedata(result,id);
        }else{
            // After the null check, the flag is either true or false, so the second test always
            // holds when the first fails.
            if (falg){
                nextView(id);
            }else if (!falg){
                onback();
            }
        }
    }

    //信息不完整提示
    private void showdialogAler() {
        MyAlertDialog alertDialog=new MyAlertDialog(this,R.style.mystyle,getString(R.string.text_dialog_save_hint1));
        alertDialog.show();
        alertDialog.setListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which==1){
                    Shared.setPerfect(getApplicationContext(), 0L);
                    setResult(200);
                    finish();
                    MyUtils.outActicity(MyDetailsActivty.this);
                }
                dialog.dismiss();
            }
        });
    }

    //保存信息
    private void showDialogSave(Boolean ...values){
        if (assistTool.getPreferenceLong("perfect") == 0){
            if (values.length>0){
                showToast(getString(R.string.my_data_null_hint));
            }else {
                showdialogAler();
            }
        }else if (assistTool.getPreferenceLong("perfect") == 1){
            Shared.setPerfect(getApplicationContext(), 1L);
            if (values.length > 0){
                showToast(R.string.save_sucessful);
                gotoActivity(ApproveActivity.class,true);
                MyUtils.inActicity(this);
            }else {
                setResult(200);
                finish();
                MyUtils.outActicity(this);
            }
        }
    }

    /**
     * Runs after the department list callback. If DataManger.depts is still null, only a toast is
     * shown and no editor opens.
     */
    private void showDept(){
        if (DataManger.depts!=null){
            fragmentMyDept=new FragmentMyDept(getString(R.string.my_othor_dept),getString(R.string.my_edit_hint_keshi),8,DataManger.depts);
            fragmentMyDept.setActiontListener(this);
            MyUtils.showFragment3(fragmentMy,fragmentMyDept,MyDetailsActivty.this,R.id.fragmentMain);
        }else{
            //保护操作
            showToast(getString(R.string.group));
        }
    }

    /**
     * The hospital list opens on top of the region picker and registers this activity as its back
     * handler, so back presses there reach onBackPressed through setSelectedFragment.
     */
    private void showHospital(MyCommEntity hospitals){
        fragmentMyHospital=new FragmentMyHospital(getString(R.string.my_search_hint1),getString(R.string.text_hint_hospital),7,hospitals);
        fragmentMyHospital.setActiontListener(this);
        fragmentMyHospital.setmBackHandledInterface(this);
        MyUtils.showFragment3(region1Fragment,fragmentMyHospital,MyDetailsActivty.this,R.id.fragmentMain);
    }

    @Override
    public void setSelectedFragment(HandledFragment selectedFragment,Integer id) {
        if (id>=0){
            showInteger=id;
        }
        this.mBackHandedFragment = selectedFragment;
    }

    //回调需要获取到这个方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to every fragment in the manager, so a fragment that started an
        // activity still receives its result through this activity.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void netWorkGet(String url, final Integer integer){
        // Only the main list loads (hospitals 0, schools 2, departments 4) show a blocking loading
        // HUD. Searches and the known-doctor refresh run without one, and the HUD is dismissed in
        // both callbacks either way.
        if (integer==0||integer==2||integer==4){
            SimpleHUD.showLoadingMessage(this,getString(R.string.loading_load),true);
        }
        TwitterRestClient.get(url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String  json) {
                // A result of 0 from JsonType.verifJsonGetResult is the only case that parses the
                // body. Otherwise the HUD is simply dismissed with no message.
                if (JsonType.verifJsonGetResult(json)==0){
                    switch (integer){
                        case 0:
                            DataManger.hospitals=Constant.GSON.fromJson(json,MyCommEntity.class);
                            showHospital(DataManger.hospitals);
                            break;
                        // Refreshes the shared list of known doctors after a hospital change; the
                        // old list is cleared before the reference is replaced by the parsed one.
                        case 5:
                            DataManger.knowDoctor.clear();
                            DataManger.knowDoctor= Constant.GSON.fromJson(json,new TypeToken<List<Doctor>>(){}.getType());
                            break;
                        // Search results are applied to the hospital fragment already on screen,
                        // so this code assumes showHospital has run first.
                        case 1:
                            fragmentMyHospital.setActiontListener(MyDetailsActivty.this);
                            MyCommEntity hospitals=Constant.GSON.fromJson(json,MyCommEntity.class);
                            fragmentMyHospital.update(hospitals);
                            break;
                        case 4:
                            DataManger.depts=Constant.GSON.fromJson(json, MyCommEntity.class);
                            showDept();
                            break;
                        default:break;
                    }
                }
                SimpleHUD.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                SimpleHUD.dismiss();
                showToast(R.string.network);
            }
        });
    }

    /**
     * Sends a profile change or creation and applies it locally only after the server accepts it.
     * Code 1 shows the loading text, and every other code shows the submitting text.
     */
    private void netWorkPost(final String url, RequestParams patamterMap, final Integer integer){
        if (integer==1){
            SimpleHUD.showLoadingMessage(this,getString(R.string.loading_load),true);
        }else{
            SimpleHUD.showLoadingMessage(this,getString(R.string.loading_submit),true);
        }
        TwitterRestClient.post(url, patamterMap, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String json) {
                        try{
                            SmartFragmentActivity.print(integer +"----"+json);
                            // On an accepted response, the server's isfull value is stored as the
                            // perfect preference before any per-code handling. This is the value
                            // showDialogSave later checks (0 incomplete, 1 complete).
                            if (JsonType.verifJson(json)){
                                SimpleHUD.dismiss();
                                JSONObject jsonObject=new JSONObject(json);
                                Long isfull=Long.parseLong(jsonObject.getString("isfull"));
                                Shared.setPerfect(MyDetailsActivty.this, isfull);
                                HospitalEntity entity;
                                switch (integer){
                                    // The displayed name is read from Constant.map's value entry,
                                    // not from the response body.
                                    case 2:
                                        DataManger.doctor.setRealname(Constant.map.get("value"));
                                        fragmentMy.myDataName.setText(Constant.map.get("value"));
                                        onback();
                                        break;
                                    case 5:
                                        onback();
                                        break;
                                    // Changing hospital also clears the stored department, because
                                    // departments are listed per hospital (see nextView case 8).
                                    // The flow then jumps from the hospital list straight to the
                                    // main page and refreshes known doctors with GET code 5.
                                    case 7:
                                        DataManger.doctor.setHospitalid(eHospitalEntity.getHosid());
                                        DataManger.doctor.setHospital(eHospitalEntity.getName());
                                        fragmentMy.dataHospital.setText(eHospitalEntity.getName());
                                        fragmentMy.show();
                                        DataManger.doctor.setDept("");
                                        DataManger.doctor.setDeptid("");
                                        fragmentMy.dataKeshi.setText("");
                                        MyUtils.BackFragment3(fragmentMyHospital,fragmentMy,MyDetailsActivty.this);
                                        fragmentMy.texttile.setText(R.string.my_data);
                                        netWorkGet("https://api.app.example/client_b/v1.0/friend/know?token=YOUR_API_TOKEN&userid="
                                                + DataManger.doctor.getUserid(),5);
                                        break;
                                    // Quick-added hospital: the new id comes from the response's
                                    // hospitalid field and the name from the request's
                                    // Constant.map entry. The rest matches case 7, except that the
                                    // title is not reset.
                                    case 6:
                                        DataManger.doctor.setHospitalid(jsonObject.getString("hospitalid"));
                                        DataManger.doctor.setHospital(Constant.map.get("name"));
                                        fragmentMy.dataHospital.setText(Constant.map.get("name"));
                                        fragmentMy.show();
                                        DataManger.doctor.setDept("");
                                        DataManger.doctor.setDeptid("");
                                        fragmentMy.dataKeshi.setText("");
                                        MyUtils.BackFragment3(fragmentMyHospital,fragmentMy,MyDetailsActivty.this);
                                        netWorkGet("https://api.app.example/client_b/v1.0/friend/know?token=YOUR_API_TOKEN&userid="
                                                + DataManger.doctor.getUserid(), 5);
                                        break;
                                    // New department: the name comes from the request map and the
                                    // id from the response's depid field.
                                    case -8:
                                        DataManger.doctor.setDept(Constant.map.get("name"));
                                        DataManger.doctor.setDeptid(jsonObject.getString("depid"));
                                        fragmentMy.dataKeshi.setText(Constant.map.get("name"));
                                        onback();
                                        break;
                                    case 8:
                                        DataManger.doctor.setDept(eHospitalEntity.getName());
                                        DataManger.doctor.setDeptid(eHospitalEntity.getDepid());
                                        fragmentMy.dataKeshi.setText(eHospitalEntity.getName());
                                        onback();
                                        break;
                                    // The newly created teaching job is also added to
                                    // DataManger.teachJobs' other list, so it is there the next
                                    // time the editor opens without a reload. Case -9 does the
                                    // same for jobs with the jobid field.
                                    case -10:
                                        entity=new HospitalEntity();
                                        DataManger.doctor.setTeachjob(Constant.map.get("name"));
                                        DataManger.doctor.setTeachjobid(jsonObject.getString("teachid"));
                                        fragmentMy.dataTeachjob.setText(Constant.map.get("name"));
                                        entity.setJobid(DataManger.doctor.getTeachjobid());
                                        entity.setName(DataManger.doctor.getTeachjob());
                                        DataManger.teachJobs.getOther().add(entity);
                                        onback();
                                        break;
                                    case -9:
                                        entity=new HospitalEntity();
                                        DataManger.doctor.setJob(Constant.map.get("name"));
                                        DataManger.doctor.setJobid(jsonObject.getString("jobid"));
                                        fragmentMy.dataZhicheng.setText(Constant.map.get("name"));
                                        entity.setJobid(DataManger.doctor.getJobid());
                                        entity.setName(DataManger.doctor.getJob());
                                        DataManger.jobs.getOther().add(entity);
                                        onback();
                                        break;
                                    case 10:
                                        DataManger.doctor.setTeachjob(eHospitalEntity.getName());
                                        DataManger.doctor.setTeachjobid(eHospitalEntity.getJobid());
                                        fragmentMy.dataTeachjob.setText(eHospitalEntity.getName());
                                        onback();
                                        break;
                                    case 9:
                                        DataManger.doctor.setJob(eHospitalEntity.getName());
                                        DataManger.doctor.setJobid(eHospitalEntity.getJobid());
                                        fragmentMy.dataZhicheng.setText(eHospitalEntity.getName());
                                        onback();
                                        break;
                                        default:break;
                                }
                            }else{
                                SimpleHUD.dismiss();
                                // A rejected id-card update gets its own error message; every
                                // other rejected code shows the generic update-failed text.
                                switch (integer){
                                    case 5:
                                        showToast(R.string.my_edit_idcard_err, Toast.LENGTH_SHORT);
                                        break;
                                    default: showToast(getString(R.string.update)+getString(R.string.fail), Toast.LENGTH_SHORT);break;
                                }
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Transport failures for any code only dismiss the HUD and show the
                        // network message; the current screen and the cached data stay as they
                        // were.
                        SimpleHUD.dismiss();
                        showToast(R.string.network, Toast.LENGTH_SHORT);
                    }
                }
        );
    }

}
