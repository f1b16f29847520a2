// Stand-in for the AWS SDK's com.amazonaws.services.kinesis.model.PutRecordsRequestEntry (no AWS here).
package com.amazonaws.services.kinesis.model;

import java.nio.ByteBuffer;

/**
 * Carries data and partition key; the SDK's entry also has ExplicitHashKey.
 */
public class PutRecordsRequestEntry {
    private ByteBuffer data;
    private String partitionKey;

    public ByteBuffer getData() {
        return data;
    }

    public String getPartitionKey() {
        return partitionKey;
    }

    public PutRecordsRequestEntry withData(ByteBuffer data) {
        this.data = data;
        return this;
    }

    public PutRecordsRequestEntry withPartitionKey(String partitionKey) {
        this.partitionKey = partitionKey;
        return this;
    }
}
