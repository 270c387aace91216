/*
 * Lists the calendar groups from Util.getCalendarList and, on a tap, makes the chosen group
 * current. Its id is stored as a string under "calendarId" in the private "shared_preference" file
 * and pushed to the shared CalTodayModel. The activity's "calendar_menu" spinner, if present, is
 * moved to the same position. The list field is filled in onCreateView and read by position in the
 * click handler, so both must see the same list.
 */
package jp.co.sellerex.news.Calendar.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import jp.co.sellerex.news.Calendar.Adapter.CampanyListAdapter;
import jp.co.sellerex.news.Data.CalendarData;
import jp.co.sellerex.news.Model.CalTodayModel;
import jp.co.sellerex.news.Model.ModelLocator;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.Util;

/**
 * グループ（カレンダー）選択ダイアログ。選んだグループを CalendarActivity のスピナー選択と同じく
 * 保存（"shared_preference" の "calendarId"）してモデルに通知し、閉じる。
 */
public class DialogCampanyFragment extends DialogFragment {

    /**
     * Fetched from ModelLocator when the fragment is constructed, so setCalendarId reaches every
     * other holder of the same CalTodayModel.
     */
    CalTodayModel model = (CalTodayModel) ModelLocator.getInstance().getModel(CalTodayModel.class);
    private ArrayList<CalendarData> mCalendarList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_campany, container, false);

        // Kept in a field so the item click handler maps the tapped position to the same
        // CalendarData the adapter drew.
        mCalendarList = Util.getCalendarList(getActivity());
        ListView list = v.findViewById(R.id.campany_list);
        list.setAdapter(new CampanyListAdapter(getActivity(), mCalendarList));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CalendarData data = mCalendarList.get(position);
                data.filePath(getActivity());
                SharedPreferences sp = getActivity().getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
                // apply writes in the background, and the id is stored as a string to match the
                // value given to the model.
                sp.edit().putString("calendarId", String.valueOf(data.calendarId)).apply();
                model.setCalendarId(String.valueOf(data.calendarId));
                // アクションバーのグループスピナーがあれば合わせる（同じ getCalendarList の並び）
                View menu = getActivity().findViewById(R.id.calendar_menu);
                // instanceof is false for null, so screens without this spinner skip the sync.
                if (menu instanceof Spinner) {
                    ((Spinner) menu).setSelection(position);
                }
                dismiss();
            }
        });
        return v;
    }
}
