/*
 * Shows the signed-in doctor's profile tab and lets the doctor replace the head image.
 * onCreateView injects the views and wires the clicks. When a user id is present, showFlag reads
 * or fetches the profile-complete flag, and initData then fills in the name, hospital, department,
 * rating and head image. A new head image comes from the camera helper or the gallery screen; it
 * is rotated, cropped to a square, compressed to 480 by 480 and uploaded to OSS under a random
 * key. The upload result goes through handler to netWork, which saves the key on the server. Only
 * a confirmed reply updates DataManger.doctor and the shown image.
 */
package com.galnolia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.galnolia.R;
import com.galnolia.activity.MainActivity;
import com.galnolia.activity.Multimedia.GridImageActivity;
import com.galnolia.activity.login.WelcomeActivity;
import com.galnolia.activity.my.MyAdeptAcitivty;
import com.galnolia.activity.my.MyDetailsActivty;
import com.galnolia.activity.my.MyTwoCodeAcivity;
import com.galnolia.activity.news.NewActivity;
import com.galnolia.activity.pay.CRRecordActivity;
import com.galnolia.activity.set.MySetActivity;
import com.galnolia.data.DataManger;
import com.galnolia.data.OSSService;
import com.galnolia.data.Shared;
import com.galnolia.entity.Doctor;
import com.galnolia.utils.camera.BitmapHelper;
import com.galnolia.utils.camera.CameraIntentHelper;
import com.galnolia.utils.camera.CameraIntentHelperCallback;
import com.galnolia.utils.crop.Crop;
import com.galnolia.utils.interfaces.OnActiontListener;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.TwitterRestClient;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.utils.util.SdCardUtil;
import com.galnolia.view.ActionSheetDialog;
import com.galnolia.view.CircleImg;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tandong.sa.loopj.JsonHttpResponseHandler;
import com.tandong.sa.loopj.RequestParams;
import com.tandong.sa.loopj.TextHttpResponseHandler;
import com.tandong.sa.system.SystemInfo;
import com.tandong.sa.zUImageLoader.core.ImageLoader;

import info.wangchen.simplehud.SimpleHUD;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener serves every menu row and the head image; onClick picks the action by view id.
 * Screens opened for a result refresh this tab in onActivityResult.
 */
public class FragmentMy extends BaseFragemnt implements View.OnClickListener {

    private View _view;

    @ViewInject(R.id.head_title)
    private TextView head_title;

    @ViewInject(R.id.my_head_image)
    private CircleImg headImage;

    /**
     * Public so it can be reached from outside. Every result in onActivityResult is passed to it,
     * which is how a finished camera shot reaches onPhotoUriFound.
     */
    public CameraIntentHelper mCameraIntentHelper;

    @ViewInject(R.id.my_name_text)
    private TextView textName;
    @ViewInject(R.id.my_hospital_text)
    private TextView textHospital;
    @ViewInject(R.id.my_keshi_text)
    private TextView textDept;

    private Doctor doctor;

    /**
     * Compressed image that is actually uploaded. It is derived from cropPath, and both are
     * deleted once the upload is done.
     */
    String filepath;

    /**
     * Square crop output, named with the current time in milliseconds so each attempt writes a new
     * file.
     */
    String cropPath;

    /**
     * Path returned by readPictureDegree for the picked image. It may be the same as path, in
     * which case it must not be deleted.
     */
    String matrixPath;

    private RatingBar bar;

    @ViewInject(R.id.my_data_love_lv)
    private LinearLayout layout;

    private OnActiontListener actiontListener;

    @ViewInject(R.id.re_my_record)
    private RelativeLayout re_my_record;

    @ViewInject(R.id.pal_add_news_num)
    private TextView sysNewsNum;

    /**
     * Used only to append the device name to error reports sent to the error endpoint.
     */
    private SystemInfo mobileInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated before ViewUtils.inject, because the @ViewInject fields are looked
        // up inside it. Every later step uses those fields.
        _view = inflater.inflate(R.layout.fragment_tab_my, null);
        ViewUtils.inject(this, _view);

        mobileInfo = new SystemInfo(getActivity());

