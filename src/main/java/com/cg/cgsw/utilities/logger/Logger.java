/*
 * Each public method passes its level, source, message and optional throwable to log. log drops
 * the entry if it ranks below the threshold, otherwise builds one text line, appends any stack
 * trace and prints it. The threshold is read from the system property on every call, so changing
 * it takes effect at once without a restart.
 */
package com.cg.cgsw.utilities.logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * The application log: one line per entry with time, level and the source's class as category,
 * written to the standard error stream. Entries below the level of the system property
 * {@code dmp.log.level} (DEBUG, INFO, WARN, ERROR, FATAL; default INFO) are left out.
 */
public final class Logger {

    /**
     * Declaration order sets the rank that compareTo uses, so DEBUG is lowest and FATAL highest.
     */
    private enum Level { DEBUG, INFO, WARN, ERROR, FATAL }

    private static final Logger INSTANCE = new Logger();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss,SSS");

    private Logger() {
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void debug(Object source, Object message) {
        log(Level.DEBUG, source, message, null);
    }

    public void debug(Object source, Object message, Throwable t) {
        log(Level.DEBUG, source, message, t);
    }

    public void info(Object source, Object message) {
        log(Level.INFO, source, message, null);
    }

    public void info(Object source, Object message, Throwable t) {
        log(Level.INFO, source, message, t);
    }

    public void warn(Object source, Object message) {
        log(Level.WARN, source, message, null);
    }

    public void warn(Object source, Object message, Throwable t) {
        log(Level.WARN, source, message, t);
    }

    public void error(Object source, Object message) {
        log(Level.ERROR, source, message, null);
    }

    public void error(Object source, Object message, Throwable t) {
        log(Level.ERROR, source, message, t);
    }

    public void fatal(Object source, Object message, Throwable t) {
        log(Level.FATAL, source, message, t);
    }

    private void log(Level level, Object source, Object message, Throwable t) {
        // Example: with the property set to warn, upper-cased to WARN, an info entry gives
        // INFO.compareTo(WARN) below zero and is dropped.
        if (level.compareTo(threshold()) < 0) {
            return;
        }
        StringBuilder line = new StringBuilder(LocalDateTime.now().format(TIME)).append(' ').append(level)
                .append(" [").append(category(source)).append("] ");
        // A throwable passed as the message, with no separate throwable, still gets its trace, and
        // its toString becomes the text.
        if (message instanceof Throwable && t == null) {
            t = (Throwable) message;
            message = t.toString();
        }
        line.append(message);
        if (t != null) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            line.append(System.lineSeparator()).append(trace);
        }
        // The lock serializes printing across threads, and the whole entry, trace included, goes
        // out in a single println.
        synchronized (this) {
            System.err.println(line);
        }
    }

    private static Level threshold() {
        try {
            // toUpperCase lets the property be given in any case; an unknown name throws and falls
            // back to INFO below.
            return Level.valueOf(System.getProperty("dmp.log.level", "INFO").toUpperCase());
        } catch (IllegalArgumentException e) {
            return Level.INFO;
        }
    }

    /**
     * A Class names itself, a String is taken as the category text, and null shows as a dash.
     */
    private static String category(Object source) {
        if (source == null) {
            return "-";
        }
        if (source instanceof Class) {
            return ((Class<?>) source).getName();
        }
        if (source instanceof String) {
            return (String) source;
        }
        return source.getClass().getName();
    }
}
