// Stand-in for the AWS SDK's com.amazonaws.services.kinesis.model.PutRecordsResult (no AWS here).
package com.amazonaws.services.kinesis.model;

import java.util.ArrayList;
import java.util.List;

public class PutRecordsResult {
    private final List<PutRecordsResultEntry> records = new ArrayList<PutRecordsResultEntry>();

    public List<PutRecordsResultEntry> getRecords() {
        return records;
    }
}
