/*
 * Full-screen image viewer that shows a bitmap handed over through the App object, or else loads
 * the image from a URL with Volley. A custom touch listener lets the user drag the unzoomed image
 * up or down. On release, a drag past a fixed distance fades and slides the image off screen and
 * closes the activity, and a shorter drag snaps it back. onDestroy stops the request queue and
 * clears the shared bitmap, so the next viewer starts without it.
 */
package jp.co.sellerex.news;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import jp.co.sellerex.news.Util.App;
import jp.co.sellerex.news.Util.ImageLruCache;
import jp.co.sellerex.news.Widget.CPhotoView;
import jp.co.sellerex.news.Widget.CPhotoViewAttacher;

public class ImageViewerActivity extends AppCompatActivity {
    private String url;
    private boolean loaded = false;
    private RequestQueue mQueue;
    private ImageLoader imageLoader;
    private CPhotoView photoView;
    private Context mContext;
    private App app;
    private Intent intent;
    private Bitmap bmp;

    /**
     * Last raw touch position, updated on each move so the image shifts by the step since the
     * previous event.
     */
    private int preDx, preDy;
    /**
     * True only from a single-finger down until a second finger lands or the gesture ends.
     */
    private boolean canSwipe = false;
    private boolean isMove = false;
    /**
     * Raw Y where the gesture began, compared with the release point to decide whether to dismiss.
     */
    private int mTouchY = 0;
    /**
     * Vertical travel in raw pixels that a drag must exceed to close the viewer.
     */
    private int DISAPPEAR_DISTANCE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundResource(R.color.black);
        mContext = this;

        intent = getIntent();
        url = intent.getStringExtra("url");
        loaded = intent.getBooleanExtra("loaded", false);

        app = (App) getApplication();
        bmp = app.getSharedBitmap();

        mQueue = Volley.newRequestQueue(this);
        ImageLruCache cache = new ImageLruCache();
        imageLoader = new ImageLoader(mQueue, cache);

        setContentView(R.layout.activity_image_viewer);
        photoView = findViewById(R.id.photo_viewer);

        // The caller sets "loaded" when it already has the bitmap in App, which skips a second
        // download.
        if(loaded && bmp != null) {
            photoView.setImageBitmap(bmp);
        } else {
            if(url != null && !url.equals("")) {
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(photoView
                        , R.drawable.loading, R.drawable.noimage);
                // Spaces become %20 so the request URL is valid; Volley shows the loading drawable
                // until the load finishes and the noimage drawable on error.
                imageLoader.get(url.replaceAll(" ","%20"), listener);
            }
        }

        photoView.setCustomTouchListener(new CPhotoViewAttacher.CustomTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event, boolean flg) {
                int dx = (int) event.getRawX();
                int dy = (int) event.getRawY();

                switch (event.getActionMasked()) {
                    // A new gesture arms the swipe and records where it started.
                    case MotionEvent.ACTION_DOWN:
                        canSwipe = true;
                        isMove = false;
                        preDx = dx;
                        preDy = dy;
                        mTouchY = dy;
                        break;
                    // A second finger means pinch-zoom, so swiping is turned off for the rest of
                    // the gesture.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        canSwipe = false;
                        isMove = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (canSwipe) {
                            // Dragging only happens at scale 1 or below, so panning a zoomed image
                            // is left to the photo view.
                            if (photoView.getScale() <= 1) {
                                isMove = true;

                                int l = photoView.getLeft();
                                // Only the top edge moves, by the Y step since the last event; X
                                // movement is not applied.
                                int t = photoView.getTop() + (dy - preDy);
                                int r = photoView.getWidth();
                                int b = t + photoView.getHeight();

                                photoView.layout(l, t, r, b);

                                preDx = dx;
                                preDy = dy;
                            }
                        }
                        break;
                    default:
                        // Reached on release, cancel and any other action; it acts only if a drag
                        // actually moved the view.
                        if (isMove) {
                            int dpY = Math.abs(mTouchY - dy);

                            // Example: down at Y 500 and release at 750 gives 250, which is over
                            // 200, so the image leaves; since 500 < 750, it slides down toward Y
                            // 1000.
                            if(dpY > DISAPPEAR_DISTANCE){
                                PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha",1f,0f);
                                PropertyValuesHolder PVH_y;
                                if( mTouchY >= dy ){
                                    PVH_y = PropertyValuesHolder.ofFloat("Y",photoView.getY(),-1000);
                                }else{
                                    PVH_y = PropertyValuesHolder.ofFloat("Y",photoView.getY(),1000);
                                }

                                ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(photoView,alpha,PVH_y);
                                anim.start();

                                // The decor background becomes an AnimationDrawable whose fade
                                // runs alongside the image animation.
                                getWindow().getDecorView().setBackgroundResource(R.drawable.fadeout_background);
                                AnimationDrawable fadeOut = (AnimationDrawable)getWindow().getDecorView().getBackground();
                                fadeOut.start();
                                // Waits 500 ms so the slide and fade can play before the activity
                                // closes.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                        overridePendingTransition(R.anim.fadeout, R.anim.fadeout);
                                    }
                                }, 500);
                            }else{
                                // A short drag puts the view back at the origin at its own size.
                                int r = photoView.getWidth();
                                int b = photoView.getHeight();
                                photoView.layout(0, 0, r, b);
                            }
                        }
                        isMove = false;
                        canSwipe = false;
                        break;
                }
                // Passes back the flag the attacher supplied, so this listener never changes
                // whether the event counts as consumed.
                return flg;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending image requests, and releases the bitmap that App holds for the viewer.
        mQueue.stop();
        app.clearSharedBitmap();
    }
}
