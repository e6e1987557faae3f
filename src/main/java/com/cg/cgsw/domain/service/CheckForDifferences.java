/*
 * Decides whether a documentation record was edited by comparing an old and a modified
 * DtoDocumentation, one group of sub-objects per DMP module. Each per-module check feeds pairs of
 * sub-objects to compare, which uses JavaBeans introspection to read their String and boolean
 * properties into one list of differences; only whether that list is non-empty is used.
 * hasDifferences(EDmpModule) picks the group for one module, and the collection overload runs
 * every open module plus GENERAL and stops at the first hit. Both DTOs are set at construction and
 * only read afterwards.
 */
package com.cg.cgsw.domain.service;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDocumentation;
import com.cg.cgsw.dmp.objectcollection.dto.enums.EDmpModule;
import com.cg.cgsw.utilities.logger.Logger;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;


public class CheckForDifferences {
	/**
	 * Baseline snapshot. Each check reads the same getter here and on dtoModified, and compare
	 * calls getClass on both results, so both DTOs must return non-null sub-objects for the module
	 * being checked.
	 */
	private DtoDocumentation dtoOld;
	private DtoDocumentation dtoModified;

	public CheckForDifferences(DtoDocumentation dtoOld, DtoDocumentation dtoModified) {
		this.dtoOld = dtoOld;
		this.dtoModified = dtoModified;
	}

	/**
	 * Maps a module to its check. Modules without a case fall to default and report no
	 * differences, and a null workspace throws in the switch.
	 */
	public boolean hasDifferences(EDmpModule workspace) {
		boolean result = false;

		switch (workspace) {
		case GENERAL: result = checkAll(); 	break;
		case DM1: result = checkDM1();		break;
		case DM2: result = checkDM2();		break;
		case AB: result = checkAB();		break;
		case COPD: result = checkCOPD();	break;
		case KHK: result = checkKHK();		break;
		case BK: result = checkBK();		break;
		case HI: result = checkHI();		break;
		default: break;
		}

		return result;
	}

	/**
	 * Checks the modules in iteration order and GENERAL last, returning true at the first module
	 * that reports a difference. For example, with [DM1, KHK] and only a KHK edit, it runs
	 * checkDM1, then checkKHK, and returns true without running checkAll. A module listed twice,
	 * or a GENERAL already present, is simply checked again.
	 */
	public boolean hasDifferences(Collection<EDmpModule> openWorkspaces) {

		// GENERAL is always checked; it is added to a copy, so the caller's collection stays as
		// it is.
		openWorkspaces = new ArrayList<EDmpModule>(openWorkspaces);
		openWorkspaces.add(EDmpModule.GENERAL);

		for (EDmpModule workspace : openWorkspaces) {
			if (hasDifferences(workspace)) return true;
		}

		return false;
	}

	/**
	 * The general group covers the all-modules anamnesis and treatment plan plus a change of
	 * patient GUID. Because || short-circuits, the GUID test runs only when no property difference
	 * was found.
	 */
	private boolean checkAll() {
		ArrayList<String> differences = new ArrayList<String>();

		compare(differences, dtoOld.getAnamnesisAll(), dtoModified.getAnamnesisAll());
		compare(differences, dtoOld.getTreatmentplanAll(), dtoModified.getTreatmentplanAll());

		if (differences.size() > 0 || hasInsuranceBeenChanged()) return true;
		else return false;
	}

	/**
	 * Compares patient GUIDs as strings; the old GUID must be non-null because equals is called on
	 * it.
	 */
	private boolean hasInsuranceBeenChanged() {
		String patientGuidOld    = dtoOld.getPatientGuid();
		String patientGuidNew    = dtoModified.getPatientGuid();

		return (!patientGuidOld.equals(patientGuidNew));
	}

