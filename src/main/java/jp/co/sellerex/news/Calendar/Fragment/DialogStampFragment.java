/*
 * Shows a grid of stamps with the "current_stamp" id marked, where 0 means none. A tap sends the
 * adapter's item at that position, a stamp id rather than the position, to
 * CalendarEditActivity.setStampCallback and closes the dialog.
 */
package jp.co.sellerex.news.Calendar.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import jp.co.sellerex.news.Calendar.Adapter.GridStampAdapter;
import jp.co.sellerex.news.Calendar.CalendarEditActivity;
import jp.co.sellerex.news.R;

/**
 * スタンプ選択ダイアログ。引数 "current_stamp" は選択中のスタンプID（なしは0）。
 * タップしたスタンプIDを CalendarEditActivity.setStampCallback に渡して閉じる。
 */
public class DialogStampFragment extends DialogFragment {

    private GridStampAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_stamp, container, false);

        // The adapter is kept in a field so the click handler can map a position to its stamp id.
        mAdapter = new GridStampAdapter(getActivity(), getArguments().getInt("current_stamp", 0));
        GridView grid = v.findViewById(R.id.stamp_grid);
        grid.setAdapter(mAdapter);
        // The handler casts getItem to Integer, so the adapter must return boxed stamp ids.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((CalendarEditActivity) getActivity()).setStampCallback((Integer) mAdapter.getItem(position));
                dismiss();
            }
        });
        return v;
    }
}
