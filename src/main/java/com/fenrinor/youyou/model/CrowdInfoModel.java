package com.fenrinor.youyou.model;

import java.io.Serializable;

/**
 * Flags are the strings "0" and "1", not booleans, so compare them as text. deadline is the
 * burn-after-reading time.
 */
public class CrowdInfoModel implements Serializable {
    /*"group_name":"我的团队",
            "name_in_group":"大大",
            "owner":'24',//是否群主
            "no_disturb_flag":"0",//是否一键关闭 0否 1-是
            "top_flag":"0",//是否置顶 0-否 1是
            "free_invite_flag":"1",//免费邀约
            "announce":"你好",//公告
            "avatar_in_group":"",//在群里展示的头像
            "is_owner":"1",//是否是群主 0-不是 1-是
            "is_burn":"1",//是否打开阅后即焚 0-不是 1-是
            "deadline":"2"//阅后即焚时间*/
    public String group_id;
    public String group_name;
    public String name_in_group;
    public String owner;
    public String no_disturb_flag;
    public String top_flag;
    public String free_invite_flag;
    public String announce;
    public String avatar_in_group;
    public String is_owner;
    public String is_burn;
    public String deadline;

}
