/*
 * Caches the views of one top-menu row (frame, icon, title and two TextClocks) when the holder is
 * built, so an adapter binding many rows only does the id lookups once per inflated row.
 */
package jp.co.sellerex.news.ViewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.sellerex.news.R;

public class TopMenuViewHolder extends RecyclerView.ViewHolder{

    public RelativeLayout menuFrame;
    public ImageView icon;
    public TextView titleView;
    public TextClock clock;
    public TextClock suffixClock;

    /**
     * findViewById returns null for an id the inflated row lacks, so a row layout without, for
     * example, the suffix clock leaves that field null.
     */
    public TopMenuViewHolder(View itemView) {
        super(itemView);
        menuFrame = itemView.findViewById(R.id.menu_frame);
        icon = itemView.findViewById(R.id.menu_icon);
        titleView = itemView.findViewById(R.id.title);
        clock = itemView.findViewById(R.id.clock);
        suffixClock = itemView.findViewById(R.id.suffix_clock);
    }
}
