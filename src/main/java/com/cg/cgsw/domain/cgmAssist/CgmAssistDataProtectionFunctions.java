/*
 * Exposes the GDPR operations on patients and doctors as cgm.assist custom functions and answers
 * every call with an integer "errorcode". A single instance is made through getInstance with the
 * connector, and addHostfunctions must then be called on it so the host can reach the five
 * handlers; before registering, it tries to switch on the network dispatcher when the installation
 * is DataVital. Each handler checks its required argument keys, passes the values to a GDPR worker
 * object, and writes an audit entry under the caller's user id. It then sends either the worker's
 * code or PARAMETER_MISSING through CgmAssistConnector's callback. The handlers are synchronized
 * on the shared instance, so calls run one at a time.
 */
package com.cg.cgsw.domain.cgmAssist;

import com.cg.cgsw.communication.cgmAssist.CgmAssistConnector;
import com.cg.cgsw.communication.cgmAssist.DataVitalHandlerForAssist;
import com.cg.cgsw.domain.gdpr.DoctorExport;
import com.cg.cgsw.domain.gdpr.DoctorPseudonymization;
import com.cg.cgsw.domain.gdpr.GDPRErrorCodes;
import com.cg.cgsw.domain.gdpr.PatientAnonymization;
import com.cg.cgsw.domain.gdpr.PatientExport;
import com.cg.cgsw.domain.gdpr.PatientPseudonymization;
import com.cg.cgsw.domain.service.LogService;
import com.cg.cgsw.utilities.logger.Logger;
import com.cgm.cgmassist.common.Customfunction;
import com.cgm.cgmassist.common.MultiHashMap;
import com.compugroup.docportal.jdpconnect.ConnectorException;
import com.compugroup.docportal.jdpconnect.IConnector;
import com.compugroup.docportal.jdpconnect.ICustomfunctionApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * This class contains the implementation of the custom commands needed by cgm.assist for the GDPR process.
 */
public final class CgmAssistDataProtectionFunctions
{    
    /**
     * The instance of com.compugroup.docportal.jdpconnect.IConnector
     */
    private IConnector cgmAssist;
    
    /**
     * The instance of com.cg.cgsw.domain.cgmAssist.CgmAssistDataProtectionFunctions
     */
    private static CgmAssistDataProtectionFunctions instance;
    
    /**
     * The LogService object
     */
    private LogService logService = new LogService();
    
    /**
     * The patient id
     */
    private final String PATIENT_ID_AIS = "patientidais";
    /**
     * The information if internal patient id is used
     */
    private final String USE_INTERNAL_PATIENT_ID_AIS = "useinternalpatientidais";
    /**
     * The user id
     */
    private final String USER_ID_AIS = "useridais";
    /**
     * Export folder
     */
    private final String EXPORT_TO_FOLDER = "folder";
    /**
     * LANR
     */
    private final String LANR = "lanr";
    /**
     * New LANR
     */
    private final String LANR_NEW = "lanrnew";
    /**
     * Old LANR
     */
    private final String LANR_OLD = "lanrold";
    /**
     * Last name
     */
    private final String LAST_NAME = "lastname";
    /**
     * First name
     */
    private final String FIRST_NAME = "firstname";
    /**
     * BSNR
     */
    private final String BSNR = "bsnr";
    /**
     * Title
     */
    private final String TITLE = "title";
    /**
     * Insurance ID
     */
    private final String INSURANCE_ID = "insuranceid";
    /**
     * Error message
     */
    private final String ERRORSTRING_PARAMETER_MISSING = "Error: parameters missing";
    
    /**
     * 
     * @param cgmAssist
     * @return Instance of the CgmAssistDataProtectionfunctions class
     */
    public static CgmAssistDataProtectionFunctions getInstance(IConnector cgmAssist)
    {
    	// The connector argument is used only on the first call; later calls return the existing
    	// instance and ignore what they pass.
    	if (instance == null)
        {
            instance = new CgmAssistDataProtectionFunctions(cgmAssist);
        }
        return instance;
    }

