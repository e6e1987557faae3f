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
     * newPractice picks insert over update; uploadLogo says whether the logo is stored too.
     */
    boolean PracticeDal_updatePractice(DtoPracticeShow dtoPracticeShow, boolean newPractice, boolean uploadLogo) throws DalException;

    /**
     * Lets callers reject a duplicate BSNR before saving.
     */
    boolean PracticeDal_BSNRAlreadyExists(String bsnr);

    String getBsnr();

    boolean isPractice(String bsnr);

    /**
     * Start state of today's documentation for the given AIS patient id.
     */
    DtoDocumentationStartState getPracticeToday(String aisId);

    DtoLicence getLicence();

    /**
     * Same new and upload flag pattern as the practice update, for the licence.
     */
    boolean updateLicence(DtoLicence licence, boolean newLicence, boolean uploadLicenceApp);

    boolean isLanrSaved(final String bsnr);

    /**
     * Resolves the KV name from a KV-Connect address; getKVName returns it for the current
     * practice.
     */
    String getKvName(String kvConnectAdress);

    DtoPatientTableHeader getPatientTableHeader();

    boolean updatePatientTableHeader(DtoPatientTableHeader patientTableHeader);

    String getKVName();

    File getSerialLetterMaster() throws IOException;

    boolean isKVConnectUsed();
}
