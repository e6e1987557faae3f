/*
 * Service facade for DMP documentations that mostly forwards to the inherited dalHandler,
 * returning its results unchanged, with some local logic of its own. The dispatch-list methods
 * load received kv-connect or KIM mails, convert each with its mapping helper into a DtoDispatch,
 * sort the results and return them as an array. The XML regeneration methods fetch documentations
 * that have not been sent, write each one's XML to a temporary file, and store that file through
 * the DAL while reporting progress through ProgressBarStateNotifier. The keepBSNR flag chooses
 * between the plain and the keep-BSNR generation and save calls, which must be used as matching
 * pairs.
 */
package com.cg.cgsw.domain.service;

import com.cg.cgsw.addon.dal.DalException;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDispatch;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationDispatch;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationDispatchProtocol;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationList;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationModul;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationOldData;
import com.cg.cgsw.dmp.objectcollection.dto.DtoSystemCaseNumber;
import com.cg.cgsw.dmp.objectcollection.dto.DtoXmlBlobConsistencyEntry;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.QuestionnaireData;
import com.cg.cgsw.dmp.objectcollection.dto.enums.ECreateDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModuleType;
import com.cg.cgsw.dmp.objectcollection.dto.kim.DtoKIMMailReceived;
import com.cg.cgsw.dmp.objectcollection.dto.kvConnect.DtoKvConnectMailReceived;
import com.cg.cgsw.dmp.objectcollection.entities.DmpModul;
import com.cg.cgsw.dmp.objectcollection.entities.EnrolledModule;
import com.cg.cgsw.dmp.objectcollection.entities.enums.EInvisible;
import com.cg.cgsw.dmp.objectcollection.mapping.ModuleMapping;
import com.cg.cgsw.domain.helper.KIMDispatchMapping;
import com.cg.cgsw.domain.helper.KvConnectDispatchMapping;
import com.cg.cgsw.domain.service.api.IDocumentationService;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.process.ProgressBarStateNotifier;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service to save a documentation
 */
public class DocumentationService extends Service implements IDocumentationService {

	/**
	 * A DalException from the DAL is logged and turned into false, so callers only see a boolean;
	 * other runtime exceptions still propagate.
	 */
	@Override
	public boolean saveDocumentation(DtoDocumentation doc, Collection<EDmpModule> modules, boolean create, boolean delete) {
		try {
			return dalHandler.DocumentationDal_updateDocumentation(doc, modules, create, delete);
		} catch (DalException e) {
			Logger.getInstance().error(this, "dalHandler.DocumentationDal_updateDocumentation()", e);
			return false;
		}
	}

	@Override
	public boolean incrementVersion(DtoDocumentation dtoNew, DtoDocumentation dtoOld) {
		return dalHandler.DocumentationDal_incrementVersionNumber(dtoNew, dtoOld);
	}

	@Override
	public void setModuleInvisible(DtoDocumentation dto, EDmpModule modul) {
		dalHandler.setModuleInvisible(dto, modul);
	}

	/**
	 * Return a DTO for this docNumber
	 * 
	 */
	@Override
	public DtoDocumentation getDocumentation(String number) {
		return dalHandler.DocumentationDal_getDocumentation(number);
	}

	@Override
	public DtoDocumentation getDocumentationIncludingInvisible(final String documentNumber) {
		// The cast to EInvisible selects the two-argument overload that takes a visibility filter;
		// passing null there is how this method asks for invisible modules too.
		return dalHandler.DocumentationDal_getDocumentation(documentNumber, (EInvisible) null);
	}

	@Override
	public DtoDocumentation getDocumentationIncludingInvisible(final String documentNumber, final EDmpModule module) {
		// Passes null as the third argument to the module-specific lookup so that invisible
		// entries are included, unlike getDocumentation(number, module).
		return dalHandler.DocumentationDal_getDocumentation(documentNumber, module, null);
	}

	/**
	 * Return a Dto for this docNumber and modul
	 * 
	 */
	@Override
	public DtoDocumentation getDocumentation(String number, EDmpModule module) {
		return dalHandler.DocumentationDal_getDocumentation(number, module);
	}

	/**
	 * Return a List with all DocumentationDispatch Dtos
	 * 
	 */
	@Override
	public DtoDocumentationDispatch[] getDispatchList() {
		return dalHandler.DocumentationDal_getDispatchList();
	}

	/**
	 * Return a List with all DocumentationDispatch Dtos for a patient
	 * 
	 */
	@Override
	public DtoDocumentationDispatch[] getDispatchList(String patient) {
		return dalHandler.DocumentationDal_getDispatchList(patient);
	}

