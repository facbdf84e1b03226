/*
 * Calls ForumRepository directly against the forum from ForumTestCase, using account state 1. One
 * test covers sign-in, sign-out to a guest and a stopped forum. The other covers statistics counts
 * and a refused session.
 */
package com.wellaren.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellaren.ForumTestCase;
import com.wellaren.data.forum.ForumAccountState;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.repository.ForumRepository.TaskResult;

import org.junit.Test;

import java.util.Arrays;

/** The repository's rules, against the forum stand-in. */
public class ForumRepositoryTest extends ForumTestCase {
    @Test
    public void onlyTheRightPasswordSignsInAndSignOutLeavesAGuest() throws Exception {
        final ForumRepository repository = app.forumRepository;
        final ForumAccountState account = repository.getAccountState(1);
        // A wrong password leaves account 1 without a user.
        repository.saveCredentials("alice", "wrong");
        repository.loadUser(1);
        assertNull(account.user);

        repository.saveCredentials("alice", "wonderland");
        repository.loadUser(1);
        assertEquals("1", account.user.userId);
        assertTrue(account.canReadMessages());

        // With cachedUser cleared, loadAccount still succeeds but leaves no user and no stored
        // credentials. The next loadUser therefore stays a guest.
        repository.cachedUser = null;
        assertTrue(repository.loadAccount(1));
        assertNull(account.user);
        assertFalse(repository.hasCredentials());
        repository.loadUser(1);
        assertNull(account.user);
        forum.stop();
        // Once the forum stops, loadAccount returns false.
        assertFalse(repository.loadAccount(1));
    }

    @Test
    public void statisticsCountTheForumAndRefuseAnUnknownSession() throws Exception {
        final ForumRepository repository = app.forumRepository;
        repository.saveCredentials("bob", "builder");
        repository.loadUser(1);
        // The expected 1 member online and 1 guest online match bob's session on account 1 and the
        // session that openSession(2) opens.
        repository.openSession(2);
        TaskResult<ForumStatistics> result = repository.getStatistics(1);
        assertTrue(result.success);
        final ForumStatistics counts = result.data;
        assertEquals(Arrays.asList(2L, 4L, 3L, 2L, 1L, 1L), Arrays.asList(counts.totalThreads, counts.totalPosts,
                counts.totalMembers, counts.activeMembers, counts.totalOnline, counts.guestOnline));

        // An unknown session makes the result fail with no data, and it carries the forum's
        // message.
        repository.getAccountState(1).session = "unknown";
        result = repository.getStatistics(1);
        assertFalse(result.success);
        assertNull(result.data);
        assertEquals("Unknown session: sign in again.", result.message);
    }
}
