package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's profile screen, a part of the larger app. */
public class ForumProfileActivity extends Activity {
}
