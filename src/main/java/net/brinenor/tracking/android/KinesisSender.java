/*
 * Sends stored tracking events to an Amazon Kinesis stream. The constructor builds a Kinesis
 * client from Cognito credentials and reads the stream name from TrackingConfig. dispatch passes a
 * RecordDispatcher bound to this sender to the record database's execute. isRetryable and
 * EventRecord are helpers for that dispatcher.
 */
package net.brinenor.tracking.android;

import android.content.Context;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.CognitoCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.kinesis.AmazonKinesisClient;

final class KinesisSender implements Dispatcher {
    private static final String accountId = "YOUR_AWS_ACCOUNT_ID";
    private static final String roleArn = "arn:aws:iam::YOUR_AWS_ACCOUNT_ID:role/YOUR_COGNITO_UNAUTH_ROLE";
    private static final String identityPoolId = "us-east-1:YOUR_IDENTITY_POOL_ID";

    // Error codes that retrying the same request cannot fix.
    static final String[] ignoredErrorCodes = {
            "ValidationError",
            "MissingParameter",
            "MissingAction",
            "MalformedQueryString",
            "InvalidQueryParameter",
            "InvalidParameterValue",
            "InvalidParameterCombination"
    };

    final Context context;
    final AppSettingsStore settings;
    private RecordDatabase database;
    AmazonKinesisClient kinesisClient;
    String streamName;

    KinesisSender(Context context, AppSettingsStore settings) {
        this.context = context;
        this.settings = settings;
        database = RecordDatabase.getInstance(context);

        CognitoCredentialsProvider provider = new CognitoCredentialsProvider(
                accountId,
                identityPoolId,
                roleArn,
                "",
                Regions.US_EAST_1);

        kinesisClient = new AmazonKinesisClient(provider);
        // Kinesis calls go to AP_NORTHEAST_1, which is separate from the US_EAST_1 region given to
        // the Cognito provider.
        kinesisClient.setRegion(Region.getRegion(Regions.AP_NORTHEAST_1));

        streamName = TrackingConfig.getStreamName();
    }

    @Override
    public final void dispatch() {
        database.execute(new RecordDispatcher(this));
    }

    /**
     * Returns false only when the error code matches an entry of ignoredErrorCodes, ignoring case,
     * so "validationerror" gives false. An unlisted code, or a null code (equalsIgnoreCase(null)
     * is false), gives true.
     */
    static boolean isRetryable(AmazonServiceException exception) {
        String errorCode = exception.getErrorCode();
        for (String code : ignoredErrorCodes) {
            if (code.equalsIgnoreCase(errorCode)) {
                return false;
            }
        }
        return true;
    }

    static final class EventRecord {
        final int id;
        /**
         * Not final because appendMeta replaces the array with the re-encoded JSON.
         */
        byte[] data;

        EventRecord(int id, byte[] data) {
            this.id = id;
            this.data = data;
        }

        /**
         * Decodes the payload with the platform default charset, adds "_t", "_c" and "_k" through
         * JsonBuilder, then re-encodes it. Only the in-memory bytes change; the stored row is
         * untouched.
         */
        final void appendMeta(String appKey, long offset, long timestamp) {
            data = new JsonBuilder(new String(this.data))
                    .put("_t", appKey)
                    .put("_c", offset)
                    .put("_k", timestamp)
                    .build().getBytes();
        }
    }
}
