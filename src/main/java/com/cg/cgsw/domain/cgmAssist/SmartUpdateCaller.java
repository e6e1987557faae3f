/*
 * Sends an installation-end notice to the host custom function SmartUpdate.setInstallationState.
 * callSmartUpdate builds a fixed parameter map (product name, version and state
 * "installation_end") and passes it, together with a new SmartUpdateCallbackListener, to the
 * connector's custom function API. The outcome is handled by that listener, while this class logs
 * only the call's return code. If the connector is missing, nothing is sent.
 */
package com.cg.cgsw.domain.cgmAssist;

import com.cg.cgsw.communication.cgmAssist.CgmAssistConnector;
import com.cg.cgsw.utilities.logger.Logger;
import com.compugroup.docportal.jdpconnect.IConnector;
import com.compugroup.docportal.jdpconnect.ICustomfunctionApi;

import java.util.HashMap;
import java.util.Map;

public class SmartUpdateCaller {

    public void callSmartUpdate() {

        setInstallationsState(getParameters());
    }

    private void setInstallationsState(Map<String, Object> parameters) {
        CgmAssistConnector cgmAssistConnector = CgmAssistConnector.getInstance();
        IConnector cgmAssist = cgmAssistConnector.getCgmAssist();
        if (cgmAssist != null) {
            ICustomfunctionApi customfunctionApi = cgmAssist.getCustomfunctionApi();
            // A missing custom function API also skips the call, but unlike a missing connector,
            // no log line is written.
            if (customfunctionApi != null) {
                SmartUpdateCallbackListener listener = new SmartUpdateCallbackListener();

                String pluginName = "host:connect";
                String functionName = "SmartUpdate.setInstallationState";
                Logger.getInstance().debug(this, "Calling SMART UPDATE: module:" + pluginName + " - function: " + functionName
                        + " - parameters: " + parameters.toString());

                StringBuffer sb = new StringBuffer("dmp");
                // The return code is only logged; the errorcode the function reports is handled by
                // the listener.
                int result = customfunctionApi.callCustomfunction(listener, pluginName, functionName, parameters, null, sb);
                Logger.getInstance().debug(this, "CGM SMART UPDATE called, callCustomFunction() returned: " + result);
            }
        } else {
            Logger.getInstance().debug(this, "Cannot call CGM SMART UPDATE, cgmAssist == null");
        }
    }

    private Map<String, Object> getParameters() {

        Map<String, Object> param = new HashMap<>();

        String smartUpdateProductName = "CGM DMP-ASSIST 5.7.6003";

        param.put("productname", smartUpdateProductName);
        // This version must stay equal to the literal that SmartUpdateCallbackListener saves on
        // success.
        param.put("productversion", "5.7.6003");
        param.put("state", "installation_end");
        return param;
    }
}
