/*
 * Serializable holder of four credential strings, nested inside OssModel as its Credentials field.
 */
package com.fenrinor.youyou.model;

import java.io.Serializable;

public class CredentialsModel implements Serializable {
    public String SecurityToken;
    public String Expiration;//Waning  刷新不需要  Expiration 值
    public String AccessKeySecret;
    public String AccessKeyId;
}
