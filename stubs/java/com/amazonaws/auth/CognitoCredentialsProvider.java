// Stand-in for the AWS SDK's com.amazonaws.auth.CognitoCredentialsProvider (no AWS here): keeps the pool
// and role names; no credentials are fetched.
package com.amazonaws.auth;

import com.amazonaws.regions.Regions;

public class CognitoCredentialsProvider {
    private final String accountId;
    private final String identityPoolId;
    private final String unauthRoleArn;
    private final String authRoleArn;
    private final Regions region;

    public CognitoCredentialsProvider(String accountId, String identityPoolId,
            String unauthRoleArn, String authRoleArn, Regions region) {
        this.accountId = accountId;
        this.identityPoolId = identityPoolId;
        this.unauthRoleArn = unauthRoleArn;
        this.authRoleArn = authRoleArn;
        this.region = region;
    }
}
