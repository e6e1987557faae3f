/*
 * Keeps string values for the host system through cgm.assist. Four custom functions (add, update,
 * delete, get) parse their arguments into an EhsData holder, pass its fields to CgmAssistService,
 * and answer through the connector's callback with a result flag and, on failure, an errorcode.
 * The single instance is created lazily with the connector held by CgmAssistConnector.
 * addHostfunctions must then be called to register the handlers, which are synchronized on the
 * instance so calls run one at a time.
 */
package com.cg.cgsw.domain.cgmAssist;

import com.cg.cgsw.communication.cgmAssist.CgmAssistConnector;
import com.cg.cgsw.communication.cgmAssist.ICgmAssistExternalHostsystemStorage;
import com.cg.cgsw.domain.service.CgmAssistService;
import com.cg.cgsw.utilities.logger.Logger;
import com.cgm.cgmassist.common.Customfunction;
import com.cgm.cgmassist.common.MultiHashMap;
import com.compugroup.docportal.jdpconnect.ConnectorException;
import com.compugroup.docportal.jdpconnect.IConnector;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public final class CgmAssistExternalHostsystemStorageImpl implements ICgmAssistExternalHostsystemStorage
{
    /**
     * The instance of com.compugroup.docportal.jdpconnect.IConnector
     */
    private IConnector cgmAssist;

    /**
     * One service object is made in the constructor and shared by all four handlers.
     */
    private final CgmAssistService cgmAssistService;

    /**
     * The instance of com.cg.cgsw.domain.cgmAssist.CgmAssistExternalHostsystemStorageImpl
     */
    private static CgmAssistExternalHostsystemStorageImpl instance;
        
    public static CgmAssistExternalHostsystemStorageImpl getInstance() throws NoSuchMethodException, ConnectorException
    {
        // Created on first call, with the connector's connection to the host.
        if (instance == null)
            instance = new CgmAssistExternalHostsystemStorageImpl(CgmAssistConnector.getInstance().getCgmAssist());
        return instance;
    }

    private CgmAssistExternalHostsystemStorageImpl(IConnector cgmAssist)
    {
        this.cgmAssist = cgmAssist;
        cgmAssistService = new CgmAssistService();
    }

    /**
     * Registers on the connector passed in, while the handlers reply through the connector stored
     * at construction.
     */
    public void addHostfunctions(IConnector cgmAssist) throws ConnectorException,NoSuchMethodException
    {
        cgmAssist.getCustomfunctionApi().addCustomfunction("addData", this,
                                                           this.getClass().getDeclaredMethod("addData", String.class, MultiHashMap.class));
        cgmAssist.getCustomfunctionApi().addCustomfunction("updateData", this,
                                                           this.getClass().getDeclaredMethod("updateData", String.class, MultiHashMap.class));
        cgmAssist.getCustomfunctionApi().addCustomfunction("deleteData", this,
                                                           this.getClass().getDeclaredMethod("deleteData", String.class, MultiHashMap.class));
        cgmAssist.getCustomfunctionApi().addCustomfunction("getData", this,
                                                           this.getClass().getDeclaredMethod("getData", String.class, MultiHashMap.class));
    }

    @Customfunction
    public synchronized void addData(String callId, MultiHashMap<String, Object> args)
    {
        // Any of the four fields stays null when its key is missing from the arguments.
        EhsData ehsData = new EhsData(args);
        Map<String, Object> param = new HashMap<String, Object>();
        // Only addData prints the raw arguments, and it prints them to standard output.
        String printResults = CgmAssistConnector.printResults(args);
        System.out.println(printResults);

        boolean isSaved = cgmAssistService.addData(ehsData.id, ehsData.key, ehsData.value, ehsData.module);
        // The key is written "result " with a trailing space, as in updateData and deleteData,
        // while getData uses "result".
        param.put("result ", Boolean.toString(isSaved));
        if (!isSaved)
        {
            // Error codes go out as strings: "-4" for a failed write here, "-5" for a missing
            // value in getData.
            param.put("errorcode", "-4");
        }

        cgmAssist.getCustomfunctionApi().callCustomfunctionCallback(callId, param);
    }
    

    @Customfunction
    public synchronized void updateData(String callId, MultiHashMap<String, Object> args)
    {
        Map<String, Object> param = new HashMap<String, Object>();
        EhsData ehsData = new EhsData(args);

        boolean isSaved = cgmAssistService.updateData(ehsData.id, ehsData.key, ehsData.value, ehsData.module);
        param.put("result ", Boolean.toString(isSaved));
        if (!isSaved)
        {
            param.put("errorcode", "-4");
        }
        cgmAssist.getCustomfunctionApi().callCustomfunctionCallback(callId, param);
    }
    

    @Customfunction
    public synchronized void deleteData(String callId, MultiHashMap<String, Object> args)
    {
        Map<String, Object> param = new HashMap<String, Object>();
       
        // Overwritten once the delete runs, because the same key is put again later.
        param.put("result ", "true");

        EhsData ehsData = new EhsData(args);

        // Only id and key reach the service; any value or module sent is parsed but not used.
        boolean isSaved = cgmAssistService.deleteData(ehsData.id, ehsData.key);
        param.put("result ", Boolean.toString(isSaved));
        if (!isSaved)
        {
            param.put("errorcode", "-4");
        }
        cgmAssist.getCustomfunctionApi().callCustomfunctionCallback(callId, param);
    }

    @Customfunction
    public synchronized void getData(String callId, MultiHashMap<String, Object> args)
    {
        EhsData ehsData = new EhsData(args);

        // The lookup uses only the key; id and module appear only in the log message.
        String data = cgmAssistService.getData(ehsData.key);
        Map<String, Object> param = new HashMap<String, Object>();
        // Result and errorcode are judged differently. A null value gives result "false" and
        // errorcode "-5". An empty string gives result "true" together with errorcode "-5", since
        // isEmpty counts both null and "".
        param.put("result", Boolean.toString(data != null));
        param.put("value", data);

        if (StringUtils.isEmpty(data))
        {
            String message = String.format("CGM Assist::getData() No data found for: [id: %s; key: %s; module: %s]", ehsData.id, ehsData.key, ehsData.module);
            Logger.getInstance().debug(this, message);
            Logger.getInstance().debug(this, "data: " + data + " errorcode -5");
            param.put("errorcode", "-5");
        }
 
        cgmAssist.getCustomfunctionApi().callCustomfunctionCallback(callId, param);
    }

    /**
     * A non-static inner class, so each EhsData is tied to the instance that created it.
     */
    public class EhsData 
    {
        String id;
        String key;
        String value;
        String module;

        public EhsData(Map<String, Object> args)
        {
            parseValues(args);
        }
        public void parseValues(final Map<String, Object> args)
        {
            // Only the keys "id", "key", "value" and "module" are taken; any other key is ignored.
            // A value under a recognized key that is not a String makes the cast throw
            // ClassCastException.
            for (final String mapKey : args.keySet())
            {
                switch (mapKey)
                {
                    case "id":
                        this.id = (String) args.get(mapKey);
                    break;
                    case "key":
                        this.key = (String) args.get(mapKey);
                    break;
                    case "value":
                        this.value = (String) args.get(mapKey);
                    break;
                    case "module":
                        this.module = (String) args.get(mapKey);
                    break;
                }
            }
        }
    }

}
