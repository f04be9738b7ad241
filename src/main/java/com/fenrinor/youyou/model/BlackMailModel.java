/*
 * Serializable record of a black id, friend id, nickname and avatar; the sample's numeric ids are
 * held here as strings.
 */
package com.fenrinor.youyou.model;

import java.io.Serializable;

public class BlackMailModel implements Serializable {
    /*"black_id":15,
            "friend_id":2,
            "nickname":"",
            "avatar":""}*/
    public String black_id;
    public String friend_id;
    public String nickname;
    public String avatar;
}
