/*
 * Shows step counts as a bar chart over a one-day, seven-day or thirty-day window, picked by the
 * interval argument. onCreateView wires the buttons and the chart, then calls requestStep with the
 * start of tomorrow as the window's end. requestStep derives the start from the interval, shows
 * the range label and asks GoogleFitStepUtil for the steps; its callback passes them to
 * createGraphData, which builds the bars, the x labels and the y axis top. mCurrentEndTime is
 * shared state: the next and prev handlers shift from it, and the callback drops replies whose end
 * no longer matches it.
 */
package jp.co.sellerex.news.Walking;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.Util;
import jp.co.sellerex.news.Walking.Data.WalkingData;
import jp.co.sellerex.news.Walking.Util.GoogleFitStepUtil;

public class WalkingGraphFragment extends Fragment {
    /**
     * Bundle key for the interval type; onCreateView reads it back, falling back to the daily
     * interval when it is absent.
     */
    private static final String INTERVAL_TYPE = "interval_type";
    private static String LOG_TAG = "WalkingGraphFragment";

    private Handler mHandler = new Handler();

    private BarChart mChart;
    private TextView mTargetDate;
    private ImageView mNext, mPrev;
    private String mTargetDateStr;
    private ArrayList<WalkingData> mDataList = new ArrayList<>();
    /**
     * One of the GoogleFitStepUtil interval constants; it picks the step for next and prev, the
     * window length, the range label and the x label pattern.
     */
    private int mIntervalType = 0;
    private RelativeLayout mBtnTop;
    private RelativeLayout mBtnAbout;
    MyMarkerView marker;
    /**
     * End of the shown window in milliseconds, set by requestStep before each fetch; both the
     * navigation handlers and the fetch callback read it.
     */
    private long mCurrentEndTime;

    /**
     * Month and day for both ends of the range label; mYearSdf adds the year, taken from the start
     * date only.
     */
    SimpleDateFormat mSdf = new SimpleDateFormat("MM月dd日");
    SimpleDateFormat mYearSdf = new SimpleDateFormat("yyyy年");

