package com.cg.cgsw.communication.api;

/**
 * Reads the data carried by a licence number.
 */
public interface ILicenseManager {

    /** The LANR held in the licence number, or null if it holds none. */
    String parseLanr(String licenceNumber);
}
