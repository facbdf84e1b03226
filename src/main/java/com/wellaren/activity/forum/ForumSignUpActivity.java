package com.wellaren.activity.forum;

import android.app.Activity;

/** The forum's sign-up screen, a part of the larger app. */
public class ForumSignUpActivity extends Activity {
}