	/**
	 * Every module check follows the same pattern: compare each sub-object pair into one list,
	 * then report whether the list is non-empty. These calls define which sections count for the
	 * module, so adding a section needs a compare line here.
	 */
	private boolean checkDM1() {
		ArrayList<String> differences = new ArrayList<String>();

		compare(differences, dtoOld.getAnamnesisDm1(), dtoModified.getAnamnesisDm1());
		compare(differences, dtoOld.getTreatmentplanDm1(), dtoModified.getTreatmentplanDm1());
		compare(differences, dtoOld.getRelevantDm1(), dtoModified.getRelevantDm1());
		compare(differences, dtoOld.getMedicamentDm1(), dtoModified.getMedicamentDm1());
		compare(differences, dtoOld.getEducationDm1(), dtoModified.getEducationDm1());

		if (differences.size() > 0) return true;
		else return false;
	}

	@SuppressWarnings("unused")
	private boolean checkDM1_Old() {
		ArrayList<String> differences = new ArrayList<String>();

		compare(differences,  dtoOld.getAnamnesisDm1Old(), dtoModified.getAnamnesisDm1Old());
		compare(differences,  dtoOld.getTreatmentplanDm1Old(), dtoModified.getTreatmentplanDm1Old());
		compare(differences,  dtoOld.getRelevantDm1Old(), dtoModified.getRelevantDm1Old());
		compare(differences,  dtoOld.getMedicamentDm1Old(), dtoModified.getMedicamentDm1Old());
		compare(differences,  dtoOld.getEducationDm1Old(), dtoModified.getEducationDm1Old());

		if (differences.size() > 0) return true;
		else return false;
	}

	private boolean checkDM2() {
		ArrayList<String> differences = new ArrayList<String>();

		compare(differences, dtoOld.getAnamnesisDm2(), dtoModified.getAnamnesisDm2());
		compare(differences, dtoOld.getTreatmentplanDm2(), dtoModified.getTreatmentplanDm2());
		compare(differences, dtoOld.getRelevantDm2(), dtoModified.getRelevantDm2());
		compare(differences, dtoOld.getMedicamentDm2(), dtoModified.getMedicamentDm2());
		compare(differences, dtoOld.getEducationDm2(), dtoModified.getEducationDm2());

		if (differences.size() > 0) return true;
		else return false;
	}

	@SuppressWarnings("unused")
	private boolean checkDM2Old() {
		ArrayList<String> differences = new ArrayList<String>();

		compare(differences,  dtoOld.getAnamnesisDm2Old(), dtoModified.getAnamnesisDm2Old());
		compare(differences,  dtoOld.getTreatmentplanDm2Old(), dtoModified.getTreatmentplanDm2Old());
		compare(differences,  dtoOld.getRelevantDm2Old(), dtoModified.getRelevantDm2Old());
		compare(differences,  dtoOld.getMedicamentDm2Old(), dtoModified.getMedicamentDm2Old());
		compare(differences,  dtoOld.getEducationDm2Old(), dtoModified.getEducationDm2Old());

		if (differences.size() > 0) return true;
		else return false;
	}

	/**
	 * Same five sections as DM1 but in a different order. The order does not change the result,
	 * because all comparisons feed one list.
	 */
	private boolean checkCOPD() {
		ArrayList<String> differences = new ArrayList<String>();

		compare(differences, dtoOld.getAnamnesisCopd(), dtoModified.getAnamnesisCopd());
		compare(differences, dtoOld.getEducationCopd(), dtoModified.getEducationCopd());
		compare(differences, dtoOld.getMedicamentCopd(), dtoModified.getMedicamentCopd());
		compare(differences, dtoOld.getRelevantCopd(), dtoModified.getRelevantCopd());
		compare(differences, dtoOld.getTreatmentplanCopd(), dtoModified.getTreatmentplanCopd());

		if (differences.size() > 0) return true;
		else return false;
	}

	private boolean checkKHK() {
		ArrayList<String> differences = new ArrayList<String>();

		compare(differences, dtoOld.getAnamnesisKhk(), dtoModified.getAnamnesisKhk());
		compare(differences, dtoOld.getEducationKhk(), dtoModified.getEducationKhk());
		compare(differences, dtoOld.getMedicamentKhk(), dtoModified.getMedicamentKhk());
		compare(differences, dtoOld.getRelevantKhk(), dtoModified.getRelevantKhk());
		compare(differences, dtoOld.getTreatmentplanKhk(), dtoModified.getTreatmentplanKhk());

		if (differences.size() > 0) return true;
		else return false;
	} 

