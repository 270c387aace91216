/*
 * Builds the repeat choice list from the event's current settings, with an end-limit checkbox and
 * an end-date text. The end date string lives in mEndDate's tag, and setEndDate is its only
 * writer, called both on creation and by the child DialogCalendarFragment. OK converts the tag
 * with EventData.sStrDate2millSec and sends the selected index, the checkbox state and those
 * milliseconds to CalendarEditActivity.setRepeatCallback.
 */
package jp.co.sellerex.news.Calendar.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import jp.co.sellerex.news.Calendar.Adapter.RepeatAdapter;
import jp.co.sellerex.news.Calendar.CalendarEditActivity;
import jp.co.sellerex.news.Data.EventData;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.Util;

/**
 * 繰り返し選択ダイアログ。引数 "event_id" のイベント（0 は新規）の繰り返し設定を初期値にする。
 * 決定で CalendarEditActivity.setRepeatCallback(繰り返し, 終了日指定, 終了日ミリ秒) を呼んで閉じる。
 * 終了日はタップで DialogCalendarFragment（TYPE "REPEAT"）を開いて選ぶ。
 */
public class DialogRepeatFragment extends DialogFragment {

    private RepeatAdapter mAdapter;
    private CheckBox mLimit;
    /**
     * Its tag holds the raw yyyy/MM/dd string that OK converts and the date picker is seeded with.
     */
    private TextView mEndDate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_repeat, container, false);

        int eventId = getArguments().getInt("event_id", 0);
        // An id of 0 means a new event, so a fresh EventData supplies the defaults instead of a
        // stored event.
        EventData data = eventId != 0 ? Util.getUserEvent(getActivity(), eventId) : new EventData();

        mAdapter = new RepeatAdapter(getActivity(), data);
        ListView list = v.findViewById(R.id.repeat_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.setSelectedIndex(position);
            }
        });

        mLimit = v.findViewById(R.id.repeat_limit);
        mLimit.setChecked(data.isRepeatLimit());
        mEndDate = v.findViewById(R.id.repeat_end_date);
        // This must follow the findViewById above, since setEndDate writes into mEndDate.
        setEndDate(data.getRepeatEndDate());
        mEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCalendarFragment dialog = new DialogCalendarFragment();
                Bundle data = new Bundle();
                data.putString("TYPE", "REPEAT");
                // DialogCalendarFragment parses "DATE" with no default, so the tag must already
                // hold a yyyy/MM/dd string.
                data.putString("DATE", (String) mEndDate.getTag());
                // The time row is hidden because only the date matters here.
                data.putBoolean("ALLDAY", true);
                dialog.setArguments(data);
                // Using the child manager makes this fragment the picker's parent, which is how
                // the picker finds it to call setEndDate. It also calls setDateCallBack on the
                // activity with TYPE "REPEAT".
                dialog.show(getChildFragmentManager(), "calendar");
            }
        });

        // The end date is sent in milliseconds whether or not the limit box is checked; the
        // checkbox state travels alongside it.
        v.findViewById(R.id.repeat_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CalendarEditActivity) getActivity()).setRepeatCallback(mAdapter.getSelectedIndex(),
                        mLimit.isChecked(), EventData.sStrDate2millSec((String) mEndDate.getTag()));
                dismiss();
            }
        });
        v.findViewById(R.id.repeat_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }

    /**
     * 終了日（yyyy/MM/dd）をセットする。DialogCalendarFragment の決定からも呼ばれる。
     */
    public void setEndDate(String date) {
        // The tag is written along with the text, so the shown date and the value read by OK and
        // the picker stay equal.
        mEndDate.setTag(date);
        mEndDate.setText(date);
    }
}
