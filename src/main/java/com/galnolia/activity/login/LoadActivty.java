/*
 * Acts as a splash screen that checks connectivity, asks the server whether a newer version
 * exists, and then either offers an update download or logs in with the stored phone and password.
 * Each outcome ends in delaytime, which posts a code to mHandler: 0 opens LoginActivity, 1
 * MainActivity and 2 FirstLoginActivity. The handler finishes this activity afterwards. The
 * timestamp in time keeps the splash up for at least one second. Integer events -1 and -2 received
 * over EventBus also lead to the main or login screen. A downloaded update is installed only if it
 * was fully received and is signed with the same certificates as the running app.
 */
package com.galnolia.activity.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.galnolia.BaseTwoActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.activity.MainActivity;
import com.galnolia.data.DataManger;
import com.galnolia.data.Shared;
import com.galnolia.service.ServletDataLoad;
import com.galnolia.utils.dialog.MyAlertDialog;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.TwitterRestClient;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.utils.util.SdCardUtil;
import com.tandong.sa.activity.SmartFragmentActivity;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.loopj.JsonHttpResponseHandler;
import com.tandong.sa.loopj.TextHttpResponseHandler;

import info.wangchen.simplehud.SimpleHUD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadActivty extends BaseTwoActivity {
    /**
     * Receives the routing code from delaytime. It dismisses any SimpleHUD, opens the chosen
     * screen and then finishes this activity whatever the code, so a code outside 0 to 2 just
     * closes the splash.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            SimpleHUD.dismiss();
            switch (msg.what) {
                case 0:
                    MyUtils.intentActivity(LoadActivty.this, LoginActivity.class);
                    break;
                case 1:
                    MyUtils.intentActivity(LoadActivty.this, MainActivity.class);
                    break;
                case 2:
                    Intent intent=new Intent(LoadActivty.this, FirstLoginActivity.class);
                    startActivity(intent);
                    break;
            }
            finish();
            MyUtils.inActicity(LoadActivty.this);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_load_activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        ShortcutBadger.with(getApplicationContext()).remove();//清除角标
        if (!MyUtils.isConn(this)) {
            setNetworkMethod();
        } else {
            IYiApplcation.getInstance().addActivity(this);
            ImageView imageView = (ImageView) findViewById(R.id.mian_load_image);
            Animation mHiddenAction = AnimationUtils.loadAnimation(this, R.anim.load_anim);
            imageView.setAnimation(mHiddenAction);
            time = System.currentTimeMillis();
            initView();
        }
    }
    /**
     * The moment loading began, read by delaytime; a successful retry sets it again so the
     * one-second minimum counts from when loading actually starts.
     */
    long time;
    /**
     * Offers retry or cancel while offline. Retry re-tests connectivity and, on success, does the
     * same work as onStart's online branch apart from the animation; otherwise it shows the dialog
     * again from the same builder with a toast. Cancel closes the splash without routing anywhere.
     */
    public void setNetworkMethod() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示")
                .setMessage("网络连接不可用,请检查网络设置。")
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (MyUtils.isConn(LoadActivty.this)) {
                            dialog.dismiss();
                            time = System.currentTimeMillis();
                            IYiApplcation.getInstance().addActivity(LoadActivty.this);
                            initView();
                        } else {
                            builder.show();
                            Toast.makeText(LoadActivty.this, getString(R.string.network), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }
    private void initView() {
        // Guarded because initView can run again after a retry or a later onStart, and the same
        // subscriber should not be registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        checkVersion();
        ShortcutBadger.with(getApplicationContext()).remove();//清除角标
    }
    private void checkVersion() {
        // Sends the installed version code, and the reply decides between login and update.
        netWorkGet("https://api.sampleapp.example/client_b/v1.0/version?token=YOUR_API_TOKEN&version="+MyUtils.getVersionCode(this)+"&app=android");
    }
    /**
     * Parses newver, isforce and msg from the reply. Any newver other than "-1" is kept for the
     * download file name and the update dialog. A malformed reply or a failed request goes to code
     * 0, the login screen.
     */
    private void netWorkGet(String uri) {
        TwitterRestClient.get(uri, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject JSO = new JSONObject(responseString);
                    newver = JSO.getString("newver");
                    isforce = JSO.getInt("isforce");
                    String updateMsg = JSO.getString("msg");
                    if (newver.equals("-1")) {
                        // 无新版本，继续登录
                        logInOr();
                    } else {
                        // 显示提示--->下载
                        updateDialog(updateMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    delaytime(0);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(R.string.network);
                delaytime(0);
            }
        });
    }
    MyAlertDialog dialog;
    /**
     * A value of 1 marks a forced update: releasing back in the update dialog then closes the
     * splash instead of continuing to login.
     */
    int isforce;
    /**
     * The dialog cannot be cancelled, and its listener gets which as 0 to skip the update and log
     * in, or 1 to start the download. On back-key release the action follows isforce, and
     * returning false leaves the key to the dialog's default handling.
     */
    public void updateDialog(String msg) {
        dialog = new MyAlertDialog(this, R.style.mystyle, msg, isforce);
        dialog.setCancelable(false);
        dialog.setListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0)
                    logInOr();
                else if (which == 1)
                    downLoad();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (isforce == 1) {
                        LoadActivty.this.finish();
                    } else {
                        logInOr();
                    }
                }
                return false;
            }
        });
        dialog.show();
    }
    ProgressDialog progressDialog;
    /**
     * Shows a non-cancellable 0 to 100 progress bar, then builds the package URL from newver, so
     * netWorkGet must have set newver first; DownloadTask updates the bar.
     */
    private void downLoad() {
        progressDialog = new ProgressDialog(LoadActivty.this);
        progressDialog.setMessage("下载中");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
        DownloadTask task = new DownloadTask();
        String fileUrl="http://b.oss.sampleapp.example/apk_update/sampleapp.doctor.v"+newver+".apk";
        task.execute(fileUrl);
    }
    String newver;
    /**
     * Without a stored phone or password, the first launch, while the "first" flag in the
     * "firstlunch" preferences is still true, goes to the first-run screen via code 2, and later
     * launches go to the login screen via code 0. With both stored, it logs in automatically.
     */
    private void logInOr() {
        if (assistTool.getPreferenceString("phone")==null||"".equals(assistTool.getPreferenceString("phone"))||
                assistTool.getPreferenceString("pwd")==null||assistTool.getPreferenceString("pwd").isEmpty()) {
            SharedPreferences setting = getSharedPreferences("firstlunch", MODE_APPEND);
            Boolean user_first = setting.getBoolean("first", true);
            if (user_first) {
                // The flag is cleared before routing, so the first-run screen appears only once
                // even if the user leaves it.
                setting.edit().putBoolean("first", false).commit();
                delaytime(2);
            } else {
                delaytime(0);
            }
        } else {
            netWork(assistTool.getPreferenceString("phone"), assistTool.getPreferenceString("pwd"));
        }
    }

    /**
     * Fills the shared Constant.map, cleared first so that fields from an earlier request are not
     * sent, and posts the login. On errcode 0 it stores the user id, the profile and certificate
     * flags, the phone, the password and a non-empty code. A certified user, with certificate 1,
     * then starts a profile load through ServletDataLoad instead of routing directly, while others
     * go to code 0. A server error message, malformed JSON or a failed request also go to code 0
     * with a toast.
     */
    private void netWork(final String phone, final String pwd) {
        Constant.map.clear();
        Constant.map.put("mobile", phone);
        Constant.map.put("password", pwd);
        Constant.map.put("clientid", "-1");
        TwitterRestClient.post("https://api.sampleapp.example/client_b/v1.2/login?token=YOUR_API_TOKEN", Constant.getPatamterMap(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("errcode") == 0) {
                        Integer certificate = response.getInt("certificate");
                        Integer isfull = response.getInt("isfull");
                        DataManger.logid = response.getString("logid");
                        String code = response.getString("code");
                        assistTool.deleteKey("code");
                        // code 不为空时保存
                        if (!MyUtils.obj2String(code).equals("")) {
                            Shared.saveCode(getApplicationContext(), response.getString("code"));
                        }
                        Shared.saveUser(getApplicationContext(), response.getString("userid"));
                        Shared.setPerfect(getApplicationContext(), (long) isfull.intValue());
                        Shared.setCertificate(getApplicationContext(), (long) certificate.intValue());
                        Shared.savePhone(getApplicationContext(), phone);
                        Shared.savePWd(getApplicationContext(), pwd);
                        if (certificate == 1) {
                            String url = "https://api.sampleapp.example/client_b/v1.0/doctor/info?token=YOUR_API_TOKEN&userid=" + assistTool.getPreferenceString("userid");
                            ServletDataLoad.LoadNetWork(url, 0, 1);
                        } else {
                            delaytime(0);
                        }
                    } else {
                        showToast(response.getString("errmsg"));
                        delaytime(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(R.string.data_error);
                    delaytime(0);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                showToast(R.string.network);
                delaytime(0);
            }
        });
    }
    //异步加载，下载文件,返回布尔值，表明是否成功下载
    private class DownloadTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Path of the saved package, set by downloading on the background thread and then read by
         * hasSameSignature and onPostExecute.
         */
        String newFilename;
    @Override
    protected Boolean doInBackground(String... params) {
        Boolean isdowned = downloading(params[0]);
        return isdowned && hasSameSignature(newFilename);
    }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            progressDialog.setProgress(progress[0]);
            progressDialog.setMessage("下载中： " + progress[0] + "%");
        }

        @Override
        protected void onPostExecute(Boolean isdowned) {
            progressDialog.dismiss();
            if (isdowned != null && isdowned) {
                SmartFragmentActivity.print(newFilename);
                Toast.makeText(getApplicationContext(), "下载完成", Toast.LENGTH_LONG).show();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setDataAndType(Uri.parse("file://" + newFilename), "application/vnd.android.package-archive");
                startActivity(i);
                finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(LoadActivty.this);
                builder.setTitle("温馨提示")
                        .setMessage("下载失败，请检查网络设置")
                        .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (MyUtils.isConn(LoadActivty.this)) {
                                    dialog.dismiss();
                                    downLoad();
                                } else {
                                    builder.show();
                                    Toast.makeText(LoadActivty.this, getString(R.string.network), Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).show();
            }
        }

        /**
         * Creates the download folder if needed and deletes any earlier package so the file holds
         * only this download. Success requires the byte count to equal the server's
         * Content-Length, and any exception returns false. The finally block closes both streams
         * either way.
         */
        private boolean downloading(String Url) {
            InputStream input = null;
            OutputStream output = null;
            String dirName = SdCardUtil.getSdPath() + "sampleapp" + SdCardUtil.DOWNLOAD;
            File f = new File(dirName);
            if (!f.exists())
                f.mkdir();
            newFilename = dirName + "sampleapp.doctor.apk";
            File file = new File(newFilename);
            if (file.exists())
                file.delete();
            try {
                URL url = new URL(Url);
                URLConnection conection = url.openConnection();
                long lengthOfFile = conection.getContentLength();
                input = conection.getInputStream();
                output = new FileOutputStream(newFilename);
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // total is a long, so multiplying by 100 before dividing keeps the percentage
                    // exact without int overflow; for example, 512000 of 1024000 bytes gives 50.
                    publishProgress((int) (total * 100 / lengthOfFile));//用来显示进度，在onProgressUpdate中处理
                    output.write(data, 0, count);
                }
                output.flush();
                return total == lengthOfFile;//比较下载文件的大小和服务器声明的大小
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (output != null)
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                if (input != null)
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
            return false;
        }
    }
    /**
     * Reads the archive's signing certificates without installing it and compares them, in order,
     * with those of the running package. An unreadable archive, an archive without certificates or
     * a failed lookup of the own package all return false.
     */
    private boolean hasSameSignature(String archivePath) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0)
            return false;
        try {
            Signature[] own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            return own != null && Arrays.equals(own, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
    /*
         * 保证启动页至少显示1秒后再跳转
         */
    private void delaytime(int what) {
        // Pads the wait to one second after time: if loading took 300 ms the message is delayed
        // 700 ms, and at 1000 ms or more it is sent at once.
        long currentTime = System.currentTimeMillis();
        long sub = currentTime - time;
        if (sub < 1000L){
            mHandler.sendEmptyMessageDelayed(what,1000L-sub);
        }
        else
            mHandler.sendEmptyMessage(what);
    }
    /**
     * -1 leads to the main screen and -2 to the login screen, and other values and null are
     * ignored. The null check comes first because comparing a null Integer with an int unboxes it
     * and throws.
     */
    public void onEventMainThread(Integer tag) {
        if (tag != null && tag == -1)
            delaytime(1);
        else if (tag != null && tag == -2)
            delaytime(0);
    }
    @Override
    protected void onDestroy() {
        // Dismissing the update dialog here keeps it from outliving the activity's window.
        if (null != dialog && dialog.isShowing())
            dialog.dismiss();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
