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
     * newDataPoint adds the assignment and removeDataPoint removes it; with neither flag it is
     * updated.
     */
    boolean saveDatapoint(DtoKbvSddaPractice sddaPractice, boolean newDataPoint, boolean removeDataPoint);
    String getDataacceptanceName(String dataacceptanceId);
    DtoKbvSddaShow showAssignedDataacceptance(String kvOrgid);
    boolean updateDataPoint(DtoKbvSddaShow sddaShow);
    /**
     * Returns an int rather than a boolean, so callers get a numeric result from the creation.
     */
    int createSdda(DtoKbvSddaShow sddaShow);
    /**
     * Takes the same create and delete flags as saveDatapoint and must be given them consistently.
     */
    boolean updateSddaConnection(DtoKbvSddaPractice sddaPractice, boolean actionCreate, boolean actionDelete);
    String getKimEmailForDataacceptance(DtoKbvSddaPractice sddaPractice);
    String getIncuranceGroup(String ikNumber);
    boolean checkInsuranceKvArea(String ikNumber);
}
