package com.fenrinor.youyou.model;

import java.io.Serializable;

/**
 * A count of new notices with the avatar of the latest one.
 */
public class updateCountModel implements Serializable {
    public String count;
    public String avatar;
}
