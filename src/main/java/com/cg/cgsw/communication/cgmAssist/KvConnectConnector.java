package com.cg.cgsw.communication.cgmAssist;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.compugroup.docportal.jdpconnect.IPluginCallbackCustomFunctionListener;

import java.util.HashMap;
import java.util.Map;

/** Sends DMP packages by KV-Connect through the host's KV-Connect plug-in. */
public final class KvConnectConnector {

    private static final KvConnectConnector INSTANCE = new KvConnectConnector();

    private KvConnectConnector() {
    }

    public static KvConnectConnector getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the files of the directory. The host answers the listener with function ("sendMail"), recipients,
     * dmpmodule (module name) and, under the recipient's address, the mail XML; errorcode and error_msg on failure.
     */
    public void sendMail(String kvConnectLogin, String kvConnectRecipient, String directory, EDmpModule module,
            IPluginCallbackCustomFunctionListener listener, String senderSystem, String senderSystemVersion) {
        // Unlike the KIM send, the directory is not checked here and is passed to the plug-in as
        // is.
        Map<String, String> params = new HashMap<>();
        params.put("login", kvConnectLogin);
        params.put("recipient", kvConnectRecipient);
        params.put("directory", directory);
        // The enum name, not the module number as with KIM.
        params.put("dmpmodule", module.name());
        params.put("sendersystem", senderSystem);
        params.put("sendersystemversion", senderSystemVersion);
        CgmAssistConnector.getInstance().callPlugin(listener, "kvconnect", "sendMail", params);
    }
}
