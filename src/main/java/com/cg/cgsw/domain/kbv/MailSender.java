/*
 * Sends dispatch files by plain email, through KV-Connect and through KIM, and relays each
 * asynchronous send result to a dispatch controller. The email paths are synchronous: files or a
 * zip of a directory become attachments and one or more mails are sent with a fixed sender. The
 * KV-Connect path first stores the controller, manager, data media and transmission method in
 * fields, splits the dispatch files into one folder per module, and sends one module's folder. Its
 * listener and the KIM listener later read those fields when they report success or failure back
 * to the controller. For KIM, the number of expected answers is set from outside, and the progress
 * dialog closes once that many callbacks have arrived.
 */
package com.cg.cgsw.domain.kbv;

import com.cg.cgsw.communication.cgmAssist.CgmAssistConnector;
import com.cg.cgsw.communication.cgmAssist.CgmConnectConnector;
import com.cg.cgsw.communication.cgmAssist.DataVitalHandlerForAssist;
import com.cg.cgsw.communication.cgmAssist.KIMConnector;
import com.cg.cgsw.communication.cgmAssist.KvConnectConnector;
import com.cg.cgsw.communication.mail.MailAttachment;
import com.cg.cgsw.communication.sentry.SentryConnector;
import com.cg.cgsw.communication.xml.XMLParser;
import com.cg.cgsw.dmp.objectcollection.dto.DataMedium;
import com.cg.cgsw.dmp.objectcollection.dto.DtoStartParameter;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EAis;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.helpers.Pair;
import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMCallback;
import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMSendRequest;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.DtoKvConnectMail;
import com.cg.cgsw.dmp.objectcollection.entities.Dispatch;
import com.cg.cgsw.dmp.objectcollection.entities.DispatchListTransmission;
import com.cg.cgsw.domain.gui.DisposableProgressBarDialog;
import com.cg.cgsw.domain.gui.OptionPane;
import com.cg.cgsw.domain.helper.ISendMailListener;
import com.cg.cgsw.domain.service.CustomMail;
import com.cg.cgsw.domain.service.DispatchService;
import com.cg.cgsw.utilities.file.KvConnectDispatchFileManagement;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.telemetry.SentryKey;
import com.cg.cgsw.utilities.zip.ZipManager;
import com.cgm.cgmassist.common.MultiHashMap;
import com.compugroup.docportal.jdpconnect.ConnectorException;
import com.compugroup.docportal.jdpconnect.IPluginCallbackCustomFunctionListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;

public class MailSender {

	/**
	 * Fixed sender address used by both email overloads; the receiver is the only address that
	 * callers supply.
	 */
	private String senderAddress = "dmp@mailer.example";
	/**
	 * Recipient read from the transmission's KV-Connect setting; it is only set by the public
	 * sendFilesAsKvConnect.
	 */
	private String kvConnectEmail;
	private String dispatchPreperationDir;
	/**
	 * The controller, manager, data media and transmission method are set either by
	 * sendFilesAsKvConnect or by the setters below. The listeners read them later, so they must be
	 * set before a send starts. If no controller is set, every result is dropped.
	 */
	private ISendMailListener stepThreeDispatchController;
	private DispatchManager dispatchManager;
	private Collection<DataMedium> dataMediumCol;
	private DispatchListTransmission transmissionMethod;
	/**
	 * Module-to-folder map that is built on first use; later KV-Connect sends on the same instance
	 * reuse this first split.
	 */
	private Map<EDmpModule, File> sortedFolders;
	/**
	 * Shared by both listeners to store parsed KV-Connect mails and KIM callbacks.
	 */
	DispatchService dispatchService = new DispatchService();
	
	// KIM-specific fields
	private int kimDispatchCounter = 0;
    private int kimDispatchProcessedCounter = 0;
    private Collection<Dispatch> kimCurrentSelection = null;
    private DisposableProgressBarDialog progressBar;

	
	/**
	 * In DataVital mode the answers are observed by the callback processor singleton and no dialog
	 * is shown. checkIfProgressbarNeedsToBeClosed also skips that mode, so the dialog exists only
	 * in the other case.
	 */
	public void initKimDispatch() {
	    if(DataVitalHandlerForAssist.isDataVital()) {
	        KIMDataVitalCallbackProcessor.getInstance().startObserving();	    
	    } else {
	        startKIMDispatchProgressbar();
	    }
	}
	
