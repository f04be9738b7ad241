/*
 * Serializable holder of a single token string, with no behaviour.
 */
package com.fenrinor.youyou.model;

import java.io.Serializable;

public class ChangePwModel implements Serializable {
    public  String token;
}
