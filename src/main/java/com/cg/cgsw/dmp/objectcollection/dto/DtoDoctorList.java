package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** A row of the doctor list. */
@Data
public class DtoDoctorList {
    private String id;
    /** Title, first and last name. */
    private String name;
    /** LANRs, comma separated. */
    private String lanrs;
}
