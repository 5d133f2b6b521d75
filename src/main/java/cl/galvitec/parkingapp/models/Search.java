/*
 * Holds one vehicle's stay, from entry and exit times through charges to the reprint data. Most
 * fields have both a getter and a setter, but folio, ted, the three outstanding balance fields and
 * the five print fields have getters only. A row built in code therefore keeps those at their
 * defaults: null for folio, ted and the balance texts, false for hasOutstandingBalance, and "" for
 * the print fields.
 */
package cl.galvitec.parkingapp.models;

/**
 * One element of the plate search answer (GET v2/vehiculos). SearchActivity also builds these
 * from local EntryVehicle rows when the company works offline, so one list adapter and detail
 * dialog serve both. Field names follow the JSON keys (license_plate, entry_date, ...).
 */
public class Search {

    /**
     * Because field names follow the JSON keys, renaming any field here changes which key fills
     * it. Number fields are primitive ints, so a row whose id was never set reads 0 rather than
     * null.
     */
    private int id;
    private String licensePlate;
    private String vehicle;
    private String spaces;
    /**
     * Entry and exit each keep date and time as two separate strings; nothing here parses or
     * checks their format, and any of them reads null until set.
     */
    private String entryDate;
    private String entryTime;
    private String exitDate;
    private String exitTime;
    /**
     * A bare int code with no constants defined in this class; unset, it reads 0.
     */
    private int transactionState;
    private String transactionNumber;
    /**
     * minutes and totalTime are independent fields, so setting one does not update the other.
     */
    private int minutes;
    private String totalTime;
    /**
     * Each amount exists twice, as an int and as a Formatted string. The two halves of each pair
     * are separate fields, so whoever sets subtotal, discount or total must also set the matching
     * text, or the shown amount and the number disagree.
     */
    private int subtotal;
    private String subtotalFormatted;
    private int discount;
    private String discountFormatted;
    private int total;
    private String totalFormatted;
    private boolean advancedRate;
    private String ticketDiscount;
    private int chargeType;
    private String folio;
    private String ted;
    /**
     * With the field named hasOutstandingBalance its getter becomes isHasOutstandingBalance;
     * renaming the field for a tidier getter would also change the key it is read from.
     */
    private boolean hasOutstandingBalance;
    private String outstandingBalanceFormatted;
    private String outstandingBalanceDate;
    /**
     * Print data for reprints: dataEntry/qrEntry for the entry ticket, dataExit/qrExit/png for
     * the receipt. They start as "" so a row built locally prints nothing instead of failing.
     */
    private String dataEntry = "";
    private String qrEntry = "";
    private String dataExit = "";
    private String qrExit = "";
    private String png = "";

    /**
     * The constructor assigns nothing beyond the field initializers, so only the five print fields
     * start non-null.
     */
    public Search() {}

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

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getSpaces() {
        return spaces;
    }

    public void setSpaces(String spaces) {
        this.spaces = spaces;
    }

    public String getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(String entryDate) {
        this.entryDate = entryDate;
    }

    public String getEntryTime() {
        return entryTime;
    }

    public void setEntryTime(String entryTime) {
        this.entryTime = entryTime;
    }

    public String getExitDate() {
        return exitDate;
    }

    public void setExitDate(String exitDate) {
        this.exitDate = exitDate;
    }

    public String getExitTime() {
        return exitTime;
    }

    public void setExitTime(String exitTime) {
        this.exitTime = exitTime;
    }

    public int getTransactionState() {
        return transactionState;
    }

    public void setTransactionState(int transactionState) {
        this.transactionState = transactionState;
    }

    public String getTransactionNumber() {
        return transactionNumber;
    }

    public void setTransactionNumber(String transactionNumber) {
        this.transactionNumber = transactionNumber;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public int getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(int subtotal) {
        this.subtotal = subtotal;
    }

    public String getSubtotalFormatted() {
        return subtotalFormatted;
    }

    public void setSubtotalFormatted(String subtotalFormatted) {
        this.subtotalFormatted = subtotalFormatted;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public String getDiscountFormatted() {
        return discountFormatted;
    }

    public void setDiscountFormatted(String discountFormatted) {
        this.discountFormatted = discountFormatted;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getTotalFormatted() {
        return totalFormatted;
    }

    public void setTotalFormatted(String totalFormatted) {
        this.totalFormatted = totalFormatted;
    }

    public boolean isAdvancedRate() {
        return advancedRate;
    }

    public void setAdvancedRate(boolean advancedRate) {
        this.advancedRate = advancedRate;
    }

    public String getTicketDiscount() {
        return ticketDiscount;
    }

    public void setTicketDiscount(String ticketDiscount) {
        this.ticketDiscount = ticketDiscount;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public String getFolio() {
        return folio;
    }

    public String getTed() {
        return ted;
    }

    public boolean isHasOutstandingBalance() {
        return hasOutstandingBalance;
    }

    public String getOutstandingBalanceFormatted() {
        return outstandingBalanceFormatted;
    }

    public String getOutstandingBalanceDate() {
        return outstandingBalanceDate;
    }

    /**
     * For a row built in code this returns "" rather than null, so print code can test isEmpty()
     * on it.
     */
    public String getDataEntry() {
        return dataEntry;
    }

    public String getQrEntry() {
        return qrEntry;
    }

    public String getDataExit() {
        return dataExit;
    }

    public String getQrExit() {
        return qrExit;
    }

    public String getPng() {
        return png;
    }
}
