package com.cg.cgsw.domain.service.api;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorList;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;

import java.util.Collection;

/**
 * Doctor (medical person) data and lookups.
 */
public interface IMedicalPersonService {
    /**
     * newDoctor picks insert over update; uploadFile says whether an attached file is stored too.
     */
    boolean saveDoctorData(DtoDoctorShow doctorShow, boolean newDoctor, boolean uploadFile);

    /**
     * Looks up by primary key; showDoctorDataByGuid looks up by guid.
     */
    DtoDoctorShow showDoctorData(String pk);

    DtoDoctorShow showDoctorDataByGuid(final String doctorGuid);

    Collection<DtoDoctorList> getListMedicalPerson();

    String[] getDoctorNameList();

    /**
     * Needs both the AIS id and the numeric patient id to find the last doctors.
     */
    String[] getLastDoctor(String aisId, int patientId);
}
