package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.star.sports.channels.R;
import com.wellaren.ForumTestCase;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumAccountState;
import com.wellaren.repository.ForumRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/** The account screen from the start: MainActivity against the forum stand-in. */
public class AccountScreenTest extends ForumTestCase {
    private MainActivity launch() {
        // setup takes the activity through create, start and resume, which adds the fragment, but
        // nothing has settled yet, so the background loads may still be pending.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A new start of the app: a new repository, the screen launched and its first load done. */
    private MainActivity restart() throws InterruptedException {
        app.forumRepository = new ForumRepository(app.settings);
        final MainActivity activity = launch();
        settle();
        return activity;
    }

    private ForumAccountState account() {
        // Module 1 is the id that every started intent is expected to carry and the one
        // storeCredentials writes for.
        return app.forumRepository.getAccountState(1);
    }

    private static void assertStartedForResult(final MainActivity from, final Class<?> activity, final int requestCode) {
        // Each call consumes the next recorded start, so clicks made one after another are checked
        // in order.
        final IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(activity.getName(), started.intent.getComponent().getClassName());
        assertEquals(1L, started.intent.getLongExtra("ARG_MODULE_ID", 0));
    }

    private void assertStarted(final Class<?> activity) {
        // Starts are read from the application's shadow; each call consumes one.
        final Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void startShowsBothCardsAfterTheFirstLoad() throws InterruptedException {
        // Holding the first load shows the screen before any answer: both cards hidden, progress
        // shown.
        final CountDownLatch gate = holdTasks();
        final MainActivity activity = launch();
        final ViewGroup account = activity.findViewById(R.id.card_account);
        final ViewGroup forumCard = activity.findViewById(R.id.card_forum);
        final View progress = activity.findViewById(R.id.progress);
        assertEquals(View.GONE, account.getVisibility());
        assertEquals(View.GONE, forumCard.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());

        gate.countDown();
        settle();
        assertEquals(View.VISIBLE, account.getVisibility());
        assertEquals(View.VISIBLE, forumCard.getVisibility());
        assertEquals("Account", title(account));
        assertEquals("Forum", title(forumCard));
        // The progress view is checked only after another second of main-looper time, so its
        // hiding may trail the cards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, progress.getVisibility());
    }

    /** A second launch in one run of the app: its menu is built with the forum's info loaded. */
    private MainActivity launchAgain() throws InterruptedException {
        // The first launch fills the new repository's cache; the second launch then finds the info
        // already there.
        restart();
        final MainActivity activity = launch();
        settle();
        return activity;
    }

    private static void assertLookOf(final MainActivity activity, final int background, final int refresh, final int search) {
        // The progress view's grandparent is taken as the screen whose background the theme sets.
        final View screen = (View) activity.findViewById(R.id.progress).getParent().getParent();
        assertEquals(background, ((ColorDrawable) screen.getBackground()).getColor());
        final Menu menu = shadowOf(activity).getOptionsMenu();
        // The icons are compared by the drawable resource they were created from, which tells the
        // white variant from the black.
        assertEquals(refresh, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        assertEquals(search, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
    }

    @Test
    public void themeChoosesTheLayoutAndTheIconTint() throws InterruptedException {
        // The default settings expect the dark background and white icons; a LIGHT primary colour
        // with a white action bar expects the light background and black icons.
        assertLookOf(launchAgain(), 0xFF121212, R.drawable.ic_refresh_white_24dp, R.drawable.ic_search_white_24dp);
        app.settings.theme.PrimaryBgColor = "LIGHT";
        app.settings.theme.ActionBarBgColor = "#FFFFFF";
        assertLookOf(launchAgain(), 0xFFEEEEEE, R.drawable.ic_refresh_black_24dp, R.drawable.ic_search_black_24dp);
    }

    @Test
    public void signedOutCardOffersSignInAndSignUpWhenTheForumAllowsIt() throws InterruptedException {
        MainActivity activity = restart();
        ViewGroup account = activity.findViewById(R.id.card_account);
        assertEquals("Account", title(account));
        final SimpleDraweeView avatar = account.findViewById(R.id.card_header_ico);
        // With no user, the avatar request is the bundled default image rather than a URL.
        assertEquals(R.drawable.default_avatar_dark, avatar.getController().request.resId);
        assertEquals(asList("Sign in", "Sign up"), rows(account, R.id.row_label));

        click(account, "Sign in");
        // Each row starts its screen for a result under its own request code: 3 for sign in, 7 for
        // sign up.
        assertStartedForResult(activity, ForumSignInActivity.class, 3);
        click(account, "Sign up");
        assertStartedForResult(activity, ForumSignUpActivity.class, 7);

        // The server change shows only after a restart, because the info is cached for the life of
        // a repository.
        forum.settings.put("signUpEnabled", "0");
        activity = restart();
        assertEquals(asList("Sign in"), rows(activity.findViewById(R.id.card_account), R.id.row_label));
    }

    @Test
    public void signedInCardStartsWhatTheUserMayOpen() throws InterruptedException {
        // Stored before the restart so that the new repository's first load signs in as alice.
        storeCredentials("alice", "wonderland");
        MainActivity activity = restart();
        ViewGroup account = activity.findViewById(R.id.card_account);
        assertEquals("alice", title(account));
        final SimpleDraweeView avatar = account.findViewById(R.id.card_header_ico);
        // The avatar request uses the avatarUrl from the forum's sign-in answer.
        assertEquals("http://localhost/avatars/alice.png", avatar.getController().request.uri.toString());
        assertEquals(asList("Messages", "Conversations", "Profile", "Sign out"), rows(account, R.id.row_label));
        click(account, "Messages");
        assertStarted(ForumMessageActivity.class);
        click(account, "Conversations");
        assertStarted(ForumConversationActivity.class);
        click(account, "Profile");
        final Intent profile = shadowOf(app).peekNextStartedActivity();
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        // Peeking leaves the profile intent in the queue, so assertStarted can still check and
        // consume it.
        assertEquals("1", profile.getStringExtra("ARG_USER_ID"));
        assertStarted(ForumProfileActivity.class);

        // bob's card is expected without Messages and Conversations, so those rows follow the
        // user's read rights.
        storeCredentials("bob", "builder");
        activity = restart();
        assertEquals(asList("Profile", "Sign out"), rows(activity.findViewById(R.id.card_account), R.id.row_label));
    }

    @Test
    public void signOutAsksFirstAndThenShowsTheSignedOutCard() throws InterruptedException {
        storeCredentials("alice", "wonderland");
        final MainActivity activity = restart();
        final ViewGroup account = activity.findViewById(R.id.card_account);
        click(account, "Sign out");
        // The negative button cancels: the title and the stored user name stay, so the sign-out
        // waits on the confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("alice", title(account));
        assertEquals("alice", app.credentials.getUsername(account()));

        click(account, "Sign out");
        // Confirming signs out and reloads; after settle the same card view shows the guest rows,
        // and the stored credentials are gone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Account", title(account));
        assertEquals(asList("Sign in", "Sign up"), rows(account, R.id.row_label));
        assertNull(app.credentials.getUsername(account()));
        assertNull(app.credentials.getPassword(account()));
    }

    @Test
    public void signOutInAnotherHostShowsTheSignedOutCardToo() throws InterruptedException {
        storeCredentials("alice", "wonderland");
        restart();
        // A plain FragmentActivity host checks that the card rebuilds after a sign-out without
        // MainActivity.onSignedOut.
        final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", 1);
        final ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        settle();
        final ViewGroup account = host.findViewById(R.id.card_account);
        click(account, "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(asList("Sign in", "Sign up"), rows(account, R.id.row_label));
        assertNull(app.credentials.getUsername(account()));
    }

    @Test
    public void forumCardListsPeopleOnlyWhenTheForumAllowsIt() throws InterruptedException {
        final MainActivity activity = restart();
        final ViewGroup forumCard = activity.findViewById(R.id.card_forum);
        assertEquals(asList("People", "Statistics"), rows(forumCard, R.id.row_label));
        click(forumCard, "People");
        assertStarted(ForumPeopleActivity.class);
        click(forumCard, "Statistics");
        assertStarted(ForumStatisticsActivity.class);

        // guestPeopleEnabled off hides People from guests, signing in as carol brings it back, and
        // peopleRestricted then hides it even from a signed-in user.
        forum.settings.put("guestPeopleEnabled", "0");
        assertEquals(asList("Statistics"), rows(restart().findViewById(R.id.card_forum), R.id.row_label));
        storeCredentials("carol", "singer");
        assertEquals(asList("People", "Statistics"), rows(restart().findViewById(R.id.card_forum), R.id.row_label));
        forum.settings.put("peopleRestricted", "1");
        assertEquals(asList("Statistics"), rows(restart().findViewById(R.id.card_forum), R.id.row_label));
        // With the server stopped every load fails, yet the card still lists Statistics.
        forum.stop();
        assertEquals(asList("Statistics"), rows(restart().findViewById(R.id.card_forum), R.id.row_label));
    }

    @Test
    public void menuRefreshesOnceAtATimeAndSearchesWhenAllowed() throws Exception {
        restart();
        final CountDownLatch gate = holdTasks();
        final MainActivity activity = launch();
        // Reflection reads the fragment's private loadTask, so the test can tell whether a refresh
        // started a new task.
        final Field loadTask = ForumAccountFragment.class.getDeclaredField("loadTask");
        loadTask.setAccessible(true);
        final Object fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        final Object running = loadTask.get(fragment);
        // While the first load is held by the gate, refresh must keep the running task and not
        // start a second one.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertSame(running, loadTask.get(fragment));
        gate.countDown();
        settle();
        storeCredentials("alice", "wonderland");
        // Once that load has finished, refresh starts a new task, which picks up the credentials
        // now stored.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertNotSame(running, loadTask.get(fragment));
        settle();
        assertEquals("alice", title(activity.findViewById(R.id.card_account)));

        final MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        // Submitting a query starts the search screen with the text in ARG_SEARCH_QUERY and
        // collapses the search view.
        assertTrue(search.expandActionView());
        ((SearchView) search.getActionView()).setQuery("derby", true);
        final Intent query = shadowOf(app).peekNextStartedActivity();
        assertEquals("derby", query.getStringExtra("ARG_SEARCH_QUERY"));
        assertStarted(ForumSearchActivity.class);
        assertFalse(search.isActionViewExpanded());

        // Clearing the credentials makes the relaunch a guest's, and with guest search off on the
        // forum the search item must be hidden.
        storeCredentials(null, null);
        forum.settings.put("guestSearchEnabled", "0");
        assertFalse(shadowOf(launchAgain()).getOptionsMenu().findItem(R.id.menu_search).isVisible());
    }
}