    private CgmAssistDataProtectionFunctions(IConnector cgmAssist)
    {
    	this.cgmAssist = cgmAssist;
    }
    

    /**
     * Add the custom functions
     * @throws ConnectorException
     * @throws NoSuchMethodException
     */
    public void addHostfunctions() throws ConnectorException,NoSuchMethodException 
    {
        // Runs before any registration and returns at once when the installation is not DataVital,
        // so registration goes ahead either way.
        activateNetworkDispatcherForDataVital();
        // Each name is bound to this instance and to the method found by reflection with the
        // (String, MultiHashMap) signature the host invokes. The registrations run in order, so a
        // failed lookup or connector call stops the names after it from being registered.
        this.cgmAssist.getCustomfunctionApi().addCustomfunction("deletePatient", this, this.getClass().getDeclaredMethod("deletePatient", String.class, MultiHashMap.class));
        this.cgmAssist.getCustomfunctionApi().addCustomfunction("pseudonymizePatient", this, this.getClass().getDeclaredMethod("pseudonymizePatient", String.class, MultiHashMap.class));
        this.cgmAssist.getCustomfunctionApi().addCustomfunction("pseudonymizeDoctor", this, this.getClass().getDeclaredMethod("pseudonymizeDoctor", String.class, MultiHashMap.class));
        this.cgmAssist.getCustomfunctionApi().addCustomfunction("exportPatient", this, this.getClass().getDeclaredMethod("exportPatient", String.class, MultiHashMap.class));
        this.cgmAssist.getCustomfunctionApi().addCustomfunction("exportDoctor", this, this.getClass().getDeclaredMethod("exportDoctor", String.class, MultiHashMap.class));
    }
    
    /**
    * Calls networkdispatcher custom function "setActiveState" with parameter "active" = "true".
    */
    public void activateNetworkDispatcherForDataVital(){
    	//try to activate networkdispatcher in case of datavital 
		if (!DataVitalHandlerForAssist.isDataVital())
			return;
    	// With a null connector this only logs; with a connector whose custom function API is null
    	// it silently does nothing.
    	if (cgmAssist != null){
    		ICustomfunctionApi customfunctionApi = this.cgmAssist.getCustomfunctionApi();
    		if (customfunctionApi != null){
    	    	Map<String,String> param = new HashMap<String,String>();
    	    	param.put("active", "true");
    	    	String pluginName="networkdispatcher";
    	    	String functionName="setActiveState";
    	      	Logger.getInstance().debug(this,"calling plugin:"+pluginName+" - function: "+functionName+" - parameters: "+param.toString());
    			// The buffer is seeded with "dmp" and given as the last argument; its content is
    			// not read back after the call.
    			StringBuffer sb = new StringBuffer("dmp");
    	      	// The returned status is only logged, so a failed activation never stops the
    	      	// registration that follows.
    	      	int result = customfunctionApi.callCustomfunction(null, pluginName, functionName, param, null, sb);
				Logger.getInstance().debug(this,functionName+" called, callCustomFunction() returned: "+result);
    		}    		
    	} else {
    		Logger.getInstance().debug(this,"Cannot setActiveState, cgmAssist == null");
    	}
    }
    

