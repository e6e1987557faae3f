// Stand-in for the hosting practice system's connector API (jdpconnect): custom functions.
package com.compugroup.docportal.jdpconnect;

import java.lang.reflect.Method;
import java.util.Map;

public interface ICustomfunctionApi {

    /** Registers a function the host may call as {@code method(target, callId, arguments)}. */
    void addCustomfunction(String name, Object target, Method method) throws ConnectorException;

    /** Calls a function of a host plug-in; the answer reaches the listener later. Returns 0 when the call was taken. */
    int callCustomfunction(IPluginCallbackCustomFunctionListener listener, String plugin, String function,
            Map<String, ?> parameters, Object data, StringBuffer caller);

    /** Answers an earlier call of the host to a registered function. */
    void callCustomfunctionCallback(String callId, Map<String, ?> result);
}
