package com.cg.cgsw.domain.service;

import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMCallback;
import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMMailReceived;
import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMSendRequest;
import com.cg.cgsw.dmp.objectcollection.dto.kim.acknowledgement.KIMReceipt;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.DtoKvConnectMail;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.DtoKvConnectMailReceived;
import com.cg.cgsw.utilities.exception.KIMUnkownMessageIdException;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

/**
 * Service for all activities of dispatch via kv-connect and KIM
 */
public class DispatchService extends Service {

	/**
	 * Save Mail Entity
	 * 
	 * @param mail
	 *            DtoKvConnectMail
	 */
	public boolean saveMailSend(DtoKvConnectMail mail) {
		return dalHandler.Dispatch_saveMailSend(mail);

	}

	/**
	 * Persists the outgoing KIM send request; the result is whatever the data layer reports for
	 * the write.
	 */
	public boolean saveKIMSendRequest(DtoKIMSendRequest dtoKimSendRequest) {
		return dalHandler.Dispatch_saveKIMSendRequest(dtoKimSendRequest);
	}

	/**
	 * Stores a KIM callback as a new record; use updateKIMCallbackDataVital to change the fields
	 * of one already saved.
	 */
	public boolean saveKIMCallback(DtoKIMCallback dtoKIMCallback) {
		return dalHandler.Dispatch_saveKIMCallback(dtoKIMCallback);
	}

	public boolean updateKIMCallbackDataVital(DtoKIMCallback dtoKIMCallback) {
		return dalHandler.Dispatch_updateKIMCallbackDataVital(dtoKIMCallback);
	}

	/**
	 * Sets the current time as read time for the {@link KIMReceipt} with the
	 * given messageID.
	 */
	public boolean setKimReceiptReadTime(String messageID) {
		// The read time is taken from the local clock at call time, in the default time zone of
		// this JVM, not from the receipt.
		DateTime readTime = new DateTime();
		return dalHandler.Dispatch_setKimReceiptReadTime(messageID, readTime);

	}

	/**
	 * Sets KIM's acknowledgment status.
	 * 
	 * @param kimId
	 *            {@link String}
	 * @param acknowledgementStatus
	 *            {@link String}
	 * @return <code>true</code> if the status got set, <code>false</code>
	 *         otherwise.
	 */
	public boolean setKimAcknowledgementStatus(String kimId, String acknowledgementStatus) {
		// The acknowledgement status is stamped with the current local time as its read time.
		DateTime readTime = new DateTime();
		return dalHandler.Dispatch_setKimAcknowledgementStatus(kimId, acknowledgementStatus, readTime);
	}

	/**
	 * @return <code>true</code> if there are open KIM dispatches,
	 *         <code>false</code> otherwise.
	 */
	public boolean hasOpenKIMDispatches() {
		return dalHandler.Dispatch_hasOpenKIMDispatches();
	}

	/**
	 * @param mail
	 *            {@link DtoKvConnectMailReceived}
	 * @param receivedMessageId
	 *            receivedMessageId
	 */
	public boolean saveMailRecvieved(DtoKvConnectMailReceived mail, String receivedMessageId) {

		return dalHandler.Dispatch_saveMailRecvieved(mail, receivedMessageId);

	}

	/**
	 * Save a received KIM receipt
	 * 
	 * @param receipt
	 *            {@link KIMReceipt}
	 * @throws KIMUnkownMessageIdException
	 *             if the message id of the receipt is unknown
	 */
	public boolean saveKIMReceipt(KIMReceipt receipt) throws KIMUnkownMessageIdException {
		// The receipt can only be stored against a known message id; otherwise
		// KIMUnkownMessageIdException reaches the caller unchanged.
		return dalHandler.Dispatch_saveKIMReceipt(receipt);
	}

	/**
	 * @return List of received kv-connect mails
	 */
	public List<DtoKvConnectMailReceived> getAllMails() {
		return dalHandler.Dispatch_getAllMail();
	}

	/**
	 * Delegates the decision whether this mail counts as new entirely to the data layer; nothing
	 * is checked here.
	 */
	public boolean checkIfNew(DtoKvConnectMail mail) {

		return dalHandler.Dispatch_checkIfNew(mail);

	}

	/**
	 * @param countErrors
	 *            If true, count all faulty objects
	 * @return number of mails which are new
	 */
	public int getDocDispatchKVConnectCount(boolean countErrors) {
		// The count is computed by the data layer; with countErrors set, faulty objects are
		// included in it.
		return dalHandler.DispatchDal_getDocDispatchKVConnectCount(countErrors);
	}

	/**
	 * @param countErrors
	 *            If true, count all faulty objects
	 * @return number of unread receipts
	 */
	public int getDocDispatchKimCount(boolean countErrors) {
		return dalHandler.DispatchDal_getDocDispatchKimCount(countErrors);
	}

	/**
	 * Get all mails with specific KvConnect-Message-ID
	 * 
	 * @param kvConnectMessageId
	 *            message id
	 * @return List of mails
	 */
	public List<DtoKvConnectMailReceived> getMailsFromKvConnectMessageId(String kvConnectMessageId) {
		return dalHandler.DispatchDal_getMailsFromKvConnectMessageId(kvConnectMessageId);
	}

	/**
	 * Get all mails from the list of given id's
	 * 
	 * @param messageIds
	 *            list of messageIds
	 * @return Map of mail messageIds
	 */
	public Map<String, List<DtoKvConnectMailReceived>> getMailsFromKvConnectMessageIds(Set<String> messageIds) {
		// The result is keyed by message id, each key mapping to the list of mails received for
		// that id.
		return dalHandler.DispatchDal_getMailsFromKvConnectMessageIds(messageIds);
	}

	/**
	 * Get all KIM mails with specific KIM-Message-ID
	 * 
	 * @param kimMessageId
	 *            KIM-Message-ID message id
	 * @param readReceipt
	 *            is read receipt
	 * @return List of mails
	 */
	public List<DtoKIMMailReceived> getMailsFromKIMMessageId(String kimMessageId, boolean readReceipt) {
		// readReceipt is passed through unchanged to select between read receipts and other KIM
		// mails.
		return dalHandler.DispatchDal_getMailsFromKIMMessageId(kimMessageId, readReceipt);
	}

	/**
	 * Get all KIM mails from the list of given ids
	 * 
	 * @param messageIds
	 *            list of KIM-Message-IDs
	 * @return Map of mail KIM-Message-IDs
	 */
	public Map<String, List<DtoKIMMailReceived>> getMailsFromKIMMessageIds(Set<String> messageIds) {
		// The result is keyed by KIM message id, each key mapping to the list of KIM mails
		// received for that id.
		return dalHandler.DispatchDal_getMailsFromKIMMessageIds(messageIds);
	}

}
