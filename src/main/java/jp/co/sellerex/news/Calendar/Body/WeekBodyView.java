/*
 * Shows one week as a seven-column grid with one RecyclerView item per day, each holding up to
 * eight event slots. A caller sets the events with setEvent and the hour with setHour, then calls
 * setStartDay. setStartDay parses the start date, gives each of the seven days its event list and
 * refreshes the adapter. Binding colours a slot for each event but writes the name only in slots
 * whose event starts at mHour.
 */
package jp.co.sellerex.news.Calendar.Body;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import jp.co.sellerex.news.Data.EventData;
import jp.co.sellerex.news.R;

public class WeekBodyView extends RecyclerView {

  private int sundayColor, saturdayColor;
  private int weekdayColor;
  private Context mContext;
  private RecyclerView.LayoutManager mLayoutManager;
  private WeekBodyAdapter mAdapter;
  private ArrayList<WeekBodyData> mList;
  /**
   * Hour compared with each event's start hour to decide which slots show a name.
   */
  private int mHour = 0;

  private HashMap<String, ArrayList<EventData>> mEventHash;

  public WeekBodyView(Context context) {
    this(context, null);
  }

  public WeekBodyView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public WeekBodyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mContext = context;

    // A span count of 7 puts all seven day items in one row.
    mLayoutManager = new GridLayoutManager(mContext, 7);
    setLayoutManager(mLayoutManager);

    mList = new ArrayList<>();
    // Always seven day entries; setStartDay replaces their lists but never their count.
    for (int i = 1; i <= 7; i++) {
      mList.add(new WeekBodyData());
    }

    mAdapter = new WeekBodyAdapter();
    setAdapter(mAdapter);

    this.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL));
    this.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
  }

  /**
   * Takes effect only when setStartDay next runs, since that is where the map is read.
   */
  public void setEvent(HashMap<String, ArrayList<EventData>> eventHash) {
    mEventHash = eventHash;
  }

  public void setHour(int hour) {
    mHour = hour;
  }

  /**
   * Day j gets the events stored under the start date plus j days, so index 0 is the start date
   * and index 6 is six days later. A date without an entry yields a null list, which binding
   * treats as empty. If the string cannot be parsed, the stack trace is printed, the lists stay as
   * they were, and the adapter is still refreshed.
   */
  public void setStartDay(String dateStr) {
    Calendar cal = Calendar.getInstance();
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    try {
      cal.setTime(sdf.parse(dateStr));
      for (int j = 0; j < mList.size(); j++) {
        if (mEventHash != null) {
          mList.get(j).setList(mEventHash.get(sdf.format(cal.getTime())));
        } else {
          mList.get(j).setList(new ArrayList<>());
        }
        cal.add(Calendar.DATE, 1);
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
    mAdapter.notifyDataSetChanged();
  }

  public class WeekBodyAdapter extends RecyclerView.Adapter<ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_week_body_row, parent, false);
      return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      WeekBodyData data = mList.get(position);
      ArrayList<EventData> list;
      list = data.getList();

      // Eight slots per day: events beyond the eighth are not shown.
      for (int i = 0; i < 8; i++) {
        TextView view = holder.getEventText(i);
        if (list == null || list.size() <= i) {
          view.setVisibility(GONE);
        } else {
          view.setVisibility(VISIBLE);

          // Only the slot for the event's starting hour shows its name
          view.setText("");
          if (list.get(i).getFromTimeI() == mHour) {
            view.setText(list.get(i).getName());
          }
          view.setBackgroundColor(list.get(i).getColor());
        }
      }
    }

    @Override
    public int getItemCount() {
      return mList.size();
    }

    /**
     * Takes no list; it only asks the adapter to rebind from mList.
     */
    public void setList() {
      notifyDataSetChanged();
    }
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    public TextView event1;
    public TextView event2;
    public TextView event3;
    public TextView event4;
    public TextView event5;
    public TextView event6;
    public TextView event7;
    public TextView event8;

    public ViewHolder(View v) {
      super(v);
      event1 = v.findViewById(R.id.event_1);
      event2 = v.findViewById(R.id.event_2);
      event3 = v.findViewById(R.id.event_3);
      event4 = v.findViewById(R.id.event_4);
      event5 = v.findViewById(R.id.event_5);
      event6 = v.findViewById(R.id.event_6);
      event7 = v.findViewById(R.id.event_7);
      event8 = v.findViewById(R.id.event_8);
    }

    /**
     * Maps a 0-based slot index to its view; any number outside 0–7 falls back to event1.
     */
    public TextView getEventText(int number) {
      if (number == 0) return event1;
      if (1 == number) return event2;
      if (2 == number) return event3;
      if (3 == number) return event4;
      if (4 == number) return event5;
      if (5 == number) return event6;
      if (6 == number) return event7;
      if (7 == number) return event8;
      return event1;
    }
  }

  public class WeekBodyData {
    /**
     * Starts empty, but setStartDay may replace it with null for a date without events.
     */
    ArrayList<EventData> list = new ArrayList<>();

    public void setList(ArrayList<EventData> list) {
      this.list = list;
    }

    public ArrayList<EventData> getList() {
      return list;
    }
  }
}
