package com.cg.cgsw.domain.service.api;

import com.cg.cgsw.dmp.objectcollection.entities.UpdateRegistration;

import java.io.File;

/**
 * Migration and update registration state.
 */
public interface IMigrationService {
    boolean isMigrated();

    boolean isRegistered();

    boolean needsToBeRegistered();

    /**
     * Marks registration for the given install path.
     */
    void setRegistered(final File installpath);

    UpdateRegistration getUpdateRegistrationData();
}
