/*
 * Serializable holder of a single int seed, which is 0 until assigned.
 */
package com.fenrinor.youyou.model;

import java.io.Serializable;

public class SeedModel implements Serializable {
    public int seed;
}
