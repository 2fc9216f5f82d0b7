/*
 * Shows a file's icon, name and size from intent extras, then either opens it with another app
 * when the path is local or first downloads it over HTTP into a folder on the SD card. initData
 * picks the branch: remote paths start a DownloadTask, sometimes after a confirm dialog. The task
 * reports progress to the bar and to DataManger, and on success stores the local path through
 * MyDBServlet and sets islocalFile. After that, the open button calls openFile instead of
 * downloading again. filekey, newFileName and islocalFile are shared between the UI callbacks and
 * the task, and newFileName is first written on the background thread.
 */
package com.galnolia.activity.Multimedia;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnolia.BaseTwoActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.data.DataManger;
import com.galnolia.service.MyDBServlet;
import com.galnolia.utils.dialog.MyAlertDialog;
import com.galnolia.utils.util.FileIntentUtil;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.utils.util.NetWorkUtil;
import com.galnolia.utils.util.SdCardUtil;
import com.galnolia.view.MyProgressBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 查看文件
 */
public class OpenFileActivity extends BaseTwoActivity implements
        View.OnClickListener
{
    @ViewInject(R.id.head_back)
    ImageButton head_back;

    @ViewInject(R.id.iv_file_icon)
    ImageView iv_file_icon;

    @ViewInject(R.id.tv_file_name)
    TextView tv_file_name;

    @ViewInject(R.id.tv_file_from)
    TextView tv_file_from;

    @ViewInject(R.id.tv_file_size)
    TextView tv_file_size;

    @ViewInject(R.id.btn_open)
    Button btn_open;

    @ViewInject(R.id.cpb_progresbar2)
    MyProgressBar cpb_progresbar2;

    @ViewInject(R.id.ll_down_progress)
    LinearLayout ll_down_progress;

    @ViewInject(R.id.tv_progress)
    TextView tv_progress;

    /**
     * Byte count from the intent, -1 when the extra is missing; it is both displayed and used for
     * the size threshold in initData.
     */
    private Long fileLength;

    /**
     * Either an http path or a local path; after a successful download it is replaced by the local
     * file path.
     */
    private String filekey;

    /**
     * A drawable resource id that serves as the file kind in both switch statements; -1 when
     * missing, which matches no case.
     */
    private Integer fileType;

    private String fileName;

    /**
     * Local path handed to FileIntentUtil: equal to filekey for local files, or the download
     * target inside the SD card folder.
     */
    private String newFileName;

    private Integer position;

    /**
     * Decides what btn_open does: true opens the file, false runs initData again to retry the
     * download.
     */
    private boolean islocalFile;

    /**
     * Chat id under which the downloaded file's local path is cached.
     */
    private String chatid;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        IYiApplcation.getInstance().addActivity(this);
        setContentView(R.layout.layout_open_file);
        ViewUtils.inject(this);
        MyUtils.initTitle(this, R.string.work_groups_file_look, false);
        // Extras are read before initView and initData because both read these fields.
        filekey = getIntent().getStringExtra("urlPath");
        fileName = getIntent().getStringExtra("fileName");
        fileType = getIntent().getIntExtra("fileType", -1);
        position = getIntent().getIntExtra("position", -1);
        fileLength = getIntent().getLongExtra("fileLength", -1);
        chatid = getIntent().getStringExtra("chatid");
        initView();
        initData();
    }

    public void initView()
    {
        head_back.setOnClickListener(this);
        ll_down_progress.setVisibility(View.GONE);
        cpb_progresbar2.setMax(100);
        tv_file_size.setText(MyUtils.formetFileSize(fileLength));
        tv_file_from.setText("由pc上传");
        // 根据图标类型对应文件对应名称
        switch (fileType)
        {
        // The icon comes from fileType itself; only the text kind changes the displayed name, by
        // appending ".text", and the stored fileName is left as it is.
        case R.drawable.file_image:
            iv_file_icon.setImageResource(R.drawable.file_image);
            tv_file_name.setText(fileName);
            break;
        case R.drawable.file_mp3:
            iv_file_icon.setImageResource(R.drawable.file_mp3);
            tv_file_name.setText(fileName);
            break;
        case R.drawable.file_text:
            iv_file_icon.setImageResource(R.drawable.file_text);
            tv_file_name.setText(fileName + ".text");
            break;
        case R.drawable.file_video:
            iv_file_icon.setImageResource(R.drawable.file_video);
            tv_file_name.setText(fileName);
            break;
        case R.drawable.ic_stub:
            iv_file_icon.setImageResource(R.drawable.ic_stub);
            tv_file_name.setText(fileName);
            break;
        case R.drawable.office_dbf:
            iv_file_icon.setImageResource(R.drawable.office_dbf);
            tv_file_name.setText(fileName);
            break;
        case R.drawable.office_execl:
            iv_file_icon.setImageResource(R.drawable.office_execl);
            tv_file_name.setText(fileName);
            break;
        case R.drawable.office_ppt:
            iv_file_icon.setImageResource(R.drawable.office_ppt);
            tv_file_name.setText(fileName);
            break;
        case R.drawable.office_word:
            iv_file_icon.setImageResource(R.drawable.office_word);
            tv_file_name.setText(fileName);
            break;
        // Unknown types keep whatever icon and name the layout provides.
        default:
            break;
        }
    }

    public void initData()
    {
        // With no path nothing is loaded, and this code never attaches a click listener to
        // btn_open.
        if (filekey != null)
        {
            if (MyUtils.isHttp(filekey))// 判断路径是否为网络类型
            {

                // Integer division makes the threshold 4096 bytes: 5000 gives 4 > 3 and may ask,
                // 4000 gives 3 and does not. The dialog appears only when checkNetworkInfo also
                // returns 1.
                if (fileLength / 1024 > 3
                        && NetWorkUtil.checkNetworkInfo(OpenFileActivity.this) == 1)
                {
                    MyAlertDialog alertDialog = new MyAlertDialog(
                            OpenFileActivity.this,
                            R.style.mystyle,
                            getString(R.string.video_down_dialog));
                    alertDialog
                            .setListener(new android.content.DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                    // Button 1 starts the download, button 0 closes the screen,
                                    // and any other value only dismisses the dialog.
                                    if (which == 1)
                                    {
                                        ll_down_progress.setVisibility(View.VISIBLE);
                                        islocalFile = false;
                                        btn_open.setText(getString(R.string.loading_load));
                                        dlt = new DownloadTask(fileName);
                                        dlt.execute(filekey);
                                    }
                                    else if (which == 0)
                                    {
                                        finish();
                                        MyUtils.outActicity(OpenFileActivity.this);
                                    }
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
                else
                {
                    // Below the threshold, or for any other network result, the download starts
                    // without asking.
                    ll_down_progress.setVisibility(View.VISIBLE);
                    islocalFile = false;
                    btn_open.setText(getString(R.string.loading_load));
                    dlt = new DownloadTask(fileName);
                    dlt.execute(filekey);
                }
            }
            else
            {
                // Local files skip the download, and newFileName is set directly so that openFile
                // has a path.
                islocalFile = true;
                newFileName = filekey;
                btn_open.setVisibility(View.VISIBLE);
                btn_open.setOnClickListener(this);
            }
        }

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.head_back:
            onBack();
            break;
        case R.id.btn_open:
            // After a failed download islocalFile is still false, so this click reruns initData,
            // which may show the confirm dialog again.
            if (islocalFile)
            {
                openFile();
            }
            else
            {
                initData();
            }
            break;
        default:
            break;
        }

    }

    private void openFile()
    {
        // Stays null when fileType matches none of the cases below.
        Intent intent = null;
        // 根据文件类型调用系统应用打开服务器文件 file
        switch (fileType)
        {
        case R.drawable.file_image:
            intent = FileIntentUtil.getImageFileIntent(newFileName);
            break;
        case R.drawable.file_mp3:
            intent = FileIntentUtil.getAudioFileIntent(newFileName);
            break;
        case R.drawable.file_text:
            intent = FileIntentUtil.getTextFileIntent(newFileName, true);
            break;
        case R.drawable.file_video:
            intent = FileIntentUtil.getVideoFileIntent(newFileName);
            break;
        // The dbf kind is opened with the PDF intent.
        case R.drawable.office_dbf:
            intent = FileIntentUtil.getPdfFileIntent(newFileName);
            break;
        case R.drawable.office_execl:
            intent = FileIntentUtil.getExcelFileIntent(newFileName);
            break;
        case R.drawable.office_ppt:
            intent = FileIntentUtil.getPptFileIntent(newFileName);
            break;
        case R.drawable.office_word:
            intent = FileIntentUtil.getWordFileIntent(newFileName);
            break;
        default:
            break;
        }
        // startActivity errors, for example when no installed app handles the intent, are caught
        // and shown as a toast.
        try
        {
            startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            showToast("您的手机没有相应软件开打此文件,下载相应软件后,查看", Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onBack()
    {
        super.onBack();
        // Only an unfinished task is cancelled; cancel(true) also interrupts its thread, and
        // onPostExecute is then not called.
        if (dlt != null && dlt.getStatus() != AsyncTask.Status.FINISHED)
        {
            dlt.cancel(true);
        }
        finish();
        MyUtils.outActicity(this);
    };

    /**
     * The current download, null until one starts and cleared again in onDestroy.
     */
    DownloadTask dlt;

    /**
     * 下载存储到 SD 卡
     * 
     */
    private class DownloadTask extends AsyncTask<String, Integer, Boolean>
    {

        /**
         * Name of the target file inside the download folder; it is joined to that folder in
         * downloading.
         */
        private String fileName;

        public DownloadTask(String fileName)
        {
            this.fileName = fileName;
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            // params[0] is the URL passed to execute, which is filekey.
            return downloading(params[0], fileName);
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            // Runs on the UI thread for every publishProgress call, once per 1024-byte read.
            cpb_progresbar2.setProgress(progress[0]);
            tv_progress.setText("加载中..." + progress[0] + "%");
            // DataManger.isDowning and downloadProgress are shared state that other screens read while
            // the download runs.
            DataManger.isDowning = false;
            DataManger.downloadProgress = progress[0] + "%";
        }

        @Override
        protected void onPostExecute(Boolean isdowned)
        {
            ll_down_progress.setVisibility(View.GONE);
            if (isdowned != null && isdowned)
            {
                // Called before filekey is overwritten, so the cache entry links chatid and the
                // remote key to the local path.
                MyDBServlet.saveMessageCacheInfo(chatid, filekey, newFileName);
                if (OpenFileActivity.this != null)
                {
                    ll_down_progress.setVisibility(View.GONE);
                    islocalFile = true;
                    Toast.makeText(OpenFileActivity.this
                            .getApplicationContext(), "加载成功",
                            Toast.LENGTH_LONG).show();
                    // From now on filekey holds the local path, so a later initData call takes the
                    // local branch.
                    filekey = newFileName;
                    btn_open.setText(getString(R.string.work_group_file_open));
                    btn_open.setOnClickListener(OpenFileActivity.this);
                }
            }
            else
            {
                if (OpenFileActivity.this != null)
                {
                    // On failure the button turns into a reload button; its click goes through
                    // onClick, which calls initData again.
                    btn_open.setText(getString(R.string.reload));
                    btn_open.setOnClickListener(OpenFileActivity.this);
                    Toast.makeText(OpenFileActivity.this.getApplicationContext(),
                            getString(R.string.load_fail), Toast.LENGTH_LONG)
                            .show();
                }
            }
        }

        /**
         * @param urlString
         *            下载路径
         * @param fileName
         *            文件名称
         * @return true 下载完成 false 下载失败
         */
        private boolean downloading(String urlString, String fileName)
        {

            InputStream in = null;
            OutputStream out = null;
            // 设置存放下载文件的目录
            String dirName = SdCardUtil.getSdPath() + "/geneqiao/download/system/.file/";
            File f = new File(dirName);
            if (!f.exists())
            {
                f.mkdirs();
            }
            // Assigned on the background thread; onPostExecute and openFile read it later on the
            // UI thread.
            newFileName = dirName + fileName;
            try
            {
                File file = new File(newFileName);
                // Rejects a fileName that resolves outside the folder, for example "../x". The
                // added separator also rejects a sibling folder whose name merely starts with
                // ".file". The method then returns false and the UI shows the failure.
                if (!file.getCanonicalPath().startsWith(
                        f.getCanonicalPath() + File.separator))
                {
                    return false;
                }
                // Removes an earlier copy before the new download is written.
                if (file.exists())
                {
                    file.delete();
                }
                URL url = new URL(urlString);
                // 建立链接
                URLConnection conn = url.openConnection();
                // 读取文件大小
                long lengthOfFile = conn.getContentLength();
                in = conn.getInputStream();
                out = new FileOutputStream(newFileName);
                byte[] data = new byte[1024];
                long total = 0;
                int len = -1;
                // 写文件流
                while ((len = in.read(data)) != -1)
                {
                    // Example: 512000 bytes read of 1024000 gives (512000*100)/1024000 = 50
                    // percent. The multiplication happens in long, so large files do not overflow
                    // before the division.
                    total += len;
                    // 更新进度信息
                    publishProgress((int) ((total * 100) / lengthOfFile));
                    out.write(data, 0, len);
                }
                out.flush();
                // Success requires the number of bytes read to equal the reported length; with a
                // length of -1 or a short read the method falls through to false.
                if (total == lengthOfFile)
                {
                    // 下载完成
                    return true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Both streams are closed on every path, including after exceptions, and a failure
                // in one close does not skip the other.
                if (out != null)
                {
                    try
                    {
                        out.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // Reached on any exception or on a length mismatch.
            return false;
        }

    }

    @Override
    protected void onDestroy()
    {
        // Only the reference is dropped; a running task is cancelled in onBack, not here.
        dlt = null;
        super.onDestroy();
        recreate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key goes through onBack, which cancels the download and finishes the screen;
        // the event is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBack();
        }
        return super.onKeyDown(keyCode, event);
    }
}