	/**
	 * Return alle mails as dispatches
	 * 
	 * @return list of dispatches
	 */
	@Override
	public DtoDispatch[] getKvConnectDispatchList() {
		// Builds the kv-connect dispatch view: every received mail becomes one DtoDispatch through
		// KvConnectDispatchMapping, so the result has the same length as the DAL list and is empty
		// when no mails exist.
		List<DtoKvConnectMailReceived> dtoKvConnectMailReceiveds = dalHandler.Dispatch_getAllMail();
		ArrayList<DtoDispatch> dtoDispatches = new ArrayList<>(dtoKvConnectMailReceiveds.size());
		for (DtoKvConnectMailReceived mailReceived : dtoKvConnectMailReceiveds) {
			DtoDispatch convertForView = KvConnectDispatchMapping.convertForView(mailReceived);
			dtoDispatches.add(convertForView);
		}
		// Sorting uses DtoDispatch's natural ordering, so the view order depends on its compareTo
		// rather than on the order the DAL returns.
		Collections.sort(dtoDispatches);
		DtoDispatch[] result = new DtoDispatch[dtoDispatches.size()];
		// toArray fills the presized array and returns it, so the result type is DtoDispatch[]
		// rather than Object[].
		return dtoDispatches.toArray(result);
	}

	/**
	 * @return list of all dispatches for KIM messages
	 */
	@Override
	public DtoDispatch[] getAllKimDispatches() {
		// Same flow as getKvConnectDispatchList, but it reads KIM mails and converts them with
		// KIMDispatchMapping.
		List<DtoKIMMailReceived> dtoKIMMailReceiveds = dalHandler.Dispatch_getAllKimMail();
		ArrayList<DtoDispatch> dtoKimDispatches = new ArrayList<>(dtoKIMMailReceiveds.size());
		for (DtoKIMMailReceived mailReceived : dtoKIMMailReceiveds) {
			DtoDispatch convertForView = KIMDispatchMapping.convertForView(mailReceived);
			dtoKimDispatches.add(convertForView);
		}
		Collections.sort(dtoKimDispatches);
		DtoDispatch[] result = new DtoDispatch[dtoKimDispatches.size()];
		return dtoKimDispatches.toArray(result);
	}

	/**
	 * Set Read time
	 * 
	 */
	@Override
	public void setKvConnectReadTime(DtoKvConnectMailReceived mailReceived) {
		dalHandler.Dispatch_setKvConnectReadTime(mailReceived);
	}

	/**
	 * Check, if patient is already in the database
	 * 
	 * @param patientId
	 *            id of the patient
	 * 
	 * @return creation state per DMP module
	 */
	@Override
	public ECreateDocumentation[] checkForFistDocumentation(String patientId) {
		return dalHandler.DocumentationDal_checkFirstDocumentation(patientId);
	}

	/**
	 * Recreates the xml foreach documentation in the database which isn't send yet.
	 * 
	 * @return The number of recreated documentations.
	 * @throws IOException
	 */
	@Override
	public int generateAndSaveDocumentationXmlForAllDocumentations() throws IOException {
		// Returns the length of the fetched list, so documentations whose XML generation or save
		// failed are still counted; failures show only in the log.
		DtoDocumentationList[] listOfDocumentations = getListOfNotSendDocumentations();

		recreateDocumentations(listOfDocumentations, false);

		return listOfDocumentations.length;
	}
	
	/**
	 * Recreates the xml foreach documentation for all organizations in the database which isn't send yet.
	 * The BSNR is kept.
	 * @return The number of recreated documentations.
	 * @throws IOException
	 */
	@Override
	public int generateAndSaveDocumentationXmlForAllDocumentationsForAllOrganizations() throws IOException {
		// Uses the all-organizations list and the keep-BSNR path, so every entry is regenerated
		// and saved with the keep-BSNR DAL calls.
		DtoDocumentationList[] listOfDocumentations = getListOfNotSendDocumentationsForAllOrganizations();

		recreateDocumentations(listOfDocumentations, true);

		return listOfDocumentations.length;
	}

