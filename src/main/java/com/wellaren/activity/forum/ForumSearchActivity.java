package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's search screen, a part of the larger app. */
public class ForumSearchActivity extends Activity {
}
