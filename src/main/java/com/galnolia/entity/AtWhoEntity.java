/*
 * Model row for the table "atwhoentity" describing one @-mention in a chat or post. Only userid,
 * text, teamid and bbsid carry @Column mappings; action, isRepetition, atWho and atUserId have no
 * mapping and live on the object. ChatInfo holds a list of these in atWhoEntityList. All methods
 * are plain accessors with no checks, so null values pass through unchanged.
 */
package com.galnolia.entity;

import com.tandong.sa.sql.Model;
import com.tandong.sa.sql.annotation.Column;
import com.tandong.sa.sql.annotation.Table;

@Table(name = "atwhoentity")
public class AtWhoEntity extends Model {
    /**
     * @对话的id
     **/
    @Column(name = "userid")
    private String userid;

    /**
     * 是否已读过
     **/
    private boolean action;

    /**
     * @判定是否重复消息
     **/
    private boolean isRepetition;

    /**
     * @聊天的内容
     **/
    @Column(name = "text")
    private String text;
    /**
     * @群聊id
     **/
    @Column(name = "teamid")
    private String teamid;

    /**
     * @第二人称名字
     **/
    private String atWho;

    /**
     * @At接受者id
     **/
    private String atUserId;
    /**
     * @bbsid
     **/
    @Column(name = "bbsid")
    private String bbsid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public boolean isAction() {
        return action;
    }

    public void setAction(boolean action) {
        this.action = action;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setTeamid(String teamid) {
        this.teamid = teamid;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getBbsid() {

        return bbsid;
    }

    public String getText() {
        return text;
    }

    public String getTeamid() {
        return teamid;
    }

    public String getAtWho() {
        return atWho;
    }

    public void setAtWho(String atWho) {
        this.atWho = atWho;
    }

    public String getAtUserId() {
        return atUserId;
    }

    public void setAtUserId(String atUserId) {
        this.atUserId = atUserId;
    }

    /**
     * The getter is isRepetition() while the setter is setIsRepetition(), so the two names do not
     * form a matching bean pair.
     */
    public boolean isRepetition() {
        return isRepetition;
    }

    public void setIsRepetition(boolean isRepetition) {
        this.isRepetition = isRepetition;
    }
}