	/**
	 * Regenerates XML for a map from documentation id to module string, always through the
	 * keep-BSNR generation and save calls.
	 */
	private void recreateWrittenDocumentations(Map<String, String> faultyDocumentations) throws IOException {
		int counter = 0;
		for (Map.Entry<String, String> entry : faultyDocumentations.entrySet()) {

			String docId = entry.getKey();
			String dmpModule = entry.getValue();

			counter++;
			// The counter is incremented before reporting, so with three entries the bar shows
			// 1/3, 2/3 and 3/3.
			ProgressBarStateNotifier.update(counter, faultyDocumentations.size(), "Korrektur von Dokumentationen");

			// The stored module string is converted to EDmpModule before generation, since the DAL
			// calls take the enum.
			EDmpModule module = ModuleMapping.map(dmpModule);

			// Each documentation gets its own temporary file; deleteOnExit removes it only when
			// the JVM exits, so files stay on disk during a long run.
			File docXml = File.createTempFile("DMP_XML", ".xml");
			docXml.deleteOnExit();

			// Underscores are removed before the id is used, for example "12_34" becomes "1234";
			// ids without an underscore pass unchanged.
			if (docId.contains("_"))
				docId = docId.replace("_", "");

			// The export file is saved only if generation reported success, so a failed generation
			// never stores a partial file.
			boolean isOK = generateKbvXmlKeepBSNR(docXml.getAbsolutePath(), module, docId);

			if (isOK) {
				dalHandler.DocumentationDal_saveExportFileKeepBSNR(docId, module, docXml);
			} else {
				Logger.getInstance().error(this, "Could not generate XML for docId: " + docId);
			}

		}

	}

	/**
	 * Shared loop for both public regeneration methods; keepBSNR decides which generation and save
	 * calls are used, and one failing documentation does not stop the others.
	 */
	private void recreateDocumentations(DtoDocumentationList[] listOfDocumentations, boolean keepBSNR)
			throws IOException {
		int counter = 0;
		for (DtoDocumentationList dtoDocumentation : listOfDocumentations) {
			// isOK starts true and is ANDed with the generation result, so it equals that result
			// before the save decision.
			boolean isOK = true;

			counter++;
			ProgressBarStateNotifier.update(counter, listOfDocumentations.length,
					"Neuerstellung unversendeter Dokumentationen");

			// The module number from the list entry is mapped to the enum that the generation and
			// save calls expect.
			EDmpModule module = ModuleMapping.map(dtoDocumentation.getModuleNumber());

			File docXml = File.createTempFile("DMP_XML", ".xml");
			docXml.deleteOnExit();
			// Generation and save must use the same mode: keep-BSNR generation is paired with
			// DocumentationDal_saveExportFileKeepBSNR, and plain generation with
			// saveXmlExportFile.
			if (keepBSNR) {
				isOK &= generateKbvXmlKeepBSNR(docXml.getAbsolutePath(), module, dtoDocumentation.getDocumentNumber());
			} else {
				isOK &= generateKbvXml(docXml.getAbsolutePath(), module, dtoDocumentation.getDocumentNumber());
			}

			if (isOK) {

				if (keepBSNR) {
					isOK &= dalHandler.DocumentationDal_saveExportFileKeepBSNR(dtoDocumentation.getDocumentNumber(),
							module, docXml);
				} else {
					isOK &= saveXmlExportFile(dtoDocumentation.getDocumentNumber(), module, docXml);
				}

			} else {
				// Only generation failures are logged here; the save result is combined into isOK
				// but not reported.
				Logger.getInstance().error(this,
						"Could not generate XML for docId: " + dtoDocumentation.getDocumentNumber());
			}

		}
	}

	@Override
	public DtoDocumentationList[] getListOfNotSendDocumentations() {
		return dalHandler.DocumentationDal_getListOfNotSendDocumentations();
	}

	@Override
	public DtoDocumentationList[] getListOfNotSendDocumentationsForAllOrganizations() {
		return dalHandler.DocumentationDal_getListOfNotSendDocumentationsForAllOrganizations();
	}

	/**
	 * Returns the blob-path of the xml file, where it is located as well if it
	 * doesn't exist.
	 * 
	 * @param documentNumber
	 * @param module
	 * @return path of the xml file
	 */
	public Path getDocumentationXMLBlobPath(String documentNumber, EDmpModule module) {
		return dalHandler.DocumentationDal_getDocumentationXMLBlobPath(documentNumber, module);
	}

	/**
	 * Create a Dto from input data
	 * 
	 * @param patientid
	 * @param lanr
	 * @param modules
	 */
	@Override
	public DtoDocumentation createDocumentation(String patientid, String lanr, Collection<DmpModul> modules) {
		// Builds one DtoDocumentationModul per module, keyed by module number; if two modules
		// share a number, the later one replaces the earlier.
		HashMap<Integer, DtoDocumentationModul> map = new HashMap<>();
		for (DmpModul dmpModul : modules) {
			// The module number is stored as its decimal string and the module type as its enum
			// name, next to the module's data point.
			map.put(dmpModul.getModulNr(), new DtoDocumentationModul(Integer.toString(dmpModul.getModulNr()),
					dmpModul.getModulTyp().name(), dmpModul.getDataPoint()));
		}
		return dalHandler.DocumentationDal_createDocumentation(patientid, lanr, map);
	}

