/*
 * Handles the answer to the SmartUpdate.setInstallationState call made by SmartUpdateCaller. It
 * logs the transport error code and any returned errorcode and errormessage. When the errorcode is
 * "0" or "-91750", it stores a fixed version string as unrelated data. The err argument affects
 * only logging; the decision to save rests on params alone.
 */
package com.cg.cgsw.domain.cgmAssist;

import com.cg.cgsw.communication.cgmAssist.DPReturnCodeResolver;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EUnrelatedType;
import com.cg.cgsw.domain.service.UnrelatedDataService;
import com.cg.cgsw.utilities.logger.Logger;
import com.cgm.cgmassist.common.MultiHashMap;
import com.compugroup.docportal.jdpconnect.IPluginCallbackCustomFunctionListener;

import java.util.Observable;

public class SmartUpdateCallbackListener extends Observable implements IPluginCallbackCustomFunctionListener {
    @Override
    public void pluginCallbackCustomFunctionReceived(MultiHashMap<String, Object> params, int err, String callid) {

        boolean saveNotifiedVersion = false;

        // A non-zero err is only resolved to text and logged; it does not stop the params checks
        // below.
        if (err != 0) {
            String errorCode = "ErrorCode: " + (DPReturnCodeResolver.resolveDpReturnCode(err)) + "\n";

            Logger.getInstance().debug(this, errorCode);

        } else {
            Logger.getInstance().debug(this, "CGM Smart Update setInstallationState() returned an answer.");
        }

        if (params.containsKey("errorcode")) {

            // "-91750" is treated as success as well.

            if (params.get("errorcode").equals("-91750") || params.get("errorcode").equals("0")) {
                saveNotifiedVersion = true;
            }
            Logger.getInstance().debug(this, "Smart Update setInstallationState returns errorcode: " + params.get("errorcode"));
        }

        if (params.containsKey("errormessage")) {
            Logger.getInstance().debug(this, "Smart Update setInstallationState returns errormessage: " + params.get("errormessage"));
        }

        // The saved literal is the same version that SmartUpdateCaller sends as productversion.
        if (saveNotifiedVersion) {
            final UnrelatedDataService unrelatedDataService = new UnrelatedDataService();
            unrelatedDataService.saveUnrelatedDataWithoutMac(EUnrelatedType.PARAM_SMART_UPDATE_LAST_VERSION, "5.7.6003");
        }
    }
}
