/*
 * Serializable holder of user id, photo id and url, all strings, though the sample shows numeric
 * ids.
 */
package com.fenrinor.youyou.model;

import java.io.Serializable;

public class AlbumModel implements Serializable {
    /*"user_id":8,
            "photo_id":10,
            "url":""*/
    public String user_id;
    public String photo_id;
    public String url;

}
