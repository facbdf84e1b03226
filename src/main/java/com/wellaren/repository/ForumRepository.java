/*
 * Talks to the forum through form-encoded HTTP POSTs and keeps one ForumAccountState per module
 * id, filling it from the answers. The forum info and the signed-in user are fetched once and
 * shared through cachedInfo and cachedUser, so every module's state points at the same objects
 * while those are set. loadUser can sign in only after saveCredentials has put a name and password
 * in memory. Every network call goes through the blocking post, so callers must run them off the
 * main thread; only loadAccount catches failures, and it reports them as false.
 */
package com.wellaren.repository;

import com.wellaren.context.Settings;
import com.wellaren.data.forum.ForumAccountState;
import com.wellaren.data.forum.ForumAccountState.ForumInfo;
import com.wellaren.data.forum.ForumAccountState.ForumUser;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The forum, over HTTP at the settings' forumUrl: each call posts a form and reads a JSON answer.
 * Calls go off the main thread; a failed connection throws to the caller.
 */
public final class ForumRepository {
    /** What the forum answered: success, its data, or its message when it refused. */
    public static final class TaskResult<T> {
        public boolean success;
        public T data;
        public String message;
    }

    private final Settings settings;
    /**
     * States are created lazily by getAccountState; HashMap isn't thread-safe, so the accessor is
     * synchronized.
     */
    private final Map<Long, ForumAccountState> states = new HashMap<Long, ForumAccountState>();
    private String username;
    private String password;
    /** The last info and user the forum sent; the loads use them while they are set. */
    public ForumInfo cachedInfo;
    public ForumUser cachedUser;

    public ForumRepository(final Settings settings) {
        this.settings = settings;
    }

    /**
     * Returns the same object for a module id on every call, so fields set by one load are seen by
     * the others; a first call creates an empty state with no info, user or session.
     */
    public synchronized ForumAccountState getAccountState(final long moduleId) {
        ForumAccountState state = this.states.get(moduleId);
        if (state == null) {
            state = new ForumAccountState(moduleId);
            this.states.put(moduleId, state);
        }
        return state;
    }

    public void loadForumInfo(final long moduleId) throws IOException, JSONException {
        // Only the first call goes to the forum; later calls, for any module id, reuse the cached
        // info.
        if (this.cachedInfo == null) {
            final JSONObject json = post("info");
            final ForumInfo info = new ForumInfo();
            // optString with a null fallback leaves an absent flag null, which isSearchable and
            // isPeopleRestricted then read as no.
            info.signUpEnabled = json.optString("signUpEnabled", null);
            info.guestPeopleEnabled = json.optString("guestPeopleEnabled", null);
            info.guestSearchEnabled = json.optString("guestSearchEnabled", null);
            info.peopleRestricted = json.optString("peopleRestricted", null);
            this.cachedInfo = info;
        }
        getAccountState(moduleId).forumInfo = this.cachedInfo;
    }

    public boolean hasCredentials() {
        return this.username != null && this.password != null;
    }

    public void saveCredentials(final String username, final String password) {
        this.username = username;
        this.password = password;
    }

    /** Signs in with the saved credentials; without them, or when the forum refuses them, no user. */
    public void loadUser(final long moduleId) throws IOException, JSONException {
        final ForumAccountState state = getAccountState(moduleId);
        // No request is made when a user is already cached or when either credential is missing;
        // the state then takes whatever cachedUser holds, possibly null.
        if (this.cachedUser == null && hasCredentials()) {
            final JSONObject json = post("session/open", "name", this.username, "password", this.password);
            // A refusal leaves cachedUser null and the session unchanged, so the state ends with
            // no user; an answer without success makes getBoolean throw JSONException.
            if (json.getBoolean("success")) {
                final JSONObject member = json.getJSONObject("user");
                final ForumUser user = new ForumUser();
                user.userName = member.getString("userName");
                user.userId = member.getString("userId");
                user.avatarUrl = member.getString("avatarUrl");
                user.canReadMessages = member.getBoolean("canReadMessages");
                user.canReadConversations = member.getBoolean("canReadConversations");
                // The session is kept only on this module's state, while the user is shared
                // through the cache.
                state.session = json.getString("session");
                this.cachedUser = user;
            }
        }
        state.user = this.cachedUser;
    }

    /** After a sign-out: ends the forum session, drops the credentials and goes on as a guest. */
    public boolean loadAccount(final long moduleId) {
        final ForumAccountState state = getAccountState(moduleId);
        try {
            // A state that never had a session skips the call to end one.
            if (state.session != null) {
                post("session/end", "session", state.session);
            }
            // Credentials and user are dropped before the guest session opens, so even a failing
            // openSession leaves the state signed out.
            saveCredentials(null, null);
            state.user = null;
            openSession(moduleId);
            return true;
        }
        catch (Exception e) {
            ErrorLogger.log(e);
            return false;
        }
    }

    public void openSession(final long moduleId) throws IOException, JSONException {
        // Opens a session without credentials and replaces any session the state had.
        getAccountState(moduleId).session = post("session/open").getString("session");
    }

    public TaskResult<ForumStatistics> getStatistics(final long moduleId) throws IOException, JSONException {
        // The module's session is sent as a form value, so it must be set beforehand by
        // openSession or loadUser.
        final JSONObject json = post("statistics", "session", getAccountState(moduleId).session);
        final TaskResult<ForumStatistics> result = new TaskResult<ForumStatistics>();
        result.success = json.getBoolean("success");
        // The message is read on success too; it is null when the forum sent none.
        result.message = json.optString("message", null);
        // When the forum refuses, data stays null and callers read message instead.
        if (result.success) {
            final ForumStatistics statistics = new ForumStatistics();
            statistics.totalThreads = number(json, "totalThreads");
            statistics.totalPosts = number(json, "totalPosts");
            statistics.totalMembers = number(json, "totalMembers");
            statistics.activeMembers = number(json, "activeMembers");
            statistics.totalOnline = number(json, "totalOnline");
            statistics.guestOnline = number(json, "guestOnline");
            result.data = statistics;
        }
        return result;
    }

    private static Long number(final JSONObject json, final String name) throws JSONException {
        // An absent key gives null rather than 0, so a missing count stays distinct from a real
        // zero; a present non-numeric value throws.
        return json.has(name) ? json.getLong(name) : null;
    }

    /** Posts the name/value pairs as a form to the forum's path and returns its JSON answer. */
    private JSONObject post(final String path, final String... form) throws IOException, JSONException {
        final StringBuilder body = new StringBuilder();
        // form holds name, value pairs, so its length must be even; for ("name", "alice",
        // "password", "x") the body is name=alice&password=x, with names sent as given and values
        // URL-encoded.
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        // The path follows a slash, so the info call goes to forumUrl followed by /info.
        final HttpURLConnection connection = (HttpURLConnection) new URL(this.settings.forumUrl + "/" + path).openConnection();
        try {
            // Turning output on makes HttpURLConnection send the form as a POST body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // With the \A delimiter, next() returns the whole answer as one token; an empty answer
            // makes next() throw NoSuchElementException, and an HTTP error status makes
            // getInputStream throw IOException.
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                return new JSONObject(scanner.useDelimiter("\\A").next());
            }
        }
        finally {
            // Runs whether reading succeeded or not, releasing the connection.
            connection.disconnect();
        }
    }
}
