package com.cg.cgsw.addon.dal;

import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.path.EPathManager;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Access to the embedded Derby database in {@link EPathManager#PATH_DATABASE}, created on first use.
 * Every call opens its own connection, so the area classes may be used from several threads.
 */
public final class DalConnection {

    /** A piece of database work; any exception it throws counts as a failure. */
    public interface SqlCall<T> {
        T run() throws Exception;
    }

    /** A piece of work on one connection. */
    public interface SqlWork<T> {
        T run(Connection connection) throws Exception;
    }

    /** Maps the current row of a result. */
    interface Row<T> {
        T map(ResultSet rs) throws SQLException;
    }

    private DalConnection() {
    }

    /** Lets Derby keep its own files (derby.log) in the working folder; only the first boot reads it. */
    static void prepareSystemHome() {
        // Set only when unset, so a value given at JVM start is kept.
        if (System.getProperty("derby.system.home") == null) {
            File home = new File(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath());
            home.mkdirs();
            System.setProperty("derby.system.home", home.getAbsolutePath());
        }
    }

    public static Connection getConnection() throws SQLException {
        prepareSystemHome();
        // create=true makes the first connection create the database. Each call opens a new
        // connection that the caller must close.
        return DriverManager.getConnection("jdbc:derby:" + EPathManager.PATH_DATABASE.getPath() + ";create=true");
    }

    /** Runs the work and returns its result, or logs the failure and returns the fallback. */
    public static <T> T call(Object source, T fallback, SqlCall<T> work) {
        try {
            // Any exception, runtime ones included, becomes the fallback, so callers cannot tell a
            // failure from a real result equal to the fallback.
            return work.run();
        } catch (Exception e) {
            Logger.getInstance().error(source, "Database access failed", e);
            return fallback;
        }
    }

    /** Runs the work in one transaction: committed if it returns, rolled back if it throws. */
    public static <T> T inTransaction(SqlWork<T> work) throws Exception {
        try (Connection c = getConnection()) {
            // Autocommit off so every statement of the work commits or rolls back together.
            c.setAutoCommit(false);
            try {
                T result = work.run(c);
                c.commit();
                return result;
            } catch (Exception e) {
                // The original exception is rethrown after the rollback; the connection is then
                // closed by the try-with-resources.
                c.rollback();
                throw e;
            }
        }
    }

    public static PreparedStatement prepare(Connection c, String sql, Object... params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        // JDBC parameters count from 1, so params[0] fills the first '?'.
        for (int i = 1; i <= params.length; i++) {
            Object p = params[i - 1];
            if (p == null) {
                // setNull needs an SQL type, taken from the prepared statement's parameter
                // metadata.
                ps.setNull(i, ps.getParameterMetaData().getParameterType(i));
            } else if (p instanceof DateTime) {
                // Joda DateTime is no JDBC type; it is passed as a Timestamp of the same epoch
                // milliseconds.
                ps.setTimestamp(i, new Timestamp(((DateTime) p).getMillis()));
            } else {
                ps.setObject(i, p);
            }
        }
        return ps;
    }

    public static int update(String sql, Object... params) throws SQLException {
        try (Connection c = getConnection()) {
            return update(c, sql, params);
        }
    }

    public static int update(Connection c, String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = prepare(c, sql, params)) {
            return ps.executeUpdate();
        }
    }

    static Object[] concat(Object first, Object... rest) {
        Object[] all = new Object[rest.length + 1];
        all[0] = first;
        // Example: concat("v", "a", "b") gives ["v", "a", "b"].
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }

    /** Sets the value column of the row with the given keys, inserting the row if it is missing. */
    public static boolean upsert(String table, String valueColumn, Object value, String keyColumns, Object... keys)
            throws SQLException {
        // Example: table T, value column V, keys "A,B" gives "UPDATE T SET V = ? WHERE A = ? AND B
        // = ?" and "INSERT INTO T (V, A,B) VALUES (?, ?, ?)". Value-then-keys fits both
        // statements.
        String[] k = keyColumns.split(",");
        Object[] params = concat(value, keys);
        // Update first, insert only if no row matched. Each statement opens its own connection, so
        // the two run in separate transactions.
        if (update("UPDATE " + table + " SET " + valueColumn + " = ? WHERE " + String.join(" = ? AND ", k) + " = ?",
                params) > 0) {
            return true;
        }
        return update("INSERT INTO " + table + " (" + valueColumn + ", " + keyColumns + ") VALUES (?"
                + ", ?".repeat(k.length) + ")", params) == 1;
    }

    /** Sets the columns of the row with the given keys (values: columns, then keys), inserting it if missing. */
    public static boolean upsertRow(String table, String columns, String keyColumns, Object... values)
            throws SQLException {
        // Example: columns "A,B", keys "K" gives "UPDATE T SET A = ?, B = ? WHERE K = ?" and an
        // INSERT with 1 + (2 + 1 - 1) = 3 marks. Values must be the columns in order, then the
        // keys.
        String[] c = columns.split(",");
        String[] k = keyColumns.split(",");
        if (update("UPDATE " + table + " SET " + String.join(" = ?, ", c) + " = ? WHERE "
                + String.join(" = ? AND ", k) + " = ?", values) > 0) {
            return true;
        }
        return update("INSERT INTO " + table + " (" + columns + ", " + keyColumns + ") VALUES (?"
                + ", ?".repeat(c.length + k.length - 1) + ")", values) == 1;
    }

    static <T> List<T> list(Connection c, String sql, Row<T> row, Object... params) throws SQLException {
        List<T> list = new ArrayList<>();
        // Statement and result are closed here; the connection stays open and belongs to the
        // caller.
        try (PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                list.add(row.map(rs));
            }
        }
        return list;
    }

    static <T> List<T> list(String sql, Row<T> row, Object... params) throws SQLException {
        try (Connection c = getConnection()) {
            return list(c, sql, row, params);
        }
    }

    static <T> T first(String sql, Row<T> row, Object... params) throws SQLException {
        List<T> list = list(sql, row, params);
        // Reads every row and returns the first, or null when there is none.
        return list.isEmpty() ? null : list.get(0);
    }

    /** The columns of the current row as text. */
    private static String[] row(ResultSet rs) throws SQLException {
        String[] row = new String[rs.getMetaData().getColumnCount()];
        for (int i = 0; i < row.length; i++) {
            // JDBC columns count from 1.
            row[i] = rs.getString(i + 1);
        }
        return row;
    }

    /** The columns of the first row as text, or null if there is none. */
    public static String[] queryRow(String sql, Object... params) throws SQLException {
        try (Connection c = getConnection(); PreparedStatement ps = prepare(c, sql, params);
                ResultSet rs = ps.executeQuery()) {
            // Only the first row is read; any further rows are ignored.
            return rs.next() ? row(rs) : null;
        }
    }

    /** The first column of the first row as text, or null. */
    public static String queryString(String sql, Object... params) throws SQLException {
        String[] row = queryRow(sql, params);
        // Null both when there is no row and when the first column is SQL NULL.
        return row == null ? null : row[0];
    }

    /** The first column of every row as text. */
    public static List<String> queryStrings(String sql, Object... params) throws SQLException {
        return list(sql, rs -> rs.getString(1), params);
    }

    /** Every row, its columns as text. */
    public static List<String[]> queryRows(String sql, Object... params) throws SQLException {
        return list(sql, DalConnection::row, params);
    }

    public static boolean exists(String sql, Object... params) throws SQLException {
        // True if the query yields at least one row, whatever its values.
        return queryRow(sql, params) != null;
    }
}
