package com.cg.cgsw.communication.cgmAssist;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EAis;

import java.io.File;

/**
 * Which practice system hosts the program. With DataVital, KIM dispatches are exchanged as files in the BDT
 * exchange directory: requests in KIM/Ausgang, results in KIM/Ergebnis.
 */
public final class DataVitalHandlerForAssist {

    static final String KIM_REQUESTS = "KIM" + File.separator + "Ausgang";
    static final String KIM_RESULTS = "KIM" + File.separator + "Ergebnis";

    /**
     * Both fields are volatile so the poller thread sees values set from another thread. They are
     * set and read independently of each other.
     */
    private static volatile EAis ais;
    private static volatile String bdtPath;

    private DataVitalHandlerForAssist() {
    }

    public static boolean isDataVital() {
        return ais == EAis.DATA_VITAL;
    }

    public static void setAis(EAis ais) {
        DataVitalHandlerForAssist.ais = ais;
    }

    public static void setBdtPath(String bdtPath) {
        DataVitalHandlerForAssist.bdtPath = bdtPath;
    }

    /** A folder of the BDT exchange directory. */
    static File getExchangeFolder(String name) {
        // The path is read once into a local, so the check and the use see the same value even if
        // it is set again meanwhile.
        String path = bdtPath;
        if (path == null || path.isEmpty()) {
            throw new IllegalStateException("Das BDT-Austauschverzeichnis ist nicht gesetzt.");
        }
        return new File(path, name);
    }
}
