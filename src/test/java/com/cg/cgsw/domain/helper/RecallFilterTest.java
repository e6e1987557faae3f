/*
 * Checks RecallFilter.filterForNewestRecallDate, which keeps for each case the documentation with
 * the newest recall date when that date lies within the query's bounds, and also the rules of the
 * other query types. The doc helper splits an id such as DM1 A new into module DM1 and case A, so
 * a case is a module and case number pair. The filter helper runs a query type with the dates
 * 01.01.2024 and 31.01.2024 and returns the ids that survive.
 */
package com.cg.cgsw.domain.helper;

import static org.junit.jupiter.api.Assertions.*;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationStatistic;
import com.cg.cgsw.dmp.objectcollection.entities.RecallQueryParameter;
import com.cg.cgsw.dmp.objectcollection.entities.RecallQueryParameter.EQueryType;

import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecallFilterTest {

    @BeforeAll
    static void setHome(@TempDir Path home) {
        System.setProperty("dmp.home", home.toString());
    }

    static DtoDocumentationStatistic doc(String id, String recall, String until) {
        DtoDocumentationStatistic dto = new DtoDocumentationStatistic();
        dto.setDocumentId(id);
        dto.setDmpModul(id.split(" ")[0]);
        dto.setCaseNumber(id.split(" ")[1]);
        dto.setRecall(recall);
        dto.setRecallUntil(until);
        return dto;
    }

    static Set<String> filter(EQueryType type, DtoDocumentationStatistic... docs) {
        RecallQueryParameter parameter = new RecallQueryParameter(type, "31.01.2024", "01.01.2024", null);
        return new RecallFilter(parameter).filterForNewestRecallDate(docs).stream()
                .map(DtoDocumentationStatistic::getDocumentId).collect(Collectors.toSet());
    }

    @Test
    void keepsNewestRecallPerCaseWithinBounds() {
        // DM1 A keeps 31.01 over 10.01, and both bounds count, as DM2 A at 01.01 shows. DM1 B
        // drops out entirely because its newest date, 01.02, lies outside and the older 05.01 is
        // not taken instead. DM1 C keeps its empty recall, and DM1 D prefers its dated 15.01 over
        // the empty one.
        assertEquals(Set.of("DM1 A new", "DM2 A", "DM1 C", "DM1 D"), filter(EQueryType.WITH_RECALL,
                doc("DM1 A new", "31.01.2024", null), doc("DM1 A old", "10.01.2024", null),
                doc("DM1 B old", "05.01.2024", null), doc("DM1 B new", "01.02.2024", null),
                doc("DM2 A", "01.01.2024", null), doc("DM1 C", "", null),
                doc("DM1 D none", "", null), doc("DM1 D", "15.01.2024", null)));
    }

    @Test
    void eachQueryTypeAppliesItsOwnRule() {
        DtoDocumentationStatistic[] docs = { doc("KHK past", "01.01.2000", "01.01.2024"),
                doc("KHK future", "01.01.2999", "15.01.2024"), doc("KHK none", "", "") };
        assertEquals(Set.of("KHK past"), filter(EQueryType.OVERDUE_RECALL, docs));
        assertEquals(Set.of("KHK future"), filter(EQueryType.WITHOUT_RECALL, docs));
        assertEquals(3, filter(EQueryType.APPOINTMENT_DEREGISTRATION_DANGER, docs).size());
    }
}
