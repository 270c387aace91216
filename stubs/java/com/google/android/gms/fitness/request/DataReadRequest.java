// Stand-in for Google Fit's DataReadRequest, which no registry serves: an aggregate read of one
// data type over a time range, in buckets of a fixed size.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public class DataReadRequest {
    private final Builder b;

    private DataReadRequest(Builder b) {
        this.b = b;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(b.start, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(b.end, TimeUnit.MILLISECONDS);
    }

    /** 0 when no bucket size was set. */
    public long getBucketDuration(TimeUnit unit) {
        return unit.convert(b.bucket, TimeUnit.MILLISECONDS);
    }

    public DataType getAggregatedDataType() {
        return b.outputType;
    }

    public static class Builder {
        private DataSource source;
        private DataType outputType;
        private long start;
        private long end;
        private long bucket;

        public Builder aggregate(DataSource source, DataType outputType) {
            this.source = source;
            this.outputType = outputType;
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            this.start = unit.toMillis(start);
            this.end = unit.toMillis(end);
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            this.bucket = unit.toMillis(duration);
            return this;
        }

        /**
         * Unlike Google Fit, whose builder throws when the time range is invalid or an aggregate
         * read has no valid bucketing, this stub builds any request without checks.
         */
        public DataReadRequest build() {
            return new DataReadRequest(this);
        }
    }
}
