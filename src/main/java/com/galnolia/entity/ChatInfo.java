/*
 * Model row for the table "chatInfo" describing one chat message. typeid holds one of the
 * MESSAGE_TYPE_* codes: text, image, video, voice, file or animated emoji, plus -1 for a withdrawn
 * message. Mapped columns sit beside fields with no @Column, such as retracement, textGif,
 * position, app, team, isWhoSend, dept and atWhoEntityList. It also holds two transient view
 * references (a MyProgressBar and a TextView) so code can update a message's transfer display.
 * Apart from setRetracement, which returns this, the methods are plain accessors.
 */
package com.galnolia.entity;

import android.widget.TextView;

import com.galnolia.view.MyProgressBar;
import com.tandong.sa.sql.Model;
import com.tandong.sa.sql.annotation.Column;
import com.tandong.sa.sql.annotation.Table;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 聊天消息对象。这里梳理了消息类型：文字，图片，语音
 */
@Table(name = "chatInfo")
public class ChatInfo extends Model implements Serializable{
    /**
     * @撤回消息
     **/
    private Integer retracement = -1;

    public String getTextGif() {
        return textGif;
    }

    public void setTextGif(String textGif) {
        this.textGif = textGif;
    }

    /**
     * @动态表情地址
     **/
    private String textGif;
    /**
     * Not column-mapped, and as a boxed Integer it is null until setPosition is called.
     */
    private Integer position;
    /**
     * Defaults to true, so a new ChatInfo counts as received until setComMeg(false) is called.
     */
    @Column(name = "ComMeg")
    private boolean comMeg = true;// 是否为收到的消息
    /**
     * Starts as "" rather than null, so string methods can be called on it before any path is set.
     */
    @Column(name = "filePath")
    private String filePath = "";
    /**
     * mid is the only column declared with index = true, so queries that filter by mid can use
     * that database index.
     */
    @Column(index = true, name = "mid")
    private String mid;//qq,im聊天的id;
    @Column(name = "filename")
    private String filename;//文件名
    private String app;//文件类型
    private String team;//微聊群名//凖备用字段
    /**
     * 讨论组id
     **/
    @Column(name = "teamid")
    private String teamid;
    /**
     * 客服id
     **/
    @Column(name = "talid")
    private String talid;
    @Column(name = "userid")
    private String userid; // 发送者id
    @Column(name = "realname")
    private String realname;

    /**
     * @发给谁
     **/
    @Column(name = "touser")
    private String touser;

    /**
     * @转发id
     **/

    @Column(name = "repid")
    private String repid;
    /**
     * 头像Url
     **/
    @Column(name = "headurl")
    private String headurl;
    /**
     * 聊天消息
     **/
    @Column(name = "text")
    private String text;
    /**
     * 消息类型，取值见 MESSAGE_TYPE_* 常量
     **/
    @Column(name = "typeid")
    private Integer typeid;
    /**
     * Defaults to 1, so a message built without touching this field counts as finished. A transfer
     * still in progress needs an explicit setFinish(0).
     */
    @Column(name = "finish")
    private Integer finish = 1;// 图片是否下载成功,是否正在上传 0 是 1上传成功，-1上传失败
    /**
     * 聊天时间
     **/
    @Column(name = "realtime")
    private Date realtime;
    /**
     * Kept apart from realtime; nothing in this class converts between this String and the Date.
     */
    @Column(name = "addtime")
    private String addtime;
    @Column(name = "size")
    private Long size;
    @Column(name = "time")
    private Integer time;//语音时间长度
    @Column(name = "bbsid")
    private String bbsid;
    private transient MyProgressBar progressBar;//进度条
    private transient TextView fileSize;//文件大小
    @Column(name = "_url")//非本地文件用的URL
    private String url;
    private boolean isWhoSend;//谁发的
    private String dept;
    /**
     * Values for typeid. Codes 0 to 5 match the indexes of DataManger.newstype, so
     * MESSAGE_TYPE_IMG (1) shows as "[图片]".
     */
    public static final int MESSAGE_TYPE_WITHDRAW=-1;/**撤回消息*/
    public static final int MESSAGE_TYPE_TEXT=0;
    public static final int MESSAGE_TYPE_IMG=1;
    public static final int MESSAGE_TYPE_DIVEO=2;
    public static final int MESSAGE_TYPE_RECORD=3;
    public static final int MESSAGE_TYPE_OFFICE=4;
    public static final int MESSAGE_TYPE_GIFEMO=5;

    /**
     * Not column-mapped; null until setAtWhoEntityList is called. The setter stores the caller's
     * list itself.
     */
    private List<AtWhoEntity> atWhoEntityList;
    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public MyProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(MyProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public TextView getFileSize() {
        return fileSize;
    }

    public void setFileSize(TextView fileSize) {
        this.fileSize = fileSize;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getTeamid() {
        return teamid;
    }

    public void setTeamid(String teamid) {
        this.teamid = teamid;
    }

    public String getTalid() {
        return talid;
    }

    public void setTalid(String talid) {
        this.talid = talid;
    }

    public String getUserid()
    {
        return userid;
    }

    public void setUserid(String userid)
    {
        this.userid = userid;
    }

    public String getHeadurl()
    {
        return headurl;
    }

    public void setHeadurl(String headurl)
    {
        this.headurl = headurl;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    /**
     * Boxed, so it is null until set. Comparing it with == against an int MESSAGE_TYPE_* constant
     * unboxes it and throws NullPointerException in that case.
     */
    public Integer getTypeid()
    {
        return typeid;
    }

    public void setTypeid(Integer typeid)
    {
        this.typeid = typeid;
    }

    public String getAddtime()
    {
        return addtime;
    }

    public void setAddtime(String addtime)
    {
        this.addtime = addtime;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setComMeg(boolean comMeg)
    {
        this.comMeg = comMeg;
    }

    public String getRepid() {
        return repid;
    }

    public void setRepid(String repid) {
        this.repid = repid;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public String getApp() {
        return app;
    }

    public String getFilename() {
        return filename;
    }

    public String getTeam() {
        return team;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    /**
     * Boolean getter named getComMeg rather than isComMeg, matching setComMeg.
     */
    public boolean getComMeg()
    {
        return comMeg;
    }


    public Integer getFinish() {
        return finish;
    }

    public void setFinish(Integer finish) {
        this.finish = finish;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getRealtime() {
        return realtime;
    }

    public void setRealtime(Date realtime) {
        this.realtime = realtime;
    }

    public String getTouser() {
        return touser;
    }

    public void setTouser(String touser) {
        this.touser = touser;
    }

    public List<AtWhoEntity> getAtWhoEntityList() {
        return atWhoEntityList;
    }

    public void setAtWhoEntityList(List<AtWhoEntity> atWhoEntityList) {
        this.atWhoEntityList = atWhoEntityList;
    }

    public boolean isWhoSend()
    {
        return isWhoSend;
    }

    public void setIsWhoSend(boolean iswhoSend)
    {
        this.isWhoSend = iswhoSend;
    }

    public Integer getRetracement() {
        return retracement;
    }

    /**
     * The only setter here that returns this, so a call on it can be chained. retracement starts
     * at -1 from its initializer.
     */
    public ChatInfo setRetracement(Integer retracement) {
        this.retracement = retracement;
        return this;
    }
}
