/*
 * Reads the workstation's MAC address once and returns the same Computer on every call; the nested
 * holder defers the network scan until getComputer first runs, and JVM class initialisation runs
 * it only once even with concurrent callers.
 */
package com.cg.cgsw.device.workstation;

import com.cg.cgsw.device.api.IWorkstationManager;
import com.cg.cgsw.utilities.logger.Logger;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Finds this workstation's MAC address, which scopes the per-workstation settings.
 */
public class WorkstationManager implements IWorkstationManager {

    /** Read once, when first asked for. */
    private static final class Holder {
        static final Computer COMPUTER = new Computer(readMacAdress());
    }

    @Override
    public Computer getComputer() {
        return Holder.COMPUTER;
    }

    /** @return the address of the physical interface with the lowest index, "" if there is none */
    private static String readMacAdress() {
        try {
            // Sorting by index makes the pick independent of the system's listing order.
            List<NetworkInterface> interfaces = NetworkInterface.networkInterfaces()
                    .sorted(Comparator.comparingInt(NetworkInterface::getIndex)).collect(Collectors.toList());
            for (NetworkInterface networkInterface : interfaces) {
                byte[] mac = networkInterface.isLoopback() || networkInterface.isVirtual() ? null
                        : networkInterface.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    StringBuilder text = new StringBuilder();
                    for (byte b : mac) {
                        // Each byte gives two upper-case hex digits joined by dashes; a negative
                        // byte such as -1 prints as FF.
                        text.append(text.length() > 0 ? "-" : "").append(String.format("%02X", b));
                    }
                    return text.toString();
                }
            }
        } catch (SocketException e) {
            Logger.getInstance().warn(WorkstationManager.class, "No network interface readable", e);
        }
        // When no interface qualifies or the list cannot be read, the result is the empty string,
        // which the holder then keeps for the JVM's lifetime.
        return "";
    }
}
