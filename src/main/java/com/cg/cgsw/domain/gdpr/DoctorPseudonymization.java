/*
 * Replaces a doctor's first name, last name and title and moves the record from an old LANR to a
 * new one, after the user confirms. The doctor is looked up by the old LANR and BSNR. The method
 * returns LANR_NOT_FOUND when the lookup fails and USER_CANCEL for any answer other than yes.
 * Otherwise it returns OK once pseudonymizeDoctor has been called; that call's own outcome is not
 * inspected.
 */
package com.cg.cgsw.domain.gdpr;

import com.cg.cgsw.dmp.objectcollection.dto.DtoDoctorShow;
import com.cg.cgsw.domain.gui.OptionPane;
import com.cg.cgsw.domain.service.DoctorService;
import com.cg.cgsw.utilities.api.IResourceReader;
import com.cg.cgsw.utilities.path.EPathManager;
import com.cg.cgsw.utilities.resource.ResourceReader;

import javax.swing.JOptionPane;

public class DoctorPseudonymization {
    /**
     * The question and dialog title texts are read from the client message properties.
     */
    IResourceReader messagereader = new ResourceReader(EPathManager.PATH_CLIENT_PROPERTY_MESSAGE);
    DoctorService doctorService = new DoctorService();

    /**
     * pseudonymize asks for confirmation before overwriting the name and title and changing the
     * LANR. Only an explicit YES goes ahead; closing the dialog cancels.
     */
    public GDPRErrorCodes pseudonymize(String bsnr, String lanrOld, String lanrNew, String newLastName, String newFirstName, String newTitle) {
        GDPRErrorCodes ret = GDPRErrorCodes.OK;
        DtoDoctorShow doctor = doctorService.findDoctor(lanrOld, bsnr);
        if (doctor != null) {
            // The name in the question is built from the stored values, before the setters below
            // replace them.
            String doctorName = doctor.getTitle() + " " + doctor.getFirstname() + " " + doctor.getLastname() + " - ";
            if (OptionPane.getConfirmDialog(null, doctorName + messagereader.getValue("DOCTOR_ANONYMIZE_QUESTION_NO_RECOVER"), messagereader.getValue("QUESTION"),
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                ret = GDPRErrorCodes.USER_CANCEL;
            } else {
                // The new values are set on the found DTO, which is then passed together with both
                // LANRs to pseudonymizeDoctor.
                doctor.setFirstname(newFirstName);
                doctor.setLastname(newLastName);
                doctor.setTitle(newTitle);
                doctorService.pseudonymizeDoctor(doctor, bsnr, lanrOld, lanrNew);
            }
        } else {
            ret = GDPRErrorCodes.LANR_NOT_FOUND;
        }
        return ret;
    }
}
