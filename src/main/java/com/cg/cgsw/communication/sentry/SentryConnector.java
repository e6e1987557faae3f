/*
 * Keeps one shared instance that always writes info messages and exceptions to the local logger,
 * and also sends them to Sentry once init has enabled the SDK; before that, or without a DSN, only
 * the log line is written.
 */
package com.cg.cgsw.communication.sentry;

import com.cg.cgsw.dmp.objectcollection.dto.helpers.Pair;
import com.cg.cgsw.utilities.logger.Logger;

import io.sentry.Sentry;
import io.sentry.SentryLevel;

import java.util.Arrays;

/**
 * Reports events to the crash and telemetry service. The service is only started when the system
 * property {@code dmp.sentry.dsn} names its DSN; until then the events are only logged.
 */
public final class SentryConnector {

    private static final SentryConnector INSTANCE = new SentryConnector();

    private SentryConnector() {
    }

    public static SentryConnector getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        String dsn = System.getProperty("dmp.sentry.dsn", "").trim();
        // Returning when Sentry is already enabled keeps repeated init calls from initialising the
        // SDK twice; a blank property trims to empty and leaves reporting off.
        if (dsn.isEmpty() || Sentry.isEnabled()) {
            return;
        }
        Sentry.init(options -> options.setDsn(dsn));
        Logger.getInstance().info(this, "Sentry initialised");
    }

    @SuppressWarnings("rawtypes")
    public void captureInfoMessageWithTags(String message, Pair[] tags) {
        Logger.getInstance().info(this, message + " " + Arrays.toString(tags));
        if (Sentry.isEnabled()) {
            Sentry.captureMessage(message, SentryLevel.INFO, scope -> {
                // String.valueOf turns a null key or value into the text "null" instead of
                // failing.
                for (Pair tag : tags) {
                    scope.setTag(String.valueOf(tag.getKey()), String.valueOf(tag.getValue()));
                }
            });
        }
    }

    public void captureException(Throwable throwable) {
        Logger.getInstance().error(this, "Captured exception", throwable);
        if (Sentry.isEnabled()) {
            Sentry.captureException(throwable);
        }
    }
}
