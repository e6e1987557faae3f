package com.cg.cgsw.communication.cgmAssist;

import com.cg.cgsw.utilities.logger.Logger;
import com.cgm.cgmassist.common.MultiHashMap;
import com.compugroup.docportal.jdpconnect.ConnectorException;
import com.compugroup.docportal.jdpconnect.IConnector;
import com.compugroup.docportal.jdpconnect.ICustomfunctionApi;
import com.compugroup.docportal.jdpconnect.IPluginCallbackCustomFunctionListener;
import com.compugroup.docportal.jdpconnect.LocalHost;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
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

    // The custom-function sets live in the domain layer, which builds on this one: they are named, not imported.
    private static final String PACKAGE = "com.cg.cgsw.domain.cgmAssist.";
    private static final String[] FUNCTION_SETS = { "CgmAssistBasicFunctions", "CgmAssistDataProtectionFunctions",
            "CgmAssistRecallFunctions", "CgmAssistExternalHostsystemStorageImpl" };

    private static final CgmAssistConnector INSTANCE = new CgmAssistConnector();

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

    /**
     * Connects to the host and registers every custom-function set; runs the callback once all are registered.
     * A set that cannot be registered does not keep the others back; the connection is kept.
     */
    public synchronized void initializeAssist(Runnable callback) throws ConnectorException {
        if (cgmAssist == null) {
            cgmAssist = LocalHost.connect(PROGRAM);
        }
        ConnectorException failure = null;
        for (String name : FUNCTION_SETS) {
            try {
                register(name, cgmAssist);
            } catch (ConnectorException e) {
                Logger.getInstance().error(this, e.getMessage(), e);
                failure = failure == null ? e : failure;
            }
        }
        if (failure != null) {
            throw failure;
        }
        Logger.getInstance().info(this, "Verbunden, alle Funktionen angemeldet");
        callback.run();
    }

    /** Registers a set: getInstance(IConnector).addHostfunctions(), or for the storage its constructor. */
    private static void register(String name, IConnector connector) throws ConnectorException {
        try {
            Class<?> type = Class.forName(PACKAGE + name);
            if (ICgmAssistExternalHostsystemStorage.class.isAssignableFrom(type)) {
                Constructor<?> constructor = type.getDeclaredConstructor(IConnector.class);
                constructor.setAccessible(true);
                ((ICgmAssistExternalHostsystemStorage) constructor.newInstance(connector)).addHostfunctions(connector);
            } else {
                Object set = type.getMethod("getInstance", IConnector.class).invoke(null, connector);
                type.getMethod("addHostfunctions").invoke(set);
            }
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof ConnectorException) {
                throw (ConnectorException) e.getCause();
            }
            throw new ConnectorException("Funktionen von " + name + " nicht angemeldet", e.getCause());
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new ConnectorException("Funktionen von " + name + " nicht angemeldet", e);
        }
    }

    /** Hands the answer of a custom function the host called back to the host. */
    public void sendResultToCustomFunctionCallback(String function, String callId, Map<String, ?> result) {
        ICustomfunctionApi api = customfunctionApi();
        if (api == null) {
            Logger.getInstance().warn(this, "Keine Verbindung, Antwort von " + function + " (" + callId + ") verworfen");
            return;
        }
        Logger.getInstance().debug(this, "Antwort von " + function + " (" + callId + "): " + result);
        api.callCustomfunctionCallback(callId, result);
    }

    /** The parameters one "key = value" per line, sorted by key. */
    public static String printResults(MultiHashMap<String, Object> params) {
        StringBuilder text = new StringBuilder();
        new TreeMap<>(params).forEach((key, value) -> text.append(key).append(" = ").append(value).append('\n'));
        return text.toString();
    }

    /**
     * Calls a plug-in function of the host. Without a connection, or if the host refuses the call, the listener
     * gets the error at once (with the call's parameters), since no answer will follow.
     */
    void callPlugin(IPluginCallbackCustomFunctionListener listener, String plugin, String function, Map<String, ?> params) {
        ICustomfunctionApi api = customfunctionApi();
        int code = api == null ? NOT_CONNECTED
                : api.callCustomfunction(listener, plugin, function, params, null, new StringBuffer(PROGRAM));
        Logger.getInstance().debug(this, plugin + "/" + function + " aufgerufen: " + DPReturnCodeResolver.resolveDpReturnCode(code));
        if (code != 0) {
            MultiHashMap<String, Object> answer = new MultiHashMap<>();
            answer.putAll(params);
            answer.put("error_msg", "Aufruf " + plugin + "/" + function + " nicht angenommen: "
                    + DPReturnCodeResolver.resolveDpReturnCode(code));
            listener.pluginCallbackCustomFunctionReceived(answer, code, null);
        }
    }

    private ICustomfunctionApi customfunctionApi() {
        IConnector connector = cgmAssist;
        return connector == null ? null : connector.getCustomfunctionApi();
    }
}