	/**
	 * Create a Dto from input data
	 * 
	 * @param patientid
	 * @param lanr
	 * @param modules
	 * @param dtoDocumentationOldData
	 */
	@Override
	public DtoDocumentation createDocumentation(String patientid, String lanr,
			HashMap<Integer, DtoDocumentationModul> modules, DtoDocumentationOldData dtoDocumentationOldData) {

		return dalHandler.DocumentationDal_createDocumentation(patientid, lanr, modules, dtoDocumentationOldData);
	}

	@Override
	public String createDmpCaseNumber(String patientId, int dmpModul) {
		// Generates a case number for one patient and module number through the system DAL.
		return dalHandler.SystemDal_generateDmpCaseNumber(patientId, dmpModul);
	}

	@Override
	public boolean checkDmpCaseNumber(String dmpCaseNumber, String patientId) {
		return dalHandler.SystemDal_checkDmpCaseNumber(dmpCaseNumber, patientId);
	}

	/**
	 * Return the DtoCaseNumber
	 * 
	 */
	@Override
	public DtoSystemCaseNumber getNumberTemplate() {
		// Returns the stored case-number template used by the generator.
		return dalHandler.SystemDal_getDmpCaseNumber();
	}

	/**
	 * Show demo case number
	 * 
	 */
	@Override
	public String[] showCaseNumber(String[] blocks) {
		// Fixed sample values let the DAL render the given template blocks as a preview without
		// needing a real patient.
		String patientId = "65";
		int dmpModul = 6;
		return dalHandler.SystemDal_generateDemoDmpCaseNumber(patientId, blocks, dmpModul);
	}

	/**
	 * Save Case number
	 * 
	 */
	@Override
	public boolean updateCaseNumberTemplate(String[] blocks, boolean create, boolean delete, boolean reset) {
		// The DAL expects reset before create and delete, so the arguments are reordered from this
		// method's parameter order.
		return dalHandler.SystemDal_updateDmpCaseNumber(blocks, reset, create, delete);
	}

	/**
	 * Save an XML export-File
	 * 
	 */
	@Override
	public boolean saveXmlExportFile(String documentId, EDmpModule dmpModule, File exportFile) {
		// Stores an export file with the plain save call; the keep-BSNR variant is called directly
		// on the DAL in the regeneration loops.
		return dalHandler.DocumentationDal_saveExportFile(documentId, dmpModule, exportFile);
	}

	/**
	 * Get a saved xml file
	 * 
	 */
	@Override
	public boolean getXmlExportFile(String documentId, EDmpModule dmpModule, File exportFile, boolean toShow) {
		// toShow is passed to the DAL unchanged; the boolean reports whether the export file could
		// be retrieved into exportFile.
		return dalHandler.DocumentationDal_getExportFile(documentId, dmpModule, exportFile, toShow);
	}

	/**
	 * Get Dispatch-Dates for a period
	 * 
	 */
	@Override
	public Date[] getSendingList(String datefrom, String dateto) {
		return dalHandler.DocumentationDal_selectDispatchDates(datefrom, dateto);
	}

	@Override
	public boolean generateKbvXml(String fileName, EDmpModule dmpModul, String documentId, String xsl) {
		// Overload with an xsl argument; the other generateKbvXml overload omits it.
		return dalHandler.InterfaceDal_generateDocumentationLetterXml(fileName, dmpModul, documentId, xsl);
	}

	@Override
	public boolean generateKbvXml(String fileName, EDmpModule dmpModul, String documentId) {
		return dalHandler.InterfaceDal_generateDocumentationLetterXml(fileName, dmpModul, documentId);
	}

	@Override
	public boolean generateKbvXmlKeepBSNR(String fileName, EDmpModule dmpModul, String documentId) {
		// The keep-BSNR generator used by both regeneration paths.
		return dalHandler.InterfaceDal_generateDocumenationLetterXmlKeepBSNR(fileName, dmpModul, documentId);
	}

	/**
	 * Create multi-morbid DMP xml
	 * 
	 */
	@Override
	public void generateKbvMultimorbidXml(String[] xmlPaths, String xsl, String path) {
		// Combines several single-module XML files into one output at path using the given
		// stylesheet.
		dalHandler.InterfaceDal_generateMultiMorbidXml(xmlPaths, xsl, path);
	}

