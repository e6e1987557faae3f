package com.cg.cgsw.domain.service;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorList;
import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;
import com.cg.cgsw.domain.service.api.IMedicalPersonService;

import java.util.Collection;

/**
 * Doctor Service
 */
public class DoctorService extends Service implements IMedicalPersonService {

	@Override
	public boolean saveDoctorData(DtoDoctorShow doctor, boolean create, boolean delete) {
		// The trailing false is a fixed fourth flag of the shared update call; only create and
		// delete are open to callers.
		return dalHandler.DoctorDal_updateMedicalperson(doctor, create, delete, false);
	}

	/**
	 * Pseudonymizes the given doctor and the related data.
	 * 
	 * @return True if the doctor was pseudonymized otherwise false.
	 */
	public boolean pseudonymizeDoctor(final DtoDoctorShow dtoDoctorShow, final String bsnr, final String lanrOld,
			final String lanrNew) {

		// The BSNR and both LANRs are handed to the data layer together so the doctor and the
		// related data move from the old LANR to the new one in one call.
		return dalHandler.DoctorDal_pseudonymizeDoctor(dtoDoctorShow, bsnr, lanrOld, lanrNew);
	}

	@Override
	public DtoDoctorShow showDoctorData(String docid) {
		return dalHandler.DoctorDal_findMedicalperson(docid);
	}

	@Override
	public DtoDoctorShow showDoctorDataByGuid(String docGuid) {
		return dalHandler.DoctorDal_findMedicalpersonByGuid(docGuid);
	}

	@Override
	public Collection<DtoDoctorList> getListMedicalPerson() {
		return dalHandler.DoctorDal_listMedicalperson();
	}

	@Override
	public String[] getDoctorNameList() {
		return dalHandler.DoctorDal_getDoctorNameList();
	}

	@Override
	public String[] getLastDoctor(String patientId, int dmpModul) {
		// The doctor is read from the last documentation of the patient in the given DMP module,
		// not from the doctor records.
		return dalHandler.DocumentationDal_getLastDocuInformations(patientId, dmpModul);
	}

	/**
	 * Find doctor by LANR and BSNR.
	 * 
	 * @param lanr lanr
	 * @param bsnr bsnr
	 * @return the doctor, or null if none was found
	 */
	public DtoDoctorShow findDoctor(final String lanr, final String bsnr) {
		DtoDoctorShow dtoDoctorShow = null;
		// Looks up the id first; a null id means no doctor matches the LANR and BSNR pair, and
		// null is then returned without a second query.
		String medicalpersonId = dalHandler.DoctorDal_findMedicalpersonId(lanr, bsnr);
		if (medicalpersonId != null) {
			dtoDoctorShow = dalHandler.DoctorDal_findMedicalperson(medicalpersonId);
		}
		return dtoDoctorShow;
	}
}
