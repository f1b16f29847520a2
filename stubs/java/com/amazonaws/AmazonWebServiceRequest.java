// Stand-in for the AWS SDK's com.amazonaws.AmazonWebServiceRequest (no AWS here): base of service requests.
package com.amazonaws;

public abstract class AmazonWebServiceRequest {
}
