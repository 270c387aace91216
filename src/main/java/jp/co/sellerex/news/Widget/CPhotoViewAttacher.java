/*
 * Reports every touch the photo-view attacher handles to an optional CustomTouchListener, after
 * the parent's own handling and together with the parent's result. The listener cannot change the
 * outcome: onTouch always returns what the parent returned.
 */
package jp.co.sellerex.news.Widget;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class CPhotoViewAttacher extends PhotoViewAttacher {

    private CustomTouchListener mCustomTouchListener;

    public CPhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }

    public CPhotoViewAttacher(ImageView imageView, boolean pZoomEnabled) {
        super(imageView, pZoomEnabled);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        boolean result = super.onTouch(v, ev);
        if (mCustomTouchListener != null) {
            mCustomTouchListener.onTouch(v, ev, result);
        }
        return result;
    }

    public void setCustomTouchListener(CustomTouchListener customTouchListener) {
        mCustomTouchListener = customTouchListener;
    }

    public interface CustomTouchListener {
        /**
         * defaultResult is the value the parent's onTouch returned; whatever this method returns
         * is discarded by CPhotoViewAttacher.
         */
        boolean onTouch(View v, MotionEvent ev, boolean defaultResult);
    }

}
