/*
 * Checks BaseAsyncTask's status changes and callback order, and ColorUtils' choice of contrast
 * colour, under Robolectric. Each task records its callbacks in calls. The first task is held
 * behind a gate on the serial executor, so the RUNNING state can be seen before its background
 * part runs.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.os.Looper;

import com.wellaren.task.BaseAsyncTask;
import com.wellaren.task.BaseAsyncTask.TaskStatus;
import com.wellaren.util.ColorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class TaskAndColourTest {
    private final List<String> calls = new ArrayList<>();

    private BaseAsyncTask task() {
        return new BaseAsyncTask() {
            @Override
            protected void onPreExecute() {
                calls.add("pre");
            }

            @Override
            protected Object doInBackground() {
                // Records which thread ran the background part, so the expected "post in
                // background" entry proves it ran off the main looper.
                return Looper.myLooper() == Looper.getMainLooper() ? "on main" : "in background";
            }

            @Override
            protected void onPostExecute(final Object result) {
                calls.add("post " + result);
            }

            @Override
            protected void onCancelled() {
                calls.add("cancelled");
            }
        };
    }

    @Test
    public void taskIsFinishedOnceItsResultIsDelivered() throws InterruptedException {
        final BaseAsyncTask task = task();
        assertSame(TaskStatus.PENDING, task.status);
        // Queues a blocking job first, so this task's background part waits until the gate opens.
        final CountDownLatch gate = ForumTestCase.holdTasks();
        task.execute();
        assertSame(TaskStatus.RUNNING, task.status);
        assertEquals(asList("pre"), calls);
        gate.countDown();
        ForumTestCase.settle();
        assertSame(TaskStatus.FINISHED, task.status);

        final BaseAsyncTask cancelled = task();
        cancelled.execute();
        // Cancel comes before settle delivers the result, so the flag is already set: onCancelled
        // replaces onPostExecute, and the status still ends FINISHED.
        cancelled.cancel();
        ForumTestCase.settle();
        assertSame(TaskStatus.FINISHED, cancelled.status);
        assertEquals(asList("pre", "post in background", "pre", "cancelled"), calls);
    }

    @Test
    public void contrastIsWhiteOnDarkAndBlackOnLight() {
        // #263238 has channels 38, 50 and 56, and 0.299*38 + 0.587*50 + 0.114*56 is about 47,
        // under 128, so white; #FFEB3B gives 255, 235 and 59, about 221, so black.
        assertEquals(Color.WHITE, ColorUtils.contrastColor(Color.parseColor("#263238")));
        assertEquals(Color.BLACK, ColorUtils.contrastColor(Color.parseColor("#FFEB3B")));
    }
}
