package com.cg.cgsw.domain.kbv;

import com.cg.cgsw.dmp.objectcollection.dto.enums.EXPMCheckedStatus;
import com.cg.cgsw.dmp.objectcollection.entities.Dispatch;
import com.cg.cgsw.utilities.file.FileUtilities;
import com.cg.cgsw.utilities.logger.Logger;
import com.cg.cgsw.utilities.path.EPathManager;
import com.cg.cgsw.utilities.resource.ResourceReader;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;

/**
 * This class deletes files from the ok/not ok directory or the kbvLists dir
 */
public class KBVFileHandler {

	private ResourceReader resourceReader = new ResourceReader(
			EPathManager.PATH_KBV_XPM_PROPERTY);
	private FileUtilities fileUtilities = new FileUtilities();

	private File okDir = null;
	private File failedDir = null;

	/**
	 * Constructor
	 */
	public KBVFileHandler() {
		// Directory paths come from the XPM property file and are built once per instance.
		okDir = new File(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath()
				+ resourceReader.getValue("GENERAL_OK"));
		failedDir = new File(EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath()
				+ resourceReader.getValue("GENERAL_FAILED"));
	}

	/**
	 * Deletes all files in the list directory
	 */
	public void clearListDirectory() {
		File listDir = new File(
				EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath()
						+ resourceReader.getValue("GENERAL_LISTS"));
		// The null filter passed to deleteFilesInDirectory is forwarded unchanged.
		fileUtilities.deleteFilesInDirectory(listDir, null);
	}

	/**
	 * Deletes the protocol files of all modified dispatches from the list directory
	 */
	public void clearErrorsInListDirectory(Collection<Dispatch> dispatchCollection) {
		File listDir = new File(
				EPathManager.PATH_DMP_ASSIST_DIRECTORY.getPath()
						+ resourceReader.getValue("GENERAL_LISTS"));
		if (listDir.isDirectory()) {
			for (Dispatch dispatch : dispatchCollection) {
				if (dispatch.isModified()) {
					// Only protocol files of modified dispatches are removed; the return value of
					// delete is ignored.
					File f = new File(listDir.getAbsoluteFile() + File.separator + dispatch.getProtocolFileName());
					f.delete();
				}
			}
		}

	}

	/**
	 * Deletes all files in the ok and not ok directory
	 */
	public void clearOkAndNotOkDirectory() {
		fileUtilities.deleteFilesInDirectory(failedDir, null);
		fileUtilities.deleteFilesInDirectory(okDir, null);
	}

	/**
	 * Removes the export files of all modified dispatches from the ok or not ok directory.
	 */
	public void removeCorrectedFiles(Collection<Dispatch> dispatchCollection) {
		for (Dispatch dtoDispatch : dispatchCollection) {
			if (dtoDispatch.isModified()) {
				// Error documents live in the failed directory, warning and ok documents in the ok
				// directory; other statuses are not deleted.
				if (dtoDispatch.getDocumentStatus().equals(EXPMCheckedStatus.STATE_ERROR)) {
					fileUtilities.deleteFile(failedDir.getPath() + File.separator
							+ dtoDispatch.getExportFileName());
				} else if (dtoDispatch.getDocumentStatus().equals(EXPMCheckedStatus.STATE_WARNING)
						|| dtoDispatch.getDocumentStatus().equals(EXPMCheckedStatus.STATE_OK)) {
					fileUtilities.deleteFile(okDir.getPath() + File.separator
							+ dtoDispatch.getExportFileName());
				}
			}
		}
	}

	private class XmlFilenameFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String name) {
			return new File(dir, name).isFile() && name.toLowerCase().endsWith(".xml");
		}
	}

    /**
     * Delete kim dispatch files from the kim outbox.
     *
     * @param xkmPath the xkm path
     * @param idxPath the idx path
     */
    public static void cleanKimOutboxFolder(String xkmPath, String idxPath) {
        try {
            // The suffix checks keep this method from deleting anything other than .xkm and .idx
            // files; a failure on the first file skips the second.
            if(xkmPath != null && xkmPath.toLowerCase().endsWith(".xkm")) {
                Files.deleteIfExists(Paths.get(xkmPath));
            }
            if(idxPath != null && idxPath.toLowerCase().endsWith(".idx")) {
                Files.deleteIfExists(Paths.get(idxPath));
            }
        } catch (IOException e) {
            // Errors are only logged, so callers never see an exception.
            Logger.getInstance().error(null, "Error while deleting KIM dispatch files: " + e.getMessage(), e);
        }
    }

}
