/*
 * Serializable feed-item record that mixes author, comment and reply fields. Only type and
 * visibility are ints; every other field is a String.
 */
package com.fenrinor.youyou.model;

import java.io.Serializable;

public class OriginalModel implements Serializable {
    public String detail_id;
    public String author_nickname;
    public String publish_id;
    /**
     * If never assigned, type and visibility read 0. That is a listed type value, but not a listed
     * visibility.
     */
    public int type;//对应0,1,2,3,4
    public String  id;
    public int  visibility;//1-公开，2-黑名单
    public String title;
    public String user_id;//用户自己的id
    public String author_avatar;
    public String create_at;
    public String burn_icon;
    public String burn_time;
    public String nickname;//作者昵称
    public String author;
    public String pic;
    public String replier;
    public String video;//or advertisement content
    public String audio;
    public String re_nickname;
    public String comment_id;
    public String commenter;
    public String comment_text;//or advertisement photo
    public String is_reply;
    public String re_avatar;
    public String commenter_avatar;
    public String commenter_nickname;
}
