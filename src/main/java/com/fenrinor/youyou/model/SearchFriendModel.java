package com.fenrinor.youyou.model;

import java.io.Serializable;

/**
 * specify_name_uuid is an int switch, while the other fields stay strings.
 */
public class SearchFriendModel implements Serializable {
   /* mobile（可选）	str	可选
    pre_param（可选）	str	可选
    specify_name_uuid	int	可选*/
    public String pre_param;
    public String friend_id;
    public int specify_name_uuid;
}
