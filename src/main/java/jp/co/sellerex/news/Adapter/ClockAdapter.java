/*
 * Shows one row per ClockData in a RecyclerView: a clock and a date set to that entry's time zone,
 * its country name and its time-difference text. Tapping a row opens a dialog offering to switch
 * the TOP time display to that entry. On OK, the entry's time zone id and country name are stored
 * in the "clock" SharedPreferences under "timezone" and "name".
 */
package jp.co.sellerex.news.Adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.sellerex.news.Data.ClockData;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.App;
import jp.co.sellerex.news.ViewHolders.ClockViewHolder;

public class ClockAdapter extends RecyclerView.Adapter<ClockViewHolder> {
    /**
     * Used to build the confirmation dialog and to open preferences, so it must be a context that
     * can show a dialog, such as an Activity.
     */
    Context mContext;
    private List<ClockData> list;

    public ClockAdapter(Context context, List<ClockData> list) {
        this.mContext = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ClockViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_clock_row, parent, false);
        return new ClockViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ClockViewHolder holder, int position) {
        // Declared final so the click listener below captures the entry bound at this position.
        final ClockData data = list.get(position);

        holder.clockView.setTimeZone(data.getTimeZoneId());
        holder.clockDateView.setTimeZone(data.getTimeZoneId());
        holder.countryView.setText(data.getCountryName());
        holder.diffTimeView.setText(data.getDiffString(App.getContext()));

        // Each bind replaces the previous listener, so a recycled holder never acts on the entry
        // it showed before.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                        .setTitle("時刻表示の変更")
                        .setMessage("TOPの時刻表示を" + data.getCountryName() + "に変更しますか？")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences sp = mContext.getSharedPreferences("clock", Context.MODE_PRIVATE);
                                // Both keys go into one edit; apply() returns at once and writes
                                // them in the background.
                                sp.edit()
                                        .putString("timezone", data.getTimeZoneId())
                                        .putString("name", data.getCountryName())
                                        .apply();
                            }
                        })
                        .setNegativeButton("キャンセル", null);

                builder.create().show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
