/*
 * Builds a month grid of day cells as a vertical stack of horizontal rows, seven cells per row,
 * running from the Sunday on or before the 1st to the Saturday on or after the last day.
 * setYearMonth stores the month and calls resetCell, which runs calc to fill mList with one
 * BodyData per day and to load events and holidays for that span. It then runs setCell to inflate
 * the cells and bind each one to mList entry row*7+column. onMeasure resizes rows and columns
 * through setCellSize. Selection is shared through CalTodayModel: a click writes the date there,
 * and new cells read the selected date back.
 */
package jp.co.sellerex.news.Calendar.Body;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import jp.co.sellerex.news.Calendar.CalendarActivity;
import jp.co.sellerex.news.Calendar.CalendarEditActivity;
import jp.co.sellerex.news.Data.EventData;
import jp.co.sellerex.news.Model.CalTodayModel;
import jp.co.sellerex.news.Model.ModelLocator;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.Util;

public class BodyView2 extends LinearLayout {

  /**
   * Number of columns, and the divisor that turns calc's day count into a row count.
   */
  private static final int WEEK_COUNT = 7;
  private int sundayColor, saturdayColor;
  private int weekdayColor;
  private int holidayColor;
  private Context mContext;
  /**
   * currentMonth is 1-based: calc subtracts 1 before passing it to Calendar, and BodyData compares
   * it with MONTH + 1.
   */
  private int currentYear = 0;
  private int currentMonth = 0;
  /**
   * One entry per grid cell in row-major order, so a cell's ViewHolder.position indexes straight
   * into this list.
   */
  private ArrayList<BodyData> mList;


  /**
   * Looked up with BodyData date strings in zero-padded yyyy/MM/dd form, as is mHoliday.
   */
  private HashMap<String, ArrayList<EventData>> mEventHash;
  private HashMap<String, Boolean> mHoliday;
  /**
   * Row count: calc divides the number of days added by WEEK_COUNT.
   */
  private int mVerticalCount = 0;

  /**
   * Zero means "take the view's own size" in setCellSize; once non-zero the value is kept, so
   * setWidth/setHeight must be called before the first measure to take effect.
   */
  private int mWidth = 0;
  private int mHeight = 0;
  private int mCellHeight = 0;
  private int mDiffVal = 0;

  /**
   * Holders in creation order, so each holder's position equals its index here and matches the
   * mList index of its day.
   */
  private ArrayList<ViewHolder> mViewList = new ArrayList<>();

  /**
   * Shared model that supplies the calendar id, today's date string and the selected date, and
   * that receives the date of a clicked cell.
   */
  CalTodayModel model = (CalTodayModel) ModelLocator.getInstance().getModel(CalTodayModel.class);


  public BodyView2(Context context) {
    this(context, null);
  }

  public BodyView2(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BodyView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mContext = context;

    setOrientation(LinearLayout.VERTICAL);

    weekdayColor = ContextCompat.getColor(context, R.color.weeday_color);
    sundayColor = ContextCompat.getColor(context, R.color.sunday_color);
    saturdayColor = ContextCompat.getColor(context, R.color.saturday_color);
    holidayColor = ContextCompat.getColor(context, R.color.holiday_color);

    mList = new ArrayList<>();

  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The sizes depend on the measured width and height, so they are recomputed on every measure
    // pass.
    setCellSize();
  }

  public void setYearMonth(int year, int month) {
    currentYear = year;
    currentMonth = month;
    resetCell();
  }

  public void resetCell() {

    // Cleared before creatCell runs again so that positions restart at 0 and keep matching mList
    // indexes.
    mViewList.clear();
    calc();
    setCell();

  }

  public void setHeight(int height) {
    mHeight = height;
  }

  public void setWidth(int width) {
    mWidth = width;
  }

