// Stand-in for the YouTube Android Player API, which no registry serves: shows a plain 16:9 dark
// grey frame for a video in its YouTubeThumbnailView; no thumbnail is fetched.
package com.google.android.youtube.player;

import android.graphics.Bitmap;
import android.graphics.Color;

public class YouTubeThumbnailLoader {
    private final YouTubeThumbnailView view;
    private boolean released;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    public void setVideo(String videoId) {
        if (released) {
            throw new IllegalStateException("the thumbnail loader was released");
        }
        Bitmap frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        view.setImageBitmap(frame);
    }

    public void release() {
        released = true;
    }
}