	/**
	 * Send files from a list as attachment of
	 * an email
	 * 
	 * @param email = mail adress of the receiver
	 */
	public void sendFilesAsEMail(String email, String subject, String text, Collection<File> attachments) {
	    // replace removes every occurrence of the prefix, not just a leading one. A caller can
	    // therefore pass a mailto link or a bare address.
	    email = email.replace("mailto:", "");
		Collection<MailAttachment> attachmentCollection = new ArrayList<MailAttachment>();
		for(File attachment : attachments)
		{
			attachmentCollection.add(new MailAttachment(attachment));
		}
		
		CustomMail mail = new CustomMail();
		mail.sendMail(senderAddress, email, text, subject, attachmentCollection);
	}
	
	/**
	 * Send files from a directory as attachment of 
	 * an email
	 * 
	 * @param email = emailUID of the receiver
	 * @param sourceDirectory = directory with the files to be sent
	 * @param zipAttachment = put the files in a zip file 
	 * @param separateMailPerAttachment = send a separate mail for each attachment instead of including all attachments in one mail
	 * @return false if the files could not be attached or a mail was not sent
	 */
	public boolean sendFilesAsEMail(String email, String sourceDirectory, boolean zipAttachment, boolean separateMailPerAttachment) {
	    // The prefix is stripped as in the other overload. Subject and body are fixed, so only the
	    // recipient and the attachments vary.
	    email = email.replace("mailto:", "");
	    String recipientsAddress = email;
	    String subject = "Datenübermittlung von DMP-Dokumentationen";
	    String text = "DMP Abrechnung";

	    try
		{
			Collection<MailAttachment> attachmentCollection = getMailAttachment(sourceDirectory, zipAttachment,
					"export.zip");
			
			CustomMail mail = new CustomMail();
			boolean mailSuccessFull = true;
			// With one mail, its result is the overall result. When separate mails are sent, &=
			// still calls sendMail for every attachment after a failure, and any single failure
			// makes the result false. An empty directory without zipping sends no mail in that
			// mode and returns true.
			if (!separateMailPerAttachment) {
			    mailSuccessFull = mail.sendMail(senderAddress, recipientsAddress, text, subject, attachmentCollection);
			} else {
			    for (MailAttachment mailAttachment : attachmentCollection) {
			        Collection<MailAttachment> singleCollection = new ArrayList<>();
			        singleCollection.add(mailAttachment);
			        mailSuccessFull &= mail.sendMail(senderAddress, recipientsAddress, text, subject, singleCollection);
			    }
			}
			// One telemetry event is recorded per call, tagged as email with status success or
			// error from the combined result. It is not recorded when an exception skips this
			// step.
			SentryConnector.getInstance().captureInfoMessageWithTags(SentryKey.DISPATCH_OF_DOCUMENTATIONS.getValue(),
					new Pair[]{new Pair(SentryKey.TYPE.getValue(), SentryKey.EMAIL.getValue()),
					new Pair(SentryKey.STATUS.getValue(), mailSuccessFull ? SentryKey.SUCCESS.getValue() : SentryKey.ERROR.getValue())});
			return mailSuccessFull;
		} catch (Exception e) {
			Logger.getInstance().error(this, "Problem sending eMail", e);
			return false;
		}
	}

	/**
	 * Throws IllegalArgumentException when sourceDirectory is missing or not a directory. A failed
	 * zip is logged and its IOException rethrown.
	 */
	public Collection<MailAttachment> getMailAttachment(String sourceDirectory, boolean zipAttachment, String zipFileName)
			throws IllegalArgumentException, IOException {
		Collection<MailAttachment> attachmentCollection = new ArrayList<MailAttachment>();
		File directory = new File(sourceDirectory);
		if(directory.exists() && directory.isDirectory())
		{
			if(zipAttachment) 
			{
				try {
				    // The temp file is created only to reserve a unique name. It is deleted and
				    // recreated as a directory so the zip can carry the caller's plain file name,
				    // such as export.zip, without clashing with earlier runs.
				    File tmpFile = File.createTempFile("DMP_ATTACHMENT", "");
	                tmpFile.delete();
	                tmpFile.mkdir();
	                String zipFile = tmpFile.getAbsolutePath() + File.separator + zipFileName;
					new ZipManager().createZipArchiveFromDirectory(sourceDirectory, zipFile);
					attachmentCollection.add(new MailAttachment(zipFile));
				} catch (IOException e) {
					Logger.getInstance().error(this, "Could not create zip archive", e);
					throw e;
				}
			}else {
				// Every entry that listFiles returns becomes its own attachment, in the order
				// listFiles gives, with no filtering.
				for(File file : directory.listFiles())
				{
					attachmentCollection.add(new MailAttachment(file));
				}
			}
		}else {
				throw new IllegalArgumentException();
		}
		return attachmentCollection;
	}
	
