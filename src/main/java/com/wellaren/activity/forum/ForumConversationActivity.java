package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's conversation screen, a part of the larger app. */
public class ForumConversationActivity extends Activity {
}
