/*
 * Lets the user pick one video from the device. A background thread loads the video list through
 * AlbumHelper and posts message 0 to mHandle. The handler stores the list in DataManger.vedioList
 * and builds the grid on the main thread. The grid leaves out .ts and .3gp files and fills each
 * cell with a thumbnail made by an AsyncTask, plus the name, size and duration; each cell's
 * preview button opens VideoActivity. Tapping a cell either refuses a file over the size threshold
 * or returns its path, size and time with result code 200 and closes. The isFinish flag, set in
 * onDestroy, keeps thumbnail tasks that start after the activity is gone from decoding.
 */
package com.galnolia.activity.Multimedia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.album.AlbumHelper;
import com.bean.AviEntity;
import com.galnolia.BaseTwoActivity;
import com.galnolia.IYiApplcation;
import com.galnolia.R;
import com.galnolia.adapter.CommonAdapter;
import com.galnolia.adapter.ViewHolder;
import com.galnolia.data.DataManger;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.utils.util.TimeUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.view.SmartGridView;

import info.wangchen.simplehud.SimpleHUD;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择视频
 */
public class AviGridActivity extends BaseTwoActivity implements
        OnClickListener {
    @ViewInject(R.id.avi_gride)
    private SmartGridView avi_gride;
    @ViewInject  (R.id.head_right)
    private Button head_right;
    @ViewInject(R.id.head_title)
    private TextView head_title;
    @ViewInject(value = R.id.head_back)
    private ImageButton head_back;
    @ViewInject(value = R.id.list_empty_toast)
    TextView list_empty;


    /**
     * Filled on the worker thread in initData. The handler reads it only after message 0 arrives,
     * and the send comes after this assignment.
     */
    private List<AviEntity> aviList;
    CommonAdapter<AviEntity> aviAdapter;
    /**
     * Filtered copy of DataManger.vedioList that the grid shows. Grid positions index into this
     * list, so item clicks must read it and not the unfiltered one.
     */
    List<AviEntity> list;

    private AlbumHelper mHelper;
    /**
     * Set in onDestroy. Thumbnail tasks check it before decoding, so a task that starts after
     * destruction returns null.
     */
    boolean isFinish;
    /**
     * Created on the main thread, so handleMessage runs there; this lets the worker thread in
     * initData hand off the view work it may not do itself.
     */
    Handler mHandle = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    SimpleHUD.dismiss();
                    DataManger.vedioList = aviList;
                    initView();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IYiApplcation.getInstance().addActivity(this);
        setContentView(R.layout.layout_work_group_select_avi);
        // Fields marked with ViewInject stay null until this call, so it must come before the
        // header views are configured.
        ViewUtils.inject(this);
        head_title.setText(R.string.work_group_topic_avi);
        head_right.setText(R.string.send);
        // The send button stays hidden, and a single pick happens through the grid's item click
        // instead.
        head_right.setVisibility(View.GONE);
        head_right.setOnClickListener(this);

        head_back.setOnClickListener(this);

        // The handler dismisses this overlay once the list arrives.
        SimpleHUD.showLoadingMessage(this, getString(R.string.video_searching), true);

        initData();

    }

    private void initData() {
        list_empty.setText(getString(R.string.video_searching));
        list_empty.setVisibility(View.VISIBLE);
        // Querying the media list off the main thread keeps the UI responsive. The result goes
        // back through mHandle rather than being used here, because views may only be changed on
        // the main thread.
        new Thread() {
            @Override
            public void run() {
                mHelper = AlbumHelper.getHelper(getApplicationContext());
                aviList = mHelper.getAviList(true);

                mHandle.sendEmptyMessage(0);
            }
        }.start();
    }

    private void initView() {
        // A null or empty list shows the nothing-found text instead of a grid.
        if (DataManger.vedioList != null && !DataManger.vedioList.isEmpty()
                && DataManger.vedioList.size() > 0) {
            list = new ArrayList<AviEntity>();
            // Matching ignores case: for "/sdcard/Movies/Clip.TS" the lowercase path ends with
            // ".ts", so the file is skipped, while "clip.mp4" is kept.
            for (int i = 0; i < DataManger.vedioList.size(); i++) {// 排除 .3gp .ts
                if (!DataManger.vedioList.get(i).getPath().toLowerCase()
                        .endsWith(".ts")
                        && !DataManger.vedioList.get(i).getPath().toLowerCase()
                        .endsWith(".3gp")) {
                    list.add(DataManger.vedioList.get(i));
                }
            }
            list_empty.setVisibility(View.GONE);
            aviAdapter = new CommonAdapter<AviEntity>(this, list,
                    R.layout.layout_avi_item) {
                @Override
                public void convert(ViewHolder helper, final AviEntity item) {
                    // The path is stored in the ImageView's tag so that the background task can
                    // read, from the view it receives, which file to thumbnail.
                    helper.getView(R.id.image).setTag(item.getPath());
                    new AsyncTask<ImageView, Void, Bitmap>() {
                        ImageView imageView;

                        @Override
                        protected Bitmap doInBackground(ImageView... params) {
                            Bitmap bitmap = null;
                            // Once isFinish is set, no thumbnail is decoded and null is returned,
                            // which onPostExecute ignores.
                            if (!isFinish) {
                                imageView = params[0];
                                bitmap = ThumbnailUtils
                                        .createVideoThumbnail(imageView
                                                .getTag().toString(), Video.Thumbnails.MICRO_KIND);
                            }
                            return bitmap;
                        }

                        @Override
                        protected void onPostExecute(Bitmap result) {
                            if (result != null) {
                                imageView.setImageBitmap(result);
                            }
                        }

                    }.execute((ImageView) helper.getView(R.id.image));
                    // Shows the text after the last slash, so "/sdcard/DCIM/clip.mp4" gives
                    // "clip.mp4". A path with no slash gives lastIndexOf -1, so substring(0) keeps
                    // the whole path.
                    helper.setText(R.id.avi_name, item.getPath().substring(
                            item.getPath().lastIndexOf("/") + 1));
                    helper.setText(R.id.avi_size,
                            MyUtils.formetFileSize(item.getBytes()));
                    helper.setText(R.id.avi_time,
                            TimeUtil.formetVideoTime(item.getTime()));
                    // Selection marks are hidden because a tap picks a single video at once.
                    helper.getView(R.id.isselected).setVisibility(View.GONE);
                    helper.getView(R.id.image_yulang).setOnClickListener(
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Opens the video for preview without leaving the picker.
                                    Intent intent = new Intent(
                                            AviGridActivity.this,
                                            VideoActivity.class);
                                    intent.putExtra("mediaid", item.getPath());
                                    intent.putExtra("typeid",1 );
                                    startActivity(intent);
                                }
                            });
                }
            };
            avi_gride.setAdapter(aviAdapter);

            avi_gride.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // 50 * 1024l is 51200 in whatever units getBytes returns. A file of 51201 is
                    // refused with a toast and the activity stays open; 51200 is accepted.
                    if (list.get(position).getBytes() > 50 * 1024l) {
                        showToast(R.string.avi_limit_50);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("size", list.get(position).getBytes());
						intent.putExtra("time", list.get(position).getTime());
                        intent.putExtra("avipaths", list.get(position)
                                .getPath());
                        // The caller gets result code 200 with the extras size, time and avipaths.
                        setResult(200, intent);
                        finish();
                        MyUtils.outActicity(AviGridActivity.this);
                    }
                }
            });
        } else {
            list_empty.setVisibility(View.VISIBLE);
            list_empty.setText(R.string.avi_seaching_null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                mHandle.removeMessages(1);
                finish();
                MyUtils.outActicity(this);
                break;
            case R.id.head_right:
                if (selectnum == 0) {
                    showToast(R.string.need_choose_avi);
                } else {
                    ArrayList<String> aviPaths = new ArrayList<String>();
                    // Walks the list for a selected entry. An oversize one clears the collected
                    // paths and stops the loop; otherwise every selection is cleared and that
                    // first entry is returned with code 200.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).isSelected()) {
                            // getBytes is in KB: the same 50 MB limit as onItemClick.
                            if (list.get(i).getBytes() > 50 * 1024l) {
                                showToast(R.string.avi_limit_50);
                                aviPaths.clear();
                                break;
                            } else {
                                for (int j = 0; j < list.size(); j++) {
                                    if (list.get(j).isSelected()) {
                                        list.get(j).setSelected(false);
                                    }
                                }
                                selectnum = 0;
                                Intent intent = new Intent();
                                intent.putExtra("avipaths", list.get(i).getPath());
                                intent.putExtra("size", list.get(i).getTime());
                                setResult(200, intent);
                                finish();
                                MyUtils.outActicity(this);
                                aviPaths.add(list.get(i).getPath());
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    int selectnum = 0;

    class searchAvi extends AsyncTask<String, Void, List<AviEntity>> {

        @Override
        protected List<AviEntity> doInBackground(String... params) {
            mHelper = AlbumHelper.getHelper(getApplicationContext());
            aviList = mHelper.getAviList(true);
            return aviList;
        }

        @Override
        protected void onPostExecute(List<AviEntity> result) {
            SimpleHUD.dismiss();
            DataManger.vedioList = result;
            initView();

        }
    }
    ;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            mHandle.removeMessages(1);
            finish();
            MyUtils.outActicity(AviGridActivity.this);
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells thumbnail tasks that have not yet started their work that the activity is gone.
        isFinish = true;
    }


}
