/*
 * Shows one month as a seven-column RecyclerView grid of day cells, from the Sunday on or before
 * the 1st to the Saturday on or after the last day. setYearMonth, and setHeight while no height is
 * recorded, run calc. calc rebuilds the shared mList of BodyData days, loads that range's events
 * into a map keyed by date string, and hands both to BodyAdapter. onMeasure divides the measured
 * height among the week rows, and BodyAdapter applies the same height to cells bound later.
 * selectedPos, shared by the view and the adapter, tracks the tapped cell.
 */
package jp.co.sellerex.news.Calendar.Body;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jp.co.sellerex.news.Data.EventData;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.Util;

/**
 * カレンダー本体Class
 */

public class BodyView extends RecyclerView {
    private Context mContext;
    private RecyclerView.LayoutManager mLayoutManager;
    private int currentYear = 0;
    private int currentMonth = 0;
    /**
     * Number of week rows, used by onMeasure and the adapter to size cells; calc adds one per
     * appended day and then divides by WEEK_COUNT.
     */
    private int mVerticalCount = 0;
    private int mHeight = 0;
    /**
     * Row height rounded up. mDiffVal is the zero-or-negative remainder added to the last row so
     * that the rows sum to the view height.
     */
    private int mCellHeight = 0;
    private int mDiffVal = 0;
    private static final int WEEK_COUNT = 7;
    private BodyAdapter mAdapter;
    private ArrayList<BodyData> mList;
    private HashMap<String, ArrayList<EventData>> mEventHash;
    /**
     * Adapter position of the selected cell, -1 until a cell is tapped; BodyAdapter reads and
     * writes it.
     */
    int selectedPos = -1;
    private int sundayColor, saturdayColor, weekdayColor;

    public BodyView(Context context) {
        this(context, null);
    }

