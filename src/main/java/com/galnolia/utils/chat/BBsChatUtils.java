/*
 * Static helpers for a group chat screen hosted in a FragmentChat. initFragment stores the
 * fragment, toolbox and ids in static fields that the other methods read, so it must run before
 * them; cleacChahe clears them again. showDialog offers photo or video capture and picking.
 * sendMessageAdapter fills an outgoing ChatInfo, saves it and appends it to the shared message
 * list. pcFileLoad and pcResult handle the PC file-upload code.
 */
package com.galnolia.utils.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.galnolia.R;
import com.galnolia.activity.Multimedia.AviGridActivity;
import com.galnolia.activity.Multimedia.GridImageActivity;
import com.galnolia.activity.Multimedia.MediaRecorderActivity;
import com.galnolia.adapter.FrendsChatAdapter;
import com.galnolia.adapter.GroupChatAdapter;
import com.galnolia.data.DataManger;
import com.galnolia.entity.AtWhoEntity;
import com.galnolia.entity.ChatInfo;
import com.galnolia.fragment.chat.FragmentChat;
import com.galnolia.service.MessageService;
import com.galnolia.utils.dialog.MyAlertDialog;
import com.galnolia.utils.interfaces.OnActiontListener;
import com.galnolia.utils.net.Constant;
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

public class BBsChatUtils {
    private ChatInfo chatInfo;
    /**
     * Host fragment used for dialogs, resources and activity results. It is public so the sheet
     * listeners can reach it, and it is null after cleacChahe.
     */
    public static FragmentChat fragmentkeyboard;
    private static AssistTool assistTool;
    /**
     * bbsId goes into each message's team id and messageid into its board id and upload target;
     * userid is stored as the sender id.
     */
    private static String bbsId,messageid,userid;
    /**
     * integ is not read. Each call overwrites the previous chat's values, so only one chat is
     * served at a time.
     */
    public static void initFragment(Fragment fragmen,String bbId,String mesId,String uId,Integer integ,AssistTool assistTool1){
        fragmentkeyboard =(FragmentChat)fragmen;
        assistTool = assistTool1;
        messageid = mesId;
        userid = uId;
        bbsId = bbId;
    }

