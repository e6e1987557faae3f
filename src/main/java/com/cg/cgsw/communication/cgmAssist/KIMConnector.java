package com.cg.cgsw.communication.cgmAssist;

import com.cg.cgsw.communication.xml.XMLParser;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.kim.acknowledgement.KIMDmpEmpfangsquittung;
import com.cg.cgsw.utilities.logger.Logger;
import com.compugroup.docportal.jdpconnect.IPluginCallbackCustomFunctionListener;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FilenameUtils;

/**
 * Sends DMP packages by KIM: through the host's KIM plug-in, or with DataVital as files in the exchange folder
 * (the package's files and <package>.txt with the mail data; the result comes back through the poller).
 */
public final class KIMConnector {

    private static final KIMConnector INSTANCE = new KIMConnector();

    private KIMConnector() {
    }

    public static KIMConnector getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the encrypted package and its index file. The host answers the listener with the keys error_code,
     * error_code_smtp, error_msg, message_id, sessioncallid, xkmpath, idxpath and dmpmodule (module number).
     *
     * @throws IOException if a file is missing or cannot be written to the exchange folder
     */
    public void sendMail(String senderUsername, String recipients, String xkmPath, String idxPath,
            IPluginCallbackCustomFunctionListener listener, String sessionCallId, EDmpModule module) throws IOException {
        // Both files are checked before anything is copied or sent, so a missing file fails early
        // with its path as the message.
        for (String path : new String[] { xkmPath, idxPath }) {
            if (!new File(path).isFile()) {
                throw new FileNotFoundException(path);
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("sender", senderUsername);
        params.put("recipients", recipients);
        params.put("xkmpath", xkmPath);
        params.put("idxpath", idxPath);
        params.put("sessioncallid", sessionCallId);
        // KIM gets the module number, while KV-Connect gets the enum name.
        params.put("dmpmodule", String.valueOf(module.getModuleNumber()));
        // The AIS is checked on every call, so a later setAis takes effect with the next send.
        if (DataVitalHandlerForAssist.isDataVital()) {
            writeRequest(params);
        } else {
            CgmAssistConnector.getInstance().callPlugin(listener, "kim", "sendMail", params);
        }
    }

    private void writeRequest(Map<String, String> params) throws IOException {
        File folder = DataVitalHandlerForAssist.getExchangeFolder(DataVitalHandlerForAssist.KIM_REQUESTS);
        Files.createDirectories(folder.toPath());
        Properties request = new Properties();
        // xkmpath and idxpath become xkmfile and idxfile, holding only the file name, because the
        // copies lie in the request folder. A same-named file from an earlier package is
        // overwritten.
        for (String key : new String[] { "xkmpath", "idxpath" }) {
            File file = new File(params.get(key));
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            request.setProperty(key.replace("path", "file"), file.getName());
        }
        for (String key : new String[] { "sender", "recipients", "sessioncallid", "dmpmodule" }) {
            // Properties cannot hold null, so missing values are written as empty text.
            request.setProperty(key, params.get(key) == null ? "" : params.get(key));
        }
        // The request takes the index file's base name, e.g. abc.idx gives abc.txt. The poller
        // reports the result under the base name of the result file.
        String packageName = FilenameUtils.getBaseName(params.get("idxpath"));
        // Written last, so DataVital finds the package complete when the request appears.
        try (OutputStream out = Files.newOutputStream(new File(folder, packageName + ".txt").toPath())) {
            request.store(out, "KIM-Versand " + packageName);
        }
        Logger.getInstance().info(this, "KIM package " + packageName + " handed to DataVital: " + folder);
    }

    /** Reads a KIM receipt (dmp_empfangsquittung). */
    public KIMDmpEmpfangsquittung getReceipt(File receiptFile) throws IOException, JAXBException {
        try (InputStream in = new FileInputStream(receiptFile)) {
            return new XMLParser<KIMDmpEmpfangsquittung>().createObjectFromXml(KIMDmpEmpfangsquittung.class, in);
        }
    }
}
