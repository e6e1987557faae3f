package com.cg.cgsw.domain.service.api;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationDispatch;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationRegistrationStatistic;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationShort;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationStatistic;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStatisticDocument;
import com.cg.cgsw.dmp.objectcollection.entities.RecallQueryParameter;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Statistics, dispatch files, and recall lists and exports.
 */
public interface IStatisticService
{

    DtoDocumentationStatistic[] getDocumentState(DtoStatisticDocument statisticDocument);

    DtoDocumentationRegistrationStatistic getRegistrationStatistic(String kvk);

    /**
     * protocol holds protocol numbers to filter by; okBsnrCheck turns the BSNR check on.
     */
    DtoDocumentationDispatch[] getDispatchList(String bsnr, String modul, String kvk, int[] protocol,
	    boolean okBsnrCheck);

    /**
     * Writes the dispatch file into path and reports success.
     */
    boolean getDispatchFile(File path, String dispatchGuid, String bsnr);

    void getDispatchMediumLabel(File path, String dispatchGuid, String practiceGuid);

    void getDispatchTransportLetter(File path, String dispatchGuid, String practiceGuid);

    DtoDocumentationShort[] getNotCompletedListByPatient(String guid);

    DtoDocumentationShort[] getNotDispatchListByPatient(String guid);

    /**
     * Both overloads build a recall XML; the second also takes an output path.
     */
    File getRecallXml(DtoDocumentationStatistic[] statisticDocuments, String afterDate, String beforeDate,
	    String simpleDate, String kvkAddress);

    File getRecallXml(DtoDocumentationStatistic[] statisticDocuments, String afterDate, String beforeDate,
	    String simpleDate, String kvkAddress, String path);

    /**
     * statusArray maps status keys to display strings for the export.
     */
    File getDocuStatisticXml(List<DtoDocumentationStatistic> statistics, String fromDate, String untilDate,
	    Map<String, String> statusArray);

    File getRegistrationStatisticXml(DtoDocumentationRegistrationStatistic statisticRegistration,
	    String afterRegistrationDate, String beforeRegistrationDate, String dateOfExport);

    String getDateOfFirstDocumentation();

    DtoDocumentationStatistic[] getRecallDateDocumentations(RecallQueryParameter recallQueryParameter);

    /**
     * Like the other overload, limited to the given KV-Connect address.
     */
    DtoDocumentationStatistic[] getRecallDateDocumentations(String kvkAddress,
	    RecallQueryParameter recallQueryParameter);

    boolean hasBeenContactedForRecallList(String recallListId);

    /**
     * Checks whether a new documentation already exists for the patient, recall list and module.
     */
    boolean hasAlreadyNewDocuForRecallList(String patientGuid, String recallListId, String module);

    /**
     * Stores whether a recall list has been contacted; hasBeenContactedForRecallList reads it.
     */
    void saveContactedStatusForRecallList(String recallListId, boolean status);

}
