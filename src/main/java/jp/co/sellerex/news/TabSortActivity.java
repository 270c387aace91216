/*
 * Lists the user's tabs vertically and lets every row except the first be dragged to a new
 * position. During one gesture the drag callback keeps the first from-position in dragFrom and the
 * latest to-position in dragTo. clearView compares the two when the gesture ends: if they differ,
 * the adapter's item list is written through Util.changeTabSort and mBackStatus becomes RESULT_OK.
 * onBackPressed passes mBackStatus to the caller, so the caller sees RESULT_OK only when an order
 * was saved during this visit.
 */
package jp.co.sellerex.news;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.sellerex.news.Adapter.TabSortRowAdapter;
import jp.co.sellerex.news.Config.Config;
import jp.co.sellerex.news.Data.TabData;
import jp.co.sellerex.news.Util.ItemTouchHelper;
import jp.co.sellerex.news.Util.Util;

public class TabSortActivity extends AppCompatActivity {

    public final static int REQUEST_CODE = 935;

    private RecyclerView mTabListView;

    private TabSortRowAdapter mAdapter;

    private Context mContext;

    private ArrayList<TabData> tabList;

    /**
     * Result handed back on close: RESULT_CANCELED until an order has been saved, then RESULT_OK.
     */
    private int mBackStatus = RESULT_CANCELED;


    @Override
    public void onBackPressed(){

        // Both branches end the same way; the caller gets RESULT_OK only after clearView has saved
        // a new order.
        if(RESULT_OK == mBackStatus){
            setResult(RESULT_OK);
            finish();
            // Calling overridePendingTransition right after finish applies the fade to this
            // screen's closing.
            overridePendingTransition(R.anim.fadein_0,R.anim.fadeout);
        }else {
            setResult(mBackStatus);
            finish();
            overridePendingTransition(R.anim.fadein_0, R.anim.fadeout);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar_title);
        getSupportActionBar().setElevation(0);
        setContentView(R.layout.activity_tab_sort);

        // The anonymous callback below uses mContext to reach this activity.
        mContext = this;
        Util.registAnalytics(this, Config.SCREENID_TAB_SORT, null, null);

        TextView tv = findViewById(R.id.actionbar_title);
        tv.setText("情報タブの並び替え");

        // Tabs are loaded only here; the order that gets saved later comes from
        // mAdapter.getItemList(), not from this field.
        this.tabList = Util.getUserTabs(mContext);

        mTabListView = findViewById(R.id.tab_list);
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mTabListView.setLayoutManager(llm);

        DividerItemDecoration decoration = new DividerItemDecoration(mContext , DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(mContext , R.drawable.shape_recycler_divider));
        mTabListView.addItemDecoration(decoration);

        mAdapter = new TabSortRowAdapter(mContext , tabList);
        mTabListView.setAdapter(mAdapter);

        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.Callback(){

            // -1 means no drag is in progress. onMove sets dragFrom only on its first accepted
            // call of a gesture and clearView resets both, so the pair spans the whole gesture.
            int dragFrom = -1;
            int dragTo = -1;

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

                final int fromPos = viewHolder.getAdapterPosition();
                final int toPos = target.getAdapterPosition();

                // Refusing any move from or onto position 0 keeps the first row fixed at the top;
                // getMovementFlags returning 0 for that row does the same.
                if(fromPos == 0 || toPos == 0){
                    return false;
                }

                // Example: if onMove reports 3→2 and then 2→1, dragFrom stays 3 and dragTo ends at
                // 1, so a save follows; if the row comes back, 3→2 then 2→3, both are 3 and
                // nothing is saved.
                if(dragFrom == -1) {
                    dragFrom = fromPos;
                }
                dragTo = toPos;

                // Only the adapter is notified here; nothing is persisted until the gesture ends
                // in clearView.
                mAdapter.notifyItemMoved(fromPos , toPos);

                return true;    // true if moved, false otherwise
            }

            @Override
            public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
                super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            }

            // Saves the whole list as the adapter holds it rather than a single move, then marks
            // the result so onBackPressed reports RESULT_OK.
            private void reallyMoved(int from , int to){
                Util.changeTabSort(mContext , mAdapter.getItemList());
                mBackStatus = RESULT_OK;
            }

            // アイテムがスワイプされたときの処理
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();

                // An empty flag set gives the first row no drag and no swipe.
                if(position == 0){
                    return 0;
                }

                // idle: right, swipe: none, drag: up and down
                return makeFlag(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.RIGHT) | makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, 0) | makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN);
            }

            @Override
            public void clearView(RecyclerView recyclerView , RecyclerView.ViewHolder viewHolder){
                super.clearView(recyclerView , viewHolder);
                int fromPos = dragFrom;
                int toPos = dragTo;
                // -1 means onMove accepted no move in this gesture, and equal positions mean the
                // row ended where it started; both cases skip the save.
                if(fromPos != -1 && toPos != -1) {
                    if (fromPos != toPos) {
                        reallyMoved(fromPos, toPos);
                    }
                }
                // Reset so that the next gesture records its own start position.
                dragTo = -1;
                dragFrom = -1;
            }

        });

        helper.attachToRecyclerView(mTabListView);
    }

}
