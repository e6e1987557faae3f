package com.cg.cgsw.addon.dal;

import static com.cg.cgsw.addon.dal.DalConnection.call;
import static com.cg.cgsw.addon.dal.DalConnection.exists;
import static com.cg.cgsw.addon.dal.DalConnection.queryRows;
import static com.cg.cgsw.addon.dal.DalConnection.queryString;
import static com.cg.cgsw.addon.dal.DalConnection.update;

import com.cg.cgsw.dmp.objectcollection.dto.DtoGuiPracticeLogin;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPracticeShow;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.entities.UpdateRegistration;
import com.cg.cgsw.dmp.objectcollection.entities.enums.EHeaderData;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Migration from an older system and the update registration that follows it.
 */
public class DalMigration {

    /** The licence state the import from the older system sets. */
    static final String MIGRATED = "Migriert";

    /** Migrated if a licence was taken over from the older system. */
    public boolean MigrationDal_isMigrated() {
        // One licence row in this exact state is enough; the text must match what the import
        // stores.
        return call(this, false, () -> exists("SELECT 1 FROM LICENCE WHERE LICENCESTATE = ?", MIGRATED));
    }

    /**
     * Registered as soon as any registration row exists; its date and PDF are not looked at.
     */
    public boolean MigrationDal_isRegistered() {
        return call(this, false, () -> exists("SELECT 1 FROM MIGRATION_REGISTRATION"));
    }

    /** Records the registration together with a copy of its PDF. */
    public void MigrationDal_setRegistered(File registrationPdf) {
        call(this, false, () -> {
            // A null path or one that is not a regular file still records the registration, with
            // name and content left null.
            boolean readable = registrationPdf != null && registrationPdf.isFile();
            return update("INSERT INTO MIGRATION_REGISTRATION (REGISTRATION_DATE, PDF_NAME, PDF) "
                    + "VALUES (CURRENT_TIMESTAMP, ?, ?)", readable ? registrationPdf.getName() : null,
                    readable ? Files.readAllBytes(registrationPdf.toPath()) : null) == 1;
        });
    }

    /**
     * The practice of the session (else the first one), one line (its BSNR) per practice, today's date and the
     * program version.
     */
    public UpdateRegistration MigrationDal_getUpdateRegistrationData() {
        return call(this, null, () -> {
            UpdateRegistration data = new UpdateRegistration();
            // Rows come lowest BSNR first, so row 0 is the fallback practice; no rows leaves an
            // empty practice and no lines.
            List<String[]> rows = queryRows("SELECT BSNR, STREET, STREET_NR, ZIP_CODE, CITY, AIS "
                    + "FROM PRACTICE ORDER BY BSNR");
            String[] lines = new String[rows.size()];
            data.setPractice(new DtoPracticeShow());
            for (int i = 0; i < lines.length; i++) {
                String[] r = rows.get(i);
                lines[i] = r[0];
                // A later row with the session's BSNR overwrites the fallback, so the session
                // practice wins; a null session BSNR never matches, which leaves the first row.
                if (i == 0 || r[0].equals(DtoStartParameter.getSessionBSNR())) {
                    DtoPracticeShow practice = data.getPractice();
                    practice.setBsnr(r[0]);
                    practice.setStreet(r[1]);
                    practice.setHouseNumber(r[2]);
                    practice.setZip(r[3]);
                    practice.setCity(r[4]);
                    practice.setAis(r[5]);
                }
            }
            data.setAllPracticeInfos(new DtoGuiPracticeLogin());
            data.getAllPracticeInfos().setPractice(lines);
            // Two-digit day and month and a four-digit year, separated by dots.
            data.setCreationDate(LocalDate.now().toString("dd.MM.yyyy"));
            data.setDmpAssistVersion(queryString("SELECT VERSION FROM SOFTWARE_HEAD_DATA WHERE HEAD_TYPE = ?",
                    EHeaderData.DMP.name()));
            return data;
        });
    }
}
