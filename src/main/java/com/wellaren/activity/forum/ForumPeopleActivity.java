package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's people screen, a part of the larger app. */
public class ForumPeopleActivity extends Activity {
}
