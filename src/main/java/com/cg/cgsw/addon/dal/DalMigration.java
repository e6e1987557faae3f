package com.cg.cgsw.addon.dal;

import static com.cg.cgsw.addon.dal.DalConnection.call;
import static com.cg.cgsw.addon.dal.DalConnection.exists;
import static com.cg.cgsw.addon.dal.DalConnection.update;

import java.io.File;
import java.nio.file.Files;

/**
 * Migration from an older system and the update registration that follows it.
 */
public class DalMigration {

    /** The licence state the import from the older system sets. */
    static final String MIGRATED = "Migriert";

    /** Migrated if a licence was taken over from the older system. */
    public boolean MigrationDal_isMigrated() {
        return call(this, false, () -> exists("SELECT 1 FROM LICENCE WHERE LICENCESTATE = ?", MIGRATED));
    }

    public boolean MigrationDal_isRegistered() {
        return call(this, false, () -> exists("SELECT 1 FROM MIGRATION_REGISTRATION"));
    }

    /** Records the registration together with a copy of its PDF. */
    public void MigrationDal_setRegistered(File registrationPdf) {
        call(this, false, () -> {
            boolean readable = registrationPdf != null && registrationPdf.isFile();
            return update("INSERT INTO MIGRATION_REGISTRATION (REGISTRATION_DATE, PDF_NAME, PDF) "
                    + "VALUES (CURRENT_TIMESTAMP, ?, ?)", readable ? registrationPdf.getName() : null,
                    readable ? Files.readAllBytes(registrationPdf.toPath()) : null) == 1;
        });
    }
}
