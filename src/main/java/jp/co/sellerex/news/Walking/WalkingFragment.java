/*
 * Main walking screen. onCreateView wires the buttons, records today's midnight and asks
 * GoogleFitStepUtil for step data from yesterday's midnight to now, filling the today and
 * yesterday counts. onResume calls getPoint, which reads the user's points from the server and
 * turns the monthly apply button and the exchange button on or off. exchange sends yesterday's
 * displayed count and, on success, calls getPoint again so the buttons reflect the new state. The
 * yesterday count shown in the view is the state that exchange reads.
 */
package jp.co.sellerex.news.Walking;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.APIConnectBase;
import jp.co.sellerex.news.Util.Util;
import jp.co.sellerex.news.Walking.Data.WalkingData;
import jp.co.sellerex.news.Walking.Util.GoogleFitStepUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WalkingFragment extends Fragment {


    private RelativeLayout mBtnHistory;
    private RelativeLayout mBtnAbout;

    private TextView mDetailLink;
    private TextView mCurrentPoint;
    private TextView mTodayWalk;
    private TextView mYesterdayWalk;

    private LinearLayout mask;
    private LinearLayout applyMask;
    private LinearLayout apply;
    private LinearLayout exchange;

    private RelativeLayout mProgress;

    /**
     * Local midnight of the day the view was created; requestStep's callback compares bucket start
     * times against it to tell today from yesterday.
     */
    private Calendar today;

    public static WalkingFragment newInstance() {
        WalkingFragment instance = new WalkingFragment();

        Bundle params = new Bundle();
        instance.setArguments(params);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_walking, container, false);

        // アクセス解析
        Util.registAnalytics(getActivity(), Config.SCREENID_WALKING_TOP, null, null);

        mProgress = view.findViewById(R.id.progress);
        // swallow touches while the progress overlay is shown
        mProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        mProgress.setVisibility(View.GONE);

        mDetailLink = view.findViewById(R.id.detail_link);
        mDetailLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WalkingWebViewActivity.class);
                intent.putExtra("url", "https://www.news-app.example/news/app/settings/");
                getActivity().startActivity(intent);
            }
        });

        mBtnHistory = view.findViewById(R.id.btn_history);
        mBtnHistory.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction tran = fm.beginTransaction();

                tran.replace(R.id.container, WalkingHistoryFragment.newInstance(), WalkingHistoryFragment.class.getName());
                // Added to the back stack so back returns here, and onResume then reloads the
                // points.
                tran.addToBackStack(null);
                tran.commit();

            }
        });

        // The today panel opens the same history screen as the history button.
        View todayFrame = view.findViewById(R.id.today_frame);
        todayFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction tran = fm.beginTransaction();

                tran.replace(R.id.container, WalkingHistoryFragment.newInstance(), WalkingHistoryFragment.class.getName());
                tran.addToBackStack(null);
                tran.commit();
            }
        });


        mBtnAbout = view.findViewById(R.id.btn_about);
        mBtnAbout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WalkingWebViewActivity.class);
                intent.putExtra("url", "https://www.news-app.example/news/app/campaign/");
                getActivity().startActivity(intent);

            }
        });

        mCurrentPoint = view.findViewById(R.id.current_pooint);
        // Placeholder until getPoint's response arrives.
        mCurrentPoint.setText("0");

        mask = view.findViewById(R.id.mask);
        // Unmasked at first, but exchange has no click listener until getPoint sets one, so
        // tapping before the response does nothing.
        mask.setVisibility(View.GONE);

        applyMask = view.findViewById(R.id.apply_mask);
        // Apply starts masked and is only unmasked when getPoint finds the user eligible.
        applyMask.setVisibility(View.VISIBLE);

        apply = view.findViewById(R.id.apply);
        exchange = view.findViewById(R.id.exchange);

        mTodayWalk = view.findViewById(R.id.today_walk);
        mYesterdayWalk = view.findViewById(R.id.yesterday_walk);

        today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        Calendar cal = Calendar.getInstance();
        // requestStep moves this calendar back to yesterday's midnight, so it gets a fresh
        // instance rather than today.
        requestStep(cal);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets the activity's action-bar title on each resume, including when returning from the
        // back stack.
        TextView titleTextView = getActivity().findViewById(R.id.actionbar_title);
        titleTextView.setText("ウォーキング");

        // Points are reloaded on every resume, so apply and exchange reflect the server state
        // after returning from the web view.
        getPoint();
    }

    /**
     * Requests steps from yesterday's midnight to now. Called at 15:30 on the 10th, endTime is the
     * 10th at 15:30 and startTime is the 9th at 00:00.
     */
    private void requestStep(Calendar calendar) {

        long endTime = calendar.getTimeInMillis();

        // 前日の歩数を取得する為時間を-一日前に設定
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.HOUR_OF_DAY, -24);
        long startTime = calendar.getTimeInMillis();

        GoogleFitStepUtil.getStep(getActivity(), startTime, endTime, GoogleFitStepUtil.STEP_INTERVAL_MONTHLY, new GoogleFitStepUtil.OnStepGetCallback() {
            @Override
            public void onSuccess(ArrayList<WalkingData> list) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
                for (int i = 0; i < list.size(); i++) {
                    WalkingData data = list.get(i);
                    // A bucket starting at or after today's midnight fills the today count, and an
                    // earlier one fills the yesterday count. If several buckets fall on one side,
                    // the last one in the list wins.
                    if (today.getTimeInMillis() <= data.getStartTime()) {
                        mTodayWalk.setText(String.valueOf(data.getStep()));
                    } else {
                        mYesterdayWalk.setText(String.valueOf(data.getStep()));
                    }

                    Calendar slotCalendar = Calendar.getInstance();
                    slotCalendar.setTimeInMillis(data.getStartTime());
                    sdf.format(slotCalendar.getTime());
                    slotCalendar.setTimeInMillis(data.getEndTime());
                    sdf.format(slotCalendar.getTime());

                }
            }
        });
    }

    /**
     * Posts the app id to the walking-point endpoint and updates the point total, the apply button
     * and the exchange button from the reply; a failed request leaves all of them unchanged.
     */
    private void getPoint() {
        APIConnectBase connect = new APIConnectBase(getActivity());
        connect.setURL(Config.GET_WALKING);
        connect.setType("POST");
        connect.putParam("app_id", "YOUR_APP_ID");
        connect.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onPostCompleted(JSONObject responsJSON) {
                if (responsJSON != null) {
                    try {
                        // Without walking_point, the point text and the apply state are left as
                        // they were.
                        if (!responsJSON.isNull("walking_point")) {
                            mCurrentPoint.setText(responsJSON.getString("walking_point"));

                            int point = responsJSON.getInt("walking_point");

                            // already applied when the last application is in the current month
                            boolean applyed = false;
                            if (!responsJSON.isNull("last_apply_point_datetime")) {
                                String last_apply_point_datetime = responsJSON.getString("last_apply_point_datetime");
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                Calendar calendar = Calendar.getInstance();
                                // Counts months as year × 12 + zero-based month, so the same month
                                // in consecutive years differs by 12 and only an application in
                                // the current calendar month counts as already applied.
                                int todayMonthCnt = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);

                                calendar.setTime(sdf.parse(last_apply_point_datetime));
                                int lastApplyCnt = calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);

                                if (todayMonthCnt == lastApplyCnt) {
                                    applyed = true;
                                }

                            }

                            // Apply opens only when there has been no application this month and
                            // the balance is at least 100000. Otherwise the mask is shown and the
                            // listener is removed, so a stale listener cannot fire.
                            if (!applyed && point >= 100000) {
                                applyMask.setVisibility(View.GONE);
                                apply.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(getActivity(), WalkingWebViewActivity.class);
                                        intent.putExtra("url", "https://photo-community.example/news/walking/");
                                        getActivity().startActivity(intent);
                                    }
                                });
                            } else {
                                applyMask.setVisibility(View.VISIBLE);
                                apply.setOnClickListener(null);
                            }
                        }

                        if (!responsJSON.isNull("last_exchange_point_datetime")) {
                            String last_exchange_point_datetime = responsJSON.getString("last_exchange_point_datetime");
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);

                            // A lenient Calendar resolves hour -1 to 23:00 of the previous day. An
                            // exchange last made yesterday at 22:30 therefore unlocks the button,
                            // while one made at 23:30 keeps it masked.
                            calendar.set(Calendar.HOUR_OF_DAY, -1);
                            long todayStartTime = calendar.getTimeInMillis();
                            calendar.setTime(sdf.parse(last_exchange_point_datetime));
                            long lastExchangeTime = calendar.getTimeInMillis();
                            if (todayStartTime > lastExchangeTime) {
                                mask.setVisibility(View.GONE);
                                exchange.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        exchange();
                                    }
                                });
                            } else {
                                mask.setVisibility(View.VISIBLE);
                                exchange.setOnClickListener(null);
                            }
                        } else {
                            mask.setVisibility(View.GONE);
                            exchange.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    exchange();
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPostFailed(String errMsg) {

            }
        });
        // Takes the loader number from the host through a cast, so this fragment only works inside
        // WalkingActivity.
        connect.exec_post(LoaderManager.getInstance(getActivity()), ((WalkingActivity) getActivity()).incrementLoaderNum());

    }

    /**
     * Sends the yesterday count that requestStep wrote into the view, so it depends on that text
     * being a plain integer.
     */
    private void exchange() {
        int step = Integer.parseInt(mYesterdayWalk.getText().toString());

        // A count of zero sends no request and never shows the overlay.
        if (step == 0) {
            return;
        }

        // The overlay blocks further taps until a reply or failure arrives.
        mProgress.setVisibility(View.VISIBLE);

        APIConnectBase connect = new APIConnectBase(getActivity());
        connect.setURL(Config.POST_WALKING_EXCHANGE);
        connect.setType("POST");
        connect.putParam("app_id", "YOUR_APP_ID");
        connect.putParam("app_id", "YOUR_APP_ID");
        connect.putParam("step", String.valueOf(step));
        connect.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onPostCompleted(JSONObject responsJSON) {
                if (responsJSON != null) {
                    try {
                        if (!responsJSON.isNull("errCd") && responsJSON.getString("errCd").equals("00")) {

                            // Success reloads the points, and the new last-exchange time masks the
                            // exchange button again.
                            getPoint();
                        } else if (!responsJSON.isNull("errMsg")) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(responsJSON.getString("errMsg"))
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                                    .create().show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Hidden on every completed reply, including a null body or a JSON error, and also
                // on failure below, so the screen is not left blocked.
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void onPostFailed(String errMsg) {
                mProgress.setVisibility(View.GONE);
            }
        });
        connect.exec_post(LoaderManager.getInstance(getActivity()), ((WalkingActivity) getActivity()).incrementLoaderNum());
    }

}
