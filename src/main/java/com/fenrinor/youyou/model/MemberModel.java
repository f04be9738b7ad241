package com.fenrinor.youyou.model;

import java.io.Serializable;

/**
 * user_id is an int in the table but held here as a string.
 */
public class MemberModel implements Serializable {
   /* user_id	int	否	群成员id
    head_url	string	否	群成员头像*/
   public String user_id;
    public String headUrl;
}
