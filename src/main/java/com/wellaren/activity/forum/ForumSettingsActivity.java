package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's settings screen, a part of the larger app. */
public class ForumSettingsActivity extends Activity {
}
