/*
 * Stores and reads typed key-value entries through the DAL, keyed by an EUnrelatedType and scoped
 * in one of four ways: with no owner, by this machine's MAC from getMac(), by the practice BSNR
 * from MedicalPracticeService, or by the current user's ID list from UpdateUserFunctions. Typed
 * getters cast the stored object to the type the caller expects, so a read must use the same type
 * as the matching save.
 */
package com.cg.cgsw.domain.service;

import com.cg.cgsw.addon.dal.user.UpdateUserFunctions;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EUnrelatedType;
import com.cg.cgsw.domain.service.api.IMedicalPracticeService;

import org.joda.time.DateTime;

public class UnrelatedDataService extends Service {

    /**
     * Both helpers are created per service instance; the BSNR and the user ID list are fetched
     * anew on every call.
     */
    IMedicalPracticeService practiceService = new MedicalPracticeService();
    final UpdateUserFunctions updateUserFunctions = new UpdateUserFunctions();

    public boolean saveUnrelatedDataWithoutMac(final EUnrelatedType type, final Object data) {
        return dalHandler.DalUnrelatedQueries_saveUnrelatedData(type, data);
    }

    public Object getUnrelatedDataWithoutMac(final EUnrelatedType type) {
        return dalHandler.DalUnrelatedQueries_getUnrelatedData(type);
    }

    public boolean saveUnrelatedData(final EUnrelatedType type, final int data) {
        return dalHandler.DalUnrelatedQueries_saveUnrelatedData(getMac(), type, data);
    }

    public boolean saveUnrelatedData(final EUnrelatedType type, final String data) {
        return dalHandler.DalUnrelatedQueries_saveUnrelatedData(getMac(), type, data);
    }

    public boolean saveUnrelatedData(final EUnrelatedType type, final DateTime data) {
        return dalHandler.DalUnrelatedQueries_saveUnrelatedData(getMac(), type, data);
    }

    /**
     * A stored value that is not an Integer throws ClassCastException, and a null result throws
     * NullPointerException during unboxing.
     */
    public int getIntUnrelatedData(final EUnrelatedType type) {
        return (int) dalHandler.DalUnrelatedQueries_getUnrelatedData(getMac(), type);
    }

    /**
     * Casts to String; a null result is returned as null.
     */
    public String getStringUnrelatedData(final EUnrelatedType type) {
        return (String) dalHandler.DalUnrelatedQueries_getUnrelatedData(getMac(), type);
    }

    public DateTime getDateUnrelatedData(final EUnrelatedType type) {
        return (DateTime) dalHandler.DalUnrelatedQueries_getUnrelatedData(getMac(), type);
    }

    public Object getUnrelatedData(final EUnrelatedType type) {
        return dalHandler.DalUnrelatedQueries_getUnrelatedData(getMac(), type);
    }

    public boolean saveUnrelatedDataWithMandant(final EUnrelatedType type, final int data) {
        return dalHandler.DalUnrelatedQueries_saveUnrelatedData(practiceService.getBsnr(), type, data);
    }

    public boolean saveUnrelatedDataWithMandant(final EUnrelatedType type, final String data) {
        return dalHandler.DalUnrelatedQueries_saveUnrelatedData(practiceService.getBsnr(), type, data);
    }


    /**
     * DateTime values with a BSNR go through saveUnrelatedDataNew, unlike the int and String
     * overloads.
     */
    public boolean saveUnrelatedDataWithMandant(final EUnrelatedType type,final DateTime data) {
        return dalHandler.DalUnrelatedQueries_saveUnrelatedDataNew(practiceService.getBsnr(),type,data);
    }

    /**
     * Same unboxing rule as getIntUnrelatedData: a missing or non-Integer value throws.
     */
    public int getIntUnrelatedDataWithMandant(final EUnrelatedType type) {
        return (int) dalHandler.DalUnrelatedQueries_getUnrelatedData(practiceService.getBsnr(), type);
    }

    public String getStringUnrelatedDataWithMandant(final EUnrelatedType type) {
        return (String) dalHandler.DalUnrelatedQueries_getUnrelatedData(practiceService.getBsnr(), type);
    }

    public DateTime getDateUnrelatedDataWithMandant(final EUnrelatedType type) {
        // Joda converts whatever object is stored; nothing stored gives null, not the current time.
        Object date = dalHandler.DalUnrelatedQueries_getUnrelatedData(practiceService.getBsnr(), type);
        return date == null ? null : new DateTime(date);
    }

    public boolean DalUnrelatedQueries_doesUnrelatedEntryExist(final EUnrelatedType data) {
        return dalHandler.DalUnrelatedQueries_doesUnrelatedEntryExist(practiceService.getBsnr(), data);
    }

    public boolean DalUnrelatedQueries_doesUnrelatedEntryExistForCurrentUser(final EUnrelatedType data) {
        // The lookup key is the current user's ID list string instead of the BSNR, so the check is
        // scoped to the user rather than the practice.
        final String idUserList = updateUserFunctions.getIdUserListForCurrentUser();
        return dalHandler.DalUnrelatedQueries_doesUnrelatedEntryExist(idUserList, data);
    }

    /**
     * Uses the same DAL write as the BSNR DateTime save, only keyed by the current user's ID list.
     */
    public boolean saveUnrelatedDataWithMandantForCurrentUser(final EUnrelatedType type, final DateTime data) {
        final String idUserList = updateUserFunctions.getIdUserListForCurrentUser();
        return dalHandler.DalUnrelatedQueries_saveUnrelatedDataNew(idUserList,type,data);
    }
}
