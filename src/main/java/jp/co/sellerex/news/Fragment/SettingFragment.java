/*
 * Builds the settings screen: onCreateView fills a list of menu labels from string resources,
 * binds it to the ListView through SettingMenuAdapter, and appends a shared footer row. A tap is
 * routed by comparing the tapped label with the same resource strings, so the match depends on
 * label text rather than on position. Tab sorting, user info, the company site and sharing each
 * open their own activity, and any other label opens TextActivity with the label passed as
 * "menuName". A settings screen-view analytics event is sent each time the view is created.
 */
package jp.co.sellerex.news.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import jp.co.sellerex.news.Adapter.SettingMenuAdapter;
import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.ShareModalActivity;
import jp.co.sellerex.news.TabSortActivity;
import jp.co.sellerex.news.TextActivity;
import jp.co.sellerex.news.UserInfoActivity;
import jp.co.sellerex.news.Util.Util;
import jp.co.sellerex.news.WebViewActivity;

/**
 * 設定メニューを表示するフラグメントクラス
 *
 */
public class SettingFragment extends Fragment {
    private ListView menuListView;
    private ArrayList<String> menuList;
    private Context mContext;

    /**
     * The arguments bundle is empty, so the fragment needs no parameters to rebuild itself.
     */
    public static SettingFragment newInstance() {
        Bundle arguments = new Bundle();

        SettingFragment f = new SettingFragment();
        f.setArguments(arguments);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured here because the click handler later uses it to build the web view intent.
        mContext = getActivity();
        View v = inflater.inflate(R.layout.fragment_setting, container, false);

        // The order of these adds sets the display order, and the labels double as routing keys in
        // the click handler. A label with no matching branch there falls through to TextActivity.
        menuList = new ArrayList<>();
        menuList.add(getString(R.string.tab_sort_menu));
        menuList.add(getString(R.string.about_app));
        menuList.add(getString(R.string.share_to_friends));
        menuList.add(getString(R.string.regist_user_info));
        menuList.add(getString(R.string.term_of_service));
        menuList.add(getString(R.string.privacy_policy));
        menuList.add(getString(R.string.version_info));
        menuList.add(getString(R.string.legal_notice));
        menuList.add(getString(R.string.company_web_site));

        SettingMenuAdapter adapter = new SettingMenuAdapter(getContext(), menuList);
        menuListView = v.findViewById(R.id.menu_list);
        menuListView.setAdapter(adapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position at or past the list size is the footer row, which opens nothing.
                if (menuList.size() <= position) {
                    return;
                }
                if (menuList.get(position).equals(getString(R.string.tab_sort_menu))) {
                    Intent intent = new Intent(getActivity(), TabSortActivity.class);
                    // Started for a result with TabSortActivity.REQUEST_CODE, but onActivityResult
                    // below only delegates to super, so the result is not read here.
                    startActivityForResult(intent, TabSortActivity.REQUEST_CODE);

                } else if (menuList.get(position).equals(getString(R.string.regist_user_info))) {
                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                    startActivity(intent);

                } else if (menuList.get(position).equals(getString(R.string.company_web_site))) {
                    // The web-transition analytics event is logged before the activity starts,
                    // tagged with the settings tab id.
                    Util.registAnalytics(getActivity(), Config.SCREENID_WEB_TRANSITION, Config.TABID_SETTING, null);
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("url", "https://www.news-corp.example/");
                    startActivity(intent);
                    // Must run after startActivity so that the slide-in and slide-out animations
                    // apply to this transition.
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                } else if (menuList.get(position).equals(getString(R.string.share_to_friends))) {
                    Intent intent = new Intent(getActivity(), ShareModalActivity.class);
                    startActivity(intent);

                } else {
                    // The about, terms, privacy, version and legal notice labels all land here,
                    // and TextActivity receives the tapped label to decide what to show.
                    Intent intent = new Intent(getActivity(), TextActivity.class);
                    intent.putExtra("menuName", menuList.get(position));
                    startActivity(intent);
                }
            }
        });

        // The footer is not in menuList, so its position equals menuList.size().
        menuListView.addFooterView(getLayoutInflater().inflate(R.layout.listview_footer_common, null));

        // Runs on every view creation, so returning to this fragment after its view was destroyed
        // logs the screen again.
        Util.registAnalytics(getActivity(), Config.SCREENID_SETTING, Config.TABID_SETTING, null);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
