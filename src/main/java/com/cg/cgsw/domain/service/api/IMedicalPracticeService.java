package com.cg.cgsw.domain.service.api;

import com.cg.cgsw.addon.dal.DalException;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationStartState;
import com.cg.cgsw.dmp.objectcollection.dto.DtoGuiPracticeKv;
import com.cg.cgsw.dmp.objectcollection.dto.DtoLicence;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientTableHeader;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPracticeShow;

import java.io.File;
import java.io.IOException;

/**
 * Practice data, licence, KV details and table header settings.
 */
public interface IMedicalPracticeService {
    String[] getPracticeList();

    DtoPracticeShow getDtoPracticeShow();

    DtoGuiPracticeKv getPracticeData();

    /**
     * actionCreate picks insert over update; actionDelete removes the practice instead.
     */
    boolean PracticeDal_updatePractice(DtoPracticeShow dtoPracticeShow, boolean actionCreate, boolean actionDelete) throws DalException;

    /**
     * Lets callers reject a duplicate BSNR before saving.
     */
    boolean PracticeDal_BSNRAlreadyExists(String bsnr);

    String getBsnr();

    boolean isPractice(String bsnr);

    /**
     * Start state of the documentations for the given day.
     */
    DtoDocumentationStartState getPracticeToday(String today);

    DtoLicence getLicence();

    /**
     * Same new and upload flag pattern as the practice update, for the licence.
     */
    boolean updateLicence(DtoLicence licence, boolean newLicence, boolean uploadLicenceApp);

    boolean isLanrSaved(final String lanr);

    /**
     * Resolves the KV name from a KV number; getKVName returns it for the current
     * practice.
     */
    String getKvName(String number);

    DtoPatientTableHeader getPatientTableHeader();

    boolean updatePatientTableHeader(DtoPatientTableHeader patientTableHeader);

    String getKVName();

    File getSerialLetterMaster() throws IOException;

    boolean isKVConnectUsed();
}
