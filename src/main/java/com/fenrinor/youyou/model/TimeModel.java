package com.fenrinor.youyou.model;

import java.io.Serializable;

/**
 * mName is required. time is optional and is 0 when unset.
 */
public class TimeModel implements Serializable {
   /* name   String  无
    time   int    可选*/
   public   String mName;
   public  int time;
}
