/*
 * Plain Lombok data holder for a doctor; the LANR list starts empty instead of null, so entries
 * can be added right away.
 */
package com.cg.cgsw.dmp.objectcollection.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/** A doctor (medical person) of the practice. */
@Data
public class DtoDoctorShow {
    private String id;
    private String guid;
    private String title;
    private String firstname;
    private String lastname;
    private List<String> lanrs = new ArrayList<>();
    private String kvConnectUser;
}
