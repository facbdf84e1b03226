package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's sign-in screen, a part of the larger app. */
public class ForumSignInActivity extends Activity {
}
