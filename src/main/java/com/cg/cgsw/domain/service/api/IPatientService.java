package com.cg.cgsw.domain.service.api;

import com.cg.cgsw.addon.dal.DalException;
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

import java.util.Collection;
import java.util.List;

/**
 * Patient data, search, merging, GDPR handling and insurance lookups.
 */
public interface IPatientService
{
    DtoGuiPatientData detDataForPatientDataGui();

    /**
     * isAis tells the lookup that patientId is the AIS patient id.
     */
    DtoPatientShow getPatientData(String patientId, boolean isAis);

    /**
     * useInternalPatientIdAis says whether patientIdAis is the internal AIS patient id.
     */
    String[] getPatientIdHistoryByAisId(String patientIdAis, boolean useInternalPatientIdAis, String bsnr);

    DtoPatientShow showPatientData(String lastname, String firstname, String birthday, String ik, String insurancekey)
	    throws DalException;

    boolean addContactDataToPatient(DtoPatientShow patientData);

    /**
     * First step of a two-step search; seachPatientSecondStep fills in the chosen result.
     */
    DtoPatientForSearch[] searchPatientFirstStep(String searchParam);

    DtoPatientForSearch[] searchPatientByPatientId(String searchParam);

    void seachPatientSecondStep(DtoPatientForSearch currentPatient);

    /**
     * This overload leaves out ignoreDuplicate; the other one lets callers save a patient although one
     * with the same names and birthday exists.
     */
    boolean savePatientData(DtoPatientShow patientData, boolean create, boolean delete)
	    throws DalException;

    /**
     * Anonymizing and pseudonymizing each take the BSNR that is passed on with the patient.
     */
    boolean anonymizePatientDataForGDPR(DtoPatientShow patientData, String bsnr);
    
    boolean pseudonymizePatientDataForGDPR(DtoPatientShow patient, String bsnr);

    boolean savePatientData(DtoPatientShow patientData, boolean ignoreDuplicate, boolean create,
	    boolean delete) throws DalException;

    String getNewPatientID();

    /**
     * @param ik
     * @return the insurance name for a given insurance IK. Returns empty string, if
     *         it can't find such an Ik in the DB.
     */
    String getInsuranceName(String ik);

    /**
     * Insurance names matching the mask.
     */
    DtoGuiInsuranceFund[] getInsuranceNameList(String mask);

    String getVKNR(String ik);

    DtoPatientInactive[] getPatientsInactive();

    DtoPatientInactive[] getPatientsActive();

    /**
     * Sets a patient's state with the reason for it.
     */
    boolean setPatientsState(String id, String reason, EInvalid state);

    DtoPrintEWE getDataForEwe(String patientnumber) throws DalException;

    DtoSerialLetter getDataForLetter(String patientnumber, String docid);

    /**
     * Returns an int result for a card check on an IK number and insurance kind.
     */
    int checkKvk(String ikNumber, String insuranceKind);

    DtoPatientForSearch[] searchPatientForRecall(String recallDate);

    /**
     * @param patientNumber
     * @return created DtoDocumentationHistorie or null if doctor or patient not found in database.
     */
    DtoDocumentationHistory getPatientHistory(String patientNumber);

    /**
     * Like getPatientHistory, limited to the given BSNR.
     */
    DtoDocumentationHistory getPatientHistoryWithBSNR(String patientNumber, String BSNR);

    /**
     * Merges the new patient record into an existing old one.
     */
    DtoPatientAfterJoin joinExistPatient(String id1, String id2) throws DalException;

    /**
     * Merges a patient into a new record built from patientData.
     */
    DtoPatientAfterJoin joinNewPatient(String id1, DtoPatientShow patientData) throws DalException;

    DtoPatientShow[] searchPatientForJoin(final String searchTerm);

    boolean patientRemove(String patid);

    DtoPatientShow getPatientByUUID(String patientGuid);
    
    /**
     * Does not copy the patient to the active practice!
     */
    DtoPatientShow getPatientByUUIDAndBsnr(String patientGuid, String practiceBSNR);

    /**
     * Checks whether the new Ais-Id is a truly new one or if
     * is already inuse.
     * @param aisId ais patient id
     * @return <true> if aisID is truly new. <false> if is already inuse.
     */
    boolean isNewAISId(String aisId);
    
    /**
     * Suggest a new aisId (an aisId that is not inuse)
     * f.i. case aisID "101" is inuse by oher patient and "100" not. And there are some
     * patient with aisids 106 or 107 then the function suggest "100" for aisID.
     * @return a valid aisID
     */
    String suggestNewAisPatientId();

    /**
     * @deprecated should not be used.
     */
    @Deprecated
    boolean correctIkAndVkNr(final DtoPatientShow patientData);

    /**
     * Database errors surface as DalException.
     */
    Collection<DtoInsuranceHistory> getInsuranceHistory(String patientUUID) throws DalException;

    List<DtoPatientShow> searchViaSecondSearchCriteria(Patient searchPattern);

}
