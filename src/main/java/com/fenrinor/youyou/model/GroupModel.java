/*
 * Serializable group record of set id, name, creation time and member count, all held as strings.
 */
package com.fenrinor.youyou.model;

import java.io.Serializable;

public class GroupModel implements Serializable {
   /* "set_id":23,
            "name":"<unknonw>",
            "create_at":"",
            "num_member":"3"*/
    public  String set_id;
    public  String name;
    public  String create_at;
    public  String num_member;
}
