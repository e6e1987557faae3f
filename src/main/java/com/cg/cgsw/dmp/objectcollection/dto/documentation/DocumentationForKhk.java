package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Data;

/** Sections of the coronary heart disease module. */
public final class DocumentationForKhk {

    private DocumentationForKhk() {
    }

    @Data
    public static class DtoDocumentationAnamnesisKhk {
        private String ldl;
        private String ldlUnit;
    }
}
