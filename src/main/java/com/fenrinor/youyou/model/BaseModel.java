/*
 * Empty base type; subclasses inherit only Serializable from it.
 */
package com.fenrinor.youyou.model;

import java.io.Serializable;

public class BaseModel  implements Serializable {
}
