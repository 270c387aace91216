/*
 * Holds one clock row's views, looked up once by id in the constructor, so a RecyclerView adapter
 * can rebind the time difference, country label and both TextClocks without searching the row
 * layout again.
 */
package jp.co.sellerex.news.ViewHolders;

import android.view.View;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.sellerex.news.R;

public class ClockViewHolder extends RecyclerView.ViewHolder{

    public View view;
    public TextView diffTimeView;
    public TextView countryView;
    public TextClock clockDateView;
    public TextClock clockView;

    public ClockViewHolder(View itemView) {
        super(itemView);
        view = itemView;
        diffTimeView = itemView.findViewById(R.id.timediff);
        countryView = itemView.findViewById(R.id.country);
        clockDateView = itemView.findViewById(R.id.clock_date);
        clockView = itemView.findViewById(R.id.clock);
    }
}
