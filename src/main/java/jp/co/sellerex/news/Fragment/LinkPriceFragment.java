/*
 * Shows a scrolling screen of image links, each of which logs an analytics event and opens
 * WebViewActivity on a fixed web page with a fixed title. onCreateView does all the wiring. A
 * scroll listener shows the host MainActivity's action bar only at the top and hides it otherwise.
 * A layout listener that unregisters itself pads the footer so that short content still reaches
 * the display height above the tabs. addHeight is the only state this layout step keeps, and
 * mContext holds the activity used to build the intents.
 */
package jp.co.sellerex.news.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.CustomView.ScrollViewWithListener;
import jp.co.sellerex.news.MainActivity;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.Util;
import jp.co.sellerex.news.WebViewActivity;

public class LinkPriceFragment extends Fragment {

    private ImageView linkPrice,linkBrief,linkAnnouncement;
    private Context mContext;
    private String url;

    private TextView mFooterText;
    private ScrollViewWithListener mScrollView;
    private ScrollViewWithListener.OnScrollChangedListener mScrollListener;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    /**
     * Extra bottom margin for the footer; starts at 0 and is set by the first layout pass that
     * reaches the MainActivity branch.
     */
    private int addHeight = 0;

    public static LinkPriceFragment newInstance() {
        LinkPriceFragment fragment = new LinkPriceFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();

        View v = inflater.inflate(R.layout.fragment_link_price, container, false);

        mFooterText = v.findViewById(R.id.footer_text);

        mScrollView = v.findViewById(R.id.scrollView);

        // t and oldt are the new and old vertical offsets, so a change that only moves sideways is
        // ignored, and a host other than MainActivity gets no action bar calls.
        mScrollListener = new ScrollViewWithListener.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (t != oldt) {
                    FragmentActivity fragmentActivity = getActivity();
                    if (fragmentActivity instanceof MainActivity) {
                        if (t <= 0) {
                            ((MainActivity)fragmentActivity).showActionBar();
                        } else {
                            ((MainActivity)fragmentActivity).hideActionBar();
                        }
                    }
                }
            }
        };
        mScrollView.setOnScrollListener(mScrollListener);

        // Runs after layout, when getMeasuredHeight holds the real content height. Example:
        // display height 1920, measured scroll view 1500, tab height 150 and addHeight 0 give 1920
        // >= 1650, so addHeight becomes 270 and the footer's bottom margin grows by 270.
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FragmentActivity fragmentActivity = getActivity();
                // A layout pass can arrive after the fragment has left its activity, when there is
                // nothing to measure against.
                if (fragmentActivity == null || !isAdded()) {
                    return;
                }
                if (fragmentActivity instanceof MainActivity) {
                    try {
                        Point point = Util.getDisplaySize(getActivity());
                        int tabHeight = ((MainActivity) fragmentActivity).getTabHeight();
                        // Content at least as tall as the display minus the tabs gets no padding;
                        // both branches unregister the listener, so the margin is added once and
                        // not again on the relayout that setLayoutParams starts.
                        if (point.y >= mScrollView.getMeasuredHeight() + tabHeight + addHeight) {
                            addHeight = point.y - (mScrollView.getMeasuredHeight() + tabHeight + addHeight);
                            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)mFooterText.getLayoutParams();
                            lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin + addHeight);
                            mFooterText.setLayoutParams(lp);
                            mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
                        } else {
                            mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
                        }
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

        linkPrice = v.findViewById(R.id.link_price);
        linkPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the move to a web page under the stock price tab before this screen is
                // left.
                Util.registAnalytics(getActivity(), Config.SCREENID_WEB_TRANSITION, Config.TABID_STOCK_PRICE_INFO, null);
                // The page address and a display title travel as the "url" and "title" extras.
                Intent i = new Intent(mContext, WebViewActivity.class);
                i.putExtra("url", "https://www.corporate.example/ir/stockprices.html");
                i.putExtra("title", "株価情報");
                startActivity(i);
                // Called right after startActivity so the slide animation applies to this
                // transition.
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        linkBrief = v.findViewById(R.id.link_brief);
        // Same flow as the stock price link, with its own page and title.
        linkBrief.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.registAnalytics(getActivity(), Config.SCREENID_WEB_TRANSITION, Config.TABID_STOCK_PRICE_INFO, null);
                Intent i = new Intent(mContext, WebViewActivity.class);
                i.putExtra("url", "https://www.corporate.example/ir/data/brief/");
                i.putExtra("title", "決算関連情報");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        linkAnnouncement = v.findViewById(R.id.link_announcement);
        // Same flow again, for the third link's page and title.
        linkAnnouncement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.registAnalytics(getActivity(), Config.SCREENID_WEB_TRANSITION, Config.TABID_STOCK_PRICE_INFO, null);
                Intent i = new Intent(mContext, WebViewActivity.class);
                i.putExtra("url", "https://www.corporate.example/ir/data/announcement/");
                i.putExtra("title", "適時開示情報");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // Logs a view of this screen each time its view is created.
        Util.registAnalytics(getActivity(), Config.SCREENID_STOCK_PRICE, Config.TABID_STOCK_PRICE_INFO, null);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
