/*
 * Carries one notice or message from the server, plus two local fields the client sets for
 * display, and tracks read state through has_read. It is Serializable, so CacheHelper can write it
 * to disk.
 */
package com.lanrenia.sdk.net.bean;

import java.io.Serializable;

/**
 * A notice or message (/operate/notice, /operate/userNotice, /operate/messageList,
 * /operate/messageDetail). Times are shown as sent.
 */
public class BulletinBean implements Serializable {
    private String msg_id;
    private String title;
    private String content;//HTML
    private String sendtime;
    private String sender;
    private String tid_img;//image url or ""
    private String url;
    private String has_read;//"1" = read
    /** Local: 1 for the launch bulletin, 2 for the login notice. */
    public int BulletinType;
    /** Local: position of a launch bulletin in its list. */
    public int count;

    public String getMsg_id() {
        return msg_id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSendtime() {
        return sendtime;
    }

    public String getSender() {
        return sender;
    }

    public String getTid_img() {
        return tid_img;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Any value other than "1" makes the item count as unread again.
     */
    public void setHas_read(String has_read) {
        this.has_read = has_read;
    }

    /**
     * True while the item is still unread (the red dot / ticker shows); reading sets has_read to "1".
     */
    public boolean isUnread() {
        // Comparing from the constant side makes a null has_read count as unread, so an item sent
        // without the field starts unread.
        return !"1".equals(has_read);
    }
}
