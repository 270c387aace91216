/*
 * Shows one row per calendar day, taken from a list of string maps with the keys date, week,
 * dayName, weekName, year and month. The events for the whole span are loaded once, from the first
 * row's date to the last row's, into a map keyed by date. Each row then builds a
 * TimelineRowAdapter for that day's events in a nested list. The selected day is shared through
 * CalTodayModel: a row click writes its date there, and mCurrentView remembers the highlighted
 * frame. The add button and event taps open CalendarEditActivity for a result, and the
 * isTransition flag drops repeat taps for one second.
 */
package jp.co.sellerex.news.Calendar.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import jp.co.sellerex.news.Calendar.CalendarActivity;
import jp.co.sellerex.news.Calendar.CalendarEditActivity;
import jp.co.sellerex.news.CustomView.NonScrollListView;
import jp.co.sellerex.news.Data.EventData;
import jp.co.sellerex.news.Model.CalTodayModel;
import jp.co.sellerex.news.Model.ModelLocator;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.Util;

public class CalendarListAdapter extends BaseAdapter {
    /**
     * Each entry describes one day. The first and last entries' "date" values bound the event
     * query, so the list must not be empty, or get(0) throws.
     */
    private ArrayList<HashMap<String, String>> mCalList;
    private Context mContext;
    /**
     * Obtained from the ModelLocator singleton, so other screens see the same selected date and
     * calendar id.
     */
    CalTodayModel model = (CalTodayModel) ModelLocator.getInstance().getModel(CalTodayModel.class);
    /**
     * Maps a date string to that day's events. Days without events have no key, which is why
     * getView checks containsKey first.
     */
    private HashMap<String, ArrayList<EventData>> mEventDataList;
    /**
     * The frame last marked selected, so the next row click can clear its highlight first.
     */
    private View mCurrentView;
    /**
     * Set when the edit screen is launched and cleared by a Handler 1000 ms later. A second tap
     * inside that window does nothing.
     */
    private boolean isTransition = false;
    private int saturdayColor;
    private int sundayColor;
    private int weekdayColor;
    /**
     * Keyed by date string. Only whether a key is present is read; the Boolean value is never
     * looked at.
     */
    private HashMap<String, Boolean> mHoliday;

    /**
     * Resolves the weekday, Sunday and Saturday text colors once, then loads events from the first
     * row's date to the last row's.
     */
    public CalendarListAdapter(Context context, ArrayList<HashMap<String, String>> calList) {
        mContext = context;
        mCalList = calList;
        weekdayColor = ContextCompat.getColor(context, R.color.weeday_color);
        sundayColor = ContextCompat.getColor(context, R.color.sunday_color);
        saturdayColor = ContextCompat.getColor(context, R.color.saturday_color);
        String startDate = mCalList.get(0).get("date");
        String endDate = mCalList.get(mCalList.size() - 1).get("date");
        mEventDataList = Util.getUserEventsHash(mContext, startDate, endDate);
    }

    /**
     * Same setup as the two-argument constructor, and it also keeps the holiday map that getView
     * checks per date.
     */
    public CalendarListAdapter(Context context, ArrayList<HashMap<String, String>> calList, HashMap<String, Boolean> holidayList) {
        mContext = context;
        mCalList = calList;
        weekdayColor = ContextCompat.getColor(context, R.color.weeday_color);
        sundayColor = ContextCompat.getColor(context, R.color.sunday_color);
        saturdayColor = ContextCompat.getColor(context, R.color.saturday_color);
        String startDate = mCalList.get(0).get("date");
        String endDate = mCalList.get(mCalList.size() - 1).get("date");
        mEventDataList = Util.getUserEventsHash(mContext, startDate, endDate);
        mHoliday = holidayList;
    }

    /**
     * The new list is kept, its events are reloaded for its date range, and then the rows are
     * redrawn.
     */
    public void setList(ArrayList<HashMap<String, String>> calList) {
        mCalList = calList;
        String startDate = mCalList.get(0).get("date");
        String endDate = mCalList.get(mCalList.size() - 1).get("date");
        mEventDataList = Util.getUserEventsHash(mContext, startDate, endDate);
        notifyDataSetChanged();
    }

    /**
     * Like the single-argument setList, but it also swaps the holiday map before the redraw, so
     * rows are drawn against the new holiday dates.
     */
    public void setList(ArrayList<HashMap<String, String>> calList, HashMap<String, Boolean> holidayList) {
        mCalList = calList;
        String startDate = mCalList.get(0).get("date");
        String endDate = mCalList.get(mCalList.size() - 1).get("date");
        mEventDataList = Util.getUserEventsHash(mContext, startDate, endDate);
        mHoliday = holidayList;
        notifyDataSetChanged();
    }

    public int getCount() {
        return mCalList.size();
    }

