package com.cg.cgsw.kbvJarManagement;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.utilities.date.Quarter;

import java.util.Date;

/**
 * The installed KBV check-module (XPM) versions, <module>_<year>_<quarter>_<n>; a version is valid
 * from the begin of its quarter until the next version of its module begins. The versions of a
 * module are declared in ascending order (JarAssigner relies on it).
 */
public enum XpmVersion {
    /**
     * Constant names must start with the module name and "_", because getVersionNumber cuts
     * exactly that prefix.
     */
    DM1_2026_1_0(EDmpModule.DM1, 2026, 1, "5.1.0"),
    DM1_2026_2_0(EDmpModule.DM1, 2026, 2, "5.2.0"),
    DM2_2026_1_0(EDmpModule.DM2, 2026, 1, "6.1.0"),
    DM2_2026_2_0(EDmpModule.DM2, 2026, 2, "6.2.0"),
    KHK_2026_1_0(EDmpModule.KHK, 2026, 1, "5.1.0"),
    KHK_2026_2_0(EDmpModule.KHK, 2026, 2, "5.2.0"),
    AB_2026_1_0(EDmpModule.AB, 2026, 1, "5.1.0"),
    AB_2026_2_0(EDmpModule.AB, 2026, 2, "5.2.0"),
    COPD_2026_1_0(EDmpModule.COPD, 2026, 1, "5.1.0"),
    COPD_2026_2_0(EDmpModule.COPD, 2026, 2, "5.2.0"),
    BK_2026_1_0(EDmpModule.BK, 2026, 1, "4.1.0"),
    BK_2026_2_0(EDmpModule.BK, 2026, 2, "4.2.0"),
    HI_2026_1_0(EDmpModule.HI, 2026, 1, "3.1.0"),
    HI_2026_2_0(EDmpModule.HI, 2026, 2, "3.2.0"),
    DE_2026_1_0(EDmpModule.DE, 2026, 1, "2.1.0"),
    DE_2026_2_0(EDmpModule.DE, 2026, 2, "2.2.0"),
    CR_2026_1_0(EDmpModule.CR, 2026, 1, "2.1.0"),
    CR_2026_2_0(EDmpModule.CR, 2026, 2, "2.2.0"),
    OST_2026_1_0(EDmpModule.OST, 2026, 1, "2.1.0"),
    OST_2026_2_0(EDmpModule.OST, 2026, 2, "2.2.0"),
    RA_2026_1_0(EDmpModule.RA, 2026, 1, "2.1.0"),
    RA_2026_2_0(EDmpModule.RA, 2026, 2, "2.2.0");

    /** The ending a version's zip file name gets. */
    public interface FileNameEnding {
        String getFileNameEnding();
    }

    private final EDmpModule module;
    private final int year;
    private final int quarter;
    private final String xmlVersion;

    XpmVersion(EDmpModule module, int year, int quarter, String xmlVersion) {
        this.module = module;
        this.year = year;
        this.quarter = quarter;
        this.xmlVersion = xmlVersion;
    }

    public EDmpModule getModule() {
        return module;
    }

    public int getYear() {
        return year;
    }

    public int getQuarter() {
        return quarter;
    }

    /** The first day of the version's quarter. */
    public Date getBegin() {
        // quarter counts from 1 but Quarter.values() from 0, so quarter 2 reads index 1.
        return Quarter.values()[quarter - 1].getBegin(year);
    }

    /** The version of the documentation XML the module checks, e.g. "5.2.0". */
    public String getXmlVersion() {
        return xmlVersion;
    }

    public FileNameEnding getFileNameEnding() {
        // E.g. "5.2.0" gives "_520".
        return () -> "_" + xmlVersion.replace(".", "");
    }

    /** The module part of the jar name xpm-dmp-<module text>-<version number>.jar, e.g. "khk". */
    public String getModuleTextForJarFile() {
        // E.g. KHK gives "khk".
        return module.name().toLowerCase();
    }

    /** E.g. "2026.2.0" for KHK_2026_2_0. */
    public String getVersionNumber() {
        // Drops the module name and the underscore after it, so "KHK_2026_2_0" becomes "2026_2_0"
        // and then "2026.2.0".
        return name().substring(module.name().length() + 1).replace('_', '.');
    }
}
