// Stand-in for the AWS SDK's com.amazonaws.services.kinesis.model.PutRecordsResultEntry (no AWS here):
// either a sequence number and shard, or an error code and message.
package com.amazonaws.services.kinesis.model;

/**
 * One record's PutRecords answer: a sequence number and shard on success, or an error code and
 * message on refusal.
 */
public class PutRecordsResultEntry {
    private String sequenceNumber;
    private String shardId;
    private String errorCode;
    private String errorMessage;

    public String getSequenceNumber() {
        return sequenceNumber;
    }

    public String getShardId() {
        return shardId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public PutRecordsResultEntry withSequenceNumber(String sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
        return this;
    }

    public PutRecordsResultEntry withShardId(String shardId) {
        this.shardId = shardId;
        return this;
    }

    public PutRecordsResultEntry withErrorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public PutRecordsResultEntry withErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }
}
