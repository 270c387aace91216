/*
 * Drives one screen that creates a user calendar event, edits an existing one, or shows a system
 * event read-only. onCreate wires every field and dialog launcher, fills defaults from
 * CalTodayModel's selected date and the current hour, then either loads an event through
 * setEventData or, for a new event, pre-fills it from a stamp. Most editable state lives in view
 * tags: raw date strings on the date views, the color position, the repeat index, the notify value
 * and the stamp name. The public set...Callback methods rewrite those tags and texts when a choice
 * arrives, and saveEvent copies the tags into eventData, validates it, stores it through Util and
 * schedules its notifications.
 */
package jp.co.sellerex.news.Calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.sellerex.news.BaseActivity;
import jp.co.sellerex.news.Calendar.Fragment.DialogCalendarFragment;
import jp.co.sellerex.news.Calendar.Fragment.DialogColorFragment;
import jp.co.sellerex.news.Calendar.Fragment.DialogNotifyFragment;
import jp.co.sellerex.news.Calendar.Fragment.DialogRepeatFragment;
import jp.co.sellerex.news.Calendar.Fragment.DialogStampFragment;
import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.Data.EventData;
import jp.co.sellerex.news.Model.CalTodayModel;
import jp.co.sellerex.news.Model.ModelLocator;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.Util;
import jp.co.sellerex.news.WebViewActivity;

public class CalendarEditActivity extends BaseActivity {
	/**
	 * Intent extra keys read in onCreate: event id, stamp id, whether the event is a system event,
	 * and an initial date string for a new stamp event.
	 */
	public static final String EVENT_ID_EDIT_KEY = "event_id";
	public static final String STAMP_ID_EDIT_KEY = "stamp_id";
	public static final String SYSTEM_EVENT_KEY = "system";
	public static final String EVENT_DATE_KEY = "date";
	private EditText mName;
	private SwitchCompat mAllDayFlag;
	private TextView mColorName;
	private TextView mFromDate;
	private TextView mToDate;
	private TextView mFromDateAllDay;
	private TextView mToDateAllDay;
	private TextView mFromTime;
	private TextView mToTime;
	private Button saveBtn;
	private Button cancelBtn;
	private View mColorBtn;
	private TextView mMemoText;
	private TextView mRepeat;
	private TextView mNotify;
	private TextView mTitleTextView;
	private EditText mUrlText;
	/**
	 * 0 means a new event; any other value makes onCreate load that event through setEventData and
	 * passes it to the repeat dialog.
	 */
	private int mEventId = 0;
	/**
	 * Used directly as the stamp image's drawable resource and as the key for EventData's stamp
	 * name lookups.
	 */
	private int mStampId = 0;
	private boolean isSystem = false;
	private String[] repeatNames;
	private String[] notifyNames;
	/**
	 * Repeat limit and end date are kept outside the views; setEventData loads them,
	 * setRepeatCallback and the REPEAT branch of setDateCallBack change them, and saveEvent writes
	 * them back.
	 */
	private boolean repeatLimitFlg = false;
	private long repeatEndDateL = 0;
	private Context mContext;
	private ImageView stampView;
	private TextView mMoreOption;
	private Button mDeleteBtn;
	private TextView mPlaceText;
	/**
	 * Stays null for a new event unless it is pre-filled from a stamp with an initial date;
	 * saveEvent creates it when still null.
	 */
	EventData eventData;
	private String initialDate;


	/**
	 * Supplies the selected date used as the default start and end date of a new event.
	 */
	CalTodayModel model = (CalTodayModel) ModelLocator.getInstance().getModel(CalTodayModel.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar_edit);

		mContext = this;

		//リピートの選択名、通知の選択名を読み込み
		repeatNames = getResources().getStringArray(R.array.repeat_status_name);
		notifyNames = getResources().getStringArray(R.array.notify_name);

