/*
 * Hands patient operations to the inherited dalHandler, mostly one call per method: searching,
 * loading, saving, merging, deleting and activating patients, insurance lookups, documentation
 * history and GDPR anonymization or pseudonymization. Only a few methods add logic of their own.
 * The GUI combo box data is cached in a static field shared by every instance. Print data for the
 * EWE form falls back to the system default printer. The IK/VKNR correction runs only in
 * standalone mode.
 */
package com.cg.cgsw.domain.service;

import com.cg.cgsw.addon.dal.DalException;
import com.cg.cgsw.addon.dal.PseudonymizationFunctions;
import com.cg.cgsw.device.printer.PrintManager;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationHistory;
import com.cg.cgsw.dmp.objectcollection.dto.DtoGuiInsuranceFund;
import com.cg.cgsw.dmp.objectcollection.dto.DtoGuiPatientData;
import com.cg.cgsw.dmp.objectcollection.dto.DtoInsuranceHistory;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientAfterJoin;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientForSearch;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientInactive;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPrintEWE;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSerialLetter;
import com.cg.cgsw.dmp.objectcollection.entities.Patient;
import com.cg.cgsw.dmp.objectcollection.entities.enums.EInvalid;
import com.cg.cgsw.domain.service.api.IPatientService;

import java.util.Collection;
import java.util.List;

import javax.print.PrintService;

public class PatientService extends Service implements IPatientService
{
	/**
	 * Static, so the first instance to load the combo box data fills it for all later instances;
	 * nothing in this class resets it.
	 */
	static DtoGuiPatientData dataforgui = null;

	public PatientService()
	{
		super();
	}

	@Override
	public Collection<DtoInsuranceHistory> getInsuranceHistory(String patientGuid) throws DalException
	{
		return dalHandler.IsurancyHistoryDal_getInsuranceHistory(patientGuid);
	}
	

	@Override
	public List<DtoPatientShow> searchViaSecondSearchCriteria(Patient patientFromBdt)
	{
		return dalHandler.PatientDal_searchViaSecondSearchCriteria(patientFromBdt);
	}

	@Override
	public DtoGuiPatientData detDataForPatientDataGui()
	{
		// Lazy load: the DAL is queried only while the cache is null, and afterwards the same
		// object is returned every time. Changes made by a caller are therefore seen by every
		// later caller.
		if (dataforgui == null)
		{
			dataforgui = dalHandler.GuiDal_comboBoxInformation();
		}
		return dataforgui;
	}

	@Override
	public String getNewPatientID()
	{
		return dalHandler.PatientDal_getNewPatientId();
	}

	@Override
	public boolean isNewAISId(String aisId)
	{
		return dalHandler.PatientDal_isNewAISId(aisId);
	}

	@Override
	public boolean savePatientData(DtoPatientShow patient, boolean create, boolean delete) throws DalException
	{
		return dalHandler.PatientDal_updatePatient(patient, create, delete);
	}

	@Override
	public boolean anonymizePatientDataForGDPR(DtoPatientShow dtoPatientShow, String bsnr)
	{
		// Shares the DAL method with pseudonymizePatientDataForGDPR below; the only difference is
		// the PseudonymizationType passed.
		return dalHandler.PseudonymizationFunctions_overwritePatientDataForGDPR(dtoPatientShow, bsnr, PseudonymizationFunctions.PseudonymizationType.ANONYMIZE);
	}

	@Override
	public boolean pseudonymizePatientDataForGDPR(DtoPatientShow dtoPatientShow, String bsnr)
	{
		return dalHandler.PseudonymizationFunctions_overwritePatientDataForGDPR(dtoPatientShow, bsnr, PseudonymizationFunctions.PseudonymizationType.PSEUDONYMIZE);
	}

	/**
	 * Overload that forwards ignoreDuplicate to the DAL; the three-argument form above calls a DAL
	 * overload without it.
	 */
	@Override
	public boolean savePatientData(DtoPatientShow patient, boolean ignoreDuplicate, boolean create, boolean delete) throws DalException
	{
		return dalHandler.PatientDal_updatePatient(patient, ignoreDuplicate, create, delete);
	}

	
	@Override
	public DtoPatientShow getPatientData(String patientId, boolean isAis)
	{
		return dalHandler.PatientDal_findPatient(patientId, isAis);
	}

	@Override
	public String[] getPatientIdHistoryByAisId(String patientIdAis, boolean useInternalPatientIdAis, String bsnr)
	{
		return dalHandler.PatientDal_getPatientIdHistoryByAisId(patientIdAis, useInternalPatientIdAis, bsnr);
	}

	@Override
	public DtoPatientShow showPatientData(String lastname, String firstname, String birthday, String ik, String insurancekey) throws DalException
	{		
		return dalHandler.PatientDal_findPatient(lastname, firstname, birthday, ik, insurancekey);
	}

	@Override
	public boolean addContactDataToPatient(DtoPatientShow dtoPatientShow)
	{
		return dalHandler.PatientDal_addContactDataToPatient(dtoPatientShow);
	}

	@Override
	public DtoPatientForSearch[] searchPatientFirstStep(String search)
	{
		return dalHandler.PatientDal_searchPatient(search);
	}
	@Override
	public DtoPatientForSearch[] searchPatientByPatientId(String search)
	{
		return dalHandler.PatientDal_searchPatientByPatId(search);		
	}

