package com.cg.cgsw.communication.cgmAssist;

import com.cgm.cgmassist.common.MultiHashMap;

/** Receives the results of KIM dispatches that the practice system DataVital has sent. */
public interface KIMDataVitalResultObserver {

    /** @return false if the result was not stored; it is offered again with the next poll */
    boolean processDataVitalKIMResult(String packagename, MultiHashMap<String, Object> params);

    /**
     * While any observer returns true, polling continues. Once none does, polling stops and all
     * observers are dropped.
     */
    boolean isWaitingForOpenKIMDispatches();
}
