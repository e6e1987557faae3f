/*
 * Checks how KVConnectFilter chooses a status icon for a dispatch and how it counts the table rows
 * that match a dispatch filter chosen by its label. The helpers build dispatches from a status
 * string and an optional KIM error code. The shared reader supplies the GUI property texts through
 * which the filter resolves labels and descriptions.
 */
package com.cg.cgsw.domain.helper;

import static org.junit.jupiter.api.Assertions.*;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDispatch;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationDispatch;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationStatistic;
import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMMailReceived;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.DtoKvConnectMailReceived;
import com.cg.cgsw.utilities.path.EPathManager;
import com.cg.cgsw.utilities.resource.ResourceReader;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KVConnectFilterTest {

    static final ResourceReader reader = new ResourceReader(EPathManager.PATH_CLIENT_PROPERTY_GUI);

    @BeforeAll
    static void setHome(@TempDir Path home) {
        System.setProperty("dmp.home", home.toString());
    }

    static DtoDispatch dispatch(String status, String kimError) {
        DtoDispatch dispatch = new DtoDispatch();
        dispatch.setDispatchStatus(status);
        // Without a KIM error code no KIM mail is attached, so only the status decides the icon.
        if (kimError != null) {
            dispatch.setKimMailReceived(new DtoKIMMailReceived());
            dispatch.getKimMailReceived().setErrorCode(kimError);
        }
        return dispatch;
    }

    static DtoDocumentationDispatch dd(String status) {
        DtoDocumentationDispatch dd = new DtoDocumentationDispatch();
        dd.setDispatch(dispatch(status, null));
        return dd;
    }

    @Test
    void iconFollowsKvConnectElseKim() {
        KVConnectFilter filter = new KVConnectFilter();
        // Status 0 gives the ok icon and E17 the error icon, whose description the reader supplies
        // as Versand fehlerhaft.
        assertSame(filter.iconOk, filter.getIcon(dd("0")));
        assertSame(filter.iconError, filter.getDispatchIcon(dd("E17"), reader));
        assertEquals("Versand fehlerhaft", filter.iconError.getDescription());
        // With a KV-Connect mail present, its PENDING status decides even though KIM error 5 is
        // attached. Without one, the KIM part decides: code 5 gives the error icon despite status
        // 0, and an empty code gives the pending icon.
        DtoDispatch kvAndKim = dispatch("PENDING", "5");
        kvAndKim.setKvConnectMailReceived(new DtoKvConnectMailReceived());
        assertSame(filter.iconPending, filter.getIcon(kvAndKim));
        assertSame(filter.iconError, filter.getIcon(dispatch("0", "5")));
        assertSame(filter.iconPending, filter.getIcon(dispatch("0", "")));
    }

    @Test
    void countsRowsOfTheLabelledFilter() {
        KVConnectFilter filter = new KVConnectFilter();
        DtoDocumentationStatistic withOk = new DtoDocumentationStatistic();
        withOk.setDtoDocumentationDispatch(dd("0"));
        // Seven rows of mixed kinds: bare dispatches, a statistic wrapping one, an empty
        // statistic, a string and a null, all counted without an exception.
        Object[] rows = { dd("0"), dd("E1"), dd(""), withOk, new DtoDocumentationStatistic(), "x", null };
        filter.setDispatchFilterMode("Versand erfolgreich", reader);
        assertEquals(2, filter.countFilter(rows));
        filter.setDispatchFilterMode("Kein Versand", reader);
        assertEquals(2, filter.countFilter(rows));
        // A label the reader does not know counts five of the seven rows.
        filter.setDispatchFilterMode("unbekannt", reader);
        assertEquals(5, filter.countFilter(rows));
    }
}
