package com.wellaren.data.forum;

/** What the app knows of one forum module: the forum's info, the signed-in user and the session. */
public class ForumAccountState {
    /** The forum's settings, as the forum sends them ("1" for yes). */
    public static class ForumInfo {
        public String signUpEnabled;
        public String guestPeopleEnabled;
        public String guestSearchEnabled;
        public String peopleRestricted;
    }

    public static class ForumUser {
        public String userName;
        public String userId;
        public String avatarUrl;
        public boolean canReadMessages;
        public boolean canReadConversations;
    }

    /**
     * The key of this state in the repository and of the stored credentials.
     */
    public final long moduleId;
    public ForumInfo forumInfo;
    public ForumUser user;
    public String session;

    public ForumAccountState(final long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        // Signed in means a user is set; a session alone does not count, as a guest holds one too.
        return this.user != null;
    }

    /**
     * Only the exact string "1" counts: no info, an absent flag or any other value reads as no.
     */
    public boolean isSearchable() {
        return this.forumInfo != null && "1".equals(this.forumInfo.guestSearchEnabled);
    }

    public boolean isPeopleRestricted() {
        return this.forumInfo != null && "1".equals(this.forumInfo.peopleRestricted);
    }

    /**
     * Without a user both permissions read as false.
     */
    public boolean canReadMessages() {
        return this.user != null && this.user.canReadMessages;
    }

    public boolean canReadConversations() {
        return this.user != null && this.user.canReadConversations;
    }
}