  public void setCellSize() {
    if (mHeight == 0) {
      mHeight = this.getHeight();
    }
    if (mWidth == 0) {
      mWidth = this.getWidth();
    }

    mCellHeight = (int) Math.ceil(mHeight / (double) mVerticalCount);
    mDiffVal = mHeight - (mCellHeight * mVerticalCount);
    // The row height is fixed at 65dp, overriding the value computed above
    mCellHeight = Util.convertDp2Px(65f, mContext);
    mDiffVal = 0;
    // Because of ceil, rwidth is zero or negative: for mWidth 1000, width = ceil(1000/7) = 143 and
    // rwidth = 1000 - 1001 = -1, so the last column is 142 px wide.
    int width = (int) Math.ceil(mWidth / (double) WEEK_COUNT);
    int rwidth = mWidth - (width * WEEK_COUNT);

    for (int i = 0; i < this.getChildCount(); i++) {
      View v = this.getChildAt(i);
      ViewGroup.LayoutParams param = v.getLayoutParams();
      int h = mCellHeight;
      int oldHeight = param.height;
      param.height = h;

      if ((mVerticalCount - 1) * WEEK_COUNT <= i) {
        param.height = h + mDiffVal;
      }

      // The cast relies on every child being a row LinearLayout built by setCell.
      for (int j = 0; j < ((LinearLayout) v).getChildCount(); j++) {
        View vij = ((LinearLayout) v).getChildAt(j);
        LinearLayout.LayoutParams pij = (LayoutParams) vij.getLayoutParams();
        int oldWidth = pij.width;
        // The last column absorbs the rounding remainder
        if (j == 6) {
          pij.width = width + rwidth;
        } else {
          pij.width = width;
        }
        // Only a changed size asks for another layout; setting it on every pass relaid out forever
        if (pij.width != oldWidth) vij.setLayoutParams(pij);
      }

      if (param.height != oldHeight) v.setLayoutParams(param);
    }
  }

