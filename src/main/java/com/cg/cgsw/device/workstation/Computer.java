package com.cg.cgsw.device.workstation;

/**
 * This workstation.
 */
public class Computer {

    private final String macAdress;

    /**
     * Package-private, so only the workstation package creates instances.
     */
    Computer(String macAdress) {
        this.macAdress = macAdress;
    }

    /** @return the MAC address as "00-1A-2B-3C-4D-5E", "" if the machine has none */
    public String getMacAdress() {
        return macAdress;
    }
}
