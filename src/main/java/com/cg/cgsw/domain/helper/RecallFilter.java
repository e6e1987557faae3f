/*
 * Reduces a batch of documentation statistics to at most one entry per DMP module and case number,
 * the one with the latest recall date. That entry is kept only if it passes the check chosen by
 * the query type of the RecallQueryParameter given at construction. filterForNewestRecallDate is
 * the only public entry point: it buckets by module and sorts each bucket by case number.
 * filterNewestRecallDate then groups each bucket by case number, picks the newest entry with
 * RecallDateComperator and hands the keep/drop decision to isRecallBetweenBounds. Dates are parsed
 * with the static UseCalendar.dateFormat, and a parse failure drops the entry or, while sorting,
 * yields -1.
 */
package com.cg.cgsw.domain.helper;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationStatistic;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.entities.RecallQueryParameter;
import com.cg.cgsw.utilities.date.SystemDate;
import com.cg.cgsw.utilities.date.UseCalendar;
import com.cg.cgsw.utilities.logger.Logger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class RecallFilter
{

    /**
     * Each keep/drop check reads the query type and the date bounds from this parameter again.
     */
    private final RecallQueryParameter filterParameter;

    public RecallFilter(RecallQueryParameter parameter)
    {
        filterParameter = parameter;
    }

    public ArrayList<DtoDocumentationStatistic> filterForNewestRecallDate(DtoDocumentationStatistic[] recallDocumentations)
    {
        HashMap<EDmpModule, ArrayList<DtoDocumentationStatistic>> recallDocumentationsMAP = splitIntoModules(recallDocumentations);
        HashMap<EDmpModule, ArrayList<DtoDocumentationStatistic>> sortedMap = sortForDmpCaseNumber(recallDocumentationsMAP);

        ArrayList<DtoDocumentationStatistic> onlyNewRecalls = new ArrayList<>();

        // The result is built in HashMap key order over modules and, inside
        // filterNewestRecallDate, over case numbers, so callers must not rely on its order.
        for (EDmpModule eDmpModule : sortedMap.keySet())
        {
            ArrayList<DtoDocumentationStatistic> dtos = sortedMap.get(eDmpModule);
            ArrayList<DtoDocumentationStatistic> onlyValidRecallDates = filterNewestRecallDate(dtos);
            onlyNewRecalls.addAll(onlyValidRecallDates);
        }
        return onlyNewRecalls;
    }

    /**
     * Orders documentations by their case number string; a null case number sorts first.
     */
    private class CaseNumberComperator implements Comparator<DtoDocumentationStatistic>
    {

        @Override
        public int compare(DtoDocumentationStatistic m1, DtoDocumentationStatistic m2)
        {
            String m1CaseNumber = m1.getCaseNumber();
            String m2CaseNumber = m2.getCaseNumber();

            return ObjectUtils.compare(m1CaseNumber, m2CaseNumber);
        }
    }


    /**
     * Unlike the case-number ordering, a null last name throws NullPointerException here, and the
     * comparison is case-sensitive by UTF-16 code unit, so a name starting with 'Z' sorts before
     * one starting with 'a'.
     */
    private class LastnameComperator implements Comparator<DtoDocumentationStatistic>
    {
        @Override
        public int compare(DtoDocumentationStatistic m1, DtoDocumentationStatistic m2)
        {
            String m1Lastname = m1.getLastname();
            String m2Lastname = m2.getLastname();

            return m1Lastname.compareTo(m2Lastname);
        }
    }

    /**
     * Compares the ids as numbers, so '9' sorts before '10', where plain string order would put
     * '10' first. An id that is null, empty or not an int makes parseInt throw
     * NumberFormatException.
     */
    private class PatientNumberComperator implements Comparator<DtoDocumentationStatistic>
    {
        @Override
        public int compare(DtoDocumentationStatistic m1, DtoDocumentationStatistic m2)
        {
            String m1PatientId = m1.getPatientIdAis();
            String m2PatientId = m2.getPatientIdAis();
            Integer m1PatientIdAsInt = Integer.parseInt(m1PatientId);
            Integer m2PatientIdAsInt = Integer.parseInt(m2PatientId);

            return m1PatientIdAsInt.compareTo(m2PatientIdAsInt);
        }
    }

    /**
     * Orders by recall date parsed with UseCalendar.dateFormat. Empty recall values sort before
     * any date; unparsable ones make compare return -1 whichever side they are on.
     */
    private class RecallDateComperator implements Comparator<DtoDocumentationStatistic>
    {

        @Override
        public int compare(DtoDocumentationStatistic m1, DtoDocumentationStatistic m2)
        {
            String m1Recall = m1.getRecall();
            String m2Recall = m2.getRecall();
            // Example: an empty value against a date gives Boolean.compare(false, true) = -1, and
            // two empty values give 0.
            if (StringUtils.isEmpty(m1Recall) || StringUtils.isEmpty(m2Recall))
                return Boolean.compare(StringUtils.isNotEmpty(m1Recall), StringUtils.isNotEmpty(m2Recall));

            try
            {
                Date m1RecallAsDate = UseCalendar.dateFormat.parse(m1Recall);
                Date m2RecallAsDate = UseCalendar.dateFormat.parse(m2Recall);

                return m1RecallAsDate.compareTo(m2RecallAsDate);
            }
            catch (ParseException e)
            {
                Logger.getInstance().error(this, e.getMessage(), e);
                return -1;
            }

        }
    }


    private HashMap<EDmpModule, ArrayList<DtoDocumentationStatistic>> splitIntoModules(DtoDocumentationStatistic[] dtoDocumentationStatisticList)
    {
        HashMap<EDmpModule, ArrayList<DtoDocumentationStatistic>> map = new HashMap<>();


        EDmpModule[] eDmpModules = EDmpModule.values();
        for (EDmpModule eDmpModule : eDmpModules)
        {
            // Every module gets an empty list up front, so map.get below never returns null, and
            // each module key is present even when it has no documentations.
            map.put(eDmpModule, new ArrayList<DtoDocumentationStatistic>());
        }

        for (DtoDocumentationStatistic dto : dtoDocumentationStatisticList)
        {
            // A dmpModul string that matches no EDmpModule constant makes valueOf throw
            // IllegalArgumentException, which aborts the whole filter call.
            EDmpModule eDmpModule = EDmpModule.valueOf(dto.getDmpModul());
            map.get(eDmpModule).add(dto);
        }

        return map;
    }

    private HashMap<EDmpModule, ArrayList<DtoDocumentationStatistic>> sortForDmpCaseNumber(HashMap<EDmpModule, ArrayList<DtoDocumentationStatistic>> dtosSplitIntoModules)
    {
        HashMap<EDmpModule, ArrayList<DtoDocumentationStatistic>> result = new HashMap<>();

        for (EDmpModule eDmpModule : dtosSplitIntoModules.keySet())
        {
            ArrayList<DtoDocumentationStatistic> dtoDocumentationStatistics = dtosSplitIntoModules.get(eDmpModule);
            // Sorts the module's list in place and puts that same list object into result, so the
            // lists of the input map are reordered too.
            Collections.sort(dtoDocumentationStatistics, new CaseNumberComperator());
            result.put(eDmpModule, dtoDocumentationStatistics);
        }
        return result;
    }


    /**
     * Buckets documentations by their exact case number string and keeps encounter order inside
     * each bucket. A null case number forms its own bucket under the null key.
     */
    private HashMap<String, ArrayList<DtoDocumentationStatistic>> splitIntoCaseNumbers(ArrayList<DtoDocumentationStatistic> dtos)
    {
        HashMap<String, ArrayList<DtoDocumentationStatistic>> map = new HashMap<>();

        for (DtoDocumentationStatistic dto : dtos)
        {
            String caseNumber = dto.getCaseNumber();
            if (map.containsKey(caseNumber))
            {
                ArrayList<DtoDocumentationStatistic> sortedList = map.get(caseNumber);
                sortedList.add(dto);
            }
            else
            {
                ArrayList<DtoDocumentationStatistic> sortedList = new ArrayList<>();
                sortedList.add(dto);
                map.put(caseNumber, sortedList);
            }
        }
        return map;
    }

    private ArrayList<DtoDocumentationStatistic> filterNewestRecallDate(ArrayList<DtoDocumentationStatistic> dtoDocumentationStatisticList)
    {

        ArrayList<DtoDocumentationStatistic> result = new ArrayList<>();

        HashMap<String, ArrayList<DtoDocumentationStatistic>> caseNumberMap = splitIntoCaseNumbers(dtoDocumentationStatisticList);

        for (String caseNo : caseNumberMap.keySet())
        {
            ArrayList<DtoDocumentationStatistic> dtos = caseNumberMap.get(caseNo);

            // A single documentation needs no sort, but it still has to pass the bounds check.
            if (dtos.size() == 1)
            {
                DtoDocumentationStatistic dto = dtos.get(0);

                if (isRecallBetweenBounds(dto))
                {
                    result.add(dto);
                }
                continue;
            }
            // Ascending by recall date, so the last element is taken as the newest; an empty
            // recall compares below any non-empty one.
            Collections.sort(dtos, new RecallDateComperator());

            // Older documentations of the same case are dropped even when the newest one fails the
            // bounds check, so that case then adds nothing to the result.
            DtoDocumentationStatistic lastDocu = dtos.get(dtos.size() - 1);

            if (isRecallBetweenBounds(lastDocu))
            {
                result.add(lastDocu);
            }

        }
        return result;
    }

    private boolean isRecallBetweenBounds(DtoDocumentationStatistic dto)
    {
        RecallQueryParameter.EQueryType queryType = filterParameter.getQueryType();
        // A null query type makes this enum switch throw NullPointerException.
        switch (queryType)
        {
            case WITH_RECALL:
                return filterForRecall(dto);
            case OVERDUE_RECALL:
                return filterForOverdue(dto);
            case WITHOUT_RECALL:
                return filterForWithout(dto);
            // This type applies no date filter, so the newest documentation of every case is kept.
            case APPOINTMENT_DEREGISTRATION_DANGER:
                return true;
            // Any query type not listed above drops every documentation.
            default:
                return false;
        }
    }

    private boolean filterForRecall(DtoDocumentationStatistic dto)
    {
        String datefrom = filterParameter.getDatefrom();
        String dateupto = filterParameter.getDateupto();
        String recall = dto.getRecall();

        // A missing bound or a missing recall keeps the documentation instead of dropping it; the
        // three values are only logged at debug level.
        if (StringUtils.isEmpty(datefrom) || StringUtils.isEmpty(dateupto) || StringUtils.isEmpty(recall))
        {
            String format = String.format("datefrom: %1s - dateupto: %2s  - recall: %3s ", datefrom, dateupto, recall);
            Logger.getInstance().debug(this, format);
            return true;
        }

        try
        {
            Date fromDate = UseCalendar.dateFormat.parse(datefrom);
            Date uptoDate = UseCalendar.dateFormat.parse(dateupto);
            Date recallDate = UseCalendar.dateFormat.parse(recall);

            // Both bounds are inclusive. Example: with bounds parsed to 1 March and 31 March, a
            // recall on 31 March passes the second equals test, and one on 1 April fails all three
            // tests.
            return (recallDate.equals(fromDate))
                    || (recallDate.equals(uptoDate))
                    || ((recallDate.after(fromDate)) && (recallDate.before(uptoDate)));
        }
        catch (ParseException e)
        {
            // An unparsable bound or recall drops the documentation.
            Logger.getInstance().error(this, e);
            return false;
        }
    }

    /**
     * Tests recallUntil rather than recall, with both bounds exclusive, so a recallUntil equal to
     * datefrom or dateupto is dropped. Unlike filterForRecall there is no shortcut for empty
     * values: an empty string fails to parse, and the ParseException drops the entry.
     */
    private boolean filterForWithout(DtoDocumentationStatistic dto)
    {
        String datefrom = filterParameter.getDatefrom();
        String dateupto = filterParameter.getDateupto();
        String recallUntil = dto.getRecallUntil();

        try
        {
            Date fromDate = UseCalendar.dateFormat.parse(datefrom);
            Date uptoDate = UseCalendar.dateFormat.parse(dateupto);
            Date recallDate = UseCalendar.dateFormat.parse(recallUntil);

            return (recallDate.after(fromDate)) && (recallDate.before(uptoDate));
        }
        catch (ParseException e)
        {
            Logger.getInstance().error(this, e.getMessage(), e);
            return false;
        }

    }

    /**
     * Keeps a documentation whose recall date lies strictly before the time of the calendar that
     * SystemDate.getCalendarToday returns. An empty or unparsable recall ends in the
     * ParseException branch and is dropped.
     */
    private boolean filterForOverdue(DtoDocumentationStatistic dto)
    {
        String recall = dto.getRecall();

        try
        {
            Calendar calendarToday = SystemDate.getCalendarToday();

            Date today = calendarToday.getTime();
            Date recallDate = UseCalendar.dateFormat.parse(recall);
            return recallDate.before(today);
        }
        catch (ParseException e)
        {
            Logger.getInstance().error(this, e.getMessage(), e);
            return false;
        }
    }
}