	@SuppressWarnings("unused")
	private boolean checkKHKOld() {
		ArrayList<String> differences = new ArrayList<String>();

		compare(differences, dtoOld.getAnamnesisKhkOld(), dtoModified.getAnamnesisKhkOld());
		compare(differences, dtoOld.getEducationKhkOld(), dtoModified.getEducationKhkOld());
		compare(differences, dtoOld.getMedicamentKhkOld(), dtoModified.getMedicamentKhkOld());
		compare(differences, dtoOld.getRelevantKhkOld(), dtoModified.getRelevantKhkOld());
		compare(differences, dtoOld.getTreatmentplanKhkOld(), dtoModified.getTreatmentplanKhkOld());

		if (differences.size() > 0) return true;
		else return false;
	} 

	private boolean checkAB() {
		ArrayList<String> differences = new ArrayList<String>();

		compare(differences, dtoOld.getAnamnesisAb(), dtoModified.getAnamnesisAb());
		compare(differences, dtoOld.getEducationAb(), dtoModified.getEducationAb());
		compare(differences, dtoOld.getMedicamentAb(), dtoModified.getMedicamentAb());
		compare(differences, dtoOld.getRelevantAb(), dtoModified.getRelevantAb());
		compare(differences, dtoOld.getTreatmentplanAb(), dtoModified.getTreatmentplanAb());

		if (differences.size() > 0) return true;
		else return false;
	} 

	@SuppressWarnings("unused")
	private boolean checkAB_Old() {
		ArrayList<String> differences = new ArrayList<String>();

		compare(differences, dtoOld.getAnamnesisAbOld(), dtoModified.getAnamnesisAbOld());
		compare(differences, dtoOld.getEducationAbOld(), dtoModified.getEducationAbOld());
		compare(differences, dtoOld.getMedicamentAbOld(), dtoModified.getMedicamentAbOld());
		compare(differences, dtoOld.getRelevantAbOld(), dtoModified.getRelevantAbOld());
		compare(differences, dtoOld.getTreatmentplanAbOld(), dtoModified.getTreatmentplanAbOld());

		if (differences.size() > 0) return true;
		else return false;
	} 

	/**
	 * The BK group compares fifteen sub-object pairs, including the Pnp and Vd variants, all into
	 * the same list.
	 */
	private boolean checkBK() {
		ArrayList<String> differences = new ArrayList<String>();

		compare(differences, dtoOld.getAnamnesisBk(), dtoModified.getAnamnesisBk());
		compare(differences, dtoOld.getAdjuvanteBk(), dtoModified.getAdjuvanteBk());
		compare(differences, dtoOld.getAdjuvanteBkPnp(), dtoModified.getAdjuvanteBkPnp());
		compare(differences, dtoOld.getConsultingBkVd(), dtoModified.getConsultingBkVd());
		compare(differences, dtoOld.getCurrentStateBk(), dtoModified.getCurrentStateBk());
		compare(differences, dtoOld.getCurrentStateBkPnp(), dtoModified.getCurrentStateBkPnp());
		compare(differences, dtoOld.getEventsBkVd(), dtoModified.getEventsBkVd());
		compare(differences, dtoOld.getFernmetastasenBk(), dtoModified.getFernmetastasenBk());
		compare(differences, dtoOld.getFernmetastasenBkPnp(), dtoModified.getFernmetastasenBkPnp());
		compare(differences, dtoOld.getLokoregionaerenBk(), dtoModified.getLokoregionaerenBk());
		compare(differences, dtoOld.getLokoregionaerenBkPnp(), dtoModified.getLokoregionaerenBkPnp());
		compare(differences, dtoOld.getTherapyBkVd(), dtoModified.getTherapyBkVd());
		compare(differences, dtoOld.getTherapyOtherBk(), dtoModified.getTherapyOtherBk());
		compare(differences, dtoOld.getTherapyOtherBkPnp(), dtoModified.getTherapyOtherBkPnp());
		compare(differences, dtoOld.getTherapyStateBkVd(), dtoModified.getTherapyStateBkVd());

		if (differences.size() > 0) return true;
		else return false;
	} 