	/**
	 * The fields are assigned before the send because the listener's callbacks read them to notify
	 * the controller. The module must have a folder in the sorted map, since the folder's path is
	 * taken directly. The transmission's method arguments are expected to hold the login as a
	 * String.
	 */
	public void sendFilesAsKvConnect(DtoDispatchData dtoDispatchData, EDmpModule eDmpModule) {
		kvConnectEmail = dtoDispatchData.getDispatchListTransmission().getSdda().getKvConnect(); 
		
		stepThreeDispatchController = dtoDispatchData.getStepThreeDispatchController();
		dispatchManager = dtoDispatchData.getDispatchManager();
		dataMediumCol = dtoDispatchData.getDataMediumCol();
		transmissionMethod = dtoDispatchData.getDispatchListTransmission();
        sortedFolders = getSortedFolders();
        File folder = sortedFolders.get(eDmpModule);
		String folderPath = folder.getAbsolutePath();
        Logger.getInstance().info(this, "KV-Connect folder: " + folderPath);
        dispatchPreperationDir = folderPath;

        String kvConnectLogin = (String) transmissionMethod.getDispatchMethodArguments();

        sendFilesAsKvConnect(kvConnectLogin, kvConnectEmail, dispatchPreperationDir, eDmpModule);
	}
	
	
    /**
     * Sort folders based on EDmpModule and store them in a HashMap
     * It splits up the dispatch files into folders (grouped by module).
     */
    private Map<EDmpModule, File> getSortedFolders() {
        // Only the first call moves the files into per-module folders; the caller keeps the
        // returned map in sortedFolders.
        if (sortedFolders == null) {
            KvConnectDispatchFileManagement fileManagement = new KvConnectDispatchFileManagement();
            List<File> folders = fileManagement
                    .createFoldersFromDispatchFilesAndMove(DispatchManager.DISPATCH_PREPERATION_DIR);
            return sortFolders(folders);
        }
        return sortedFolders;
    }
    
    /**
     * A folder is matched by a substring test against each module name, so a folder whose name
     * contains several module names is mapped under each of them. If two folders contain the same
     * module name, the later folder in the list wins.
     */
    private Map<EDmpModule, File> sortFolders(List<File> folders) {
        HashMap<EDmpModule, File> sortedDmpFolders = new HashMap<>();
        for (File folder : folders) {
            String folderName = folder.getName();
            for (EDmpModule eDmpModule : EDmpModule.values()) {
				// only contains dispatches of a single dmp module per folder
                if (StringUtils.contains(folderName, eDmpModule.name()) ) {
                    sortedDmpFolders.put(eDmpModule, folder);
                }
            }
        }
        return sortedDmpFolders;
    }
	
	
	/**
	 * The sender system name and version are passed on with every KV-Connect mail, together with a
	 * new result listener for this send.
	 */
	private void sendFilesAsKvConnect(String kvConnectLogin, String kvConnectEmail, String dispatchPreperationDir,
			EDmpModule eDmpModule) {
		KvConnectConnector kvConnect = KvConnectConnector.getInstance();
		String senderSystem = "CGM DMP-ASSIST";
		String senderSystemVersion = "5.7.6003";
		kvConnect.sendMail(kvConnectLogin, kvConnectEmail, dispatchPreperationDir, eDmpModule, getKvConnectSendMailListener(), senderSystem, senderSystemVersion);
	}
		
	
	private void startKIMDispatchProgressbar(){
	    // The dialog is created on the event dispatch thread, so progressBar stays null until that
	    // queued task has run.
	    SwingUtilities.invokeLater(() -> {
            progressBar = new DisposableProgressBarDialog("Hinweis",
                    "Warten auf Antwort zum KIM-Versand.",
                    "Möchten Sie den Versandvorgang abbrechen?");
            progressBar.setVisible(true);
        });
	}
	
