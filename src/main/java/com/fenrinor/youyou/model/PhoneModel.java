/*
 * Serializable pair of a phone number and a name, both strings.
 */
package com.fenrinor.youyou.model;

import java.io.Serializable;

public class PhoneModel implements Serializable {
/*     "phone":"12345678911",
            "name":"345345""*/
     public String  phone;
    public String  name;
}
