/*
 * A tab page with one button that opens CalendarActivity with a right-to-left slide. An analytics
 * hit is recorded each time the view is created.
 */
package jp.co.sellerex.news.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.co.sellerex.news.Calendar.CalendarActivity;
import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.Util;

/**
 * カレンダータブ
 * 月表示・リスト表示はCalendarActivityをホストにするので、このページからCalendarActivityを開く。
 */
public class CalendarFragment extends Fragment {

    public static CalendarFragment newInstance() {
        return new CalendarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calendar_tab, container, false);
        v.findViewById(R.id.open_calendar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // overridePendingTransition right after startActivity applies the slide to this
                // transition.
                startActivity(new Intent(getActivity(), CalendarActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        // Running in onCreateView, this logs once per view creation, not on every display of the
        // tab.
        Util.registAnalytics(getActivity(), Config.SCREENID_CALENDAR, Config.TABID_CALENDAR, null);
        return v;
    }
}
