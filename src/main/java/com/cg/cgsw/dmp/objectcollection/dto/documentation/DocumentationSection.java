package com.cg.cgsw.dmp.objectcollection.dto.documentation;

import lombok.Data;

/** A section of a documentation whose content is kept in the documentation XML only. */
@Data
public class DocumentationSection {
}
