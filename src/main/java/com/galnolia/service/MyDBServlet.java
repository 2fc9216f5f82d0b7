/*
 * Wraps ActiveAndroid queries over the local ChatInfo, MessageCache and AtWhoEntity tables as
 * static helpers. Reads use Select, and writes use Delete and Update builders from the private
 * select(), delete() and update() factories at the bottom. Each call starts a fresh builder, so no
 * query state carries from one call to the next. Paged reads return 20 rows per page, newest first
 * by realtime, and batch saves run inside one ActiveAndroid transaction. Several helpers splice a
 * caller-supplied column name into the where clause and bind only the value as a parameter.
 */
package com.galnolia.service;

import com.galnolia.entity.AtWhoEntity;
import com.galnolia.entity.ChatInfo;
import com.galnolia.entity.MessageCache;
import com.tandong.sa.sql.ActiveAndroid;
import com.tandong.sa.sql.query.Delete;
import com.tandong.sa.sql.query.Select;
import com.tandong.sa.sql.query.Update;

import java.io.File;
import java.util.List;

/**
 * description: 本地数据库聊天数据处理
 */
public class MyDBServlet {

    /**
     * saveChat
     *
     * description: 保存聊天对象
     */
    public static boolean saveChat(ChatInfo chatInfo) {
        // Persistence is left to the entity's own save(); the boolean returned is a constant, not
        // the save result.
        chatInfo.save();
        return false;
    }

    /**
     * getCount
     *
     * description: 获取聊天记录数量
     */
    private static int getCount() {

        // Counts every ChatInfo row, with no filter applied.
        return new Select().all().from(ChatInfo.class).count();
    }

    /**
     * getQueryCount
     *
     * description: 获取指定群组或者好友的聊天记录数量
     */
    private static int getQueryCount(String name, String data) {

        // The column name is concatenated into the SQL text and only data is bound to the
        // placeholder, so name must be a real column; for example "touser" gives "touser=?".
        return new Select().all().from(ChatInfo.class).where(name + "=?", data).count();
    }

    /**
     * queryList
     *
     * description: 根据群Id获取聊天数据列表
     */
    private static List<ChatInfo> queryList(String name, String data, Integer number) {
        // Pages are zero-based at 20 rows each: number 2 gives offset 40, so rows 41 to 60 in
        // descending realtime order. A null number throws NullPointerException when it is unboxed.
        return new Select().all().from(ChatInfo.class).where(name + "=?", data).orderBy("realtime desc").offset(number * 20).limit(20).execute();
    }

    /**
     * queryList
     * 根据好友或者朋友圈id获取未完成的聊天数据列表
     */
    public static List<ChatInfo> queryList(String name, String data) {
        // Keeps only rows whose finish value is below 1, returned in the table's default order.
        return new Select().from(ChatInfo.class).where(name + "=?", data).and("finish<1").execute();
    }

    /**
     * queryLists
     * 根据好友或朋友圈id获取聊天数据列表
     */
    public static List<ChatInfo> queryLists(String tourl, String userId) {
        List<ChatInfo> list = null;
        try {
            // Matches one direction only, touser and userid exactly as given, on unfinished rows,
            // oldest first. Any exception is swallowed, so a failed query yields null rather than
            // an empty list.
            list = new Select().all().from(ChatInfo.class).where("touser=?", tourl).and("userid=?", userId).and("finish<1").orderBy("realtime").execute();
        } catch (Exception ex) {
        }
        return list;
    }

    /**
     * queryLists
     * <p/>
     * description: 根据好友或者朋友圈id获取聊天数据
     */
    private static List<ChatInfo> queryLists(String tourl, String userId, Integer number) {
        // ActiveAndroid joins the clauses in order as touser=? AND userid=? OR touser=? AND
        // userid=?. SQL binds AND tighter than OR, so this reads as (tourl to userId) or (userId
        // to tourl). Pages hold 20 rows, newest first; number 1 gives offset 20.
        return new Select().all().from(ChatInfo.class).where("touser=?", tourl).and("userid=?", userId).or("touser=?", userId).and("userid=?", tourl).orderBy("realtime desc").offset(number * 20).limit(20).execute();
    }

    /**
     * isFrendUAudioUnread
     * <p/>
     * description: 查询是否含有该好友音频未读
     */
    public static boolean isFrendUAudioUnread(String tourl, String repylId, Integer audioType) {
        // True as soon as one row matches all three columns. deleleFrendAudioUnread removes rows
        // with the same filter, after which this returns false.
        return new Select().from(ChatInfo.class).where("touser=?", tourl).and("talid=?", repylId).and("typeid=?", audioType).exists();
    }

    /**
     * isBbsUAudioUnread
     * <p/>
     * description: 查询朋友圈音频未读
     */
    public static boolean isBbsUAudioUnread(String tourl, String repylId, Integer audioType) {
        // The same check keyed on bbsid and repid instead, paired with deleleBBsAudioUnread.
        return new Select().from(ChatInfo.class).where("bbsid=?", tourl).and("repid=?", repylId).and("typeid=?", audioType).exists();
    }

    /**
     * deleleFrendAudioUnread
     * <p/>
     * description: 删除未读语音
     */
    public static void deleleFrendAudioUnread(String tourl, String repylId, Integer audioType) {
        // Removes every row matching the triple that isFrendUAudioUnread tests.
        delete().from(ChatInfo.class).where("touser=?", tourl).and("talid=?", repylId).and("typeid=?", audioType).execute();
    }

