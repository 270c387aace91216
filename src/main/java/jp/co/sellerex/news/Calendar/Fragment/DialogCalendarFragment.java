/*
 * Shows a date picker and hour and minute pickers preset from the "DATE" and "TIME" arguments. On
 * OK it formats the picked values back into yyyy/MM/dd and HH:mm strings and hands them, with
 * "TYPE", to the host activity, which the cast requires to be CalendarEditActivity. When this
 * dialog was opened through a DialogRepeatFragment's child fragment manager, that parent also
 * receives the new date. Cancel only dismisses.
 */
package jp.co.sellerex.news.Calendar.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import jp.co.sellerex.news.Calendar.CalendarEditActivity;
import jp.co.sellerex.news.R;

/**
 * 日付・時刻選択ダイアログ。引数は "TYPE"（"FROM" / "TO" / "REPEAT"）、"DATE"（yyyy/MM/dd）、
 * "TIME"（HH:mm）、"ALLDAY"（true なら日付のみ）。
 * 決定で CalendarEditActivity.setDateCallBack(TYPE, yyyy/MM/dd, HH:mm) を呼んで閉じる。
 * 繰り返しダイアログから開かれた場合（TYPE "REPEAT"）はその終了日表示も更新する。
 */
public class DialogCalendarFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_calendar, container, false);

        final Bundle args = getArguments();
        final DatePicker datePicker = v.findViewById(R.id.calendar_date);
        final NumberPicker hourPicker = v.findViewById(R.id.calendar_hour);
        final NumberPicker minutePicker = v.findViewById(R.id.calendar_minute);

        // "DATE" has no default, so the arguments must carry it as year/month/day. DatePicker
        // months are zero-based, hence the minus one: month 3 is set as index 2.
        String[] date = args.getString("DATE").split("/");
        datePicker.updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
        // A missing "TIME" falls back to midnight; "09:05" sets hour 9 and minute 5.
        String[] time = args.getString("TIME", "00:00").split(":");
        hourPicker.setValue(Integer.parseInt(time[0]));
        minutePicker.setValue(Integer.parseInt(time[1]));

        //終日は日付のみ（時刻は受け取った値のまま返す）
        if (args.getBoolean("ALLDAY", false)) {
            v.findViewById(R.id.calendar_time_frame).setVisibility(View.GONE);
        }

        // The pickers are captured final here so the OK handler reads their values at tap time.
        v.findViewById(R.id.calendar_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The month index gets its one back and zero padding keeps fixed width: month
                // index 2 and day 5 give "/03/05".
                String date_ = String.format("%04d/%02d/%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
                String time_ = String.format("%02d:%02d", hourPicker.getValue(), minutePicker.getValue());
                ((CalendarEditActivity) getActivity()).setDateCallBack(args.getString("TYPE"), date_, time_);
                // getParentFragment is non-null only when this dialog was shown from a fragment's
                // child manager, as DialogRepeatFragment does with TYPE "REPEAT".
                if (getParentFragment() instanceof DialogRepeatFragment) {
                    ((DialogRepeatFragment) getParentFragment()).setEndDate(date_);
                }
                dismiss();
            }
        });
        v.findViewById(R.id.calendar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }
}
