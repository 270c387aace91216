/*
 * An ImageView that hands zoom and drag handling to a CPhotoViewAttacher it creates on itself and
 * owns. Each of the three image setters first lets ImageView take the new image, then tells the
 * attacher to update. The attacher is cleaned up when the view leaves its window. On reattach,
 * init makes a new attacher only when the current one is missing or reports no image view.
 */
package jp.co.sellerex.news.Widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ピンチで拡大できるImageView。拡大とドラッグはCPhotoViewAttacherが受け持ち、
 * setCustomTouchListenerでその結果を受け取れる。
 */
public class CPhotoView extends ImageView {

    /**
     * Set by init. setCustomTouchListener, getScale and onDetachedFromWindow use it without a null
     * check, so they rely on the constructor having run init.
     */
    private CPhotoViewAttacher mAttacher;

    public CPhotoView(Context context) {
        this(context, null);
    }

    public CPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A second call, as from onAttachedToWindow, keeps an attacher that still reports its
        // image view. A fresh one is built only when none exists or it has lost the view.
        if (mAttacher == null || mAttacher.getImageView() == null) {
            mAttacher = new CPhotoViewAttacher(this);
        }
    }

    public void setCustomTouchListener(CPhotoViewAttacher.CustomTouchListener listener) {
        mAttacher.setCustomTouchListener(listener);
    }

    public float getScale() {
        return mAttacher.getScale();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor sets the XML image before the attacher exists.
        if (mAttacher != null) {
            // Lets the attacher take account of the new drawable, so zoom state follows the image
            // that is actually shown.
            mAttacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // init runs before the superclass attach, so the attacher is in place before attachment
        // goes on.
        init();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The field still refers to the cleaned-up attacher afterwards. It is the init call on the
        // next attach that decides whether to replace it.
        mAttacher.cleanup();
        super.onDetachedFromWindow();
    }
}
