/*
 * Keeps each forum module's user name and password in SharedPreferences. The keys carry the module
 * id as a suffix, so the accounts of different modules never share an entry.
 */
package com.wellaren.context;

import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumAccountState;

/** The user name and password stored for each account (by its module id); null clears one. */
public final class Credentials {
    private final SharedPreferences preferences;

    public Credentials(final SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getUsername(final ForumAccountState account) {
        // For module 1 the key is username_1; the result is null when nothing is stored.
        return this.preferences.getString("username_" + account.moduleId, null);
    }

    public String getPassword(final ForumAccountState account) {
        return this.preferences.getString("password_" + account.moduleId, null);
    }

    public void setUsername(final ForumAccountState account, final String value) {
        // apply writes to disk later, but getUsername sees the new value at once; per the
        // SharedPreferences contract, a null value removes the key.
        this.preferences.edit().putString("username_" + account.moduleId, value).apply();
    }

    public void setPassword(final ForumAccountState account, final String value) {
        this.preferences.edit().putString("password_" + account.moduleId, value).apply();
    }
}
