// Stand-in for the AWS SDK's com.amazonaws.services.kinesis.AmazonKinesisClient (no AWS here): PutRecords
// checks the request the way the service does and accepts each record into a local shard, answering
// one result entry per record in order; nothing goes over the network.
package com.amazonaws.services.kinesis;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.kinesis.model.PutRecordsRequest;
import com.amazonaws.services.kinesis.model.PutRecordsRequestEntry;
import com.amazonaws.services.kinesis.model.PutRecordsResult;
import com.amazonaws.services.kinesis.model.PutRecordsResultEntry;

import java.util.List;

public class AmazonKinesisClient {
    private static final int MAX_RECORDS = 500;
    private static final int MAX_RECORD_BYTES = 1024 * 1024;
    private static final int MAX_PARTITION_KEY_LENGTH = 256;
    private static final String SHARD_ID = "shardId-000000000000";

    private final CognitoCredentialsProvider credentialsProvider;
    private Region region;
    private long nextSequenceNumber = 1;

    public AmazonKinesisClient(CognitoCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public synchronized PutRecordsResult putRecords(PutRecordsRequest request) {
        String streamName = request.getStreamName();
        if (streamName == null || streamName.length() == 0) {
            throw validationError("Value null at 'streamName' failed to satisfy constraint: Member must not be null");
        }
        List<PutRecordsRequestEntry> entries = request.getRecords();
        if (entries == null || entries.isEmpty()) {
            throw validationError("'records' must have length greater than or equal to 1");
        }
        if (entries.size() > MAX_RECORDS) {
            throw validationError("'records' must have length less than or equal to " + MAX_RECORDS);
        }
        for (PutRecordsRequestEntry entry : entries) {
            String key = entry.getPartitionKey();
            if (key == null || key.length() == 0 || key.length() > MAX_PARTITION_KEY_LENGTH) {
                throw validationError("'partitionKey' must have length between 1 and " + MAX_PARTITION_KEY_LENGTH);
            }
            if (entry.getData() == null || entry.getData().remaining() > MAX_RECORD_BYTES) {
                throw validationError("'data' must have length less than or equal to " + MAX_RECORD_BYTES);
            }
        }

        PutRecordsResult result = new PutRecordsResult();
        for (int i = 0; i < entries.size(); i++) {
            result.getRecords().add(new PutRecordsResultEntry()
                    .withSequenceNumber(String.valueOf(nextSequenceNumber++))
                    .withShardId(SHARD_ID));
        }
        return result;
    }

    private static AmazonServiceException validationError(String message) {
        AmazonServiceException e = new AmazonServiceException("1 validation error detected: " + message);
        e.setErrorCode("ValidationException");
        e.setStatusCode(400);
        return e;
    }
}
