/*
 * Chart marker for MPAndroidChart that shows the step count and the time span of the highlighted
 * point. setList supplies the step data and interval type, and refreshContent maps the entry's x
 * value to a list item to build the date text. The offset puts the marker above the point.
 */
package jp.co.sellerex.news.Walking;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Walking.Data.WalkingData;
import jp.co.sellerex.news.Walking.Util.GoogleFitStepUtil;

public class MyMarkerView extends MarkerView {


    /**
     * Entries line up with chart x values starting at 1: x = 1 reads index 0, x = 2 reads index 1.
     */
    ArrayList<WalkingData> list;
    int mIntervalType = 0;

    private TextView tvStep;
    private TextView tvDate;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        tvDate = findViewById(R.id.date);
        tvStep = findViewById(R.id.step);
    }

    /**
     * Call this before the chart can highlight a point; until then refreshContent only updates the
     * step text and the date text stays as inflated.
     */
    public void setList (ArrayList<WalkingData> list, int intervalType) {
        this.list = list;
        mIntervalType = intervalType;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (list != null) {
            // Bounds check on the 1-based x. With 3 items, x = 3 gives 3 > 2 and reads index 2,
            // while x = 4 gives 3 > 3, which fails and leaves the previous date text showing.
            if (list.size() > e.getX() - 1) {
                WalkingData data = list.get(((int) e.getX() - 1));
                long timeStamp = data.getStartTime();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(data.getStartTime());
                String dateStr = "";
                // interval type 0: one-hour range, otherwise the date
                if (mIntervalType == GoogleFitStepUtil.STEP_INTERVAL_DAILY) {
                    // A slot starting at 09:00 shows as "09時〜10時", because the calendar is
                    // advanced one hour before the second format.
                    SimpleDateFormat sdf = new SimpleDateFormat("HH時");
                    dateStr += sdf.format(calendar.getTime());
                    dateStr += "〜";
                    calendar.add(Calendar.HOUR_OF_DAY, 1);
                    dateStr += sdf.format(calendar.getTime());
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd");
                    dateStr = sdf.format(calendar.getTime());
                }
                tvDate.setText(dateStr);
            }
        }

        // Runs even when no list is set; y is truncated, so 1234.7 shows as "1234歩".
        tvStep.setText(String.valueOf((int)e.getY()) + "歩");
        super.refreshContent(e, highlight);
    }

    private MPPointF mOffset;

    @Override
    public MPPointF getOffset() {

        // Built once from the measured size on first use and then reused, so a later change in
        // marker size does not move it.
        if(mOffset == null) {
            // center the marker horizontally, above the point
            mOffset = new MPPointF(-(getWidth() / 2), -(getHeight()));
        }

        return mOffset;
    }

}
