package com.cg.cgsw.domain.service;

import com.cg.cgsw.addon.dal.DalHandler;
import com.cg.cgsw.addon.dal.IDalHandler;
import com.cg.cgsw.device.api.IWorkstationManager;
import com.cg.cgsw.device.workstation.WorkstationManager;

/**
 * Abstrakte Basisklasse für alle Services, diese baut Verbindungen zur DAL auf
 * und hält zentlasten Zugriff auf contextbezogene Infos bereit
 */
public abstract class Service {
	/**
	 * MAC Adresse des Computers
	 */
	protected String mac;
	/**
	 * DAL Handler Attribut greift auf Datenzugriff zu
	 */
	protected static IDalHandler dalHandler;
	/**
	 * Abstract base for services; each instance asks the workstation for its MAC, which scopes
	 * per-computer settings.
	 */
	protected IWorkstationManager computer;

	public String getMac() {
		return mac;
	}

	public Service() {
		computer = new WorkstationManager();
		// The handler is static and shared by all services; the first constructed service creates
		// it, and the null check has no synchronization.
		if (dalHandler == null) {
			dalHandler = new DalHandler();
		}
		// The MAC is read once at construction and is not refreshed.
		mac = computer.getComputer().getMacAdress();
	}

}
