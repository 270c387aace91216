package jp.co.sellerex.news.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import jp.co.sellerex.news.Adapter.ArticleRowAdapter;
import jp.co.sellerex.news.ArticleDetailActivity;
import jp.co.sellerex.news.BaseActivity;
import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.Data.ArticleData;
import jp.co.sellerex.news.Data.TabData;
import jp.co.sellerex.news.MainActivity;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.APIConnectBase;
import jp.co.sellerex.news.Util.BoolObserver;
import jp.co.sellerex.news.Util.Util;
import jp.co.sellerex.news.WebViewActivity;

import org.json.JSONObject;

/**
 *
 * 記事一覧画面
 *
 */
public class ArticleListFragment extends Fragment implements BoolObserver, ArticleRowAdapter.MenuDraggingListenner {

    /**
     * Request queue handed to the adapter; it is created for each view in onCreateView and stopped
     * in onDestroyView.
     */
    private RequestQueue mQueue;

    private ListView articleListView;
    private ArticleRowAdapter adapter;
    /**
     * Rows shown by the adapter. On the top tab, index 0 holds a blank ArticleData, so list
     * positions match this list's indexes, including that placeholder.
     */
    private ArrayList<ArticleData> articleList;
    private TabData tabData;
    private View footer;
    /**
     * Replaced by the "tabId" argument in onCreateView; comparing it with the top-tab value
     * decides which fetch and save calls are used and whether the placeholder row is added.
     */
    private int tabId = Config.TABID_TOP;
    /**
     * Written by the scroll listener and read by the touch listener; item 0 with a top offset of 0
     * means the list sits at its very top.
     */
    private int currentFirstVisibleItem = 0;
    private int currentFirstVisibleItemTop = 0;
    private int mListViewHeight = 0;
    private RelativeLayout mLogo;
    /**
     * Optional; it only receives the drag state forwarded from onDragging.
     */
    private DraggingListenner mDragListener;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /*
     * メニューバードラッグリスナ
     */
    public interface DraggingListenner {
        /**
         * Called with true while a row's menu is being dragged and with false when the drag ends,
         * as forwarded from onDragging.
         */
        void onDragging(boolean dragging);
    }

    /**
     * Implemented by a host activity that rebuilds after the no-argument getTab finds changed
     * tabs; it receives this fragment's tabId.
     */
    public interface RefreshListener {
        void onRefresh(int tabIndex);
    }

    /**
     * Replaces any earlier listener; passing null stops the forwarding, because onDragging checks
     * for null.
     */
    public void setDragListener(DraggingListenner draggingListenner) {
        this.mDragListener = draggingListenner;
    }

