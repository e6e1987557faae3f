package com.cg.cgsw.dmp.objectcollection.dto.enums;

/**
 * The DMP modules. The number is the KBV DMP identifier (01 diabetes type 2 ... 11 osteoporosis);
 * GENERAL (module-independent part) and MULTI (multimorbid form) carry 0, which stands for "no module".
 */
public enum EDmpModule {
    /**
     * GENERAL and MULTI both carry 0, so the number alone does not identify a module.
     */
    GENERAL(0, "Allgemein"),
    DM2(1, "Diabetes mellitus Typ 2"),
    BK(2, "Brustkrebs"),
    KHK(3, "KHK"),
    DM1(4, "Diabetes mellitus Typ 1"),
    AB(5, "Asthma bronchiale"),
    COPD(6, "COPD"),
    HI(7, "Herzinsuffizienz"),
    DE(8, "Depression"),
    CR(9, "Chronischer Rückenschmerz"),
    RA(10, "Rheumatoide Arthritis"),
    OST(11, "Osteoporose"),
    MULTI(0, "Multimorbid");

    private final int moduleNumber;
    private final String description;

    EDmpModule(int moduleNumber, String description) {
        this.moduleNumber = moduleNumber;
        this.description = description;
    }

    public int getModuleNumber() {
        return moduleNumber;
    }

    public String getDescription() {
        return description;
    }

    /** The module with this number, or null for 0 and unknown numbers. */
    public static EDmpModule getEnumBasedOnModulNr(int moduleNumber) {
        for (EDmpModule module : values()) {
            // Checking the argument for 0 means GENERAL and MULTI, which both carry 0, are never
            // returned.
            if (moduleNumber != 0 && module.moduleNumber == moduleNumber) {
                return module;
            }
        }
        return null;
    }
}
