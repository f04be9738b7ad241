/*
 * Serializable request holder of a friend id and three flag strings, which the sample shows as the
 * text "true".
 */
package com.fenrinor.youyou.model;

import java.io.Serializable;

public class FriendSetStatusModel implements Serializable {
  /*  "friend_id":12,
            "is_want":"true",
            "is_let":"true" 无此行is_black 则不起效果
            "is_black":"true"*/
    public  String friend_id;
    public  String is_want;
    public  String is_let;
    public  String is_black;
}
