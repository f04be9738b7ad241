package com.fenrinor.youyou.model;

import java.io.Serializable;

/**
 * Fields the owner set hidden all come back empty. is_relation: 0 unknown, 1 friend, 2 stranger, 3
 * specified person.
 */
public class OtherInfoModel implements Serializable {
 /*   "user_id":"21",//性别 0:没填写 1：男 2：女
            "city_name":"广州市",//若设置了隐藏，所有都取不到
            "province_name":"广州市",
            "district":"广州市",
            "is_agree":"0",//是否关注他，0 for0，1 for 1
            "is_black":"0",//是否被拉黑，0 for 0，1 for1
            "is_relation":"0",//是否互为好友，0 for 不详，1 好友，2 陌生人，3 指定人
            "uuid":"", 指定好友的UUID
            "specify_name_uuid":"", 指定好友显示真实名字的UUID
            "about_num":[34, 47],会返回出生年间和亲密度等级
            "access_contacts":"", 允许自己通讯录中的手机号的人搜到我
            "show_subscribed": "",取消单项关注后，原来关注过我的人可以搜到我
            "show_visit": "false",他人能否查看访客
            "public_last_3": "false":公开最近3条动态
            "avatar": "url",
            "nickname": "昵称",
            "gender": "性别",
            "birthday": "生日",
            "mobile": "号码",
            "company": "公司",
            "hobby": "爱好",
            "district": "区域",
            "occupation": "职位",
            "email": "邮箱",
            "school": "学校",
            "signature": "签名",
            "hometown": "家乡",*/
    public String city_name;
    public String province_name;
    public String district;
    public String is_agree;
    public String is_black;
    public String is_relation;
    public String uuid;
    public String specify_name_uuid;
    public String about_num;
    public String access_contacts;
    public String show_subscribed;
    /**
     * public_last_3 is the only int switch here, 1 on and 0 off as in PrivacyModel. The other
     * switches are strings.
     */
    public int public_last_3;
    public String avatar;
    public String nickname;
    public String birthday;
    public String gender;
    public String mobile;
    public String company;
    public String hobby;
    public String occupation;
    public String email;
    public String school;
    public String signature;
    public String hometown;
    public String set_occupation;
    public String set_school;
    public String set_hobby;
    public String set_email;
    public String set_album;
    public String set_birthday;
    public String set_company;
    public String set_hometown;

}
