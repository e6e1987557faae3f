/*
 * Builds documentation statistics and dispatch lists from the DAL, and attaches to each dispatch
 * record a view of its KvConnect or KIM mail. getDocumentState copies filter fields into a DAL
 * parameter object and queries for the session BSNR, then fills in dispatches in parallel with one
 * pool task per statistic row, each fetching mails by message ID. getDispatchList instead gathers
 * distinct message IDs, fetches mails in two bulk calls and maps them from the returned maps. In
 * both paths the KIM mapping runs after the KvConnect one, so a KIM view replaces a KvConnect view
 * on the same dispatch.
 */
package com.cg.cgsw.domain.service;

import com.cg.cgsw.addon.dal.DalDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationDispatch;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationRegistrationStatistic;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationShort;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationStatistic;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStatisticDocument;
import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMMailReceived;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.DtoKvConnectMailReceived;
import com.cg.cgsw.dmp.objectcollection.entities.RecallQueryParameter;
import com.cg.cgsw.domain.helper.KIMDispatchMapping;
import com.cg.cgsw.domain.helper.KvConnectDispatchMapping;
import com.cg.cgsw.domain.service.api.IStatisticService;
import com.cg.cgsw.utilities.logger.Logger;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class StatisticService extends Service implements IStatisticService {

    /**
     * Each setDispatches call sizes its pool to the CPU count reported when the class was loaded.
     */
    private static final int NUMBER_OF_THREADS = Runtime.getRuntime().availableProcessors();    

    @Override
    public DtoDocumentationStatistic[] getDocumentState(final DtoStatisticDocument value) {
        // The parameter object comes from the DAL and is filled field by field from the request,
        // so a field added to DtoStatisticDocument is not passed on unless it is also set here.
        final DalDocumentation.DocumentationStatisticParameter param = dalHandler.DocumentationDal_getDocumentationStatisticParameterInstance();
        param.setDate(value.getDate());
        param.setDatefrom(value.getDatefrom());
        param.setDateupto(value.getDateupto());
        param.setDmpModules(value.getDmpModul());
        param.setPatientId(value.getPatientId());
        param.setRecall(value.getRecall());
        param.setStateList(value.getStateList());

        // The practice filter is the static session BSNR, not a value from the request.
        final DtoDocumentationStatistic[] docStat = dalHandler.DocumentationDal_getDocumentationStatistic(param, DtoStartParameter.getSessionBSNR());
        // Mutates the returned rows in place, so callers get the array with dispatch data
        // attached; a null or empty result passes through untouched.
        setDispatches(docStat);
        return docStat;
    }

    /**
     * Enriches every row concurrently and blocks until all tasks finish or the wait times out.
     * Each task writes only to its own row object, and a failing row is logged and skipped, so one
     * bad documentation does not stop the others.
     */
    protected void setDispatches(final DtoDocumentationStatistic[] docStat) {
        // One DispatchService instance is shared by all tasks of this call.
        final DispatchService dispatchService = new DispatchService();
        final ExecutorService executorService = Executors.newFixedThreadPool(NUMBER_OF_THREADS);

        // The completion service lets the loop below wait for exactly as many results as tasks
        // were submitted, in completion order.
        final CompletionService<Void> completionService = new ExecutorCompletionService<>(executorService);

        if(docStat != null && docStat.length > 0) {
            for (final DtoDocumentationStatistic doc : docStat) {
                completionService.submit(() -> {
                    try {
                        // Only the message IDs are loaded here; the mail details come from
                        // setKvConnectDispatch and setKIMDispatch.
                        final DtoDocumentationDispatch dtoDocumentationDispatch = dalHandler.DocumentationDal_getDocumentationDispatchOnlyMessageId(doc.getIdDocumentation());

                        // Rows without a dispatch record keep their dispatch fields unset.
                        if (dtoDocumentationDispatch != null) {
                            doc.setDtoDocumentationDispatch(dtoDocumentationDispatch);

                            setKvConnectDispatch(dispatchService, dtoDocumentationDispatch);

                            // Runs after the KvConnect mapping, so when both IDs resolve to mails
                            // the KIM view is the one left on the dispatch.
                            setKIMDispatch(dispatchService, dtoDocumentationDispatch);
                        }
                    }
                    catch (final Exception e) {
                        Logger.getInstance().error(this, "Error processing documentation: " + e.getMessage());
                    }
                    return null;
                });
            }

            // Stops new submissions; tasks already queued still run.
            executorService.shutdown();

            try {
                // Taking docStat.length futures matches the one task per row submitted above, so
                // this loop returns only after every task has finished.
                for (int i = 0; i < docStat.length; i++) {
                    try {
                        final Future<Void> future = completionService.take();
                        future.get();
                    }
                    catch (final ExecutionException e) {
                        Logger.getInstance().error(this, "Task execution failed: " + e.getCause().getMessage());
                    }
                }

                // After the take loop the tasks are done, so this normally returns at once; the
                // two 60-second waits and shutdownNow cover threads that do not end.
                if (!executorService.awaitTermination(60, TimeUnit.SECONDS)) {
                    executorService.shutdownNow();
                    if (!executorService.awaitTermination(60, TimeUnit.SECONDS)) {
                        Logger.getInstance().error(this, "ExecutorService did not terminate");
                    }
                }
            }
            catch (final InterruptedException e) {
                // On interruption the pool is cancelled and the interrupt flag is restored so
                // callers can see it; rows whose tasks had not run stay without dispatch data.
                executorService.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Looks up the KvConnect mails for the dispatch's message ID. With exactly one mail it is used
     * as is; with exactly two, the one whose received message ID equals the dispatch's ID is used;
     * with none, or three or more, the dispatch is left as it was.
     */
    private void setKvConnectDispatch(final DispatchService dispatchService, final DtoDocumentationDispatch dtoDocumentationDispatch) {
        final String kvConnectMessageId = dtoDocumentationDispatch.getKvConnectMessageId();

        if(kvConnectMessageId != null && !kvConnectMessageId.isEmpty()) {
            final List<DtoKvConnectMailReceived> mailsReceived = dispatchService.getMailsFromKvConnectMessageId(kvConnectMessageId);

            if (mailsReceived.size() == 1) {
                dtoDocumentationDispatch.setDispatch(KvConnectDispatchMapping.convertForView(mailsReceived.get(0)));
            }
            else if (mailsReceived.size() == 2) {
                // There is no break, so if both mails match, the later one in the list wins.
                for (final DtoKvConnectMailReceived dtoKvConnectMailReceived : mailsReceived) {
                    if (kvConnectMessageId.equals(dtoKvConnectMailReceived.getReceivedMessageID())) {
                        dtoDocumentationDispatch.setDispatch(KvConnectDispatchMapping.convertForView(dtoKvConnectMailReceived));
                    }
                }
            }
        }
    }

    /**
     * Uses the first KIM mail found for the message ID, and an empty list leaves the dispatch
     * unchanged. The false flag is passed through to DispatchService as is.
     */
    private void setKIMDispatch(final DispatchService dispatchService, final DtoDocumentationDispatch dtoDocumentationDispatch) {
        final String kimMessageId = dtoDocumentationDispatch.getKimMessageId();

        if(kimMessageId != null && !kimMessageId.isEmpty()) {
            final List<DtoKIMMailReceived> mailsReceived = dispatchService.getMailsFromKIMMessageId(kimMessageId,false);

            if (!mailsReceived.isEmpty()) {
                dtoDocumentationDispatch.setDispatch(KIMDispatchMapping.convertForView(mailsReceived.get(0)));
            }
        }
    }

    /**
     * Map-based twin of setKvConnectDispatch for the bulk path. An ID missing from the map counts
     * as no mails, and with two or more mails the first whose received message ID equals the
     * dispatch's ID is used, then the loop stops.
     */
    private void setKvConnectDispatchFromMap(final java.util.Map<String, List<DtoKvConnectMailReceived>> mailMap, final DtoDocumentationDispatch dtoDocumentationDispatch) {
        final String kvConnectMessageId = dtoDocumentationDispatch.getKvConnectMessageId();
        if(kvConnectMessageId != null && !kvConnectMessageId.isEmpty()) {
            final List<DtoKvConnectMailReceived> mailsReceived = mailMap.getOrDefault(kvConnectMessageId, List.of());

            if (mailsReceived.size() == 1) {
                dtoDocumentationDispatch.setDispatch(KvConnectDispatchMapping.convertForView(mailsReceived.get(0)));
            }
            else if (mailsReceived.size() >= 2) {
                for (final DtoKvConnectMailReceived mail : mailsReceived) {
                    if (kvConnectMessageId.equals(mail.getReceivedMessageID())) {
                        dtoDocumentationDispatch.setDispatch(KvConnectDispatchMapping.convertForView(mail));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Map-based twin of setKIMDispatch: uses the first mail listed under the ID, and an absent key
     * leaves the dispatch unchanged.
     */
    private void setKIMDispatchFromMap(final java.util.Map<String, List<DtoKIMMailReceived>> mailMap, final DtoDocumentationDispatch dtoDocumentationDispatch) {
        final String kimMessageId = dtoDocumentationDispatch.getKimMessageId();
        if(kimMessageId != null && !kimMessageId.isEmpty()) {
            final List<DtoKIMMailReceived> mailsReceived = mailMap.getOrDefault(kimMessageId, List.of());

            if (!mailsReceived.isEmpty()) {
                dtoDocumentationDispatch.setDispatch(KIMDispatchMapping.convertForView(mailsReceived.get(0)));
            }
        }
    }

    @Override
    public DtoDocumentationRegistrationStatistic getRegistrationStatistic(final String year) {
        return dalHandler.DocumentationDal_getRegistrationStatistic(year);
    }

    @Override
    public DtoDocumentationDispatch[] getDispatchList(final String dateFrom, final String dateTo, final String lkrnr, final int[] module, final boolean ignoreDuplicates) {
        final DispatchService dispatchService = new DispatchService();
        // All filter arguments go to the DAL call; this method itself only attaches mail views to
        // what it returns.
        final DtoDocumentationDispatch[] dtoDocumentationDispatches = dalHandler.DocumentationDal_getDispatchProtocolList(lkrnr, module, dateFrom, dateTo, ignoreDuplicates);

        if(dtoDocumentationDispatches != null && dtoDocumentationDispatches.length > 0) {
            // Collect all unique message IDs to fetch mails in bulk
            final java.util.Set<String> kvConnectIds = new java.util.HashSet<>();
            final java.util.Set<String> kimIds = new java.util.HashSet<>();

            for (final DtoDocumentationDispatch d : dtoDocumentationDispatches) {
                if(d.getKvConnectMessageId() != null && !d.getKvConnectMessageId().isEmpty()) {
                    kvConnectIds.add(d.getKvConnectMessageId());
                }
                if(d.getKimMessageId() != null && !d.getKimMessageId().isEmpty()) {
                    kimIds.add(d.getKimMessageId());
                }
            }

            // Fetch all mails in bulk
            final java.util.Map<String, List<DtoKvConnectMailReceived>> kvConnectMailMap = dispatchService.getMailsFromKvConnectMessageIds(kvConnectIds);
            final java.util.Map<String, List<DtoKIMMailReceived>> kimMailMap = dispatchService.getMailsFromKIMMessageIds(kimIds);

            // Now map the dispatches using the pre-fetched data
            for (final DtoDocumentationDispatch d : dtoDocumentationDispatches) {
                setKvConnectDispatchFromMap(kvConnectMailMap, d);
                setKIMDispatchFromMap(kimMailMap, d);
            }
        }

        // Returns the DAL array itself, mutated in place; null or empty results come back
        // unchanged.
        return dtoDocumentationDispatches;
    }

    @Override
    public boolean getDispatchFile(final File exportFile, final String documentId, final String dispatchDate) {
        return dalHandler.DocumentationDal_getDispatchProtokoll(exportFile, documentId, dispatchDate);
    }

    @Override
    public void getDispatchMediumLabel(final File exportFile,final String documentId,final String dispatchDate) {
        dalHandler.DocumentationDal_getDispatchMediumLabel(exportFile, documentId, dispatchDate);
    }

    @Override
    public void getDispatchTransportLetter(final File exportFile,final String documentId,final String dispatchDate) {
        dalHandler.DocumentationDal_getDispatchTransportLetter(exportFile, documentId, dispatchDate);
    }

    @Override
    public DtoDocumentationShort[] getNotCompletedListByPatient(final String patientId) {
        return dalHandler.DocumentationDal_getOpenDocumentations(patientId);
    }

    @Override
    public DtoDocumentationShort[] getNotDispatchListByPatient(final String patientId) {
        return dalHandler.DocumentationDal_getNotSentDocumentations(patientId);
    }

    @Override
    public File getRecallXml(final DtoDocumentationStatistic[] recallList, final String path, final String xslPath,
            final String fromDate, final String untilDate) {
        // Delegates without a row sorter; the overload below passes one to the DAL.
        return dalHandler.DocumentationDal_getRecallXml(recallList, path, xslPath, fromDate, untilDate);
    }

    @Override
    public File getRecallXml(final DtoDocumentationStatistic[] recallList,
                             final String path,
                             final String xslPath,
                             final String fromDate,
                             final String untilDate,
                             final String rowSorter) {
        return dalHandler.DocumentationDal_getRecallXml(recallList, path, xslPath, fromDate, untilDate, rowSorter);
    }

    @Override
    public File getDocuStatisticXml(final List<DtoDocumentationStatistic> docuStatisticList, final String path,
            final String xslPath, final Map<String, String> mapOption) {
        return dalHandler.DocumentationDal_getDocuStatisticXml(docuStatisticList, path, xslPath, mapOption);
    }

    @Override
    public File getRegistrationStatisticXml(final DtoDocumentationRegistrationStatistic dto, final String path, final String xslPath, final String year) {
        return dalHandler.DocumentationDal_getRegistrationStatisticXml(dto, path, xslPath, year);
    }

    @Override
    public String getDateOfFirstDocumentation() {
        return dalHandler.DocumentationDal_getDateOfFirstDocumentation();
    }

    @Override
    public DtoDocumentationStatistic[] getRecallDateDocumentations(final RecallQueryParameter parameter) {
        // Uses the static session BSNR, while the overload below takes the BSNR from the caller.
        return dalHandler.DocumentationDal_getRecallDocumentations(DtoStartParameter.getSessionBSNR(), parameter);
    }

    @Override
    public DtoDocumentationStatistic[] getRecallDateDocumentations(final String bsnr, final RecallQueryParameter parameter) {
        return dalHandler.DocumentationDal_getRecallDocumentations(bsnr, parameter);
    }

    @Override
    public boolean hasBeenContactedForRecallList(final String docGuid){
    	return dalHandler.DocumentationDal_hasBeenContactedForRecallList(docGuid);
    }

    @Override
    public void saveContactedStatusForRecallList(final String docGuid, final boolean contacted) {
    	dalHandler.DocumentationDal_saveContactedStatusForRecallList(docGuid, contacted);
	}

	@Override
	public boolean hasAlreadyNewDocuForRecallList(final String caseNumber, final String documentId, final String modulToExclude) {
		return dalHandler.DocumentationDal_hasAlreadyNewDocuForRecallList(caseNumber, documentId, modulToExclude);
	}
}
