/*
 * Parses a pipe-separated scan string with six fields (type, table name, declared column count,
 * declared row count, named/unnamed flag, content) and exposes the result as rows of
 * column-name-to-value maps. read resets the status to OK, splits the input, validates it and
 * parses it only if it is valid. The content's first row supplies the column names, and each later
 * row becomes one map of URL-decoded values. Problems are recorded in the status instead of being
 * thrown. Each successful parse replaces the earlier rows, but an input that fails validation
 * leaves the data from a previous read in place.
 */
package com.cg.cgsw.domain.cgmAssist;

import com.cg.cgsw.utilities.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * This class parses and interprets the provided table scan string. Based on that it provides access methods to the scan
 * results.
 */
public class ScanStringReader {

    /**
     * Positions of the six fields after splitting on the outer separator.
     */
    private static final int INPUT_POS_TYPE = 0;
    private static final int INPUT_POS_TABLE_NAME = 1;
    private static final int INPUT_POS_NUMBER_COLUMNS = 2;
    private static final int INPUT_POS_NUMBER_ROWS = 3;
    private static final int INPUT_POS_NAMED_UNNAMED = 4;
    private static final int INPUT_POS_CONTENT = 5;
    private static final String sourceEncoding = "UTF-8";
    private static String outerSeparator = "|";
    private static String rowSeparator = ";";
    private static String columnSeparator = ",";
    /**
     * Status of the last read. A later check can overwrite an earlier one, so when a parse finds
     * both a column and a row mismatch, the row-count error is the one that remains.
     */
    private ScanStringReaderResult scanReaderResult = ScanStringReaderResult.OK;
    private String tableName = "";
    private int headerColCount = 0;
    private int headerRowCount = 0;
    private String[] columnNames;
    private ArrayList<HashMap<String, String>> parsedData;

    /**
     * This method performs all necessary steps to parse and interpret the provided Scan data.
     *
     * @param input input string
     */
    public void read(String input) {
        scanReaderResult = ScanStringReaderResult.OK;
        // Pattern.quote is needed because "|" is regex alternation; unquoted, it would split
        // between every character. split also drops trailing empty strings, so "TABLE|t|2|3|N|"
        // yields five fields and ERROR_WRONG_INPUT_FORMAT.
        String[] splitInput = input.split(Pattern.quote(outerSeparator));
        if (pipedInputIsValid(splitInput)) {
            parse(splitInput);
        }
    }

    public int getRowCount() {
        if (parsedData != null) {
            return parsedData.size();
        } else {
            return 0;
        }
    }

    public String getTableField(int rowNumber, String colName) {
        HashMap<String, String> row = getTableRow(rowNumber);
        if (row != null && colName != null && row.containsKey(colName)) {
            return row.get(colName);
        } else {
            return null;
        }
    }

    /**
     * @param rowNumber row number for which the fields should be delivered
     * @return the fields of the row by column name or null if unknown rowNumber
     */
    public HashMap<String, String> getTableRow(int rowNumber) {
        if (parsedData != null && rowNumber >= 0 && rowNumber < parsedData.size()) {
            return parsedData.get(rowNumber);
        } else {
            return null;
        }
    }

    private boolean pipedInputIsValid(String[] splitInput) {
        boolean isValid = false;
        if (splitInput.length == 6) {

            // Only a TABLE with flag "N" and non-empty content passes. A TABLE whose flag is
            // neither "N" nor "U" is rejected without any status change, so the status stays OK.
            if (splitInput[INPUT_POS_TYPE].equals(Types.TABLE.name()) && splitInput[INPUT_POS_NAMED_UNNAMED].equals("N")
                    && !splitInput[INPUT_POS_CONTENT].isEmpty()) {
                isValid = true;
            } else if (!splitInput[INPUT_POS_TYPE].equals(Types.TABLE.name())) {
                scanReaderResult = ScanStringReaderResult.ERROR_TYPE_NOT_TABLE;
            } else if (splitInput[INPUT_POS_NAMED_UNNAMED].equals("U")) {
                scanReaderResult = ScanStringReaderResult.ERROR_UNNAMED_TABLE;
            }

        } else {
            scanReaderResult = ScanStringReaderResult.ERROR_WRONG_INPUT_FORMAT;
        }
        return isValid;
    }

    private void parse(String[] splitInput) {
        parsedData = new ArrayList<>();

        // Read table name.
        tableName = readField(splitInput[INPUT_POS_TABLE_NAME].toLowerCase());
        // Integer.parseInt throws NumberFormatException for a non-numeric count, and that
        // exception propagates out of read.
        headerColCount = Integer.parseInt(splitInput[INPUT_POS_NUMBER_COLUMNS]);
        headerRowCount = Integer.parseInt(splitInput[INPUT_POS_NUMBER_ROWS]);

        // Read table; the first row holds the column names.
        String csvContent = splitInput[INPUT_POS_CONTENT];
        // Row separator ";" has no regex meaning, so a plain split works. For example,
        // "a,b;1,2;3,4" gives three rows: the header and two data rows.
        String[] rows = csvContent.split(rowSeparator);
        for (int i = 0; i < rows.length; i++) {
            if (i == 0) {
                // The header is decoded before it is split, so an encoded comma (%2C) in a column
                // name becomes an extra separator. Data values are split first and decoded
                // afterwards, so their encoded commas survive.
                columnNames = readField(rows[i]).split(columnSeparator);
            } else {
                parseRow(rows[i]);
            }
        }

        // The count includes the header row: "a,b;1,2;3,4" matches a declared row count of 3, not
        // 2.
        if (rows.length != headerRowCount) {
            scanReaderResult = ScanStringReaderResult.ERROR_ROW_COUNT_INCONSISTENT;
        }
    }

    private void parseRow(String row) {
        // Limit -1 keeps trailing empty values, so "1," gives two values, "1" and "".
        String[] columnValues = row.split(columnSeparator, -1);
        HashMap<String, String> tableLine = new HashMap<>();
        for (int valPos = 0; valPos < columnValues.length; valPos++) {
            // Values beyond the number of column names or the declared column count are dropped. A
            // duplicate column name overwrites the earlier value in the map.
            if (valPos < columnNames.length && valPos < headerColCount) {
                tableLine.put(columnNames[valPos], readField(columnValues[valPos]));
            }
        }

        // A row with the wrong value count is still stored; only the status records the mismatch.
        if (columnValues.length != headerColCount) {
            scanReaderResult = ScanStringReaderResult.ERROR_COLUMN_COUNT_INCONSISTENT;
        }
        parsedData.add(tableLine);
    }

    /**
     * URLDecoder turns "+" into a space and decodes %XX escapes. A malformed escape throws
     * IllegalArgumentException, which is not caught here. An unsupported encoding returns an empty
     * string.
     */
    private String readField(String input) {
        String decoded = "";
        try {
            decoded = URLDecoder.decode(input, sourceEncoding);
        } catch (UnsupportedEncodingException e) {
            Logger.getInstance().error(this, e.getMessage(), e);
        }
        return decoded;
    }

    public ScanStringReaderResult getScanReaderResult() {
        return scanReaderResult;
    }

    public String getTableName() {
        return tableName;
    }

    public int getHeaderColCount() {
        return headerColCount;
    }

    /**
     * Only TABLE is compared against the type field.
     */
    private enum Types {
        TABLE,
        LIST
    }
}
