/*
 * Records one vehicle's parking stay as a Sugar ORM record: the plate, the entry and exit stamps,
 * the devices, users and terminals used on each side, the charge figures, the discount details and
 * some flags. The object is filled through the full constructor or the setters and read back
 * through the getters, and none of its methods derive, check or convert values. Many quantities
 * appear twice, once as an int or raw string and once as a display string, and nothing links the
 * two. Dates and times are stored as strings, so this class cannot order or subtract them.
 */
package cl.galvitec.parkingapp.models;

import com.orm.SugarRecord;

public class EntryVehicle extends SugarRecord{

    /**
     * Private id that shadows the inherited one. getId and setId are overridden below to use it.
     */
    private Long id;
    /**
     * transactionId is a separate int from the ORM id, and the class never relates the two.
     */
    private int transactionId;
    private String licensePlate;
    /**
     * A separate display copy of the plate. Setting licensePlate does not refresh it, so callers
     * must keep both in step.
     */
    private String licensePlateFormatted;
    /**
     * Stored as a string, and never parsed or counted here.
     */
    private String spaces;
    /**
     * Entry is split across three strings (date, formatted date and time) that are set
     * independently, so one can be changed without the others.
     */
    private String entryDate;
    private String entryDateFormat;
    private String entryTime;
    /**
     * The exit strings mirror the entry ones. After the no-argument constructor they stay null
     * until set.
     */
    private String exitDate;
    private String exitDateFormat;
    private String exitTime;
    /**
     * Entry and exit data come in In and Out pairs: device IMEI, user id and terminal id. Each
     * side is assigned on its own, and an unset int id reads as 0.
     */
    private String deviceImeiIn;
    private String deviceImeiOut;
    /**
     * Money is kept as an int, so there is no fractional part. amountFormatted is not recomputed
     * here: after setAmount(1500), getAmountFormatted still returns its previous text until
     * setAmountFormatted is called.
     */
    private int amount;
    private String amountFormatted;
    /**
     * The discount flag is independent of discountType, discountAmount, discountFormatted and
     * ticketDiscount. Setting it to false does not zero or clear any of them.
     */
    private boolean discount;
    private int userInId;
    private int userOutId;
    private int branchId;
    private int transactionStateId;
    private int vehicleTypeId;
    private String vehicleName;
    /**
     * totalMinutes is stored, not calculated from the entry and exit strings. Its formatted twin
     * must be updated by the caller whenever it changes.
     */
    private int totalMinutes;
    private String totalMinutesFormatted;
    private int terminalInId;
    private int terminalOutId;
    private int companyId;
    /**
     * chargeType, like discountType and validateContent, is a plain int whose values are not
     * defined in this class.
     */
    private int chargeType;
    private String coupon;
    /**
     * subtotal, amount and discountAmount are three separate ints, and nothing here computes one
     * from the others.
     */
    private int subtotal;
    private String subtotalFormatted;
    /**
     * A per-vehicle copy of a maximum in minutes and an advancedRate flag. Once stored, they do
     * not follow later changes made elsewhere.
     */
    private int maximumMinutes;
    private boolean advancedRate;
    private int discountType;
    private int validateContent;
    private int discountAmount;
    private String discountFormatted;
    private String ticketDiscount;
    /**
     * No method in this class reads the flag. It is only stored and returned.
     */
    private boolean updateVehicle;

    /**
     * Leaves ints at 0, booleans false and strings null. Sugar ORM relies on this constructor when
     * it builds instances from stored rows.
     */
    public EntryVehicle() {}

    /**
     * Assigns every field from a long positional list without validation. Adjacent parameters
     * often share a type, such as entryDate, entryDateFormat and entryTime, so passing them in the
     * wrong order compiles and stores the values in the wrong fields.
     */
    public EntryVehicle(Long id, int transactionId, String licensePlate, String licensePlateFormatted, String spaces, String entryDate, String entryDateFormat, String entryTime, String exitDate, String exitDateFormat, String exitTime, String deviceImeiIn, String deviceImeiOut, int amount, String amountFormatted, boolean discount, int userInId, int userOutId, int branchId, int transactionStateId, int vehicleTypeId, String vehicleName, int totalMinutes, String totalMinutesFormatted, int terminalInId, int terminalOutId, int companyId, int chargeType, String coupon, int subtotal, String subtotalFormatted, int maximumMinutes, boolean advancedRate, int discountType, int validateContent, int discountAmount, String discountFormatted, String ticketDiscount, boolean updateVehicle) {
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
        this.updateVehicle = updateVehicle;
    }

    /**
     * Returns this class's own id rather than the inherited field. After the no-argument
     * constructor it is null until setId runs.
     */
    @Override
    public Long getId() {
        return id;
    }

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

    public void setLicensePlateFormatted(String licensePlateFormatted) {
        this.licensePlateFormatted = licensePlateFormatted;
    }

    public String getLicensePlateFormatted() {
        return licensePlateFormatted;
    }

    /**
     * Replaces only the raw plate. licensePlateFormatted keeps its old value.
     */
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
     * Changes only the int amount. The formatted text, subtotal and discount fields are left as
     * they were.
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
     * Updates the subtotal alone. subtotalFormatted still needs its own setter call.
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
     * Changing the discount amount does not set the discount flag or refresh discountFormatted.
     */
    public void setDiscountAmount(int discountAmount) {
        this.discountAmount = discountAmount;
    }

    public boolean isUpdateVehicle() {
        return updateVehicle;
    }

    /**
     * Only stores the flag. Any effect it has comes from code that reads it through
     * isUpdateVehicle.
     */
    public void setUpdateVehicle(boolean updateVehicle) {
        this.updateVehicle = updateVehicle;
    }
}
