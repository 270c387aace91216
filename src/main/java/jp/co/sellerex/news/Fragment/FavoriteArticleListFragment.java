/*
 * Shows bookmarked articles read from local storage by Util.getFavoriteArticles, with
 * pull-to-refresh off. The fragment owns articleList and the adapter reads it by reference, so
 * reload clears and refills that same list and then notifies the adapter. Reload runs on onResume
 * and whenever the tab becomes visible, covering a return from ArticleDetailActivity where
 * bookmarks may change. A tap opens the article by its id and tab id.
 */
package jp.co.sellerex.news.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import jp.co.sellerex.news.Adapter.ArticleRowAdapter;
import jp.co.sellerex.news.ArticleDetailActivity;
import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.Data.ArticleData;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.Util;

/**
 * お気に入り(ブックマーク)記事一覧タブ
 * 記事画面でブックマークが変わるので、表示に戻るたびに読み直す。
 */
public class FavoriteArticleListFragment extends Fragment {

    private ListView articleListView;
    private ArticleRowAdapter adapter;
    private RequestQueue mQueue;
    /**
     * Final and shared with the adapter, so it must be changed in place, never replaced.
     */
    private final ArrayList<ArticleData> articleList = new ArrayList<>();

    public static FavoriteArticleListFragment newInstance() {
        return new FavoriteArticleListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_article_list, container, false);
        // お気に入りはサーバーから取らないので引っ張って更新はしない
        ((SwipeRefreshLayout) rootView.findViewById(R.id.refresher)).setEnabled(false);

        articleListView = rootView.findViewById(R.id.article_list);
        // A new Volley queue is created for each view, handed to the adapter, and stopped in
        // onDestroyView.
        mQueue = Volley.newRequestQueue(getActivity());
        adapter = new ArticleRowAdapter(getContext(), articleList, Config.TABID_FAVORITE, mQueue);
        articleListView.setAdapter(adapter);
        articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArticleData article = articleList.get(position);
                Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                intent.putExtra("articleId", article.articleId);
                intent.putExtra("tabId", article.tabId);
                // Coming back from this activity resumes the fragment, and onResume reloads the
                // bookmarks.
                startActivityForResult(intent, ArticleDetailActivity.REQUEST_CODE_TAB);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        Util.registAnalytics(getActivity(), Config.SCREENID_ARTICLE_LIST, Config.TABID_FAVORITE, null);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The queue is stopped before super so it stops with the view that created it.
        mQueue.stop();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter check skips hints that arrive before onCreateView has built the list.
        if (isVisibleToUser && adapter != null) {
            reload();
        }
    }

    /**
     * Requires onCreateView to have run, because it uses the adapter and the context.
     */
    private void reload() {
        articleList.clear();
        articleList.addAll(Util.getFavoriteArticles(getContext()));
        adapter.notifyDataSetChanged();
    }
}
