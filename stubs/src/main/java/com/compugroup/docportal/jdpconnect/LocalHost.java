// Stand-in for the hosting practice system behind the connector API (jdpconnect): a host in the same process.
package com.compugroup.docportal.jdpconnect;

import com.cgm.cgmassist.common.Customfunction;
import com.cgm.cgmassist.common.MultiHashMap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public final class LocalHost implements IConnector, ICustomfunctionApi {

    /** Return code of callCustomfunction for a plug-in function the host does not offer. */
    public static final int UNKNOWN_FUNCTION = -2;

    private static final LocalHost HOST = new LocalHost();

    private final Map<String, Object[]> functions = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, Map<String, ?>> results = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, Function<Map<String, ?>, MultiHashMap<String, Object>>> plugins = Map.of(
            "scanner/scan", HostPlugins::scan,
            "host:connect/SmartUpdate.setInstallationState", HostPlugins::setInstallationState,
            "networkdispatcher/setActiveState", HostPlugins::setActiveState,
            "kim/sendMail", HostPlugins::sendKim,
            "kvconnect/sendMail", HostPlugins::sendKvConnect);
    private final AtomicInteger calls = new AtomicInteger();

    private LocalHost() {
    }

    /** Connects the named program to the host. */
    public static IConnector connect(String program) throws ConnectorException {
        if (program == null || program.isEmpty()) {
            throw new ConnectorException("Kein Programmname für die Verbindung angegeben");
        }
        return HOST;
    }

    @Override
    public ICustomfunctionApi getCustomfunctionApi() {
        return this;
    }

    @Override
    public void addCustomfunction(String name, Object target, Method method) throws ConnectorException {
        if (!method.isAnnotationPresent(Customfunction.class)
                || !Arrays.equals(method.getParameterTypes(), new Class<?>[] { String.class, MultiHashMap.class })) {
            throw new ConnectorException("Keine Host-Funktion: " + method);
        }
        functions.put(name, new Object[] { target, method });
    }

    /** Calls a registered function as the host does; its answer is kept for getResult(callId). */
    public void call(String name, String callId, MultiHashMap<String, Object> arguments) throws ConnectorException {
        Object[] function = functions.get(name);
        if (function == null) {
            throw new ConnectorException("Unbekannte Funktion: " + name);
        }
        try {
            ((Method) function[1]).invoke(function[0], callId, arguments);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new ConnectorException("Funktion " + name + " fehlgeschlagen", e);
        }
    }

    /** The last answer of a registered function to the call with this id, or null. */
    public Map<String, ?> getResult(String callId) {
        return results.get(callId);
    }

    @Override
    public void callCustomfunctionCallback(String callId, Map<String, ?> result) {
        results.put(callId, new HashMap<>(result));
    }

    @Override
    public int callCustomfunction(IPluginCallbackCustomFunctionListener listener, String plugin, String function,
            Map<String, ?> parameters, Object data, StringBuffer caller) {
        Function<Map<String, ?>, MultiHashMap<String, Object>> answerer = plugins.get(plugin + "/" + function);
        if (answerer == null) {
            return UNKNOWN_FUNCTION;
        }
        String callId = caller + "-" + calls.incrementAndGet();
        Map<String, ?> copy = new HashMap<>(parameters);
        // The host answers later, on its own thread.
        Thread worker = new Thread(() -> {
            MultiHashMap<String, Object> answer = answerer.apply(copy);
            if (listener != null) {
                listener.pluginCallbackCustomFunctionReceived(answer, 0, callId);
            }
        }, "host-" + callId);
        worker.setDaemon(true);
        worker.start();
        return 0;
    }
}
