// Stand-in for Google Fit's Bucket, which no registry serves: one time slot of an aggregate read.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public class Bucket {
    private final long start;
    private final long end;
    private final DataSet dataSet;

    public Bucket(long startMillis, long endMillis, DataSet dataSet) {
        this.start = startMillis;
        this.end = endMillis;
        this.dataSet = dataSet;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(start, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(end, TimeUnit.MILLISECONDS);
    }

    /** The bucket's data set of that type, or null. */
    public DataSet getDataSet(DataType type) {
        return dataSet.getDataType() == type ? dataSet : null;
    }
}
