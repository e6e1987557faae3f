package com.cg.cgsw.device.api;

import com.cg.cgsw.device.workstation.Computer;

/**
 * Information about this workstation.
 */
public interface IWorkstationManager {

    /**
     * The machine this program runs on; its MAC address scopes the workstation settings.
     */
    Computer getComputer();
}
