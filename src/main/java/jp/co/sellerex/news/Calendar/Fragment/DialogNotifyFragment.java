/*
 * Shows a checklist of notification choices seeded from the flag sum in "event_id". Row taps
 * toggle state held inside the adapter, which is kept in a field so the OK handler can read it. OK
 * sends the adapter's check list to CalendarEditActivity.setNotifyCallback. Cancel dismisses and
 * discards the toggles.
 */
package jp.co.sellerex.news.Calendar.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import jp.co.sellerex.news.Calendar.Adapter.NotifyAdapter;
import jp.co.sellerex.news.Calendar.CalendarEditActivity;
import jp.co.sellerex.news.R;

/**
 * 通知選択ダイアログ（複数選択）。引数 "event_id" には現在の通知フラグ（EventData.NOTIFY_* の和）が入る。
 * 決定でチェック状態を CalendarEditActivity.setNotifyCallback(ArrayList&lt;Boolean&gt;) に渡して閉じる。
 */
public class DialogNotifyFragment extends DialogFragment {

    private NotifyAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_notify, container, false);

        // A missing "event_id" gives 0, so every row starts unchecked unless the adapter decides
        // otherwise.
        mAdapter = new NotifyAdapter(getActivity(), getArguments().getInt("event_id", 0));
        ListView list = v.findViewById(R.id.notify_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Check state lives in the adapter, not in a ListView choice mode, so getCheck is
                // the only source of the result.
                mAdapter.setSelectedIndex(position);
            }
        });

        // The cast requires a CalendarEditActivity host.
        v.findViewById(R.id.notify_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CalendarEditActivity) getActivity()).setNotifyCallback(mAdapter.getCheck());
                dismiss();
            }
        });
        v.findViewById(R.id.notify_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }
}
