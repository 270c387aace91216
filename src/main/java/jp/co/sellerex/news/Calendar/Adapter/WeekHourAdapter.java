/*
 * Supplies the fixed column of 24 hour labels beside the week view, one row per hour, labelled
 * with its position from 0 to 23.
 */
package jp.co.sellerex.news.Calendar.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jp.co.sellerex.news.R;

/**
 * 　週表示 - 24時間表示用　class
 */

public class WeekHourAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public WeekHourAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public Object getItem(int position) {
        // The item is just the boxed position, since a row carries nothing beyond its hour.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // 表示数は24 時間
        return 24;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the layout parameters on the row's root are not
            // applied from the list.
            convertView = mLayoutInflater.inflate(R.layout.adapter_week_hour, null);
            holder.hour = convertView.findViewById(R.id.hour);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 0 - 23 時
        holder.hour.setText(position+"");
        convertView.setTag(holder);
        return convertView;
    }

    /* ViewHolderクラス */
    class ViewHolder {
        TextView hour;
    }
}