		//イベントIDの取得
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Missing extras leave the defaults: new event, no stamp, user event, no initial date.
			mEventId = extras.getInt(EVENT_ID_EDIT_KEY, 0);
			mStampId = extras.getInt(STAMP_ID_EDIT_KEY, 0);
			isSystem = extras.getBoolean(SYSTEM_EVENT_KEY, false);
			initialDate = extras.getString(EVENT_DATE_KEY, "");
		}

		//actionbar
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.custom_actionbar_calendar_edit);
		getSupportActionBar().setElevation(0);

		mTitleTextView = findViewById(R.id.actionbar_title);

		saveBtn = findViewById(R.id.saveBtn);

		//キャンセルボタン
		cancelBtn = findViewById(R.id.cancelBtn);

		//スタンプ
		//タッチしてスタンプが選べる
		//システムイベントの場合：表示のみ
		stampView = findViewById(R.id.event_stamp);
		// An empty tag means no stamp; the click handler turns the tag's stamp name back into a
		// stamp id for the dialog.
		stampView.setTag("");
		stampView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogStampFragment dialog = new DialogStampFragment();

				Bundle data = new Bundle();
				data.putInt("current_stamp", EventData.getStampId((String)stampView.getTag()));
				dialog.setArguments(data);

				dialog.show(getSupportFragmentManager(), "stamp");
			}
		});

		//イベント名
		mName = findViewById(R.id.event_name);

		//日付設定（時間あり：タップして開く）
		mFromDate = findViewById(R.id.event_from_date);
		mFromTime = findViewById(R.id.event_from_time);
		mToDate = findViewById(R.id.event_to_date);
		mToTime = findViewById(R.id.event_to_time);

		//場所
		mPlaceText = findViewById(R.id.event_place);

		//メモ
		mMemoText = findViewById(R.id.event_memo);

		//日付設定（終日：タップして開く）
		mFromDateAllDay = findViewById(R.id.event_from_date_allday);
		mToDateAllDay = findViewById(R.id.event_to_date_allday);

		//終日：Switch off or On
		mAllDayFlag = findViewById(R.id.event_allDayFlag);
		// Switches between the date-only views and the date-plus-time views; both sets stay
		// filled, and saveEvent reads only the set matching the switch.
		mAllDayFlag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					mFromDateAllDay.setVisibility(View.VISIBLE);
					mFromDate.setVisibility(View.GONE);
					mFromTime.setVisibility(View.GONE);
					mToDateAllDay.setVisibility(View.VISIBLE);
					mToDate.setVisibility(View.GONE);
					mToTime.setVisibility(View.GONE);
				} else {
					mFromDateAllDay.setVisibility(View.GONE);
					mFromDate.setVisibility(View.VISIBLE);
					mFromTime.setVisibility(View.VISIBLE);
					mToDateAllDay.setVisibility(View.GONE);
					mToDate.setVisibility(View.VISIBLE);
					mToTime.setVisibility(View.VISIBLE);
				}
			}
		});

		//カラー
		mColorName = findViewById(R.id.event_color_name);
		mColorBtn = findViewById(R.id.event_color_btn);
		findViewById(R.id.event_color_frame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                //カラーフラグメント呼び出し
                DialogColorFragment dialog = new DialogColorFragment();
                Bundle data = new Bundle();
                data.putInt("current_color", (int) mColorBtn.getTag());
                dialog.setArguments(data);

                dialog.show(getSupportFragmentManager(), "color");
			}
		});
		mColorBtn.setTag(0);

		//日付：選択中の日付を初期値にする
		mFromDate.setText(model.getCurrentDate("M月d日（E）"));
		// Tags hold the raw date string that saveEvent stores, while the text holds the display
		// form such as 3月5日（水）.
		mFromDate.setTag(model.getSelectedDate());
		mFromDateAllDay.setText(model.getCurrentDate("M月d日（E）"));
		mFromDateAllDay.setTag(model.getSelectedDate());
		mToDate.setText(model.getCurrentDate("M月d日（E）"));
		mToDate.setTag(model.getSelectedDate());
		mToDateAllDay.setText(model.getCurrentDate("M月d日（E）"));
		mToDateAllDay.setTag(model.getSelectedDate());

		//時刻：初期値として現在の時（00分）とその1時間後を入れる
		@SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("HH:00");
		Calendar c = Calendar.getInstance();

		//00分に合わせる
		mFromTime.setText(sdf.format(c.getTime()));
		// For example at 14:37 the start shows 14:00 and, after adding one hour, the end shows
		// 15:00.
		c.add(Calendar.HOUR_OF_DAY, 1);
		// 23時台の1時間後は翌日になるので、同じ日の 23:59 まで (終了日は開始日と同じ)
		mToTime.setText(c.get(Calendar.HOUR_OF_DAY) == 0 ? "23:59" : sdf.format(c.getTime()));

		//日付タップ
		//開始日
		View.OnClickListener fromDateClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogCalendarFragment dialog = new DialogCalendarFragment();
				Bundle data = new Bundle();
				// The dialog receives which end is being set plus the current time and date; the
				// date comes from the all-day view or the timed view, whichever the switch
				// currently shows.
				data.putString("TYPE", "FROM");
				data.putString("TIME", mFromTime.getText().toString());
				if (mAllDayFlag.isChecked()) {
					data.putString("DATE", (String) mFromDateAllDay.getTag());
				} else {
					data.putString("DATE", (String) mFromDate.getTag());
				}
				data.putBoolean("ALLDAY", mAllDayFlag.isChecked());
				dialog.setArguments(data);

				dialog.show(getSupportFragmentManager(), "calendar");
			}
		};
		// The date, all-day date and time views all open the same start dialog, so a time change
		// also goes through setDateCallBack with type FROM.
		mFromDate.setOnClickListener(fromDateClickListener);
		mFromDateAllDay.setOnClickListener(fromDateClickListener);
		mFromTime.setOnClickListener(fromDateClickListener);

		//終了日
		View.OnClickListener toDateClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogCalendarFragment dialog = new DialogCalendarFragment();
				Bundle data = new Bundle();
				data.putString("TYPE", "TO");
				data.putString("TIME", mToTime.getText().toString());
				if (mAllDayFlag.isChecked()) {
					data.putString("DATE", (String) mToDateAllDay.getTag());
				} else {
					data.putString("DATE", (String) mToDate.getTag());
				}
				data.putBoolean("ALLDAY", mAllDayFlag.isChecked());
				dialog.setArguments(data);

				dialog.show(getSupportFragmentManager(), "calendar");
			}
		};
		mToDate.setOnClickListener(toDateClickListener);
		mToDateAllDay.setOnClickListener(toDateClickListener);
		mToTime.setOnClickListener(toDateClickListener);

		//更新ボタン
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The saving flag stops a second tap from starting another save while one is
				// running; saveEvent clears it when it ends.
				if(!saving) {
					saving = true;
					saveEvent();
				}
			}
		});

		//キャンセルボタン
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//クリックしたらURLへ（編集ボタンデフォルト非表示）
		mUrlText = findViewById(R.id.event_url);

		//繰り返し
		mRepeat = findViewById(R.id.event_repeat);
		findViewById(R.id.event_repeat_frame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//繰り返しフラグメント呼び出し
				DialogRepeatFragment dialog = new DialogRepeatFragment();
				Bundle data = new Bundle();
				// The repeat dialog receives the event id rather than the current repeat tag.
				data.putInt("event_id", mEventId);
				dialog.setArguments(data);

				dialog.show(getSupportFragmentManager(), "repeat");
			}
		});
		mRepeat.setText(repeatNames[0]);
		mRepeat.setTag(0);

		//通知
		mNotify = findViewById(R.id.event_notify);
		findViewById(R.id.event_notify_frame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//通知フラグメント呼び出し
				DialogNotifyFragment dialog = new DialogNotifyFragment();
				Bundle data = new Bundle();
				// The current notify value from the tag is passed under the key event_id.
				data.putInt("event_id", (int) mNotify.getTag());
				dialog.setArguments(data);

				dialog.show(getSupportFragmentManager(), "notify");
			}
		});
		// Text なし with tag 0 is the no-notification state, matching what setEventData and
		// setNotifyCallback show when no entry is chosen.
		mNotify.setText("なし");
		mNotify.setTag(0);

		mMoreOption = findViewById(R.id.more_option);
		mMoreOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reveals the optional color, notify, URL and memo rows; setEventData triggers
				// this through performClick for user events.
				findViewById(R.id.more_option_frame).setVisibility(View.GONE);
				findViewById(R.id.event_color_frame).setVisibility(View.VISIBLE);
				findViewById(R.id.event_notify_frame).setVisibility(View.VISIBLE);
				findViewById(R.id.event_url_frame).setVisibility(View.VISIBLE);
				findViewById(R.id.event_memo_frame).setVisibility(View.VISIBLE);
			}
		});

		//削除ボタン
		mDeleteBtn = findViewById(R.id.event_delete);
		mDeleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete button is made visible in setEventData's user-event branch, after
				// eventData has been loaded there, so the name shown here is the loaded event's.
				new AlertDialog.Builder(mContext)
						.setTitle("予定の削除")
						.setMessage("「" + eventData.getName() + "」を削除しますか？")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//削除処理
								Util.deleteUserEvent(mContext, mEventId);
								finish();
							}
						})
						.setNegativeButton("キャンセル", null)
						.create()
						.show();
			}
		});

		//場所
		findViewById(R.id.event_place_frame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//editTextの作成
				final EditText edit = new EditText(mContext);
				// A fresh EditText seeded with the current place is built on every tap; only OK
				// copies its text back.
				edit.setText(mPlaceText.getText());

				new AlertDialog.Builder(mContext)
						.setIcon(R.drawable.icon_place)
						.setTitle("場所")
						.setView(edit)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mPlaceText.setText(edit.getText().toString());
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
							}
						})
						.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
							}
						})
						.create()
						.show();

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Forces the soft keyboard open so the dialog's field can be typed into at once;
				// both buttons hide it again.
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});

		//メモ
		findViewById(R.id.event_memo_frame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//editTextの作成
				final EditText edit = new EditText(mContext);
				// Works like the place dialog but reads and writes the memo text.
				edit.setText(mMemoText.getText());

				new AlertDialog.Builder(mContext)
						.setIcon(R.drawable.icon_memo)
						.setTitle("メモ")
						.setView(edit)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mMemoText.setText(edit.getText().toString());
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
							}
						})
						.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
							}
						})
						.create()
						.show();

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});


		// setEventData runs after every listener is wired so that its listener removals for system
		// events and its performClick act on the wired views.
		if (mEventId != 0) {
			//編集
			setEventData();
		} else {
			//新規作成からきた場合、スタンプIDから自動的に予定を作る（スタンプがないものはスルー）
			Util.registAnalytics(this, Config.SCREENID_CALENDAR_NEW, null, null);
			// A new event is pre-filled only when a stamp id was passed and EventData knows a
			// stamp name for it; otherwise the form keeps its defaults.
			if (0 != mStampId &&
					!EventData.getStampName(mStampId).equals("")) {
				// The stamp id doubles as the drawable resource, and the tag gets the stamp name
				// that saveEvent stores.
				stampView.setImageResource(mStampId);
				stampView.setTag(EventData.getStampName(mStampId));
				mName.setText(EventData.getStampDispName(mStampId));

				if(initialDate != null && !initialDate.equals("")) {
					mFromDate.setText(initialDate);
					mToDate.setText(initialDate);

					// The initial date goes through an EventData so that its formatted getters
					// produce both the display text and the raw string kept in the tags.
					eventData = new EventData();
					eventData.setFromDate(initialDate);
					eventData.setToDate(initialDate);
					mFromDate.setText(eventData.getFromDate("M月d日（E）"));
					mFromDate.setTag(eventData.getFromDate());
					mFromDateAllDay.setText(eventData.getFromDate("M月d日（E）"));
					mFromDateAllDay.setTag(eventData.getFromDate());
					mToDate.setText(eventData.getToDate("M月d日（E）"));
					mToDate.setTag(eventData.getToDate());
					mToDateAllDay.setText(eventData.getToDate("M月d日（E）"));
					mToDateAllDay.setTag(eventData.getToDate());
				}
			}
		}
	}

	private void setEventData() {
		//イベントデータ取得
		//TODO 繰り返しで気を付ける

		if(isSystem) {
			Util.registAnalytics(this, Config.SCREENID_CALENDAR_EVENT, null, null);
			// System events are loaded by id through Util and shown with the save button, all-day
			// switch and notify row hidden.
			eventData = Util.getSystemEvent(mContext, mEventId);
			//イベント表示関係
			mTitleTextView.setText("予定の確認");

			saveBtn.setEnabled(false);
			saveBtn.setOnClickListener(null);
			saveBtn.setVisibility(View.GONE);
			mAllDayFlag.setVisibility(View.GONE);
			mName.setEnabled(false);
			mName.setFocusable(false);
			findViewById(R.id.event_allday_frame).setVisibility(View.GONE);

			findViewById(R.id.event_notify_frame).setVisibility(View.GONE);
			findViewById(R.id.more_option_frame).setVisibility(View.GONE);

			findViewById(R.id.event_memo_frame).setVisibility(View.VISIBLE);
			findViewById(R.id.event_url_frame).setVisibility(View.VISIBLE);
		} else {
			Util.registAnalytics(this, Config.SCREENID_CALENDAR_EDIT, null, null);
			eventData = Util.getUserEvent(mContext, mEventId);
			//イベント表示関係
			saveBtn.setText("決定");
			// Opens the optional rows for user events by running the more-option click handler.
			mMoreOption.performClick();

			mTitleTextView.setText("予定の確認・編集");
		}

		// A stamp id of 0 shows the default stamp icon with an empty tag, which saveEvent then
		// stores as the stamp name.
		if(eventData.getStampId() != 0) {
			stampView.setImageResource(eventData.getStampId());
			stampView.setTag(eventData.getStampName());
		} else {
			stampView.setImageResource(R.drawable.icon_stamp);
			stampView.setTag("");
		}
		mName.setText(eventData.getName());
		mFromDate.setText(eventData.getFromDate("M月d日（E）"));
		mFromDate.setTag(eventData.getFromDate());
		mFromDateAllDay.setText(eventData.getFromDate("M月d日（E）"));
		mFromDateAllDay.setTag(eventData.getFromDate());
		mToDate.setText(eventData.getToDate("M月d日（E）"));
		mToDate.setTag(eventData.getToDate());
		mToDateAllDay.setText(eventData.getToDate("M月d日（E）"));
		mToDateAllDay.setTag(eventData.getToDate());

		mFromTime.setText(eventData.getFromTime());
		mToTime.setText(eventData.getToTime());
		mPlaceText.setText(eventData.getPlace());

		mUrlText.setText(eventData.getUrl());
		// With a non-empty URL the field starts in link mode: not focusable, and a tap opens the
		// URL in WebViewActivity.
		if(eventData.getUrl() != null && !eventData.getUrl().equals("")) {
			findViewById(R.id.event_url_frame).setVisibility(View.VISIBLE);
			mUrlText.setFocusable(false);

			// Losing focus returns the field from editing to link mode: blue text, no focus, click
			// opens the URL again.
			mUrlText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					//フォーカスが外れたらURL編集を終える
					if (!hasFocus) {
						mUrlText.setTextColor(ContextCompat.getColor(mContext, R.color.ios_blue));
						mUrlText.setFocusable(false);
						mUrlText.setFocusableInTouchMode(false);

						mUrlText.setOnClickListener(mUrlClickListener);
					}
				}
			});

			if(isSystem) {
				//イベントのシステムURL
				findViewById(R.id.event_url_edit_btn).setVisibility(View.GONE);
			} else {
				//リンク編集ボタンを押すことができるようにする
				findViewById(R.id.event_url_edit_btn).setVisibility(View.VISIBLE);
				// Edit mode: normal text color, focusable, and the open-URL click removed so a tap
				// places the cursor instead.
				findViewById(R.id.event_url_edit_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mUrlText.setTextColor(ContextCompat.getColor(mContext, R.color.calendar_text_color));
						mUrlText.setFocusable(true);
						mUrlText.setFocusableInTouchMode(true);

						mUrlText.setOnClickListener(null);

						//カーソルをURL編集に当てる
						mUrlText.requestFocus();
					}
				});
			}

			mUrlText.setOnKeyListener(new View.OnKeyListener() {
				//Enterキーを押すとURL編集を終える
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only the key-down of Enter ends editing; returning true consumes it so no
					// newline is added.
					if(KeyEvent.ACTION_DOWN == event.getAction() ){
						if(keyCode == KeyEvent.KEYCODE_ENTER){
							mUrlText.setTextColor(ContextCompat.getColor(mContext, R.color.ios_blue));
							mUrlText.setFocusable(false);
							mUrlText.setFocusableInTouchMode(false);
							mUrlText.setOnClickListener(mUrlClickListener);
							return true;
						}
					}
					return false;
				}
			});

			mUrlText.setOnClickListener(mUrlClickListener);
		}
		mMemoText.setText(eventData.getMemo());

		//視覚の調整
		mAllDayFlag.setChecked(eventData.isAllDay());
		if(eventData.isAllDay()) {
			mFromDateAllDay.setVisibility(View.VISIBLE);
			mFromDate.setVisibility(View.GONE);
			mFromTime.setVisibility(View.GONE);
			mToDateAllDay.setVisibility(View.VISIBLE);
			mToDate.setVisibility(View.GONE);
			mToTime.setVisibility(View.GONE);
		} else {
			mFromDateAllDay.setVisibility(View.GONE);
			mFromDate.setVisibility(View.VISIBLE);
			mFromTime.setVisibility(View.VISIBLE);
			mToDateAllDay.setVisibility(View.GONE);
			mToDate.setVisibility(View.VISIBLE);
			mToTime.setVisibility(View.VISIBLE);
		}


		mColorName.setText(eventData.getColorName());
		mColorBtn.setBackgroundResource(eventData.getColorDrawable());
		mColorBtn.setTag(eventData.getColorPosition());

		// The repeat status is used as an index into repeatNames, so it must lie within that
		// array.
		mRepeat.setText(repeatNames[eventData.getRepeatStatus()]);
		mRepeat.setTag(eventData.getRepeatStatus());

		String notifyName = "";
		// Each NOTIFY_LIST value is tested against the stored notify value with a bitwise AND, and
		// the names of matching entries are joined with commas.
		for(int i = 0 ; i < EventData.NOTIFY_LIST.size() ; i++) {
			if((eventData.getNotifyStatus() & EventData.NOTIFY_LIST.get(i)) > 0) {
				if(!notifyName.equals("")) {
					notifyName += ",";
				}

				notifyName += getResources().getString(EventData.NOTIFY_NAME_ID_LIST.get(i));
			}
		}
		if(notifyName.equals("")) {
			notifyName = "なし";
		}
		mNotify.setText(notifyName);
		mNotify.setTag(eventData.getNotifyStatus());
		// Loaded here so that saving without opening the repeat dialog keeps the event's limit and
		// end date.
		repeatLimitFlg = eventData.isRepeatLimit();
		repeatEndDateL = eventData.getRepeatEndDateL();

		if (isSystem) {
			//リピートはイベント管理側では行わないので、イベントに登録されているものがそのまま反映される
			//通知設定はイベント編集側では行わないので表示を消す。

			//入力項目を禁止に(編集できなくする)
			stampView.setOnClickListener(null);
			// Removes focus and click handlers from every input so a system event can only be
			// viewed.
			mName.setFocusable(false);
			mName.setFocusableInTouchMode(false);
			mAllDayFlag.setFocusable(false);
			mAllDayFlag.setFocusableInTouchMode(false);
			mAllDayFlag.setClickable(false);
			mFromDate.setFocusable(false);
			mFromDate.setFocusableInTouchMode(false);
			mFromDateAllDay.setFocusable(false);
			mFromDateAllDay.setFocusableInTouchMode(false);
			mToDate.setFocusable(false);
			mToDate.setFocusableInTouchMode(false);
			mToDateAllDay.setFocusable(false);
			mToDateAllDay.setFocusableInTouchMode(false);
			mFromDate.setOnClickListener(null);
			mToDate.setOnClickListener(null);
			mFromDateAllDay.setOnClickListener(null);
			mToDateAllDay.setOnClickListener(null);
			mFromTime.setFocusable(false);
			mFromTime.setFocusableInTouchMode(false);
			mToTime.setFocusable(false);
			mToTime.setFocusableInTouchMode(false);
			mFromTime.setOnClickListener(null);
			mToTime.setOnClickListener(null);
			mMemoText.setFocusable(false);
			mMemoText.setFocusableInTouchMode(false);
			findViewById(R.id.event_memo_frame).setOnClickListener(null);
			mPlaceText.setFocusable(false);
			mPlaceText.setFocusableInTouchMode(false);
			findViewById(R.id.event_place_frame).setOnClickListener(null);
			mUrlText.setFocusable(false);
			mUrlText.setFocusableInTouchMode(false);
			findViewById(R.id.event_color_frame).setFocusable(false);
			findViewById(R.id.event_color_frame).setFocusableInTouchMode(false);
			findViewById(R.id.event_color_frame).setOnClickListener(null);
			findViewById(R.id.event_repeat_frame).setFocusable(false);
			findViewById(R.id.event_repeat_frame).setFocusableInTouchMode(false);
			findViewById(R.id.event_repeat_frame).setOnClickListener(null);
			findViewById(R.id.event_notify_frame).setFocusable(false);
			findViewById(R.id.event_notify_frame).setFocusableInTouchMode(false);
			findViewById(R.id.event_notify_frame).setOnClickListener(null);

			findViewById(R.id.event_url_edit_btn).setVisibility(View.GONE);
			saveBtn.setVisibility(View.GONE);
		} else {
			// Only user events get the delete button.
			mDeleteBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens the tapped view's text as the url extra of WebViewActivity with a slide-in transition.
	 */
	private View.OnClickListener mUrlClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			//ＵＲＬをブラウザで開く
			Intent i = new Intent(mContext, WebViewActivity.class);
			i.putExtra("url", ((TextView)v).getText().toString());
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	};

	private boolean saving = false;
	private void saveEvent() {
		//イベントの保存、リピートが選択されてたら作成
		EventData data = new EventData();
		// Guards the case where eventData was never created, so a new event can still be saved.
		if (eventData == null) {
			eventData = new EventData();
			//ここはくる可能性ないけど一応
		}
		// mEventId 0 is written through for a new event; Util.saveUserEvent returns the event that
		// is then used for scheduling notifications.
		eventData.setId(mEventId);
		eventData.setStampName((String)stampView.getTag());
		eventData.setName(mName.getText().toString());
        eventData.setColoPosition((Integer) mColorBtn.getTag());
		// All-day events take their dates from the all-day views and always span 00:00 to 23:59,
		// whatever the time views hold.
		if (mAllDayFlag.isChecked()) {
			eventData.setFromDate((String)mFromDateAllDay.getTag());
			eventData.setToDate((String)mToDateAllDay.getTag());
			eventData.setFromTime("00:00");
			eventData.setToTime("23:59");
		} else {
			eventData.setFromDate((String)mFromDate.getTag());
			eventData.setToDate((String)mToDate.getTag());
			eventData.setFromTime(mFromTime.getText().toString());
			eventData.setToTime(mToTime.getText().toString());
		}
		eventData.setPlace(mPlaceText.getText().toString());
		eventData.setMemo(mMemoText.getText().toString());
		eventData.setAllDay(mAllDayFlag.isChecked());
		eventData.setUrl(mUrlText.getText().toString());
		eventData.setRepeatStatus((Integer)mRepeat.getTag());
		eventData.setNotifyStatus((Integer)mNotify.getTag());

		eventData.setRepeatLimitFlg(repeatLimitFlg);
		// Without a repeat limit the end date is stored as 0, so a date left over from the dialog
		// is not kept.
		if(!repeatLimitFlg) {
			repeatEndDateL = 0;
		}
		eventData.setRepeatEndDate(repeatEndDateL);

		// On success the activity closes; on failure only the first validation error is shown and
		// the form stays open for correction.
		if(eventData.validate()) {
			eventData = Util.saveUserEvent(getContext(), eventData);
			Util.setNotifyUserEvent(getContext(), eventData);
			finish();
		} else {
			Toast.makeText(getContext(), eventData.getErrors().get(0), Toast.LENGTH_SHORT).show();
		}
		// Cleared in both outcomes so the save button works again after a failed validation.
		saving = false;
	}

	public void setDateCallBack(String type_, String date_, String time_) {
		// Incoming dates are in yyyy/MM/dd form and are turned into the display form; if parsing
		// throws, the exception is only printed.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		SimpleDateFormat sdf_= new SimpleDateFormat("M月d日（E）");

		try {
			// FROM also copies the new date into the end date views, so picking a start date moves
			// the end date to the same day.
			if(type_.equals("FROM")) {
				mFromDate.setText(sdf_.format(sdf.parse(date_)));
				mFromDate.setTag(date_);
				mFromDateAllDay.setText(sdf_.format(sdf.parse(date_)));
				mFromDateAllDay.setTag(date_);
				// When the start time changes, the end time becomes start plus one hour (3,600,000
				// ms), at most 23:59 as the end date is the start date. For example, 09:30 gives
				// 10:30 and 23:30 gives 23:59. An unchanged start time keeps the end time.
				if(!mFromTime.getText().toString().equals(time_)) {
					// For example a start of 23:30 gives 84,600,000 ms plus 3,600,000, capped at
					// 86,340,000, which is 23:59.
					long time = EventData.sStrTime2MillSec(time_);
					time += 1000 * 60 * 60;
					mToTime.setText(EventData.sMillSec2StrTime(Math.min(time, 86340000)));
				}
				mFromTime.setText(time_);
				mToDate.setText(sdf_.format(sdf.parse(date_)));
				mToDate.setTag(date_);
				mToDateAllDay.setText(sdf_.format(sdf.parse(date_)));
				mToDateAllDay.setTag(date_);
			} else if(type_.equals("TO")) {
				mToDate.setText(sdf_.format(sdf.parse(date_)));
				mToDate.setTag(date_);
				mToDateAllDay.setText(sdf_.format(sdf.parse(date_)));
				mToDateAllDay.setTag(date_);
				mToTime.setText(time_);
			} else if(type_.equals("REPEAT")) {
				// REPEAT stores the repeat end as the millisecond time of the parsed date's
				// midnight in the default time zone.
				Calendar c = Calendar.getInstance();
				c.setTime(sdf.parse(date_));
				this.repeatEndDateL = c.getTimeInMillis();
			}
		} catch(ParseException e) {
			e.printStackTrace();
		}
	}

    /**
     * The selected position becomes the tag that saveEvent stores, while the drawable and name are
     * looked up from EventData for display.
     */
    public void setColorCallback(int selection_) {
    	mColorBtn.setBackgroundResource(EventData.getColorDrawable(selection_));
    	mColorBtn.setTag(selection_);
    	mColorName.setText(EventData.getColorName(selection_));
    }

    /**
     * The tag keeps the stamp name, not the id, as saveEvent and the stamp dialog expect.
     */
    public void setStampCallback(int stampId_) {
		stampView.setImageResource(stampId_);
		stampView.setTag(EventData.getStampName(stampId_));

		//イベント名が未入力の場合、スタンプ名に置き換える
		if(mName.getText().toString().equals("")) {
			mName.setText(EventData.getStampDispName(stampId_));
		}
    }

	/**
	 * The status must be a valid index into repeatNames; the limit flag and end date replace the
	 * stored values even if unchanged.
	 */
	public void setRepeatCallback(int status_, boolean limit_repeat_, long date_) {
		mRepeat.setText(repeatNames[status_]);
		mRepeat.setTag(status_);
		repeatLimitFlg = limit_repeat_;
		repeatEndDateL = date_;
	}

	/**
	 * Single-choice form: the index selects both the display name from notifyNames and the tag
	 * value from NOTIFY_LIST.
	 */
	public void setNotifyCallback(int status_) {
		mNotify.setText(notifyNames[status_]);
		mNotify.setTag(EventData.NOTIFY_LIST.get(status_));
	}

	/**
	 * Multi-choice form: each checked position adds its NOTIFY_LIST value to the tag, which
	 * setEventData decodes by testing each value with a bitwise AND; for example checking
	 * positions 0 and 2 adds NOTIFY_LIST values 0 and 2 and shows their two names joined by a
	 * comma.
	 */
	public void setNotifyCallback(ArrayList<Boolean> status_) {
		int notify = 0;
		String notifyName = "";
		for(int i = 0 ; i < status_.size() ; i++) {
			if(status_.get(i)) {
				notify += EventData.NOTIFY_LIST.get(i);
				if(!notifyName.equals("")) {
					notifyName += ",";
				}
				notifyName += getResources().getString(EventData.NOTIFY_NAME_ID_LIST.get(i));
			}
		}
		if(notifyName.equals("")) {
			notifyName = "なし";
		}
		mNotify.setText(notifyName);
		mNotify.setTag(notify);
	}
}
