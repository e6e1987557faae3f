package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** A user account that exists more than once. */
@Data
public class DtoUserDuplicate {
    private int idUserList;
    private String username;
}
