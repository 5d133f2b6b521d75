package cl.galvitec.parkingapp.models;

import android.util.Log;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Sugar ORM record for the company and terminal of the session, saved at login. The row id is
 * SugarRecord's own; the server company id lives in companyId.
 */
public class Company extends SugarRecord {

    private int companyId;
    private String companyName;
    private String companyRut;
    private String companyLineOfBusiness;
    private String companyAddress;
    private String companyCommune;
    private String companyRegion;
    private String companyCountry;
    private String terminal;
    private int terminalId;
    private boolean offline;
    /**
     * Plate formats shown on the plate screens, stored as the server sends them, e.g. "0,1,2,3":
     * 0 free, 1 AB-CD-12, 2 ABC-123, 3 AB-123-CD.
     */
    private String licensePlateTypes;

    /**
     * Required by Sugar ORM to create instances when loading rows.
     */
    public Company() {}

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyRut() {
        return companyRut;
    }

    public void setCompanyRut(String companyRut) {
        this.companyRut = companyRut;
    }

    public String getCompanyLineOfBusiness() {
        return companyLineOfBusiness;
    }

    public void setCompanyLineOfBusiness(String companyLineOfBusiness) {
        this.companyLineOfBusiness = companyLineOfBusiness;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public void setCompanyCommune(String companyCommune) {
        this.companyCommune = companyCommune;
    }

    public void setCompanyRegion(String companyRegion) {
        this.companyRegion = companyRegion;
    }

    public void setCompanyCountry(String companyCountry) {
        this.companyCountry = companyCountry;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public int getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(int terminalId) {
        this.terminalId = terminalId;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /**
     * Parses the stored text into plate type codes: "0,1,2,3" gives [0, 1, 2, 3]. Spaces and
     * brackets are tolerated and entries that are not numbers are skipped. Never null: no stored
     * text gives an empty list, so no plate layout is shown.
     */
    public List<Integer> getLicensePlateTypes() {
        List<Integer> types = new ArrayList<Integer>();
        if (licensePlateTypes == null) {
            return types;
        }
        String[] parts = licensePlateTypes.replace("[", "").replace("]", "").split(",");
        for (String part : parts) {
            String value = part.replace("\"", "").trim();
            if (value.isEmpty()) {
                continue;
            }
            try {
                types.add(Integer.parseInt(value));
            } catch (NumberFormatException e) {
                Log.e("Company", "Invalid license plate type: " + value);
            }
        }
        return types;
    }

    public void setLicensePlateTypes(String licensePlateTypes) {
        this.licensePlateTypes = licensePlateTypes;
    }
}
