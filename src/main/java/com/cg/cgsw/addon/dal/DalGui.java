package com.cg.cgsw.addon.dal;

import static com.cg.cgsw.addon.dal.DalConnection.call;
import static com.cg.cgsw.addon.dal.DalConnection.queryString;
import static com.cg.cgsw.addon.dal.DalConnection.queryStrings;

import com.cg.cgsw.dmp.objectcollection.dto.DtoGuiInsuranceFund;
import com.cg.cgsw.dmp.objectcollection.dto.DtoGuiPatientData;
import com.cg.cgsw.dmp.objectcollection.dto.DtoGuiPracticeKv;
import com.cg.cgsw.dmp.objectcollection.dto.DtoGuiPracticeLogin;

import java.sql.SQLException;

/**
 * Data of the forms: choice lists, insurance funds, practices.
 */
public class DalGui {

    private static String[] kvAreas() throws SQLException {
        // Each entry reads "<KV_NUMBER> - <NAME>", sorted by KV_NUMBER. Both form loaders use this
        // list, so their choices match.
        return queryStrings("SELECT KV_NUMBER || ' - ' || NAME FROM KV_AREA ORDER BY KV_NUMBER").toArray(new String[0]);
    }

    public DtoGuiPatientData GuiDal_comboBoxInformation() {
        return call(this, new DtoGuiPatientData(), () -> {
            DtoGuiPatientData data = new DtoGuiPatientData();
            data.setKvAreas(kvAreas());
            return data;
        });
    }

    /** The name of the insurance fund, "" if the IK is unknown. */
    public String GuiDal_insuranceFundName(String iknumber) {
        return call(this, "", () -> {
            String name = queryString("SELECT NAME FROM INSURANCE WHERE IK = ?", iknumber);
            // A missing row and a NULL NAME both come back as "", never null.
            return name == null ? "" : name;
        });
    }

    /** The VKNR of the insurance fund, "" if the IK is unknown. */
    public String GuiDal_insuranceFundVknr(String iknumber) {
        return call(this, "", () -> {
            String vknr = queryString("SELECT VKNR FROM INSURANCE WHERE IK = ?", iknumber);
            // Same rule as the name lookup: no row or a NULL VKNR gives "".
            return vknr == null ? "" : vknr;
        });
    }

    /** Insurance funds whose name contains the text or whose IK begins with it. */
    public DtoGuiInsuranceFund[] GuiDal_insuranceFundNameList(String search) {
        // A null search counts as "", and surrounding blanks are dropped. An empty text turns both
        // patterns into "%", which lists every fund.
        String text = search == null ? "" : search.trim();
        // The name matches case-blind anywhere in it, the IK only as a prefix. Search " aok "
        // gives "%AOK%" and "aok%". The two arguments fill the two ? placeholders in that order.
        return call(this, new DtoGuiInsuranceFund[0], () -> DalConnection.list("SELECT IK, NAME, VKNR FROM INSURANCE "
                + "WHERE UPPER(NAME) LIKE ? OR IK LIKE ? ORDER BY NAME", rs -> {
                    DtoGuiInsuranceFund f = new DtoGuiInsuranceFund();
                    f.setIk(rs.getString(1));
                    f.setName(rs.getString(2));
                    f.setVknr(rs.getString(3));
                    return f;
                }, "%" + text.toUpperCase() + "%", text + "%").toArray(new DtoGuiInsuranceFund[0]));
    }

    /** The BSNRs of the active practices. */
    public DtoGuiPracticeLogin GuiDal_loginPractice() {
        // The DTO is built outside call, so this method never returns null. Only its practice list
        // comes from the query.
        DtoGuiPracticeLogin login = new DtoGuiPracticeLogin();
        login.setPractice(call(this, new String[0], () -> queryStrings("SELECT BSNR FROM PRACTICE WHERE ACTIVE = "
                + "TRUE ORDER BY BSNR").toArray(new String[0])));
        return login;
    }

    /** The current practice with the name of its KV and the list of KVs. */
    public DtoGuiPracticeKv GuiDal_practiceData() {
        // Unlike every other method in this class, null is handed to call here instead of an empty
        // DTO or "". Callers cannot count on a non-null result from this method.
        return call(this, null, () -> {
            DtoGuiPracticeKv data = new DtoGuiPracticeKv();
            data.setPractice(DalPractice.findCurrent());
            // findCurrent may give null. In that case the KV name is "" and kvName is not asked.
            // This must run after setPractice, because it reads the practice back through
            // getPractice.
            data.setKvName(data.getPractice() == null ? "" : DalPractice.kvName(data.getPractice().getBsnr()));
            data.setKvAreas(kvAreas());
            return data;
        });
    }
}
