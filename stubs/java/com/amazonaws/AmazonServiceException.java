// Stand-in for the AWS SDK's com.amazonaws.AmazonServiceException (no AWS here): an error answered by the service.
package com.amazonaws;

public class AmazonServiceException extends AmazonClientException {
    private String errorCode;
    private int statusCode;

    public AmazonServiceException(String errorMessage) {
        super(errorMessage);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
