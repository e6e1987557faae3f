/*
 * Tests ScanStringReader on pipe-separated scan strings. A well-formed named table must be parsed
 * into rows that can be read by index and column name. Each malformed variant must give its own
 * code from getScanReaderResult.
 */
package com.cg.cgsw.domain.cgmAssist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScanStringReaderTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void setHome() {
        System.setProperty("dmp.home", home.toString());
    }

    @Test
    void readsNamedTableIntoRows() {
        ScanStringReader reader = new ScanStringReader();
        // The header row plus two data rows make three ;-separated segments, which matches the 3,
        // and there are two columns, which matches the 2. %2C and + are form-encoded, so the
        // second text reads as "KHK, stabil".
        reader.read("TABLE|Diagnosen|2|3|N|text,datum;Diabetes,2024-01-02;KHK%2C+stabil,2024-03-04");

        assertEquals(ScanStringReaderResult.OK, reader.getScanReaderResult());
        // The table name comes back lower-cased.
        assertEquals("diagnosen", reader.getTableName());
        assertEquals(2, reader.getRowCount());
        assertEquals("KHK, stabil", reader.getTableField(1, "text"));
        assertEquals("2024-01-02", reader.getTableField(0, "datum"));
        // Row 2 is past the last row, so the field is null.
        assertNull(reader.getTableField(2, "text"));
    }

    @Test
    void reportsWhatIsWrongWithTheInput() {
        ScanStringReader reader = new ScanStringReader();
        // One reader is reused here, and each read sets a new result. Without the sixth field the
        // input format is wrong.
        reader.read("TABLE|Diagnosen|2|3|N");
        assertEquals(ScanStringReaderResult.ERROR_WRONG_INPUT_FORMAT, reader.getScanReaderResult());
        reader.read("LIST|Diagnosen|2|3|N|a,b;1,2");
        assertEquals(ScanStringReaderResult.ERROR_TYPE_NOT_TABLE, reader.getScanReaderResult());
        reader.read("TABLE|Diagnosen|2|3|U|a,b;1,2");
        assertEquals(ScanStringReaderResult.ERROR_UNNAMED_TABLE, reader.getScanReaderResult());
        reader.read("TABLE|Diagnosen|2|3|N|a,b;1,2");
        assertEquals(ScanStringReaderResult.ERROR_ROW_COUNT_INCONSISTENT, reader.getScanReaderResult());
        reader.read("TABLE|Diagnosen|2|2|N|a,b;1,2,3");
        assertEquals(ScanStringReaderResult.ERROR_COLUMN_COUNT_INCONSISTENT, reader.getScanReaderResult());
        // Even with the column error, that row's values can still be read by column name.
        assertEquals("2", reader.getTableField(0, "b"));
    }
}
