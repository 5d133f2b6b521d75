/*
 * Carries the same fields as VehicleSend, in the same order, plus validateContent, but with
 * getters only and a primitive int id. Unlike in VehicleSend, an id missing from the answer reads
 * 0 rather than null.
 */
package cl.galvitec.parkingapp.models;

/**
 * A transaction as the server returns it from pending_transactions and from the transactions
 * upload. Gson fills the fields; the app only reads them.
 */
public class VehicleSync {

    /**
     * Server transaction id.
     */
    private int id;
    /**
     * Strings missing from the answer read null, numbers 0 and booleans false, so callers cannot
     * tell an absent key from a real 0 or false.
     */
    private String licensePlate;
    private String spaces;
    private String entryDate;
    private String exitDate;
    private String deviceImeiIn;
    private String deviceImeiOut;
    private int amount;
    private int subtotal;
    private boolean discount;
    private int discountType;
    private String coupon;
    private int userInId;
    private int userOutId;
    private int branchId;
    private int companyId;
    private int terminalInId;
    private int terminalOutId;
    private int transactionStateId;
    private int vehicleTypeId;
    private int totalMinutes;
    private int maximumMinutes;
    private int chargeType;
    private boolean advancedRate;
    /**
     * Present only in this class; an int read as 0 when the answer omits it, with no meaning
     * defined here.
     */
    private int validateContent;

    /**
     * Gson uses this no-argument constructor to create each instance before filling its fields.
     */
    public VehicleSync() {}

    public int getId() {
        return id;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public String getSpaces() {
        return spaces;
    }

    public String getEntryDate() {
        return entryDate;
    }

    public String getExitDate() {
        return exitDate;
    }

    public String getDeviceImeiIn() {
        return deviceImeiIn;
    }

    public String getDeviceImeiOut() {
        return deviceImeiOut;
    }

    public int getAmount() {
        return amount;
    }

    public int getSubtotal() {
        return subtotal;
    }

    /**
     * Only a flag; the kind of discount comes separately from getDiscountType, and nothing here
     * ties the two together.
     */
    public boolean isDiscount() {
        return discount;
    }

    public int getDiscountType() {
        return discountType;
    }

    public String getCoupon() {
        return coupon;
    }

    public int getUserInId() {
        return userInId;
    }

    public int getUserOutId() {
        return userOutId;
    }

    public int getBranchId() {
        return branchId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public int getTerminalInId() {
        return terminalInId;
    }

    public int getTerminalOutId() {
        return terminalOutId;
    }

    public int getTransactionStateId() {
        return transactionStateId;
    }

    public int getVehicleTypeId() {
        return vehicleTypeId;
    }

    public int getTotalMinutes() {
        return totalMinutes;
    }

    public int getMaximumMinutes() {
        return maximumMinutes;
    }

    public int getChargeType() {
        return chargeType;
    }

    public boolean isAdvancedRate() {
        return advancedRate;
    }

    public int getValidateContent() {
        return validateContent;
    }
}
