package com.cg.cgsw.domain.service;

import com.cg.cgsw.communication.sentry.SentryConnector;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EKvConnectDispatchStatus;
import com.cg.cgsw.dmp.objectcollection.dto.helpers.Pair;
import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMCallback;
import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKimOutboxEntry;
import com.cg.cgsw.domain.helper.IKimOutboxObserver;
import com.cg.cgsw.utilities.constants.KimErrorMessagesTranslation;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.telemetry.SentryKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds KIM dispatches in memory and informs registered observers when a callback updates one of
 * them. Nothing is synchronized, so the lazy singleton and both lists assume use from a single
 * thread.
 */
public class KimOutboxService {

    // List holding the dispatches
    private List<DtoKimOutboxEntry> dispatchesInQueue = new ArrayList<DtoKimOutboxEntry>();

    // observer pattern fields
    private final List<IKimOutboxObserver> observers = new ArrayList<IKimOutboxObserver>();

    private static KimOutboxService instance;

    public static KimOutboxService getInstance() {
        if (instance == null) {
            instance = new KimOutboxService();
        }
        return instance;
    }

    /**
     * registers an observer to this service
     *
     * @param observer    the observer object to be registered
     */
    public void registerObserver(IKimOutboxObserver observer) {
        // Duplicates are not checked; an observer registered twice is notified twice.
        observers.add(observer);
    }

    /**
     * update all registered observers to inform about changes in the outbox
     */
    public void notifyObservers() {
        // An observer that registers or removes observers from inside update() makes this loop
        // throw ConcurrentModificationException.
        for (IKimOutboxObserver observer : observers) {
            observer.update();
        }
    }

    /**
     * unregisters an observer from this service
     *
     * @param observer    the observer object to be unregistered
     */
    public void removeObserver(IKimOutboxObserver observer) {
        observers.remove(observer);
    }

    /**
     * Adds outgoing dispatch data to the KIM outbox queue
     *
     * @param dispatch  the KIM DTO
     */
    public void addDispatch(DtoKimOutboxEntry dispatch) {
        dispatchesInQueue.add(dispatch);
    }

    /**
     * Removes all outgoing dispatch data from the KIM outbox queue an resets it
     */
    public void clearDispatchesInQueue() {
        dispatchesInQueue.clear();
    }

    /**
     * Updates the outgoing dispatch data in the KIM outbox queue with the responded KIM callback
     *
     * @param dtoKIMCallback    the KIM DTO
     */
    public void updateDispatchesInQueue(DtoKIMCallback dtoKIMCallback) {
        for (DtoKimOutboxEntry entry : dispatchesInQueue) {
            // A null package name on a queued entry throws here. Only the first entry with a
            // matching package name is updated.
            if (entry.getPackageName().equals(dtoKIMCallback.getPackageName())) {
                try {
                    entry.setErrorCode(dtoKIMCallback.getCombinedErrorCode());
                    entry.setErrorMessage(KimErrorMessagesTranslation.getCombinedErrorTranslation(dtoKIMCallback.getErrorCode(),
                            dtoKIMCallback.getErrorCodeSmtp()));
                } catch (NumberFormatException e) {
                    Logger.getInstance().debug(KimOutboxService.class, "unable to parse KIM callback errorCode: " + dtoKIMCallback.getErrorCode());
                }
                if (entry.getErrorCode() == 0) {
                    entry.setDispatchStatus(EKvConnectDispatchStatus.SEND_SUCCESS);
                } else {
                    entry.setDispatchStatus(EKvConnectDispatchStatus.SEND_ERROR);
                }
                SentryConnector.getInstance().captureInfoMessageWithTags(
                        SentryKey.DISPATCH_OF_DOCUMENTATIONS.getValue(),
                        new Pair[]{
                                new Pair<>(SentryKey.TYPE.getValue(), SentryKey.KIM.getValue()),
                                new Pair<>(SentryKey.STATUS.getValue(),
                                        entry.getErrorCode() == 0 ? SentryKey.SUCCESS.getValue() :
                                                SentryKey.ERROR.getValue()),
                                new Pair<>(SentryKey.ERROR_CODE.getValue(), String.valueOf(entry.getErrorCode())),
                                new Pair<>(SentryKey.DMP_MODULE.getValue(),
                                        String.valueOf(entry.getDmpModule()))
                        }
                );
                break;
            }
        }

        // notify all observing classes about the outbox queue changes
        notifyObservers();
    }

    /**
     * Returns the live list, so changes made by callers change the queue without notifying
     * observers.
     */
    public List<DtoKimOutboxEntry> getDispatchesInQueue() {
        return dispatchesInQueue;
    }

    public void setDispatchesInQueue(List<DtoKimOutboxEntry> dispatchesInQueue) {
        // Replaces the queue by reference; later adds and clears act on the caller's list.
        this.dispatchesInQueue = dispatchesInQueue;
    }

}
