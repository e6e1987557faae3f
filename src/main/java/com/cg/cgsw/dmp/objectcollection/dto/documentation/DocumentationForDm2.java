package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Data;

/** Sections of the diabetes type 2 module. */
public final class DocumentationForDm2 {

    private DocumentationForDm2() {
    }

    @Data
    public static class DtoDocumentationAnamnesisDm2 {
        private String hba1c;
        private String hba1cUnit;
        private String egfr;
        private String injection;
        private boolean nephropathie;
        private boolean neuropathie;
        private boolean retinopathie;
    }

    @Data
    public static class DtoDocumentationRelevantDm2 {
        private String hypoglykaemie;
    }
}
