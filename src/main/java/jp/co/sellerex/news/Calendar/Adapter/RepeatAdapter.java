/*
 * Shows a radio list of repeat choices, with names from the repeat_status_name array. The event's
 * repeat status is used as the starting checked row, and setSelectedIndex redraws so that only the
 * newly chosen row shows as checked.
 */
package jp.co.sellerex.news.Calendar.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import jp.co.sellerex.news.Data.EventData;
import jp.co.sellerex.news.R;

public class RepeatAdapter extends BaseAdapter {
    private Context mContext;
    private String[] repeatNames;
    private String[] repeatValues;
    private EventData eventData;
    /**
     * A row position; exactly one row, the one at this position, is drawn as checked.
     */
    private int mSelectedIndex = 0;

    class ViewHolder {
        TextView name;
        RadioButton radio;
    }

    public RepeatAdapter(Context context, EventData data) {
        this.mContext = context;
        this.repeatNames = context.getResources().getStringArray(R.array.repeat_status_name);
        this.repeatValues = context.getResources().getStringArray(R.array.repeat_status_value);
        this.eventData = data;
        // The repeat status is used directly as a row position, so status 0 checks the first name.
        // Status values must stay within the array's length.
        this.mSelectedIndex = this.eventData.getRepeatStatus();
    }

    public int getCount() {
        return this.repeatNames.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        LayoutInflater layoutInflater = LayoutInflater.from(this.mContext);
        if (convertView != null) {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        } else {
            view = layoutInflater.inflate(R.layout.adapter_repeat_check, parent, false);
            holder = new ViewHolder();
            holder.radio = view.findViewById(R.id.repeat_radio);
            holder.name = view.findViewById(R.id.repeat_radio_name);
        }
        holder.name.setText(this.repeatNames[position]);
        // This is set on every bind, so a recycled row never keeps a stale check.
        holder.radio.setChecked(this.mSelectedIndex == position);
        view.setTag(holder);
        return view;
    }

    public void setSelectedIndex(int position) {
        this.mSelectedIndex = position;
        notifyDataSetChanged();
    }

    /**
     * Returns the chosen row position, which matches the indexing the constructor uses for the
     * repeat status.
     */
    public int getSelectedIndex() {
        return this.mSelectedIndex;
    }
}
