package com.cg.cgsw.domain.service.api;

import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaList;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaPractice;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaShow;

import java.util.Collection;

/**
 * Data acceptance points (SDDA) and how practices are assigned to them.
 */
public interface IDatapointService
{
    DtoKbvSddaList[] getSddaList();
    Collection<DtoKbvSddaList> getSddaListByKv();
    String[] getAllDatapoint();
    String[] getAllDatapointByKv();
    Collection<DtoKbvSddaList> getAllDatapointByPractice();
    boolean setOrganizationUseKvConnect();
    /**
     * The two flags tell the implementation whether the practice and the SDDA record are new, so
     * it can insert rather than update.
     */
    boolean saveDatapoint(DtoKbvSddaPractice sddaPractice, boolean practiceNew, boolean sddaNew);
    String getDataacceptanceName(String guid);
    DtoKbvSddaShow showAssignedDataacceptance(String guid);
    boolean updateDataPoint(DtoKbvSddaShow sddaShow);
    /**
     * Returns an int rather than a boolean, so callers get a numeric result from the creation.
     */
    int createSdda(DtoKbvSddaShow sddaShow);
    /**
     * Takes the same new-record flags as saveDatapoint and must be given them consistently.
     */
    boolean updateSddaConnection(DtoKbvSddaPractice sddaPractice, boolean practiceNew, boolean sddaNew);
    String getKimEmailForDataacceptance(DtoKbvSddaPractice sddaPractice);
    String getIncuranceGroup(String name);
    boolean checkInsuranceKvArea(String name);
}
