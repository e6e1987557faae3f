package com.cg.cgsw.dmp.objectcollection.dto.kim.acknowledgement;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;

import lombok.Data;

/** One received documentation file. */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class KIMDmpBogen {
    private String dateiname;
}
