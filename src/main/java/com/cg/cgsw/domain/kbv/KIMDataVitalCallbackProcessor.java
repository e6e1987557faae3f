/*
 * Receives DataVital results for KIM dispatches by acting as an observer of the callback poller.
 * The single shared instance from getInstance registers itself through startObserving. Each result
 * is wrapped in a DtoKIMCallback and applied first to the outbox queue, then to the stored
 * dispatches. The poller can also ask whether open KIM dispatches remain.
 */
package com.cg.cgsw.domain.kbv;

import com.cg.cgsw.communication.cgmAssist.DataVitalHandlerForAssist;
import com.cg.cgsw.communication.cgmAssist.KIMDataVitalCallbackPoller;
import com.cg.cgsw.communication.cgmAssist.KIMDataVitalResultObserver;
import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMCallback;
import com.cg.cgsw.domain.service.DispatchService;
import com.cg.cgsw.domain.service.KimOutboxService;
import com.cg.cgsw.utilities.logger.Logger;
import com.cgm.cgmassist.common.MultiHashMap;

/**
 * The Class KIMDataVitalCallbackProcessor is responsible
 * for taking care of results of KIM dispatches processed by DataVital.
 *
 */
public class KIMDataVitalCallbackProcessor implements KIMDataVitalResultObserver {

    /**
     * Used both for applying results and for the open-dispatch query.
     */
    DispatchService dispatchService = new DispatchService();
    
    private static KIMDataVitalCallbackProcessor instance;
    
	/** Hidden constructor */
	private KIMDataVitalCallbackProcessor() {
	}

	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static KIMDataVitalCallbackProcessor getInstance() {
		if(instance == null) {
			instance = new KIMDataVitalCallbackProcessor();
		}
		return instance;
	}
	
    /**
     * Registers only when DataVital is in use; otherwise no results reach this object.
     */
    public void startObserving() {
		if (DataVitalHandlerForAssist.isDataVital()) {
			KIMDataVitalCallbackPoller.addObserver(this);
		}
    }
	/* (non-Javadoc)
	 * @see com.cg.cgsw.communication.cgmAssist.KIMDataVitalResultObserver#processDataVitalKIMResult(java.lang.String, com.cgm.cgmassist.common.MultiHashMap)
	 */
	public boolean processDataVitalKIMResult(String packagename, MultiHashMap<String, Object> params) {
	    Logger.getInstance().info(this, "processDataVitalKIMResult called with packagename: " + packagename);
	    DtoKIMCallback dtoKIMCallback = new DtoKIMCallback(params, packagename, null);
	    // The outbox queue is updated before the dispatch record, whether or not the later update
	    // succeeds.
	    KimOutboxService.getInstance().updateDispatchesInQueue(dtoKIMCallback);
	    // The returned value reflects only the dispatch update.
	    if(!dispatchService.updateKIMCallbackDataVital(dtoKIMCallback)) {
	        Logger.getInstance().error(this, "Could not update KIM Callback for packageName: " + packagename);
	        return false;
	    }
		return true;
	}
	
    /* (non-Javadoc)
     * @see com.cg.cgsw.communication.cgmAssist.KIMDataVitalResultObserver#isWaitingForOpenKIMDispatches()
     */
    public boolean isWaitingForOpenKIMDispatches() {
        // Answers the observer question directly from the dispatch service.
        return dispatchService.hasOpenKIMDispatches();
    }

}
