package com.wellaren.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The launcher: the account screen of the forum module named in the settings. */
public class MainActivity extends FragmentActivity {
    /**
     * Only on a fresh start: after a recreation the fragment manager restores the account fragment
     * itself, and adding another would stack a second screen.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            final Bundle arguments = new Bundle();
            arguments.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplication()).settings.forumModuleId);
            final Fragment fragment = new ForumAccountFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /** After a sign-out the account screen rebuilds its cards through its reload path (111). */
    public void onSignedOut() {
        // Whatever fragment sits in the content container gets this call; with none there it
        // throws.
        getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, RESULT_OK, null);
    }
}
