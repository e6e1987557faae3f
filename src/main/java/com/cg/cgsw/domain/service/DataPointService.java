/*
 * Forwards Sdda data point reads and writes to the matching KbvDal calls of dalHandler without
 * adding logic. Return values, including any null, are those of the DAL. Several methods here
 * share one DAL call, so they differ only in name and in how callers use them.
 */
package com.cg.cgsw.domain.service;

import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaList;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaPractice;
import com.cg.cgsw.dmp.objectcollection.dto.DtoKbvSddaShow;
import com.cg.cgsw.domain.service.api.IDatapointService;

import java.util.Collection;

public class DataPointService extends Service implements IDatapointService{

	@Override
	public DtoKbvSddaList[] getSddaList() {
		return dalHandler.KbvDal_getSddaList();
	}	
	
	/**
	 * Same data as getSddaList, but returned as a collection through a separate DAL call.
	 */
	@Override
	public Collection<DtoKbvSddaList> getSddaListByKv(){
		return dalHandler.KbvDal_getSddaListCollection();
	}

	/**
	 * getAllDatapointByKv and getAllDatapoint call the same DAL method and return the same name
	 * list; no KV filter is applied here.
	 */
	@Override
	public String[] getAllDatapointByKv(){
		return dalHandler.KbvDal_getSddaNameList();
	}
	
	@Override
	public String[] getAllDatapoint(){
		return dalHandler.KbvDal_getSddaNameList();
	}
	
	/**
	 * Makes the same DAL call as updateSddaConnection. The two flags are passed through unchanged
	 * as that call's create and delete flags.
	 */
	@Override
	public boolean saveDatapoint(DtoKbvSddaPractice dtoDataPoint, boolean newDataPoint, boolean removeDataPoint){
		return dalHandler.KbvDal_updateSddaConnection(dtoDataPoint, newDataPoint, removeDataPoint);		
	}
	
	@Override
	public Collection<DtoKbvSddaList> getAllDatapointByPractice(){
		return dalHandler.KbvDal_getSddaConnectedList();
	}

	@Override
	public boolean setOrganizationUseKvConnect() {
		return dalHandler.KbvDal_setOrganizationUseKvConnect();
	}
	
	@Override
	public String getIncuranceGroup(String ikNumber) {
		return dalHandler.KbvDal_getIncuranceGroup(ikNumber);
	}
	
	@Override
	public DtoKbvSddaShow showAssignedDataacceptance(String kvOrgid) {
		return dalHandler.KbvDal_showAssignedDataacceptance(kvOrgid);
	}
	
	@Override
	public String getDataacceptanceName(String dataacceptanceId) {
		return dalHandler.KbvDal_getDataacceptanceName(dataacceptanceId);
	}

	@Override
	public int createSdda(DtoKbvSddaShow dtoKbvSddaShow) {
		return dalHandler.KbvDal_createSdda(dtoKbvSddaShow);
	}
	
	@Override
	public boolean updateDataPoint(DtoKbvSddaShow dtoKbvSddaShow) {
		return dalHandler.KbvDal_updateSdda(dtoKbvSddaShow);
	}
	
	@Override
	public boolean updateSddaConnection(DtoKbvSddaPractice dtoKbvSddaPractice,
			boolean actionCreate, boolean actionDelete) {
		return dalHandler.KbvDal_updateSddaConnection(dtoKbvSddaPractice, actionCreate, actionDelete);
	}
	
	@Override
	public String getKimEmailForDataacceptance(DtoKbvSddaPractice dtoKbvSddaPractice) {
		return dalHandler.KbvDal_getKimEmailForDataacceptance(dtoKbvSddaPractice);
	}
	
	@Override
	public boolean checkInsuranceKvArea(String IkNumber) {
		return dalHandler.KbvDal_checkIncuranceKvArea(IkNumber);
	}
}
