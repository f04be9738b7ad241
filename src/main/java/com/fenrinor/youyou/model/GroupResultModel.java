/*
 * Serializable record of a user's membership in one group. It holds the group's id, name and
 * avatar, plus the name and avatar the user shows inside that group.
 */
package com.fenrinor.youyou.model;

import java.io.Serializable;

public class GroupResultModel implements Serializable {
   /*     "user_id":"24",
            "avatar_in_group":"",//在群里头像
            "group_name":"自娱自乐",
            "name_in_group":"大帅哥",//在群里名字
            "is_owner":"0",//是否是群主 0-不是 1-是
            "is_burn":"1",//是否打开阅后即焚 0-不是 1-是
            "group_id":"399",
            "create_at":"1476935439",//用来计算阅后即焚倒计时
            "group_avatar":""*/
   public  String user_id;
    public  String avatar_in_group;
    public  String group_name;
    public  String name_in_group;
    /**
     * is_owner and is_burn hold "0" or "1" as strings, so they must be compared as text, not read
     * as booleans.
     */
    public  String is_owner;
    public  String is_burn;
    public  String group_id;
    public  String create_at;
    public  String group_avatar;
}
