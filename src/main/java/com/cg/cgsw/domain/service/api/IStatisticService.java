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

    DtoDocumentationRegistrationStatistic getRegistrationStatistic(String year);

    /**
     * module holds module numbers to filter by; ignoreDuplicates keeps one dispatch per documentation.
     */
    DtoDocumentationDispatch[] getDispatchList(String dateFrom, String dateTo, String lkrnr, int[] module,
	    boolean ignoreDuplicates);

    /**
     * Writes the dispatch file into exportFile and reports success.
     */
    boolean getDispatchFile(File exportFile, String documentId, String dispatchDate);

    void getDispatchMediumLabel(File exportFile, String documentId, String dispatchDate);

    void getDispatchTransportLetter(File exportFile, String documentId, String dispatchDate);

    DtoDocumentationShort[] getNotCompletedListByPatient(String patientId);

    DtoDocumentationShort[] getNotDispatchListByPatient(String patientId);

    /**
     * Both overloads build a recall XML; the second also takes a row sorter.
     */
    File getRecallXml(DtoDocumentationStatistic[] statisticDocuments, String path, String xslPath,
	    String fromDate, String untilDate);

    File getRecallXml(DtoDocumentationStatistic[] statisticDocuments, String path, String xslPath,
	    String fromDate, String untilDate, String rowSorter);

    /**
     * mapOption holds the options written into the export.
     */
    File getDocuStatisticXml(List<DtoDocumentationStatistic> statistics, String path, String xslPath,
	    Map<String, String> mapOption);

    File getRegistrationStatisticXml(DtoDocumentationRegistrationStatistic statisticRegistration,
	    String path, String xslPath, String year);

    String getDateOfFirstDocumentation();

    DtoDocumentationStatistic[] getRecallDateDocumentations(RecallQueryParameter recallQueryParameter);

    /**
     * Like the other overload, limited to the given BSNR.
     */
    DtoDocumentationStatistic[] getRecallDateDocumentations(String bsnr,
	    RecallQueryParameter recallQueryParameter);

    boolean hasBeenContactedForRecallList(String docGuid);

    /**
     * Checks whether a newer documentation than the given one already exists for the case number and module.
     */
    boolean hasAlreadyNewDocuForRecallList(String caseNumber, String documentId, String module);

    /**
     * Stores for a documentation whether its patient has been contacted; hasBeenContactedForRecallList reads it.
     */
    void saveContactedStatusForRecallList(String docGuid, boolean contacted);

}