    /**
     * Function to delete a patient
     * @param callId
     * @param args
     */
    @Customfunction
    public synchronized void deletePatient(String callId, MultiHashMap<String, Object> args)
    {
        // Holds the single "errorcode" entry that every path fills before the callback.
        Map<String, Integer> param = new HashMap<String, Integer>();
        
        Logger.getInstance().debug(this, callId);

        // The patient id, user id and BSNR are required; the internal-id flag is optional.
        if (args.containsKey(PATIENT_ID_AIS) && args.containsKey(USER_ID_AIS) && args.containsKey(BSNR))
        {
            PatientAnonymization patientAnonymization = new PatientAnonymization();
            // The flag is true only when the key is present and its text parses as "true",
            // ignoring case: "TRUE" gives true, "yes" gives false, and an absent key gives false
            // without get being called, because && short-circuits.
            GDPRErrorCodes ret = patientAnonymization.anonymize(args.get(PATIENT_ID_AIS).toString(), args.get(BSNR).toString(), (args.containsKey(USE_INTERNAL_PATIENT_ID_AIS) && Boolean.parseBoolean(args.get(USE_INTERNAL_PATIENT_ID_AIS).toString())));
            // The audit entry is filed under the caller's user id and includes the worker's result
            // code, so failed deletions are logged too.
            logService.addLogEntry(args.get(USER_ID_AIS).toString(), "deleting patient with id " + args.get(PATIENT_ID_AIS) + " Result: " + ret);
            param.put("errorcode", ret.value);
        }
        else
        {
            Logger.getInstance().debug(this, "deletePatient: parameter missing " + args.keySet().toString());
            // Lists the keys that did arrive, so the missing one can be read off the debug log.
            param.put("errorcode", GDPRErrorCodes.PARAMETER_MISSING.value);
        }
        
        // Sent on both branches, so the host always gets exactly one reply per callId.
        CgmAssistConnector.getInstance().sendResultToCustomFunctionCallback("deletePatient", callId, param);
    }
    
    /**
     * Function to pseudonymize a patient
     * @param callId
     * @param args
     */
    @Customfunction
    public synchronized void pseudonymizePatient(String callId, MultiHashMap<String, Object> args)
    {
        Map<String, Integer> param = new HashMap<String, Integer>();
        // The worker is built before the argument check, so it is created even when parameters are
        // missing.
        PatientPseudonymization patientPseudonymization = new PatientPseudonymization();
        
        // Six keys are required here: patient id, user id, BSNR, first name, last name and
        // insurance id.
        if (args.containsKey(PATIENT_ID_AIS) && args.containsKey(USER_ID_AIS) && args.containsKey(BSNR) && args.containsKey(FIRST_NAME) && args.containsKey(LAST_NAME) && args.containsKey(INSURANCE_ID))
        {
            GDPRErrorCodes code = patientPseudonymization.pseudonymize(args.get(PATIENT_ID_AIS).toString(), args.get(BSNR).toString(), args.get(FIRST_NAME).toString(), args.get(LAST_NAME).toString(), args.get(INSURANCE_ID).toString(), (args.containsKey(USE_INTERNAL_PATIENT_ID_AIS) && Boolean.parseBoolean(args.get(USE_INTERNAL_PATIENT_ID_AIS).toString())));
            // The audit entry records the new first and last name the patient was pseudonymized
            // to.
            logService.addLogEntry(args.get(USER_ID_AIS).toString(), "pseudonymized patient " + args.get(PATIENT_ID_AIS) + " to " + args.get(FIRST_NAME) + " " + args.get(LAST_NAME) + ", Result: " + code.toString());
            param.put("errorcode", code.value);
        }
        else
        {
            Logger.getInstance().debug(this, "pseudonymizePatient: parameter missing " + args.keySet().toString());
            param.put("errorcode", GDPRErrorCodes.PARAMETER_MISSING.value);
        }
        
        CgmAssistConnector.getInstance().sendResultToCustomFunctionCallback("pseudonymizePatient", callId, param);
    }
    
