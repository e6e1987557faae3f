package com.cg.cgsw.dmp.objectcollection.dto.kvConnect.acknowledgment;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import lombok.Data;

/** The package part of a receipt: error code ("0" or none = processed), its text, date received and file count. */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class Paket {
    @XmlElement(name = "anzahl_dateien")
    private String anzahlDateien;
    /** ISO 8601 */
    private String empfangsdatum;
    /**
     * Kept as text. Both "0" and a missing value mean the package was processed.
     */
    @XmlElement(name = "fehler")
    private String fehlerCode;
    private String fehlertext;
}
