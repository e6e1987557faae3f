/*
 * Passes startup operations (AIS login, database update, and reading or setting the partner
 * installation type) straight to the shared dalHandler. The login and the update also get this
 * machine's MAC from the inherited getMac().
 */
package com.cg.cgsw.domain.service;

import com.cg.cgsw.addon.dal.DalException;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPracticeShow;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EAis;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EInstallationTypePartner;
import com.cg.cgsw.domain.service.api.IStartupService;

import java.io.IOException;

public class StartupService extends Service implements IStartupService {

    @Override
    public boolean User_loginAis(final DtoPracticeShow practice, final DtoDoctorShow doctor, final EAis newSystemType)
            throws DalException {
        // The boolean result and any DalException come unchanged from the DAL login call.
        return dalHandler.UserDal_loginAis(practice, doctor, getMac(), newSystemType);
    }

    @Override
    public void updateDatabase() throws IOException, DalException {
        // IOException and DalException from the update propagate to the caller unhandled.
        dalHandler.DatabaseDal_update(getMac());
    }

    @Override
    public boolean SystemDal_setInstalltypePartner(final EAis newSystemType) {
        return dalHandler.SystemDal_setInstalltypePartner(newSystemType);
    }

    @Override
    public EInstallationTypePartner systemDal_getInstallationTypePartner() {
        return dalHandler.SystemDal_getInstalltypePartner();
    }
}
