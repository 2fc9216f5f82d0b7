/*
 * Model row for the table "MessageCache" with three string columns (textKey, url and chatInfoId)
 * and only plain accessors. The chat message is linked by an id string rather than by holding a
 * ChatInfo object.
 */
package com.galnolia.entity;

import com.tandong.sa.sql.Model;
import com.tandong.sa.sql.annotation.Column;
import com.tandong.sa.sql.annotation.Table;

@Table(name = "MessageCache")
public class MessageCache extends Model {
    @Column(name = "textKey")
    private String textKey;
    @Column(name = "url")
    private String url;
    @Column(name = "chatInfoId")
    private String chatInfoId;

    public String getTextKey() {
        return textKey;
    }

    public void setTextKey(String textKey) {
        this.textKey = textKey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getChatInfoId() {
        return chatInfoId;
    }

    public void setChatInfoId(String chatInfoId) {
        this.chatInfoId = chatInfoId;
    }
}
