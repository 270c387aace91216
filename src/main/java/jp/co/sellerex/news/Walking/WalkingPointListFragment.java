/*
 * Shows the user's point history, fetched page by page from the server and appended to a list.
 * onCreateView sets up the list and adapter and fetches page 1; getPointList posts the current
 * page number, and its callback parses history_list, appends the page, advances pageNum and then
 * sets or clears the add button's listener from lastPageFlg. pageNum is shared between requests
 * and replies, and a reply whose page no longer matches it is ignored. The add button has no
 * listener until the first reply succeeds.
 */
package jp.co.sellerex.news.Walking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import java.util.ArrayList;

import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.R;
import jp.co.sellerex.news.Util.APIConnectBase;
import jp.co.sellerex.news.Util.Util;
import jp.co.sellerex.news.Walking.Data.PointHistoryData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalkingPointListFragment extends Fragment {

    /**
     * Next page to request, starting at 1; it advances only after a page has been parsed and
     * appended.
     */
    private int pageNum = 1;
    /**
     * Backing list handed to the adapter, which receives each new page through addList.
     */
    private ArrayList<PointHistoryData> mList = new ArrayList<>();
    private PointHistoryAdapter mAdapter;
    private ListView mListView;
    /**
     * Its listener fetches the next page; it is cleared once the server marks the last page.
     */
    private TextView mAddBtn;

    public WalkingPointListFragment() {

    }

    public static WalkingPointListFragment newInstance() {
        return new WalkingPointListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rtnView = inflater.inflate(R.layout.fragment_walking_point_list, container, false);
        Util.registAnalytics(getActivity(), Config.SCREENID_WALKING_HISTORY_TOP, null, null);
        mListView = rtnView.findViewById(R.id.list_view);
        mAdapter = new PointHistoryAdapter(getActivity(), mList);
        mListView.setAdapter(mAdapter);
        mAddBtn = rtnView.findViewById(R.id.add_button);
        // Fetches page 1; later pages come only from add button taps.
        getPointList();
        return rtnView;
    }

    /**
     * Each call builds a new request for the current pageNum and runs it through the activity's
     * LoaderManager.
     */
    private void getPointList() {

        APIConnectBase conect = new APIConnectBase(getActivity());
        conect.setURL(Config.GET_WALKING_HISTORY);
        conect.setType("POST");
        conect.putParam("app_id", "YOUR_APP_ID");
        conect.putParam("page_num", String.valueOf(pageNum));
        // A second tap before the reply asks for the same page; only the first reply is added.
        final int requestedPage = pageNum;
        conect.setListener(new APIConnectBase.APIConnectBaseListener() {

            @Override
            public void onPostCompleted(JSONObject json) {

                // A null or incomplete response, or one for a page already added, changes nothing,
                // so the button keeps whatever listener it had before.
                if (json == null || !json.has("history_list") || requestedPage != pageNum) return;
                try {
                    // The whole page is parsed before anything is added, so a missing field in any
                    // element adds nothing and leaves pageNum unchanged.
                    ArrayList<PointHistoryData> addList = new ArrayList<>();
                    JSONArray array = json.getJSONArray("history_list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject element = array.getJSONObject(i);
                        PointHistoryData data = new PointHistoryData();
                        data.history_date = element.getString("history_date");
                        data.walking_point = element.getInt("walking_point");
                        data.history_type = element.getString("history_type");
                        addList.add(data);
                    }
                    mAdapter.addList(addList);
                    // Incremented here so that the next click asks for the following page, and so
                    // that a second reply for this page, the last one too, is not added again.
                    pageNum++;
                    // Only the string "1" ends paging; a missing flag or any other value keeps the
                    // button fetching more pages.
                    if (json.has("lastPageFlg") && json.getString("lastPageFlg").equals("1")) {
                        mAddBtn.setOnClickListener(null);
                    } else {
                        mAddBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getPointList();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // After a parse error, the page, pageNum and the button's listener all stay as
                    // they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(float progress) {
            }

            // A failure changes no state, so if the button already has a listener, the next tap
            // asks for the same page again.
            @Override
            public void onPostFailed(String err) {

            }

        });
        // The host must be WalkingActivity, whose incrementLoaderNum supplies the loader id for
        // this request; any other host fails at the cast.
        conect.exec_post(LoaderManager.getInstance(getActivity()), ((WalkingActivity) getActivity()).incrementLoaderNum());
    }

}
