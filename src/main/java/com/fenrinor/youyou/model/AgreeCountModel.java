/*
 * Serializable holder of seven counters kept as strings: overall totals, plus year and month
 * figures for ori and res. The sample above shows them as numbers.
 */
package com.fenrinor.youyou.model;

import java.io.Serializable;

public class AgreeCountModel implements Serializable {
    /*   "total_ori":10,
            "total_res":20,
            "total_agree":30,
            "ori_year":10,
            "res_year":10,
            "ori_month":10,
            "res_month":20*/
    public String total_ori;
    public String total_res;
    public String total_agree;
    public String ori_year;
    public String res_year;
    public String ori_month;
    public String res_month;
}
