/*
 * ListView adapter that shows point-history rows from a list it shares with the caller. getView
 * reuses recycled rows through a ViewHolder stored in the row's tag, and addList appends more
 * items and tells the ListView to redraw.
 */
package jp.co.sellerex.news.Walking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Walking.Data.PointHistoryData;

public class PointHistoryAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Holds the caller's list object itself, so addList and the caller see the same items.
     */
    private ArrayList<PointHistoryData> mList;

    public PointHistoryAdapter(Context context, ArrayList<PointHistoryData> list) {

        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the row position, which stays stable for existing rows because addList only
        // appends at the end.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewHolder holder;
        // A recycled row already carries the ViewHolder that was stored in its tag on an earlier
        // call.
        if (view != null) {
            holder = (ViewHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.adapter_walking_history, viewGroup, false);

            holder = new ViewHolder();
            holder.historyDate = view.findViewById(R.id.historyDate);
            holder.walkingPoint = view.findViewById(R.id.walkingPoint);
            holder.historyType = view.findViewById(R.id.historyType);
        }

        PointHistoryData data = mList.get(i);
        holder.historyDate.setText(data.history_date);
        holder.walkingPoint.setText(String.valueOf(data.walking_point));
        holder.historyType.setText(data.history_type);

        // Stores the holder on the row so that when the ListView hands this row back later, the
        // branch above finds it.
        view.setTag(holder);

        return view;
    }

    /**
     * Appends to the end of the shared list; notifyDataSetChanged makes the ListView call getCount
     * and getView again.
     */
    public void addList(ArrayList<PointHistoryData> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView historyDate;
        TextView walkingPoint;
        TextView historyType;
    }
}
