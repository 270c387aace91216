/*
 * Lets a row be dragged only from its sort icon. A touch listener, added when the helper is
 * attached, watches move events and starts a drag for the row under the finger when that row's
 * TabSortRowAdapter.ViewHolder reports its icon as touched. The nested Callback turns off
 * long-press dragging and sends all drag drawing through one shared ItemTouchUIUtil. It also
 * switches the row's touch layout on when a drag starts and off when the row is cleared. The icon
 * flag is the state both halves share, and attachToRecyclerView must run before any drag can
 * start.
 */
package jp.co.sellerex.news.Util;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchUIUtil;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.sellerex.news.Adapter.TabSortRowAdapter;

/**
 * タブ並び替え用のItemTouchHelper。
 * ドラッグは行の並び替えアイコンに触れて動かしたときに始まり、ドラッグ中の行は枠線で示す。
 */
public class ItemTouchHelper extends androidx.recyclerview.widget.ItemTouchHelper {

    public ItemTouchHelper(@NonNull Callback callback) {
        super(callback);
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) {
        // The base helper is attached first. A null argument only detaches it, so in that case no
        // listener is added.
        super.attachToRecyclerView(recyclerView);
        if (recyclerView == null) {
            return;
        }
        // The listener only watches events and returns false. Every event therefore still reaches
        // the base helper's own listener and the rows, and the base helper needs those events to
        // follow the drag that startDrag begins.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // The icon marks itself touched on DOWN, so the drag starts with the first MOVE.
                if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // The row is looked up at the point of the move. If the finger is no longer
                    // over a row, or the row is not a tab-sort row, no drag starts and any icon
                    // flag stays as it was.
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    RecyclerView.ViewHolder holder = child == null ? null : rv.getChildViewHolder(child);
                    // The flag is cleared before startDrag, so later MOVE events of the same
                    // gesture do not call startDrag again. From here on the base helper moves the
                    // row.
                    if (holder instanceof TabSortRowAdapter.ViewHolder
                            && ((TabSortRowAdapter.ViewHolder) holder).isIconTouch()) {
                        ((TabSortRowAdapter.ViewHolder) holder).setIconTouch(false);
                        startDrag(holder);
                    }
                }
                return false;
            }
        });
    }

    /**
     * This class is abstract, so concrete subclasses still supply the movement flags and the move
     * and swipe handling that the base Callback leaves open.
     */
    public abstract static class Callback extends androidx.recyclerview.widget.ItemTouchHelper.Callback {

        /**
         * The field is static, so every Callback instance shares one drawing helper. Each call
         * passes it the row's itemView.
         */
        private static final ItemTouchUIUtil UI_UTIL = new ItemTouchUIUtilImpl.Api21Impl();

        @Override
        public boolean isLongPressDragEnabled() {
            // Rows are dragged by their sort icon only.
            return false;
        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            // The base helper passes null when a selection ends, so this only marks a newly
            // selected row. Undoing the mark is left to clearView.
            if (viewHolder != null) {
                UI_UTIL.onSelected(viewHolder.itemView);
                // A swipe selection still gets the UI_UTIL selection treatment but no border. Only
                // dragging a tab-sort row turns on its touch layout.
                if (actionState == ACTION_STATE_DRAG && viewHolder instanceof TabSortRowAdapter.ViewHolder) {
                    ((TabSortRowAdapter.ViewHolder) viewHolder).setTouchLayout(true);
                }
            }
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Runs after the drag and its settle animation have finished. It undoes what
            // onSelected applied and removes the border that onSelectedChanged set.
            UI_UTIL.clearView(viewHolder.itemView);
            if (viewHolder instanceof TabSortRowAdapter.ViewHolder) {
                ((TabSortRowAdapter.ViewHolder) viewHolder).setTouchLayout(false);
            }
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                                @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                int actionState, boolean isCurrentlyActive) {
            // Both draw callbacks hand the same offsets and state to UI_UTIL, so drawing stays
            // consistent with the selection and clearing handled above.
            UI_UTIL.onDraw(c, recyclerView, viewHolder.itemView, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void onChildDrawOver(@NonNull Canvas c, @NonNull RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder, float dX, float dY,
                                    int actionState, boolean isCurrentlyActive) {
            UI_UTIL.onDrawOver(c, recyclerView, viewHolder.itemView, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
