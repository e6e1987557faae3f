/*
 * Serves the custom function getDMPRecallExtended through the connector's custom function API. The
 * caller passes string arguments for practice number, doctor numbers, recall date range, module
 * numbers and selection type; the method turns them into a RecallQueryParameter, loads
 * documentation statistics through StatisticService, narrows them with RecallFilter and by doctor
 * number, and sends the remaining entries back through a callback tagged with the caller's callId.
 * getInstance must run before addHostfunctions, which registers the method by reflection. The two
 * shared SimpleDateFormat fields are only reached from the synchronized entry point, so requests
 * on the instance run one at a time.
 */
package com.cg.cgsw.domain.cgmAssist;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationStatistic;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.entities.RecallQueryParameter;
import com.cg.cgsw.domain.helper.RecallFilter;
import com.cg.cgsw.domain.service.StatisticService;
import com.cg.cgsw.utilities.logger.Logger;
import com.cgm.cgmassist.common.Customfunction;
import com.cgm.cgmassist.common.MultiHashMap;
import com.compugroup.docportal.jdpconnect.ConnectorException;
import com.compugroup.docportal.jdpconnect.IConnector;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CgmAssistRecallFunctions {
    /**
     * Connector whose custom function API both registers the host function and receives the result
     * callback.
     */
    private IConnector cgmAssist;
    /**
     * Created by the first getInstance call; later calls return it and ignore their connector
     * argument.
     */
    private static CgmAssistRecallFunctions instance;

    /**
     * Used once per request to load recall documentation and once per accepted entry to ask
     * whether newer documentation already exists.
     */
    StatisticService statisticService = new StatisticService();

    /**
     * Date format on the caller's side, for incoming bounds and outgoing dates, e.g. 2020-05-14.
     */
    SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Date format of the query bounds and of the created and recall fields read from the
     * statistics, e.g. 14.05.2020.
     */
    SimpleDateFormat germanDateFormat = new SimpleDateFormat("dd.MM.yyyy");

    public static CgmAssistRecallFunctions getInstance(IConnector cgmAssist) {
        if (instance == null) {
            instance = new CgmAssistRecallFunctions(cgmAssist);
        }
        return instance;
    }

    private CgmAssistRecallFunctions(IConnector cgmAssist) {
        this.cgmAssist = cgmAssist;
    }

    /**
     * The looked-up signature (String, MultiHashMap) must match getDMPRecallExtended exactly, or
     * NoSuchMethodException is thrown and nothing is registered.
     */
    public void addHostfunctions() throws ConnectorException, NoSuchMethodException {
        cgmAssist.getCustomfunctionApi().addCustomfunction("getDMPRecallExtended", this,
                this.getClass().getDeclaredMethod("getDMPRecallExtended", String.class, MultiHashMap.class));
    }

    /**
     * One result entry; all fields are strings and stay null where the source value was missing or
     * empty.
     */
    private class RecallItem {
        // PATIENTID -> AIS ID
        String patientId;
        // DOCUMENTID -> ID of associated documentation
        String documentId;
        // DMPMODULE -> module number of associated documentation
        String dmpModule;
        // CASENUMBER -> DMP case number of associated documentation
        String dmpCaseNumber;
        // LASTNAME
        String patientLastName;
        // FIRSTNAME
        String patientFirstName;
        // LASTDOCDATE -> Result field of 'created' from associated database record
        String lastDocumentationDate;
        // RECALLDATE
        String recallDate;
        // LANR of the associated doctor
        String lanr;
    }

    /**
     * Reads the arguments, queries and filters the statistics, then delivers the map through
     * callCustomfunctionCallback rather than a return value, so the caller matches the answer by
     * callId.
     */
    @Customfunction
    public synchronized void getDMPRecallExtended(String callId, MultiHashMap<String, Object> args) {

        // query parameters
        String bsnr = "";
        // An empty array disables the doctor filter in getReturnParameters.
        String[] lanr = new String[] { };
        Date recallFrom = null;
        Date recallTo = null;
        // Stays empty when no "dmpmodule" key arrives; the six-module default applies only when
        // the key is present with an empty or null value.
        Collection<EDmpModule> dmpModules = new ArrayList<>();
        RecallQueryParameter.EQueryType selectionType = RecallQueryParameter.EQueryType.WITH_RECALL;

        Iterator<Map.Entry<String, Object>> it = args.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            String key = entry.getKey();
            // Every argument value is cast to String, so each one must arrive as a string.
            String value = (String) entry.getValue();
            try {
                switch (key) {
                case "bsnr":
                    // TODO check for empty or null
                    bsnr = value;
                    break;
                case "lanr":
                    lanr = getLanrs(value);
                    break;
                case "recallfrom":
                    if (value != null && !value.isEmpty()) {
                        recallFrom = shortDateFormat.parse(value);
                    }
                    break;
                case "recallto":
                    if (value != null && !value.isEmpty()) {
                        recallTo = shortDateFormat.parse(value);
                    }
                    break;
                case "dmpmodule":
                    dmpModules = getRecallModules(value);
                    break;
                case "selectiontype":
                    selectionType = readSelectionType(value);
                    break;

                default:
                    break;
                }
            } catch (ParseException e) {
                // A date that fails to parse is only logged; that bound keeps its previous value,
                // null unless set earlier, and the range stays open on that side.
                Logger.getInstance().debug(this, e.getMessage() + "");
            }
        }

        // Only a set bound is formatted, for example "2020-05-14" becomes "14.05.2020"; a missing
        // bound stays null and is open.
        String strRecallFrom = recallFrom == null ? null : germanDateFormat.format(recallFrom);
        String strRecallTo = recallTo == null ? null : germanDateFormat.format(recallTo);
        // TODO: filter by text? from/to doc date? doc type?
        RecallQueryParameter param = new RecallQueryParameter(selectionType, strRecallTo, strRecallFrom, dmpModules);

        // Loads the documentation for the practice number using the same parameters that
        // RecallFilter receives on the next line.
        DtoDocumentationStatistic[] recallDateDocumentations = statisticService.getRecallDateDocumentations(bsnr, param);
        RecallFilter recallFilter = new RecallFilter(param);
        ArrayList<DtoDocumentationStatistic> dtoDocumentationStatistics = recallFilter.filterForNewestRecallDate(recallDateDocumentations);
        // The doctor filter runs last, on the already filtered list.
        Map<String, RecallItem> mapObj = getReturnParameters(lanr, dtoDocumentationStatistics);
        Logger.getInstance().debug(this, "Customfunction getDMPRecallExtended() sending back " + mapObj.toString() + " for callid " + callId);
        cgmAssist.getCustomfunctionApi().callCustomfunctionCallback(callId, mapObj);
    }

    /**
     * Splits at commas without trimming, so "111,222" gives two entries while "111, 222" keeps the
     * space in " 222"; null or empty gives an empty array.
     */
    private String[] getLanrs(String value) {
        String[] lanr;
        if (value != null && value.contains(",")) {
            lanr =  value.split(",");
        } else if (value != null && !value.equals("")) {
            lanr = new String[]{value};
        } else {
            lanr = new String[]{};
        }
        return lanr;
    }

    /**
     * Builds the callback map; an entry is kept only if its doctor number is listed (or no list
     * was given) and addRecallItem accepts it.
     */
    private Map<String, RecallItem> getReturnParameters(String[] lanr, ArrayList<DtoDocumentationStatistic> recallDateDocumentations) {
        Map<String, RecallItem> mapObj = new HashMap<>();
        int i=0;
        for (DtoDocumentationStatistic recallDateDocumentation : recallDateDocumentations ) {
            boolean addEntry = true;
            if (lanr.length > 0) {
                // The match is an exact string comparison against getDoctorLanr.
                ArrayList<String> lanrList = new ArrayList<>(Arrays.asList(lanr));
                if (!lanrList.contains(recallDateDocumentation.getDoctorLanr())) {
                    addEntry = false;
                }
            }
            // Short-circuiting means addRecallItem and its service query run only for entries that
            // passed the doctor filter.
            if (addEntry && addRecallItem(mapObj, i, recallDateDocumentation)) {
                if (DtoStartParameter.isDebugMode()) {
                    Logger.getInstance().debug(this, "RecallItem PatId: " + recallDateDocumentation.getPatientIdAis() +
                            "  /  Case: " + recallDateDocumentation.getCaseNumber() +
                            "  /  DocId: " + recallDateDocumentation.getDocumentId() +
                            "  /  Module: " + recallDateDocumentation.getDmpModul() +
                            "  /  DocDate: " + recallDateDocumentation.getCreated() +
                            "  /  RecallDate: " + recallDateDocumentation.getRecall());
                }
                // The index grows only on success, so keys stay dense: if the second of three
                // entries is rejected, the keys are "0" and "1".
                i++;
            }
        }
        return mapObj;
    }

    /**
     * Accepts a comma list of module numbers such as "1,3" or a single number such as "1",
     * dropping unknown numbers. An empty or missing value selects the six listed modules.
     */
    private Collection<EDmpModule> getRecallModules(String value) {
        Collection<EDmpModule> dmpModules = new ArrayList<>();
        if (value != null && value.contains(",")) {
            String[] temp = value.split(",");
            for (int i=0; i<temp.length; i++) {
                int dmpModuleId = Integer.parseInt(temp[i]);
                if (EDmpModule.getEnumBasedOnModulNr(dmpModuleId) != null) {
                    dmpModules.add(EDmpModule.getEnumBasedOnModulNr(dmpModuleId));
                }
            }
        } else if (value != null && value.length()>0) {
            EDmpModule dmpModule = EDmpModule.getEnumBasedOnModulNr(Integer.parseInt(value));
            if (dmpModule != null) {
                dmpModules.add(dmpModule);
            }
        } else if (value == null || value.length() == 0) {
            dmpModules.add(EDmpModule.DM2);
            dmpModules.add(EDmpModule.BK);
            dmpModules.add(EDmpModule.KHK);
            dmpModules.add(EDmpModule.DM1);
            dmpModules.add(EDmpModule.AB);
            dmpModules.add(EDmpModule.COPD);
        }
        return dmpModules;
    }

    /**
     * Returns false, without touching the map, when a date cannot be parsed or newer documentation
     * already exists for the case.
     */
    private boolean addRecallItem(Map<String, RecallItem> mapObj, int i, DtoDocumentationStatistic recallDateDocumentation) {
        boolean ret = true;
        try {
            RecallItem ri = new RecallItem();
            ri.patientId = recallDateDocumentation.getPatientIdAis();
            ri.documentId = recallDateDocumentation.getDocumentId();
            // getDmpModul holds an enum constant name; the item carries that module's number as a
            // string instead.
            ri.dmpModule = String.valueOf(EDmpModule.valueOf(recallDateDocumentation.getDmpModul()).getModuleNumber());
            ri.dmpCaseNumber = recallDateDocumentation.getCaseNumber();
            ri.patientLastName = recallDateDocumentation.getLastname();
            ri.patientFirstName = recallDateDocumentation.getFirstname();

            String created = recallDateDocumentation.getCreated();
            if (created != null && !created.equals("")) {
                // Converts "14.05.2020" to "2020-05-14"; a null or empty value leaves the field
                // null.
                ri.lastDocumentationDate = shortDateFormat.format(germanDateFormat.parse(created));
            }

            String recall = recallDateDocumentation.getRecall();
            if (recall != null && !recall.equals("")) {
                ri.recallDate = shortDateFormat.format(germanDateFormat.parse(recall));
            }
            ri.lanr = recallDateDocumentation.getDoctorLanr();

            // Only entries without newer documentation for the same case, document and module are
            // put under the current index.
            if (!statisticService.hasAlreadyNewDocuForRecallList(recallDateDocumentation.getCaseNumber(), recallDateDocumentation.getDocumentId(), recallDateDocumentation.getDmpModul())) {
                mapObj.put(String.valueOf(i), ri);
            } else {
                ret = false;
            }
        } catch (ParseException e) {
            Logger.getInstance().debug(this, e.getMessage());
            ret = false;
        }
        return ret;
    }


    private RecallQueryParameter.EQueryType readSelectionType(String value) {
        // 1: with recall date, 2: overdue recall, 3: appointment de-registration danger; anything else keeps WITH_RECALL
        RecallQueryParameter.EQueryType selectionType = RecallQueryParameter.EQueryType.WITH_RECALL;
        int selTyp = Integer.parseInt(value);
        if (selTyp == 1) {
            selectionType = RecallQueryParameter.EQueryType.WITH_RECALL;
        } else if (selTyp == 2) {
            selectionType = RecallQueryParameter.EQueryType.OVERDUE_RECALL;
        } else if (selTyp == 3) {
            selectionType = RecallQueryParameter.EQueryType.APPOINTMENT_DEREGISTRATION_DANGER;
        }
        return selectionType;
    }
}
