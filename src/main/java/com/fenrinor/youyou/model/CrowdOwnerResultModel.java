package com.fenrinor.youyou.model;

import java.io.Serializable;

/**
 * Holds one boolean outcome, which is false when unset.
 */
public class CrowdOwnerResultModel implements Serializable {
    /*        {'success': True}
          {'success': False}*/
    public boolean result;
}