    public BodyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs ,0);
    }

    public BodyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        // Seven columns, so each run of seven list entries forms one week row starting on Sunday.
        mLayoutManager = new GridLayoutManager(mContext, WEEK_COUNT);
        setLayoutManager(mLayoutManager);
        mList = new ArrayList<>();
        mEventHash = new HashMap<>();
        mAdapter = new BodyAdapter(mList, mEventHash);
        setAdapter(mAdapter);

        weekdayColor = ContextCompat.getColor(mContext, R.color.weeday_color);
        sundayColor = ContextCompat.getColor(mContext, R.color.sunday_color);
        saturdayColor = ContextCompat.getColor(mContext, R.color.saturday_color);

        addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL));
    }

    private void calc() {
        mList.clear();
        Calendar startCal = Calendar.getInstance();
        // Calendar months are zero-based, hence month-1; currentMonth itself is 1–12.
        startCal.set(currentYear, currentMonth-1, 1);
        int lastDay = startCal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK is 1 for Sunday, so stepping back DAY_OF_WEEK-1 days lands on the Sunday on
        // or before the 1st. A month starting on a Wednesday (4) moves back 3 days.
        startCal.add(Calendar.DAY_OF_MONTH, - (startCal.get(Calendar.DAY_OF_WEEK)-1));
        Calendar endCal = Calendar.getInstance();
        endCal.set(currentYear, currentMonth-1, lastDay);
        // Likewise, WEEK_COUNT minus DAY_OF_WEEK moves forward to the Saturday on or after the
        // last day: a Friday (6) moves 1 day, a Saturday (7) none.
        endCal.add(Calendar.DAY_OF_MONTH, WEEK_COUNT - endCal.get(Calendar.DAY_OF_WEEK));
        // イベントをロード
        mEventHash = Util.getUserEventsHash(getContext(),
                startCal.get(Calendar.YEAR) + "/" + (startCal.get(Calendar.MONTH)+1) + "/" + startCal.get(Calendar.DAY_OF_MONTH),
                endCal.get(Calendar.YEAR) + "/" + (endCal.get(Calendar.MONTH)+1) + "/" + endCal.get(Calendar.DAY_OF_MONTH));


        // Each pass adds the current day before testing it against endCal, so both the start day
        // and the end day are included.
        boolean flag = true;
        while(flag){
            mList.add(new BodyData().setCalendar(startCal));
            mVerticalCount++;
            flag = !(startCal.get(Calendar.YEAR)==endCal.get(Calendar.YEAR) && startCal.get(Calendar.MONTH)==endCal.get(Calendar.MONTH) && startCal.get(Calendar.DAY_OF_MONTH)==endCal.get(Calendar.DAY_OF_MONTH));
            startCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        mVerticalCount = mVerticalCount / WEEK_COUNT;
        // mList is the list object the adapter already holds, but mEventHash is a new map, so both
        // are passed to update the adapter's map and rebind.
        mAdapter.setList(mList, mEventHash);
    }

    public void setYearMonth(int year, int month) {
        currentYear = year;
        currentMonth = month;
        calc();
    }

    /**
     * Runs calc only while mHeight is 0; once onMeasure has recorded a height, later calls do
     * nothing.
     */
    public void setHeight(int height) {
        if (mHeight == 0) {
            mHeight = height;
            calc();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (getHeight() > 0) {
            mHeight = getHeight();
            // Example: a 1000px view with 6 rows gives ceil(166.7)=167 per row and mDiffVal
            // 1000-1002=-2, so last-row cells get 165.
            mCellHeight = (int) Math.ceil((mHeight / (double) mVerticalCount));
            mDiffVal = mHeight - (mCellHeight * mVerticalCount);
            // Only children already attached are resized here; cells bound later get the same
            // height in onBindViewHolder.
            for (int i = 0; i < this.getChildCount(); i++) {
                View v = this.getChildAt(i);
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                lp.height = mCellHeight;
                // Indices from WEEK_COUNT*(rows-1) onward form the last row, e.g. 35 to 41 for 6
                // rows.
                if (WEEK_COUNT * (mVerticalCount-1) <= i) lp.height = lp.height + mDiffVal;
                v.setLayoutParams(lp);
            }
        }
    }

    public class BodyData {
        Calendar cal;
        String dateStr, dayName;
        int week = 0;
        boolean isCurrentMonth = true;
        public BodyData setCalendar(Calendar calendar) {
            // A copy, because calc() goes on moving the calendar it passes in.
            this.cal = (Calendar) calendar.clone();
            setDayName(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
            dateStr = new SimpleDateFormat("yyyy/MM/dd").format(cal.getTime());
            week = cal.get(Calendar.DAY_OF_WEEK);
            // False for padding days from neighbouring months, which the adapter dims; MONTH is
            // zero-based, hence +1.
            isCurrentMonth = cal.get(Calendar.YEAR) == currentYear && cal.get(Calendar.MONTH) + 1 == currentMonth;
            return this;
        }

        public Calendar getCalendar() {
            return cal;
        }

        public int getWeek() {
            return week;
        }

        public boolean isCurrentMonth() {
            return isCurrentMonth;
        }

        public String getDayName() {
            return dayName;
        }
        public String getDateStr() {return dateStr; }

        public BodyData setDayName(String dayName) {
            this.dayName = dayName;
            return this;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView dayNameView, event1, event2;
        RelativeLayout cell;
        public ViewHolder(View v) {
            super(v);
            cell = v.findViewById(R.id.cell);
            dayNameView = v.findViewById(R.id.calendar_header_dayname);
            event1 = v.findViewById(R.id.event_1);
            event2 = v.findViewById(R.id.event_2);
        }


    }

    public class BodyAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<BodyData> list;
        private HashMap<String, ArrayList<EventData>> eventHash;

        public BodyAdapter(List<BodyData> list, HashMap<String, ArrayList<EventData>> eventHash) {
            this.list = list;
            this.eventHash = eventHash;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View v = LayoutInflater.from(parent.getContext())
                                       .inflate(R.layout.adapter_calendar_body_row, parent, false);
            final ViewHolder vh = new ViewHolder(v);
            vh.cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Takes the holder's layout position at click time, then rebinds the old and
                    // new cells so that only the new one shows as selected.
                    final int selected = vh.getLayoutPosition();
                    notifyItemChanged(selectedPos);
                    selectedPos = selected;
                    notifyItemChanged(selectedPos);
                }
            });
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            BodyData data = list.get(i);
            viewHolder.cell.setSelected(selectedPos == i);
            // Alpha is set both ways because holders are recycled across current and padding days.
            if (!data.isCurrentMonth()) viewHolder.dayNameView.setAlpha(0.3f);
            else viewHolder.dayNameView.setAlpha(1.0f);
            viewHolder.dayNameView.setText(data.getDayName());
            // Before the first measure, mCellHeight is 0 and the layout's own height is kept.
            if (mCellHeight > 0) {
                ViewGroup.LayoutParams lp = viewHolder.cell.getLayoutParams();
                lp.height = mCellHeight;
                if (WEEK_COUNT * (mVerticalCount-1) <= i) lp.height = lp.height + mDiffVal;
                viewHolder.cell.setLayoutParams(lp);
            }
            // getWeek holds DAY_OF_WEEK, so only Sunday and Saturday get their own colors.
            switch (data.getWeek()) {
                case Calendar.SUNDAY:
                    viewHolder.dayNameView.setTextColor(sundayColor);
                    break;
                case Calendar.SATURDAY:
                    viewHolder.dayNameView.setTextColor(saturdayColor);
                    break;
                default:
                    viewHolder.dayNameView.setTextColor(weekdayColor);
                    break;
            }

            // イベントのセット
            Log.d("@@@", data.getDateStr());
            // Keys are yyyy/MM/dd strings. At most two events are shown, each as its from date. A
            // stored list must hold at least one entry, and the second line is filled only when
            // there are exactly two. A recycled cell's lines are cleared first.
            viewHolder.event1.setText("");
            viewHolder.event2.setText("");
            if (eventHash.containsKey(data.getDateStr())) {
                ArrayList<EventData> list =  eventHash.get(data.getDateStr());
                viewHolder.event1.setText(list.get(0).getFromDate());
                if (list.size() == 2) viewHolder.event2.setText(list.get(1).getFromDate());
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Replaces both references as given and rebinds every cell.
         */
        public void setList(List<BodyData> list, HashMap<String, ArrayList<EventData>> eventHash) {
            this.list = list;
            this.eventHash = eventHash;
            notifyDataSetChanged();
        }
    }
}