        // DataManger.doctor must already be set when the tab is created; getUserid is called on it
        // with no null check.
        userid = DataManger.doctor.getUserid();
        inittilte();
        setupCameraIntentHelper();

        // With no user id, nothing is fetched and the profile views keep their layout defaults.
        if (userid != null && !userid.equals("")) {
            showFlag();
        }


        return _view;
    }

    private void setupCameraIntentHelper() {
        mCameraIntentHelper = new CameraIntentHelper(getActivity(), new CameraIntentHelperCallback() {
            @Override
            public void onPhotoUriFound(Date dateCameraIntentStarted, Uri photoUri, int rotateXDegrees) {
                // Camera path matches the gallery path: rotate if needed, crop to a square into a
                // timestamped file, then hand back to onActivityResult with Crop.REQUEST_CROP.
                if (photoUri != null) {
                    // The file path of the camera photo, kept in path so the cleanup after upload
                    // can tell it apart from matrixPath.
                    path = photoUri.getPath();
                    //处理相片角度问题
                    matrixPath = MyUtils.readPictureDegree(path);

                    // The save folder is created on demand, because Crop writes its output there.
                    File file = new File(SdCardUtil.SABEIMAGE);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    cropPath = SdCardUtil.SABEIMAGE + System.currentTimeMillis() + ".jpg";
                    Uri destination = Uri.fromFile(new File(cropPath));

                    Crop.of(Uri.fromFile(new File(matrixPath)), destination).asSquare().start(getActivity(), FragmentMy.this);
                }
            }

            @Override
            public void deletePhotoWithUri(Uri photoUri) {
                BitmapHelper.deleteImageWithUriIfExists(photoUri, getActivity());
            }

            @Override
            public void onSdCardNotMounted() {
            }

            @Override
            public void onCanceled() {
            }

            @Override
            public void onCouldNotTakePhoto() {
            }

            @Override
            public void onPhotoUriNotFound() {
            }

            @Override
            public void logException(Exception e) {
            }
        });
    }

    private void inittilte() {

        // bar is looked up by hand rather than injected. This must happen in inittilte, before
        // initData sets its rating.
        bar = (RatingBar) _view.findViewById(R.id.my_data_lv);

        head_title.setText(R.string.tab_my);

        // Tapping the title opens WelcomeActivity; nothing is checked first.
        head_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), WelcomeActivity.class);
                startActivity(i);
            }
        });


        // This tab has no back or right header buttons, so both are hidden rather than left in the
        // layout.
        _view.findViewById(R.id.head_right).setVisibility(View.GONE);
        _view.findViewById(R.id.head_back).setVisibility(View.GONE);

        _view.findViewById(R.id.my_two_code_).setOnClickListener(this);
        _view.findViewById(R.id.my_adept_brief_).setOnClickListener(this);
        _view.findViewById(R.id.my_data_next_).setOnClickListener(this);
        _view.findViewById(R.id.my_set_next_).setOnClickListener(this);
        _view.findViewById(R.id.my_news_next_).setOnClickListener(this);
        re_my_record.setOnClickListener(this);
        headImage.setOnClickListener(this);

        // The badge count is set once here; it is read again when the news screen returns with
        // request code 102.
        initNewsNum();
    }


    /**
     * Requires the hosting activity to be MainActivity, because it casts getActivity to reach
     * myBadge. A count of 98 shows "98", 99 or more shows "99+", and 0 or less hides both the
     * label and the badge.
     */
    public void initNewsNum() {

        if (DataManger.newsnum > 0) {

            ((MainActivity)getActivity()).myBadge.show();
            sysNewsNum.setVisibility(View.VISIBLE);

            if (DataManger.newsnum < 99) {
                sysNewsNum.setText("" + DataManger.newsnum);
            } else {
                sysNewsNum.setText("99+");
            }

        } else {
            ((MainActivity)getActivity()).myBadge.hide();
            sysNewsNum.setVisibility(View.GONE);
        }


    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // The head image opens the picture source sheet, which starts the whole crop and
            // upload chain.
            case R.id.my_head_image:
                showDialog();
                break;
            case R.id.re_my_record:
                MyUtils.intentActivity(getActivity(), CRRecordActivity.class);
                break;
            case R.id.my_data_next_:
                intent = new Intent(getActivity(), MyDetailsActivty.class);
                // Request code 101 makes onActivityResult reload the profile and broadcast the
                // perfect flag when the details screen closes.
                startActivityForResult(intent, 101);
                MyUtils.inActicity(getActivity());
                break;
            case R.id.my_adept_brief_:
                MyUtils.intentActivity(getActivity(), MyAdeptAcitivty.class);
                break;
            case R.id.my_two_code_:


                // The QR code screen opens only when the inherited perfect value is exactly 1; any
                // other value shows the permission toast.
                if (perfect == 1) {
                    MyUtils.intentActivity(getActivity(), MyTwoCodeAcivity.class);

                } else {
                    Toast.makeText(getActivity(), R.string.toast_quanxian, Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.my_news_next_:
                Intent intentMsg = new Intent(getActivity(), NewActivity.class);
                // backInteger 1 is passed to NewActivity. Request code 102 refreshes the unread
                // count on return.
                intentMsg.putExtra("backInteger", 1);
                startActivityForResult(intentMsg, 102);
                MyUtils.inActicity(getActivity());

                break;
            case R.id.my_set_next_:
                MyUtils.intentActivity(getActivity(), MySetActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Neither the back key nor an outside touch closes the sheet, so the user must pick one of its
     * two items.
     */
    public void showDialog() {
        ActionSheetDialog dialog = new ActionSheetDialog(getActivity()).builder();
        dialog.setCancelable(false);
        dialog.setTitle(getString(R.string.my_data_image_title_hint));
        dialog.setCanceledOnTouchOutside(false);
        dialog.addSheetItem(getString(R.string.image_way_one), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                // Camera route: the result comes back through the helper's onPhotoUriFound, not
                // through the switch in onActivityResult.
                mCameraIntentHelper.startCameraIntent();
            }
        });
        dialog.addSheetItem(getString(R.string.image_way_two), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                Intent intent = new Intent(getActivity(), GridImageActivity.class);
                // Gallery route: the picker is expected to return the chosen file in the imagepath
                // extra under request code 1.
                intent.putExtra("tag", 0);
                startActivityForResult(intent, 1);
            }
        });
        dialog.show();
    }

    /**
     * Builds the system crop intent: a 1:1 aspect ratio, a 480 by 480 output written to a new
     * timestamped cropPath, and PNG format. Its result comes back under request code 6.
     */
    private void startPhotoZoom(Uri uri) {

        File file = new File(SdCardUtil.SABEIMAGE);
        if (!file.exists()) {
            file.mkdirs();
        }
        cropPath = SdCardUtil.SABEIMAGE + System.currentTimeMillis() + ".jpg";


        File cropFile = new File(cropPath);

        if (cropFile != null) {

            // The output location is passed as a file URI built from cropPath, so the crop
            // activity writes straight into the save folder.
            Uri imageUri = Uri.parse("file://" + cropPath);
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 480);
            intent.putExtra("outputY", 480);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
            intent.putExtra("noFaceDetection", false);
            intent.putExtra("return-data", false);
            startActivityForResult(intent, 6);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 is the in-app gallery picker, 6 the system crop intent from
        // startPhotoZoom, Crop.REQUEST_CROP the Crop library's result, 101 the profile details screen, 102 the
        // news screen.
        switch (requestCode) {
            case 6:


                // Unlike case Crop.REQUEST_CROP, this branch neither checks resultCode nor checks data for null
                // before use.
                filepath = MyUtils.compressPic(Crop.getOutput(data).getPath(), 480, 480, false);

                // The compressed file is uploaded only if it exists; upLoading checks that itself.
                upLoading(filepath);

                break;
            case 1:

                // Gallery result: correct the rotation, then crop to a square into a fresh
                // timestamped file; the crop result comes back as Crop.REQUEST_CROP.
                if (resultCode == Activity.RESULT_OK) {

                    if (data != null) {
                        path = data.getStringExtra("imagepath");

                        //处理相片角度问题
                        matrixPath = MyUtils.readPictureDegree(path);

                        File file = new File(SdCardUtil.SABEIMAGE);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        cropPath = SdCardUtil.SABEIMAGE + System.currentTimeMillis() + ".jpg";
                        Uri destination = Uri.fromFile(new File(cropPath));

                        Crop.of(Uri.fromFile(new File(matrixPath)), destination).asSquare().start(getActivity(), this);
                    }

                }
                break;

            case Crop.REQUEST_CROP:

                if (resultCode == Activity.RESULT_OK) {

                    // The crop is shrunk to 480 by 480 before upload. The result replaces
                    // filepath, which handler and netWork delete afterwards.
                    filepath = MyUtils.compressPic(Crop.getOutput(data).getPath(), 480, 480, false);

                    upLoading(filepath);

                } else if (resultCode == Crop.RESULT_ERROR) {

                    // On a crop error, the library's message is shown and nothing is uploaded.
                    assistTool.showToast(Crop.getError(data).getMessage(), Toast.LENGTH_SHORT);

                }
                break;
            case 101:
                // initData runs before the broadcast, so this tab shows the edited details as soon
                // as it is visible again.
                initData();

                faBroadCaset();

                break;

            case 102:
                initNewsNum();
                break;
            default:
                break;
        }
        // Forwarded whatever the request code is, so the camera helper can detect its own request.
        // For other codes this runs after the switch above.
        mCameraIntentHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tells other receivers of DataManger.ACTION_NAME the current perfect value, read from the
     * same preference that initData checks.
     */
    public void faBroadCaset() {
        Intent mIntent = new Intent(DataManger.ACTION_NAME);
        mIntent.putExtra("perfect", assistTool.getPreferenceLong("perfect"));

        getActivity().sendBroadcast(mIntent);

    }

    private void upLoading(final String path) {
        // A null path or a missing file stops the upload with a toast, and no loading HUD is
        // shown.
        if (path != null && new File(path).exists()) {

            try {


                // The loading HUD stays up until a netWork reply or the failure branch in handler
                // dismisses it.
                SimpleHUD.showLoadingMessage(getActivity(), getString(R.string.loading_update), true);


                // A random UUID has 36 characters including 4 hyphens. Removing the hyphens gives
                // a 32-character hex name, for example 32 hex digits followed by ".jpg".
                final String objectKey = UUID.randomUUID().toString().replace("-", "") + ".jpg";
                BinaryUtil.calculateMd5Str(this.path);

                // The bucket comes from a new OSSService, while the client below comes from its
                // shared instance.
                PutObjectRequest put = new PutObjectRequest(new OSSService().getBucket(), objectKey, path);

                ObjectMetadata metadata = new ObjectMetadata();
                // The x-oss-callback header makes OSS call a configured server after the object is
                // stored. The encoded value is sent unchanged.
                metadata.setHeader("x-oss-callback", "ewogICAgImNhbGxiYWNrVXJsIjogInRlc3QuZ2VuZXFpYW8uY29tL2NsaWVudF9iL3YxLjQvdXBsb2FkZWQ/dG9rZW49NDE4YjRmNDE1MzZmYmIwYzgwZjZkMjk5MjBiZmM3ZjkiLAogICAgImNhbGxiYWNrSG9zdCI6ICJ0ZXN0LmdlbmVxaWFvLmNvbSIsCiAgICAiY2FsbGJhY2tCb2R5IjogIntidWNrZXQ6JHtidWNrZXR9LCBvc3NrZXk6JHtvYmplY3R9LG1kNTogJHtldGFnfSxzaXplOiR7c2l6ZX0sbWltZToke21pbWVUeXBlfSxoZWlnaHQ6JyR7aW1hZ2VJbmZvLmhlaWdodH0nLHdpZHRoOicke2ltYWdlSW5mby53aWR0aH0nLHBlcmZpeDonJHtpbWFnZUluZm8uZm9ybWF0fSd9IiwKICAgICJjYWxsYmFja0JvZHlUeXBlIjogImFwcGxpY2F0aW9uL2pzb24iCn0=");
                put.setMetadata(metadata);


                // The application context is passed to the client, so it does not hold on to the
                // activity.
                OSSService.getInstance().getOSSClient(getActivity().getApplicationContext()).asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                        // OSS callbacks go to handler as messages, and the UI work happens on
                        // handler's thread. Message 1 carries the new object key and message 2
                        // signals a failure.
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = objectKey;
                        handler.sendMessage(message);

                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

                        handler.sendEmptyMessage(2);

                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_this_file), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * A no-argument Handler binds to the Looper of the thread that creates the fragment.
     * Everything in handleMessage runs there, not on the upload callback's thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:

                    // The rotated copy is deleted only when it differs from the picked original,
                    // so the user's own photo file is kept.
                    if (!matrixPath.equals(path)) {
                        if (new File(matrixPath).exists()) {
                            new File(matrixPath).delete();
                        }
                    }

                    // The crop and compressed files are removed before the server update. The null
                    // checks make the second cleanup in netWork harmless once these files are
                    // gone.
                    if (cropPath != null && new File(cropPath).exists()) {
                        new File(cropPath).delete();
                    }
                    if (filepath != null && new File(filepath).exists()) {
                        new File(filepath).delete();
                    }

                    // The new key is placed in Constant.map under "value", which the success
                    // branch of netWork reads back to set it locally and display the image.

                    Constant.map.clear();
                    // The map is cleared first so that no keys from an earlier request are sent
                    // with the update.
                    Constant.map.put("userid", DataManger.doctor.getUserid());
                    Constant.map.put("field", "headurl");
                    Constant.map.put("value", msg.obj.toString());

                    // Type 0 marks the head image update. Its success branch reads "value" back
                    // from Constant.map, so the map must not be changed before the reply arrives.
                    netWork("https://api.clinic.example/client_b/v1.0/doctor/update?token=YOUR_API_TOKEN", Constant.getPatamterMap(), 0);

                    break;

                case 2:
                    SimpleHUD.dismiss();
                    Toast.makeText(getActivity(), R.string.my_head_image_aff, Toast.LENGTH_SHORT).show();


                    Constant.map.clear();
                    // A failed OSS upload is reported with error code 600 and the device name, as
                    // a type 1 request whose reply is ignored.
                    Constant.map.put("errcode", "600");
                    Constant.map.put("errmsg", "图片上传失败，安卓手机：" + mobileInfo.getDeviceName());
                    netWork("https://api.clinic.example/client_b/v1.0/error?token=YOUR_API_TOKEN", Constant.getPatamterMap(), 1);


                    break;

                default:
                    break;
            }
        }
    };

    /**
     * requestType 0 is the head image update and gets cleanup plus redisplay on success; 1 is an
     * error report, whose reply needs no further action.
     */
    public void netWork(String url, RequestParams params, final Integer requestType) {

        // Both callbacks dismiss the loading HUD; an HTTP failure only adds a network toast and is
        // not reported.
        TwitterRestClient.post(url, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                SimpleHUD.dismiss();
                if (requestType == 1) return;// 错误报告的回复不再处理，失败也不再报告

                try {
                    // A response that does not verify is parsed as an error object with "errcode"
                    // and "errmsg" and forwarded to the error endpoint as type 1, whose reply
                    // returns above.
                    if (JsonType.verifJson(responseString)) {
                        switch (requestType) {
                            case 0:

                                if (matrixPath != null && !matrixPath.equals(path)) {
                                    if (new File(matrixPath).exists()) {
                                        new File(matrixPath).delete();
                                    }
                                }


                                if (filepath != null &&new File(filepath).exists()) {
                                    new File(filepath).delete();
                                }

                                if (cropPath != null && new File(cropPath).exists()) {
                                    new File(cropPath).delete();
                                }

                                Toast.makeText(getActivity(), R.string.my_head_image_succed, Toast.LENGTH_SHORT).show();
                                // The confirmed key is stored on the shared DataManger.doctor, so
                                // initData shows this image the next time it runs.
                                DataManger.doctor.setHeadurl(Constant.map.get("value"));// 服务器确认后才更新本地头像
                                // The shared OSSService builds the full image URL from the object
                                // key saved in the map.
                                ImageLoader.getInstance().displayImage(OSSService.getInstance().getImageUrl(Constant.map.get("value")), headImage, MyUtils.getOptions());

                                // The map is cleared only after both uses of "value" above.
                                Constant.map.clear();


                                break;

                            default:
                                break;
                        }

                    } else {
                        // The error object must contain both errcode and errmsg. If either is
                        // missing, a JSONException goes to the catch, and no toast or report is
                        // made.
                        JSONObject jsonObject = new JSONObject(responseString);
                        int errcode = jsonObject.getInt("errcode");
                        String errmsg = jsonObject.getString("errmsg");
                        Toast.makeText(getActivity(), "提交失败，" + errcode + "," + errmsg, Toast.LENGTH_SHORT).show();


                        Constant.map.clear();
                        Constant.map.put("errcode", errcode + "");
                        // The device name is appended straight after errmsg, with no separator.
                        Constant.map.put("errmsg", errmsg + "安卓手机：" + mobileInfo.getDeviceName());
                        netWork("https://api.clinic.example/client_b/v1.0/error?token=YOUR_API_TOKEN", Constant.getPatamterMap(), 1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {

                SimpleHUD.dismiss();
                Toast.makeText(getActivity(), R.string.network, Toast.LENGTH_SHORT).show();

            }


        });
    }


    /**
     * Which profile view is shown depends on the stored perfect preference. A value of 0 shows
     * only the empty-profile hint and hides the rating row; any other value fills in every field.
     */
    private void initData() {
        doctor = DataManger.doctor;
        if (assistTool.getPreferenceLong("perfect") == 0) {

            textHospital.setText(R.string.my_data_null_hint);
            layout.setVisibility(View.GONE);
            textName.setText("");
            textDept.setText("");


        } else {

            // obj2String is applied to each field before it is shown. Name and job share one line,
            // separated by two tabs.
            textName.setText(MyUtils.obj2String(doctor.getRealname()) + "\t\t" + MyUtils.obj2String(doctor.getJob()));
            textHospital.setText(MyUtils.obj2String(doctor.getHospital()));
            textDept.setText(MyUtils.obj2String(doctor.getDept()));

            // A null or zero star value leaves the bar unchanged. Otherwise the value is halved
            // for display, for example 7 becomes 3.5 stars.
            if (doctor.getStar() != null && doctor.getStar() != 0) {
                bar.setRating((float) (doctor.getStar() / 2.0));
            }

            layout.setVisibility(View.VISIBLE);
            textName.setVisibility(View.VISIBLE);
            textDept.setVisibility(View.VISIBLE);


        }
        // The head image is loaded only when headurl is present and is not "1". For anything else,
        // the image from the layout stays.
        if (doctor.getHeadurl() != null && !doctor.getHeadurl().equals("1")) {//显示医生头像

            ImageLoader.getInstance().displayImage(new OSSService().getImageUrl(doctor.getHeadurl()), headImage, MyUtils.getOptions());
        }

    }


    private void showFlag() {

        // The server is asked again only while the stored flag is not 1. Once it is 1, initData
        // runs at once with no request.
        if (assistTool.getPreferenceLong("perfect") != 1) {


            TwitterRestClient.get("https://api.clinic.example/client_b/v1.0/verify/perfect?token=YOUR_API_TOKEN&userid=" + DataManger.doctor.getUserid(), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    // Only a result code of 0 updates the flag. Any other result, or a failed
                    // request, leaves the profile views unfilled.
                    if (JsonType.verifJsonGetResult(response.toString()) == 0) {

                        try {
                            // The flag is saved before initData runs, because initData decides
                            // what to show from the stored perfect value.
                            Shared.setPerfect(getActivity().getApplicationContext(), (long) response.getInt("perfect"));

                            initData();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                }
            });
        } else {
            initData();
        }

    }


    /**
     * Stores the listener in actiontListener; nothing else in this class reads it.
     */
    public void setActiontListener(OnActiontListener actiontListener) {
        this.actiontListener = actiontListener;
    }




}
