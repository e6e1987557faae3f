/*
 * Links appointments from a practice timer system to DMP documentation. It collects patient AIS
 * ids, fetches recall appointments or per-patient appointments through PraxisTimerWrapper, and
 * tags each appointment with a DMP module by matching its service name against a
 * treatment-to-module mapping loaded from the DAL. The wrapper, the mapping and an appointment
 * cache are static, so all instances share them, and constructing a new instance replaces the
 * wrapper and reloads the mapping. When the wrapper does not support DMP, holeRecallListe returns
 * null and an uncached getPraxisTimerAppointment returns an empty list.
 */
package com.cg.cgsw.domain.service;

import com.cg.cgsw.communication.praxisTimer.PraxisTimerWrapper;
import com.cg.cgsw.dmp.objectcollection.dto.DtoAppointment;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationStatistic;
import com.cg.cgsw.dmp.objectcollection.dto.DtoTimerTreatmentModul;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.utilities.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PraxisTimerService extends Service {
	
	static PraxisTimerWrapper praxisTimerWrapper;
	static List<DtoTimerTreatmentModul> timerTreatmentModulList;
	/**
	 * Keyed by the list [patId, startDate]. Entries are never removed in this class, so
	 * appointments stay cached for the lifetime of the class.
	 */
	static HashMap<List<Object>, List<DtoAppointment>> cachedPatAppointments = new HashMap<List<Object>, List<DtoAppointment>>();
	
	public PraxisTimerService()
	{
		praxisTimerWrapper = new PraxisTimerWrapper();
		// Passing null loads the mapping for all modules, not for a single one.
		timerTreatmentModulList = getPraxisTimerTreatment2DMPModul(null);
	}

	public boolean supportsDMP() {
		return praxisTimerWrapper.supportsDMP();
	}

	public List<DtoAppointment> holeRecallListe(ArrayList<DtoDocumentationStatistic> dtoDocumentationStatistics, Date startDate, Date endDate) {
		List<DtoAppointment> dtoAppointments = null;
		// Without DMP support the result stays null rather than an empty list.
		if (praxisTimerWrapper != null && praxisTimerWrapper.supportsDMP()) {
			List<Integer> patientNumbersList = filterPatientsByPatNumber(dtoDocumentationStatistics);
			dtoAppointments = praxisTimerWrapper.holeRecallListe(patientNumbersList, startDate, endDate);
		}
		return dtoAppointments;
	}

	private List<Integer> filterPatientsByPatNumber(
			ArrayList<DtoDocumentationStatistic> dtoDocumentationStatistics) {
		
		// A set removes duplicates: "42" and "0042" both parse to 42 and yield one entry.
		Set<Integer> filteredListPatNoOnlyOnce = new HashSet<Integer>();
		for(DtoDocumentationStatistic dtoDocumentationStatistic : dtoDocumentationStatistics) {
			try {
				String patientIdAisString  = dtoDocumentationStatistic.getPatientIdAis();
				// Empty ids are skipped silently. A non-numeric or null id throws, and the
				// exception is only logged at debug level, so that patient is left out.
				if(!patientIdAisString.equals("")) {
					Integer patientIdAis  = Integer.valueOf(patientIdAisString);
					filteredListPatNoOnlyOnce.add(patientIdAis);
				}
			} catch (Exception e) {
				Logger.getInstance().debug(this, "Error reading patientIdAis: " + e.getMessage());
			}
		}
		ArrayList<Integer> patientNumbersList = new ArrayList<Integer>();
		// Built from a HashSet, so the list has no defined order.
		patientNumbersList.addAll(filteredListPatNoOnlyOnce);
		return patientNumbersList;
	}

	public void assignFoundDatesToRecallList(ArrayList<DtoDocumentationStatistic> dtoDocumentationStatistics,
			List<DtoAppointment> dtoAppointments, Date quaralStartDate) {
		
		for(DtoDocumentationStatistic dtoDocumentationStatistic : dtoDocumentationStatistics) {
			String idAis = dtoDocumentationStatistic.getPatientIdAis();
			int idAisAsInt = -1; // -1 when the patient has no AIS id
			if(!idAis.equals("")) {
				try {
					idAisAsInt = Integer.parseInt(idAis);
				} catch (NumberFormatException e) {
					// As in filterPatientsByPatNumber, a non-numeric id is skipped: it stays -1 and
					// the loop goes on with the next entry.
				}
			}
			// The result may be null; it is still stored on the statistic, and
			// assignDMPModule2Leistung ignores null.
			DtoAppointment nextFilteredAppointment = praxisTimerWrapper.getNextFilteredAppointment(dtoAppointments, idAisAsInt, quaralStartDate);
			dtoDocumentationStatistic.setPraxisTimerAppointment(nextFilteredAppointment);
				
			assignDMPModule2Leistung(nextFilteredAppointment, timerTreatmentModulList);
		}		
	}

	public List<DtoTimerTreatmentModul> getPraxisTimerTreatment2DMPModul(EDmpModule eDmpModule) {
		return dalHandler.SystemDal_getPraxisTimerTreatment2DMPModul(eDmpModule);
	}

	
	// Appointments are cached per patient id and start date
	public List<DtoAppointment> getPraxisTimerAppointment(int patId, Date startDate) {		
		List<DtoAppointment> appointments = new ArrayList<DtoAppointment>();		
		// List equality compares elements, so a second call with the same patId and an equal Date
		// finds the first call's entry and skips the wrapper.
		List<Object> cacheKey = Arrays.asList(patId, startDate);
		if(cachedPatAppointments.containsKey(cacheKey)){
			appointments = cachedPatAppointments.get(cacheKey);
		} else if (praxisTimerWrapper != null && praxisTimerWrapper.supportsDMP()) {
			appointments = praxisTimerWrapper.holeTermineAsString(patId, startDate);	
			// Only wrapper results are cached. When DMP is unsupported nothing is stored, so a
			// later call tries again.
			cachedPatAppointments.put(cacheKey, appointments);
		}
		
		// Tagging runs on every call, cache hits included, so a mapping changed by
		// updatePraxisTimerTreatment2DMPModul also applies to cached appointments.
		for(DtoAppointment dtoAppointment : appointments) {
			assignDMPModule2Leistung(dtoAppointment, timerTreatmentModulList);
		}
		return appointments;
	}
	
	private void assignDMPModule2Leistung(DtoAppointment dtoAppointment,
			List<DtoTimerTreatmentModul> dtoTimerTreatmentModulList) {
		if(dtoAppointment==null) return;		
		// There is no break: when several mapping entries match the service name, the last one
		// sets the module. With no match, the appointment's module is left unchanged.
		for(DtoTimerTreatmentModul timerTreatmentModul : dtoTimerTreatmentModulList) {
			if(timerTreatmentModul.getTreatmentName().equals(dtoAppointment.getLeistung())) {
				int idDmpModul = timerTreatmentModul.getIdDmpModul();
				EDmpModule enumBasedOnModulNr = EDmpModule.getEnumBasedOnModulNr(idDmpModul);
				dtoAppointment.setDmpModule(enumBasedOnModulNr);
			}
		}
	}

	public boolean updatePraxisTimerTreatment2DMPModul(EDmpModule eDmpModule, List<DtoTimerTreatmentModul> timerTreatmentModuls) {
		boolean ret = dalHandler.SystemDal_updatePraxisTimerTreatment2DMPModul(eDmpModule, timerTreatmentModuls);
		// Reloads the full mapping whatever ret is, so later tagging uses the stored state.
		timerTreatmentModulList = getPraxisTimerTreatment2DMPModul(null);
		return ret;
	}
}