	/**
	 * Returns nothing, so whatever the DAL does for the second search step reaches the caller only
	 * through the DtoPatientForSearch passed in, normally one taken from searchPatientFirstStep.
	 */
	@Override
	public void seachPatientSecondStep(DtoPatientForSearch dtoPatientSearch)
	{
		dalHandler.PatientDal_searchPatientMakeComplete(dtoPatientSearch);
	}

	@Override
	public String getInsuranceName(String iknumber)
	{
		return dalHandler.GuiDal_insuranceFundName(iknumber);
	}

	@Override
	public String getVKNR(String iknumber)
	{
		return dalHandler.GuiDal_insuranceFundVknr(iknumber);
	}

	@Override
	public DtoGuiInsuranceFund[] getInsuranceNameList(String search)
	{
		return dalHandler.GuiDal_insuranceFundNameList(search);
	}

	@Override
	public DtoPatientInactive[] getPatientsInactive()
	{
		// The boolean selects the list: false here for inactive patients and true in
		// getPatientsActive. Both lists use the DtoPatientInactive type.
		return dalHandler.PatientDal_allPatientList(false);
	}

	@Override
	public DtoPatientInactive[] getPatientsActive()
	{
		return dalHandler.PatientDal_allPatientList(true);
	}

	@Override
	public boolean setPatientsState(String id, String reason, EInvalid validState)
	{
		// The DAL takes validState before reason, the reverse of this method's parameter order.
		return dalHandler.PatientDal_togglePatientValidity(id, validState, reason);
	}

	@Override
	public DtoPrintEWE getDataForEwe(String patientnumber) throws DalException
	{
		// getMac() from the base class identifies this workstation for the DAL lookup. A null DTO
		// from the DAL is returned unchanged.
		DtoPrintEWE dto = dalHandler.PatientDal_printEwe(getMac(), patientnumber);
		// Only an empty stored printer triggers the fallback; a non-empty one is kept as it is.
		if (dto != null && dto.getDefaultPrinter().isEmpty())
		{
			PrintService s = new PrintManager().getDefaultPrinter();
			if (s != null)
			{
				dto.setDefaultPrinter(new PrintManager().getDefaultPrinter().getName());
			}
			else
			{
				// Without any system default printer, null is returned rather than a DTO with no
				// printer name, so callers must treat null as "cannot print".
				dto = null;
			}
		}
		return dto;
	}

	@Override
	public DtoSerialLetter getDataForLetter(String patientnumber, String docid)
	{
		return dalHandler.PatientDal_printSerialLetter(patientnumber, docid);
	}

	@Override
	public int checkKvk(String ikNumber, String insuranceKind)
	{
		return dalHandler.KbvDal_checkKvk(ikNumber, insuranceKind);
	}

	@Override
	public DtoPatientForSearch[] searchPatientForRecall(String recallDate)
	{
		return dalHandler.PatientDal_searchRecall(recallDate);
	}

	@Override
	public DtoDocumentationHistory getPatientHistory(String patientNumber)
	{
		return dalHandler.DocumentationDal_getDocumentationHistory(patientNumber);
	}

	@Override
	public DtoDocumentationHistory getPatientHistoryWithBSNR(String patientNumber, String bsnr)
	{
		return dalHandler.DocumentationDal_getDocumentationHistoryWithBSNR(patientNumber, bsnr);
	}
	
	@Override
	public DtoPatientAfterJoin joinExistPatient(String id1, String id2) throws DalException
	{
		return dalHandler.PatientDal_joinToExistingPatient(id1, id2);
	}

	@Override
	public DtoPatientAfterJoin joinNewPatient(String id1, DtoPatientShow newPatient) throws DalException
	{
		return dalHandler.PatientDal_joinToNewPatient(id1, newPatient);
	}

	@Override
	public DtoPatientShow[] searchPatientForJoin(String search)
	{
		return dalHandler.PatientDal_searchPatientJoin(search);
	}

	@Override
	public boolean patientRemove(String patid)
	{
		return dalHandler.PatientDal_deletePatient(patid);
	}

	@Override
	public DtoPatientShow getPatientByUUID(String patientUUID)
	{
		return dalHandler.PatientDal_getPatientFromUUID(patientUUID);
	}
	
	@Override
	public DtoPatientShow getPatientByUUIDAndBsnr(String patientUUID, String bsnr)
	{
		return dalHandler.PatientDal_getPatientFromUUIDAndBsnr(patientUUID, bsnr);
	}

	@Override
	public String suggestNewAisPatientId()
	{
		return dalHandler.PatientDal_suggestNewAisPatientId();
	}
	
	// Only corrects the data in standalone mode
	@Override
	@Deprecated		
	public boolean correctIkAndVkNr(DtoPatientShow dtoPatientShow)
	{		
		if (dalHandler.SystemDal_isStandalone()) {
			return dalHandler.KbvDal_correctIkAndVkNr(dtoPatientShow);		
		}
		// Outside standalone mode the result is false, which the caller cannot tell apart from a
		// failed correction in the DAL.
		return false;
	}
}
