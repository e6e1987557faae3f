package com.cg.cgsw.domain.startup;

import com.cg.cgsw.addon.dal.AdminDerbyConnection;
import com.cg.cgsw.utilities.path.EPathManager;

import java.io.File;

public class DatabaseChecker {
	
	// The database directory only counts as existing if it contains a "log" entry
	public boolean doesDatabaseDirectoryExist() {
		// The path must name an existing directory; a plain file or missing path reports false
		// without listing.
		File database = new File(EPathManager.PATH_DATABASE.getPath());
		if (database.exists() && database.isDirectory()) {
			File[] files = database.listFiles();
			for (File file : files) {
				if (file.getName().equals("log"))
					return true;
			}
		}
		return false;
	}
	
	// Stops and starts Derby again; returns the result of the stop call
	public boolean restartDerbyListener() {
		AdminDerbyConnection derby = new AdminDerbyConnection();
		boolean stopResult = derby.stopDerby();
		// The start result is ignored, so callers learn only whether stopping succeeded.
		derby.startDerby();
		return stopResult;
	}
}
