/*
 * Result codes of the GDPR operations, each carrying a numeric value from 0 for OK to 35.
 */
package com.cg.cgsw.domain.gdpr;

public enum GDPRErrorCodes {
    OK(0), PARAMETER_MISSING(30), PATIENT_NOT_FOUND(31), LANR_NOT_FOUND(32), CANNOT_WRITE_TO_FOLDER(33), USER_CANCEL(34), OTHER_ERROR(35);

    public final int value;

    GDPRErrorCodes(int value) {
        this.value = value;
    }
}
