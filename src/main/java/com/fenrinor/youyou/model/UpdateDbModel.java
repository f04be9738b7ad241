package com.fenrinor.youyou.model;

import java.io.Serializable;

/**
 * id, known_time and status for one row, all held as strings.
 */
public class UpdateDbModel implements Serializable {
    /*{'id': d.id,
                    known_time': d.known_time},
           'status':  d.status}*/
    public String id;
    public  String known_time;
    public  String status;
}
