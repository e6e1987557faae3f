package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

/** Start parameters from the practice system; the session values are shared by the whole program. */
@Data
public class DtoStartParameter {
    @Getter
    @Setter
    private static volatile String sessionBSNR;
    @Getter
    @Setter
    private static volatile String hostIdAis;
    @Getter
    @Setter
    private static volatile boolean debugMode;
    @Getter
    @Setter
    private static volatile boolean kvConnectTestMode;

    private String directory;
    private String exportBdt;
    private String importBdt;
    private String documentId;
    private String patientIdAis;
}
