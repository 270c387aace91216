/*
 * Reads step counts from the Google Fit History API for a time range and returns them as a list of
 * WalkingData slots. getStep registers a one-shot broadcast receiver, then starts
 * GoogleFitCallbackActivity to confirm permissions; only the access-granted broadcast leads on to
 * accessGoogleFit. accessGoogleFit first builds one zero-step slot per hour (daily) or per day
 * (weekly, monthly) from startTime onward, indexed by slot start in a map. It then requests
 * aggregated estimated steps bucketed by the same interval and fills matching slots in place. The
 * callback receives the whole slot list, zero slots included, and is called only when the read
 * succeeds.
 */
package jp.co.sellerex.news.Walking.Util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Value;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import jp.co.sellerex.news.Walking.Data.WalkingData;

public class GoogleFitStepUtil {
    /**
     * Values for the type argument: DAILY gives hourly slots and buckets, while WEEKLY and MONTHLY
     * both give daily ones.
     */
    public static final  int STEP_INTERVAL_DAILY = 0;
    public static final  int STEP_INTERVAL_WEEKLY = 1;
    public static final  int STEP_INTERVAL_MONTHLY = 2;

    /**
     * The one pending receiver; each getStep call replaces this reference, and the receiver sets
     * it back to null after unregistering itself.
     */
    public static BroadcastReceiver receiver;

    private static String TAG = "GoogleFitStepUtil";
    static final int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 123;

