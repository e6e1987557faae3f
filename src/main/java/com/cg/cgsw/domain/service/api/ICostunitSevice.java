/*
 * Service contract for insurance cost units: look up, create, list insurance groups and change
 * residence.
 */
package com.cg.cgsw.domain.service.api;

import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvInsuranceShow;

public interface ICostunitSevice
{
    DtoKbvInsuranceShow showIncurance(String insuranceNumber);

    boolean createIncurance(DtoKbvInsuranceShow insuranceShow);


    String[] getInsuranceGroupList();

    /**
     * Both arguments are IK numbers.
     */
    boolean updateIncuranceResidence(String CostunitIk,String residenceIk);
}
