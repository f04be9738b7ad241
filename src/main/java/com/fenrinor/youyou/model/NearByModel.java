/*
 * Serializable pair of a user id and a set_nearby flag string.
 */
package com.fenrinor.youyou.model;

import java.io.Serializable;

public class NearByModel implements Serializable {
    /* "user_id":1,
            "set_nearby":"true"*/
    public  String user_id;
    public  String set_nearby;
}
