// Stand-in for the YouTube Android Player API, which no registry serves: a framework Fragment
// showing a black frame, whose initialize hands its YouTubePlayer to the listener at once.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
    private YouTubePlayer player;

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (player == null) {
            player = new YouTubePlayer();
        }
        listener.onInitializationSuccess(this, player, false);
    }

    /** The player handed out by initialize, or null before it. */
    public YouTubePlayer getPlayer() {
        return player;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View frame = new View(getActivity());
        frame.setBackgroundColor(Color.BLACK);
        return frame;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
