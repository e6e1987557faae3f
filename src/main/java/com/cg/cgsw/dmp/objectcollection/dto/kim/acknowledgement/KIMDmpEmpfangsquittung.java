package com.cg.cgsw.dmp.objectcollection.dto.kim.acknowledgement;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/** DMP receipt of the data acceptance point delivered by KIM (element dmp_empfangsquittung). */
@Data
@XmlRootElement(name = "dmp_empfangsquittung")
@XmlAccessorType(XmlAccessType.FIELD)
public class KIMDmpEmpfangsquittung {
    private KIMPaket paket;
    @XmlElement(name = "inhalt_ziparchiv")
    private KIMInhaltZiparchiv inhaltZiparchiv;
}
