package com.cg.cgsw.utilities.process;

/**
 * Receives the progress of a long task.
 */
public interface ProgressBarStateObserver {

    /** Position pos of total, with the current action. */
    void update(int pos, int total, String actionText);

    /** An action without known position. */
    void update(String actionText);

    void close();
}
