package com.cg.cgsw.domain.cgmAssist;

import com.cg.cgsw.communication.cgmAssist.CgmAssistConnector;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPatientShow;
import com.cg.cgsw.domain.service.LogService;
import com.cg.cgsw.domain.service.PatientService;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.system.SystemExitHandler;
import com.cgm.cgmassist.common.Customfunction;
import com.cgm.cgmassist.common.MultiHashMap;
import com.compugroup.docportal.jdpconnect.ConnectorException;
import com.compugroup.docportal.jdpconnect.IConnector;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * This class contains the implementation of the basic custom commands needed by cgm.assist to shutdown CGM CardioShare
 */
public final class CgmAssistBasicFunctions
{    
    /**
     * The instance of com.compugroup.docportal.jdpconnect.IConnector
     */
    private IConnector cgmAssist;
    
    /**
     * The instance of com.cg.cgsw.domain.cgmAssist.CgmAssistBasicFunctions
     */
    private static CgmAssistBasicFunctions instance;
    
    /**
     * The LogService object
     */
    private LogService logService = new LogService();
    
    /**
     * Returns the single instance, creating it on first call
     * @param cgmAssist
     * @return Instance of the class
     */
    public static CgmAssistBasicFunctions getInstance(IConnector cgmAssist)
    {
    	// The null check is not synchronized, so two first calls racing can each build an
    	// instance; later calls ignore their argument and keep the first connector.
    	if (instance == null)
        {
            instance = new CgmAssistBasicFunctions(cgmAssist);
        }
        return instance;
    }

    private CgmAssistBasicFunctions(IConnector cgmAssist)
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
       // The name, target object and reflected signature must match exactly; renaming exitDMP or
       // changing its parameter types makes getDeclaredMethod throw NoSuchMethodException here.
       this.cgmAssist.getCustomfunctionApi().addCustomfunction("exitDMP", this, this.getClass().getDeclaredMethod("exitDMP", String.class, MultiHashMap.class));
    }
    
   

    /**
     * Function to shutdown 
     * @param callId
     * @param args
     */
    @Customfunction
    public synchronized void exitDMP(String callId, MultiHashMap<String, Object> args)
    {
        Map<String, Integer> param = new HashMap<String, Integer>();
        
        Logger.getInstance().debug(this, callId);
        
        // An error code of 0 is reported unconditionally, since nothing can fail before the
        // process exits.
        param.put("errorcode", 0);

        // The result must be sent before exiting, because SystemExitHandler.exit(0) ends the
        // process and no callback could follow.
        CgmAssistConnector.getInstance().sendResultToCustomFunctionCallback("exitDMP", callId, param);
    	SystemExitHandler.exit(0);
       
    }
    
    /**
     * returns the ais guid of the patient or empty string if patient does not exist
     * @param dtoDocumentation
     * @return
     */
    public static String getPatienAISGuid(DtoDocumentation dtoDocumentation)
    {
        PatientService patientService = new PatientService();
        // A patient that is not found yields an empty string rather than null, so callers can
        // treat both getters alike.
        DtoPatientShow dtoPatientShow = patientService.getPatientByUUID(dtoDocumentation.getPatientGuid());
        if (dtoPatientShow != null)
        {
            return dtoPatientShow.getPatientAisGuid();
        }
        return "";
    }
    
    /**
     * returns the ais id of the patient or empty string if patient does not exist
     * @param dtoDocumentation
     * @return
     */
    public static String getPatientAisId(DtoDocumentation dtoDocumentation)
    {
        PatientService patientService = new PatientService();
        DtoPatientShow dtoPatientShow = patientService.getPatientByUUID(dtoDocumentation.getPatientGuid());
        if (dtoPatientShow != null)
        {
            return dtoPatientShow.getPatientAisId();
        }
        return "";
    }

}
