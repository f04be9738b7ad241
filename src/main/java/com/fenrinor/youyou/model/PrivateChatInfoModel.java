/*
 * Serializable holder of nickname and avatar url for both the current user and the other side of a
 * private chat.
 */
package com.fenrinor.youyou.model;

import java.io.Serializable;

public class PrivateChatInfoModel implements Serializable {
    /*  "user_nickname":"",//自己的昵称，如果已经是好友，返回
    "user_avatar":"",//自己的头像url
            "friend_nickname":"",//对方昵称，如果已经是好友，返回
            "friend_avatar":""//对方头像url*/
    public String user_nickname;
    public String user_avatar;
    public String friend_nickname;
    public String friend_avatar;

}
