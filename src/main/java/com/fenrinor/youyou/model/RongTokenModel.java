/*
 * Serializable holder of the token string only; the sample's user_id and error keys have no field
 * here.
 */
package com.fenrinor.youyou.model;

import java.io.Serializable;

public class RongTokenModel implements Serializable {
/*"user_id":1,
		"token":"1",
		"error":"false"*/
  public String  token;
}
