/*
 * Receives the scanner plugin's answer and turns it into MedicalData entries for an Observer. Each
 * parameter key is one of the SQL strings also defined in CgmAssistScanParameters, compared by
 * exact equality, and its value is a scan string that ScanStringReader parses. Each key is read
 * and then dispatched to a row reader that builds a display text and a yyyy-MM-dd date per row and
 * appends it to scanMessages. A nonzero error code is only logged and the parameters are still
 * read. The list is replaced on each callback and handed straight to the observer's update, not
 * through Observable notification.
 */
package com.cg.cgsw.domain.cgmAssist;

import com.cg.cgsw.communication.cgmAssist.DPReturnCodeResolver;
import com.cg.cgsw.utilities.logger.Logger;
import com.cgm.cgmassist.common.MultiHashMap;
import com.compugroup.docportal.jdpconnect.IPluginCallbackCustomFunctionListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang.time.DateFormatUtils;

public class CgmAssistScanCallbackListener extends Observable implements IPluginCallbackCustomFunctionListener {
    /**
     * Rebuilt on each callback; the row readers append to it, so they are only valid after it is
     * reset in the callback.
     */
    List<MedicalData> scanMessages;
    Observer observer;
    
    public CgmAssistScanCallbackListener(Observer observer) {
        this.observer = observer;
    }

    @Override
    public void pluginCallbackCustomFunctionReceived(MultiHashMap<String, Object> params, int err, String callid) {
        if (err != 0) {
            String errorCode = "ErrorCode: " + DPReturnCodeResolver.resolveDpReturnCode(err) + "\n";
            Logger.getInstance().debug(this, errorCode);
        }
        Logger.getInstance().debug(this, "Scan params received: size = " + params.size());
        
        scanMessages = new ArrayList<>();
        ScanStringReader scanStringReader = new ScanStringReader();
        for (String partKey : params.keySet()) {
            Object paramString = params.get(partKey);
            // A null value is read as an empty string, so the reader is always refreshed before
            // dispatch.
            String scanString = paramString != null ? (String) paramString : "";
            // Must run before the dispatch so that the row counts and fields below refer to this
            // key's table; keys matching no table are read and ignored.
            scanStringReader.read(scanString);
            
            if ("select * from patientfilemedicationrecord".equals(partKey)) {
                readMedicationRows(scanStringReader);
            } else if ("select * from patientfilediagnosisrecord".equals(partKey)) {
                readDiagnosisRows(scanStringReader);
            } else if ("select * from patientfileallergyrecord".equals(partKey)) {
                readAllergyRows(scanStringReader);
            } else if ("select * from patientfilefindingsrecord".equals(partKey)) {
                readFindingRows(scanStringReader);
            } else if ("select * from patientfilelaboratoryrecord".equals(partKey)) {
                readLaboratoryRows(scanStringReader);
            }
        }
        
        // Without an observer the list is built but not delivered.
        if (observer != null) { observer.update(this, scanMessages); }
    }

    private void readMedicationRows(ScanStringReader scanStringReader) {
        int rows = scanStringReader.getRowCount();
        for (int i=0; i<rows; i++) {
            String prodname = scanStringReader.getTableField(i, "prodname");
            String atcname = scanStringReader.getTableField(i, "atcname");
            // With atcname "B" and prodname "A" this gives "A (B)"; a null atcname leaves "A "
            // with a trailing space.
            String medicalDataText = prodname + " " + (atcname != null ? ( "(" + atcname + ")") : "");
            String dateString = scanStringReader.getTableField(i, "lastmodified");
            String medicalDataType = MedicalData.MEDICAL_DATA_TYPE_MEDICATION;
            addMedicalData(dateString, medicalDataText, medicalDataType);
        }
    }

    private void readDiagnosisRows(ScanStringReader scanStringReader) {
        int rows = scanStringReader.getRowCount();
        for (int i=0; i<rows; i++) {
            String medicalDataText = scanStringReader.getTableField(i, "diagnosistext");
            String dateString = scanStringReader.getTableField(i, "lastmodified");
            String medicalDataType = MedicalData.MEDICAL_DATA_TYPE_DIAGNOSIS;
            addMedicalData(dateString, medicalDataText, medicalDataType);
        }
    }

    private void readAllergyRows(ScanStringReader scanStringReader) {
        int rows = scanStringReader.getRowCount();
        for (int i=0; i<rows; i++) {
            String medicalDataText = scanStringReader.getTableField(i, "allergentext");
            String dateString = scanStringReader.getTableField(i, "lastmodified");
            String medicalDataType = MedicalData.MEDICAL_DATA_TYPE_ALLERGY;
            addMedicalData(dateString, medicalDataText, medicalDataType);
        }
    }

    private void readFindingRows(ScanStringReader scanStringReader) {
        int rows = scanStringReader.getRowCount();
        for (int i=0; i<rows; i++) {
            String medicalDataText = scanStringReader.getTableField(i, "findingstext");
            String dateString = scanStringReader.getTableField(i, "lastmodified");
            String medicalDataType = MedicalData.MEDICAL_DATA_TYPE_FINDINGS;
            addMedicalData(dateString, medicalDataText, medicalDataType);
        }
    }

    private void readLaboratoryRows(ScanStringReader scanStringReader) {
        int rows = scanStringReader.getRowCount();
        for (int i=0; i<rows; i++) {
            // Builds "test: value unit hints", e.g. "X: 5 mg "; a null field is concatenated as
            // the text "null".
            String medicalDataText = scanStringReader.getTableField(i, "testident")  +
                    ": "+ scanStringReader.getTableField(i, "resultvalue") + " " +
                    scanStringReader.getTableField(i, "unit") + " " +
                    scanStringReader.getTableField(i, "textualhints") ;
            // Laboratory rows take their date from valuedate, the other tables from lastmodified.
            String dateString = scanStringReader.getTableField(i, "valuedate");
            String medicalDataType = MedicalData.MEDICAL_DATA_TYPE_LABORATORY;
            addMedicalData(dateString, medicalDataText, medicalDataType);
        }
    }

    private void addMedicalData(String dateString, String medicalDataText, String medicalDataType) {
        String convertedDate = convertScanDate(dateString);
        scanMessages.add(MedicalData.builder().date(convertedDate).type(medicalDataType).text(medicalDataText).build());
    }
    
    /*
     * convert 20200514000000 -> 2020-05-14
     */
    private String convertScanDate(String dateString) {
        // hh is the 12-hour field; for "20200514000000" only the date part reaches the output,
        // giving 2020-05-14. A missing or unreadable date gives "".
        SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
        Date date = null;
        try {
            if (dateString != null) {
                date = shortDateFormat.parse(dateString);
            }
        } catch (ParseException e) {
            // An unreadable date is logged as an error and the entry gets an empty date.
            Logger.getInstance().error(this, e.getMessage(), e);
        }
        return date == null ? "" : DateFormatUtils.format(date, "yyyy-MM-dd");
    }
}