    /**
     * The interval goes into the arguments bundle rather than a field, so onCreateView can read it
     * back even if the fragment is recreated.
     */
    public static WalkingGraphFragment newInstance(int intervalType) {
        WalkingGraphFragment fragment = new WalkingGraphFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(INTERVAL_TYPE, intervalType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rtnView = inflater.inflate(R.layout.fragment_walking_graph, container, false);

        mBtnTop = rtnView.findViewById(R.id.btn_top);
        mBtnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // With a back-stack entry (the history screen) the previous screen is restored.
                // Otherwise the container is replaced with WalkingFragment.
                if(getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0){
                    getActivity().getSupportFragmentManager().popBackStack();
                }else {
                    transaction.replace(R.id.container, WalkingFragment.newInstance(), WalkingFragment.class.getName());
                    transaction.commit();
                }
            }
        });

        mBtnAbout = rtnView.findViewById(R.id.btn_about);
        mBtnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WalkingWebViewActivity.class);
                intent.putExtra("url", "https://www.company.example/news/campaign/");
                getActivity().startActivity(intent);
            }
        });

        mIntervalType = getArguments().getInt(INTERVAL_TYPE, GoogleFitStepUtil.STEP_INTERVAL_DAILY);

        // Analytics are logged once per view creation; a type matching none of the three constants
        // logs nothing.
        if (mIntervalType == GoogleFitStepUtil.STEP_INTERVAL_DAILY) {
            Util.registAnalytics(getActivity(), Config.SCREENID_WALKING_GRAPH_DAYLY_TOP, null, null);
        }

        if (mIntervalType == GoogleFitStepUtil.STEP_INTERVAL_WEEKLY) {
            Util.registAnalytics(getActivity(), Config.SCREENID_WALKING_GRAPH_WEEKLY_TOP, null, null);
        }

        if (mIntervalType == GoogleFitStepUtil.STEP_INTERVAL_MONTHLY) {
            Util.registAnalytics(getActivity(), Config.SCREENID_WALKING_GRAPH_MONTHLY_TOP, null, null);
        }

        mTargetDate = rtnView.findViewById(R.id.target_date);
        mNext = rtnView.findViewById(R.id.next);
        mPrev = rtnView.findViewById(R.id.prev);

        // Moves the window forward by 1, 7 or 30 days; any type other than daily or weekly takes
        // the 30-day step, so monthly windows are 30 days and not calendar months.
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(mCurrentEndTime);
                if (mIntervalType == GoogleFitStepUtil.STEP_INTERVAL_DAILY) {
                    cal.add(Calendar.DATE, 1);
                } else if (GoogleFitStepUtil.STEP_INTERVAL_WEEKLY == mIntervalType) {
                    cal.add(Calendar.DATE, 7);
                } else {
                    cal.add(Calendar.DATE, 30);
                }
                requestStep(cal);
            }
        });

        // Same steps as next but backwards, so a next tap followed by a prev tap returns to the
        // same end time.
        mPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(mCurrentEndTime);
                if (mIntervalType == GoogleFitStepUtil.STEP_INTERVAL_DAILY) {
                    cal.add(Calendar.DATE, -1);
                } else if (GoogleFitStepUtil.STEP_INTERVAL_WEEKLY == mIntervalType) {
                    cal.add(Calendar.DATE, -7);
                } else {
                    cal.add(Calendar.DATE, -30);
                }
                requestStep(cal);
            }
        });

        mChart = rtnView.findViewById(R.id.chart);

        // Shown until createGraphData first calls setData.
        mChart.setNoDataText("Loading...");
        mChart.setNoDataTextColor(ContextCompat.getColor(getActivity(), R.color.gray));

        mChart.setDrawValueAboveBar(true);
        mChart.getDescription().setEnabled(false);

        mChart.setClickable(true);
        mChart.setDrawMarkers(true);

        // The marker gets the step list in createGraphData, so it can show details for the
        // highlighted bar.
        marker = new MyMarkerView(getActivity(), R.layout.marker_baloon);

        mChart.setMarker(marker);
        mChart.getLegend().setEnabled(false);
        mChart.setScaleEnabled(false);

        // Highlighting the tapped value is what makes the marker appear over that bar.
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight) {
                mChart.highlightValue(highlight);
            }

            @Override
            public void onNothingSelected() {
            }
        });

        mChart.setDrawMarkers(true);

        // Midnight (to the second) at the start of tomorrow is the window's end, so the first
        // daily view covers today from its own midnight.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.DATE, 1);

        requestStep(cal);

        return rtnView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Mutates cal in place: it enters as the end and leaves as the start. Example: an end of
     * 00:00:00 on the 8th gives a weekly label of the 7th, then a start of the 1st, shown as the
     * start year, month and day, then "〜", then the 7th's month and day. Monthly subtracts 1 and
     * then 29 days, so it starts 30 days before the end.
     */
    private void requestStep(Calendar cal) {

        long endTime = cal.getTimeInMillis();

        // Recorded before the asynchronous call, so the callback can tell whether it is still the
        // current window.
        mCurrentEndTime = endTime;

        mTargetDateStr = mSdf.format(cal.getTime());

        if (mIntervalType == GoogleFitStepUtil.STEP_INTERVAL_DAILY) {
            cal.add(Calendar.HOUR_OF_DAY, -24);
            mTargetDateStr = mYearSdf.format(cal.getTime()) + mSdf.format(cal.getTime());
        } else if (GoogleFitStepUtil.STEP_INTERVAL_WEEKLY == mIntervalType) {
            cal.add(Calendar.DATE, -1);
            mTargetDateStr = mSdf.format(cal.getTime());
            cal.add(Calendar.DATE, -6);
            mTargetDateStr = mYearSdf.format(cal.getTime()) + mSdf.format(cal.getTime()) + "〜" + mTargetDateStr;
        } else {
            cal.add(Calendar.DATE, -1);
            mTargetDateStr = mSdf.format(cal.getTime());
            cal.add(Calendar.DATE, -29);
            mTargetDateStr = mYearSdf.format(cal.getTime()) + mSdf.format(cal.getTime()) + "〜" + mTargetDateStr;
        }

        // Read only after the branch above has moved cal back to the window start.
        long startTime = cal.getTimeInMillis();

        mTargetDate.setText(mTargetDateStr);

        GoogleFitStepUtil.getStep(getActivity(), startTime, endTime, mIntervalType, new GoogleFitStepUtil.OnStepGetCallback() {
            @Override
            public void onSuccess(ArrayList<WalkingData> list) {
                // A reply for a window no longer shown (next or prev tapped again) is dropped.
                if (endTime != mCurrentEndTime) return;
                // Each bucket's start time is labelled as a clock time for daily, a weekday name
                // for weekly and month/day for monthly.
                String pattern;
                if (mIntervalType == GoogleFitStepUtil.STEP_INTERVAL_DAILY) {
                    pattern = "HH:mm";
                } else if (GoogleFitStepUtil.STEP_INTERVAL_WEEKLY == mIntervalType) {
                    pattern = "E";
                } else {
                    pattern = "MM/dd";
                }
                createGraphData(list, pattern);
            }
        });

    }

    /**
     * Bar i sits at x = i + 1, and labels gets a blank at index 0, so IndexAxisValueFormatter maps
     * each x value to the label of its own bucket.
     */
    private void createGraphData(ArrayList<WalkingData> list, final String pattern) {

        marker.setList(list, mIntervalType);

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        // One calendar is reused to format every bucket's start time.
        Calendar startCal = Calendar.getInstance();

        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        labels.add("");

        // Largest step count in the list; with an empty list it stays 0, and so does the axis top.
        int maxLebel = 0;

        //バーに情報を詰める
        for (int i = 0; i < list.size(); i++) {
            WalkingData data = list.get(i);
            BarEntry entry = new BarEntry(i + 1, data.getStep());

            entries.add(entry);

            startCal.setTimeInMillis(data.getStartTime());

            labels.add(sdf.format(startCal.getTime()));
            maxLebel = (maxLebel < data.getStep()) ? data.getStep() : maxLebel;
        }

        // Headroom is a fifth of the raw maximum, added to the maximum rounded up to hundreds, so
        // the tallest bar stays under the axis top.
        int addLebel = maxLebel / 5;
        // Example: a maximum of 8,765 gives 1,753 headroom plus 8,800, so the axis top is 10,553.
        maxLebel = ((maxLebel + 99) / 100) * 100;
        maxLebel = maxLebel + addLebel;

        List<IBarDataSet> dataSets = new ArrayList<>();

        BarDataSet barDataSet = new BarDataSet(entries, "bar");

        barDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "" + (int) value;
            }
        });
        barDataSet.setColor(ContextCompat.getColor(getContext(), R.color.walking_blue));
        barDataSet.setDrawValues(false);
        // Full alpha lets the highlight colour fully replace the normal bar colour on the selected
        // bar.
        barDataSet.setHighLightAlpha(255);
        barDataSet.setHighLightColor(ContextCompat.getColor(getContext(), R.color.walking_selected_blue));
        dataSets.add(barDataSet);

        BarData data = new BarData(dataSets);

        mChart.setData(data);

        //左の値
        YAxis yAxisLeft = mChart.getAxisLeft();
        yAxisLeft.setTextSize(12f);
        // A fixed range from 0 to maxLebel keeps the headroom computed above;
        // setDrawTopYLabelEntry makes the top value appear as a label.
        yAxisLeft.setAxisMinimum(0);
        yAxisLeft.setAxisMaximum(maxLebel);
        yAxisLeft.setLabelCount(5);
        yAxisLeft.setDrawTopYLabelEntry(true);
        yAxisLeft.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "" + (int) value;
            }
        });

        //右の値
        YAxis yAxisRight = mChart.getAxisRight();
        // The right axis draws no labels or grid, only its zero line.
        yAxisRight.setDrawLabels(false);//値の場所
        yAxisRight.setDrawGridLines(false);
        yAxisRight.setDrawZeroLine(true);
        yAxisRight.setDrawTopYLabelEntry(true);


        //下の曜日など
        XAxis xAxis = mChart.getXAxis();
        xAxis.setTextSize(12f);
        // The labels array holds one more element than there are entries, because of the leading
        // blank.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labels.toArray(new String[labels.size()])));
        xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(true);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);

        // Redraws the chart with the new data and axis settings.
        mChart.invalidate();

    }

}
