// Stand-in for the YouTube Android Player API, which no registry serves: a player that keeps the
// cued video id and its play/pause state and tells its PlayerStateChangeListener as the video
// loads, starts and ends (on the main thread). No video is fetched or decoded: every video is
// LENGTH_MS of nothing.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class YouTubePlayer {
    public static final long LENGTH_MS = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerStateChangeListener listener;
    private String videoId;
    private boolean playing;
    private long played;
    private long startedAt;
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            playing = false;
            played = LENGTH_MS;
            if (listener != null) {
                listener.onVideoEnded();
            }
        }
    };

    YouTubePlayer() {
    }

    /** Loads the video without playing it; onLoading and onLoaded follow. */
    public void cueVideo(final String videoId) {
        handler.removeCallbacksAndMessages(null);
        this.videoId = videoId;
        playing = false;
        played = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onLoading();
                if (videoId == null || videoId.isEmpty()) {
                    listener.onError(ErrorReason.NOT_PLAYABLE);
                } else {
                    listener.onLoaded(videoId);
                }
            }
        });
    }

    public void play() {
        if (videoId == null || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        if (listener != null) {
            listener.onVideoStarted();
        }
        handler.postDelayed(end, LENGTH_MS - played);
    }

    public void pause() {
        if (!playing) {
            return;
        }
        playing = false;
        played += SystemClock.uptimeMillis() - startedAt;
        handler.removeCallbacks(end);
    }

    public boolean isPlaying() {
        return playing;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        this.listener = listener;
    }

    /** Stops all callbacks; the player is not used again. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        playing = false;
        listener = null;
    }

    public interface Provider {
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    public interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    public enum ErrorReason {
        NOT_PLAYABLE
    }
}