	/**
	 * Create an accompanying letter
	 * 
	 */
	@Override
	public boolean generateAccompanyingLetterXml(String fileName, String createDate, String fromDate, String uptoDate,
			String dmpModul, String xkmFileName, String IkNumber) {
		return dalHandler.InterfaceDal_generateAccompanyingLetterXml(fileName, createDate, fromDate, uptoDate, dmpModul,
				xkmFileName, IkNumber);
	}

	/**
	 * Save send information to database
	 * 
	 */
	@Override
	public boolean insertDispatchList(DtoDocumentationDispatchProtocol dtoDocumentationDispatchProtocol,
			String kvConnectMessageId, String kimMessageId, String kimPackageName) {
		// Records a dispatch protocol together with the kv-connect or KIM identifiers of the
		// sending channel.
		return dalHandler.DocumentationDal_insertDispatchList(dtoDocumentationDispatchProtocol, kvConnectMessageId,
				kimMessageId, kimPackageName);
	}

	/**
	 * Save information about kvConnect
	 * 
	 */
	@Override
	public void saveKvConnectModule(String messageId, EDmpModule dmpModule) {
		dalHandler.DocumentationDal_saveKvConnectModule(messageId, dmpModule);
	}

	/**
	 * Update the contained attachments
	 * 
	 */
	@Override
	public void updateProtocolAttachments(DtoDocumentationDispatchProtocol dtoDocumentationDispatchProtocol) {
		// Updates the attachment entries stored for an existing dispatch protocol.
		dalHandler.updateProtocolAttachments(dtoDocumentationDispatchProtocol);

	}

	/**
	 * Delete the documentation for the given module
	 * 
	 */
	@Override
	public boolean deleteDocumentation(String doc, EDmpModule module) {
		return dalHandler.DocumentationDal_deleteDocumentation(doc, module);
	}

	/**
	 * Save information about printing into the database
	 * 
	 */
	@Override
	public boolean setDocumentationPrintTime(String documentationId, EDmpModule module) {
		return dalHandler.DocumentationDal_setPrintTime(documentationId, module);
	}

	/**
	 * Get the date of the last print
	 * 
	 */
	@Override
	public String getPrintDate(String documentationId, EDmpModule module) {
		return dalHandler.DocumentationDal_getPrintDate(documentationId, module);
	}

	/**
	 * Get the time of the last print
	 * 
	 */
	@Override
	public String getPrintTime(String documentationId, EDmpModule module) {
		return dalHandler.DocumentationDal_getPrintTime(documentationId, module);
	}

	@Override
	public boolean setDispatchDate(String documentId, EDmpModule dmpModule) {
		// Marks the documentation for this module as dispatched.
		return dalHandler.DocumentationDal_setDispatchedDate(documentId, dmpModule);
	}

	/**
	 * Create new document number
	 * 
	 */
	@Override
	public String generateNewDocId() {
		// Obtains a new document number from the DAL.
		return dalHandler.DocumentDal_getNewDocumentId();
	}

	/**
	 * Create a dummy documentation for the patient
	 * 
	 */
	@Override
	public boolean createDummyDocumentation(String patientId, EDmpModuleType dmpModul) throws DalException {
		// Unlike saveDocumentation, a DalException here is not caught and reaches the caller.
		return dalHandler.DocumentationDal_createDummyDocumentation(patientId, dmpModul);
	}

	@Override
	public void enrollModules(String patientId, Collection<EnrolledModule> modules) {
		// Stores the patient's enrolled modules.
		dalHandler.DocumentationDal_enrollModules(patientId, modules);
	}

	@Override
	public Collection<EnrolledModule> getEnrolledModules(String patientId) {
		return dalHandler.DocumentationDal_getEnrolledModules(patientId);
	}

	@Override
	public boolean saveQuestionnaire(final String documentNumber, final EDmpModule dmpModule,
			final QuestionnaireData data) {
		// Questionnaires are saved per document and module but read back only by document id.
		return dalHandler.DocumentationDal_saveQuestionnaire(documentNumber, dmpModule, data);
	}

	@Override
	public QuestionnaireData getQuestionnaire(final String documentId) {
		return dalHandler.DocumentationDal_getQuestionnaire(documentId);
	}
	
	@Override
	public List<DtoXmlBlobConsistencyEntry> getXmlBlobConsistencyProblems(String bsnr) {
		// Returns XML blob consistency findings for one BSNR.
		return dalHandler.DocumentationDal_getXmlBlobConsistencyProblems(bsnr);
	}

}
