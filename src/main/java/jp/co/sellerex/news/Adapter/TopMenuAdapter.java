/*
 * Shows the top menu as a RecyclerView list of TopMenuData rows and opens a screen when a row is
 * tapped. Binding picks a row layout by the item's type: type 0 shows the date and weekday clocks,
 * type 1 shows a clock whose city name and time zone come from the "clock" preferences, and any
 * other type shows only the title. Clicks use the same type to choose which activity to start. One
 * isTransition flag, shared by all rows, blocks a second start for about a second. The list and
 * context are passed to the constructor and read by both binding and clicks.
 */
package jp.co.sellerex.news.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.co.sellerex.news.Calendar.CalendarActivity;
import jp.co.sellerex.news.ClockActivity;
import jp.co.sellerex.news.Data.TopMenuData;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.Util;
import jp.co.sellerex.news.ViewHolders.TopMenuViewHolder;
import jp.co.sellerex.news.Walking.WalkingActivity;
import jp.co.sellerex.news.WebViewActivity;

public class TopMenuAdapter extends RecyclerView.Adapter<TopMenuViewHolder> {

    @Override
    public TopMenuViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_top_menu_row, parent, false);
        final TopMenuViewHolder holder =  new TopMenuViewHolder(v);

        // The listener is attached once, when the holder is created, so it reads the holder's
        // current adapter position at click time instead of keeping the position from an earlier
        // bind.
        holder.menuFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag belongs to the adapter, so a tap on any row while it is set starts
                // nothing.
                if (!isTransition) {
                    isTransition = true;
                    int index = holder.getAdapterPosition();
                    TopMenuData data = list.get(index);

                    Intent intent;
                    int type = data.getType();
                    // Type 0 opens the calendar, 1 the clock and 8 the pedometer. Any other value,
                    // for example 3, opens the web view with the item's link under the "url"
                    // extra.
                    switch (type) {
                        case 0:
                            // カレンダー
                            intent = new Intent(parent.getContext(), CalendarActivity.class);
                            parent.getContext().startActivity(intent);
                            break;

                        case 1:
                            // 時計
                            intent = new Intent(parent.getContext(), ClockActivity.class);
                            parent.getContext().startActivity(intent);
                            break;

                        case 8:
                            // 万歩計
                            intent = new Intent(parent.getContext(), WalkingActivity.class);
                            parent.getContext().startActivity(intent);
                            break;

                        default:
                            // Web
                            intent = new Intent(parent.getContext(), WebViewActivity.class);
                            intent.putExtra("url", data.getLink());
                            parent.getContext().startActivity(intent);
                            break;
                    }
                    ((Activity) parent.getContext())
                            .overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                // A reset is posted on every tap, even an ignored one. For example, a tap at 0 s
                // sets the flag, a tap at 0.5 s posts a second reset, and the flag clears at 1 s
                // when the first reset runs.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isTransition = false;
                    }
                }, 1000);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(TopMenuViewHolder holder, int position) {
        // Holders are recycled, so every branch below sets the visibility of the title and both
        // clocks. The text size and padding are reset before the clock case may change them.
        TopMenuData data = list.get(position);
        holder.icon.setImageResource(data.getIcon());
        holder.titleView.setText(data.getTitle());
        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        holder.titleView.setPadding(0,0,0,0);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.titleView.getLayoutParams();

        int type = data.getType();
        switch (type) {
            case 0:
                // カレンダー
                holder.titleView.setVisibility(View.GONE);
                holder.clock.setVisibility(View.VISIBLE);
                holder.suffixClock.setVisibility(View.VISIBLE);
                // The device's own time zone, which a recycled clock row may have changed.
                holder.clock.setTimeZone(null);
                holder.clock.setFormat12Hour("M/d");
                holder.clock.setFormat24Hour("M/d");
                holder.suffixClock.setFormat12Hour("E曜日");
                holder.suffixClock.setFormat24Hour("E曜日");
                break;

            case 1:
                // 時計
                holder.titleView.setVisibility(View.VISIBLE);
                holder.clock.setVisibility(View.VISIBLE);
                holder.suffixClock.setVisibility(View.GONE);
                // The city name and time zone id are read on every bind. When nothing has been
                // saved yet, they fall back to "東京" and "Asia/Tokyo".
                SharedPreferences sp = mContext.getSharedPreferences("clock", Context.MODE_PRIVATE);
                String name = sp.getString("name", "東京");
                holder.titleView.setText(name);
                // Only this name gets the smaller 8dp text and 8px vertical padding. Every other
                // name is set back to 14dp with no padding, so a recycled row does not keep the
                // small style.
                if (name.equals("ペンシルベニア")) {
                    holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
                    holder.titleView.setPadding(0,8,0,8);
                } else {
                    holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    holder.titleView.setPadding(0,0,0,0);
                }
                holder.clock.setTimeZone(sp.getString("timezone", "Asia/Tokyo"));
                // Both formats use "HH:mm", so the clock shows 24-hour time whatever the device
                // setting. For example, 3 pm shows as 15:00.
                holder.clock.setFormat12Hour("HH:mm");
                holder.clock.setFormat24Hour("HH:mm");
                break;

            default:
                holder.titleView.setVisibility(View.VISIBLE);
                holder.clock.setVisibility(View.GONE);
                holder.suffixClock.setVisibility(View.GONE);
                break;
        }

        ViewGroup.LayoutParams lp = holder.icon.getLayoutParams();
        // The icon size depends on the position, not the type: rows 4 to 6 get 20dp icons and
        // every other row gets 22dp.
        if (position == 4 || position == 5 || position == 6) {
            lp.height = Util.convertDp2Px(20, mContext);
            lp.width = Util.convertDp2Px(20, mContext);
        } else {
            lp.height = Util.convertDp2Px(22, mContext);
            lp.width = Util.convertDp2Px(22, mContext);
        }

        mlp = (ViewGroup.MarginLayoutParams) holder.menuFrame.getLayoutParams();
        // Only the last row gets a 30dp end margin; the others get the same margin as the start.
        if (position == list.size() - 1) {
            mlp.setMargins(mlp.leftMargin, mlp.topMargin,
                    Util.convertDp2Px(30, mContext), mlp.bottomMargin);
        } else {
            mlp.setMargins(mlp.leftMargin, mlp.topMargin,
                    mlp.leftMargin, mlp.bottomMargin);
        }
        // The margins are applied by setting the layout params again. With a list of 10 items,
        // only position 9 gets the 30dp end margin.
        holder.menuFrame.setLayoutParams(mlp);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * This is the caller's list itself, not a copy, so changes made to it outside the adapter show
     * up here. getItemCount and every lookup by position read it.
     */
    private List<TopMenuData> list;
    private boolean isTransition = false;
    /**
     * Used for preference access and dp-to-px conversion while binding.
     */
    Context mContext;

    public TopMenuAdapter(Context context, List<TopMenuData> list) {
        this.list = list;
        this.mContext = context;
    }
}
