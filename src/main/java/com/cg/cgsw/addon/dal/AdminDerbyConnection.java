package com.cg.cgsw.addon.dal;

import com.cg.cgsw.utilities.logger.Logger;

import java.net.InetAddress;

import org.apache.derby.drda.NetworkServerControl;

/**
 * Starts and stops Derby's network server on 127.0.0.1, through which other workstations reach the
 * database. The port is the system property {@code derby.drda.portNumber} (default 1527). The
 * embedded access of this program keeps working while the server is down.
 */
public class AdminDerbyConnection {

    /**
     * Used when the system property derby.drda.portNumber is not set; both start and stop read the
     * property on each call, so they reach the same port only while it stays unchanged.
     */
    private static final int DEFAULT_PORT = 1527;

    /** Starts the server and waits until it answers; true if it does. */
    public boolean startDerby() {
        try {
            // Must run before the server boots Derby, since derby.system.home is only read at the
            // first boot.
            DalConnection.prepareSystemHome();
            NetworkServerControl server = server();
            server.start(null);
            // Up to 50 pings 200 ms apart, so about 10 seconds before giving up and returning
            // false.
            for (int i = 0; i < 50; i++) {
                try {
                    server.ping();
                    return true;
                } catch (Exception notYet) {
                    Thread.sleep(200);
                }
            }
            Logger.getInstance().error(this, "Derby network server does not answer");
        } catch (Exception e) {
            Logger.getInstance().error(this, "Derby network server could not be started", e);
        }
        return false;
    }

    /** Shuts the server down; false if that failed (e.g. it was not running). */
    public boolean stopDerby() {
        try {
            server().shutdown();
            return true;
        } catch (Exception e) {
            Logger.getInstance().warn(this, "Derby network server could not be stopped", e);
            return false;
        }
    }

    private static NetworkServerControl server() throws Exception {
        // Binds only the loopback address.
        return new NetworkServerControl(InetAddress.getByName("127.0.0.1"),
                Integer.getInteger("derby.drda.portNumber", DEFAULT_PORT));
    }
}
