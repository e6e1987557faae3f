/*
 * Plain Lombok data holder for the update registration form: practice, its login details, creation
 * date and program version text.
 */
package com.cg.cgsw.dmp.objectcollection.entities;

import com.cg.cgsw.dmp.objectcollection.dto.DtoGuiPracticeLogin;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPracticeShow;

import lombok.Data;

/** Data of the update registration form. */
@Data
public class UpdateRegistration {
    private DtoPracticeShow practice;
    private DtoGuiPracticeLogin allPracticeInfos;
    private String creationDate;
    private String dmpAssistVersion;
}
