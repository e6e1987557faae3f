package com.cg.cgsw.communication.license;

import com.cg.cgsw.communication.api.ILicenseManager;

/**
 * Reads the data carried by a licence number. Rule: a licence number begins with the 9-digit LANR
 * (lifelong doctor number) of the licence holder; what follows it is not read here.
 */
public class LicenseManager implements ILicenseManager {

    private static final int LANR_LENGTH = 9;

    /** The first nine characters if they are all digits (surrounding blanks ignored), else null. */
    @Override
    public String parseLanr(String licenceNumber) {
        if (licenceNumber == null) {
            return null;
        }
        String number = licenceNumber.trim();
        if (number.length() < LANR_LENGTH) {
            return null;
        }
        // Example: " 123456789ABC " gives 123456789, while "12345678X" gives null.
        String lanr = number.substring(0, LANR_LENGTH);
        // Only ASCII digits count, so other Unicode digits give null.
        return lanr.chars().allMatch(c -> c >= '0' && c <= '9') ? lanr : null;
    }
}
