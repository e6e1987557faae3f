/*
 * Forwards cost unit (insurance) reads and writes to the matching KbvDal calls of dalHandler, with
 * no logic of its own.
 */
package com.cg.cgsw.domain.service;

import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvInsuranceShow;
import com.cg.cgsw.domain.service.api.ICostunitSevice;

public class CostunitService extends Service implements ICostunitSevice {

	/**
	 * Creation is sent to KbvDal_updateIncurance; no separate create call is made here.
	 */
	@Override
	public boolean createIncurance(DtoKbvInsuranceShow incurance) {
		return dalHandler.KbvDal_updateIncurance(incurance);
	}

	@Override
	public DtoKbvInsuranceShow showIncurance(String insuranceNumber) {
		return dalHandler.KbvDal_showIncurance(insuranceNumber);
	}

	@Override
	public String[] getInsuranceGroupList() {
		return dalHandler.KbvDal_getCostGroupList();
	}

	@Override
	public boolean updateIncuranceResidence(String insuranceNumber, String residence) {
		return dalHandler.KbvDal_updateIncuranceResidence(insuranceNumber, residence);
	}
}