    public void stopKIMDispatchProgressbar(){
        // The null check covers a stop request that comes before the dialog exists; in that case
        // nothing is disposed.
        if(progressBar != null) {
            SwingUtilities.invokeLater(()->progressBar.dispose());
        }
    }
    
	public IPluginCallbackCustomFunctionListener getKvConnectSendMailListener() {
	    return new IPluginCallbackCustomFunctionListener() {
	        @Override
	        public void pluginCallbackCustomFunctionReceived(MultiHashMap<String, Object> param, int err,
	                String callid) {
	            // A call counts as failed on a non-zero return code or when either error key,
	            // errorcode or error_code, is non-empty. The module is read as an enum name and
	            // must match exactly.
	            boolean isDpError = err != 0;
	            String errorcode = (String) param.get("errorcode");
	            String error_code = (String) param.get("error_code");
	            String eDmpModule = (String) param.get("dmpmodule");
	            EDmpModule dmpModule = null;
	            if(StringUtils.isNotEmpty(eDmpModule)) {
	                dmpModule = EDmpModule.valueOf(eDmpModule);
	            }

	            if (isDpError || StringUtils.isNotEmpty(errorcode) || StringUtils.isNotEmpty(error_code)) {
	                handleCGMAssistError(param, errorcode, error_code, dmpModule);
	            } else {
	                // A callback for any function other than sendMail still reaches the
	                // controller, with no message id and no module.
	                String function = CgmConnectConnector.getValue(param, "function");
	                if (function != null && function.equals("sendMail")) {
	                    DtoKvConnectMail mail = parseMail(param);
	                    // parseMail returns null when no XML is found or parsing fails; the
	                    // controller is then told of a failed send.
	                    if (mail == null) {
	                        callSendMailCallbackWithError(null, null, dmpModule);
	                        return;
	                    }
	                    String errorCode = mail.getErrorCode();
	                    String errorMessage = mail.getErrorMessage();

	                    if (StringUtils.isNotEmpty(errorCode)) {
	                        Logger.getInstance().error(this, CgmAssistConnector.printResults(param));
	                        callSendMailCallbackWithError(errorCode, errorMessage, dmpModule);
	                        return;
	                    }

	                    // Only a mail without an error code is logged, saved and reported with its
	                    // message id, which gives the controller a successful send.
	                    printInfo(mail);
	                    saveMail(mail);
	                    String messageId = mail.getMessageId();
	                    callSendMailCallback(messageId, dmpModule);
	                } else {
	                    callSendMailCallback(null, null);
	                }
	            }
	        }
	    };
	}
	
    public IPluginCallbackCustomFunctionListener getKIMSendMailListener() {
        return new IPluginCallbackCustomFunctionListener() {
            @Override
            public void pluginCallbackCustomFunctionReceived(MultiHashMap<String, Object> param, int err, String callid) {
                // The count rises before the error check, so failed answers also count toward
                // closing the dialog. For example, with an expected count of 3 and one error, the
                // third callback still closes it.
                kimDispatchProcessedCounter++;
                boolean isDpError = (err != 0);
                String errorCode = (String) param.get("error_code");
                String errorCodeSmtp = (String) param.get("error_code_smtp");
                if (isDpError) {
                    Logger.getInstance().error(this, "getKimSendMailListener Errors found: DpReturnCode " + err + ", error code " + errorCode + ", error code smtp " + errorCodeSmtp);
                    handleCGMAssistError(param, errorCode, errorCodeSmtp, null);
                } else {
                    // Here the module arrives as a numeric module number, not an enum name as in
                    // the KV-Connect listener, and it must parse as an int.
                    int dmpModule =  Integer.parseInt((String) param.get("dmpmodule"));
                    // progressBar is created on the EDT in startKIMDispatchProgressbar; a callback
                    // that comes in first skips the update.
                    if (progressBar != null) progressBar.update("Verarbeite Antwort zu Paket: " + String.valueOf(EDmpModule.getEnumBasedOnModulNr(dmpModule)));
                    String sessionCallId = (String) param.get("sessioncallid");
                    String xkmPath = (String) param.get("xkmpath");
                    String idxPath = (String) param.get("idxpath");
                    // The callback's xkm and idx paths go to the outbox cleanup before the
                    // callback is stored and passed to the controller.
                    KBVFileHandler.cleanKimOutboxFolder(xkmPath, idxPath);
                    DtoKIMCallback dtoKIMCallback = new DtoKIMCallback(param, sessionCallId, dmpModule);
                    dispatchService.saveKIMCallback(dtoKIMCallback);
                    callSendKIMMailCallback(dtoKIMCallback);
                }
                checkIfProgressbarNeedsToBeClosed();
            }
        };
	}
    
