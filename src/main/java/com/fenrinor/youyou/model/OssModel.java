/*
 * Serializable holder of a request id, a bucket, an endpoint and a nested CredentialsModel.
 */
package com.fenrinor.youyou.model;

import java.io.Serializable;

public class OssModel implements Serializable {
    //RequestId,bucket,endpoint,Credentials,
    public String RequestId;
   public CredentialsModel Credentials;
    public String endpoint;
    public String bucket;
}
