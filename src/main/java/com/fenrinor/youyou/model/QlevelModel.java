/*
 * Serializable holder of three strings: attention total, agree total and intimacy level.
 */
package com.fenrinor.youyou.model;

import java.io.Serializable;

public class QlevelModel implements Serializable {
    /*"attention_sum":"",//共关注
            "agree_sum":"",//共赞
            "level":""//亲密度等级*/

    public String  attention_sum;
    public String  agree_sum;
    public String  level;
}
