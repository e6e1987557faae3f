package com.cg.cgsw.domain.service.api;

/**
 * Decides when an update request is needed and records that one was made.
 */
public interface IUpdateRequestService
{

    boolean updateRequestNeededForProgrammStart();

    boolean updateRequestNeededforMenu();
    
    /**
     * Tells if an update is already requested
     */
    boolean isRequested();

    /**
     * Marks the update as requested, which isRequested then reports.
     */
    void setUpdateRequested();

}
