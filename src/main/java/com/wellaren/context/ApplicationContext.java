/*
 * Builds the app-wide objects once, when the process starts. It loads the settings properties from
 * a raw resource, wraps the private credentials preferences, and then creates the forum repository
 * from the settings. Screens reach all three through the public fields of the Application.
 */
package com.wellaren.context;

import android.app.Application;

import com.star.sports.channels.R;
import com.wellaren.repository.ForumRepository;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app: its settings (read from res/raw/settings.properties), the stored credentials and the
 * forum repository.
 */
public class ApplicationContext extends Application {
    public Settings settings;
    public Credentials credentials;
    public ForumRepository forumRepository;

    @Override
    public void onCreate() {
        super.onCreate();
        final Properties properties = new Properties();
        try (InputStream in = getResources().openRawResource(R.raw.settings)) {
            properties.load(in);
        }
        catch (IOException e) {
            // A settings file that can't be read stops the start of the app instead of leaving
            // settings null.
            throw new IllegalStateException(e);
        }
        // Settings parses forumModuleId with Long.parseLong, so a missing or non-numeric value
        // throws here.
        this.settings = new Settings(properties);
        this.credentials = new Credentials(getSharedPreferences("credentials", MODE_PRIVATE));
        // The settings must exist first, because the repository keeps them for forumUrl.
        this.forumRepository = new ForumRepository(this.settings);
    }
}
