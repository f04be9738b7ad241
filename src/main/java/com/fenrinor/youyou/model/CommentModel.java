package com.fenrinor.youyou.model;

/**
 * Serializable through BaseModel, and a list element of UpdateModel and UpdateDetailsModel.
 */
public class CommentModel extends  BaseModel {

    /*        "user_id":"",
            "comment_nickname":"",
            "pid":"",
            "comment_id":"",
            "state":"",
            "text":"",
            "show_color":"",
            "reply_nickname":"",
            "reply_color":"",
            "reply_id":"",
            "visibility":"",
            "burn_icon":"",
            "burn_time":"",
            "pic":"",
            "video":"",
            "audio":"",
            "is_black":"",
            "create_at":""*/

    public String user_id;
    public String comment_nickname;
    public String pid;
    public String comment_id;
   /**
    * state is an int (1 unread, 2 read), while the other flags here are strings.
    */
   public int state;//1-未读，2已读
    public String text;
    public String show_color;
    public String reply_nickname;
    public String reply_color;
    public String reply_id;
    public String visibility;//评论权限 1-公开，2-黑名单，3-指定人
    public String burn_icon;
  // "burn_icon":"",//0-无动画，1-彩色，2-黑白

    public String burn_time;
    public String pic;
    public String video;
    public String audio;
    public String create_at;
    public String publish_id;//如果是匿名则为2


}
