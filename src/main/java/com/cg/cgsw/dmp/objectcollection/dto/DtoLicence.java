package com.cg.cgsw.dmp.objectcollection.dto;

import lombok.Data;

/** The licence of a practice; validity "" or "unbegrenzt" never expires, key "Demo" is not checked. */
@Data
public class DtoLicence {
    private String bsnr;
    private String lanr;
    private String licencenumber;
    private String licenceholder;
    private String licencekey;
    private String licencestate;
    private String validityupto;
    /**
     * Set from outside; this class never derives it from validityupto.
     */
    private boolean expired;
}
