/*
 * Observers are kept in one static list shared by all callers. Each update call hands every
 * registered observer a task that runs at once on the Swing event thread, or is queued there when
 * called from another thread.
 */
package com.cg.cgsw.utilities.process;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * Passes the progress of a task, from any thread, to the registered observers on the Swing event
 * thread.
 */
public final class ProgressBarStateNotifier {

    /**
     * Iteration works on a snapshot, so observers may register or unregister while an update
     * loops, without a ConcurrentModificationException.
     */
    private static final List<ProgressBarStateObserver> OBSERVERS = new CopyOnWriteArrayList<>();

    private ProgressBarStateNotifier() {
    }

    public static void registerObserver(ProgressBarStateObserver observer) {
        OBSERVERS.add(observer);
    }

    public static void unregisterObserver(ProgressBarStateObserver observer) {
        OBSERVERS.remove(observer);
    }

    public static void update(int pos, int total, String actionText) {
        for (ProgressBarStateObserver observer : OBSERVERS) {
            onEventThread(() -> observer.update(pos, total, actionText));
        }
    }

    public static void update(String actionText) {
        for (ProgressBarStateObserver observer : OBSERVERS) {
            onEventThread(() -> observer.update(actionText));
        }
    }

    private static void onEventThread(Runnable update) {
        // On the event thread the call is synchronous; from other threads it returns before the
        // observer runs.
        if (SwingUtilities.isEventDispatchThread()) {
            update.run();
        } else {
            SwingUtilities.invokeLater(update);
        }
    }
}
