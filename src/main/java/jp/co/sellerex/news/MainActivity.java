/*
 * Drives the app's main tabbed news screen. It builds one pager page and one custom-styled tab for
 * each entry from Util.getUserTabs, keeping tabList, the TabLayout and the ViewPager in the same
 * order so their positions line up. Choosing a tab by tap, swipe, dummy tab or intent extra moves
 * the pager and restyles every tab through tabSelected. On resume, a successful version check can
 * start reloadData, which fetches tabs, top articles, articles and calendar/events; each finished
 * part adds 25 to the header seek bar, and reaching its maximum rebuilds the tabs through
 * remakeTab and fades the logo back in. It also tracks action bar visibility for registered
 * observers and reopens an article detail on back.
 */
package jp.co.sellerex.news;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.Data.TabData;
import jp.co.sellerex.news.Fragment.ArticleListFragment;
import jp.co.sellerex.news.Fragment.CalendarFragment;
import jp.co.sellerex.news.Fragment.FavoriteArticleListFragment;
import jp.co.sellerex.news.Fragment.LinkCsrFragment;
import jp.co.sellerex.news.Fragment.LinkPriceFragment;
import jp.co.sellerex.news.Fragment.LinkProductFragment;
import jp.co.sellerex.news.Fragment.SearchFragment;
import jp.co.sellerex.news.Fragment.SettingFragment;
import jp.co.sellerex.news.Util.APIConnectBase;
import jp.co.sellerex.news.Util.BoolObserver;
import jp.co.sellerex.news.Util.Util;
import jp.co.sellerex.news.Widget.SwipeViewPager;

import org.json.JSONObject;

/**
 * Implements RefreshListener so article lists can ask for a tab rebuild through onRefresh, and
 * DraggingListenner so they can pause pager swiping while a list is being dragged.
 */
