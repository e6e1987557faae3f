package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** An activation code of the program. */
@Data
public class DtoActivationCode {
    private String activationCode;
}
