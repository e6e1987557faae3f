package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** A user of the program. */
@Data
public class DtoUserShow {
    private String username;
    /** Only set to change it; never read back. */
    private String password;
    private String firstname;
    private String lastname;
}