    private void checkIfProgressbarNeedsToBeClosed() {
        // The dialog closes only when the processed count equals the expected count and that count
        // is positive. The close is queued on the event dispatch thread after the creation task
        // that startKIMDispatchProgressbar queued earlier.
        if(kimDispatchProcessedCounter == kimDispatchCounter && kimDispatchCounter > 0 && !DataVitalHandlerForAssist.isDataVital()) {
            SwingUtilities.invokeLater(()->progressBar.close());
        }
    }

    /**
     * If both codes are present, error_code wins. For example, errorcode "A" and error_code "B"
     * give "B", and the code stays an empty string when both are empty.
     */
    private void handleCGMAssistError(MultiHashMap<String, Object> param, String errorcode, String error_code, EDmpModule dmpModule) {
        Logger.getInstance().error(this, CgmAssistConnector.printResults(param));
        String errorMsg = (String) param.get("error_msg");
        String errCode = "";
        if (StringUtils.isNotEmpty(errorcode)) {
            errCode = errorcode;
        }
        if (StringUtils.isNotEmpty(error_code)) {
            errCode = error_code;
        }
        callSendMailCallbackWithError(errCode, errorMsg, dmpModule);
    }
	
	/**
	 * The current KIM selection set by setKimCurrentSelection goes with every callback, so it must
	 * match the dispatches that were sent.
	 */
	private void callSendKIMMailCallback(DtoKIMCallback dtoKIMCallback) {
        if (stepThreeDispatchController != null) {
            stepThreeDispatchController.sendKIMMailCallback(dispatchManager, dataMediumCol, transmissionMethod, kimCurrentSelection, dtoKIMCallback);
        }
    }
	
	private void callSendMailCallback(String messageId, EDmpModule dmpModule) {
		if (stepThreeDispatchController != null) {
			stepThreeDispatchController.sendKVConnectMailCallback(dispatchManager, dataMediumCol, transmissionMethod, messageId, dmpModule);
		}
	}
	
	/**
	 * Failure reaches the controller as a null message id for the module; the code and message are
	 * not forwarded.
	 */
	private void callSendMailCallbackWithError(String errorCode, String errorMessage, EDmpModule dmpModule) {
		callSendMailCallback(null,  dmpModule);
	}
	
	// parses the KV-Connect mail response stored under the recipient key
	private DtoKvConnectMail parseMail(MultiHashMap<String, Object> param) {
		// The recipients value is itself the key that holds the response XML. If the exact key is
		// empty, the lower-cased address is tried as the key.
		String recipientMail = CgmConnectConnector.getValue(param, "recipients");
		String xmlString = CgmConnectConnector.getValue(param, recipientMail);
		if (StringUtils.isEmpty(xmlString) && recipientMail != null) {
			// recipientMail is null when the recipients key is absent; then there is no XML either.
			xmlString = CgmConnectConnector.getValue(param, recipientMail.toLowerCase());
		}

		if (StringUtils.isNotEmpty(xmlString)) {
			// The XML is read as UTF-8 bytes. Any parse or stream exception is logged and leads to
			// the null return below.
			try (InputStream stream = new ByteArrayInputStream(xmlString.getBytes(StandardCharsets.UTF_8))) {
				XMLParser<DtoKvConnectMail> xmpParser = new XMLParser<>();
				return xmpParser.createObjectFromXml(DtoKvConnectMail.class, stream);
			} catch (Exception e) {
				Logger.getInstance().error(this, e);
			}
		}
		return null;
	}
	
