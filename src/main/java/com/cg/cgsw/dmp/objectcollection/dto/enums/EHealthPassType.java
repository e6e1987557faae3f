package com.cg.cgsw.dmp.objectcollection.dto.enums;

/** The pages of a health pass: the yearly page and one page per quarter. */
public enum EHealthPassType {
    GENERAL,
    QUARTER_1,
    QUARTER_2,
    QUARTER_3,
    QUARTER_4;

    /** The page of quarter 1 to 4, or null for another number. */
    public static EHealthPassType getPassType(int quarter) {
        // GENERAL sits at index 0, so values()[q] is QUARTER_q. Keep the declaration order.
        return quarter >= 1 && quarter <= 4 ? values()[quarter] : null;
    }
}
