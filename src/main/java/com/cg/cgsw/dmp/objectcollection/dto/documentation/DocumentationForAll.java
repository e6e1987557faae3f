/*
 * Groups two module-independent documentation sections as static nested Lombok beans inside a
 * holder class.
 */
package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Data;

/** Module-independent sections of a documentation. */
public final class DocumentationForAll {

    /**
     * Private, so the holder itself is never instantiated; only its nested classes are.
     */
    private DocumentationForAll() {
    }

    @Data
    public static class DtoDocumentationAnamnesisAll {
        /**
         * Every measured value here is kept as text.
         */
        private String weight;
        private String bloodSystolisch;
        private String bloodDiastolisch;
        private String serumKreatinin;
        private String serumKreatininUnit;
        private String smoker;
    }

    @Data
    public static class DtoDocumentationEnd {
        /** Signature date, dd.MM.yyyy. */
        private String documentationSignature;
    }
}
