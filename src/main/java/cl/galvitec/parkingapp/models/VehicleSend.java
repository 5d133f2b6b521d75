/*
 * Every field has a setter and none has a getter, so values leave the object only when it is
 * serialized. Apart from id, the fields are primitives or strings: unset numbers go out as 0 and
 * unset booleans as false, while unset strings stay null and, under Gson's default settings, are
 * left out of the JSON.
 */
package cl.galvitec.parkingapp.models;

/**
 * A local transaction uploaded to the server (POST transactions) by the offline flow. The app
 * only sets the fields; Gson writes them as JSON.
 */
public class VehicleSend {

    /**
     * Server transaction id. It stays null for rows created offline, so Gson leaves the key out
     * and the server creates the transaction.
     */
    private Integer id;
    private String licensePlate;
    private String spaces;
    private String entryDate;
    private String exitDate;
    /**
     * The In and Out pairs (device, user and terminal) record the entry and exit sides separately;
     * an Out string left unset is omitted, while an Out id left unset is sent as 0.
     */
    private String deviceImeiIn;
    private String deviceImeiOut;
    /**
     * Amounts are plain ints with no formatting. The discount flag and discountType are separate
     * fields and nothing here keeps them consistent.
     */
    private int amount;
    private int subtotal;
    private boolean discount;
    private int discountType;
    private String coupon;
    /**
     * Unlike id, these ints are always sent: an unset one goes out as 0, not as a missing key.
     */
    private int userInId;
    private int userOutId;
    private int branchId;
    private int companyId;
    private int terminalInId;
    private int terminalOutId;
    private int transactionStateId;
    private int vehicleTypeId;
    /**
     * totalMinutes and maximumMinutes are independent ints; nothing here checks that one stays
     * below the other.
     */
    private int totalMinutes;
    private int maximumMinutes;
    private int chargeType;
    private boolean advancedRate;

    public VehicleSend() {}

    /**
     * Takes an int and autoboxes it into the Integer field, so once this is called the id key is
     * always sent, even when the value is 0.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public void setSpaces(String spaces) {
        this.spaces = spaces;
    }

    public void setEntryDate(String entryDate) {
        this.entryDate = entryDate;
    }

    public void setExitDate(String exitDate) {
        this.exitDate = exitDate;
    }

    public void setDeviceImeiIn(String deviceImeiIn) {
        this.deviceImeiIn = deviceImeiIn;
    }

    public void setDeviceImeiOut(String deviceImeiOut) {
        this.deviceImeiOut = deviceImeiOut;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setSubtotal(int subtotal) {
        this.subtotal = subtotal;
    }

    public void setDiscount(boolean discount) {
        this.discount = discount;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public void setUserInId(int userInId) {
        this.userInId = userInId;
    }

    public void setUserOutId(int userOutId) {
        this.userOutId = userOutId;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setTerminalInId(int terminalInId) {
        this.terminalInId = terminalInId;
    }

    public void setTerminalOutId(int terminalOutId) {
        this.terminalOutId = terminalOutId;
    }

    public void setTransactionStateId(int transactionStateId) {
        this.transactionStateId = transactionStateId;
    }

    public void setVehicleTypeId(int vehicleTypeId) {
        this.vehicleTypeId = vehicleTypeId;
    }

    public void setTotalMinutes(int totalMinutes) {
        this.totalMinutes = totalMinutes;
    }

    public void setMaximumMinutes(int maximumMinutes) {
        this.maximumMinutes = maximumMinutes;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public void setAdvancedRate(boolean advancedRate) {
        this.advancedRate = advancedRate;
    }
}
