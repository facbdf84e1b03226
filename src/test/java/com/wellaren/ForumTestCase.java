package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.star.sports.channels.R;
import com.wellaren.context.ApplicationContext;

import forum.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Runs the app against the forum stand-in, started in-process on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestCase {
    protected ForumServer forum;
    protected ApplicationContext app;

    @Before
    public void startForum() throws IOException {
        forum = new ForumServer(Path.of("stubs/forum/forum-data.txt"));
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Settings are changed in place, so the repository, which holds this same object, posts to
        // this server.
        app.settings.forumUrl = "http://localhost:" + forum.start(0);
    }

    @After
    public void stopForum() {
        forum.stop();
    }

    /** Stores a user name and password for the settings' forum module, as a past sign-in would. */
    protected void storeCredentials(final String name, final String password) {
        // Only the state's module id 1 is used, the id the screen passes in its intents.
        app.credentials.setUsername(app.forumRepository.getAccountState(1), name);
        app.credentials.setPassword(app.forumRepository.getAccountState(1), password);
    }

    /** Holds the tasks' background parts back until the returned gate opens (counts down). */
    protected static CountDownLatch holdTasks() {
        final CountDownLatch gate = new CountDownLatch(1);
        // A blocker on the executor the tasks use: any task executed after this waits behind it.
        // The 20-second limit lets a gate never opened end the wait.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Keeps the interrupt visible to the executor.
                Thread.currentThread().interrupt();
            }
        });
        return gate;
    }

    /** Runs what is posted, waits for the queued tasks' background parts, then delivers their results. */
    protected static void settle() throws InterruptedException {
        // The first idle runs posted work, which may start tasks; the marker queued behind them
        // runs only after their background parts, and the second idle delivers their results.
        shadowOf(Looper.getMainLooper()).idle();
        final CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // Fails the test if the background parts take over 20 seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String title(final ViewGroup card) {
        // Child 0 of a card is its header; the rows follow it.
        return ((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getText().toString();
    }

    /** The text of each row's view with that id: R.id.row_label or R.id.row_value. */
    protected static List<String> rows(final ViewGroup card, final int textId) {
        final List<String> texts = new ArrayList<>();
        for (int i = 1; i < card.getChildCount(); i++) {
            texts.add(((TextView) card.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    protected static void click(final ViewGroup card, final String label) {
        final int row = rows(card, R.id.row_label).indexOf(label);
        assertTrue("no row " + label, row >= 0);
        // One past the label's index, since the header is child 0.
        assertTrue(card.getChildAt(row + 1).performClick());
    }
}
