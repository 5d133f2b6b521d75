/*
 * Holds one record for a license plate: entry and exit dates, device identifiers, users and
 * terminals on the way in and out, amounts and minutes, and ids for branch, transaction state,
 * vehicle type, company, charge type and discount type. Nothing here computes or validates values.
 * Each getter returns exactly what the constructor or setter stored, so relations such as subtotal
 * versus amount, or totalMinutes versus the two dates, hold only if the code that fills the record
 * keeps them.
 */
package cl.galvitec.parkingapp.models;

public class Register {

    /**
     * A boxed Long, so it can be null, as it is after the no-arg constructor; every other numeric
     * field is a primitive that defaults to 0.
     */
    Long id;
    String licensePlate;
    int spaces;
    /**
     * Both dates are kept as unparsed strings; any formatting rules belong to whoever fills or
     * reads them.
     */
    String entryDate;
    String exitDate;
    String deviceImeiIn;
    String deviceImeiOut;
    /**
     * amount and subtotal are independent ints with no derivation between them here, and discount
     * and discountType are likewise set separately.
     */
    int amount;
    boolean discount;
    int userInId;
    int userOutId;
    int branchId;
    int transactionStateId;
    int vehicleTypeId;
    int totalMinutes;
    int terminalInId;
    int terminalOutId;
    int companyId;
    int chargeType;
    String coupon;
    int subtotal;
    int maximumMinutes;
    int advancedRate;
    int discountType;

    /**
     * Leaves id, licensePlate, both dates, both device strings and coupon null, all ints 0 and
     * discount false; setters are expected to fill the record afterwards.
     */
    public Register(){

    }

    /**
     * Arguments are positional across 24 parameters, many of them adjacent ints; swapping, for
     * example, userInId and userOutId or terminalInId and terminalOutId still compiles and
     * silently stores the wrong values.
     */
    public Register(Long id, String licensePlate, int spaces, String entryDate, String exitDate, String deviceImeiIn, String deviceImeiOut, int amount, boolean discount, int userInId, int userOutId, int branchId, int transactionStateId, int vehicleTypeId, int totalMinutes, int terminalInId, int terminalOutId, int companyId, int chargeType, String coupon, int subtotal, int maximumMinutes, int advancedRate, int discountType) {
        this.id = id;
        this.licensePlate = licensePlate;
        this.spaces = spaces;
        this.entryDate = entryDate;
        this.exitDate = exitDate;
        this.deviceImeiIn = deviceImeiIn;
        this.deviceImeiOut = deviceImeiOut;
        this.amount = amount;
        this.discount = discount;
        this.userInId = userInId;
        this.userOutId = userOutId;
        this.branchId = branchId;
        this.transactionStateId = transactionStateId;
        this.vehicleTypeId = vehicleTypeId;
        this.totalMinutes = totalMinutes;
        this.terminalInId = terminalInId;
        this.terminalOutId = terminalOutId;
        this.companyId = companyId;
        this.chargeType = chargeType;
        this.coupon = coupon;
        this.subtotal = subtotal;
        this.maximumMinutes = maximumMinutes;
        this.advancedRate = advancedRate;
        this.discountType = discountType;
    }

    /**
     * Returns the boxed value; unboxing it into a long while it is still null throws
     * NullPointerException.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public int getSpaces() {
        return spaces;
    }

    public void setSpaces(int spaces) {
        this.spaces = spaces;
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

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Only reports the flag stored by the constructor or setDiscount; it is not derived from
     * discountType, coupon or the amounts.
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

    public int getTotalMinutes() {
        return totalMinutes;
    }

    public void setTotalMinutes(int totalMinutes) {
        this.totalMinutes = totalMinutes;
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

    public void setSubtotal(int subtotal) {
        this.subtotal = subtotal;
    }

    public int getMaximumMinutes() {
        return maximumMinutes;
    }

    public void setMaximumMinutes(int maximumMinutes) {
        this.maximumMinutes = maximumMinutes;
    }

    public int getAdvancedRate() {
        return advancedRate;
    }

    public void setAdvancedRate(int advancedRate) {
        this.advancedRate = advancedRate;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }
}
