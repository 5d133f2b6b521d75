/*
 * Represents one vehicle transaction as a mutable bean: plate, entry and exit dates, outstanding
 * balance, spaces, minutes, a charge type code, pre-formatted display strings and company address
 * details. It can be built empty and filled through setters, or filled in one call through the
 * sixteen-argument constructor. Either way, values are stored exactly as given, with no validation
 * or conversion.
 */
package cl.galvitec.parkingapp.models;

/**
 * Vehicle transaction model
 */
public class Transaction {

    /**
     * Package-private ints: chargeType is a bare code with no check against a set of allowed
     * values, and an unset totalMinutes reads as 0.
     */
    int id, totalMinutes, chargeType;
    /**
     * Raw and formatted forms sit side by side, such as entryDate and entryDateFormatted, or
     * outstandingBalance and outstandingFormatted, and nothing ties them together. Changing one
     * leaves the other as it was, so callers must update both. outstandingBalance is held as text
     * here, not as a number.
     */
    String licensePlate, entryDate, exitDate,
           outstandingBalance, spaces, outstandingFormatted,
           entryDateFormatted, exitDateFormatted, startTimeFormatted, endTimeFormatted, companyAddress,
           companyCommune, companyRegion;

    /*
    * Empty constructor
    */
    public Transaction(){}

    /**
     * Assigns each argument to its field purely by position. Most parameters are adjacent Strings,
     * so passing entryDate and exitDate, or two of the formatted values, in swapped order still
     * compiles and silently stores them under the wrong fields. Apart from id, only totalMinutes
     * and chargeType, the two ints right after spaces, are kept apart from the Strings by type.
     */
    public Transaction(int id, String licensePlate, String entryDate, String exitDate,
                       String outstandingBalance, String spaces, int totalMinutes, int chargeType, String outstandingFormatted,
                       String entryDateFormatted, String exitDateFormatted, String startTimeFormatted, String endTimeFormatted,
                       String companyAddress, String companyCommune, String companyRegion){
        this.id = id;
        this.licensePlate = licensePlate;
        this.entryDate = entryDate;
        this.exitDate = exitDate;
        this.outstandingBalance = outstandingBalance;
        this.spaces = spaces;
        this.totalMinutes = totalMinutes;
        this.chargeType = chargeType;
        this.outstandingFormatted = outstandingFormatted;
        this.entryDateFormatted = entryDateFormatted;
        this.exitDateFormatted = exitDateFormatted;
        this.startTimeFormatted = startTimeFormatted;
        this.endTimeFormatted = endTimeFormatted;
        this.companyAddress = companyAddress;
        this.companyCommune = companyCommune;
        this.companyRegion = companyRegion;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(String entryDate) {
        this.entryDate = entryDate;
    }

    public String getExitDate() {
        return exitDate;
    }

    public void setExitDate(String exitDate) {
        this.exitDate = exitDate;
    }

    public String getOutstandingBalance() {
        return outstandingBalance;
    }

    public void setOutstandingBalance(String outstandingBalance) {
        this.outstandingBalance = outstandingBalance;
    }

    public String getSpaces() {
        return spaces;
    }

    public void setSpaces(String spaces) {
        this.spaces = spaces;
    }

    public int getTotalMinutes() {
        return totalMinutes;
    }

    /**
     * Any int is accepted, including negative values; no relation to entryDate or exitDate is
     * computed or checked.
     */
    public void setTotalMinutes(int totalMinutes) {
        this.totalMinutes = totalMinutes;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public String getOutstandingFormatted() {
        return outstandingFormatted;
    }

    public void setOutstandingFormatted(String outstandingFormatted) {
        this.outstandingFormatted = outstandingFormatted;
    }

    public String getEntryDateFormatted() {
        return entryDateFormatted;
    }

    public void setEntryDateFormatted(String entryDateFormatted) {
        this.entryDateFormatted = entryDateFormatted;
    }

    public String getExitDateFormatted() {
        return exitDateFormatted;
    }

    public void setExitDateFormatted(String exitDateFormatted) {
        this.exitDateFormatted = exitDateFormatted;
    }

    public String getStartTimeFormatted() {
        return startTimeFormatted;
    }

    public void setStartTimeFormatted(String startTimeFormatted) {
        this.startTimeFormatted = startTimeFormatted;
    }

    public String getEndTimeFormatted() {
        return endTimeFormatted;
    }

    public void setEndTimeFormatted(String endTimeFormatted) {
        this.endTimeFormatted = endTimeFormatted;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getCompanyCommune() {
        return companyCommune;
    }

    public void setCompanyCommune(String companyCommune) {
        this.companyCommune = companyCommune;
    }

    public String getCompanyRegion() {
        return companyRegion;
    }

    public void setCompanyRegion(String companyRegion) {
        this.companyRegion = companyRegion;
    }
}
