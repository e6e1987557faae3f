/*
 * Groups the diabetes type 1 anamnesis and relevant-events sections as static nested Lombok beans
 * inside a holder class.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Data;

/** Sections of the diabetes type 1 module. */
public final class DocumentationForDm1 {

    private DocumentationForDm1() {
    }

    /**
     * The diabetes type 2 section extends this class, so any field added here also appears in the
     * DM2 section.
     */
    @Data
    public static class DtoDocumentationAnamnesisDm1 {
        private String hba1c;
        private String hba1cUnit;
        private String egfr;
        private String injection;
        private boolean nephropathie;
        private boolean neuropathie;
        private boolean retinopathie;
    }

    @Data
    public static class DtoDocumentationRelevantDm1 {
        private String hypoglykaemie;
    }
}
