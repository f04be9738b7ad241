package com.fenrinor.youyou.model;

import java.io.Serializable;

/**
 * The newest version the server offers: its number, what changed and where the APK is.
 */
public class VerSionModel implements Serializable {
    public String version_no;
    public String desc;
    public String path;
}
