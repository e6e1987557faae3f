package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** The practices offered at login, one display text each. */
@Data
public class DtoGuiPracticeLogin {
    /**
     * Empty by default, so callers can iterate without a null check.
     */
    private String[] practice = new String[0];
}
