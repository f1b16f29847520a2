// Stand-in for the AWS SDK's com.amazonaws.services.kinesis.AmazonKinesisClient (no AWS here): PutRecords
// checks the request the way the service does, then decides each record on its own: the stream's shard
// takes what fits in its write limit of the last second (1000 records, 1 MiB of data and keys) and
// refuses the rest with ProvisionedThroughputExceededException, answering one result entry per record
// in order. The streams live in this process (one service for all clients); nothing goes over the network.
package com.amazonaws.services.kinesis;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.kinesis.model.PutRecordsRequest;
import com.amazonaws.services.kinesis.model.PutRecordsRequestEntry;
import com.amazonaws.services.kinesis.model.PutRecordsResult;
import com.amazonaws.services.kinesis.model.PutRecordsResultEntry;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmazonKinesisClient {
    private static final int MAX_RECORDS = 500;
    private static final int MAX_RECORD_BYTES = 1024 * 1024;
    private static final int MAX_PARTITION_KEY_LENGTH = 256;
    private static final String SHARD_ID = "shardId-000000000000";
    private static final Map<String, Stream> STREAMS = new HashMap<String, Stream>();

    private final CognitoCredentialsProvider credentialsProvider;
    private Region region;

    public AmazonKinesisClient(CognitoCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    /**
     * Region and credentials are never used here; the SDK client signs requests and sends them to
     * that region.
     */
    public void setRegion(Region region) {
        this.region = region;
    }

    /**
     * The whole request's size is not checked here; the service also refuses requests above 5 MiB,
     * partition keys included.
     */
    public PutRecordsResult putRecords(PutRecordsRequest request) {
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
        synchronized (STREAMS) {
            Stream stream = stream(streamName);
            long now = System.currentTimeMillis();
            for (PutRecordsRequestEntry entry : entries) {
                ByteBuffer data = entry.getData().duplicate();
                byte[] bytes = new byte[data.remaining()];
                data.get(bytes);
                int size = bytes.length + entry.getPartitionKey().getBytes(StandardCharsets.UTF_8).length;
                if (stream.fits(now, size)) {
                    stream.writes.add(new long[] { now, size });
                    stream.records.add(bytes);
                    result.getRecords().add(new PutRecordsResultEntry()
                            .withSequenceNumber(String.valueOf(stream.records.size()))
                            .withShardId(SHARD_ID));
                } else {
                    stream.throughputExceeded++;
                    result.getRecords().add(new PutRecordsResultEntry()
                            .withErrorCode("ProvisionedThroughputExceededException")
                            .withErrorMessage("Rate exceeded for shard " + SHARD_ID + " in stream " + streamName + "."));
                }
            }
        }
        return result;
    }

    /** The data of the records the stream holds, in order of their sequence numbers. */
    public static List<String> records(String streamName) {
        synchronized (STREAMS) {
            List<String> texts = new ArrayList<String>();
            for (byte[] bytes : stream(streamName).records) {
                texts.add(new String(bytes, StandardCharsets.UTF_8));
            }
            return texts;
        }
    }

    /** How many records the stream's shard refused for its write limit (WriteProvisionedThroughputExceeded). */
    public static int throughputExceeded(String streamName) {
        synchronized (STREAMS) {
            return stream(streamName).throughputExceeded;
        }
    }

    /** Sets how many records a second the stream's shard takes (1000 on a new stream). */
    public static void setShardRecordsPerSecond(String streamName, int records) {
        synchronized (STREAMS) {
            stream(streamName).recordsPerSecond = records;
        }
    }

    private static Stream stream(String streamName) {
        // An unknown stream is made on first use here; the service answers
        // ResourceNotFoundException.
        Stream stream = STREAMS.get(streamName);
        if (stream == null) {
            stream = new Stream();
            STREAMS.put(streamName, stream);
        }
        return stream;
    }

    private static AmazonServiceException validationError(String message) {
        AmazonServiceException e = new AmazonServiceException("1 validation error detected: " + message);
        e.setErrorCode("ValidationException");
        e.setStatusCode(400);
        return e;
    }

    /** A stream of one shard: its records and the writes of the last second. */
    private static final class Stream {
        final List<byte[]> records = new ArrayList<byte[]>();
        final Deque<long[]> writes = new ArrayDeque<long[]>();
        int recordsPerSecond = 1000;
        int bytesPerSecond = 1024 * 1024;
        int throughputExceeded;

        boolean fits(long now, int size) {
            while (!writes.isEmpty() && writes.peekFirst()[0] <= now - 1000) {
                writes.removeFirst();
            }
            long bytes = size;
            for (long[] write : writes) {
                bytes += write[1];
            }
            return writes.size() < recordsPerSecond && bytes <= bytesPerSecond;
        }
    }
}
