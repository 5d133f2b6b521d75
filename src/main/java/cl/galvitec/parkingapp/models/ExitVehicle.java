/*
 * Holds one vehicle's exit transaction as a Sugar ORM record: entry and exit dates and times,
 * plates, the user, terminal and device values for each side, charged minutes, and the amount,
 * subtotal and discount figures that go with it. Most raw numbers sit next to a String field with
 * a formatted twin, and no method here derives one from the other, so whoever fills the record
 * sets both. Instances are built either empty and filled through setters, or all at once through
 * the long positional constructor. Extending SugarRecord gives them the library's save, find and
 * delete calls.
 */
package cl.galvitec.parkingapp.models;

import com.orm.SugarRecord;

/**
 * Extending SugarRecord makes each instance a persistable table row; none of the fields here is
 * marked transient or annotated, so adding or renaming a field changes what the library maps for
 * this type.
 */
public class ExitVehicle extends SugarRecord {
    /**
     * Declared here as well as in SugarRecord; the overridden getId and setId below read and write
     * this field, and it stays null until something assigns it.
     */
    Long id;
    /**
     * A plain int, so an unset transaction id reads as 0 rather than null; the same holds for
     * every int and boolean field when the empty constructor is used.
     */
    int transactionId;
    /**
     * Dates and times are kept as Strings in whatever text form the caller supplies; nothing in
     * this class parses or checks them, and the Format variants are separate fields, not views of
     * entryDate and exitDate.
     */
    String licensePlate, licensePlateFormatted, spaces, entryDate, entryDateFormat, entryTime, exitDate, exitDateFormat, exitTime, deviceImeiIn, deviceImeiOut;
    /**
     * Whole-number amount; its text form lives in amountFormatted and must be set separately.
     */
    int amount;
    String amountFormatted;
    /**
     * Flag stored next to discountType, discountAmount, discountFormatted and ticketDiscount;
     * setting it does not touch any of them.
     */
    boolean discount;
    /**
     * The In and Out ids, like the terminal and device pairs, are kept separately for each side of
     * the stay; all are bare ints rather than links to other records.
     */
    int userInId, userOutId, branchId, transactionStateId, vehicleTypeId;
    String vehicleName;
    /**
     * Duration in minutes; totalMinutesFormatted holds its display text and maximumMinutes a
     * separate value, neither computed from this one.
     */
    int totalMinutes;
    String totalMinutesFormatted;
    int terminalInId, terminalOutId, companyId;
    /**
     * Numeric code stored as given; this class defines and checks no allowed values for it, nor
     * for discountType or validateContent.
     */
    int chargeType;
    String coupon;
    int subtotal;
    String subtotalFormatted;
    int maximumMinutes;
    boolean advancedRate;
    int discountType;
    int validateContent;
    int discountAmount;
    String discountFormatted;
    String ticketDiscount;

    /**
     * No-arg constructor the ORM needs to instantiate rows when loading them; with it every String
     * field starts null, every int 0 and every boolean false.
     */
    public ExitVehicle() {
    }

    /**
     * Parameters follow the field declaration order exactly; many neighbours share a type in long
     * runs of String and int, so a swapped argument still compiles and lands silently in the wrong
     * field.
     */
    public ExitVehicle(Long id, int transactionId, String licensePlate, String licensePlateFormatted, String spaces, String entryDate, String entryDateFormat, String entryTime, String exitDate, String exitDateFormat, String exitTime, String deviceImeiIn, String deviceImeiOut, int amount, String amountFormatted, boolean discount, int userInId, int userOutId, int branchId, int transactionStateId, int vehicleTypeId, String vehicleName, int totalMinutes, String totalMinutesFormatted, int terminalInId, int terminalOutId, int companyId, int chargeType, String coupon, int subtotal, String subtotalFormatted, int maximumMinutes, boolean advancedRate, int discountType, int validateContent, int discountAmount, String discountFormatted, String ticketDiscount) {
        this.id = id;
        this.transactionId = transactionId;
        this.licensePlate = licensePlate;
        this.licensePlateFormatted = licensePlateFormatted;
        this.spaces = spaces;
        this.entryDate = entryDate;
        this.entryDateFormat = entryDateFormat;
        this.entryTime = entryTime;
        this.exitDate = exitDate;
        this.exitDateFormat = exitDateFormat;
        this.exitTime = exitTime;
        this.deviceImeiIn = deviceImeiIn;
        this.deviceImeiOut = deviceImeiOut;
        this.amount = amount;
        this.amountFormatted = amountFormatted;
        this.discount = discount;
        this.userInId = userInId;
        this.userOutId = userOutId;
        this.branchId = branchId;
        this.transactionStateId = transactionStateId;
        this.vehicleTypeId = vehicleTypeId;
        this.vehicleName = vehicleName;
        this.totalMinutes = totalMinutes;
        this.totalMinutesFormatted = totalMinutesFormatted;
        this.terminalInId = terminalInId;
        this.terminalOutId = terminalOutId;
        this.companyId = companyId;
        this.chargeType = chargeType;
        this.coupon = coupon;
        this.subtotal = subtotal;
        this.subtotalFormatted = subtotalFormatted;
        this.maximumMinutes = maximumMinutes;
        this.advancedRate = advancedRate;
        this.discountType = discountType;
        this.validateContent = validateContent;
        this.discountAmount = discountAmount;
        this.discountFormatted = discountFormatted;
        this.ticketDiscount = ticketDiscount;
    }