    /**
     * Function to pseudonymize a doctor
     * @param callId
     * @param args 
     */
    @Customfunction
    public synchronized void pseudonymizeDoctor(String callId, MultiHashMap<String, Object> args)
    {
        Map<String, Integer> param = new HashMap<String, Integer>();
        
        // The title is the only optional doctor field; all six keys checked here must be present.
        if (args.containsKey(LANR_OLD) && args.containsKey(LANR_NEW) && args.containsKey(USER_ID_AIS) && args.containsKey(LAST_NAME) && args.containsKey(FIRST_NAME) && args.containsKey(BSNR))
        {
            // Without a "title" key, an empty string is passed on in its place.
            String title = "";
            if (args.containsKey(TITLE))
            {
                title = args.get(TITLE).toString();
            }
            DoctorPseudonymization doctorPseudonymization = new DoctorPseudonymization();
            // Argument order differs from the patient call: BSNR comes first, then old and new
            // LANR, and the last name comes before the first name.
            GDPRErrorCodes code = doctorPseudonymization.pseudonymize(args.get(BSNR).toString(), args.get(LANR_OLD).toString(), args.get(LANR_NEW).toString(), args.get(LAST_NAME).toString(), args.get(FIRST_NAME).toString(), title);
            logService.addLogEntry(args.get(USER_ID_AIS).toString(), "pseudonymized doctor to new lanr " + args.get(LANR_NEW) + " Result: " + code.toString());
            param.put("errorcode", code.value);
        }
        else
        {
            Logger.getInstance().debug(this, "pseudonymizeDoctor: parameter missing " + args.keySet().toString());
            param.put("errorcode", GDPRErrorCodes.PARAMETER_MISSING.value);
        }
        
        CgmAssistConnector.getInstance().sendResultToCustomFunctionCallback("pseudonymizeDoctor", callId, param);   
    }
    
    
    /**
     * Function to export a patient
     * @param callId
     * @param args
     */
    @Customfunction
    public synchronized void exportPatient(String callId, MultiHashMap<String, Object> args)
    {
        Map<String, Integer> param = new HashMap<String, Integer>();
        
        // The export folder is required in addition to the patient id, user id and BSNR.
        if (args.containsKey(PATIENT_ID_AIS) && args.containsKey(USER_ID_AIS) && args.containsKey(BSNR) && args.containsKey(EXPORT_TO_FOLDER))
        {
            PatientExport patientExport = new PatientExport();            
            // Here the internal-id flag is the second argument, whereas deletePatient and
            // pseudonymizePatient pass it last.
            GDPRErrorCodes code = patientExport.export(args.get(PATIENT_ID_AIS).toString(), (args.containsKey(USE_INTERNAL_PATIENT_ID_AIS) && Boolean.parseBoolean(args.get(USE_INTERNAL_PATIENT_ID_AIS).toString())), args.get(BSNR).toString(),  args.get(EXPORT_TO_FOLDER).toString());
            logService.addLogEntry(args.get(USER_ID_AIS).toString(), "exported patient with id " + args.get(PATIENT_ID_AIS) + " to folder " + args.get(EXPORT_TO_FOLDER) + " Result: " + code.toString());
            param.put("errorcode", code.value);
        }
        else
        {
            Logger.getInstance().debug(this, "exportPatient: parameter missing " + args.keySet().toString());
            param.put("errorcode", GDPRErrorCodes.PARAMETER_MISSING.value);
        }
        CgmAssistConnector.getInstance().sendResultToCustomFunctionCallback("exportPatient", callId, param);   
    }
    
    
    /**
     * Function to export a doctor
     * @param callId
     * @param args
     */
    @Customfunction
    public synchronized void exportDoctor(String callId, MultiHashMap<String, Object> args)
    {
        Map<String, Integer> param = new HashMap<String, Integer>();
        
        if (args.containsKey(LANR) && args.containsKey(USER_ID_AIS) && args.containsKey(BSNR) && args.containsKey(EXPORT_TO_FOLDER))
        {
            DoctorExport doctorExport = new DoctorExport();            
            // Doctors are addressed only by LANR and BSNR; no internal-id flag applies.
            GDPRErrorCodes code = doctorExport.export(args.get(LANR).toString(), args.get(BSNR).toString(), args.get(EXPORT_TO_FOLDER).toString());
            logService.addLogEntry(args.get(USER_ID_AIS).toString(), "exported doctor with LANR " + args.get(LANR) + " to folder " + args.get(EXPORT_TO_FOLDER) + " Result: " + code.toString());
            param.put("errorcode", code.value);
        }
        else
        {
            Logger.getInstance().debug(this, "exportDoctor: parameter missing " + args.keySet().toString());
            param.put("errorcode", GDPRErrorCodes.PARAMETER_MISSING.value);
        }
        
        // As in the other handlers, the reply is sent whether the export ran or parameters were
        // missing.
        CgmAssistConnector.getInstance().sendResultToCustomFunctionCallback("exportDoctor", callId, param);   
    }
}
