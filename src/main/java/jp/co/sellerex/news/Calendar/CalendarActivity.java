/*
 * Hosts the calendar screen: an action bar with a group spinner, a container that holds either the
 * monthly or the list fragment, and buttons for today, search, settings, the group dialog and
 * adding an entry. State is shared through CalTodayModel. onCreate loads the saved calendar id
 * into the model, the spinner writes each new choice to both the preferences and the model, and
 * the today button and onDestroy reset the model's date. The activity observes the model only
 * between onResume and onPause. A result from the add screen is passed on to every attached
 * fragment. HeightObserver instances can register with the activity through addObserver and
 * removeObserver.
 */
package jp.co.sellerex.news.Calendar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.sellerex.news.BaseActivity;
import jp.co.sellerex.news.Calendar.Fragment.DialogCampanyFragment;
import jp.co.sellerex.news.Calendar.Fragment.ListCalendarFragment;
import jp.co.sellerex.news.Calendar.Fragment.MonthlyCalendarFragment;
import jp.co.sellerex.news.Calendar.Observer.HeightObserver;
import jp.co.sellerex.news.Data.CalendarData;
import jp.co.sellerex.news.Model.CalTodayModel;
import jp.co.sellerex.news.Model.CoreModel;
import jp.co.sellerex.news.Model.ModelLocator;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.SearchActivity;
import jp.co.sellerex.news.SettingActivity;
import jp.co.sellerex.news.Util.Util;

public class CalendarActivity extends BaseActivity implements Observer {

    /**
     * The add button uses this request code when it starts CalendarEditActivity, and
     * onActivityResult only forwards results that carry it.
     */
    public static final int REQUEST_CODE = 632;
    private Context mContext;
    private TextView mTitleTextView;
    private Spinner mCalendarMenu;
    private Button mTodayBtn;
    private ArrayAdapter<String> mMenuAdapter;
    private TextView mAddButton;
    private ImageView mStampButton;
    private ImageView mMonthlyButton;
    private ImageView mListButton;

    private ArrayList<CalendarData> mCalendarList;
    /**
     * A copy-on-write list lets observers be added or removed while another thread or callback is
     * iterating it, because each iteration sees a snapshot.
     */
    private List<HeightObserver> mObservers = new CopyOnWriteArrayList<HeightObserver>();

    /**
     * 追加時のダブルタップ防止設定
     */
    private boolean isTransition = false;

    public void addObserver(HeightObserver observer){
        mObservers.add(observer);
    }
    public void removeObserver(HeightObserver observer){
        mObservers.remove(observer);
    }

    /**
     * The model is fetched when the activity object is constructed, so it is already available
     * when onCreate runs.
     */
    CalTodayModel model = (CalTodayModel) ModelLocator.getInstance().getModel(CalTodayModel.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calendar);

