package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** A data acceptance point (Datenannahmestelle) with its addresses and contact data. */
@Data
public class DtoKbvSddaShow {
    private String id;
    private String name;
    private String ikNumber;
    private String longName;
    private String email;
    /** Address for dispatch by e-mail. */
    private String emailOrga;
    /** Address for dispatch by KV-Connect. */
    private String kvConnect;
    private String kimEmail;
    /**
     * Prefix and number are separate fields and must be joined to show the full number.
     */
    private String contactPhonePrefix;
    private String contactPhone;
}
