package com.wellaren.context;

import java.util.Properties;

/** The app's settings: the theme's colours, the forum module shown at start and the forum's address. */
public final class Settings {
    public static final class Theme {
        public String PrimaryBgColor;
        public String ActionBarBgColor;
    }

    public final Theme theme = new Theme();
    public long forumModuleId;
    public String forumUrl;

    public Settings(final Properties properties) {
        this.theme.PrimaryBgColor = properties.getProperty("PrimaryBgColor");
        this.theme.ActionBarBgColor = properties.getProperty("ActionBarBgColor");
        // This key must be present and a number: a missing or malformed value makes parseLong
        // throw, which stops the app's start.
        this.forumModuleId = Long.parseLong(properties.getProperty("forumModuleId"));
        this.forumUrl = properties.getProperty("forumUrl");
    }
}
