package com.cg.cgsw.dmp.objectcollection.dto.kim.acknowledgement;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import lombok.Data;

/** The package part of a KIM receipt. */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class KIMPaket {
    @XmlElement(name = "anzahl_dateien")
    private String anzahlDateien;
}
