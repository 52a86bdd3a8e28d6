// Stand-in for the YouTube Android Player API (YouTubeBaseActivity): the base activity of a screen
// holding a YouTubePlayerView; a plain Activity here.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
