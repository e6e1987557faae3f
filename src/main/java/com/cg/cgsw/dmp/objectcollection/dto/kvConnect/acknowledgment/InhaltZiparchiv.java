/*
 * Lists the documentation files that a receipt reports for a received zip archive, bound by JAXB
 * through its fields.
 */
package com.cg.cgsw.dmp.objectcollection.dto.kvConnect.acknowledgment;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

import lombok.Data;

/** The documentations of the received zip archive. */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class InhaltZiparchiv {
    /**
     * Starts out empty, so a receipt without dmpbogen elements gives an empty list rather than
     * null.
     */
    private List<Dmpbogen> dmpbogen = new ArrayList<>();
}
