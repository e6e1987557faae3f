package com.cg.cgsw.domain.service.api;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorList;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;

import java.util.Collection;

/**
 * Doctor (medical person) data and lookups.
 */
public interface IMedicalPersonService {
    /**
     * create picks insert over update; delete removes the doctor instead.
     */
    boolean saveDoctorData(DtoDoctorShow doctorShow, boolean create, boolean delete);

    /**
     * Looks up by primary key; showDoctorDataByGuid looks up by guid.
     */
    DtoDoctorShow showDoctorData(String pk);

    DtoDoctorShow showDoctorDataByGuid(final String doctorGuid);

    Collection<DtoDoctorList> getListMedicalPerson();

    String[] getDoctorNameList();

    /**
     * Needs both the patient id and the DMP module number to find the last doctor.
     */
    String[] getLastDoctor(String patientId, int dmpModul);
}
