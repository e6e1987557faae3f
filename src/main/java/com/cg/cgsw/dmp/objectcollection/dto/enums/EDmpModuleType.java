package com.cg.cgsw.dmp.objectcollection.dto.enums;

import java.io.File;
import java.io.FilenameFilter;

/**
 * One constant per documentation type of a module: ED first documentation, VD follow-up
 * documentation, PNP post-operative documentation (breast cancer). The file ending and the filter
 * are replaced from the XPM settings when the dispatch starts; the default filter accepts files
 * with the current file ending.
 */
public enum EDmpModuleType {
    DM1_ED(EDmpModule.DM1, "ED", ".EEDM1"),
    DM1_VD(EDmpModule.DM1, "VD", ".EVDM1"),
    DM2_ED(EDmpModule.DM2, "ED", ".EEDM2"),
    DM2_VD(EDmpModule.DM2, "VD", ".EVDM2"),
    KHK_ED(EDmpModule.KHK, "ED", ".EEKHK"),
    KHK_VD(EDmpModule.KHK, "VD", ".EVKHK"),
    AB_ED(EDmpModule.AB, "ED", ".EEAB"),
    AB_VD(EDmpModule.AB, "VD", ".EVAB"),
    COPD_ED(EDmpModule.COPD, "ED", ".EECOPD"),
    COPD_VD(EDmpModule.COPD, "VD", ".EVCOPD"),
    BK_ED(EDmpModule.BK, "ED", ".EEBK"),
    BK_PNP(EDmpModule.BK, "PNP", ".EPBK"),
    BK_VD(EDmpModule.BK, "VD", ".EVBK"),
    HI_ED(EDmpModule.HI, "ED", ".EEHI"),
    HI_VD(EDmpModule.HI, "VD", ".EVHI"),
    DE_ED(EDmpModule.DE, "ED", ".EEDE"),
    DE_VD(EDmpModule.DE, "VD", ".EVDE"),
    CR_ED(EDmpModule.CR, "ED", ".EECR"),
    CR_VD(EDmpModule.CR, "VD", ".EVCR"),
    OST_ED(EDmpModule.OST, "ED", ".EEOST"),
    OST_VD(EDmpModule.OST, "VD", ".EVOST"),
    RA_ED(EDmpModule.RA, "ED", ".EERA"),
    RA_VD(EDmpModule.RA, "VD", ".EVRA");

    private final EDmpModule module;
    private final String type;
    /**
     * Not final and held by a singleton constant, so setFileEnding changes the ending for every
     * user of the enum.
     */
    private String fileEnding;
    private FilenameFilter filter;

    EDmpModuleType(EDmpModule module, String type, String fileEnding) {
        this.module = module;
        this.type = type;
        this.fileEnding = fileEnding;
        // The lambda reads this.fileEnding on every call, so a later setFileEnding also changes
        // what the default filter accepts. Case is ignored: ".eedm1" matches ".EEDM1". A null
        // ending makes the filter throw when it runs.
        this.filter = (dir, name) -> new File(dir, name).isFile()
                && name.toLowerCase().endsWith(this.fileEnding.toLowerCase());
    }

    public EDmpModule getModule() {
        return module;
    }

    public String getType() {
        return type;
    }

    public String getFileEnding() {
        return fileEnding;
    }

    public void setFileEnding(String fileEnding) {
        this.fileEnding = fileEnding;
    }

    public FilenameFilter getFilter() {
        return filter;
    }

    /**
     * Replaces the default filter; after this, setFileEnding no longer changes what is accepted
     * unless the new filter reads the ending.
     */
    public void setFilter(FilenameFilter filter) {
        this.filter = filter;
    }
}
