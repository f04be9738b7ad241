/*
 * Serializable BaseModel record holding a user id, creation time, nickname and avatar, all
 * strings.
 */
package com.fenrinor.youyou.model;

public class AgreeModel extends BaseModel {
   /* "user_id":"'21'",
            "create_at":"",
            "nickname":"",
            "avatar":""*/

    public String user_id;
    public String create_at;
    public String nickname;
    public String avatar;
}
