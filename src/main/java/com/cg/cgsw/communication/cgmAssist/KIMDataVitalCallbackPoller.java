package com.cg.cgsw.communication.cgmAssist;

import com.cg.cgsw.utilities.logger.Logger;
import com.cgm.cgmassist.common.MultiHashMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.io.FilenameUtils;

/**
 * Polls the DataVital result folder (KIM/Ergebnis/<package>.txt: message_id, error_code, error_code_smtp,
 * error_msg) and hands each result to the observers, as long as one of them waits for open KIM dispatches.
 */
public final class KIMDataVitalCallbackPoller {

    static final long INTERVAL_MILLIS = 5000;

    private static final Set<KIMDataVitalResultObserver> OBSERVERS = new CopyOnWriteArraySet<>();
    /**
     * Guarded by the class lock. Null means no thread runs, so the next addObserver starts one.
     */
    private static Thread poller;

    private KIMDataVitalCallbackPoller() {
    }

    /** Adds the observer and starts polling if it does not run yet. */
    public static synchronized void addObserver(KIMDataVitalResultObserver observer) {
        OBSERVERS.add(observer);
        if (poller == null) {
            poller = new Thread(KIMDataVitalCallbackPoller::run, "KIM-DataVital-Poller");
            // A daemon thread, so a pending poll does not keep the JVM alive.
            poller.setDaemon(true);
            poller.start();
        }
    }

    private static void run() {
        try {
            // Polls at least once before asking whether any observer still waits.
            do {
                poll();
                Thread.sleep(INTERVAL_MILLIS);
            } while (keepPolling());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            synchronized (KIMDataVitalCallbackPoller.class) {
                poller = null;
            }
        }
    }

    /** Ends polling (and forgets the observers) when none of them waits any more. */
    private static synchronized boolean keepPolling() {
        for (KIMDataVitalResultObserver observer : OBSERVERS) {
            if (observer.isWaitingForOpenKIMDispatches()) {
                return true;
            }
        }
        // Runs under the class lock, so an observer added at the same time is either seen here or
        // finds poller null and starts a new thread.
        OBSERVERS.clear();
        poller = null;
        return false;
    }

    private static void poll() {
        File[] results;
        try {
            results = DataVitalHandlerForAssist.getExchangeFolder(DataVitalHandlerForAssist.KIM_RESULTS)
                    .listFiles((dir, name) -> name.endsWith(".txt"));
        } catch (IllegalStateException e) {
            Logger.getInstance().error(KIMDataVitalCallbackPoller.class, e.getMessage());
            return;
        }
        // listFiles returns null if the folder is missing or unreadable, which counts as no
        // results.
        for (File result : results == null ? new File[0] : results) {
            try {
                Properties values = new Properties();
                try (InputStream in = Files.newInputStream(result.toPath())) {
                    values.load(in);
                }
                MultiHashMap<String, Object> params = new MultiHashMap<>();
                values.stringPropertyNames().forEach(key -> params.put(key, values.getProperty(key)));
                String packageName = FilenameUtils.getBaseName(result.getName());
                boolean stored = true;
                for (KIMDataVitalResultObserver observer : OBSERVERS) {
                    // Every observer is asked even after one refuses, since &= does not
                    // short-circuit. The file is deleted only if all of them stored it.
                    stored &= observer.processDataVitalKIMResult(packageName, params);
                }
                // A result not stored (e.g. its send request is not saved yet) stays for the next poll.
                if (stored) {
                    Files.delete(result.toPath());
                }
            } catch (IOException | RuntimeException e) {
                // One failing file is logged and left in place, and the other files are still
                // handled.
                Logger.getInstance().error(KIMDataVitalCallbackPoller.class, "Could not read the KIM result " + result, e);
            }
        }
    }
}
