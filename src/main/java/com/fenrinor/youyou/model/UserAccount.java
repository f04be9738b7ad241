/*
 * Serializable account record: ids, mobile, email, nickname, avatar, state, token and background,
 * all strings.
 */
package com.fenrinor.youyou.model;

import java.io.Serializable;

public class UserAccount implements Serializable {
    public String user_id;
    public String uuid;
    public String mobile;
    public String nickname;
    public String avatar;
    public String email;
    public String state;
    public String token;
    public String background;



}