	private void saveMail(DtoKvConnectMail mail) {
		dispatchService.saveMailSend(mail); 
	}
	
	private void printInfo(DtoKvConnectMail objectFromXml) {
		Logger.getInstance().info(this, "ObjectFromXml: " + objectFromXml);
		if(objectFromXml.isErrorBoolean()) {
			Logger.getInstance().error(this, "BooleanError in DtoKvConnectMail: " + objectFromXml);
		}else {
			// A read date is only logged when the error flag is false.
			DateTime readDate = objectFromXml.getReadDate();
			Logger.getInstance().info(this, "Successfully created readDate " + readDate);
		}
	}

	/**
	 * Runs a single KIM send in DataVital mode with fixed host, site, paths and addresses. When
	 * the connector cannot be reached, it only logs at debug level and then continues.
	 */
	public static void main(String[] args) 
	{
	    DataVitalHandlerForAssist.setAis(EAis.DATA_VITAL);
	    CgmAssistConnector cgmAssistConnector = CgmAssistConnector.getInstance();
	    try {
            cgmAssistConnector.initializeAssist(() -> {});
        } catch (ConnectorException e1) {
            Logger.getInstance().debug(KIMConnector.getInstance(), "CGM-Assist not running!");
        }
		KIMConnector kimConnector = KIMConnector.getInstance();
        MailSender mailSender = new MailSender();
        DtoStartParameter.setHostIdAis("1");
        DtoStartParameter.setSessionBSNR("063456781");
        
        DataVitalHandlerForAssist.setBdtPath("C:\\CGM\\DMP-Assist\\kim_test\\datavital");
        try {
            String senderUsername = "sender@kim.example";
            String recipients = "recipient@kim.example";
            String xkmPath = "C:\\CGM\\DMP-Assist\\kim_test\\123456789_20250130152103_1_DM2_607.zip.XKM";
            String idxPath = "C:\\CGM\\DMP-Assist\\kim_test\\123456789_20250130152103_1_DM2_607.idx";
            kimConnector.sendMail(senderUsername, recipients, xkmPath, idxPath, mailSender.getKIMSendMailListener(), "session1", EDmpModule.DM2);
            if (DataVitalHandlerForAssist.isDataVital()) {
                // writes to the configured database
                DispatchService dispatchService = new DispatchService();
                // The send request is stored under the idx file's base name, so that name
                // identifies the package.
                DtoKIMSendRequest dtoKIMSendRequest = DtoKIMSendRequest.builder()
                        .senderUsername(senderUsername)
                        .recipient(recipients)
                        .packageName(FilenameUtils.getBaseName(idxPath))
                        .build();
                dispatchService.saveKIMSendRequest(dtoKIMSendRequest);
            }
        } catch (IllegalStateException | IOException e) {
            Logger.getInstance().error(null, "Error while exporting KIM files for DataVital: " + e.getMessage(), e);
            new OptionPane("Fehler beim Erstellen der Versanddateien. Bitte überprüfen Sie die Zugriffsrechte im "
                    + "BDT-Austauschverzeichnis.", "Fehler", OptionPane.INFORMATION_MESSAGE);
        }
	}

    public void setStepThreeDispatchController(ISendMailListener stepThreeDispatchController) {
        this.stepThreeDispatchController = stepThreeDispatchController;
    }

    public void setDispatchManager(DispatchManager dispatchManager) {
        this.dispatchManager = dispatchManager;
    }

    public void setDataMediumCol(Collection<DataMedium> dataMediumCol) {
        this.dataMediumCol = dataMediumCol;
    }

    public void setTransmissionMethod(DispatchListTransmission transmissionMethod) {
        this.transmissionMethod = transmissionMethod;
    }

    /**
     * Setting this before a KIM send is required for the dialog to close. With 0 it never closes
     * through checkIfProgressbarNeedsToBeClosed.
     */
    public void setKimDispatchCounter(int kimDispatchCounter) {
        this.kimDispatchCounter = kimDispatchCounter;
    }

    public void setKimCurrentSelection(Collection<Dispatch> kimCurrentSelection) {
        this.kimCurrentSelection = kimCurrentSelection;
    }
}