	private boolean checkHI() {
		ArrayList<String> differences = new ArrayList<String>();

		compare(differences, dtoOld.getAnamnesisHi(), dtoModified.getAnamnesisHi());
		compare(differences, dtoOld.getEducationHi(), dtoModified.getEducationHi());
		compare(differences, dtoOld.getMedicamentHi(), dtoModified.getMedicamentHi());
		compare(differences, dtoOld.getRelevantHi(), dtoModified.getRelevantHi());
		compare(differences, dtoOld.getTreatmentplanHi(), dtoModified.getTreatmentplanHi());

		if (differences.size() > 0) return true;
		else return false;
	}

	// Adds every String or boolean getter whose values differ between both beans to the list
	@SuppressWarnings("rawtypes")
	private void compare(ArrayList<String> differences, Object object1, Object object2) {
		// Introspection also reports the read-only property class from getClass; its return type
		// is neither String nor boolean, so it is skipped. A checked exception is logged and ends
		// the comparison for this pair, and entries already added stay in the list. A null
		// argument throws NullPointerException, which is not caught here.
		try {
			BeanInfo beanInfo1 = Introspector.getBeanInfo( object1.getClass() );
			BeanInfo beanInfo2 = Introspector.getBeanInfo( object2.getClass() );

			// Pairs of different runtime classes are not compared at all and add nothing, even if
			// their values differ.
			if (beanInfo1.getBeanDescriptor().getBeanClass() == beanInfo2.getBeanDescriptor().getBeanClass()) {
				Class classObject = beanInfo1.getBeanDescriptor().getBeanClass();
				// Descriptors come from the first bean only. Both beans share a class, so the same
				// read method can be invoked on both.
				PropertyDescriptor[] propertyDescriptor = beanInfo1.getPropertyDescriptors();

				for ( PropertyDescriptor descriptor : propertyDescriptor) {
					// Reset for each property, so each differing property is recorded once.
					boolean hasDifference = false;
					// Only exact String and primitive boolean return types are compared. Boolean
					// wrappers, numbers, dates and nested objects are ignored.
					if (descriptor.getReadMethod().getReturnType() == String.class) {

						String  value1 = (String)descriptor.getReadMethod().invoke(object1);
						String  value2 = (String)descriptor.getReadMethod().invoke(object2);

						// Two nulls count as equal and skip to the next property, and exactly one
						// null is a difference; otherwise equals decides. For example, null vs ""
						// is a difference, while "a" vs "a" is not.
						if (value1 == null && value2 == null) {
							continue;
						} else if (value1 == null ^ value2 == null) {
							hasDifference = true;
						}

						if (hasDifference == false) {
							if (value1.equals(value2) == false) hasDifference = true;
						}
					}

					if (descriptor.getReadMethod().getReturnType() == boolean.class) {

						// invoke boxes the primitive result into a Boolean, so this cast works;
						// the branches below mirror the String case.
						Boolean  value1 = (Boolean)descriptor.getReadMethod().invoke(object1);
						Boolean  value2 = (Boolean)descriptor.getReadMethod().invoke(object2);

						if (value1 == null && value2 == null) {
							continue;
						} else if (value1 == null ^ value2 == null) {
							hasDifference = true;
						}

						if (hasDifference == false) {
							if (value1.equals(value2) == false) hasDifference = true;
						}
					}

					if (hasDifference) {
						// An entry is Class.toString plus the getter name, for example "class
						// pkg.Type.getName()". Callers only test whether the list is empty.
						String stringDifference = "" + classObject + "." + descriptor.getReadMethod().getName() + "()";
						differences.add(stringDifference);
					}
				}
			}

		} catch (IntrospectionException e) {
			// Every caught failure type is logged with the same message, and the method returns
			// normally.
			Logger.getInstance().error(this, "Error comparing data", e);
		} catch (IllegalArgumentException e) {
			Logger.getInstance().error(this, "Error comparing data", e);
		} catch (IllegalAccessException e) {
			Logger.getInstance().error(this, "Error comparing data", e);
		} catch (InvocationTargetException e) {
			Logger.getInstance().error(this, "Error comparing data", e);
		}
	}
}
