// Stand-in for the YouTube Android Player API, which no registry serves: why an initialisation
// ended. The stand-in always initialises.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS
}