    /**
     * Overrides SugarRecord's accessor so the value returned is this class's own id field, not the
     * one declared in the superclass.
     */
    @Override
    public Long getId() {
        return id;
    }

    /**
     * Pairs with getId: both use this class's field, so the two overrides agree with each other
     * whatever the superclass keeps.
     */
    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public int getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    /**
     * The formatted plate is independent of licensePlate; setting either one leaves the other as
     * it was.
     */
    public void setLicensePlateFormatted(String licensePlateFormatted) {
        this.licensePlateFormatted = licensePlateFormatted;
    }

    public String getLicensePlateFormatted() {
        return licensePlateFormatted;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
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

    public String getEntryDateFormat() {
        return entryDateFormat;
    }

    public void setEntryDateFormat(String entryDateFormat) {
        this.entryDateFormat = entryDateFormat;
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

    public String getExitDateFormat() {
        return exitDateFormat;
    }

    public void setExitDateFormat(String exitDateFormat) {
        this.exitDateFormat = exitDateFormat;
    }

    public String getExitTime() {
        return exitTime;
    }

    public void setExitTime(String exitTime) {
        this.exitTime = exitTime;
    }

    public String getDeviceImeiIn() {
        return deviceImeiIn;
    }

    public void setDeviceImeiIn(String deviceImeiIn) {
        this.deviceImeiIn = deviceImeiIn;
    }

    public String getDeviceImeiOut() {
        return deviceImeiOut;
    }

    public void setDeviceImeiOut(String deviceImeiOut) {
        this.deviceImeiOut = deviceImeiOut;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Sets only the number; amountFormatted keeps its old text until setAmountFormatted is called
     * too.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getAmountFormatted() {
        return amountFormatted;
    }

    public void setAmountFormatted(String amountFormatted) {
        this.amountFormatted = amountFormatted;
    }

    /**
     * Returns the stored flag as set; it is not inferred from discountAmount or discountType.
     */
    public boolean isDiscount() {
        return discount;
    }

    public void setDiscount(boolean discount) {
        this.discount = discount;
    }

    public int getUserInId() {
        return userInId;
    }

    public void setUserInId(int userInId) {
        this.userInId = userInId;
    }

    public int getUserOutId() {
        return userOutId;
    }

    public void setUserOutId(int userOutId) {
        this.userOutId = userOutId;
    }

    public int getBranchId() {
        return branchId;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    public int getTransactionStateId() {
        return transactionStateId;
    }

    public void setTransactionStateId(int transactionStateId) {
        this.transactionStateId = transactionStateId;
    }

    public int getVehicleTypeId() {
        return vehicleTypeId;
    }

    public void setVehicleTypeId(int vehicleTypeId) {
        this.vehicleTypeId = vehicleTypeId;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public int getTotalMinutes() {
        return totalMinutes;
    }

    public void setTotalMinutes(int totalMinutes) {
        this.totalMinutes = totalMinutes;
    }

    public String getTotalMinutesFormatted() {
        return totalMinutesFormatted;
    }

    public void setTotalMinutesFormatted(String totalMinutesFormatted) {
        this.totalMinutesFormatted = totalMinutesFormatted;
    }

    public int getTerminalInId() {
        return terminalInId;
    }

    public void setTerminalInId(int terminalInId) {
        this.terminalInId = terminalInId;
    }

    public int getTerminalOutId() {
        return terminalOutId;
    }

    public void setTerminalOutId(int terminalOutId) {
        this.terminalOutId = terminalOutId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public int getSubtotal() {
        return subtotal;
    }

    /**
     * As with amount, the formatted subtotal is not refreshed here.
     */
    public void setSubtotal(int subtotal) {
        this.subtotal = subtotal;
    }

    public String getSubtotalFormatted() {
        return subtotalFormatted;
    }

    public void setSubtotalFormatted(String subtotalFormatted) {
        this.subtotalFormatted = subtotalFormatted;
    }

    public int getMaximumMinutes() {
        return maximumMinutes;
    }

    public void setMaximumMinutes(int maximumMinutes) {
        this.maximumMinutes = maximumMinutes;
    }

    public boolean isAdvancedRate() {
        return advancedRate;
    }

    /**
     * Flag stored as given; nothing here ties it to maximumMinutes or to the amount.
     */
    public void setAdvancedRate(boolean advancedRate) {
        this.advancedRate = advancedRate;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public int getValidateContent() {
        return validateContent;
    }

    public void setValidateContent(int validateContent) {
        this.validateContent = validateContent;
    }

    public String getDiscountFormatted() {
        return discountFormatted;
    }

    public void setDiscountFormatted(String discountFormatted) {
        this.discountFormatted = discountFormatted;
    }

    public String getTicketDiscount() {
        return ticketDiscount;
    }

    public void setTicketDiscount(String ticketDiscount) {
        this.ticketDiscount = ticketDiscount;
    }

    public int getDiscountAmount() {
        return discountAmount;
    }

    /**
     * Sets only the number; discountFormatted must be updated separately to match.
     */
    public void setDiscountAmount(int discountAmount) {
        this.discountAmount = discountAmount;
    }



}
