/*
 * Status values that ScanStringReader records for the last scan string it read.
 */
package com.cg.cgsw.domain.cgmAssist;

public enum ScanStringReaderResult {
    OK,
    ERROR_WRONG_INPUT_FORMAT,
    ERROR_TYPE_NOT_TABLE,
    ERROR_UNNAMED_TABLE,
    ERROR_ROW_COUNT_INCONSISTENT,
    ERROR_COLUMN_COUNT_INCONSISTENT
}
