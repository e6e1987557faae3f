/*
 * Brings the database up to the schema in the class-path resource schema.sql and can run at every
 * start. Whole-line "--" comments are dropped and the text is split on ";". Under a class lock and
 * on one connection, CREATE TABLE and CREATE SEQUENCE statements run only if the object is
 * missing. Other statements run only if they refer to a table created in the same pass. Then the
 * workstation is registered, and the serial-letter master resource is copied to its path if no
 * file is there.
 */
package com.cg.cgsw.addon.dal;

import com.cg.cgsw.utilities.path.EPathManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * Creates the missing tables of the schema file with the default path, registers the workstation and installs
 * the original serial-letter master where it is missing.
 */
public class DalDatabase {

    private static final String SCHEMA = "schema.sql";
    private static final String SERIAL_LETTER_MASTER = "SerialLetterMaster.doc";

    public void DatabaseDal_update(String mac) throws DalException, IOException {
        String script;
        try (InputStream in = DalDatabase.class.getResourceAsStream(SCHEMA)) {
            if (in == null) {
                throw new IOException("Schema file not found: " + SCHEMA);
            }
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        StringBuilder withoutComments = new StringBuilder();
        // A line is dropped only if it starts with "--" after trimming; a "--" after code on the
        // same line stays in the statement.
        for (String line : script.split("\r?\n")) {
            if (!line.trim().startsWith("--")) {
                withoutComments.append(line).append('\n');
            }
        }
        // The lock keeps two calls in this program from creating the same table at once; other
        // processes are not covered by it.
        synchronized (DalDatabase.class) {
            try (Connection c = DalConnection.getConnection(); Statement st = c.createStatement()) {
                Set<String> created = new HashSet<>();
                for (String sql : withoutComments.toString().split(";")) {
                    String[] w = sql.trim().split("\\s+");
                    // The third word is the object name, so shorter pieces, such as the blank text
                    // after the final ";", are skipped.
                    if (w.length < 3) {
                        continue;
                    }
                    String kind = (w[0] + " " + w[1]).toUpperCase();
                    if (kind.equals("CREATE TABLE")) {
                        // Derby stores unquoted names in upper case and getTables matches them
                        // exactly, so "create table patient" is looked up as PATIENT.
                        if (!tableExists(c, w[2].toUpperCase())) {
                            st.execute(sql);
                            created.add(w[2].toUpperCase());
                        }
                    } else if (kind.equals("CREATE SEQUENCE")) {
                        if (!sequenceExists(c, w[2].toUpperCase())) {
                            st.execute(sql);
                        }
                    } else if (created.contains(tableOf(w))) {
                        // an index or the first rows of a table created just now
                        st.execute(sql);
                    }
                }
                // The default path row is written only on the run that created the table, so a
                // value changed later is never overwritten.
                if (created.contains("WORKSTATION_SETTING")) {
                    DalConnection.update(c, "INSERT INTO WORKSTATION_SETTING (MAC, SETTING_NAME, SETTING_VALUE) VALUES "
                            + "(?, ?, ?)", "", DalWorkstation.PATH, EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath());
                }
                // A known MAC gets a fresh LAST_START. When no row matched, the workstation is new
                // and both dates are set now. A null mac skips registration.
                if (mac != null && DalConnection.update(c,
                        "UPDATE WORKSTATION SET LAST_START = CURRENT_TIMESTAMP WHERE MAC = ?", mac) == 0) {
                    DalConnection.update(c, "INSERT INTO WORKSTATION (MAC, FIRST_START, LAST_START) "
                            + "VALUES (?, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)", mac);
                }
            } catch (SQLException e) {
                throw new DalException("The database could not be updated", e);
            }
        }
        // Copied only when the file is missing, so a copy changed at that path survives later
        // runs.
        File master = new File(EPathManager.PATH_SERIAL_LETTER_ORIGINAL.getPath());
        if (!master.exists()) {
            try (InputStream in = DalDatabase.class.getResourceAsStream(SERIAL_LETTER_MASTER)) {
                FileUtils.copyInputStreamToFile(in, master);
            }
        }
    }

    /** The table an INDEX (... ON table) or INSERT (INTO table) statement refers to. */
    private static String tableOf(String[] words) {
        // Stops one word early so words[i + 1] exists. For example, "CREATE INDEX IX_A ON A (X)"
        // gives A. With no ON or INTO, null comes back, the set never contains it, and the
        // statement is skipped.
        for (int i = 0; i < words.length - 1; i++) {
            if (words[i].equalsIgnoreCase("ON") || words[i].equalsIgnoreCase("INTO")) {
                return words[i + 1].toUpperCase();
            }
        }
        return null;
    }

    private static boolean tableExists(Connection c, String name) throws SQLException {
        // Catalog and schema are null, so a table of that name in any schema counts as existing.
        try (ResultSet rs = c.getMetaData().getTables(null, null, name, new String[] {"TABLE"})) {
            return rs.next();
        }
    }

    private static boolean sequenceExists(Connection c, String name) throws SQLException {
        // Matches the sequence name in any schema; the mapper returns a constant because only
        // whether a row exists matters.
        return !DalConnection.list(c, "SELECT 1 FROM SYS.SYSSEQUENCES WHERE SEQUENCENAME = ?", rs -> 1, name).isEmpty();
    }
}
