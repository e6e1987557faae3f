package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** Choice lists of the patient form. */
@Data
public class DtoGuiPatientData {
    /** "01 - KV Schleswig-Holstein", ... for the WOP choice. */
    private String[] kvAreas = new String[0];
}
