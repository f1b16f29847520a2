// Stand-in for the AWS SDK's com.amazonaws.retry.PredefinedRetryPolicies (no AWS here): the SDK's default
// retry condition (I/O failures, 5xx answers, throttling and clock skew errors are retryable).
package com.amazonaws.retry;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.AmazonWebServiceRequest;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Decides retries from the exception alone: an I/O cause, status 500 or 503, or a listed
 * throttling or clock skew code; the request and retry count are ignored.
 */
public final class PredefinedRetryPolicies {
    private static final List<String> THROTTLING_CODES = Arrays.asList("Throttling", "ThrottlingException",
            "ProvisionedThroughputExceededException", "SlowDown", "TooManyRequestsException",
            "RequestLimitExceeded", "BandwidthLimitExceeded", "RequestThrottled");
    private static final List<String> CLOCK_SKEW_CODES = Arrays.asList("RequestTimeTooSkewed",
            "RequestExpired", "InvalidSignatureException", "SignatureDoesNotMatch",
            "AuthFailure", "RequestInTheFuture");

    public static final RetryPolicy.RetryCondition DEFAULT_RETRY_CONDITION = new RetryPolicy.RetryCondition() {
        @Override
        public boolean shouldRetry(AmazonWebServiceRequest originalRequest,
                AmazonClientException exception, int retriesAttempted) {
            if (exception.getCause() instanceof IOException) {
                return true;
            }
            if (exception instanceof AmazonServiceException) {
                AmazonServiceException ase = (AmazonServiceException) exception;
                int status = ase.getStatusCode();
                if (status == 500 || status == 503) {
                    return true;
                }
                return THROTTLING_CODES.contains(ase.getErrorCode())
                        || CLOCK_SKEW_CODES.contains(ase.getErrorCode());
            }
            return false;
        }
    };

    private PredefinedRetryPolicies() {
    }
}
