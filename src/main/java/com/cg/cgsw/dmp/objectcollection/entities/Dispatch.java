/*
 * Carries one documentation module through dispatch. The identity and patient fields are set
 * before the check. The check fills in the file names, the status and the protocol records, and
 * messages for the user are collected per group. Lombok generates the accessors, and the two final
 * collections are filled in place rather than replaced.
 */
package com.cg.cgsw.dmp.objectcollection.entities;

import com.cg.cgsw.dmp.objectcollection.dto.DtoXPMProtocolRecord;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EXPMCheckedStatus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/** One documentation module selected for dispatch, with its check result. */
@Data
public class Dispatch {
    private String docId;
    private String caseNr;
    private String createDate;
    private String signatureDate;
    /** Patient name, last name first. */
    private String name;
    private String insuranceNumber;
    private String insuranceIk;
    private String medicalPersonId;
    private EDmpModuleType moduleType;
    private String exportFileName;
    private String protocolFileName;
    private EXPMCheckedStatus documentStatus;
    private boolean modified;
    private final List<DtoXPMProtocolRecord> recordCollection = new ArrayList<>();
    /** Messages for the user, by group. */
    private final Map<String, List<String>> errors = new LinkedHashMap<>();

    /** The name of the module's EDmpModule constant. */
    public String getModule() {
        // Goes from the module type to its module, so it throws NullPointerException while
        // moduleType is unset.
        return moduleType.getModule().name();
    }

    public void addErrors(String group, String message) {
        // Creates a group's list on its first message. The LinkedHashMap keeps the groups in the
        // order they were first used, and duplicate messages are kept.
        errors.computeIfAbsent(group, g -> new ArrayList<>()).add(message);
    }

    /** A filled example dispatch for trying out the dispatch steps. */
    public static Dispatch initDemo() {
        // Leaves the file names, records and errors empty and modified false.
        Dispatch dispatch = new Dispatch();
        dispatch.setDocId("1");
        dispatch.setCaseNr("123456");
        dispatch.setCreateDate("12.07.2002");
        dispatch.setSignatureDate("12.07.2002");
        dispatch.setName("Mustermann, Max");
        dispatch.setInsuranceNumber("A123456780");
        dispatch.setInsuranceIk("109999999");
        dispatch.setMedicalPersonId("1");
        dispatch.setModuleType(EDmpModuleType.AB_ED);
        dispatch.setDocumentStatus(EXPMCheckedStatus.STATE_UNKNOWN);
        return dispatch;
    }
}