        mContext = this;
        SharedPreferences sp = getSharedPreferences("shared_preference", MODE_PRIVATE);
        // The id must be in the model before setMenuAdapter runs, because that method compares it
        // with each calendar to choose the initial spinner item. It defaults to "1".
        model.setCalendarId(sp.getString("calendarId", "1"));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.custom_actionbar_calendar);
        actionBar.setElevation(0);
        mTitleTextView = findViewById(R.id.actionbar_title);

        mTodayBtn = findViewById(R.id.todayBtn);
        mTodayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the model's date to today's string. The displayed fragments are expected to
                // react to the change through the model.
                model.setDate(model.getTodayStr());
            }
        });

        findViewById(R.id.group_btn_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ユーザグループリスト開く
                DialogCampanyFragment dialog = new DialogCampanyFragment();
                dialog.show(getSupportFragmentManager(), null);
            }
        });

        findViewById(R.id.icon_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CalendarActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.icon_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CalendarActivity.this, SettingActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        mCalendarMenu = findViewById(R.id.calendar_menu);
        // The calendar list has to be loaded before setMenuAdapter, which fills the spinner from
        // it. The spinner's listener later looks up entries in this same list by position.
        mCalendarList = Util.getCalendarList(mContext);
        setMenuAdapter();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        MonthlyCalendarFragment fragment = new MonthlyCalendarFragment();
        // The fragment is tagged with its class name, which is the tag the tab handlers look up to
        // see whether it is already shown.
        ft.replace(R.id.calendar_container, fragment, MonthlyCalendarFragment.class.getName());
        ft.commit();

        mAddButton = findViewById(R.id.add_button);
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a double tap in the same way as the top menu: the flag blocks a
                // second start, and a one-second delayed reset is posted on every tap.
                if (!isTransition) {
                    isTransition = true;
                    Intent intent = new Intent(mContext, CalendarEditActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isTransition = false;
                    }
                }, 1000);
            }
        });

        mStampButton = findViewById(R.id.stamp_button);
        mStampButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        /*
         * ２つタブボタン
         */

        mMonthlyButton = findViewById(R.id.monthly_btn);
        findViewById(R.id.monthly_btn_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment f = getSupportFragmentManager().findFragmentByTag(MonthlyCalendarFragment.class.getName());
                // A new fragment is created only when none with this tag is present, so tapping
                // the tab that is already shown does nothing. replace removes the other fragment
                // from the container, so its tag lookup finds nothing on the next switch.
                if (f == null && !(f instanceof MonthlyCalendarFragment)) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    MonthlyCalendarFragment fragment = new MonthlyCalendarFragment();
                    ft.replace(R.id.calendar_container, fragment, MonthlyCalendarFragment.class.getName());
                    ft.commit();
                }
            }
        });

        mListButton = findViewById(R.id.list_btn);
        findViewById(R.id.list_btn_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment f = getSupportFragmentManager().findFragmentByTag(ListCalendarFragment.class.getName());
                if (f == null && !(f instanceof ListCalendarFragment)) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ListCalendarFragment fragment = new ListCalendarFragment();
                    ft.replace(R.id.calendar_container, fragment, ListCalendarFragment.class.getName());
                    ft.commit();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means model updates only arrive while the
        // screen is in the foreground.
        model.addObserver(this);
    }

    @Override
    protected void onPause() {
        model.deleteObserver(this);
        super.onPause();

    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof CoreModel && arg instanceof String) {
            // 処理なし
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // The edit screen was started by the activity, so the result arrives here and is
            // handed on to every attached fragment for them to refresh.
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

            for (Fragment fragment : fragmentList) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * ActionBarのグループメニュー設定
     */
    private void setMenuAdapter() {

        // index counts the calendars and selected keeps the last one whose id matches, staying 0
        // if none match. For example, with ids 1, 3 and 5 and a saved "3", selected becomes 1.
        int index = 0;
        int selected = 0;
        mMenuAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_dropdown_item);
        for (CalendarData data : mCalendarList) {
            mMenuAdapter.add(data.groupName);
            if(model.getCalendarId().equals(String.valueOf(data.calendarId))){
                selected = index;
            }
            index++;
        }
        mCalendarMenu.setAdapter(mMenuAdapter);
        mCalendarMenu.setSelection(selected);
        // The listener is set after setSelection. Spinner can still report the first selection to
        // it during layout.
        mCalendarMenu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                CalendarData data = mCalendarList.get(position);
                data.filePath(mContext);
                SharedPreferences sp = getSharedPreferences("shared_preference", MODE_PRIVATE);
                // The choice is saved under the same key that onCreate reads, so it is restored
                // next time. The model is then updated so that observers see the new calendar.
                sp.edit().putString("calendarId", String.valueOf(data.calendarId)).apply();
                model.setCalendarId(String.valueOf(data.calendarId));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }
    @Override
    protected void onDestroy() {
        // Resets the shared model to today, so the next calendar screen starts at today rather
        // than at the date last viewed here.
        model.setDate(model.getTodayStr());
        super.onDestroy();
    }
}
