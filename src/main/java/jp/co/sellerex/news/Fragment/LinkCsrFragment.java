/*
 * A CSR tab of tiles, each opening a page of the CSR site in WebViewActivity with its own title.
 * While the page scrolls, the host MainActivity's action bar is shown only at the top and hidden
 * otherwise. Analytics are recorded once when the view is created and again on each tile tap.
 */
package jp.co.sellerex.news.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.CustomView.ScrollViewWithListener;
import jp.co.sellerex.news.MainActivity;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.Util;
import jp.co.sellerex.news.WebViewActivity;

/**
 * CSR活動タブ。タイルをタップするとCSRサイトの各ページをWebViewActivityで開く。
 */
public class LinkCsrFragment extends Fragment {

    // タイルのid, 開くURL, タイトル
    private static final Object[][] LINKS = {
            {R.id.link_csr_top, Config.WEB_CSR_URI, "CSR活動"},
            {R.id.link_csr_environment, Config.WEB_CSR_URI + "environment/", "環境への取り組み"},
            {R.id.link_csr_society, Config.WEB_CSR_URI + "society/", "社会との関わり"},
    };

    public static LinkCsrFragment newInstance() {
        return new LinkCsrFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_link_csr, container, false);

        ScrollViewWithListener scrollView = v.findViewById(R.id.scrollView);
        scrollView.setOnScrollListener(new ScrollViewWithListener.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // The instanceof check below also rejects a null activity after the fragment is
                // detached.
                FragmentActivity fragmentActivity = getActivity();
                // 先頭ではアクションバーを表示し、下へスクロールすると隠す
                if (t != oldt && fragmentActivity instanceof MainActivity) {
                    // Negative offsets, as from overscroll, count as the top too.
                    if (t <= 0) {
                        ((MainActivity) fragmentActivity).showActionBar();
                    } else {
                        ((MainActivity) fragmentActivity).hideActionBar();
                    }
                }
            }
        });

        // Each LINKS row is {view id, URL, title}, and the casts below rely on that order.
        for (final Object[] link : LINKS) {
            // The loop variable is final so each listener keeps its own row.
            v.findViewById((Integer) link[0]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A transition hit is logged on every tap before the page is opened.
                    Util.registAnalytics(getActivity(), Config.SCREENID_WEB_TRANSITION, Config.TABID_CSR_ACTIVITY, null);
                    Intent i = new Intent(getActivity(), WebViewActivity.class);
                    i.putExtra("url", (String) link[1]);
                    i.putExtra("title", (String) link[2]);
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            });
        }

        // Logged once per view creation, not once per display.
        Util.registAnalytics(getActivity(), Config.SCREENID_CSR, Config.TABID_CSR_ACTIVITY, null);
        return v;
    }
}
