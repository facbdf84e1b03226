package com.wellaren.data.forum;

/** The forum's statistics; a number the forum did not send is null. */
public class ForumStatistics {
    /**
     * Boxed so that a number the forum left out stays null and does not read as zero.
     */
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
