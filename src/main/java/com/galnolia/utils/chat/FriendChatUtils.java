/*
 * Static helpers for a one-to-one chat screen hosted in a FriendChatActivity. initActivity stores
 * the activity and ids in static fields that the other methods read, so it must run first;
 * cleacChahe resets them. showDialog starts photo or video capture and picking. sendMessageAdapter
 * fills, saves and displays an outgoing ChatInfo through the adapter and list view it is given.
 * pcFileLoad posts the upload-code request itself, and pcResult shows the returned code.
 */
package com.galnolia.utils.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.widget.Toast;

import com.galnolia.R;
import com.galnolia.activity.Multimedia.AviGridActivity;
import com.galnolia.activity.Multimedia.GridImageActivity;
import com.galnolia.activity.Multimedia.MediaRecorderActivity;
import com.galnolia.activity.pal.FriendChatActivity;
import com.galnolia.adapter.FrendsChatAdapter;
import com.galnolia.data.DataManger;
import com.galnolia.entity.AtWhoEntity;
import com.galnolia.entity.ChatInfo;
import com.galnolia.service.MessageService;
import com.galnolia.utils.dialog.MyAlertDialog;
import com.galnolia.utils.interfaces.OnActiontListener;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.MyHttpUtils;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.utils.util.SdCardUtil;
import com.galnolia.utils.util.TimeUtil;
import com.galnolia.view.ActionSheetDialog;
import com.galnolia.view.PullListView;
import com.tandong.sa.bitmap.BitmapInfo;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.tools.AssistTool;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FriendChatUtils {
    private static AssistTool assistTool;
    /**
     * Host activity used for resources, dialogs and activity results; it is null after cleacChahe.
     */
    public static FriendChatActivity friendChatActivity;
    /**
     * messageid is the chat partner, stored as each message's touser and upload target; userid is
     * stored as the sender.
     */
    private static String messageid,userid;
    public static void initActivity(Activity activity,String mesId,String uId){
        friendChatActivity = (FriendChatActivity)activity;
        messageid = mesId;
        userid = uId;
    }

    /**
     * Overlays the video drawable on the frame at the drawable's size, then scales the result to
     * 120 by 90 dp using FriendChatActivity.dip2px.
     */
    public static Bitmap setbitmap(Bitmap bit,BitmapInfo bitmapInfo){
        Bitmap bitmap = bit;
        Bitmap bview = BitmapFactory.decodeResource(friendChatActivity.getResources(), R.drawable.group_dhk_video);
        bitmap = bitmapInfo.getBitmapZoom(bitmap, bview.getWidth(), bview.getHeight());
        Bitmap output = Bitmap.createBitmap(bview.getWidth(),bview.getHeight(),bview.getConfig());
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawBitmap(bview, 0, 0, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        bitmap = bitmapInfo.getBitmapZoom(output, FriendChatActivity.dip2px(friendChatActivity,120),FriendChatActivity.dip2px(friendChatActivity,90));
        return  bitmap;
    }

    /**
     * Same sheets as the group chat, but results return under request codes 3 (record), 1
     * (gallery) and 5 (video pick). The activity's onActivityResult must use these codes.
     */
    public static void showDialog(int TAKE_PICTURE,int firstItemId, int secondItemId, final int isChoiceWho){
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(friendChatActivity).builder();
        actionSheetDialog.setTitle(friendChatActivity.getString(R.string.my_data_image_title_hint));
        actionSheetDialog.addSheetItem(friendChatActivity.getString(firstItemId),
                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (isChoiceWho == 0) {
                            friendChatActivity.mCameraIntentHelper.startCameraIntent();
                        } else if (isChoiceWho == 1) {
                            // While pressNum is above zero, recording is refused with a toast
                            // instead of opening MediaRecorderActivity.
                            if(MessageService.pressNum>0) {
                                Toast.makeText(friendChatActivity, friendChatActivity.getString(R.string.pressing_not_take), Toast.LENGTH_SHORT).show();
                            }else {
                                Intent mIntent = new Intent(friendChatActivity, MediaRecorderActivity.class);
                                friendChatActivity.startActivityForResult(mIntent, 3);
                            }
                        }
                    }
                });
        actionSheetDialog.addSheetItem(friendChatActivity.getString(secondItemId),
                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (isChoiceWho == 0) {
                            Intent intent = new Intent(friendChatActivity, GridImageActivity.class);
                            intent.putExtra("tag", 0);
                            friendChatActivity.startActivityForResult(intent, 1);
                            MyUtils.inActicity(friendChatActivity);
                        } else if (isChoiceWho == 1) {
                            Intent intent = new Intent(friendChatActivity, AviGridActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("messageid", messageid);
                            friendChatActivity.startActivityForResult(intent, 5);
                            MyUtils.inActicity(friendChatActivity);
                        }
                    }
                });
        // 展示拍照、相册、取消选项框
        actionSheetDialog.setCancelable(false);
        actionSheetDialog.setCanceledOnTouchOutside(false);
        actionSheetDialog.show();
    }

    /**
     * Stamps the message like the group version but sets touser instead of board and team ids.
     * Unlike it, this method uses the passed adapter and list view. typeid 0 reads no mention
     * list, so the varargs may be empty.
     */
    public static void sendMessageAdapter(ChatInfo chat, Integer typeid,PullListView mMsgListView,FrendsChatAdapter mMsgAdapter,MediaMetadataRetriever mmr,BitmapInfo bitmapInfo,List<AtWhoEntity> ... list){
        chat.setTypeid(typeid);
        chat.setRealname(DataManger.doctor.getRealname());
        chat.setAddtime(TimeUtil.getHourAndMin(System.currentTimeMillis()));
        chat.setHeadurl(DataManger.doctor.getHeadurl());
        chat.setMid(UUID.randomUUID().toString());
        chat.setComMeg(false);
        chat.setFinish(0);
        chat.setRealtime(new Date());
        chat.setTouser(messageid);
        chat.setUserid(DataManger.doctor.getUserid());
        // This second call overwrites the doctor id set just above, so the userid from
        // initActivity is what gets saved.
        chat.setUserid(userid);
        if (typeid == 0) {
            chat.setText(chat.getText());
        }else if (typeid == 1){
            chat.setFilePath(chat.getFilePath());
            chat.setUrl(chat.getFilePath());
            // Any path containing .gif after lowercasing also becomes the message text. For
            // example, "x.GIF" gives 1, while "x.jpg" gives -1.
            if(chat.getFilePath().toLowerCase().lastIndexOf(".gif")!=-1) {
                chat.setText(chat.getFilePath());
            }
        }else if (typeid == 2){
            // The frame from getFrameAtTime becomes a PNG thumbnail named by a dash-free UUID
            // under SdCardUtil.bitmapPath. url points at the thumbnail and filePath at the video.
            // The bitmap is recycled only after saving.
            mmr.setDataSource(chat.getFilePath());
            Bitmap oldBitmap = mmr.getFrameAtTime();
            oldBitmap = setbitmap(oldBitmap,bitmapInfo);
            String bitPath = SdCardUtil.bitmapPath;
            String bName = UUID.randomUUID().toString().replace("-","");
            bitmapInfo.saveBitmap(oldBitmap,bitPath,bName);
            bitPath += bName+".png";
            chat.setFilePath(chat.getFilePath());
            chat.setUrl(bitPath);
            chat.setTime(chat.getTime());
            oldBitmap.recycle();
        }else if (typeid == 3){
            chat.setText(chat.getFilePath());
            chat.setFilePath(chat.getFilePath());
            chat.setTime(chat.getTime());
        }else if (typeid == 4){
            File pcFile = new File(chat.getFilePath());
            chat.setFilePath(chat.getFilePath());
            chat.setFilename(pcFile.getName());
            // Whole kilobytes by integer division: 2048 bytes gives 2, and 1023 gives 0.
            chat.setSize(pcFile.length()/1024);
        }else if (typeid == 5){
            chat.setText(chat.getText());
        }

        chat.save();
        mMsgAdapter.upDateMsg(chat);
        // The list's last entry is treated as the message just added. Its index is stored as its
        // position, the list scrolls to the end, and the entry is posted on the EventBus.
        int num = FrendsChatAdapter.mMsgList.size()-1;
        FrendsChatAdapter.mMsgList.get(num).setPosition(num);
        mMsgListView.setSelection(mMsgListView.getCount());
        EventBus.getDefault().post(FrendsChatAdapter.mMsgList.get(num));
    }

    /**
     * Unlike the group version, this sends the request itself. The map is cleared so stale keys
     * are not sent, filled with typeid 1, and posted with request code 0 to the activity.
     */
    public static void pcFileLoad(OnActiontListener actiontListener){
        String url = "https://api.medlink.example/client_b/v1.0/file/sign?token=YOUR_API_TOKEN";
        Constant.map.clear();
        Constant.map.put("target", messageid);
        Constant.map.put("userid",userid);
        Constant.map.put("typeid","1");
        MyHttpUtils.postResult(url,friendChatActivity,0,Constant.getPatamterMap());
    }

    /**
     * Shows the file code to enter on the PC page.
     */
    public static void pcResult(String code){
        // Places the code between full-width brackets in the upload prompt. The dialog's listener
        // only dismisses it.
        String msg = "请登录示例平台医生版"+"(PC)"+"页面www.medlink.example,输入文件口令【"+code+"】上传文件";
        MyAlertDialog dialog = new MyAlertDialog(friendChatActivity,R.style.mystyle,msg);
        dialog.show();
        dialog.setListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public static void showChooser(int REQUEST_CODE) {
    }

    /**
     * Resets shared state for the next chat: messageid becomes an empty string, and userid is left
     * unchanged.
     */
    public static void cleacChahe(){
        friendChatActivity = null;
        assistTool = null;
        messageid = "";
    }
}
