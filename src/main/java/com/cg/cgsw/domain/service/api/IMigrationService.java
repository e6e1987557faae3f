/*
 * Contract reporting migration and registration state, recording a registration with its PDF, and
 * returning the stored update registration data.
 */
package com.cg.cgsw.domain.service.api;

import com.cg.cgsw.dmp.objectcollection.entities.UpdateRegistration;

import java.io.File;

public interface IMigrationService {
    boolean isMigrated();

    boolean isRegistered();

    boolean needsToBeRegistered();

    /**
     * Marks registration with the given registration PDF.
     */
    void setRegistered(final File registrationPdf);

    UpdateRegistration getUpdateRegistrationData();
}
