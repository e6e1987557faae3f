package com.cg.cgsw.domain.service.api;

import com.cg.cgsw.addon.dal.DalException;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPracticeShow;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EAis;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EInstallationTypePartner;

import java.io.IOException;

/**
 * Startup tasks: AIS login, database update and installation partner type.
 */
public interface IStartupService {
    /**
     * Writes the login data to the database.
     *
     * @param practiceShow Practice login data
     *
     * @param doctor Doctor login data
     */
    boolean User_loginAis(DtoPracticeShow practiceShow, DtoDoctorShow doctor, EAis aisTyp) throws DalException;

    String getMac();

    /**
     * Database update may fail through reflection access, IO or the data layer.
     */
    void updateDatabase() throws IllegalAccessException, IOException, DalException;

    /**
     * Stores the installation partner from the AIS type; systemDal_getInstallationTypePartner
     * reads it back.
     */
    boolean SystemDal_setInstalltypePartner(EAis aistype);

    EInstallationTypePartner systemDal_getInstallationTypePartner();

}
