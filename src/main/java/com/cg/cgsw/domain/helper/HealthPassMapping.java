/*
 * Fills a health pass with at most one diabetes documentation per quarter of the pass's year. The
 * history is narrowed to documentations carrying the DM1 or DM2 module and sorted by creation
 * date. The sorted list is then walked, and entries from other years are dropped. The first
 * documentation to reach a quarter is copied onto that quarter's pass data, and later ones for the
 * same quarter are ignored. A documentation's creation date is its signature date, falling back to
 * the DM1 and then the DM2 creation value. Most diabetes fields take the DM1 value when it is
 * non-empty, otherwise the DM2 value.
 */
package com.cg.cgsw.domain.helper;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentationHistory;
import com.cg.cgsw.dmp.objectcollection.dto.DtoHealthPass;
import com.cg.cgsw.dmp.objectcollection.dto.DtoPassData;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.DocumentationForAll;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.DocumentationForDm1;
import com.cg.cgsw.dmp.objectcollection.dto.documentation.DocumentationForDm2;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EHealthPassType;
import com.cg.cgsw.utilities.date.UseCalendar;
import com.cg.cgsw.utilities.logger.Logger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

public class HealthPassMapping {

	/**
	 * Fills the given pass in place and returns that same instance. A ParseException raised while
	 * working out a quarter propagates to the caller.
	 */
	public static DtoHealthPass convertHistory2Pass(DtoDocumentationHistory history, DtoHealthPass pass)
			throws ParseException {
		getDocusForGivenYear(history, pass);
		return pass;
	}

	private static void getDocusForGivenYear(DtoDocumentationHistory history, DtoHealthPass pass) throws ParseException {
		// The sort order decides which of several same-quarter documentations wins, because only
		// the first one reaching a quarter is used.
		ArrayList<DtoDocumentation> sortedDocumentations = getSortedDocumentations(history);
		// Holds the quarters written during this call. Pass data that already existed for a
		// quarter is overwritten field by field by the first matching documentation, not merged
		// with it.
		ArrayList<EHealthPassType> isQuarterAlreadyFilled = new ArrayList<EHealthPassType>();
		for (DtoDocumentation documentation : sortedDocumentations) {
			String createDate = getCreateDate(documentation);
			// The year is taken from the same date string later used for the quarter and the pass
			// date.
			boolean isRequiredYear = isRequiredYear(pass.getYear(), createDate);
			if (isRequiredYear) {
				EHealthPassType quarter = getQuater(createDate);
				if (!isQuarterAlreadyFilled.contains(quarter)) {
					DtoPassData passData = pass.getInformation(quarter);
					// Reuses the quarter's existing pass data when present; otherwise it is
					// created through the pass before being filled.
					if (passData == null) {
						passData = pass.createPassData(quarter);
					}
					convertDocumentationToHealthpass(documentation, passData);
					isQuarterAlreadyFilled.add(quarter);
				}
			}
		}

	}

	/**
	 * Parses with the shared Joda formatter. A string the formatter rejects makes parseDateTime
	 * throw IllegalArgumentException, which is not caught on this path.
	 */
	private static boolean isRequiredYear(int year, String createDate) {
		DateTimeFormatter formatter = UseCalendar.jodaDateformatter;
		DateTime dateTime = formatter.parseDateTime(createDate);
		int docuYear = dateTime.getYear();
		if (docuYear == year) {
			return true;
		}
		return false;
	}

	/**
	 * Copies the matches into a new list, so the history's own list is neither filtered nor
	 * reordered. A documentation with either module qualifies. Collections.sort is stable, so
	 * entries that compare equal keep their history order.
	 */
	private static ArrayList<DtoDocumentation> getSortedDocumentations(DtoDocumentationHistory history) {
		ArrayList<DtoDocumentation> onlyDMDocuList = new ArrayList<DtoDocumentation>();
		ArrayList<DtoDocumentation> documentationList = history.getDocumentationList();
		for (DtoDocumentation documentation : documentationList) {
			Collection<EDmpModule> modules = documentation.getModules();
			if (modules.contains(EDmpModule.DM1) || modules.contains(EDmpModule.DM2)) {
				onlyDMDocuList.add(documentation);
			}
		}
		DiabetesCreateDateComparator comparator = new DiabetesCreateDateComparator();
		Collections.sort(onlyDMDocuList, comparator);
		return onlyDMDocuList;
	}

	/**
	 * Compares the dates from getCreateDate through UseCalendar.compareDates. If either date fails
	 * to parse, the error is logged and the pair counts as equal (0).
	 */
	private static class DiabetesCreateDateComparator implements Comparator<DtoDocumentation> {

