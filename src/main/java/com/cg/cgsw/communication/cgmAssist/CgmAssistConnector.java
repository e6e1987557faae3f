package com.cg.cgsw.communication.cgmAssist;

import com.cg.cgsw.domain.cgmAssist.CgmAssistBasicFunctions;
import com.cg.cgsw.domain.cgmAssist.CgmAssistDataProtectionFunctions;
import com.cg.cgsw.domain.cgmAssist.CgmAssistExternalHostsystemStorageImpl;
import com.cg.cgsw.domain.cgmAssist.CgmAssistRecallFunctions;
import com.cg.cgsw.utilities.logger.Logger;
import com.cgm.cgmassist.common.MultiHashMap;
import com.compugroup.docportal.jdpconnect.ConnectorException;
import com.compugroup.docportal.jdpconnect.IConnector;
import com.compugroup.docportal.jdpconnect.ICustomfunctionApi;
import com.compugroup.docportal.jdpconnect.IPluginCallbackCustomFunctionListener;
import com.compugroup.docportal.jdpconnect.LocalHost;

import java.util.Map;
import java.util.TreeMap;

/**
 * The connection to the hosting practice system: registers the program's custom functions with the host and
 * passes their answers and the program's plug-in calls on.
 */
public final class CgmAssistConnector {

    /** The name under which the program connects; the host's call ids begin with it. */
    static final String PROGRAM = "dmp";
    /** Return code for a call made without a connection to the host. */
    static final int NOT_CONNECTED = -1;

    private static final CgmAssistConnector INSTANCE = new CgmAssistConnector();

    /**
     * Volatile, so readers outside the synchronized initializeAssist see the connection.
     */
    private volatile IConnector cgmAssist;

    private CgmAssistConnector() {
    }

    public static CgmAssistConnector getInstance() {
        return INSTANCE;
    }

    /** The connection to the host, null until initializeAssist has connected. */
    public IConnector getCgmAssist() {
        return cgmAssist;
    }

    /** Connects to the host and registers every custom-function set; runs the callback once all are registered. */
    public synchronized void initializeAssist(Runnable callback) throws ConnectorException {
        // Connects only once. A repeated call reuses the connection and registers every function
        // set again.
        if (cgmAssist == null) {
            cgmAssist = LocalHost.connect(PROGRAM);
        }
        try {
            CgmAssistBasicFunctions.getInstance(cgmAssist).addHostfunctions();
            CgmAssistDataProtectionFunctions.getInstance(cgmAssist).addHostfunctions();
            CgmAssistRecallFunctions.getInstance(cgmAssist).addHostfunctions();
            CgmAssistExternalHostsystemStorageImpl.getInstance().addHostfunctions(cgmAssist);
        } catch (NoSuchMethodException e) {
            throw new ConnectorException("Funktionen nicht angemeldet", e);
        }
        Logger.getInstance().info(this, "Connected, all functions registered");
        // Runs while the lock of this instance is held.
        callback.run();
    }

    /** Hands the answer of a custom function the host called back to the host. */
    public void sendResultToCustomFunctionCallback(String function, String callId, Map<String, ?> result) {
        ICustomfunctionApi api = customfunctionApi();
        // Without a connection the answer is only logged, never delivered.
        if (api == null) {
            Logger.getInstance().warn(this, "Not connected, answer of " + function + " (" + callId + ") dropped");
            return;
        }
        Logger.getInstance().debug(this, "Answer of " + function + " (" + callId + "): " + result);
        api.callCustomfunctionCallback(callId, result);
    }

    /** The parameters one "key = value" per line, sorted by key. */
    public static String printResults(MultiHashMap<String, Object> params) {
        StringBuilder text = new StringBuilder();
        // The TreeMap copy sorts by key and leaves params unchanged.
        new TreeMap<>(params).forEach((key, value) -> text.append(key).append(" = ").append(value).append('\n'));
        return text.toString();
    }

    /**
     * Calls a plug-in function of the host. Without a connection, or if the host refuses the call, the listener
     * gets the error at once (with the call's parameters), since no answer will follow.
     */
    void callPlugin(IPluginCallbackCustomFunctionListener listener, String plugin, String function, Map<String, ?> params) {
        ICustomfunctionApi api = customfunctionApi();
        // 0 means the host accepted the call; any other code means no callback will come.
        int code = api == null ? NOT_CONNECTED
                : api.callCustomfunction(listener, plugin, function, params, null, new StringBuffer(PROGRAM));
        Logger.getInstance().debug(this, plugin + "/" + function + " called: " + DPReturnCodeResolver.resolveDpReturnCode(code));
        if (code != 0) {
            MultiHashMap<String, Object> answer = new MultiHashMap<>();
            // The answer carries the call's own parameters plus error_msg, so the listener can
            // tell which call failed.
            answer.putAll(params);
            answer.put("error_msg", "Aufruf " + plugin + "/" + function + " nicht angenommen: "
                    + DPReturnCodeResolver.resolveDpReturnCode(code));
            // The listener is called on the caller's thread before callPlugin returns.
            listener.pluginCallbackCustomFunctionReceived(answer, code, null);
        }
    }

    private ICustomfunctionApi customfunctionApi() {
        // Read once, so the null check and the use see the same connection.
        IConnector connector = cgmAssist;
        return connector == null ? null : connector.getCustomfunctionApi();
    }
}