public class MainActivity extends BaseActivity implements
        ArticleListFragment.RefreshListener,
        ArticleListFragment.DraggingListenner {

    /**
     * Set to this in onCreate. It is used wherever a Context is needed, including inside anonymous
     * callbacks, and remakeTab casts it back to Activity.
     */
    private Context mContext;
    private SwipeViewPager viewPager;
    private TabLayout mTabLayout;
    private RelativeLayout mDummyTab;
    private View tabUnderline;
    private InputMethodManager inputMethodManager;
    private RelativeLayout mLogo;
    private TextView mLoadingText;
    private AppCompatSeekBar mProgressSeekbar;

    /**
     * Together with beforeTabId, this holds the article and tab to reopen when back is pressed
     * after returning from a detail screen; 0 means none, and onBackPressed resets both to 0 once
     * used.
     */
    private int beforeArticleId = 0;
    private int beforeTabId = 0;
    public static int LOADER_NUM = 0;

    /**
     * Blocking download dialog shown on the first download in onResume; it is dismissed when the
     * header progress reaches its maximum or before a new one replaces it.
     */
    private AlertDialog mDialog;

    // タブ情報リスト
    ArrayList<TabData> tabList;

    // タブ用スワイプViewPagerアダプタ
    FragmentStatePagerAdapter adapter;

    /**
     * Listeners told of each action bar visibility change; the copy-on-write list lets an observer
     * add or remove itself during notifyObserver without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<BoolObserver> mObservers = new CopyOnWriteArrayList<>();
    /**
     * Tab taps drive the pager. Swipes come back through mTabLayoutOnPageChangeListener, which
     * selects the tab and so also reaches this listener, where setCurrentItem to the page already
     * shown changes nothing.
     */
    private TabLayout.OnTabSelectedListener mOnTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            viewPager.setCurrentItem(tab.getPosition());
            tabSelected(tab);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };
    /**
     * Kept in a field so remakeTab can detach and reattach the same instance.
     */
    private TabLayout.TabLayoutOnPageChangeListener mTabLayoutOnPageChangeListener;
    /**
     * Shadow of the action bar state, so showActionBar and hideActionBar notify observers only on
     * an actual change; it starts true to match a visible bar.
     */
    private boolean isActionBarShow = true;
    /**
     * First visible list index reported through setCurrentVisibleIndex; onTouchEvent only reveals
     * the bar when this is 0.
     */
    private int currentListFirstViewIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Clears the fullscreen flag so the status bar shows on this screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContext = this;

        // Oreoはデフォルトのチャンネルを作る
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels are required from API 26; creating one with an id that already
            // exists adds no duplicate, so repeating this on every onCreate leaves a single
            // channel.
            String channelId = getString(R.string.default_notification_channel_id);
            String channelTitle = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelTitle, NotificationManager.IMPORTANCE_LOW));
        }

        inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        //デバイストークン登録
        registDeviceToken();

        // 表示するカスタムアクションバーテキストを設定
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar_main);
        getSupportActionBar().setElevation(0);

        mLogo = findViewById(R.id.logo);
        mLoadingText = findViewById(R.id.loading_text);
        mProgressSeekbar = findViewById(R.id.progress_seekbar);
        // Disabled so the user cannot drag it; the bar only shows reload progress set by
        // setHeaderProgress.
        mProgressSeekbar.setEnabled(false);

        // 検索アイコンクリックリスナーを設定
        findViewById(R.id.icon_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        // 設定アイコンクリックリスナー
        findViewById(R.id.icon_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                Bundle bundle = new Bundle();
                // Passes the id of the tab currently shown in the pager. tabList indexes equal
                // pager positions, and this lookup needs at least one tab to exist.
                bundle.putInt("tabId", tabList.get(viewPager.getCurrentItem()).tabId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // タブを作成
        mTabLayout = findViewById(R.id.tabLayout);

        mDummyTab = findViewById(R.id.dummy_tab);
        // The dummy tab stands in for the first tab. Tapping it moves the pager to page 0, and the
        // page change listener then selects tab 0, which restyles everything through tabSelected.
        mDummyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        tabUnderline = findViewById(R.id.tab_underline);

        viewPager = findViewById(R.id.view_pager);

        // Filled by addTab; its order is the single source for pager pages, tab views and position
        // lookups.
        tabList = new ArrayList<>();

        // Builds a fresh fragment for each page from the tab id at that position. Ids not matched
        // by any case get an article list for that id.
        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment;
                switch (tabList.get(position).tabId) {
                    case Config.TABID_PRODUCT_INFO:
                        fragment = LinkProductFragment.newInstance();
                        break;
                    case Config.TABID_STOCK_PRICE_INFO:
                        fragment = LinkPriceFragment.newInstance();
                        break;
                    case Config.TABID_CSR_ACTIVITY:
                        fragment = LinkCsrFragment.newInstance();
                        break;
                    case Config.TABID_SETTING:
                        fragment = SettingFragment.newInstance();
                        break;
                    case Config.TABID_SEARCH:
                        fragment = SearchFragment.newInstance(tabList.get(position).tabId);
                        break;
                    case Config.TABID_FAVORITE:
                        fragment = FavoriteArticleListFragment.newInstance();
                        break;
                    case Config.TABID_CALENDAR:
                        fragment = CalendarFragment.newInstance();
                        break;
                    default:
                        // Article lists report the start and end of a drag to onDragging, so pager
                        // swipes do not fight list scrolling.
                        fragment = ArticleListFragment.newInstance(tabList.get(position).tabId);
                        ((ArticleListFragment) fragment).setDragListener(MainActivity.this);
                        break;
                }

                return fragment;
            }

            @Override
            public int getCount() {
                // The page count follows tabList, so the adapter must be notified after tabList
                // changes.
                return tabList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // No titles are needed, since each tab shows its own custom view from
                // createTabView.
                return null;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes every notifyDataSetChanged drop and recreate all pages,
                // which remakeTab relies on when the set of tabs changes.
                return POSITION_NONE;
            }
        };

        viewPager.setAdapter(adapter);

        // Keeps the tab strip in step with swipes by selecting the tab for each new page.
        mTabLayoutOnPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(mTabLayout);
        viewPager.addOnPageChangeListener(mTabLayoutOnPageChangeListener);

        //タブ名をグローバルデータから登録
        for (TabData data : Util.getUserTabs(mContext)){
            // Stored colors carry no leading '#', so one is prefixed for Color.parseColor.
            addTab(data.tabId, data.tabName, "#"+ data.tabColor, "#"+data.tabTextColor);
        }
        // The tabs were added after setAdapter, so the adapter is told that the page count
        // changed.
        adapter.notifyDataSetChanged();

        // Registered only after the tabs exist. TabLayout selects the first tab added without
        // reaching this listener, so that tab is styled explicitly below.
        mTabLayout.addOnTabSelectedListener(mOnTabSelectedListener);

        // Guarded because getTabAt(0) is null when the user has no tabs.
        if (mTabLayout.getTabCount() > 0) {
            tabSelected(mTabLayout.getTabAt(0));
        }

        // Opens the tab named by the launching intent; with no extra the id is 0, which only
        // matches a tab whose id is 0.
        setSelectedTab(getIntent().getIntExtra("tabId", 0));

        Util.getInfoApi(mContext, incrementLoaderNum());
    }

    /**
     * 画面表示時に呼ばれる
     * 必要に応じてリロードをかける
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume as well as in onNewIntent; runIfGetIntent clears the article id,
        // so the detail screen opens only once per intent.
        runIfGetIntent(getIntent());

        // Reloading only starts after the version check succeeds; a failed check skips reloading
        // until the next resume.
        Util.versionCheckApi(mContext, incrementLoaderNum(), new Util.UtilCallback(){

            @Override
            public void onSuccess() {
                //タブ情報か記事情報が再読み込みが必要かある場合は読み込み
                if (Util.isAvailableDate(mContext, "last_tab_get_time;", Config.LAST_TAB_GET_INTERVAL) ||
                    Util.isAvailableDate(mContext, "last_top_article_get_time;") ||
                    Util.isAvailableDate(mContext, "last_article_get_time;")) {
                    SharedPreferences pref = mContext.getSharedPreferences("shared_preference", MODE_PRIVATE);
                    // An empty top article time means no top articles have been fetched yet. A
                    // long first download is then expected, so a non-cancellable dialog blocks the
                    // screen until setHeaderProgress reaches its maximum.
                    if (pref.getString("last_top_article_get_time;", "").equals("")) {
                        // Any earlier dialog is dismissed first, so a repeated resume does not
                        // leave one orphaned on screen.
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        mDialog = new AlertDialog.Builder(mContext)
                                .setMessage("ダウンロードしています。通信速度によっては時間がかかります")
                                .setCancelable(false)
                                .create();
                        mDialog.show();
                    }
                    reloadData();
                }
            }

            @Override
            public void onFailed() {
            }
        });

    }

    /**
     * 指定されたタブ情報で新規タブを追加する
     */
    private void addTab(int tabId, String tabName, String tabColor) {
        // Defaults the text color to black.
        addTab(tabId, tabName, tabColor, "#000000");
    }
    /**
     * 指定されたタブ情報で新規タブを追加する
     */
    private void addTab(int tabId, String tabName, String tabColor, String tabTextColor) {

        // タブリストに追加
        tabList.add(new TabData(tabId, tabName, tabColor));

        // タブレイアウトを追加
        TabLayout.Tab tab;
        tab = mTabLayout.newTab();
        tab.setCustomView(createTabView(tabName, tabTextColor));
        // The parsed color int becomes the tab's tag and is read back by tabSelected. If the hex
        // digits fail to parse, white is used instead, so the int cast there still finds a value.
        try {
            tab.setTag(Color.parseColor(tabColor));
        } catch (NumberFormatException e) {
            tab.setTag(Color.parseColor("#FFFFFF"));
        }

        // addTab appends at the end, which keeps tab positions equal to tabList indexes.
        mTabLayout.addTab(tab);
    }

    /**
     * 指定したタブ名のタブViewを生成する
     */
    private RelativeLayout createTabView(String tabName, String tabTextColor) {

        // タブビューを生成
        RelativeLayout tabView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.tab_item, null);

        // TabViewのtabTextviewを取得
        TextView tabTextView = tabView.findViewById(R.id.tabtext);

        // TabViewにタブ名を設定
        tabTextView.setText(tabName);
        try {
            // The selected-state text color is stored as the text view's tag, with white as the
            // fallback, and is applied only when the tab is selected.
            tabTextView.setTag(Color.parseColor(tabTextColor));
        } catch (NumberFormatException e) {
            tabTextView.setTag(Color.parseColor("#FFFFFF"));
        }
        ImageView popIcon = tabView.findViewById(R.id.link_icon);
        ImageView popIcon_white = tabView.findViewById(R.id.link_icon_white);
        // Tabs are matched by display name, not id. The product, stock price and CSR tabs show the
        // dark link icon while unselected; every other tab shows neither icon.
        if (tabName.equals(getString(R.string.product_info))) {
            popIcon.setVisibility(View.VISIBLE);
            popIcon_white.setVisibility(View.GONE);
        }else if (tabName.equals(getString(R.string.stock_price_info))) {
            popIcon.setVisibility(View.VISIBLE);
            popIcon_white.setVisibility(View.GONE);
        }else if (tabName.equals(getString(R.string.csr_activity))) {
            popIcon.setVisibility(View.VISIBLE);
            popIcon_white.setVisibility(View.GONE);
        }else{
            popIcon.setVisibility(View.GONE);
            popIcon_white.setVisibility(View.GONE);
        }

        return tabView;
    }

    /**
     * タブが選択された後の処理
     */
    private void tabSelected(TabLayout.Tab tab) {

        // First resets every tab, including the chosen one, to the unselected look: grey text, a
        // white background filter and the dark link icon where one applies.
        for (int i=0; i<mTabLayout.getTabCount(); i++) {

            final RelativeLayout customView = (RelativeLayout)mTabLayout.getTabAt(i).getCustomView();
            final TextView tabText = customView.findViewById(R.id.tabtext);

            tabText.setTextColor(ContextCompat.getColor(mContext, R.color.noselect));
            // The cast requires the tab_item layout's background to be a StateListDrawable.
            StateListDrawable tabBackground = (StateListDrawable) customView.getBackground();
            tabBackground.setColorFilter(ContextCompat.getColor(mContext, R.color.white), PorterDuff.Mode.SRC_IN);
            ImageView popIcon = customView.findViewById(R.id.link_icon);
            ImageView popIcon_white = customView.findViewById(R.id.link_icon_white);
            if (tabText.getText().toString().equals(getString(R.string.product_info))) {
                popIcon.setVisibility(View.VISIBLE);
                popIcon_white.setVisibility(View.GONE);
            }else if (tabText.getText().toString().equals(getString(R.string.stock_price_info))) {
                popIcon.setVisibility(View.VISIBLE);
                popIcon_white.setVisibility(View.GONE);
            }else if (tabText.getText().toString().equals(getString(R.string.csr_activity))) {
                popIcon.setVisibility(View.VISIBLE);
                popIcon_white.setVisibility(View.GONE);
            }else{
                popIcon.setVisibility(View.GONE);
                popIcon_white.setVisibility(View.GONE);
            }
        }

        // Then gives the chosen tab its own colors from the tags set in addTab and createTabView.
        final RelativeLayout customView = (RelativeLayout) tab.getCustomView();
        final TextView tabText = customView.findViewById(R.id.tabtext);
        tabText.setTextColor((int) tabText.getTag());
        StateListDrawable tabBackground = (StateListDrawable) customView.getBackground();
        tabBackground.setColorFilter((int) tab.getTag(), PorterDuff.Mode.SRC_IN);

        Drawable dummy_tabBackground = mDummyTab.getBackground();
        TextView dummy_tabText = mDummyTab.findViewById(R.id.dummy_tabtext);

        // The dummy tab mirrors the first tab: it takes the first tab's colors only when position
        // 0 is selected, and shows the unselected look otherwise.
        if (tab.getPosition() != 0) {
            // 選択したタブが1番目以外の場合、ダミータブを非選択時の色にする
            dummy_tabBackground.setColorFilter(ContextCompat.getColor(mContext, R.color.white), PorterDuff.Mode.SRC_IN);
            dummy_tabText.setTextColor(ContextCompat.getColor(mContext, R.color.noselect));
        } else {
            // 選択したタブの色にする
            dummy_tabBackground.setColorFilter((int) tab.getTag(), PorterDuff.Mode.SRC_IN);
            dummy_tabText.setTextColor((int) tabText.getTag());
        }
        // A selected link tab swaps to the white icon so it contrasts with its colored background.
        ImageView popIcon = customView.findViewById(R.id.link_icon);
        ImageView popIcon_white = customView.findViewById(R.id.link_icon_white);
        if (tabText.getText().toString().equals(getString(R.string.product_info))) {
            popIcon.setVisibility(View.GONE);
            popIcon_white.setVisibility(View.VISIBLE);
        }else if (tabText.getText().toString().equals(getString(R.string.stock_price_info))) {
            popIcon.setVisibility(View.GONE);
            popIcon_white.setVisibility(View.VISIBLE);
        }else if (tabText.getText().toString().equals(getString(R.string.csr_activity))) {
            popIcon.setVisibility(View.GONE);
            popIcon_white.setVisibility(View.VISIBLE);
        }else{
            popIcon.setVisibility(View.GONE);
            popIcon_white.setVisibility(View.GONE);
        }


        // キーボードを非表示にする
        if (getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // The underline below the tab strip takes the selected tab's background color.
        tabUnderline.setBackgroundColor((int) tab.getTag());
    }

    /**
     * Topのみのデータを取得
     */
    private void getTopArticles() {
        // Fetches all top articles without a last_get_datetime, saves them, stamps the fetch time
        // and has each attached article list refresh through callBack. A failure does nothing and
        // adds no progress.
        final APIConnectBase apiConnectBase = new APIConnectBase(mContext);

        apiConnectBase.setURL(Config.GET_TOP_TAB);
        apiConnectBase.setType("POST");
        apiConnectBase.putParam("app_id", "YOUR_APP_ID");

        apiConnectBase.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onPostCompleted(JSONObject result) {
                Util.saveArticlesForTop(mContext, result);
                SharedPreferences pref = getSharedPreferences("shared_preference", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("last_top_article_get_time;", Util.getNowDate());
                editor.apply();
                FragmentManager manager = getSupportFragmentManager();
                for (Fragment fragment : manager.getFragments()) {
                    if (fragment != null && fragment instanceof ArticleListFragment) {
                        ((ArticleListFragment) fragment).callBack();
                    }
                }
            }

            @Override
            public void onPostFailed(String errorMessage) {
            }
        });
        apiConnectBase.exec_post(getSupportLoaderManager(), incrementLoaderNum());
    }

    /**
     * 記事データを取得
     */
    private void getArticles() {
        // Same flow as getTopArticles() but for the full article list, stamping
        // last_article_get_time; instead.
        final APIConnectBase apiConnectBase = new APIConnectBase(mContext);

        apiConnectBase.setURL(Config.GET_ARTICLE);
        apiConnectBase.setType("POST");
        apiConnectBase.putParam("app_id", "YOUR_APP_ID");

        apiConnectBase.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onPostCompleted(JSONObject result) {
                Util.saveArticles(mContext, result);
                SharedPreferences pref = getSharedPreferences("shared_preference", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("last_article_get_time;", Util.getNowDate());
                editor.apply();
                FragmentManager manager = getSupportFragmentManager();
                for (Fragment fragment : manager.getFragments()) {
                    if (fragment != null && fragment instanceof ArticleListFragment) {
                        ((ArticleListFragment) fragment).callBack();
                    }
                }
            }

            @Override
            public void onPostFailed(String errorMessage) {

            }
        });

        apiConnectBase.exec_post(getSupportLoaderManager(), incrementLoaderNum());
    }

    /**
     * デバイストークンのサーバ登録
     */
    private void registDeviceToken(){
        // Registers this install's uuid, device token and device info with the server on each
        // onCreate; the reply and any failure are ignored.
        final APIConnectBase apiConnectBase = new APIConnectBase(mContext);
        apiConnectBase.setURL(Config.REGIST_TOKEN);
        apiConnectBase.setType("POST");

        apiConnectBase.putParam("app_id", "YOUR_APP_ID");
        apiConnectBase.putParam("os_type", "2");
        apiConnectBase.putParam("uuid", Util.getUuid(mContext));
        apiConnectBase.putParam("device_token", Util.getDeviceToken(mContext));
        apiConnectBase.putParam("device_info", Util.getDeviceInfo());

        apiConnectBase.setListener(new APIConnectBase.APIConnectBaseListener(){

            @Override
            public void onProgress(float progress) {
                /* NOP */
            }

            @Override
            public void onPostCompleted(JSONObject result) {
                /* NOP */
            }

            @Override
            public void onPostFailed(String errorMessage) {
                /* NOP */
            }
        });

        apiConnectBase.exec_post(getSupportLoaderManager(), incrementLoaderNum());

    }

    /**
     * Rebuilds tabs and pages from the stored user tabs, then selects the tab with currentTabId
     * and scrolls the strip so that tab sits at mid-screen. Both listeners are detached during the
     * rebuild, so clearing and re-adding tabs neither runs tabSelected nor moves the pager while
     * the state is half built.
     */
    private void remakeTab(final int currentTabId) {
        tabList.clear();
        mTabLayout.removeAllTabs();
        mTabLayout.removeOnTabSelectedListener(mOnTabSelectedListener);
        viewPager.removeAllViews();
        viewPager.removeOnPageChangeListener(mTabLayoutOnPageChangeListener);

        // タブ名をグローバルデータから登録
        for (TabData data : Util.getUserTabs(mContext)){
            addTab(data.tabId, data.tabName, "#"+ data.tabColor, "#"+data.tabTextColor);
        }

        viewPager.invalidate();
        // With POSITION_NONE this recreates every page for the new tabList.
        adapter.notifyDataSetChanged();
        mTabLayout.addOnTabSelectedListener(mOnTabSelectedListener);
        viewPager.addOnPageChangeListener(mTabLayoutOnPageChangeListener);

        // 指定タブを選択し、画面中央に来るようにスクロールする
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {

                // viewWidth sums the widths of the tabs before the target.
                int viewWidth = 0;
                int judgePoint = 0;

                // If no tab has currentTabId, nothing is selected or scrolled.
                for(int i=0; i<tabList.size(); i++){

                    TabData mUserTab = tabList.get(i);

                    if (currentTabId != mUserTab.tabId) {
                        viewWidth += mTabLayout.getTabAt(i).getCustomView().getMeasuredWidth();
                    }else {

                        Point mPoint = Util.getDisplaySize((Activity) mContext);
                        int centerX = mPoint.x / 2;
                        int viewCenterX = mTabLayout.getTabAt(i).getCustomView().getMeasuredWidth() / 2;
                        // Scroll offset that centers the target. For example, tabs before it 600px
                        // wide, a 1080px screen (center 540) and a 200px tab (half 100) give 600 -
                        // 540 + 100 = 160, so the tab's center at 700 lands at 540 after
                        // scrolling.
                        judgePoint = viewWidth - centerX + viewCenterX;

                        viewPager.setCurrentItem(i);
                        // the pager may already be on i and then tells the rebuilt tabs nothing
                        mTabLayout.getTabAt(i).select();
                        // Restyled explicitly, because select() on an already-selected tab only
                        // reaches onTabReselected, which does nothing; this happens, for instance,
                        // when the target is the first tab added.
                        tabSelected(mTabLayout.getTabAt(i));

                        mTabLayout.scrollTo(judgePoint, 0);

                        break;
                    }
                }
            }
        });
    }

    /**
     * タブを作り直し、指定タブを選択する
     *
     * @param currentTabId 選択するタブID
     */
    @Override
    public void onRefresh(int currentTabId) {
        // Also reached from setHeaderProgress when a reload finishes.
        remakeTab(currentTabId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data may be null, for example when the started activity finishes without setting a
        // result.
        Bundle extras = data != null ? data.getExtras() : null;

        // After the info modal closes, the info is requested again.
        if (requestCode == InfoModalActivity.REQUEST_CODE) {
            Util.getInfoApi(mContext, incrementLoaderNum());
        }else if((requestCode & 0xffff) == ArticleDetailActivity.REQUEST_CODE_TAB) {
            //詳細画面からの遷移

            if(extras != null) {

                // The detail screen returns the tab to show, and the article and tab to reopen if
                // the user then presses back.
                int tabId = extras.getInt("tabId", 0);

                beforeArticleId = extras.getInt("beforeArticleId", 0);
                beforeTabId = extras.getInt("beforeTabId", 0);

                //該当のタブに遷移
                setSelectedTab(tabId);

            }
        }
    }

    @Override
    public void onBackPressed() {

        // A pending article from a detail screen turns back into a return to that article, sliding
        // in from the right; the fields are cleared so the next back press leaves normally.
        if(beforeArticleId != 0){
            //呼び元が詳細画面の場合は、アニメーション右へ
            Intent intent = new Intent(mContext, ArticleDetailActivity.class);
            intent.putExtra("articleId", beforeArticleId);
            intent.putExtra("tabId", beforeTabId);
            startActivityForResult(intent, ArticleDetailActivity.REQUEST_CODE_TAB);
            //アニメーションのトランジション
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            beforeArticleId = 0;
            beforeTabId = 0;

        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        runIfGetIntent(intent);
    }

    private void runIfGetIntent(Intent intent) {
        // An article id in the intent opens its detail screen with tab id 0. The id is first reset
        // to 0 in the stored intent, so the check in onResume does not reopen the article on every
        // resume.
        int articleId = intent.getIntExtra("articleId", 0);
        if (articleId != 0) {
            setIntent(intent.putExtra("articleId", 0));
            Intent nextIntent = new Intent(mContext, ArticleDetailActivity.class);
            nextIntent.putExtra("articleId", articleId);
            nextIntent.putExtra("tabId", 0);
            startActivity(nextIntent);

        }
    }

    private void setSelectedTab(int tabId){
        // Every tab is scanned without stopping, so if two share an id the last one wins; with no
        // match the pager stays where it is.
        for (int i=0; i<tabList.size(); i++) {

            TabData tabData = tabList.get(i);

            if (tabData.tabId == tabId) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    public int getHeaderProgress() {
        return mProgressSeekbar.getProgress();
    }

    /**
     * Called once per finished reload part with the bar's value plus 25. Reaching exactly the
     * bar's maximum ends the reload: the dialog closes, the tabs are rebuilt around the selected
     * tab's id, the logo fades in and the bar fades out.
     */
    public void setHeaderProgress(int progress) {
        mProgressSeekbar.setProgress(progress);
        if (progress == mProgressSeekbar.getMax()) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // Rebuilds the tabs so that changes saved by getTab show up, keeping the current tab
            // selected.
            onRefresh(tabList.get(mTabLayout.getSelectedTabPosition()).tabId);
            // Posted to the main thread so the animations start on the UI thread whichever thread
            // called this.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setDuration(500);
                    mLogo.startAnimation(alphaAnimation);
                    AlphaAnimation alphaAnimation2 = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation2.setDuration(500);
                    // setFillAfter keeps the bar transparent after fading, so it stays hidden once
                    // its progress is reset.
                    alphaAnimation2.setFillAfter(true);
                    mProgressSeekbar.startAnimation(alphaAnimation2);
                    alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Reset so the next reload counts up from 0.
                            mProgressSeekbar.setProgress(0);
                            mLogo.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }
            });
        }
    }

    /**
     * Starts the four reload parts. Each part either fetches, with its callback adding 25, or adds
     * 25 straight away when not due, so the bar moves one step per part until setHeaderProgress
     * sees its maximum.
     */
    private void reloadData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The logo stays hidden during the reload and shows again when the bar's fade-out
                // ends.
                mLogo.setVisibility(View.GONE);
            }
        });
        // LAST_TAB_GET_INTERVAL is one hour in milliseconds. The two article keys use
        // isAvailableDate without this argument.
        if(Util.isAvailableDate(mContext, "last_tab_get_time;", Config.LAST_TAB_GET_INTERVAL)) {
            getTab(this);
        }else {
            setHeaderProgress(mProgressSeekbar.getProgress() + 25);
        }
        if (Util.isAvailableDate(mContext, "last_top_article_get_time;")) {
            getTopArticles(this, false);
        }else {
            setHeaderProgress(mProgressSeekbar.getProgress() + 25);
        }
        if (Util.isAvailableDate(mContext, "last_article_get_time;")) {
            getArticles(this, false);
        }else {
            setHeaderProgress(mProgressSeekbar.getProgress() + 25);
        }

        // When the calendar is due, getCalendar also fetches events afterwards. Otherwise events
        // are fetched here on their own interval, and the calendar step counts at once.
        if(Util.isAvailableDate(mContext, "last_calendar_get_time;", Config.LAST_CALENDAR_GET_INTERVAL)) {
            getCalendar(this);
        }else{
            if (Util.isAvailableDate(mContext, "last_event_get_time;", Config.LAST_EVENT_GET_INTERVAL)) {
                getEvents(this);
            }
            setHeaderProgress(mProgressSeekbar.getProgress() + 25);
        }

    }

    /**
     * Fetches the tab list. It saves the list and stamps last_tab_get_time; only when
     * Util.isTabChenged reports a difference, and counts the step whether the request succeeds,
     * fails or finds nothing changed.
     */
    private void getTab(final BaseActivity context){
        final APIConnectBase apiConnectBase = new APIConnectBase(context);

        apiConnectBase.setURL(Config.GET_TAB);
        apiConnectBase.setType("POST");
        apiConnectBase.putParam("app_id", "YOUR_APP_ID");

        apiConnectBase.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onProgress(float progress) {
            }
            @Override
            public void onPostCompleted(JSONObject result) {
                boolean isChenged = Util.isTabChenged(context, result);
                if (isChenged) {
                    Util.saveTabs(context, result);
                    SharedPreferences pref = context.getSharedPreferences("shared_preference", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("last_tab_get_time;", Util.getNowDate());
                    editor.apply();
                }
                setHeaderProgress(mProgressSeekbar.getProgress() + 25);
            }
            @Override
            public void onPostFailed(String errorMessage) {
                setHeaderProgress(mProgressSeekbar.getProgress() + 25);
            }
        });
        apiConnectBase.exec_post(context.getSupportLoaderManager(), context.incrementLoaderNum());
    }

    /**
     * Fetches top articles, sending the last fetch time as last_get_datetime unless isForceUpdate
     * is set or no time is stored. On success it saves them, stamps the time, counts the step and
     * has each attached article list refresh on the UI thread.
     */
    private void getTopArticles(final BaseActivity context, boolean isForceUpdate) {
        final APIConnectBase apiConnectBase = new APIConnectBase(context);

        apiConnectBase.setURL(Config.GET_TOP_TAB);
        apiConnectBase.setType("POST");
        apiConnectBase.putParam("app_id", "YOUR_APP_ID");
        if (!isForceUpdate) {
            SharedPreferences pref = context.getSharedPreferences("shared_preference", MODE_PRIVATE);
            String lastGetTime = pref.getString("last_top_article_get_time;", "");
            if (!lastGetTime.equals("")) {
                apiConnectBase.putParam("last_get_datetime", lastGetTime);
            }
        }

        apiConnectBase.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onPostCompleted(JSONObject result) {
                Util.saveArticlesForTop(context, result);
                SharedPreferences pref = context.getSharedPreferences("shared_preference", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("last_top_article_get_time;", Util.getNowDate());
                editor.apply();
                setHeaderProgress(mProgressSeekbar.getProgress() + 25);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragmentManager manager = getSupportFragmentManager();
                        for (Fragment fragment : manager.getFragments()) {
                            if (fragment != null && fragment instanceof ArticleListFragment) {
                                ((ArticleListFragment) fragment).callBack();
                            }
                        }
                    }
                });
            }

            @Override
            public void onPostFailed(String errorMessage) {
                setHeaderProgress(mProgressSeekbar.getProgress() + 25);
            }
        });
        apiConnectBase.exec_post(context.getSupportLoaderManager(), context.incrementLoaderNum());
    }

    /**
     * Like getTopArticles(BaseActivity, boolean) but for the full article list. On success it
     * saves and stamps last_article_get_time; without calling back the article lists, whose pages
     * are recreated when the final step rebuilds the tabs.
     */
    private void getArticles(final BaseActivity context, boolean isForceUpdate) {
        final APIConnectBase apiConnectBase = new APIConnectBase(context);

        apiConnectBase.setURL(Config.GET_ARTICLE);
        apiConnectBase.setType("POST");
        apiConnectBase.putParam("app_id", "YOUR_APP_ID");
        if (!isForceUpdate) {
            SharedPreferences pref = context.getSharedPreferences("shared_preference", MODE_PRIVATE);
            String lastGetTime = pref.getString("last_article_get_time;", "");
            if (!lastGetTime.equals("")) {
                apiConnectBase.putParam("last_get_datetime", lastGetTime);
            }
        }

        apiConnectBase.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onPostCompleted(JSONObject result) {
                Util.saveArticles(context, result);
                SharedPreferences pref = context.getSharedPreferences("shared_preference", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("last_article_get_time;", Util.getNowDate());
                editor.apply();
                setHeaderProgress(mProgressSeekbar.getProgress() + 25);
            }

            @Override
            public void onPostFailed(String errorMessage) {
                setHeaderProgress(mProgressSeekbar.getProgress() + 25);
            }
        });

        apiConnectBase.exec_post(context.getSupportLoaderManager(), context.incrementLoaderNum());
    }

    /**
     * Fetches the calendar. On success it saves it, starts getEvents, stamps the time and counts
     * the step; a failure counts the step without fetching events.
     */
    private void getCalendar(final BaseActivity baseActivity) {
        final APIConnectBase apiConnectBase = new APIConnectBase(baseActivity);
        apiConnectBase.setURL(Config.GET_CALENDAR);
        apiConnectBase.setType("POST");
        apiConnectBase.putParam("app_id", "YOUR_APP_ID");

        apiConnectBase.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onProgress(float progress) {
            }
            @Override
            public void onPostCompleted(JSONObject result) {
                Util.saveCalendarList(baseActivity, result);
                getEvents(baseActivity);
                SharedPreferences pref = baseActivity.getSharedPreferences("shared_preference", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("last_calendar_get_time;", Util.getNowDate());
                editor.apply();
                setHeaderProgress(mProgressSeekbar.getProgress() + 25);
            }
            @Override
            public void onPostFailed(String errorMessage) {
                setHeaderProgress(mProgressSeekbar.getProgress() + 25);
            }
        });
        apiConnectBase.exec_post(baseActivity.getSupportLoaderManager(), baseActivity.incrementLoaderNum());
    }

    /**
     * Fetches events, sending the stored last_event_get_time; value when there is one; a success
     * saves them and stamps the time.
     */
    private void getEvents(final BaseActivity baseActivity) {
        final APIConnectBase apiConnectBase = new APIConnectBase(baseActivity);

        apiConnectBase.setURL(Config.GET_EVENT);
        apiConnectBase.setType("POST");
        apiConnectBase.putParam("app_id", "YOUR_APP_ID");
        SharedPreferences pref = baseActivity.getSharedPreferences("shared_preference", MODE_PRIVATE);
        String lastEventTime = pref.getString("last_event_get_time;", "");
        if(!lastEventTime.equals("")) {
            apiConnectBase.putParam("last_get_datetime", lastEventTime);
        }

        apiConnectBase.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onProgress(float progress) {
            }
            @Override
            public void onPostCompleted(JSONObject result) {
                Util.saveSystemEvent(baseActivity, result);
                SharedPreferences pref = baseActivity.getSharedPreferences("shared_preference", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("last_event_get_time;", Util.getNowDate());
                editor.apply();
            }
            @Override
            public void onPostFailed(String errorMessage) {
                setHeaderProgress(mProgressSeekbar.getProgress() + 25);
            }
        });
        apiConnectBase.exec_post(baseActivity.getSupportLoaderManager(), baseActivity.incrementLoaderNum());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Dragging on the screen while the list is at its first item reveals a hidden action bar.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && currentListFirstViewIndex == 0) {
            showActionBar();
        }
        return super.onTouchEvent(ev);
    }

    public boolean isActionBarShow(){
        return isActionBarShow;
    }

    public void showActionBar() {
        final ActionBar bar = getSupportActionBar();
        // Does nothing when the bar is already shown, so observers hear only real changes; the bar
        // itself is shown only if it is hidden.
        if (!isActionBarShow) {
            isActionBarShow = true;
            if(!bar.isShowing()) {
                bar.show();
            }
            notifyObserver();
        }
    }

    public void hideActionBar() {
        final ActionBar bar = getSupportActionBar();
        // Mirror of showActionBar: the flag is checked first so observers hear only real changes.
        if (isActionBarShow) {
            isActionBarShow = false;
            if (bar.isShowing()) {
                bar.hide();
            }
            notifyObserver();
        }
    }

    public void setCurrentVisibleIndex(int index){
        this.currentListFirstViewIndex = index;
    }

    public void notifyObserver() {
        // Each observer receives the new visibility flag.
        for (BoolObserver observer : mObservers) {
            observer.notify(isActionBarShow);
        }
    }

    public void addObserver(BoolObserver observer) {
        mObservers.add(observer);
    }

    public void removeObserver(BoolObserver observer) {
        mObservers.remove(observer);
    }

    public int getTabHeight() {
        // Returns 0 before the tab strip has been laid out.
        return mTabLayout.getHeight();
    }

    @Override
    public void onDragging(boolean isDragging) {
        // Pager swiping is turned off while an article list is being dragged and turned back on
        // when the drag ends.
        viewPager.setSwipeEnable(!isDragging);
    }
}
