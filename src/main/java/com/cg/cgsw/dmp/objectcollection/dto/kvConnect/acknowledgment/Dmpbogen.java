/*
 * JAXB-bound entry of a receipt's archive content, holding the file name of one received
 * documentation file.
 */
package com.cg.cgsw.dmp.objectcollection.dto.kvConnect.acknowledgment;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

import lombok.Data;

/** One received documentation file. */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class Dmpbogen {
    private String dateiname;
}
