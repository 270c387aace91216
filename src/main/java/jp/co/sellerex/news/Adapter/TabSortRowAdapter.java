/*
 * Backs a RecyclerView that lets the user reorder tabs. Each row shows a tab's name, a color
 * swatch and a drag handle, and the handle is hidden for the top and setting tabs. Each ViewHolder
 * keeps a flag in its handle's tag saying whether a finger is down on the handle; callers read it
 * through isIconTouch and can switch the row border with setTouchLayout. When a move is reported
 * with notifyItemMoved, the adapter's own observer swaps the two entries in mTabList, so
 * getItemList returns the list in its new order.
 */
package jp.co.sellerex.news.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.Data.TabData;
import jp.co.sellerex.news.R;

public class TabSortRowAdapter extends RecyclerView.Adapter<TabSortRowAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<TabData> mTabList;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView sortIcon;
        boolean isTouchIcon = false;

        View parentView;
        View tabColorView;
        TextView tabNameText;

        public ViewHolder(View itemView) {
            super(itemView);

            parentView = itemView;
            tabColorView = itemView.findViewById(R.id.tab_color);
            tabNameText = itemView.findViewById(R.id.tab_name);
            sortIcon = itemView.findViewById(R.id.sort_icon);
            // The touch flag lives in the icon's tag as a Boolean. Seeding it with false keeps the
            // unboxing cast in isIconTouch from failing before the first touch.
            sortIcon.setTag(false);
            sortIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            setIconTouch(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            setIconTouch(false);
                            break;
                    }
                    // Returning true consumes the gesture, so after ACTION_DOWN the icon keeps
                    // receiving events, including the ACTION_UP that clears the flag. Other
                    // actions leave the flag as it is.
                    return true;
                }
            });
        }

        public void setIconTouch(boolean isTouch) {
            sortIcon.setTag(isTouch);
        }

        public boolean isIconTouch() {
            return (boolean) sortIcon.getTag();
        }

        /**
         * Shows the bordered background while the row is touched and the plain one otherwise.
         * Callers must pass false to restore the row.
         */
        public void setTouchLayout(boolean isTouched) {
            if (isTouched) {
                parentView.setBackgroundResource(R.drawable.shape_tabsort_border);
            } else {
                parentView.setBackgroundResource(R.drawable.shape_tabsort_noborder);
            }
        }
    }

    public TabSortRowAdapter(Context context, ArrayList<TabData> list) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mTabList = list;

        // Registered in the constructor, so it sees every notifyItemMoved on this adapter.
        // Collections.swap exchanges the two positions: moving index 2 to 3 in [A, B, C, D] gives
        // [A, B, D, C], which equals a one-step move.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                super.onItemRangeMoved(fromPosition, toPosition, itemCount);
                Collections.swap(mTabList, fromPosition, toPosition);
            }
        });
    }

    /**
     * Returns the live list rather than a copy, so it reflects every swap made so far.
     */
    public ArrayList<TabData> getItemList() {
        return mTabList;
    }

    @Override
    public int getItemCount() {
        return mTabList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.adapter_tab_sort_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TabData tabData = mTabList.get(position);
        holder.tabNameText.setText(tabData.tabName);
        holder.tabColorView.setBackgroundColor(Color.parseColor("#" + tabData.tabColor));

        // タブID 1 と 9996 は並び替えアイコンを表示しない
        if (Config.TABID_TOP == tabData.tabId || Config.TABID_SETTING == tabData.tabId) {
            holder.sortIcon.setVisibility(View.GONE);
        } else {
            // Set in both branches because a recycled holder may arrive with its icon hidden.
            holder.sortIcon.setVisibility(View.VISIBLE);
        }

    }
}
