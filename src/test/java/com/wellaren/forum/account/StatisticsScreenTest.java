/*
 * Drives the forum statistics screen through Robolectric against the forum that ForumTestCase
 * supplies. openStatistics reaches the screen from the Statistics row of MainActivity's forum
 * card. launch builds the screen from an intent and waits for its loads with settle. Each test
 * then reads the card's rows or the empty view.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.star.sports.channels.R;
import com.wellaren.ForumTestCase;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.StatisticsItem;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

/** The statistics screen as the Statistics row starts it, and either screen's reload by result 111. */
public class StatisticsScreenTest extends ForumTestCase {
    /**
     * Set by openStatistics so that resultCode111ReloadsEitherScreen can still reach the main
     * screen.
     */
    private MainActivity main;

    private ForumStatisticsActivity openStatistics() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        click(main.findViewById(R.id.card_forum), "Statistics");
        // Robolectric only records the intent that the click started, so the statistics activity
        // is built from that intent here.
        return launch(shadowOf(app).getNextStartedActivity());
    }

    private static ForumStatisticsActivity launch(final Intent intent) throws InterruptedException {
        final ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static Fragment fragment(final FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void statisticsShowTheForumsCountsInOrder() throws InterruptedException {
        // The forum's own 2 threads and 4 posts, as ForumRepositoryTest counts them, plus this
        // thread's 12,341 posts give the 3 threads and 12,345 posts expected below.
        forum.threads.put("Season tickets", new ArrayList<>(Collections.nCopies(12341, "carol")));
        final ForumStatisticsActivity activity = openStatistics();
        final CardViewNative card = activity.findViewById(R.id.card_statistics_stats);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals("Statistics", title(card));
        assertEquals(asList("Threads", "Posts", "Members", "Active members", "Members online", "Guests online"), rows(card, R.id.row_label));
        assertEquals(asList("3", "12,345", "3", "3", "0", "1"), rows(card, R.id.row_value));

        final ForumStatisticsFragment.StatisticsListCard record = ((ForumStatisticsFragment) fragment(activity)).new StatisticsListCard(activity);
        final StatisticsItem item = new StatisticsItem();
        item.label = "Record";
        item.value = "1,234,567,890,123,456,789";
        // statistics must be set before w(), which builds the rows through c(). w() must run
        // before the card is shown, because showing iterates those rows.
        record.statistics = asList(item);
        record.w();
        card.a(record);
        // The 25-character value shows as its first 19 characters plus "...". Clicking the row
        // toasts the whole value.
        assertEquals(asList("1,234,567,890,123,4..."), rows(card, R.id.row_value));
        click(card, "Record");
        assertEquals("1,234,567,890,123,456,789", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusalShowsTheEmptyViewAndRefreshLoadsAgain() throws Exception {
        // The forum never opened a session called "closed", so the load is refused and its message
        // is toasted.
        app.forumRepository.getAccountState(1).session = "closed";
        final ForumStatisticsActivity activity = launch(new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L));
        final ViewGroup card = activity.findViewById(R.id.card_statistics_stats);
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals("Unknown session: sign in again.", ShadowToast.getTextOfLatestToast());

        app.forumRepository.getAccountState(1).session = null;
        // statisticsTask is private, so reflection is needed to compare the task objects held
        // before and after each refresh.
        final Field task = ForumStatisticsFragment.class.getDeclaredField("statisticsTask");
        task.setAccessible(true);
        final Object finished = task.get(fragment(activity));
        // The refresh's task stays unfinished until this latch is counted down. That lets the
        // second click land while a load is still running.
        final CountDownLatch gate = holdTasks();
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        final Object running = task.get(fragment(activity));
        assertNotSame(finished, running);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // A refresh made while a load runs starts no new task.
        assertSame(running, task.get(fragment(activity)));
        gate.countDown();
        settle();
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void resultCode111ReloadsEitherScreen() throws InterruptedException {
        final ForumStatisticsActivity statistics = openStatistics();
        storeCredentials("bob", "builder");
        forum.threads.put("Transfers", new ArrayList<>(asList("bob")));
        // Both fragments get code 111 with no data intent, after the credentials and threads have
        // changed, so each must fetch again.
        fragment(main).onActivityResult(111, Activity.RESULT_OK, null);
        fragment(statistics).onActivityResult(111, Activity.RESULT_OK, null);
        settle();
        assertEquals("bob", title(main.findViewById(R.id.card_account)));
        // The first row is the thread count: the forum's 2 threads plus "Transfers" make 3.
        assertEquals("3", rows(statistics.findViewById(R.id.card_statistics_stats), R.id.row_value).get(0));
    }
}