    /*
     * リフレッシュリスナ
     */
    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Hides the host's logo first, then starts five requests in a row; none of them waits
            // for another, and each one only saves its data and moves the header progress.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLogo.setVisibility(View.GONE);
                }
            });
            // Each overload takes the host as a BaseActivity for its loader manager and loader
            // number; the cast assumes the host is a MainActivity.
            getTab((MainActivity) getActivity());
            getTopArticles((MainActivity) getActivity(), true);
            getArticles((MainActivity) getActivity(), true);
            getCalendar((MainActivity) getActivity());
            getEvents((MainActivity) getActivity());
        }
    };

    /**
     * インスタンス生成メソッド
     */
    public static ArticleListFragment newInstance(int tabId) {
        // The tab travels in the fragment arguments, so it is still there when the framework
        // recreates the fragment; onCreateView reads it back and falls back to the top tab.
        Bundle args = new Bundle();
        args.putInt("tabId", tabId);
        ArticleListFragment fragment = new ArticleListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle args = getArguments();
        tabId = args.getInt("tabId", Config.TABID_TOP);

        final View rootView = inflater.inflate(R.layout.fragment_article_list, container, false);

        // Looked up in the activity's layout rather than in rootView, because the logo belongs to
        // the host screen.
        mLogo = getActivity().findViewById(R.id.logo);

        // Inflated without a parent; it is attached as a list footer only when the tab has a web
        // URL.
        footer = getLayoutInflater().inflate(R.layout.listview_footer_list, null);

        mSwipeRefreshLayout = rootView.findViewById(R.id.refresher);
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            // The refresh gesture starts out enabled only when the host's action bar is showing;
            // later changes arrive through notify and onDragging.
            mSwipeRefreshLayout.setEnabled(((MainActivity) activity).isActionBarShow());
        }
        articleListView = rootView.findViewById(R.id.article_list);

        mQueue = Volley.newRequestQueue(getActivity());  //キュー取得

        tabData = Util.getTab(getContext(), tabId);

        articleList = Util.getArticles(getContext(), tabId);
        /*
         * tabId 1 のときは先頭にダミーデータを追加
         */
        if (Config.TABID_TOP == tabId) {
            // The blank row at index 0 gives the top tab a leading row. callBack and setList add
            // it again each time the list is reloaded, so all three places must stay in step.
            articleList.add(0, new ArticleData());
        }

        // The adapter gets this same list instance and the request queue; drag events from its
        // rows come back through onDragging.
        adapter = new ArticleRowAdapter(getContext(), articleList, tabId, mQueue);
        adapter.setDragListener(this);
        articleListView.setAdapter(adapter);
        //記事クリックイベント
        articleListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Footer rows have positions past the end of articleList, so this check
                        // makes clicks on them do nothing here.
                        if (articleList.size() > position) {
                            ArticleData article = articleList.get(position);
                            //詳細画面へ遷移
                            Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                            // The detail screen is opened with the article's own id and its tabId
                            // field, not with this fragment's tabId.
                            intent.putExtra("articleId", article.articleId);
                            intent.putExtra("tabId", article.tabId);
                            startActivityForResult(intent, ArticleDetailActivity.REQUEST_CODE_TAB);
                            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);


                        }
                    }
                });


        // The scroll bar has no fade delay; it is shown only while the user drags the list and is
        // hidden again as soon as scrolling stops.
        articleListView.setScrollBarFadeDuration(0);
        articleListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                    switch (scrollState) {
                        // スクロールが停止した時
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            articleListView.setVerticalScrollBarEnabled(false);
                            break;
                        // スクロールされた時
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            articleListView.setVerticalScrollBarEnabled(true);
                            break;
                    }
                }

                @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Records the pixel offset of the first visible child so the touch listener
                    // can tell whether the list is exactly at its top.
                    if (view.getChildCount() > 0) {
                        currentFirstVisibleItemTop = view.getChildAt(0).getTop();
                    }
                    // Reports the first visible index to the host only when it changes, not on
                    // every scroll callback.
                    if (currentFirstVisibleItem != firstVisibleItem) {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).setCurrentVisibleIndex(firstVisibleItem);
                        }
                    }
                    currentFirstVisibleItem = firstVisibleItem;
                }
            });
            articleListView.setOnTouchListener(new View.OnTouchListener() {
                // touchY keeps the touch-down position for the whole gesture, while oldX and oldY
                // are updated on every move so they measure only the latest step.
                int touchY = 0;
                int oldX = 0;
                int oldY = 0;
                int newX;
                int newY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {

                            // ユーザーがスクリーンを触った時の処理
                            case MotionEvent.ACTION_DOWN:
                                oldX = (int) event.getX();
                                oldY = (int) event.getY();
                                touchY = (int) event.getY();
                                break;
                            // ユーザーが指をスクリーン上でスライドさせている時の処理
                            case MotionEvent.ACTION_MOVE:
                                newX = (int) event.getX();
                                newY = (int) event.getY();
                                // Only steps that are more vertical than horizontal count, so
                                // sideways swipes on a row do not show or hide the action bar.
                                if (Math.abs(newX - oldX) < Math.abs(newY - oldY)) {
                                    FragmentActivity activity = getActivity();
                                    if (activity instanceof MainActivity) {
                                        // Example: touching at y=300 and dragging down to y=420
                                        // while the list is at its very top is 120 px from touchY,
                                        // more than 110, so the action bar is shown. Dragging
                                        // upward more than 110 px while the first visible row's
                                        // top is not 0 hides it.
                                        if (currentFirstVisibleItem == 0 && currentFirstVisibleItemTop == 0 && newY > oldY && Math.abs(newY - touchY) > 110) {
                                            ((MainActivity) activity).showActionBar();
                                        } else if (newY < oldY && currentFirstVisibleItemTop != 0 && Math.abs(newY - touchY) > 110) {
                                            ((MainActivity) activity).hideActionBar();
                                        }
                                    }
                                }
                                oldX = newX;
                                oldY = newY;
                                break;
                    }

                    // Returning false leaves the event to the ListView, so scrolling and item
                    // clicks still work.
                    return false;

                }
            });

        /*
         * WEBサイトで見るリンクの設定
         */
        if (tabData.tabUrl == null || tabData.tabUrl.equals("") || tabData.tabUrl.equals("null")) {
            View separator = getLayoutInflater().inflate(R.layout.layout_copyligt, null);
            articleListView.addFooterView(separator);
        } else {
            View webMoreButton = footer.findViewById(R.id.more_button);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The web transition is logged before the web view is opened.
                    Util.registAnalytics(getActivity(), Config.SCREENID_WEB_TRANSITION, tabData.tabId, null);

                    //webviewを開く
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", tabData.tabUrl);
                    startActivity(intent);
                }
            };
            webMoreButton.setOnClickListener(listener);
            articleListView.addFooterView(footer);
        }

        // Logs a view of the list screen for this tab each time the view is created.
        Util.registAnalytics(getActivity(), Config.SCREENID_ARTICLE_LIST, tabId, null);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and removing in onPause means notify only reaches this fragment while
        // it is resumed.
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).addObserver(this);
        }

        // On return, for example from the detail screen, the rows are rebound and the scroll bar
        // is reset to hidden.
        if (null != articleListView && articleListView instanceof ListView) {
            articleListView.setVerticalScrollBarEnabled(false);
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).removeObserver(this);
        }
        super.onPause();

        if (null != articleListView && articleListView instanceof ListView) {
            articleListView.setVerticalScrollBarEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        // The queue is made with the view in onCreateView.
        mQueue.stop();
        super.onDestroyView();
    }

    /*
     * 通知された値に応じてリフレッシュの可否を切り替える
     */
    @Override
    public void notify(Boolean dragging) {
        // Enables pull to refresh when the host reports true and disables it on false; onDragging
        // can override this while a row menu is being dragged.
        mSwipeRefreshLayout.setEnabled(dragging.booleanValue());
    }

    /**
     * Reloads the stored articles for this tab, adds the top-tab placeholder again and redraws the
     * visible rows. Unlike setList it does not switch threads and leaves the refresh spinner
     * alone, so it must be called on the UI thread because it touches views.
     */
    public void callBack() {
        articleList = Util.getArticles(getContext(), tabId);
        if (Config.TABID_TOP == tabId) {
            articleList.add(0, new ArticleData());
        }
        adapter.setList(articleList);
        articleListView.invalidateViews();
    }

    /**
     * Top記事取得
     */
    private void getTopArticles() {
        // Fetches the top tab's articles with no time filter. On success the save runs on a new
        // background thread and setList then posts the reload to the UI thread; a failure only
        // completes the progress bar and stops the spinner.
        APIConnectBase connect = new APIConnectBase(getActivity());

        connect.setURL(Config.GET_TOP_TAB);
        connect.setType("POST");
        connect.putParam("app_id", "YOUR_APP_ID");

        connect.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onPostCompleted(final JSONObject response) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setHeaderProgress(100);
                }
                new Thread(new Runnable() { // ArticleList取得
                    @Override
                    public void run() {

                        Util.saveArticlesForTop(getActivity(), response);
                        // setList switches back to the UI thread itself, so it can be called from
                        // this background thread.
                        setList();

                        //最終取得日時を更新
                        SharedPreferences pref = getActivity().getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("last_article_get_time;", Util.getNowDate());
                        editor.apply();
                    }
                }).start();
            }

            @Override
            public void onPostFailed(String reason) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setHeaderProgress(100);
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onProgress(float percent) {
                if (getActivity() instanceof MainActivity) {
                    // Maps request progress to the upper half of the header bar: percent 0.5 gives
                    // ceil(50.0)=50, then 50/2=25, plus 50 = 75; percent 1.0 gives 100.
                    int progress = (int) Math.ceil(percent * 100) / 2 + 50;
                    ((MainActivity) getActivity()).setHeaderProgress(progress);
                }
            }
        });

        connect.exec_post(getActivity().getSupportLoaderManager(), ((MainActivity) getActivity()).incrementLoaderNum());
    }

    /**
     * 記事取得
     */
    private void getArticles() {
        // Same flow as getTopArticles() but for the other tabs, saving through Util.saveArticles
        // instead.
        APIConnectBase connect = new APIConnectBase(getActivity());

        connect.setURL(Config.GET_ARTICLE);
        connect.setType("POST");
        connect.putParam("app_id", "YOUR_APP_ID");

        connect.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onPostCompleted(final JSONObject response) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setHeaderProgress(100);
                }
                new Thread(new Runnable() { // ArticleList取得
                    @Override
                    public void run() {

                        Util.saveArticles(getActivity(), response);
                        setList();

                        //最終取得日時を更新
                        SharedPreferences pref = getActivity().getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("last_article_get_time;", Util.getNowDate());
                        editor.apply();
                    }
                }).start();
            }

            @Override
            public void onPostFailed(String reason) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setHeaderProgress(100);
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onProgress(float percent) {
                if (getActivity() instanceof MainActivity) {
                    int progress = (int) Math.ceil(percent * 100) / 2 + 50;
                    ((MainActivity) getActivity()).setHeaderProgress(progress);
                }
            }
        });

        connect.exec_post(getActivity().getSupportLoaderManager(), ((MainActivity) getActivity()).incrementLoaderNum());
    }

    /**
     * タブ取得
     */
    private void getTab() {
        // First step of the chained fetch. Its progress fills the lower half of the header bar,
        // and completion sets the bar to 50 before an article fetch takes it to 100.
        APIConnectBase connect = new APIConnectBase(getActivity());

        connect.setURL(Config.GET_TAB);
        connect.setType("POST");
        connect.putParam("app_id", "YOUR_APP_ID");

        connect.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onPostCompleted(final JSONObject response) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setHeaderProgress(50);
                }
                // When the tabs have changed, they are saved and the host is asked to rebuild
                // through RefreshListener, and no article fetch is started from here; otherwise
                // the fetch for this tab type follows.
                if (Util.isTabChenged(getActivity(), response)) {
                    Util.saveTabs(getActivity(), response);

                    //最終取得日時を更新
                    SharedPreferences pref = getActivity().getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("last_tab_get_time;", Util.getNowDate());
                    editor.apply();

                    if (getActivity() instanceof RefreshListener) {
                        ((RefreshListener) getActivity()).onRefresh(tabId);
                    }
                } else {
                    if (tabId != Config.TABID_TOP) {
                        getArticles();

                    } else {
                        getTopArticles();
                    }
                }
            }

            @Override
            public void onPostFailed(String reason) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setHeaderProgress(50);
                }
                // A failed tab request still goes on to fetch articles, so the list can update
                // using the tabs already stored.
                if (tabId != Config.TABID_TOP) {
                    getArticles();

                } else {
                    getTopArticles();
                }
            }

            @Override
            public void onProgress(float percent) {
                if (getActivity() instanceof MainActivity) {
                    // Example: percent 0.33 gives ceil(33.0)=33 and 33/2=16, so this step never
                    // shows more than 50.
                    int progress = (int) Math.ceil(percent * 100) / 2;
                    ((MainActivity) getActivity()).setHeaderProgress(progress);
                }
            }
        });
        connect.exec_post(getActivity().getSupportLoaderManager(), ((MainActivity) getActivity()).incrementLoaderNum());
    }

    /*
     * 記事リストを取得してViewにセットする
     */
    public void setList() {

        // The reload runs on the UI thread because setList is called from the background threads
        // started in the save callbacks, and adapter and view changes must happen on the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                articleList = Util.getArticles(getContext(), tabId);
                if (Config.TABID_TOP == tabId) {
                    articleList.add(0, new ArticleData());
                }
                adapter.setList(articleList);
                // Stopping the spinner here ends a refresh whose request reached the save step.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Refresh variant. The context is used for the request and for storage, while progress goes to
     * whatever getActivity() returns when the callback runs, and is skipped when that is not a
     * MainActivity.
     */
    private void getTab(final BaseActivity context) {
        APIConnectBase connect = new APIConnectBase(context);

        connect.setURL(Config.GET_TAB);
        connect.setType("POST");
        connect.putParam("app_id", "YOUR_APP_ID");

        connect.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onPostCompleted(final JSONObject response) {
                // Changed tabs are saved, but unlike getTab() this does not call the host's
                // onRefresh. The progress comes after the save: the last part rebuilds the tabs.
                if (Util.isTabChenged(context, response)) {
                    Util.saveTabs(context, response);

                    //最終取得日時を更新
                    SharedPreferences pref = context.getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("last_tab_get_time;", Util.getNowDate());
                    editor.apply();
                }
                // Each of the four refresh requests that report progress adds 25 on success and on
                // failure alike, so four finished requests add 100 in total.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setHeaderProgress(((MainActivity) getActivity()).getHeaderProgress() + 25);
                }
            }

            @Override
            public void onPostFailed(String reason) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setHeaderProgress(((MainActivity) getActivity()).getHeaderProgress() + 25);
                }
            }

            @Override
            public void onProgress(float percent) {
            }
        });
        connect.exec_post(context.getSupportLoaderManager(), context.incrementLoaderNum());
    }

    private void getTopArticles(final BaseActivity context, boolean isRefresh) {
        APIConnectBase connect = new APIConnectBase(context);

        connect.setURL(Config.GET_TOP_TAB);
        connect.setType("POST");
        connect.putParam("app_id", "YOUR_APP_ID");
        // A missing or empty stored time sends no last_get_datetime parameter; otherwise the
        // stored value is sent with the request.
        SharedPreferences pref = context.getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
        String lastDateTime = pref.getString("last_top_article_get_time;", "");
        if (!lastDateTime.equals("")) {
            connect.putParam("last_get_datetime", lastDateTime);
        }
        connect.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onPostCompleted(final JSONObject response) {
                    // The new fetch time is written only after the response has been saved.
                    Util.saveArticlesForTop(context, response);

                    //最終取得日時を更新
                    SharedPreferences pref = context.getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("last_top_article_get_time;", Util.getNowDate());
                    editor.apply();
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setHeaderProgress(((MainActivity) getActivity()).getHeaderProgress() + 25);
                }
            }

            @Override
            public void onPostFailed(String reason) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setHeaderProgress(((MainActivity) getActivity()).getHeaderProgress() + 25);
                }
            }

            @Override
            public void onProgress(float percent) {
            }
        });
        connect.exec_post(context.getSupportLoaderManager(), context.incrementLoaderNum());
    }

    /**
     * Refresh variant for the regular articles; its time filter is read from and written to
     * "last_article_get_time;".
     */
    private void getArticles(final BaseActivity context, boolean isRefresh) {
        APIConnectBase connect = new APIConnectBase(context);

        connect.setURL(Config.GET_ARTICLE);
        connect.setType("POST");
        connect.putParam("app_id", "YOUR_APP_ID");
        SharedPreferences pref = context.getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
        String lastDateTime = pref.getString("last_article_get_time;", "");
        if (!lastDateTime.equals("")) {
            connect.putParam("last_get_datetime", lastDateTime);
        }
        connect.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onPostCompleted(final JSONObject response) {
                Util.saveArticles(context, response);

                //最終取得日時を更新
                SharedPreferences pref = context.getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("last_article_get_time;", Util.getNowDate());
                editor.apply();
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setHeaderProgress(((MainActivity) getActivity()).getHeaderProgress() + 25);
                }
            }

            @Override
            public void onPostFailed(String reason) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setHeaderProgress(((MainActivity) getActivity()).getHeaderProgress() + 25);
                }
            }

            @Override
            public void onProgress(float percent) {
            }
        });
        connect.exec_post(context.getSupportLoaderManager(), context.incrementLoaderNum());
    }

    /**
     * Fetches the calendar with no time filter and stores it; unlike the other refresh requests,
     * it moves the header progress before saving.
     */
    private void getCalendar(final BaseActivity context) {
        APIConnectBase connect = new APIConnectBase(context);

        connect.setURL(Config.GET_CALENDAR);
        connect.setType("POST");
        connect.putParam("app_id", "YOUR_APP_ID");

        connect.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onPostCompleted(final JSONObject response) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setHeaderProgress(((MainActivity) getActivity()).getHeaderProgress() + 25);
                }
                Util.saveCalendarList(context, response);

                //最終取得日時を更新
                SharedPreferences pref = context.getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("last_calendar_get_time;", Util.getNowDate());
                editor.apply();
            }

            @Override
            public void onPostFailed(String reason) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).setHeaderProgress(((MainActivity) getActivity()).getHeaderProgress() + 25);
                }
            }

            @Override
            public void onProgress(float percent) {
            }
        });
        connect.exec_post(context.getSupportLoaderManager(), context.incrementLoaderNum());
    }

    /**
     * Filtered by "last_event_get_time;" in the same way as the article fetches. It is the only
     * refresh request that never touches the header progress, and a failure leaves the stored time
     * unchanged.
     */
    private void getEvents(final BaseActivity context) {
        APIConnectBase connect = new APIConnectBase(context);

        connect.setURL(Config.GET_EVENT);
        connect.setType("POST");
        connect.putParam("app_id", "YOUR_APP_ID");
        SharedPreferences pref = context.getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
        String lastDateTime = pref.getString("last_event_get_time;", "");
        if (!lastDateTime.equals("")) {
            connect.putParam("last_get_datetime", lastDateTime);
        }
        connect.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onPostCompleted(final JSONObject response) {

                Util.saveSystemEvent(context, response);

                //最終取得日時を更新
                SharedPreferences pref = context.getSharedPreferences("shared_preference", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("last_event_get_time;", Util.getNowDate());
                editor.apply();
            }

            @Override
            public void onPostFailed(String reason) {

            }

            @Override
            public void onProgress(float percent) {
            }
        });
        connect.exec_post(context.getSupportLoaderManager(), context.incrementLoaderNum());
    }

    @Override
    public void onDragging(boolean dragging) {
        // Pull-to-refresh is disabled while a row's menu is being dragged, so the vertical part of
        // that drag cannot start a refresh; afterwards it follows the action bar as in notify().
        // The state is also passed on to mDragListener when one is set.
        FragmentActivity activity = getActivity();
        // If the host is not a MainActivity, the gesture is enabled whenever no drag is under way.
        mSwipeRefreshLayout.setEnabled(!dragging
                && (!(activity instanceof MainActivity) || ((MainActivity) activity).isActionBarShow()));
        if (null != mDragListener) {
            mDragListener.onDragging(dragging);
        }
    }
}
