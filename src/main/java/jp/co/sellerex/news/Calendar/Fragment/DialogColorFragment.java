/*
 * Shows a grid of colors with the "current_color" position marked. A tap passes the tapped grid
 * position itself to CalendarEditActivity.setColorCallback and closes the dialog. The position is
 * the value sent, so the grid order must match what the activity expects.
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

import jp.co.sellerex.news.Calendar.Adapter.ColorAdapter;
import jp.co.sellerex.news.Calendar.CalendarEditActivity;
import jp.co.sellerex.news.R;

/**
 * カラー選択ダイアログ。引数 "current_color" は選択中の位置（0〜7）。
 * タップした位置を CalendarEditActivity.setColorCallback に渡して閉じる。
 */
public class DialogColorFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_color, container, false);

        GridView grid = v.findViewById(R.id.color_grid);
        // getArguments must be set by the caller; only the key may be missing, which marks
        // position 0.
        grid.setAdapter(new ColorAdapter(getActivity(), getArguments().getInt("current_color", 0)));
        // The cast in the handler requires the host activity to be CalendarEditActivity.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((CalendarEditActivity) getActivity()).setColorCallback(position);
                dismiss();
            }
        });
        return v;
    }
}