    /**
     * Shared with GoogleFitCallbackActivity, which checks and requests exactly these data types,
     * so a type added here is asked for there as well.
     */
    public static FitnessOptions fitnessOptions =
            FitnessOptions.builder()
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA)
                    .addDataType(DataType.TYPE_STEP_COUNT_CUMULATIVE)
                    .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA)
                    .build();

    /**
     * Returns at once; steps arrive later through callBack. The receiver is registered before the
     * activity starts because the activity may broadcast from its own onCreate when permissions
     * are already held.
     */
    public static void getStep(Context context, final long startTime, final long endTime, final int type, final OnStepGetCallback callBack) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(GoogleFitCallbackActivity.CAN_ACCESS_RECEIVER);
        filter.addAction(GoogleFitCallbackActivity.CAN_NOT_ACCESS_RECEIVER);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every delivery unregisters the receiver so it acts once; only the access action
                // starts the read, and on the refusal path callBack is never called.
                if(intent.getAction().equals(GoogleFitCallbackActivity.CAN_ACCESS_RECEIVER)){
                    accessGoogleFit(context ,startTime, endTime, type, callBack);
                    try {
                        // Unregistering a receiver that is no longer registered throws
                        // IllegalArgumentException, a RuntimeException, so the failure is logged
                        // rather than thrown out of onReceive.
                        context.unregisterReceiver(this);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    receiver = null;
                }else if(intent.getAction().equals(GoogleFitCallbackActivity.CAN_NOT_ACCESS_RECEIVER)){
                    try {
                        context.unregisterReceiver(this);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    receiver = null;
                }else{
                    try {
                        context.unregisterReceiver(this);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    receiver = null;
                }
            }
        };
        context.registerReceiver(receiver, filter);
        Intent i = new Intent(context, GoogleFitCallbackActivity.class);
        context.startActivity(i);
    }

    /**
     * Builds the slot list and map before the asynchronous read, and the success listener later
     * fills them; both are confined to this call and its listener.
     */
    private static void accessGoogleFit(Context context ,final long startTime, final long endTime, final int type, final OnStepGetCallback callBack) {
        final ArrayList<WalkingData> dataList = new ArrayList<>();
        final HashMap<Long,Integer> dataListMap = new HashMap<>();
        // setTimeInMillis(startTime) replaces the hour, minute and second set just above, so the
        // slot boundaries are anchored at startTime itself.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.setTimeInMillis(startTime);
        // Example with DAILY, start 00:00 and end 03:00: slots 00–01, 01–02 and 02–03, mapped
        // 00:00→0, 01:00→1, 02:00→2; a range that is not a whole number of intervals gets a last
        // slot that runs past endTime.
        while (calendar.getTimeInMillis() < endTime) {
            long slotStart = calendar.getTimeInMillis();
            switch (type) {
                case STEP_INTERVAL_DAILY:
                    calendar.add(Calendar.HOUR_OF_DAY, 1);
                    break;
                case STEP_INTERVAL_WEEKLY:
                    calendar.add(Calendar.DATE, 1);
                    break;
                case STEP_INTERVAL_MONTHLY:
                    calendar.add(Calendar.DATE, 1);
                    break;
                default:
                    break;
            }
            long slotEnd = calendar.getTimeInMillis();
            dataList.add(new WalkingData(slotStart, slotEnd, 0));
            // Maps each slot's start millis to its list index so that response buckets can be
            // matched to slots by their start time.
            dataListMap.put(slotStart, dataList.size()-1);
        }

        // Reads the derived estimated_steps stream that Google Play services publishes; the
        // request aggregates it into AGGREGATE_STEP_COUNT_DELTA.
        DataSource estimatedStepsSource = new DataSource.Builder()
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setType(DataSource.TYPE_DERIVED)
                .setStreamName("estimated_steps")
                .setAppPackageName("com.google.android.gms")
                .build();

        DataReadRequest.Builder builder = new DataReadRequest.Builder();
        builder.aggregate(estimatedStepsSource, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS);

        // Bucket size follows the same type rule as the slot loop, so each bucket starts where a
        // slot starts.
        switch (type) {
            case STEP_INTERVAL_DAILY:
                builder.bucketByTime(1, TimeUnit.HOURS);
                break;
            case STEP_INTERVAL_WEEKLY:
                builder.bucketByTime(1, TimeUnit.DAYS);
                break;
            case STEP_INTERVAL_MONTHLY:
                builder.bucketByTime(1, TimeUnit.DAYS);
                break;
            default:
                break;
        }

        // The history client uses the last signed-in account, which the callback activity has just
        // checked for these permissions; the results arrive later on the listeners.
        DataReadRequest readRequest = builder.build();

        // Invoke the History API to fetch the data with the query
        Fitness.getHistoryClient(context, GoogleSignIn.getLastSignedInAccount(context))
                .readData(readRequest)
                .addOnSuccessListener(
                        new OnSuccessListener<DataReadResponse>() {
                            @Override
                            public void onSuccess(DataReadResponse dataReadResponse) {
                                Log.d(TAG, "onSuccess()");
                                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm");
                                Calendar cal = Calendar.getInstance();
                                for (Bucket bucket : dataReadResponse.getBuckets()) {
                                    cal.setTimeInMillis(bucket.getStartTime(TimeUnit.MILLISECONDS));
                                    sdf.format(cal.getTime());
                                    cal.setTimeInMillis(bucket.getEndTime(TimeUnit.MILLISECONDS));
                                    sdf.format(cal.getTime());
                                    DataSet dataSet = bucket.getDataSet(DataType.AGGREGATE_STEP_COUNT_DELTA);
                                    // A bucket without data points leaves its slot at zero steps.
                                    if(dataSet.getDataPoints().size() > 0) {
                                        DataPoint dp = dataSet.getDataPoints().get(0);
                                        long bucketStartTime = bucket.getStartTime(TimeUnit.MILLISECONDS);
                                        long bucketEndTime = bucket.getEndTime(TimeUnit.MILLISECONDS);
                                        Value value = dp.getValue(Field.FIELD_STEPS);
                                        // Looks up the slot by the bucket's exact start millis;
                                        // unboxing the Integer needs a matching key in
                                        // dataListMap.
                                        int index = dataListMap.get(bucketStartTime);
                                        WalkingData walkingData = dataList.get(index);
                                        // The slot's start, end and step count are overwritten
                                        // with the bucket's own values, for example 01:00–02:00
                                        // and 350 steps.
                                        walkingData.setStartTime(bucketStartTime);
                                        walkingData.setEndTime(bucketEndTime);
                                        walkingData.setStep(value.asInt());
                                        dataList.set(index, walkingData);
                                    }
                                }
                                // A null callBack discards the filled list.
                                if(callBack != null) {
                                    callBack.onSuccess(dataList);
                                }
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Failure is only logged; the caller's callback hears nothing, so
                                // it must not wait on a result.
                                Log.e(TAG, "onFailure()", e);
                            }
                        })
                .addOnCompleteListener(
                        new OnCompleteListener<DataReadResponse>() {
                            @Override
                            public void onComplete(@NonNull Task<DataReadResponse> task) {
                                Log.d(TAG, "onComplete()");
                            }
                        });
    }

    /**
     * Receives slots in ascending start-time order, one entry per slot built in accessGoogleFit.
     */
    public interface OnStepGetCallback {
        void onSuccess(ArrayList<WalkingData> dataList);
    }

}