  /**
   * Walks back to the Sunday on or before the 1st and forward to the Saturday on or after the last
   * day. For example, a 1st on a Wednesday (DAY_OF_WEEK 4) moves back 3 days; a last day on a
   * Friday (6) moves forward 7 - 6 = 1 day.
   */
  private void calc() {
    mList.clear();
    Calendar calendar = Calendar.getInstance();
    calendar.set(currentYear, currentMonth - 1, 1);
    int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

    // 前月
    calendar.add(Calendar.DATE, -(calendar.get(Calendar.DAY_OF_WEEK) - 1));
    // cal marks the last cell of the grid, while calendar starts at the first cell and is advanced
    // by the loop below.
    Calendar cal = Calendar.getInstance();
    cal.set(currentYear, currentMonth - 1, lastDay);
    cal.add(Calendar.DATE, Calendar.SATURDAY - cal.get(Calendar.DAY_OF_WEEK));

    // Both queries cover the whole visible span, including the spill-over days of the neighbouring
    // months, with dates written as year/month/day without zero padding.
    mEventHash = Util
        .getUserEventsHash(getContext(), calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DATE),
            cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DATE));

    mHoliday = Util.getHoliday(getContext(), model.getCalendarId(),
        calendar.get(Calendar.YEAR) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DATE),
        cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DATE));

    // The end test runs before calendar advances, so the Saturday in cal is itself added. A Sunday
    // start and a Saturday end make the count a multiple of 7; for example, 35 days give 5 rows.
    boolean isLoop = true;
    while (isLoop) {
      mList.add(new BodyData().setCalendar(calendar));
      mVerticalCount += 1;
      isLoop = (!(calendar.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
          && calendar.get(Calendar.DATE) == cal.get(Calendar.DATE)));
      calendar.add(Calendar.DATE, 1);
    }
    mVerticalCount = mVerticalCount / WEEK_COUNT;
  }

  /**
   * Replaces every row and cell. It reads mList, mEventHash and mHoliday, so calc must have run
   * first.
   */
  private void setCell() {

    this.removeAllViews();

    for (int n = 0; n < mVerticalCount; n++) {
      LinearLayout llRow = new LinearLayout(mContext);
      llRow.setOrientation(HORIZONTAL);
      llRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

      for (int i = 0; i < WEEK_COUNT; i++) {
        View v = creatCell(llRow);

        ViewHolder holder = (ViewHolder) v.getTag();

        BodyData data = mList.get(n * WEEK_COUNT + i);

        // The cell's tag carries its date string, which the drop handler reads to pick the date to
        // edit.
        holder.cell.setTag(data.getDateStr());
        holder.dayNameView.setText(data.getDayName());
        int week = data.getWeek();

        // Colours the day number by weekday. A holiday match further down overrides this colour,
        // so that check must stay after this one.
        switch (week) {
          case Calendar.SUNDAY:
            holder.dayNameView.setTextColor(sundayColor);
            break;
          case Calendar.SATURDAY:
            holder.dayNameView.setTextColor(saturdayColor);
            break;
          default:
            holder.dayNameView.setTextColor(weekdayColor);
            break;
        }


        if (data.isCurrentMonth()) {
          // nothing
        }

        // Today's marker depends on the model's today string using the same yyyy/MM/dd format as
        // dateStr.
        if (data.getDateStr().equals(model.getTodayStr())) {
          holder.todayMark.setVisibility(VISIBLE);
        } else {
          holder.todayMark.setVisibility(GONE);
        }

        // The first slot shows the first event. The second slot shows the second event when there
        // are exactly two; with more, it shows the count of the remaining events.
        if (mEventHash.containsKey(data.getDateStr())) {
          ArrayList<EventData> events = mEventHash.get(data.getDateStr());
          if (events.size() > 0) {
            holder.event1.setText(events.get(0).getName());
            holder.event1Frame.setBackgroundResource(events.get(0).getColorDrawableSquare());
            holder.event1.setVisibility(VISIBLE);
            holder.event1Frame.setVisibility(VISIBLE);
            // A stamp id of 0 means the event has no stamp image.
            if (events.get(0).getStampId() != 0) {
              holder.event1Stamp.setImageResource(events.get(0).getStampId());
              holder.event1Stamp.setVisibility(VISIBLE);
            } else {
              holder.event1Stamp.setVisibility(GONE);
            }

            if (events.size() >= 2) {
              if (events.size() == 2) {
                holder.event2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                holder.event2.setText(events.get(1).getName());
                holder.event2Frame.setBackgroundResource(events.get(1).getColorDrawableSquare());
                if (events.get(1).getStampId() != 0) {
                  holder.event2Stamp.setImageResource(events.get(1).getStampId());
                  holder.event2Stamp.setVisibility(VISIBLE);
                } else {
                  holder.event2Stamp.setVisibility(GONE);
                }
              } else {
                holder.event2.setGravity(Gravity.CENTER);
                // The count excludes the event already shown in the first slot: 4 events give 3.
                holder.event2.setText("他" + (events.size() - 1) + "件");
                holder.event2Frame.setBackgroundColor(Color.WHITE);
                holder.event2Stamp.setVisibility(GONE);
              }

              holder.event2.setVisibility(VISIBLE);
              holder.event2Frame.setVisibility(VISIBLE);
            } else {
              holder.event2.setVisibility(GONE);
              holder.event2Frame.setVisibility(GONE);
              holder.event2Stamp.setVisibility(GONE);
            }
          } else {
            holder.event1.setVisibility(GONE);
            holder.event2.setVisibility(GONE);
            holder.event1Frame.setVisibility(GONE);
            holder.event2Frame.setVisibility(GONE);
            holder.event1Stamp.setVisibility(GONE);
            holder.event2Stamp.setVisibility(GONE);
          }
        } else {
          holder.event1.setVisibility(GONE);
          holder.event2.setVisibility(GONE);
          holder.event1Frame.setVisibility(GONE);
          holder.event2Frame.setVisibility(GONE);
          holder.event1Stamp.setVisibility(GONE);
          holder.event2Stamp.setVisibility(GONE);
        }

        // Checked after the weekday colouring so that the holiday colour wins.
        if (mHoliday.containsKey(data.getDateStr())) {
          holder.holiday.setVisibility(VISIBLE);
          holder.dayNameView.setTextColor(holidayColor);
        } else {
          holder.holiday.setVisibility(GONE);
        }

        llRow.addView(v);
      }

      this.addView(llRow);
    }
  }

  /**
   * Inflates a cell without attaching it, since setCell adds it to the row later. setPosition runs
   * before the holder is appended, so its position equals its index in mViewList. setPosition also
   * reads mList, so calc must have filled it.
   */
  private View creatCell(ViewGroup root) {
    View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_calendar_body_row, root, false);
    ViewHolder holder = new ViewHolder(view);
    holder.setPosition(mViewList.size());
    view.setTag(holder);
    mViewList.add(holder);
    return view;
  }

  /**
   * Clears the selection on every cell, then selects the cells whose day matches dateStr. If no
   * day matches, no cell is left selected.
   */
  public void resetCellSelected(String dateStr) {
    for (ViewHolder holder : mViewList) {
      if (holder.cell.isSelected()) {
        holder.cell.setSelected(false);
      }

      if (mList.get(holder.position).getDateStr().equals(dateStr)) {
        holder.cell.setSelected(true);
      }
    }
  }

  public class ViewHolder {

    RelativeLayout cell;

    TextView dayNameView;
    TextView event1;
    TextView event2;
    TextView todayMark;
    RelativeLayout event1Frame;
    RelativeLayout event2Frame;
    ImageView event1Stamp;
    ImageView event2Stamp;
    View holiday;

    /**
     * Index into mList of this cell's day, set by creatCell.
     */
    int position = 0;

    public ViewHolder(View v) {
      cell = v.findViewById(R.id.cell);
      dayNameView = v.findViewById(R.id.calendar_header_dayname);
      event1 = v.findViewById(R.id.event_1);
      event2 = v.findViewById(R.id.event_2);
      event1Frame = v.findViewById(R.id.event_1_frame);
      event2Frame = v.findViewById(R.id.event_2_frame);
      event1Stamp = v.findViewById(R.id.event_1_stamp);
      event2Stamp = v.findViewById(R.id.event_2_stamp);
      holiday = v.findViewById(R.id.company_holiday_view);
      todayMark = v.findViewById(R.id.today_mark);

      // Single selection: clears every cell before selecting this one, then publishes the date to
      // the model so other views can follow it.
      cell.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          for (ViewHolder holder : mViewList) {
            holder.cell.setSelected(false);
          }
          v.setSelected(true);

          CalTodayModel model = (CalTodayModel) ModelLocator.getInstance().getModel(CalTodayModel.class);
          model.setDate(mList.get(position).getDateStr());
        }
      });

      // Cells act as drop targets. A drop hands the dragged stamp to the edit screen for this
      // cell's date.
      cell.setOnDragListener(new OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
          switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
              Log.i("DragSample", "Drag started, event=" + event);
              // Return true to keep this listener active during the drag.
              return true;

            case DragEvent.ACTION_DRAG_ENTERED:
              Log.i("DragSample", "Entered  " + this);
              return true;

            case DragEvent.ACTION_DRAG_LOCATION:
              Log.i("DragSample", "... seeing drag locations ...");
              return true;

            case DragEvent.ACTION_DROP:
              // The dropped item's text holds the stamp id; open the editor for this cell's date.
              Log.i("DragSample", "Got a drop! =" + this + " event=" + event);

              // The clip's first item text must be an integer string; anything else throws
              // NumberFormatException here.
              int stampId = Integer.parseInt(event.getClipData().getItemAt(0).getText().toString());
              Log.i("@@", "" + stampId);

              Intent intent = new Intent(mContext, CalendarEditActivity.class);
              Bundle bundle = new Bundle();
              bundle.putInt("stamp_id", stampId);
              bundle.putBoolean("system", false);
              // v is the cell itself, whose tag setCell set to the date string.
              bundle.putString("date", (String) v.getTag());
              intent.putExtras(bundle);
              ((CalendarActivity) mContext).startActivityForResult(intent, CalendarActivity.REQUEST_CODE);
              return true;

            case DragEvent.ACTION_DRAG_ENDED:
              Log.i("DragSample", "Drag ended.");
              // ACTION_DRAG_ENDED returns false, while the other handled actions return true.
              return false;

            case DragEvent.ACTION_DRAG_EXITED:
              Log.i("DragSample", "Exited  " + this);
              break;

            default:
              Log.i("DragSample", "other drag event: " + event);
              break;
          }
          return true;
        }
      });
    }

    /**
     * Besides storing the index, marks the cell selected when its day equals the model's selected
     * date, so a rebuilt grid keeps the current selection.
     */
    public void setPosition(int position) {
      this.position = position;
      CalTodayModel model = (CalTodayModel) ModelLocator.getInstance().getModel(CalTodayModel.class);
      String date = model.getSelectedDate();
      if (mList.get(this.position).getDateStr().equals(date)) {
        cell.setSelected(true);
      }
    }
  }

  /**
   * One grid day: a copy of its Calendar plus the derived day number, date string, weekday and
   * current-month flag.
   */
  public class BodyData {
    Calendar cal;
    String dayName;
    String dateStr;
    int week = 0;
    boolean isCurrentMonth = true; // 当月かどうか

    public BodyData() {

    }

    public BodyData setCalendar(Calendar cal) {
      // Cloned because calc keeps advancing the same Calendar; without the copy, every entry would
      // end up at the last date.
      this.cal = (Calendar) cal.clone();
      this.setDayName(String.valueOf(this.cal.get(Calendar.DATE)));
      // Zero-padded yyyy/MM/dd; this string is the key for events, holidays, today and selection.
      this.dateStr = new SimpleDateFormat("yyyy/MM/dd").format(this.cal.getTime());
      this.week = this.cal.get(Calendar.DAY_OF_WEEK);
      // Uses the outer view's currentYear and 1-based currentMonth, so it reflects the month that
      // was set when calc ran.
      this.isCurrentMonth = (this.cal.get(Calendar.YEAR) == currentYear && this.cal.get(Calendar.MONTH) + 1 == currentMonth);
      return this;
    }

    public Calendar getCalendar() {
      return cal;
    }

    public int getWeek() {
      return this.week;
    }

    public boolean isCurrentMonth() {
      return this.isCurrentMonth;
    }

    public String getDayName() {
      return dayName;
    }

    public String getDateStr() {
      return dateStr;
    }

    public BodyData setDayName(String dayName) {
      this.dayName = dayName;
      return this;
    }
  }

}
