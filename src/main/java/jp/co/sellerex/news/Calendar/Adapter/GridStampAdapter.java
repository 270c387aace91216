/*
 * Fills a grid with stamp image resources taken from the values of EventData.getStampMap. Their
 * order follows HashMap key iteration, so it is not fixed. The selected stamp is matched by value,
 * not by position. When the drag flag is set, a long press on a stamp starts a drag whose clip
 * data carries the stamp value as text and whose local state is the pressed view.
 */
package jp.co.sellerex.news.Calendar.Adapter;

import android.content.ClipData;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.sellerex.news.Data.EventData;
import jp.co.sellerex.news.R;

public class GridStampAdapter extends BaseAdapter {
    /**
     * Holds drawable resource ids: they are set as the image and also serve as the stamp value.
     */
    private ArrayList<Integer> mStampList;
    private Context mContext = null;
    private LayoutInflater mLayoutInflater = null;
    private int currentStamp;
    private boolean dragFlag = false;

    public GridStampAdapter(Context context, int selectedStamp, boolean flag) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        mStampList = new ArrayList();
        HashMap<String, Integer> stampList = EventData.getStampMap();
        // Only the values are kept; the keys, and any meaningful order, are lost.
        for (String key : stampList.keySet()) {
            mStampList.add(stampList.get(key));
        }
        this.currentStamp = selectedStamp;
        this.dragFlag = flag;
    }

    /**
     * Builds a grid without drag support.
     */
    public GridStampAdapter(Context context, int selectedStamp) {
        this(context, selectedStamp, false);
    }

    /**
     * Replaces the contents in place, so the list object stays the same, then redraws.
     */
    public void setStampList(HashMap<String, Integer> map) {
        mStampList.clear();
        for (String key : map.keySet()) {
            mStampList.add(map.get(key));
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.mStampList.size();
    }

    public Object getItem(int position) {
        return this.mStampList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = this.mLayoutInflater.inflate(R.layout.adapter_stamp_grid, null);
            holder.frame = view.findViewById(R.id.stamp_frame);
            holder.stamp_view = view.findViewById(R.id.event_stamp);
            holder.stamp_name = view.findViewById(R.id.event_stamp_name);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // The view carries its stamp value so the long-press listener can put it into the drag
        // data.
        holder.stamp_view.setTag(this.mStampList.get(position));
        holder.stamp_name.setText(EventData.getStampDispName(this.mStampList.get(position)));
        // Whether drag is enabled is fixed for the adapter's lifetime, so either every cell gets
        // the listener or none does.
        if (this.dragFlag) {
            holder.stamp_view.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    // The clip label is empty and the text is the resource id as a decimal string.
                    // Returning false leaves the long press unconsumed.
                    ClipData data = ClipData.newPlainText("", String.valueOf(view.getTag()));
                    view.startDrag(data, new View.DragShadowBuilder(view), view, 0);
                    return false;
                }
            });
        }
        holder.stamp_view.setImageResource(this.mStampList.get(position));
        // The selection check matches on stamp value. A recycled view may carry another stamp's
        // highlight, so it is set either way.
        if (this.mStampList.get(position) == this.currentStamp) {
            view.setSelected(true);
            holder.frame.setSelected(true);
        } else {
            view.setSelected(false);
            holder.frame.setSelected(false);
        }
        view.setTag(holder);
        return view;
    }

    /**
     * Takes a stamp value. It does not redraw; the value is used the next time getView runs.
     */
    public void setCurrentStamp(int stamp) {
        this.currentStamp = stamp;
    }

    class ViewHolder {
        RelativeLayout frame;
        TextView stamp_name;
        ImageView stamp_view;
    }
}