    public Object getItem(int position) {
        return mCalList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // A recycled row carries its ViewHolder in its tag, which is set at the end of every bind.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = layoutInflater.inflate(R.layout.adapter_calendar_lsit, parent, false);
            holder = new ViewHolder();
            holder.listFrame = convertView.findViewById(R.id.list_frame);
            holder.holidayView = convertView.findViewById(R.id.company_holiday_view);
            holder.monthStart = convertView.findViewById(R.id.month_start);
            holder.dayName = convertView.findViewById(R.id.calendar_day_name);
            holder.weekName = convertView.findViewById(R.id.calendar_week_name);
            holder.eventList = convertView.findViewById(R.id.event_list);
            holder.addBtn = convertView.findViewById(R.id.add_event);
        }
        final HashMap<String, String> map = mCalList.get(position);
        // The value is a java.util.Calendar day-of-week constant in text form. For example, "1"
        // parses to Calendar.SUNDAY and "7" to Calendar.SATURDAY, which pick the colors in the
        // switch below.
        int week = Integer.parseInt(map.get("week"));
        // The date is stored on the clicked views so the listeners read the day from the view
        // itself rather than from a captured row.
        holder.listFrame.setTag(map.get("date"));
        holder.addBtn.setTag(map.get("date"));
        // Matching is done by string equality with the model's date. The matching frame becomes
        // mCurrentView so that a later click on another row can unselect it.
        if (model.getSelectedDate().equals(map.get("date"))) {
            holder.listFrame.setSelected(true);
            mCurrentView = holder.listFrame;
        } else {
            holder.listFrame.setSelected(false);
        }
        // The holiday flags handed in by ListCalendarFragment mark the day's row.
        holder.holidayView.setVisibility(mHoliday.containsKey(map.get("date")) ? View.VISIBLE : View.GONE);
        // Clears the previous highlight, highlights this frame and writes its date into the shared
        // model.
        holder.listFrame.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mCurrentView != null) {
                    mCurrentView.setSelected(false);
                }
                v.setSelected(true);
                model.setDate((String) v.getTag());
                mCurrentView = v;
            }
        });
        // A dayName of "1" marks the first day of a month, so a header such as "Y年M月" (built from
        // the year Y and month M values) is shown above that row only.
        if (map.get("dayName").equals("1")) {
            holder.monthStart.setVisibility(View.VISIBLE);
            holder.monthStart.setText(map.get("year") + "年" + map.get("month") + "月");
        } else {
            holder.monthStart.setVisibility(View.GONE);
        }
        holder.dayName.setText(map.get("dayName"));
        holder.weekName.setText(map.get("weekName"));
        switch (week) {
            case Calendar.SUNDAY:
                holder.dayName.setTextColor(sundayColor);
                holder.weekName.setTextColor(sundayColor);
                break;
            case Calendar.SATURDAY:
                holder.dayName.setTextColor(saturdayColor);
                holder.weekName.setTextColor(saturdayColor);
                break;
            default:
                holder.dayName.setTextColor(weekdayColor);
                holder.weekName.setTextColor(weekdayColor);
                break;
        }
        // The recycled nested list is detached from the previous day's adapter before the new one
        // is attached.
        holder.eventList.setAdapter(null);
        // Starts empty, so a day with no events still gets an adapter that shows nothing.
        ArrayList<EventData> eventList = new ArrayList();
        if (mEventDataList.containsKey(map.get("date"))) {
            eventList = mEventDataList.get(map.get("date"));
        }
        TimelineRowAdapter adapter = new TimelineRowAdapter(mContext, eventList);
        adapter.setDate(map.get("date"));
        adapter.setList(eventList);
        holder.eventList.setAdapter(adapter);
        // Records the row's date in the model, then opens the edit screen with no extras. mContext
        // must be an Activity for the cast to work.
        holder.addBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isTransition) {
                    isTransition = true;
                    model.setDate((String) v.getTag());
                    Intent intent = new Intent(mContext, CalendarEditActivity.class);
                    ((Activity) mContext).startActivityForResult(intent, CalendarActivity.REQUEST_CODE);
                }
                // Each tap posts its own reset, even when the launch was skipped, so the flag is
                // cleared 1000 ms after any tap.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        isTransition = false;
                    }
                }, 1000);
            }
        });
        // Opens the tapped event for editing. It passes the event id, and passes "system" as true
        // when the event is not editable.
        holder.eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                if (!isTransition) {
                    isTransition = true;
                    HashMap<String, String> map = mCalList.get(position);
                    // The index is taken against the same date-keyed list that was handed to this
                    // row's TimelineRowAdapter, so it points at the tapped event.
                    EventData event = mEventDataList.get(map.get("date")).get(index);
                    Intent intent = new Intent(mContext, CalendarEditActivity.class);
                    Bundle data = new Bundle();
                    data.putInt("event_id", event.getId());
                    data.putBoolean("system", !event.isEditable());
                    intent.putExtras(data);
                    ((Activity) mContext).startActivityForResult(intent, CalendarActivity.REQUEST_CODE);
                }
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        isTransition = false;
                    }
                }, 1000);
            }
        });
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        TextView addBtn;
        TextView dayName;
        NonScrollListView eventList;
        View holidayView;
        RelativeLayout listFrame;
        TextView monthStart;
        TextView weekName;
    }
}
