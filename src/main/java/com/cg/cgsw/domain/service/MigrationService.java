/*
 * Answers migration and registration status queries and records a registration by passing each
 * call to the inherited dalHandler.
 */
package com.cg.cgsw.domain.service;

import com.cg.cgsw.dmp.objectcollection.entities.UpdateRegistration;
import com.cg.cgsw.domain.service.api.IMigrationService;

import java.io.File;

public class MigrationService extends Service implements IMigrationService {

	public MigrationService()
	{
		super();
	}

	@Override
	public boolean isMigrated()
	{
		return dalHandler.MigrationDal_isMigrated();
	}

	@Override
	public boolean isRegistered()
	{
		return dalHandler.MigrationDal_isRegistered();
	}

	@Override
	public boolean needsToBeRegistered()
	{
		// Registration is needed only after migration. For example, migrated and not registered
		// gives true, while not migrated gives false whatever the registration state.
		return isMigrated() && !isRegistered();
	}

	@Override
	public void setRegistered(File registrationPdf)
	{
		dalHandler.MigrationDal_setRegistered(registrationPdf);
	}

	@Override
	public UpdateRegistration getUpdateRegistrationData()
	{
		return dalHandler.MigrationDal_getUpdateRegistrationData();
	}
}