		@Override
		public int compare(DtoDocumentation doc1, DtoDocumentation doc2) {
			int difference = 0;
			try {
				difference = UseCalendar.compareDates(getCreateDate(doc1), getCreateDate(doc2));
			} catch (ParseException e) {
				Logger.getInstance().error(this, e.getMessage(), e);
			}
			return difference;

		}

	}

	/**
	 * Turns the creation date into a quarter number and then into the pass type used as the key
	 * for that quarter's data in the pass.
	 */
	private static EHealthPassType getQuater(String createDate) throws ParseException {
		int acutalQuarter = UseCalendar.getAcutalQuarter(createDate);
		return EHealthPassType.getPassType(acutalQuarter);
	}

	/**
	 * Copies one documentation onto the pass data and returns the same object. A serum creatinine
	 * unit of exactly "nicht bestimmt" is stored as an empty unit; a missing unit stays missing.
	 */
	private static DtoPassData convertDocumentationToHealthpass(DtoDocumentation docu, DtoPassData passData) {
		// Weight, blood pressure, creatinine and smoker status come from the anamnesis shared by
		// all modules, so no DM1/DM2 choice applies to them.
		DocumentationForAll.DtoDocumentationAnamnesisAll anamnesisAll = docu.getAnamnesisAll();
		String weight = anamnesisAll.getWeight();
		String bloodDiastolisch = anamnesisAll.getBloodDiastolisch();
		String bloodSystolisch = anamnesisAll.getBloodSystolisch();
		String serumKreatinin = anamnesisAll.getSerumKreatinin();
		String serumKreatininUnit = anamnesisAll.getSerumKreatininUnit();
		String smoker = anamnesisAll.getSmoker();
		passData.setWIEGHT(weight);
		passData.setBLOOD_PRESSURE_D(bloodDiastolisch);

		passData.setBLOOD_PRESSURE_S(bloodSystolisch);
		if ("nicht bestimmt".equals(serumKreatininUnit)) {
			serumKreatininUnit = "";
		}
		passData.setSERUM_KREATININ_UNIT(serumKreatininUnit);
		passData.setSERUM_KREATININ(serumKreatinin);
		// The values from here on come from helpers that prefer DM1 and fall back to DM2. The
		// exception is LDL and its unit, which are read from the KHK anamnesis.
		passData.setHBA1C(getHba1c(docu));
		passData.setHBA1C_UNIT(getHba1cUnit(docu));
		passData.setINJECTION_LOCATIONS(getInjection(docu));
		passData.setEGFR(getEGFR(docu));
		passData.setILLNESS(getIllness(docu));
		// Same date string that selected the year and quarter of this documentation.
		passData.setPASS_DATE(getCreateDate(docu));
		passData.setSMOKING(smoker);
		passData.setHYPOGLYKAMIEN(getHypoglykaemie(docu));
		passData.setLDL_CHOLESTERIN(getLDL(docu));
		passData.setHLDL_CHOLESTERIN_UNIT(getLDL_Unit(docu));
		return passData;
	}

	/**
	 * Returns the DM1 value if it is non-empty; otherwise it returns the DM2 value, even if that
	 * is empty or null. Both anamnesis objects are read before the check, so both must be non-null
	 * even when the documentation carries only one module.
	 */
	private static String getHba1c(DtoDocumentation docu) {
		DocumentationForDm1.DtoDocumentationAnamnesisDm1 anamnesisDm1 = docu.getAnamnesisDm1();
		DocumentationForDm2.DtoDocumentationAnamnesisDm2 anamnesisDm2 = docu.getAnamnesisDm2();
		String hba1cDM1 = anamnesisDm1.getHba1c();
		String hba1cDM2 = anamnesisDm2.getHba1c();
		if (StringUtils.isNotEmpty(hba1cDM1)) {
			return hba1cDM1;
		}
		return hba1cDM2;
	}

	/**
	 * Chosen independently of getHba1c. If the DM1 value is empty but the DM1 unit is set, the
	 * value comes from DM2 while the unit comes from DM1.
	 */
	private static String getHba1cUnit(DtoDocumentation docu) {
		DocumentationForDm1.DtoDocumentationAnamnesisDm1 anamnesisDm1 = docu.getAnamnesisDm1();
		DocumentationForDm2.DtoDocumentationAnamnesisDm2 anamnesisDm2 = docu.getAnamnesisDm2();
		String hba1cUnitDM1 = anamnesisDm1.getHba1cUnit();
		String hba1cUnitDM2 = anamnesisDm2.getHba1cUnit();
		if (StringUtils.isNotEmpty(hba1cUnitDM1)) {
			return hba1cUnitDM1;
		}
		return hba1cUnitDM2;
	}

