// Stand-in for Google Fit's History API, which no registry serves: answers an aggregate read
// with buckets of the request's size over its time range, each summing the StepStore samples
// inside it. Day buckets follow calendar days (as the callers' slots do); others are fixed lengths.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Value;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HistoryClient {
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    /** Completed task; its listeners run on the main thread. */
    public Task<DataReadResponse> readData(DataReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long size = request.getBucketDuration(TimeUnit.MILLISECONDS);
        DataType type = request.getAggregatedDataType();
        List<Bucket> buckets = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(start);
        while (cal.getTimeInMillis() < end) {
            long from = cal.getTimeInMillis();
            if (size <= 0) {
                cal.setTimeInMillis(end);
            } else if (size % DAY == 0) {
                cal.add(Calendar.DATE, (int) (size / DAY));
            } else {
                cal.setTimeInMillis(from + size);
            }
            long to = Math.min(cal.getTimeInMillis(), end);
            DataSet dataSet = new DataSet(type);
            Integer steps = StepStore.sum(from, to);
            if (steps != null) {
                dataSet.getDataPoints().add(new DataPoint(Field.FIELD_STEPS, new Value(steps)));
            }
            buckets.add(new Bucket(from, to, dataSet));
        }
        return Tasks.forResult(new DataReadResponse(buckets));
    }
}
