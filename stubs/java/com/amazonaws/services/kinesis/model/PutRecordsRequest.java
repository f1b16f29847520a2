// Stand-in for the AWS SDK's com.amazonaws.services.kinesis.model.PutRecordsRequest (no AWS here).
package com.amazonaws.services.kinesis.model;

import com.amazonaws.AmazonWebServiceRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds the target stream and a copy of the records for one PutRecords call.
 */
public class PutRecordsRequest extends AmazonWebServiceRequest {
    private List<PutRecordsRequestEntry> records;
    private String streamName;

    public List<PutRecordsRequestEntry> getRecords() {
        return records;
    }

    public String getStreamName() {
        return streamName;
    }

    public PutRecordsRequest withRecords(Collection<PutRecordsRequestEntry> records) {
        this.records = records == null ? null : new ArrayList<PutRecordsRequestEntry>(records);
        return this;
    }

    public PutRecordsRequest withStreamName(String streamName) {
        this.streamName = streamName;
        return this;
    }
}