    /**
     * deleleBBsAudioUnread
     * <p/>
     * description: 删除朋友圈未读
     */
    public static void deleleBBsAudioUnread(String tourl, String repylId, Integer audioType) {
        delete().from(ChatInfo.class).where("bbsid=?", tourl).and("repid=?", repylId).and("typeid=?", audioType).execute();
    }

    /**
     * testUpdateSet
     * <p/>
     * description: 对数据库进行修改操作
     */
    private static boolean testUpdateSet(String Coumn, Object name, String donCoumn, String don) {
        // Changes ChatInfo only. Both column names go into the SQL text and both values are bound.
        // Every row whose donCoumn equals don is changed, and true is returned without checking
        // how many rows were affected.
        update().set(Coumn + "=?", name).where(donCoumn + "=?", don).execute();
        return true;
    }

    /**
     * getCache
     * <p/>
     * description: 获取聊天图片缓存
     */
    public static String getCache(String chatInfoIId, String textKey) {
        // executeSingle returns the first row with this chatInfoId and textKey pair, or null if
        // none exists.
        MessageCache messageCache = select().from(MessageCache.class).where("chatInfoId=?", chatInfoIId).and("textKey=?", textKey).executeSingle();

        // A cached path counts only while its file still exists on disk. A deleted image makes
        // this a miss even though the row remains.
        boolean exists = messageCache != null && messageCache.getUrl() != null && !messageCache.getUrl().isEmpty() && new File(messageCache.getUrl()).exists();

        return exists ? messageCache.getUrl() : null;
    }

    /**
     * saveMessageCacheInfo
     * <p/>
     * description: 保存聊天图片及描述
     */
    public static void saveMessageCacheInfo(String chatInfoIId, String textKey, String messageThumbnail) {
        // Always inserts a new row and never replaces an earlier entry for the same pair. getCache
        // then returns whichever row executeSingle finds first.
        MessageCache messageCache = new MessageCache();
        messageCache.setChatInfoId(chatInfoIId);
        messageCache.setTextKey(textKey);
        messageCache.setUrl(messageThumbnail);
        messageCache.save();
    }

    /**
     * addListChatInfo
     * <p/>
     * description: 批量添加数据
     */
    private static void addListChatInfo(List<ChatInfo> list, String name) {

        // One transaction wraps all the saves so they commit together. If any save throws,
        // setTransactionSuccessful is skipped and endTransaction in finally rolls everything back.
        ActiveAndroid.beginTransaction();
        try {
            // Walks from the last element to the first, so for a list of 3 the save order is index
            // 2, 1, 0.
            for (int i = list.size() - 1; i >= 0; i--) {
                list.get(i).save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Same reversed, single-transaction batch save as the two-argument version.
     */
    private static boolean addListChatInfo(List<ChatInfo> list) {

        ActiveAndroid.beginTransaction();
        try {
            for (int i = list.size() - 1; i >= 0; i--) {
                list.get(i).save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
            return true;
        }
    }

    /*
     * AtWho 查询相关方法
     */

    /**
     * description: 查询
     */
    public static boolean getAtWho(String bbsId, String userId) {
        // Null ids return false before any query runs.
        if (bbsId == null || userId == null) {
            return false;
        }

        AtWhoEntity atWhoEntity = select().from(AtWhoEntity.class).where("bbsid=?", bbsId).and("userid=?", userId).executeSingle();

        // A matching row whose bbsid is empty is still treated as absent.
        return atWhoEntity != null && !atWhoEntity.getBbsid().equals("");
    }

    public static void deleteAtWho(String bbsId) {
        // Removes every AtWhoEntity row for this bbsId, whatever its userid, so getAtWho
        // afterwards returns false for every user of that id.
        new Delete().from(AtWhoEntity.class).where("bbsid = ?", bbsId).execute();
    }

    /**
     * deleteTable
     * <p/>
     * description: 批量删除聊天数据
     */
    public static void deleteTable() {
        // Deletes every ChatInfo row; MessageCache and AtWhoEntity rows are left untouched.
        delete().from(ChatInfo.class).execute();
    }

    //**********************************************内部基础查询方法***************************************************//

    /**
     * delete
     * <p/>
     * description: 查询指定单条数据
     */
    private static ChatInfo delete(String repylId) {
        // Only reads: returns the first ChatInfo whose repid matches, or null. Nothing is deleted.
        return select().from(ChatInfo.class).where("repid=?", repylId).executeSingle();
    }

    /**
     * delete
     * <p/>
     * description: 删除数据
     */
    public static void delete(Long id) {
        // Targets a single row by ActiveAndroid's primary key column Id.
        delete().from(ChatInfo.class).where("Id=?", id).execute();
    }

    /**
     * update
     * <p/>
     * description: 更新
     */
    private static Update update() {
        // Each call returns a new Update bound to ChatInfo, so set and where chains are never
        // shared between callers.
        return new Update(ChatInfo.class);
    }

    /**
     * delete
     * <p/>
     * description: 批量删除
     */
    private static Delete delete() {
        return new Delete();
    }

    /**
     * select
     * <p/>
     * description: 查询
     */
    private static Select select() {
        return new Select();
    }
}
