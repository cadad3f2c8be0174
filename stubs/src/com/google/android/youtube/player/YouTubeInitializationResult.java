// Stand-in for the YouTube player API's initialization result, for running here.
package com.google.android.youtube.player;

public class YouTubeInitializationResult {
}
