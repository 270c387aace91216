/*
 * Draws one month as a page of MonthlyCalendarFragment's pager, through a BodyView2 set to the
 * page's year and month. Size comes in twice: as arguments at creation, and later through a
 * HeightObserver that the parent fragment and the CalendarActivity host call with a new height.
 * While resumed it also listens to the shared CalTodayModel and redraws the whole body or only the
 * selected cell, depending on the String it receives.
 */
package jp.co.sellerex.news.Calendar.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.Observable;
import java.util.Observer;

import jp.co.sellerex.news.Calendar.Body.BodyView2;
import jp.co.sellerex.news.Calendar.CalendarActivity;
import jp.co.sellerex.news.Calendar.Observer.HeightObserver;
import jp.co.sellerex.news.Model.CalTodayModel;
import jp.co.sellerex.news.Model.CoreModel;
import jp.co.sellerex.news.Model.ModelLocator;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.Util;

/**<PRE>
 * ＜Outline＞ ネイティブカレンダーFragmentクラス<br>
 * ＜Description＞ カレンダーの画面を構築します。<br>
 * <br>
 * </PRE>
 */
public class NativeCalendarFragment extends Fragment implements Observer {

    public static final String YEAR = "year";
    public static final String MONTH = "month";

    private BodyView2 mBody;
    private int bodyHeight = 0;

    private int mCalHeight = 0;
    private int mCalWidth = 0;

    private int currentYear = 0;
    private int currentMonth = 0;

    private HeightObserver mObserver;
    CalTodayModel model = (CalTodayModel) ModelLocator.getInstance().getModel(CalTodayModel
            .class);

    public NativeCalendarFragment() {
    }

    /**
     * Year, month 1 to 12, height and width are kept in arguments so the pager can rebuild the
     * page with the same values after it was destroyed.
     */
    public static NativeCalendarFragment newInstance(int year, int month, int height, int width) {
        NativeCalendarFragment fragment = new NativeCalendarFragment();
        Bundle args = new Bundle();
        args.putInt(YEAR, year);
        args.putInt(MONTH, month);
        args.putInt("height", height);
        args.putInt("width", width);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currentYear = getArguments().getInt(YEAR);
            currentMonth = getArguments().getInt(MONTH);
            mCalHeight = getArguments().getInt("height");
            mCalWidth = getArguments().getInt("width");
        }
        // Called with the raw pager height; subtracting the same 20dp margin the parent uses keeps
        // its result equal to the parent's stored height.
        mObserver = new HeightObserver() {
            @Override
            public void notifyHeight(int height) {
                int marginNum = Util.convertDp2Px(20, getActivity());
                mCalHeight = height - marginNum;
                // Uses mBody, so the observer is registered only in onResume, after onCreateView
                // has set the body.
                mBody.setHeight(mCalHeight);
                mBody.setCellSize();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_native_calendar, container, false);

        mBody = (BodyView2) v.findViewById(R.id.calendarBody);
        mBody.setYearMonth(currentYear, currentMonth);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        model.addObserver(this);
        // Registers with the parent fragment when hosted by it and always with the activity, which
        // must therefore be a CalendarActivity or the cast fails.
        if (getParentFragment() instanceof MonthlyCalendarFragment) {
            ((MonthlyCalendarFragment) getParentFragment()).addObserver(mObserver);
        }

        ((CalendarActivity) getActivity()).addObserver(mObserver);

        // Applies the stored size on each resume, so a page rebuilt with zero size picks up the
        // height once an observer call has updated it.
        if(mBody != null) {
            mBody.setHeight(mCalHeight);
            mBody.setWidth(mCalWidth);
            mBody.setCellSize();
        }
    }

    @Override
    public void onPause() {
        model.deleteObserver(this);
        if (getParentFragment() instanceof MonthlyCalendarFragment) {
            ((MonthlyCalendarFragment) getParentFragment()).removeObserver(mObserver);
        }
        ((CalendarActivity) getActivity()).removeObserver(mObserver);
        super.onPause();
    }

    /**
     * Redraws all cells, for example after MonthlyCalendarFragment comes back from the edit
     * screen.
     */
    public void reload() {
        if (mBody != null) {
            mBody.resetCell();
        }
    }

    @Override
    public void update(Observable o, Object arg) {

        if (o instanceof CoreModel && arg != null) {
            if (arg instanceof String) {

                // カレンダーのキーとして一律でcal:が文字列の先頭に付加されるため
                // かつカレンダーに同じ処理を施すのを防ぐため判別をつける
                if(((String) arg).startsWith("cal:")){
                    mBody.resetCell();
                } else {
                    // Any other string is passed to the body as the key of the newly selected
                    // cell.
                    mBody.resetCellSelected((String) arg);
                }
            }
        }
    }
}