    /**
     * Builds a video thumbnail. The frame is scaled to the overlay drawable's size, the overlay is
     * drawn over it on a bitmap of that size, and the result is scaled again to 120 by 90 dp.
     */
    public static Bitmap setbitmap(Bitmap bit,BitmapInfo bitmapInfo){
        Bitmap bitmap = bit;
        Bitmap bview = BitmapFactory.decodeResource(fragmentkeyboard.getActivity().getResources(), R.drawable.group_dhk_video);
        bitmap = bitmapInfo.getBitmapZoom(bitmap, bview.getWidth(), bview.getHeight());
        Bitmap output = Bitmap.createBitmap(bview.getWidth(),bview.getHeight(),bview.getConfig());
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(bitmap, 0, 0, null);
        // Drawn second so the overlay sits on top of the frame.
        canvas.drawBitmap(bview, 0, 0, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        bitmap = bitmapInfo.getBitmapZoom(output,AssistTool.dip2px(fragmentkeyboard.getActivity(),120),AssistTool.dip2px(fragmentkeyboard.getActivity(),90));
        return  bitmap;
    }

    /**
     * isChoiceWho 0 gives a photo sheet (camera, then gallery), and 1 gives a video sheet (record,
     * then pick); other values show items that do nothing. Results come back to the activity under
     * request codes 999, 998 and 100.
     */
    public static void showDialog(int TAKE_PICTURE,int firstItemId, int secondItemId, final int isChoiceWho){
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(fragmentkeyboard.getActivity()).builder();
        actionSheetDialog.setTitle(fragmentkeyboard.getActivity().getString(R.string.my_data_image_title_hint));
        actionSheetDialog.addSheetItem(fragmentkeyboard.getActivity().getString(firstItemId),
                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (isChoiceWho == 0) {
                            BBsChatUtils.fragmentkeyboard.mCameraIntentHelper.startCameraIntent();
                        } else if (isChoiceWho == 1) {
                            // Recording is refused with a toast while pressNum is above zero. For
                            // example, 1 blocks it, and 0 lets MediaRecorderActivity start.
                            if(MessageService.pressNum>0) {
                                assistTool.showToast(fragmentkeyboard.getString(R.string.pressing_not_take), Toast.LENGTH_SHORT);
                            }else {
                                Intent mIntent = new Intent(fragmentkeyboard.getActivity(), MediaRecorderActivity.class);
                                fragmentkeyboard.getActivity().startActivityForResult(mIntent, 999);
                            }
                        }
                    }
                });
        actionSheetDialog.addSheetItem(fragmentkeyboard.getActivity().getString(secondItemId),
                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        if (isChoiceWho == 0) {
                            Intent intent = new Intent(fragmentkeyboard.getActivity(), GridImageActivity.class);
                            intent.putExtra("tag", 0);
                            fragmentkeyboard.getActivity().startActivityForResult(intent, 998);
                            MyUtils.inActicity(fragmentkeyboard.getActivity());
                        } else if (isChoiceWho == 1) {
                            Intent intent = new Intent(fragmentkeyboard.getActivity(), AviGridActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("messageid", messageid);
                            fragmentkeyboard.getActivity().startActivityForResult(intent, 100);
                            MyUtils.inActicity(fragmentkeyboard.getActivity());
                        }
                    }
                });
        // 展示拍照、相册、取消选项框
        actionSheetDialog.setCancelable(false);
        actionSheetDialog.setCanceledOnTouchOutside(false);
        actionSheetDialog.show();
    }

    /**
     * Stamps the message with the doctor's name and avatar, time, a random mid, finish 0 and the
     * stored ids, then fills type-specific fields. The passed list view and adapter are not read;
     * FragmentChat's static ones are used. typeid 0 needs the first varargs list, or list[0]
     * throws.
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
        chat.setBbsid(messageid);
        chat.setTeamid(bbsId);
        chat.setUserid(userid);
        if (typeid == 0) {
            chat.setAtWhoEntityList(list[0]);
            chat.setText(chat.getText());
        }else if (typeid == 1){
            chat.setFilePath(chat.getFilePath());
            chat.setUrl(chat.getFilePath());
            // Matches .gif anywhere in the lowercased path: "a.GIF" gives index 1, so the path is
            // also stored as text, while "b.png" gives -1.
            if(chat.getFilePath().toLowerCase().lastIndexOf(".gif")!=-1) {
                chat.setText(chat.getFilePath());
            }
        }else if (typeid == 2){
            // The video's frame becomes a PNG thumbnail named by a dash-free UUID under
            // SdCardUtil.bitmapPath; url points at the PNG while filePath keeps the video.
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
            // Recycled once saved, so this bitmap must not be drawn afterwards.
            oldBitmap.recycle();
        }else if (typeid == 3){
            chat.setText(chat.getFilePath());
            chat.setFilePath(chat.getFilePath());
            chat.setTime(chat.getTime());
        }else if (typeid == 4){
            File pcFile = new File(chat.getFilePath());
            chat.setFilePath(chat.getFilePath());
            chat.setFilename(pcFile.getName());
            // Size is in whole kilobytes by integer division: 1500 bytes gives 1, and 900 gives 0.
            chat.setSize(pcFile.length()/1024);
        }else if (typeid == 5){
            chat.setText(chat.getText());
        }
        chat.save();
        FragmentChat.messageAdapter.upDateMsg(chat);
        // The last entry of GroupChatAdapter.mMsgList is taken as the message just added. Its
        // index becomes its position before it is posted on the EventBus.
        int num = GroupChatAdapter.mMsgList.size()-1;
        GroupChatAdapter.mMsgList.get(num).setPosition(num);
        FragmentChat.mMsgListView.setSelection(FragmentChat.mMsgListView.getCount());
        EventBus.getDefault().post(GroupChatAdapter.mMsgList.get(num));
    }

    /**
     * Clearing first keeps keys from earlier requests out of the shared map. The filled map, with
     * typeid 0, is then left to the listener under code 0.
     */
    public static void pcFileLoad(final OnActiontListener actiontListener){
        Constant.map.clear();
        Constant.map.put("target", messageid);
        Constant.map.put("userid",userid);
        Constant.map.put("typeid","0");
        actiontListener.onAction(fragmentkeyboard,0,null);
    }

    /**
     * Shows the file code the user must type on the PC page to upload.
     */
    public static void pcResult(String code){
        // The code is embedded between full-width brackets in the prompt.
        String msg = "请登录示例平台医生版"+"(PC)"+"页面www.medlink.example,输入文件口令【"+code+"】上传文件";
        MyAlertDialog dialog = new MyAlertDialog(fragmentkeyboard.getActivity(),R.style.mystyle,msg);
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
     * messageid becomes an empty string rather than null, and userid keeps its old value.
     */
    public static void cleacChahe(){
        fragmentkeyboard = null;
        assistTool = null;
        bbsId = null;
        messageid = "";
    }
}
