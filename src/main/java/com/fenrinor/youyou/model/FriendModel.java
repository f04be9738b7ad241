/*
 * Serializable friend record holding user and friend names, avatars, a status, flags and a list of
 * GroupModel entries. compareTo orders records by the first char of util.getFirstChar applied to
 * each friend_nickname.
 */
package com.fenrinor.youyou.model;

import com.fenrinor.youyou.utils.util;

import java.io.Serializable;
import java.util.List;

public class FriendModel implements Serializable,Comparable<FriendModel> {
   /* "user_id":"",
            "user_nickname":"",
            "user_avatar":"",
            "friend_id":"",
            "friend_nickname":"",
            "friend_avatar":"",
            "mobile":"",
            "create_at":"",
            "status":"",//好友再关系 0-申请，1-好友，2-黑名单,5-删除好友
            "is_black":"",//是否在黑名单中
            "source":"",//添加方式 1-扫二维码，2-手机联系人未注册，3-手机联系人已注册，4-附近的人，5-通过id
            "group":""*/
    public String user_id;
    public String user_nickname;
    public String user_avatar;
    public String friend_id;
    public String friend_nickname;
    public String friend_avatar;
    public String mobile;
    public String create_at;
    public String status;
    public String is_black;
    public String source;
    public String avatar;
    public String nickname;
    /**
     * Groups this friend belongs to, each a GroupModel.
     */
    public List<GroupModel> groups;
    /**
     * Returns the difference of two char values: negative, zero or positive. Two nicknames with
     * the same leading char compare equal even when the rest of the names differ.
     */
    @Override
    public int compareTo(FriendModel another) {
        return util.getFirstChar(friend_nickname).charAt(0) - util.getFirstChar(another.friend_nickname).charAt(0);
    }
}
