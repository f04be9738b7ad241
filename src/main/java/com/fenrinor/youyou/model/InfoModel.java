package com.fenrinor.youyou.model;

import java.io.Serializable;

/**
 * The set_* flags are strings although the table lists them as bools. set_album defaults to false,
 * and the others default to true.
 */
public class InfoModel implements Serializable {
    /*0 user_id	(int)用户id
            mobile	(str)手机号
            invite_code	(str)邀请码
            nickname	(str)昵称
            gender	(int)0：未设置  1：男  2：女
            avatar	(str)头像图片url
            create_at	(int)创建时间戳
            birthday	(str)生日
            hobby	(str)爱好
            company	(str)公司
            city	(str)市 字典id
            district	(str)区 字典id
            occupation	(str)职位
            email	(str)邮箱
            school	(str)学校
            signature	(str)个性签名
            set_album	(bool)	是否能够设置键小屋下的相册，默认是false
            set_birthday	(bool)	是否能够设置隐藏生日，默认是true
            set_company	(bool)	是否能够设置隐藏公司，默认是true
            set_hobby	(bool)	是否能够设置隐藏爱好，默认是true
            set_hometown	(bool)	是否能够设置隐藏家乡，默认是true
            set_occupation	(bool)	是否能够设置隐藏职位，默认是true
            set_email	(bool)	是否能够设置隐藏邮箱，默认是true
            set_school	(bool)	是否能够设置隐藏学校，默认是true*/
    public String set_occupation;
    public String set_school;
    /**
     * hometown, province_name and city_name are missing from the table but are held here.
     */
    public String hometown;
    public String set_hometown;
    public String province_name;
    public String set_email;
    public String set_album;
    public String set_company;
    public String signature;
    public String set_birthday;
    public String city_name;
    public String district;
    public String email;
    public String occupation;
    public String school;
    public String set_hobby;
    /**
     * gender: "0" not set, "1" male, "2" female.
     */
    public String gender;
    public String company;
    public String birthday;
    public String avatar;
    public String nickname;
    public String hobby;

}
