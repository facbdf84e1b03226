/*
 * Hosts the forum statistics fragment as the whole screen, passing on the module id that the
 * launching intent carries.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.wellaren.forum.account.ForumStatisticsFragment;

/** The statistics screen of the forum module in the intent's ARG_MODULE_ID. */
public class ForumStatisticsActivity extends FragmentActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after a recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            final Bundle arguments = new Bundle();
            // A missing extra gives module id 0.
            arguments.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
            final Fragment fragment = new ForumStatisticsFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
