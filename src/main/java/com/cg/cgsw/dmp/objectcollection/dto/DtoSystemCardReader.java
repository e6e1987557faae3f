package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** The card reader setting of a workstation. */
@Data
public class DtoSystemCardReader {
    private String macAddress;
    private String cardReaderName;
}
