/*
 * Binds each EventData of one day's event list into a recycled timeline row showing its time span,
 * name, color square and stamp. The list comes from the constructor or setList, and the day on
 * screen comes from setDate. getView compares that day string with each event's from and to dates
 * to choose the time text. Rows are reused through a ViewHolder kept in the view's tag, so each
 * branch sets the visibility and gravity it needs.
 */
package jp.co.sellerex.news.Calendar.Adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.sellerex.news.Data.EventData;
import jp.co.sellerex.news.R;

/**
 * 予定一覧のリストのアダプター
 */

public class TimelineRowAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference; getCount, getItem and getItemId all index into it, so a position must be
     * below its current size.
     */
    private ArrayList<EventData> eventList;
    /**
     * Day on screen, compared with equals against each event's from and to date strings, so it
     * must use their format. It is dereferenced for single-day, non-editable, non-all-day events,
     * so setDate must be called before such rows are bound.
     */
    private String date;
    private int tabId = 1;

    public TimelineRowAdapter(Context context, ArrayList<EventData> eventData) {
        mContext = context;
        eventList = eventData;
    }

    public void setDate(String date) {
        this.date = date;
    }
    @Override
    public int getCount() {
        return eventList.size();
    }

    @Override
    public Object getItem(int position) {
        return eventList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the event's own id, not its position.
        return eventList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A null convertView means a fresh row: inflate it against parent without attaching and
        // look up each child once. Otherwise the holder that the previous bind stored in the tag
        // is reused.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.adapter_timeline_row, parent, false);
            holder = new ViewHolder();
            holder.fromTime = convertView.findViewById(R.id.event_from_time);
            holder.toTime = convertView.findViewById(R.id.event_to_time);
            holder.name = convertView.findViewById(R.id.event_name);
            holder.color = convertView.findViewById(R.id.event_color);
            holder.stamp = convertView.findViewById(R.id.event_stamp);
            holder.timeDash = convertView.findViewById(R.id.time_dash);
        }

        EventData data = eventList.get(position);

        // トップ画面 :時間表示
        holder.fromTime.setText(data.getFromTime());
        // トップ画面 :時間表示
        holder.toTime.setText(data.getToTime());
        // イベントテキスト表示
        holder.name.setText(data.getName());
        // イベント色
        holder.color.setBackgroundResource(data.getColorDrawableSquare());
        // スタンプ
        if (data.getStampId() == 0) {
            // イベントが編集可能 または 祝日 の場合はスタンプ画像（->）を隠す
            if (data.isEditable() || data.getColorPosition()==999) {
                holder.stamp.setVisibility(View.GONE);
                holder.stamp.setImageResource(R.drawable.icon_stamp);
            }
            else{
                holder.stamp.setVisibility(View.VISIBLE);
                holder.stamp.setImageResource(R.drawable.arrow_right);
            }
        } else {
                holder.stamp.setVisibility(View.VISIBLE);
                // A non-zero stamp id is used directly as a drawable resource id.
                holder.stamp.setImageResource(data.getStampId());
        }

        // The branches below set the time column in priority order: holiday, then all-day, then
        // events spanning several days, then single-day events.
        if (data.getColorPosition() == 999) {
            // 本日が祝日の場合は時間帯表示に"祝日"を表示し「to」の時間は表示しない
            holder.fromTime.setText("祝日");
            holder.fromTime.setGravity(Gravity.CENTER);
            holder.toTime.setVisibility(View.GONE);
            holder.timeDash.setVisibility(View.GONE);
        }
        //終日データの場合 時間表示に"終日"を表示し「to」の時間は表示しない
        else if (data.isAllDay()) {
            holder.fromTime.setText("終日");
            holder.fromTime.setGravity(Gravity.CENTER);
            holder.toTime.setVisibility(View.GONE);
            holder.timeDash.setVisibility(View.GONE);
        }
        else {
            // 複数日にまたがるイベントの場合
            if (!data.getFromDate().equals(data.getToDate())){
                // On the event's first day the start keeps the from time set above. The end shows
                // 23:59 if the event is editable, or five spaces if not. A three-day event gets
                // this on day one, 00:00 as its start on day three, and 終日 on day two.
                if (data.getFromDate().equals(date)) {
                    if (data.isEditable()) {
                        holder.toTime.setText("23:59");
                    } else {
                        holder.toTime.setText("     ");
                    }

                    holder.fromTime.setGravity(Gravity.RIGHT | Gravity.CENTER);
                    // Visibilities are restored because a recycled row may still carry GONE from
                    // the holiday or all-day branches.
                    holder.fromTime.setVisibility(View.VISIBLE);
                    holder.toTime.setVisibility(View.VISIBLE);
                    holder.timeDash.setVisibility(View.VISIBLE);
                }
                else if (data.getToDate().equals(date)) {
                    if (data.isEditable()) {
                        holder.fromTime.setText("00:00");
                    } else {
                        holder.fromTime.setText("     ");
                    }

                    holder.fromTime.setGravity(Gravity.RIGHT | Gravity.CENTER);
                    holder.fromTime.setVisibility(View.VISIBLE);
                    holder.toTime.setVisibility(View.VISIBLE);
                    holder.timeDash.setVisibility(View.VISIBLE);
                }
                else {
                    holder.fromTime.setText("終日");
                    holder.fromTime.setGravity(Gravity.CENTER);
                    holder.toTime.setVisibility(View.GONE);
                    holder.timeDash.setVisibility(View.GONE);
                }
            }
            //編集不可データで、開始日、終了日当日ではない場合"終日"を表示し「to」の時間は表示しない
            else if(!data.isEditable() && (!date.equals(data.getFromDate()) && !date.equals(data.getToDate()))){
                holder.fromTime.setText("終日");
                holder.fromTime.setGravity(Gravity.CENTER);
                holder.toTime.setVisibility(View.GONE);
                holder.timeDash.setVisibility(View.GONE);
            }
            //上記以外の場合は時間を表示する
            else {
                // The times set at the top are kept; only gravity and visibility are reset for a
                // recycled row.
                holder.fromTime.setGravity(Gravity.RIGHT | Gravity.CENTER);
                holder.toTime.setVisibility(View.VISIBLE);
                holder.timeDash.setVisibility(View.VISIBLE);
            }
        }
        // Saved for both fresh and reused rows, so the next recycle finds the holder.
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Swaps in the new list by reference and asks the attached list view to rebind its rows.
     */
    public void setList(ArrayList<EventData> eventList){
        this.eventList = eventList;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView fromTime;
        TextView toTime;
        TextView name;
        View color;
        ImageView stamp;
        TextView timeDash;
    }
}
