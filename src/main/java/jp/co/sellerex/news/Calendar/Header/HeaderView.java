/*
 * Shows a one-row, seven-column grid of day labels with horizontal and vertical dividers, built on
 * RecyclerView. The constructor fills seven HeaderData entries with short weekday names, and
 * setStartDay relabels them as "d(E)" for seven days in a row from a yyyy/MM/dd date, then
 * redraws. The inner HeaderAdapter binds from the view's own mList, and colours columns 0 and 6
 * apart from the rest.
 */
package jp.co.sellerex.news.Calendar.Header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.sellerex.news.R;

public class HeaderView extends RecyclerView {
    private Context mContext;
    /**
     * Holds seven entries, one per grid cell, with index 0 as the leftmost column.
     */
    private ArrayList<HeaderData> mList;
    private LayoutManager mLayoutManager;
    private HeaderAdapter mAdapter;

    private int weekdayColor;
    private int sundayColor;
    private int saturdayColor;

    public HeaderView(Context context){
        this(context, null);
    }

    public HeaderView(Context context, @Nullable AttributeSet attrs){
        this(context, attrs, 0);
    }

    public HeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        mContext = context;
        // Seven spans put all seven cells in one row.
        mLayoutManager = new GridLayoutManager(context, 7);
        setLayoutManager(mLayoutManager);

        mList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // "E" gives the short weekday name in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("E");
        for(int i=1;i<=7;i++){
            // Calendar months start at 0, so month 1 is February. Its first seven days begin on a
            // Sunday, so the entries run Sunday to Saturday.
            calendar.set(1970,1,i);
            mList.add(new HeaderData().setWeekName(format.format(calendar.getTime())));
        }

        mAdapter = new HeaderAdapter(mList);
        setAdapter(mAdapter);

        // All three colours read R.color.weeday_color, so the switch in onBindViewHolder chooses
        // between equal values.
        weekdayColor = ContextCompat.getColor(context, R.color.weeday_color);
        sundayColor = ContextCompat.getColor(context,R.color.weeday_color);
        saturdayColor = ContextCompat.getColor(context,R.color.weeday_color);

        addItemDecoration(new DividerItemDecoration(getContext(),DividerItemDecoration.HORIZONTAL));
        addItemDecoration(new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL));
    }

    /**
     * On a ParseException the stack trace is printed and the labels stay as they were.
     * calendar.add rolls over month ends, so a start on day 30 of a 31-day month gives "30(..)",
     * "31(..)", then "1(..)" of the next month.
     */
    public void setStartDay(String day){
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy/MM/dd").parse(day));
            for (HeaderData data : mList) {
                data.setWeekName(new SimpleDateFormat("d(E)").format(calendar.getTime()));
                calendar.add(Calendar.DATE, 1);
            }
            getAdapter().notifyDataSetChanged();
        }catch (ParseException e){
            e.printStackTrace();
        }
    }

    /**
     * setWeekName returns this so the constructor can create and label an entry in one expression.
     */
    public class HeaderData{
        String weekName;

        public String getWeekName() {
            return weekName;
        }

        public HeaderData setWeekName(String weekName) {
            this.weekName = weekName;
            return this;
        }
    }

    /** ViewHolder */
    public class ViewHolder extends RecyclerView.ViewHolder  {

        TextView weekNameView;

        public ViewHolder(View itemView) {
            super(itemView);
            //レイアウトファイル(adapter_calendar_header_row.xml)上のWidget取得
            weekNameView = itemView.findViewById(R.id.calendar_header_weekname);

        }
    }

    /** Adapter */
    public class HeaderAdapter extends RecyclerView.Adapter<ViewHolder> {

        /** コンストラクタ */
        public HeaderAdapter(List<HeaderData> list) {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //レイアウトファイル(adapter_calendar_header_row.xml)の1行分を生成する。
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_calendar_header_row, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            //1行分のデータの収集
            final HeaderData data = mList.get(position);
            //TextViewにBindするデータを設定
            holder.weekNameView.setText(data.getWeekName());
            // Positions 0 and 6 are the first and last columns, which are Sunday and Saturday in
            // the constructor's order. After setStartDay they are whatever weekdays the start day
            // gives.
            switch(position) {
                case 0:
                    holder.weekNameView.setTextColor(sundayColor);
                    break;
                case 6:
                    holder.weekNameView.setTextColor(saturdayColor);
                    break;
                default:
                    holder.weekNameView.setTextColor(weekdayColor);
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from the view's mList, which is always seven entries.
            return mList.size();
        }

        public void setList(List<HeaderData> list) {
            notifyDataSetChanged();
        }
    }

}
