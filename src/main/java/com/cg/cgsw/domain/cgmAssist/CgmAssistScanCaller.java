/*
 * Starts a scan of one patient's records through the scanner plugin. scanPatient checks that the
 * patient id and the host id are present, builds the request with CgmAssistScanParameters and
 * passes it to callScan, which invokes the plugin's scan function with a new
 * CgmAssistScanCallbackListener. The result reaches the observer later through that listener, not
 * through any return value here.
 */
package com.cg.cgsw.domain.cgmAssist;

import com.cg.cgsw.communication.cgmAssist.CgmAssistConnector;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.utilities.logger.Logger;
import com.compugroup.docportal.jdpconnect.IConnector;
import com.compugroup.docportal.jdpconnect.ICustomfunctionApi;

import java.util.Map;
import java.util.Observer;

public class CgmAssistScanCaller {

    public void scanPatient(Observer observer, String patIdAIS) {
        String hostId = DtoStartParameter.getHostIdAis();
        // If either id is null or empty nothing is sent and the observer is never called.
        if (patIdAIS != null && hostId != null && !patIdAIS.isEmpty() && !hostId.isEmpty()) {
            startScan(observer, patIdAIS, hostId);
        }
    }

    private void startScan(Observer observer, String patId, String hostId) {
        Logger.getInstance().debug(this,"Scan started,  patientId: " + patId + " / hostId: " + hostId);
        CgmAssistScanParameters scanParameters = new CgmAssistScanParameters();
        this.callScan(observer, scanParameters.getMap(patId, hostId));
    }
    
    public void callScan(Observer observer, Map<String, Object> parameters) {
        CgmAssistConnector cgmAssistConnector = CgmAssistConnector.getInstance();
        IConnector cgmAssist = cgmAssistConnector.getCgmAssist();
        // Without a connector or custom function API no call is made and the observer receives
        // nothing.
        if (cgmAssist != null) {
            ICustomfunctionApi customfunctionApi = cgmAssist.getCustomfunctionApi();
            if (customfunctionApi != null) {
                CgmAssistScanCallbackListener listener = new CgmAssistScanCallbackListener(observer);
                String pluginName = "scanner";
                String functionName = "scan";
                Logger.getInstance().debug(this,"Calling scan: module:" + pluginName + " - function: " + functionName + " - parameters: " + parameters.toString());

                // The buffer is created with "dmp" and passed as the last argument of the call.
                StringBuffer sb = new StringBuffer("dmp");
                // The returned code is only logged; the scan data itself arrives through the
                // listener.
                int scanFunction = customfunctionApi.callCustomfunction(listener, pluginName, functionName, parameters, null, sb);
                Logger.getInstance().debug(this,"Scan called, callCustomFunction() returned: " + scanFunction);
            }
        }else{
            Logger.getInstance().debug(this,"Cannot call scan, cgmAssist == null");
        }
    }
}
