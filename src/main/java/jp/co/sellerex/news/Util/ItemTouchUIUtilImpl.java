/*
 * Drawing helpers for RecyclerView drag and swipe. The base variant moves the item view with
 * translation and resets it on clear. The API 21 variant also lifts the active item above its
 * siblings by elevation. It keeps the original elevation in a view tag between onDraw and
 * clearView, so clearView can put it back.
 */
package jp.co.sellerex.news.Util;

import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchUIUtil;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.sellerex.news.R;

class ItemTouchUIUtilImpl {

    // moves the view by the given offsets on user interaction
    static class BaseImpl implements ItemTouchUIUtil {

        /**
         * dX and dY are applied as translation, moving the view without changing its layout.
         */
        public void onDraw(Canvas c, RecyclerView recyclerView, View view, float dX, float dY,
                           int actionState, boolean isCurrentlyActive) {
            view.setTranslationX(dX);
            view.setTranslationY(dY);
        }

        public void onDrawOver(Canvas c, RecyclerView recyclerView, View view, float dX, float dY,
                               int actionState, boolean isCurrentlyActive) {
        }

        /**
         * Zero translation returns the view to its laid-out position.
         */
        public void clearView(View view) {
            view.setTranslationX(0f);
            view.setTranslationY(0f);
        }

        public void onSelected(View view) {
        }
    }

    // raises the active view above its siblings and restores its elevation when cleared
    static class Api21Impl extends BaseImpl {

        public void onDraw(Canvas c, RecyclerView recyclerView, View view,
                           float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // The null tag check raises elevation only on the first active frame of a gesture;
            // later frames find the stored value and skip it.
            if (isCurrentlyActive) {
                Object originalElevation = view.getTag(R.id.item_touch_helper_previous_elevation);
                if (originalElevation == null) {
                    originalElevation = ViewCompat.getElevation(view);

                    // If the other children sit at elevations 2 and 4, the dragged view gets 5.
                    float newElevation = 1f + findMaxElevation(recyclerView, view);
                    ViewCompat.setElevation(view, newElevation);
                    view.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
                }
            }
            super.onDraw(c, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
        }

        /**
         * Returns the highest elevation among the other children, or 0 if there are none. The view
         * itself is skipped so its raised elevation does not push the value up further.
         */
        private float findMaxElevation(RecyclerView recyclerView, View itemView) {
            final int childCount = recyclerView.getChildCount();
            float max = 0;
            for (int i = 0; i < childCount; i++) {
                final View child = recyclerView.getChildAt(i);
                if (child == itemView) {
                    continue;
                }
                final float elevation = ViewCompat.getElevation(child);
                if (elevation > max) {
                    max = elevation;
                }
            }
            return max;
        }

        public void clearView(View view) {
            final Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
            // getElevation's float was autoboxed to Float when stored, so only a tag set by onDraw
            // is restored.
            if (tag != null && tag instanceof Float) {
                ViewCompat.setElevation(view, (Float) tag);
            }
            // The tag is cleared so the next gesture records a fresh original elevation.
            view.setTag(R.id.item_touch_helper_previous_elevation, null);
            super.clearView(view);
        }
    }


}
