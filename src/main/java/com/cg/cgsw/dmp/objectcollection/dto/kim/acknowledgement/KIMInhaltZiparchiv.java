/*
 * JAXB binding of the inhalt_ziparchiv element of a KIM receipt, read through its fields.
 */
package com.cg.cgsw.dmp.objectcollection.dto.kim.acknowledgement;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

import lombok.Data;

/** The documentations of the received zip archive. */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class KIMInhaltZiparchiv {
    /**
     * Starts empty, so an archive without entries yields an empty list.
     */
    private List<KIMDmpBogen> dmpbogen = new ArrayList<>();
}
