package com.cg.cgsw.utilities.system;

import com.cg.cgsw.utilities.logger.Logger;

import java.util.function.IntConsumer;

/**
 * Ends the program. The handler can be replaced, e.g. by tests, so that no process ends.
 */
public final class SystemExitHandler {

    /**
     * volatile so a handler set on one thread is seen by the thread that calls exit.
     */
    private static volatile IntConsumer handler = System::exit;

    private SystemExitHandler() {
    }

    public static void exit(int status) {
        Logger.getInstance().info(SystemExitHandler.class, "Program ends with status " + status);
        // Logged before the handler runs, since System.exit does not return.
        handler.accept(status);
    }

    /** Replaces what exit does; null restores System.exit. */
    public static void setHandler(IntConsumer exitHandler) {
        handler = exitHandler == null ? System::exit : exitHandler;
    }
}
