/*
 * JAXB binding of a KV-Connect receipt; KIMDmpEmpfangsquittung binds the same element with KIM
 * subclasses of its parts.
 */
package com.cg.cgsw.dmp.objectcollection.dto.kvConnect.acknowledgment;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/** DMP receipt of the KV delivered by KV-Connect (element dmp_empfangsquittung). */
@Data
@XmlRootElement(name = "dmp_empfangsquittung")
@XmlAccessorType(XmlAccessType.FIELD)
public class DmpEmpfangsquittung {
    private Paket paket;
    /**
     * Needed because the XML name differs from the field name; paket matches its field name and
     * needs no annotation.
     */
    @XmlElement(name = "inhalt_ziparchiv")
    private InhaltZiparchiv inhaltZiparchiv;
}
