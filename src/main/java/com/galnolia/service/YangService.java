/*
 * Keeps a companion guard process running, reports device details once, and turns push payloads
 * into in-app events or system notifications. A handler on the main looper checks every 10 seconds
 * whether the guard process is alive and starts GuardService through the AIDL stub when it is not.
 * About 10 seconds after start it reports the device and turns push on if it is off. Push payloads
 * arrive through EventBus as strings. Each one's JSON "action" picks a detail URL that is fetched
 * by GET. The reply is then posted to an open chat screen, raised as a notification, or used to
 * edit a chat list for recalled messages. onStartCommand must run before any notification or
 * report, because it sets the notification manager, builder, device info and userid that those
 * paths read.
 */
package com.galnolia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import com.igexin.sdk.PushManager;
import com.galnolia.R;
import com.galnolia.activity.group.GroupChatActivity;
import com.galnolia.activity.pal.FriendChatActivity;
import com.galnolia.aidl.GuardServiceAidl;
import com.galnolia.broad.NextBroadcastReceiver;
import com.galnolia.data.DataManger;
import com.galnolia.data.UserThisSet;
import com.galnolia.entity.AtWhoEntity;
import com.galnolia.entity.BBSEntity;
import com.galnolia.entity.ChatInfo;
import com.galnolia.entity.Doctor;
import com.galnolia.entity.GroupMessageEntity;
import com.galnolia.entity.MessageEntity;
import com.galnolia.fragment.chat.FragmentChat;
import com.galnolia.utils.net.Constant;
import com.galnolia.utils.net.MyHttpUtils;
import com.galnolia.utils.util.JsonType;
import com.galnolia.utils.util.MyUtils;
import com.galnolia.utils.util.TimeUtil;
import com.tandong.sa.eventbus.EventBus;
import com.tandong.sa.json.JsonSyntaxException;
import com.tandong.sa.system.SystemInfo;
import com.tandong.sa.tools.AssistTool;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class YangService extends Service  implements MyHttpUtils.PostCallBack{
    /**
     * Process name compared against the running processes to decide whether the guard service
     * needs starting.
     */
    private String Process_Name = "com.galnolia:GuardService";
    /**
     * When true, each structured push payload raises the launcher badge by one before it is
     * dispatched; onDestroy resets it to false.
     */
    public static boolean flag = false;
    /**
     * A single event object, reused and posted for many actions, so fields set by one post (type,
     * position, text, userid) remain until overwritten.
     */
    MessageEntity entity = new MessageEntity();
    private GuardServiceAidl stub = new GuardServiceAidl.Stub() {
        // Binder implementation returned from onBind. Both methods act on GuardService through the
        // base context, and keepGuardService also calls them directly inside this process.
        @Override
        public void stopService() throws RemoteException {
            Intent i = new Intent(getBaseContext(), GuardService.class);
            getBaseContext().stopService(i);
        }

        @Override
        public void startService() throws RemoteException {
            Intent i = new Intent(getBaseContext(), GuardService.class);
            getBaseContext().startService(i);
        }
    };
    /**
     * Runs on the main thread. Message 0 is the liveness loop and message 1 is the one-time device
     * report with push initialisation.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    boolean serviceRunning = MyUtils.isProessRunning(YangService.this, Process_Name);
                    if (!serviceRunning) {
                        keepGuardService();
                    }
                    // Re-arms itself, so the check repeats every 10 s until onDestroy removes all
                    // pending messages.
                    sendEmptyMessageDelayed(0, 10000);
                    break;
                // Reached only through the runnable in onStartCommand, about 10.1 s after start.
                case 1:
                        reportDevice();
                    if (!PushManager.getInstance().isPushTurnedOn(YangService.this)) {
                        PushManager.getInstance().initialize(YangService.this);
                    }
                    break;

            }
        }
    };
    private AssistTool assistTool;// 用于读取Preference配置
    SystemInfo mobileInfo;

    /**
     * GuardServiceAidl.Stub is a Binder, so casting the stub gives binding clients the AIDL
     * interface.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return (IBinder) stub;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // EventBus registration happens first, so pushes delivered after initialisation reach
        // onEventMainThread.
        PushManager.getInstance().initialize(this.getApplicationContext());
        mobileInfo  = new SystemInfo(this);
        assistTool = new AssistTool(this.getApplicationContext());
        assistTool.userinfo="iyi";
        // Waits 10000 ms, then queues message 1 after another 100 ms, so the device report runs
        // about 10.1 s after the start command.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mHandler.sendEmptyMessageDelayed(1, 100);
            }
        }, 10000);
        mHandler.sendEmptyMessageDelayed(0, 10000);
        // The manager, builder and userid are set here, not in onCreate. shownot and reportDevice
        // depend on them, so neither may run before the first start command.
        mNotificationManage = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this.getApplicationContext());
        userid = assistTool.getPreferenceString("userid");
        // If the process is killed, the system restarts the service and delivers the last intent
        // again.
        return START_REDELIVER_INTENT;
    }


    /**
     * Tries to start the guard process as soon as the service is created, before the first start
     * command arrives.
     */
    @Override
    public void onCreate() {
        keepGuardService();
    }

    /**
     * Memory pressure is another chance to make sure the guard process is still running.
     */
    @Override
    public void onTrimMemory(int level) {
        keepGuardService();
    }

    @Override
    public void onDestroy() {
        PushManager.getInstance().stopService(this.getApplicationContext());
        EventBus.getDefault().unregister(this);
        PushManager.getInstance().stopService(this);
        // Removing every pending message ends the 10 s liveness loop and any report that has not
        // yet run.
        mHandler.removeCallbacksAndMessages(null);
        flag=false;
        mNotificationManage=null;
    }

    /**
     * Starts GuardService only when no process with Process_Name is running. A RemoteException is
     * logged and otherwise ignored.
     */
    private void keepGuardService() {
        boolean isRun = MyUtils.isProessRunning(this, Process_Name);
        if (!isRun) {
            try {
                stub.startService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Builds the request in the shared static Constant.map, so clearing it first keeps fields from
     * an earlier request out of this one. Tag 0 routes the response to postCallBack, which ignores
     * it.
     */
    public void reportDevice(){
        Constant.map.clear();
        Constant.map.put("logid", DataManger.logid);
        Constant.map.put("sysinfo", mobileInfo.getDeviceName());
        Constant.map.put("version", MyUtils.getVersionCode(this));
        Constant.map.put("appver", Build.VERSION.SDK);
        Constant.map.put("clientid", PushManager.getInstance().getClientid(this));
        Constant.map.put("userid",userid);
        Constant.map.put("apptype", Build.MANUFACTURER);
        MyHttpUtils.postResult("https://api.service.example/client_b/v1.2/device?token=YOUR_API_TOKEN", YangService.this,0,Constant.getPatamterMap());
    }
    /**
     * EventBus calls this on the main thread for each posted String. A JSONException from
     * malformed JSON propagates out of the handler.
     */
    public void onEventMainThread(String payload) throws JSONException {
        if (payload.equals("psuh")){
            return;
        }
        // Only payloads that contain both a '{' and a '}' are parsed. Any other string is dropped.
        if (payload.indexOf("{")!=-1&&payload.lastIndexOf("}")!=-1){
            JSONObject jsonObject = new JSONObject(payload);
            // The push time is kept as the date used for the 5-minute freshness check on actions 4
            // and 8.
            final long date = TimeUtil.getDate(jsonObject.getString("time"));
            if (flag){
                badgeCount++;
                ShortcutBadger.with(getApplicationContext()).count(badgeCount);
            }
            // Actions 3, 4, 5, 6, 8, 21, 22 and 23 fetch details first, always using the payload's
            // talkid as the id parameter. Actions 16, 18, 19 and 20 only post the shared entity.
            // Any other action is ignored.
            switch (jsonObject.getInt("action")) {
                case 3://好友添加
                    String url = "https://api.service.example/client_b/v1.0/friend/info?token=YOUR_API_TOKEN" + "&applyid=" + jsonObject.getString("talkid");
                    LoadNetWork(url, 3,date);
                    break;
                case 4://好友新消息
                    String url1 = "https://api.service.example/client_b/v1.0/talk/friend?token=YOUR_API_TOKEN" + "&talkid=" + jsonObject.getString("talkid");
                    LoadNetWork(url1, 4,date);
                    break;
                case 5://申请
                    String url2 = "https://api.service.example/client_b/v1.0/team/applyinfo?token=YOUR_API_TOKEN" + "&applyid=" + jsonObject.getString("talkid");
                    LoadNetWork(url2,5,date);
                    break;
                // Same endpoint as action 5. The action value alone decides the wording of the
                // notification.
                case 6://邀请
                    String url3 = "https://api.service.example/client_b/v1.0/team/applyinfo?token=YOUR_API_TOKEN" + "&applyid=" + jsonObject.getString("talkid");
                    LoadNetWork(url3, 6,date);
                    break;
                case 8:
                    String url4 = "https://api.service.example/client_b/v1.0/team/reply?token=YOUR_API_TOKEN" + "&replyid=" + jsonObject.getString("talkid");
                    LoadNetWork(url4, 8,date);
                    break;
                // These actions need no server round trip; subscribers read the action from the
                // shared entity.
                case 16:
                    entity.setAction(16);
                    EventBus.getDefault().post(entity);
                    break;
                case 20:
                    entity.setAction(20);
                    EventBus.getDefault().post(entity);
                    break;
                case 18:
                    entity.setAction(18);
                    EventBus.getDefault().post(entity);
                    break;
                case 19:
                    entity.setAction(19);
                    EventBus.getDefault().post(entity);
                    break;
                case 21:
                    //提醒
                    String url5 = "https://api.service.example/client_b/v1.0/team/reply?token=YOUR_API_TOKEN" + "&replyid=" + jsonObject.getString("talkid");
                    LoadNetWork(url5, 21,date);
                    break;
                case 22:
                   // 消息撤销
                    String url7 = "https://api.service.example/client_b/v1.0/team/reply?token=YOUR_API_TOKEN" + "&replyid=" + jsonObject.getString("talkid");
                    LoadNetWork(url7, 22,date);
                    break;
                case 23:
                    //好友消息撤销
                    String url8 = "https://api.service.example/client_b/v1.0/talk/friend?token=YOUR_API_TOKEN" + "&talkid=" + jsonObject.getString("talkid");
                    LoadNetWork(url8, 23,date);
                    break;
            }
        }
    }

    /**
     * Asynchronous GET whose response is dispatched by the action captured here. Network errors
     * are silently dropped.
     */
    private void LoadNetWork(String url, final Integer action, final long date) {
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String result) {
                        try {
                            // Only a result code of 0 is handled; code 1 and everything else do
                            // nothing. Any exception thrown while handling is caught below, so a
                            // bad reply skips the notification and the entity post.
                            if (JsonType.verifJsonGetResult(result) == 0) {
                                switch (action) {
                                    case 3://好友添加
                                        final Doctor doctor = Constant.GSON.fromJson(
                                                result, Doctor.class);
                                        shownot(doctor.getRealname(),doctor.getRealname()+"添加你为好友",doctor.getRealname()+"添加你为好友",3,null);
                                        entity.setAction(3);
                                        EventBus.getDefault().post(entity);
                                        break;
                                    case 4://好友新消息
                                        final ChatInfo chatInfo = Constant.GSON.fromJson(
                                                result, ChatInfo.class);
                                        // Only type-3 messages are stored locally before display.
                                        if (chatInfo.getTypeid() == 3) {
                                            chatInfo.save();
                                        }
                                        // 1000 * 60 * 5 = 300000 ms. A push stamped 10:00:00 and
                                        // handled at 10:04:59 is 299000 ms old and goes to the
                                        // open friend chat if that chat shows the sender; at
                                        // 10:05:00 it becomes a notification instead.
                                        if (System.currentTimeMillis() - date < 1000 * 60 * 5 && FriendChatActivity.messageid != null && FriendChatActivity.messageid.equals(chatInfo.getUserid())) {
                                            EventBus.getDefault().post(chatInfo);
                                        } else if (System.currentTimeMillis() - date < 1000 * 60 * 5 && FriendChatActivity.messageid != null && FriendChatActivity.messageid.equals(chatInfo.getTouser())&&chatInfo.getTypeid() == 4) {//自己发送的消息
                                            chatInfo.setComMeg(false);
                                            EventBus.getDefault().post(chatInfo);
                                        } else {//通过通知栏显示消息
                                            // Type 0 shows the text as is, type 5 shows it in
                                            // brackets, and any other type shows the label
                                            // DataManger.newstype holds at that index. A type
                                            // beyond the array throws, and the outer catch then
                                            // drops the message.
                                            if (chatInfo.getTypeid() == 0) {//内容
                                                shownot(chatInfo.getRealname(), chatInfo.getRealname() + ":" + chatInfo.getText(),chatInfo.getText(), 4,chatInfo);
                                            } else if (chatInfo.getTypeid() == 5) {
                                                shownot(chatInfo.getRealname(), chatInfo.getRealname() + ":[" + chatInfo.getText() + "]", "[" + chatInfo.getText() + "]", 4,chatInfo);
                                            } else {
                                                shownot(chatInfo.getRealname(), chatInfo.getRealname() + ":" + DataManger.newstype[chatInfo.getTypeid()], DataManger.newstype[chatInfo.getTypeid()], 4,chatInfo);
                                            }
                                        }
                                        entity.setAction(4);
                                        EventBus.getDefault().post(entity);
                                        break;
                                    case 5://申请
                                        final GroupMessageEntity application = Constant.GSON.fromJson(result, GroupMessageEntity.class);
                                        // Applications and invitations both use notification id 5,
                                        // so the newer one replaces the older in the tray.
                                        shownot("群组消息通知",application.getRealname() + "申请加入【"+application.getTeam()+"】",application.getRealname() + "申请加入【"+application.getTeam()+"】",5,null);
                                        entity.setAction(5);
                                        EventBus.getDefault().post(entity);
                                        break;
                                    case 6://邀请
                                        final GroupMessageEntity invitation = Constant.GSON.fromJson(result, GroupMessageEntity.class);
                                        shownot("群组消息通知",invitation.getRealname() + "邀请您加入【"+invitation.getTeam()+"】",invitation.getRealname() + "邀请您加入【"+invitation.getTeam()+"】",5,null);
                                        entity.setAction(6);
                                        EventBus.getDefault().post(entity);
                                        break;
                                    // Group replies work like friend messages, except the open
                                    // group chat is matched by bbsid, not by sender.
                                    case 8:
                                        final ChatInfo reply = Constant.GSON.fromJson(
                                                result, ChatInfo.class);
                                        if (reply.getTypeid() == 3) {
                                            reply.save();
                                        }
                                        if (System.currentTimeMillis() - date < 1000 * 60 * 5 && GroupChatActivity.messageid != null && GroupChatActivity.messageid.equals(reply.getBbsid())) {
                                            // Messages sent by the signed-in user are flagged so
                                            // the chat renders them as outgoing.
                                            if (reply.getUserid().equals(DataManger.doctor.getUserid())) {
                                                reply.setComMeg(false);
                                            }
                                            EventBus.getDefault().post(reply);
                                        } else {
                                            // Every group notification uses id 8, so each new
                                            // reply replaces the previous one in the tray.
                                            if (reply.getTypeid() == 0) {//内容
                                                shownot(reply.getTeam()+"[群组]",reply.getRealname() + ":" + reply.getText(),reply.getRealname() + ":" + reply.getText(),8,reply);
                                            } else if (reply.getTypeid() == 5) {
                                                shownot(reply.getTeam()+"[群组]",reply.getRealname() + ":[" + reply.getText() + "]",reply.getRealname() + ":[" + reply.getText() + "]",8,reply);

                                            } else {
                                                shownot(reply.getTeam()+"[群组]",reply.getRealname() + ":" + DataManger.newstype[reply.getTypeid()],reply.getRealname() + ":" + DataManger.newstype[reply.getTypeid()],8,reply);
                                            }
                                        }
                                        // The action is only set here; the entity is posted by
                                        // updateGroupTopic, and only when that method's condition
                                        // holds.
                                        entity.setAction(8);
                                        updateGroupTopic(reply);
                                        break;
                                    // Unlike action 8, this branch skips the 5-minute freshness
                                    // check and asks whether GroupChatActivity is running at all.
                                    case 21://@
                                        final ChatInfo mention = Constant.GSON.fromJson(
                                                result, ChatInfo.class);
                                        if (MyUtils.isActivityRunning(getApplicationContext(), GroupChatActivity.class.getName()) && GroupChatActivity.messageid != null && GroupChatActivity.messageid.equals(mention.getBbsid())) {
                                        if (mention.getUserid().equals(DataManger.doctor.getUserid())) {
                                            mention.setComMeg(false);
                                        }
                                        EventBus.getDefault().post(mention);
                                        } else {
                                        shownot(mention.getTeam()+"[群组]",mention.getRealname() + "：" + mention.getText(),mention.getRealname() + "：" + mention.getText(),21,mention);
                                            // A mention not seen in the open chat is stored as an
                                            // AtWhoEntity and posted, so group screens can mark
                                            // the topic.
                                            AtWhoEntity atWhoEntity = new AtWhoEntity();
                                            atWhoEntity.setUserid(DataManger.doctor.getUserid());
                                            atWhoEntity.setTeamid(mention.getTeamid());
                                            atWhoEntity.setBbsid(mention.getBbsid());
                                            atWhoEntity.setAction(true);
                                            atWhoEntity.save();
                                            EventBus.getDefault().post(atWhoEntity);
                                        }
                                        // Mentions update the group list as a normal group reply
                                        // would, hence action 8 and not 21.
                                        entity.setAction(8);
                                        updateGroupTopic(mention);
                                        break;
                                    case 22://撤销
                                        // A recall reply that fails to parse is logged here, so
                                        // the outer handler never sees it.
                                        try {
                                            final ChatInfo recalled = Constant.GSON.fromJson(result, ChatInfo.class);
                                            updateListView(recalled);
                                        } catch (JsonSyntaxException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 23://好友消息撤销
                                        try {
                                            final ChatInfo recalled = Constant.GSON.fromJson(result, ChatInfo.class);
                                            updateListView(recalled);

                                        } catch (JsonSyntaxException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                }
                            } else if (JsonType.verifJsonGetResult(result) == 1) {

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Replaces a recalled message in whichever chat screen is showing it. The group chat is
     * matched by bbsid and the friend chat by sender userid.
     */
    private void updateListView(ChatInfo recalled) {
        if (recalled.getBbsid() != null && GroupChatActivity.messageid.equals(recalled.getBbsid())) {
                // Only the first match is removed, and the loop breaks at once, so removing from
                // the list cannot shift later indices under the loop.
                int count = FragmentChat.messageAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    if (FragmentChat.messageAdapter.mMsgList.get(i).getRepid() != null) {
                        if (FragmentChat.messageAdapter.mMsgList.get(i).getRepid().equals(recalled.getRepid())) {
                            FragmentChat.messageAdapter.mMsgList.remove(i);
                            break;
                        }
                    }
                }
                // The recalled message is re-added as a placeholder with empty name, type -1 and
                // no repid, so the adapter can show it as a recall notice where the message was.
                recalled.setRealname("");
                recalled.setTypeid(-1);
                recalled.setRepid(null);
                FragmentChat.messageAdapter.upDateMsg(recalled);
                // Scrolls to the last row once the placeholder is in the list.
                FragmentChat.mMsgListView.setSelection(FragmentChat.messageAdapter.getCount() - 1);
        } else if (FriendChatActivity.messageid.equals(recalled.getUserid())) {
                // Same steps as the group branch, matching on talid and also setting finish to -3
                // on the placeholder.
                int count = FriendChatActivity.adapter.getCount();
                for (int i = 0; i < count; i++) {
                    if (FriendChatActivity.adapter.mMsgList.get(i).getTalid() != null) {
                        if (FriendChatActivity.adapter.mMsgList.get(i).getTalid().equals(recalled.getTalid())) {
                            FriendChatActivity.adapter.mMsgList.remove(i);
                            break;
                        }
                    }}
                recalled.setRealname("");
                recalled.setFinish(-3);
                recalled.setTypeid(-1);
                recalled.setTalid(null);
                FriendChatActivity.adapter.upDateMsg(recalled);
                // Uses the count taken before removal as the index of the last row.
                FriendChatActivity.mMsgListView.setSelection(count - 1);
        }
    }
    //更新topic
    private void updateGroupTopic(ChatInfo chatInfo) {
        // Runs only when the group chat is closed or is showing a different topic, because an open
        // topic already got the reply directly. It locates the team in DataManger.workGroups and
        // records its position, id and topic on the shared entity. If no team matches, the entity
        // keeps whatever values it already held.
        if (!MyUtils.isActivityRunning(YangService.this.getApplicationContext(), GroupChatActivity.class.getName())||(MyUtils.isActivityRunning(YangService.this.getApplicationContext(), GroupChatActivity.class.getName())&&!GroupChatActivity.messageid.equals(chatInfo.getBbsid()))) {
            for (int i = 0; i < DataManger.workGroups.size(); i++) {
                if (DataManger.workGroups.get(i).getTeaid().equals(chatInfo.getTeamid())) {
                    entity.setType(true);//更新
                    entity.setPostion(i);
                    entity.setText(chatInfo.getTeamid());
                    entity.setUserid(chatInfo.getBbsid());
                    break;
                }
            }
            // 进入其他界面更新数据
            if (DataManger.groupentity != null&&DataManger.groupentity.getTeaid()!=null&&DataManger.groupentity.getTeaid().equals(chatInfo.getTeamid())) {
                // When the cached group detail is the same team, the matching topic's counter goes
                // up by one, so other screens show the new reply count.
                for (int i = 0; i < DataManger.groupentity.getBBSList().size(); i++) {
                    BBSEntity bbsEntity = DataManger.groupentity.getBBSList().get(i);
                    if (bbsEntity.getBbsid().equals(chatInfo.getBbsid())) {
                        bbsEntity.setNum(bbsEntity.getNum() + 1);
                        break;
                    }
                }
            }
            // Posted even when no work group matched, carrying the entity's earlier position and
            // ids.
            EventBus.getDefault().post(entity);
        }
    }
    /**
     * The request code is the notification id (the action), so each notification keeps its own
     * action and teamid. The flags parameter is not used.
     */
    public PendingIntent getDefalutIntent(int flags, ChatInfo info ,Integer action) {
        // With FLAG_UPDATE_CURRENT, a later notification for the same action replaces the extras
        // of the existing PendingIntent, so tapping it uses the latest teamid.
        return PendingIntent.getBroadcast(this, action, getActionIntent(info,action), PendingIntent.FLAG_UPDATE_CURRENT);
    }
    /**
     * Builds the broadcast intent for NextBroadcastReceiver. For actions 8 and 21 the info must be
     * non-null, which holds for every call in this service.
     */
    private Intent getActionIntent(ChatInfo info,Integer action){
        Intent intent = new Intent(this, NextBroadcastReceiver.class);
        intent.putExtra("action", action);//点击事件
        if (action==8||action==21) {
            intent.putExtra("teamid", info.getTeamid());//仅仅作用于群组聊天
        }
        return intent;
    }
    /**
     * Defaults mask chosen on each shownot call and applied to the shared builder.
     */
    int NotifiMode;
    /**
     * Time of the last notification, shared by all actions and used for the 3000 ms quiet window.
     */
    long beforeTime = 0;
    /**
     * One builder reused for every notification. Each call sets all of its fields again, so
     * nothing from the previous notification carries over.
     */
    NotificationCompat.Builder mBuilder;
    /**
     * Static so clearAllNotify can reach it without an instance. It is null before the first start
     * command and after onDestroy.
     */
    private static NotificationManager mNotificationManage;
    /**
     * Static badge counter that only onEventMainThread increases.
     */
    public  static int badgeCount = 0;
    private String userid;
    /**
     * The action doubles as the notification id and the PendingIntent request code, so each action
     * has at most one notification showing.
     */
    private void shownot(String title, String info, String notitext, Integer action,ChatInfo chatInfo) {
        // Posts when UserThisSet.getPush returns false for this user. Mentions (action 21) are
        // always posted, whatever that setting is.
        if (!UserThisSet.getPush(this.getApplicationContext(), userid)||action==21) {
            boolean isSound = UserThisSet.getPushAudioSet(this.getApplicationContext(), userid);
            boolean isShock = UserThisSet.getPushShockSet(this.getApplicationContext(), userid);
            // When both settings are on, the mask is always DEFAULT_LIGHTS; only the other three
            // combinations use the 3000 ms window.
            if (isSound && isShock) {
                NotifiMode = Notification.DEFAULT_LIGHTS;
            } else if (isSound && !isShock) {
                // Within 3000 ms of the previous notification, the defaults drop to
                // Notification.DEFAULT_LIGHTS. A burst of messages then blinks only and does not
                // repeat sound or vibration.
                if (System.currentTimeMillis() - beforeTime < 3000) {
                    NotifiMode = Notification.DEFAULT_LIGHTS;
                } else {
                    NotifiMode = Notification.DEFAULT_VIBRATE;
                }
            } else if (!isSound && isShock) {
                // Example: if the previous notification was 1200 ms ago, 1200 < 3000 and the mask
                // becomes DEFAULT_LIGHTS; at 3500 ms the mask becomes DEFAULT_SOUND.
                if (System.currentTimeMillis() - beforeTime < 3000) {
                    NotifiMode = Notification.DEFAULT_LIGHTS;
                } else {
                    NotifiMode = Notification.DEFAULT_SOUND;
                }
            } else if (!isSound && !isShock) {
                if (System.currentTimeMillis() - beforeTime < 3000) {
                    NotifiMode = Notification.DEFAULT_LIGHTS;
                } else {
                    NotifiMode = Notification.DEFAULT_ALL;
                }
            }

            // Mentions override every earlier choice and use all defaults.
            if (action==21){
                NotifiMode = Notification.DEFAULT_ALL;
            }
            // Recorded before notify, so the next call measures its 3000 ms window from this
            // notification.
            beforeTime = System.currentTimeMillis();
            mBuilder.setContentTitle(title)
                    .setContentText(notitext)
                    .setContentIntent(getDefalutIntent(Notification.FLAG_AUTO_CANCEL,chatInfo,action))
                    .setTicker(info)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setDefaults(NotifiMode)
                    .setSmallIcon(R.drawable.logo_work);
            // "[有人@你]" is 6 characters, so the span from 0 to 6 colours exactly that prefix red
            // and leaves notitext in the normal colour.
            if (action==21) {
                mBuilder.setContentText( MyUtils.setTextViewColor("[有人@你]"+notitext,0,6, Color.RED));
            }
            // Reusing the action as the id replaces any earlier notification for the same action.
            mNotificationManage.notify(action,  mBuilder.build());
        }
    }

    /**
     * Needs onStartCommand to have run; until then, and after onDestroy, the manager field is
     * null.
     */
    public void clearNotify(int notifyId) {
        mNotificationManage.cancel(notifyId);
    }

    /**
     * Guarded against null, so it can be called before the first start command or after onDestroy.
     */
    public static void clearAllNotify() {
        if (mNotificationManage!=null){
            mNotificationManage.cancelAll();}
    }



    /**
     * Receives the result of reportDevice (tag 0); the response is not used.
     */
    @Override
    public void postCallBack(String jsonStr, int tag) {

    }
}
