package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's message screen, a part of the larger app. */
public class ForumMessageActivity extends Activity {
}
