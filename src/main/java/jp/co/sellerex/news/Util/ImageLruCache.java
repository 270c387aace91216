/*
 * Volley image cache that keeps bitmaps in an in-memory LRU map capped at 10 MiB of pixel bytes,
 * scaling each bitmap to 256 pixels wide before storing it.
 */
package jp.co.sellerex.news.Util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class ImageLruCache implements ImageLoader.ImageCache {
    private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };

    @Override
    public Bitmap getBitmap(String key) {
        return  mMemoryCache.get(key);
    }
    @Override
    public void putBitmap(String key,Bitmap bmp)  {
        int iw = 256;
        // The aspect ratio is kept, so a 1024x768 image becomes 256x192.
        Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, iw, bmp.getHeight()*iw/bmp.getWidth(), true);
        Bitmap obmp = mMemoryCache.put(key, scaledBmp);
        // A bitmap replaced under the same key is recycled to free its pixels.
        if(obmp!=null) if(!obmp.isRecycled()) obmp.recycle();
    }

}
