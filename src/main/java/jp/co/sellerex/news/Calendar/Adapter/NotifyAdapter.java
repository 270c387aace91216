/*
 * Shows a checkbox list of notification options, with names from the notify_name array. At
 * construction, entry i is checked when the value at index i of EventData.NOTIFY_LIST shares a bit
 * with the given flags. setSelectedIndex flips one entry, and getCheck exposes the list itself.
 * getFlags still returns the original flags, so new flags have to be worked out from getCheck.
 */
package jp.co.sellerex.news.Calendar.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.sellerex.news.Data.EventData;
import jp.co.sellerex.news.R;

public class NotifyAdapter extends BaseAdapter {
    private Context mContext;
    private String[] notifyNames;
    /**
     * One entry per name, in the same order as the names.
     */
    private ArrayList<Boolean> checkList = new ArrayList();
    private EventData eventData;
    int notifies = 0;
    private int mFlags = 0;

    class ViewHolder {
        CheckBox check;
        TextView name;
    }

    public NotifyAdapter(Context context, int flags) {
        this.mContext = context;
        this.notifyNames = context.getResources().getStringArray(R.array.notify_name);
        for (int i = 0; i < this.notifyNames.length; i++) {
            // For example, a list value of 4 with flags of 5 gives 4 & 5 = 4, which is above 0, so
            // that entry is checked. NOTIFY_LIST must have at least as many entries as there are
            // names.
            this.checkList.add((EventData.NOTIFY_LIST.get(i) & flags) > 0);
        }
        // Keeps the raw flags passed in, which never change after construction.
        this.mFlags = flags;
    }

    public int getCount() {
        return this.notifyNames.length;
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
            view = layoutInflater.inflate(R.layout.adapter_notify_check, parent, false);
            holder = new ViewHolder();
            holder.check = view.findViewById(R.id.notify_check);
            holder.name = view.findViewById(R.id.notify_check_name);
        }
        holder.name.setText(this.notifyNames[position]);
        holder.check.setChecked(this.checkList.get(position));
        view.setTag(holder);
        return view;
    }

    /**
     * Toggles rather than sets: calling it twice for the same row restores the original state.
     */
    public void setSelectedIndex(int position) {
        this.checkList.set(position, !this.checkList.get(position));
        notifyDataSetChanged();
    }

    public int getFlags() {
        return this.mFlags;
    }

    /**
     * Returns the adapter's own list, so changes made through it also change what the rows show.
     */
    public ArrayList<Boolean> getCheck() {
        return this.checkList;
    }
}
