/*
 * Searches articles in one of two ways and shows them in a ListView: locally through
 * Util.searchArticles, or from the server one page at a time. A footer row under the list loads
 * the next server page. Submitting in the SearchView starts a server search at page 1, while the
 * public searchArticlesLocal fills the list locally and leaves the footer in place so server
 * results can follow. query and pageNum are shared by the submit handler, the footer tap and the
 * response handler. pageNum is the page the next request asks for, and it goes back to 1 after the
 * last page. Touching the list or the frame hides the keyboard and pulls focus off the search
 * field.
 */
package jp.co.sellerex.news.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import jp.co.sellerex.news.Adapter.ArticleRowAdapter;
import jp.co.sellerex.news.ArticleDetailActivity;
import jp.co.sellerex.news.BaseActivity;
import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.Data.ArticleData;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.APIConnectBase;
import jp.co.sellerex.news.Util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment{

    private Context mContext;
    private TextView emptyView;
    private ProgressBar progress;
    private ListView articleListView;
    private ArticleRowAdapter adapter;
    private ArrayList<ArticleData> articleList;
    private RequestQueue mQueue;
    private SearchView searchView;
    private RelativeLayout defaultSearchBackground;
    private View footer;
    private RelativeLayout moreBtn;
    /**
     * Tab this list belongs to; read from the arguments and passed to the adapter.
     */
    private int tabId = Config.TABID_TOP;
    private InputMethodManager inputMethodManager;
    private LinearLayout frame;
    /**
     * Last searched word, reused when the footer asks for another page.
     */
    private String query = "";
    /**
     * Next server page to request; 1 means the response replaces the list rather than extending
     * it.
     */
    private int pageNum = 1;

    public static SearchFragment newInstance(int tabId) {
        SearchFragment fragment = new SearchFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("tabId", tabId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        // newInstance stores tabId in the arguments; TABID_TOP is used if the key is absent.
        tabId = getArguments().getInt("tabId", Config.TABID_TOP);
        inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        // Inflated without a parent because the ListView attaches it later as a footer view.
        footer = getLayoutInflater().inflate(R.layout.listview_footer_search, null);

        moreBtn = footer.findViewById(R.id.more_button);
        progress = footer.findViewById(R.id.progress);

        emptyView = v.findViewById(R.id.empty_view);

        frame = v.findViewById(R.id.frame);
        // Focusable so that requestFocus can move focus here, away from the search field.
        frame.setFocusable(true);
        frame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inputMethodManager.hideSoftInputFromWindow(
                        frame.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                frame.requestFocus();
                // Returning false leaves the touch to normal handling after the keyboard is
                // hidden.
                return false;
            }
        });

        defaultSearchBackground = v.findViewById(R.id.default_search_background);

        searchView = v.findViewById(R.id.search_view);
        searchView.setQueryHint("キーワードを入力");
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Page 1 makes the response clear the previous results instead of adding to them.
                pageNum = 1;
                SearchFragment.this.query = query;
                searchArtcleListGlobal(query);
                articleListView.setVisibility(View.VISIBLE);
                defaultSearchBackground.setVisibility(View.GONE);
                searchView.clearFocus();
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        articleListView = v.findViewById(R.id.article_list);
        mQueue = Volley.newRequestQueue(getActivity());
        articleList = new ArrayList<ArticleData>();
        adapter = new ArticleRowAdapter(getContext(), articleList, tabId, mQueue);
        articleListView.setAdapter(adapter);
        articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no header rows, a position at or past the data size can only be the footer;
                // for example, with 20 articles the footer is position 20.
                if (articleList.size() <= position) {
                    // A visible spinner means a page request is still running, so further footer
                    // taps are ignored until it ends.
                    if (progress.getVisibility() == View.GONE) {
                        searchArtcleListGlobal(query);
                        moreBtn.setVisibility(View.GONE);
                        progress.setVisibility(View.VISIBLE);
                    }
                } else {
                    ArticleData data = articleList.get(position);
                    Intent i = new Intent(getActivity(), ArticleDetailActivity.class);
                    i.putExtra("articleId", data.articleId);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });
        // Same keyboard dismissal as the frame; returning false keeps list scrolling and item
        // clicks working.
        articleListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inputMethodManager.hideSoftInputFromWindow(
                        articleListView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                frame.requestFocus();
                return false;
            }
        });

        Util.registAnalytics(getActivity(), Config.SCREENID_ARTICLE_LIST, Config.TABID_SEARCH, null);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes focus off the search field each time the fragment resumes.
        searchView.clearFocus();
    }

    /**
     * Stopping the queue ends its processing with the view; onCreateView builds a new queue for
     * the next view.
     */
    @Override
    public void onDestroyView() {
        // The queue is made with the view in onCreateView.
        mQueue.stop();
        super.onDestroyView();
    }

    public void searchArticlesLocal(String query) {
        // With page 1 and the stored word, a footer tap fetches the first server page for this
        // word, and that response clears the local results before adding the server ones.
        pageNum = 1;
        this.query = query;
        // articleList now points at the returned list, so later server results are added to that
        // list.
        articleList = Util.searchArticles(mContext, query);
        adapter.setList(articleList);
        moreBtn.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        // Adds the footer, which is the only way to request server pages after a local search,
        // unless an earlier search left it in the list.
        if (articleListView.getFooterViewsCount() == 0) {
            articleListView.addFooterView(footer);
        }

        emptyView.setVisibility(View.GONE);
    }

    public void searchArtcleListGlobal(String word) {
        APIConnectBase connect = new APIConnectBase(mContext);
        // Sends the word and the current pageNum by POST; the response handler changes pageNum for
        // the next call.
        connect.setURL(Config.GET_ARTICLE);
        connect.setType("POST");
        connect.putParam("app_id","APP_ID_PLACEHOLDER");
        connect.putParam("search_word",word);
        connect.putParam("page_num",String.valueOf(pageNum));
        connect.setListener(new APIConnectBase.APIConnectBaseListener() {
            @Override
            public void onPostCompleted(JSONObject jsonObject) {
                try {
                    // pageNum is read when the response arrives, so only a first-page response
                    // clears earlier results.
                    if (pageNum == 1) {
                        articleList.clear();
                    }
                    articleList.addAll(Util.parseArticles(mContext, jsonObject));
                    // Example for a word with two pages: the first response is not last, so
                    // pageNum becomes 2 and the footer is added; a footer tap requests page 2,
                    // whose lastPageFlg "1" resets pageNum to 1 and removes the footer.
                    if (jsonObject.has("lastPageFlg") && jsonObject.getString("lastPageFlg").equals("1")) {
                        pageNum = 1;
                        adapter.setList(articleList);
                        moreBtn.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        articleListView.removeFooterView(footer);
                        // The empty view appears only when the final list holds no articles.
                        if (articleList.size() == 0) {
                            articleListView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            articleListView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        pageNum++;
                        // The check keeps the footer from being added twice across pages.
                        if (articleListView.getFooterViewsCount() == 0) {
                            articleListView.addFooterView(footer);
                        }
                        adapter.setList(articleList);
                        moreBtn.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Restores the footer button and hides the spinner so the request can be
                    // retried from the footer.
                    moreBtn.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    Toast.makeText(mContext, R.string.disconnect, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPostFailed(String msg) {
                // Same recovery as a parse error: the button returns and a disconnect message is
                // shown.
                moreBtn.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                Toast.makeText(mContext, R.string.disconnect, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(float percent) {}
        });
        // The host must be a BaseActivity for this cast; the request runs through the activity's
        // loader manager using the number from incrementLoaderNum.
        connect.exec_post(getActivity().getSupportLoaderManager(), ((BaseActivity)getActivity()).incrementLoaderNum());
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