	/**
	 * Priority is signature, then the DM1 state's created value, then the DM2 one. The result can
	 * still be empty or null if all three are. The documentation end and both states must be
	 * non-null once the signature is empty.
	 */
	private static String getCreateDate(DtoDocumentation documentation) {
		String documentationSignature = documentation.getDocumentationEnd().getDocumentationSignature();
		if (StringUtils.isNotEmpty(documentationSignature)) {
			return documentationSignature;
		}
		DtoDocumentation.DtoDocumentationState stateDM1 = documentation.getState(EDmpModule.DM1);
		DtoDocumentation.DtoDocumentationState stateDM2 = documentation.getState(EDmpModule.DM2);
		String stateDM1Created = stateDM1.getCreated();
		String stateDM2Created = stateDM2.getCreated();
		if (StringUtils.isNotEmpty(stateDM1Created)) {
			return stateDM1Created;
		}
		return stateDM2Created;
	}

	/**
	 * Same DM1-first rule as getHba1c.
	 */
	private static String getInjection(DtoDocumentation docu) {
		DocumentationForDm1.DtoDocumentationAnamnesisDm1 anamnesisDm1 = docu.getAnamnesisDm1();
		DocumentationForDm2.DtoDocumentationAnamnesisDm2 anamnesisDm2 = docu.getAnamnesisDm2();
		String injectionDM1 = anamnesisDm1.getInjection();
		String injectionDM2 = anamnesisDm2.getInjection();
		if (StringUtils.isNotEmpty(injectionDM1)) {
			return injectionDM1;
		}
		return injectionDM2;
	}

	/**
	 * Same DM1-first rule as getHba1c.
	 */
	private static String getEGFR(DtoDocumentation docu) {
		DocumentationForDm1.DtoDocumentationAnamnesisDm1 anamnesisDm1 = docu.getAnamnesisDm1();
		DocumentationForDm2.DtoDocumentationAnamnesisDm2 anamnesisDm2 = docu.getAnamnesisDm2();
		String eGFRDM1 = anamnesisDm1.getEgfr();
		String eGFRDM2 = anamnesisDm2.getEgfr();
		if (StringUtils.isNotEmpty(eGFRDM1)) {
			return eGFRDM1;
		}
		return eGFRDM2;
	}

	/**
	 * Joins the set flags in a fixed order with ", ". For example, (true, false, true) gives
	 * "Nephropathie, Retinopathie", and all false gives "".
	 */
	private static String getIllnessString(boolean bNephropathie, boolean bNeuropathie, boolean bRetinopathie) {
		String ret = "";
		if (bNephropathie) {
			ret = "Nephropathie";
		}
		if (bNeuropathie) {
			if (!ret.isEmpty()) {
				ret += ", ";
			}
			ret += "Neuropathie";
		}
		if (bRetinopathie) {
			if (!ret.isEmpty()) {
				ret += ", ";
			}
			ret += "Retinopathie";
		}

		return ret;
	}

	/**
	 * The DM1 list wins as soon as any DM1 flag is set. The DM2 list is used only when no DM1 flag
	 * is set. With no flags in either module the result is "".
	 */
	private static String getIllness(DtoDocumentation docu) {
		DocumentationForDm1.DtoDocumentationAnamnesisDm1 anamnesisDm1 = docu.getAnamnesisDm1();
		DocumentationForDm2.DtoDocumentationAnamnesisDm2 anamnesisDm2 = docu.getAnamnesisDm2();
		String illness1 = getIllnessString(anamnesisDm1.isNephropathie(), anamnesisDm1.isNeuropathie(),
				anamnesisDm1.isRetinopathie());
		String illness2 = getIllnessString(anamnesisDm2.isNephropathie(), anamnesisDm2.isNeuropathie(),
				anamnesisDm2.isRetinopathie());
		if (StringUtils.isNotEmpty(illness1)) {
			return illness1;
		}
		return illness2;
	}

	/**
	 * Read from the module-specific relevant section rather than the anamnesis, with DM1 preferred
	 * when non-empty.
	 */
	private static String getHypoglykaemie(DtoDocumentation docu) {
		DocumentationForDm1.DtoDocumentationRelevantDm1 relevantDm1 = docu.getRelevantDm1();
		DocumentationForDm2.DtoDocumentationRelevantDm2 relevantDm2 = docu.getRelevantDm2();
		String hypoglykaemieDm1 = relevantDm1.getHypoglykaemie();
		String hypoglykaemieDm2 = relevantDm2.getHypoglykaemie();
		if (StringUtils.isNotEmpty(hypoglykaemieDm1)) {
			return hypoglykaemieDm1;
		}
		return hypoglykaemieDm2;
	}

	/**
	 * Not split by diabetes module. The KHK anamnesis must be non-null for every mapped
	 * documentation.
	 */
	private static String getLDL(DtoDocumentation docu) {
		return docu.getAnamnesisKhk().getLdl();
	}

	private static String getLDL_Unit(DtoDocumentation docu) {
		return docu.getAnamnesisKhk().getLdlUnit();
	}

}
