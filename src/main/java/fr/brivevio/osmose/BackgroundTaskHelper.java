/*
 * Runs a list of Task runnables on the shared pool while resumed and cancels them on pause. resume
 * submits again every task whose isCompleted flag is still false; the helper only reads that flag.
 */
package fr.brivevio.osmose;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class BackgroundTaskHelper {
    public static abstract class Task implements Runnable {
        protected boolean isCompleted;
    }

    protected final Object lock = new Object();
    protected boolean hasResumedAllTasks;
    protected final List<Future> futures = new ArrayList<>();
    public final List<Task> tasks = new ArrayList<>();

    public void addTask(Task task) {
        synchronized (lock) {
            tasks.add(task);
            // While the helper is resumed, a new task starts at once; otherwise it waits for the
            // next resume.
            if (hasResumedAllTasks) {
                futures.add(BackgroundTask.execute(task));
            }
        }
    }

    public void resume() {
        synchronized (lock) {
            resumeTasks();
        }
    }

    public void pause() {
        hasResumedAllTasks = false;
        for (Future future : futures) {
            // cancel(true) interrupts running tasks; resume submits them again unless they are
            // marked completed.
            future.cancel(true);
        }
        futures.clear();
    }

    public void clear() {
        synchronized (lock) {
            tasks.clear();
            pause();
        }
    }

    protected void resumeTasks() {
        for (Task task : tasks) {
            if (!task.isCompleted) {
                futures.add(BackgroundTask.execute(task));
            }
        }
        hasResumedAllTasks = true;
    }
}
