package com.fenrinor.youyou.model;

import java.io.Serializable;

/**
 * Each switch is 1 for on and 0 for off, and each is optional when sent.
 */
public class PrivacyModel implements Serializable {
    /*show_subscribed int    可选    1：开   0：关
            access_contacts	int	可选    1：开   0：关
            public_last_3	int	可选    1：开   0：关
            specify_name_uuid	int	可选    1：开   0：关*/
    public int show_subscribed;
    public int access_contacts;
    public int public_last_3;
    public int specify_name_uuid;
}
