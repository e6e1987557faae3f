package com.cg.cgsw.dmp.objectcollection.dto.documentation;

/** Sections of the diabetes type 2 module; the same fields as those of type 1. */
public final class DocumentationForDm2 {

    private DocumentationForDm2() {
    }

    /**
     * Adds no fields or accessors; all of them come from the type 1 class.
     */
    public static class DtoDocumentationAnamnesisDm2 extends DocumentationForDm1.DtoDocumentationAnamnesisDm1 {
    }

    public static class DtoDocumentationRelevantDm2 extends DocumentationForDm1.DtoDocumentationRelevantDm1 {
    }
}
