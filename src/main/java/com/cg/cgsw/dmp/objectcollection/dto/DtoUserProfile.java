package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** A user profile. */
@Data
public class DtoUserProfile {
    private String profileName;
}
