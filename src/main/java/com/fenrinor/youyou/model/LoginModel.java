package com.fenrinor.youyou.model;

import java.io.Serializable;

public class LoginModel implements Serializable {
    //新注册 password 传 'no set' 即可
    public String phone;
    /**
     * Holds the password text as set; this class does not hash or change it.
     */
    public String password;
}
