/*
 * Runs two ordered steps against a Derby database in a temporary home. The first step creates the
 * database and runs the update a second time. The second step starts the network server on a free
 * port, restarts its listener and queries through a client URL. The Order annotations keep the
 * second step after the first, which creates the database it uses, and the database is shut down
 * after all tests.
 */
package com.cg.cgsw.domain.startup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cg.cgsw.addon.dal.AdminDerbyConnection;
import com.cg.cgsw.addon.dal.DalHandler;
import com.cg.cgsw.domain.service.StartupService;
import com.cg.cgsw.utilities.path.EPathManager;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DatabaseCheckerTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void setHome() {
        // Only the home is set here, because the first test must see that no database exists yet.
        System.setProperty("dmp.home", home.toString());
    }

    @AfterAll
    static void shutdownDatabase() {
        try {
            DriverManager.getConnection("jdbc:derby:" + EPathManager.PATH_DATABASE.getPath() + ";shutdown=true");
        } catch (SQLException expected) {
            // Derby reports a shutdown as an exception
        }
    }

    @Test
    @Order(1)
    void databaseIsCreatedAndTheUpdateCanRunAgain() throws Exception {
        DatabaseChecker checker = new DatabaseChecker();
        // The temporary home is fresh, so the database directory exists only after the first
        // update.
        assertFalse(checker.doesDatabaseDirectoryExist());
        new StartupService().updateDatabase();
        assertTrue(checker.doesDatabaseDirectoryExist());
        new StartupService().updateDatabase();
        // The second update must not seed rows twice, so KV_AREA is expected to keep 17 rows.
        assertEquals(17, count("jdbc:derby:" + EPathManager.PATH_DATABASE.getPath(), "KV_AREA"));
    }

    @Test
    @Order(2)
    void listenerRestartsAndServesClients() throws Exception {
        int port;
        // Port 0 makes the system choose a free port, and the socket is closed so the Derby server
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The port is set as a system property before the server is created and started.
        System.setProperty("derby.drda.portNumber", String.valueOf(port));
        AdminDerbyConnection derby = new AdminDerbyConnection();
        new DalHandler().DatabaseDal_update("00-11-22-33-44-55");
        assertTrue(derby.startDerby());
        try {
            assertTrue(new DatabaseChecker().restartDerbyListener());
            assertTrue(new DalHandler().LogDal_addLogEntry("1", "after restart"));
            String url = "jdbc:derby://127.0.0.1:" + port + "/" + EPathManager.PATH_DATABASE.getPath();
            // The count goes through the network URL on the chosen port, so it shows that the
            // restarted listener accepts clients and sees the new log entry.
            assertEquals(1, count(url, "LOG_ENTRY"));
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it holding
            // the port.
            derby.stopDerby();
        }
    }

    /**
     * Counts the rows of a table over the given URL; try-with-resources closes the result set and
     * connection even if the query fails.
     */
    private static int count(String url, String table) throws SQLException {
        try (Connection c = DriverManager.getConnection(url);
                ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + table)) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
