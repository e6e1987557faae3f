// Stand-in for the hosting practice system's connector API (jdpconnect): answer of a plug-in function.
package com.compugroup.docportal.jdpconnect;

import com.cgm.cgmassist.common.MultiHashMap;

public interface IPluginCallbackCustomFunctionListener {

    void pluginCallbackCustomFunctionReceived(MultiHashMap<String, Object> parameters, int error, String callId);
}
