/*
 * Supplies the 24 hour rows of the week view, each holding a WeekBodyView that draws that hour's
 * events. Events for the whole range from startDay to endDay are loaded once in the constructor
 * into a map keyed by hour. getView then hands each row its hour's inner map, the hour number and
 * startDay.
 */
package jp.co.sellerex.news.Calendar.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.sellerex.news.Calendar.Body.WeekBodyView;
import jp.co.sellerex.news.Data.EventData;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.Util;

/**
 * 　週表示 - 24時間イベントリスト用アダプター class
 */

public class WeekDayAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * The outer key is the hour, matched to the row position 0–23. The inner maps come from Util
     * and are passed on unchanged.
     */
    private HashMap<Integer, HashMap<String, ArrayList<EventData>>> mEventHash;

    private String startDay;

    public WeekDayAdapter(Context context, String startDay, String endDay) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        this.startDay = startDay;
        mEventHash = Util.getUserEventsTimeHash(mContext, startDay, endDay);
    }

    @Override
    public Object getItem(int position) {
        // position is boxed to an Integer key. An hour with no entry yields null, and that null is
        // passed on to setEvent.
        return mEventHash.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // 24時間表示
        return 24;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.adapter_week_day, null);
            holder.weekBody = convertView.findViewById(R.id.week_body);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.weekBody.setEvent((HashMap<String, ArrayList<EventData>>) getItem(position));
        holder.weekBody.setHour(position);
        holder.weekBody.setStartDay(startDay);

        convertView.setTag(holder);
        return convertView;
    }

    /* ViewHolderクラス */
    class ViewHolder {
        WeekBodyView weekBody;
    }


}
