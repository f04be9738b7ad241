/*
 * Serializable nearby-user record: id, avatar, nickname, city, district, gender and distance, all
 * strings.
 */
package com.fenrinor.youyou.model;

import java.io.Serializable;

public class MomentModel implements Serializable {
   /* "user_id":20,
            "province_name":"重庆市",
            "city_name":"重庆市",
            "district":"江北区"*/
   public String user_id;
    public String avatar;
    public String nickname;
    public String city_name;
    public String district;
    public String gender;
    public String distance;
}
