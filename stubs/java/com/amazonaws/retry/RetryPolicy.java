// Stand-in for the AWS SDK's com.amazonaws.retry.RetryPolicy (no AWS here): only its retry condition type.
package com.amazonaws.retry;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonWebServiceRequest;

public final class RetryPolicy {
    private RetryPolicy() {
    }

    public interface RetryCondition {
        boolean shouldRetry(AmazonWebServiceRequest originalRequest,
                AmazonClientException exception, int retriesAttempted);
    }
}
