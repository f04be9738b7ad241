/*
 * Plain serializable holder for an image string and a link string, with no behaviour.
 */
package com.fenrinor.youyou.model;

import java.io.Serializable;

public class AdvModel implements Serializable {
    public String image;
    public String link;
}
