/*
 * Carries the details of one parked vehicle and its ticket, rate, payment and advertisement as a
 * mutable bean, and implements Parcelable so an instance can be written to an Android Parcel and
 * rebuilt from it. writeToParcel emits the fields in one fixed sequence of ints, Strings and
 * bytes. The protected Vehicle(Parcel) constructor, reached through CREATOR.createFromParcel,
 * reads them back in exactly that sequence, so the two methods share an ordering contract that any
 * added, removed or retyped field must keep in step. The accessors only store and return values
 * and no field is derived from another, so raw and formatted amounts, and flags such as
 * hasOutstandingBalance, must be kept consistent by whoever sets them.
 */
package cl.galvitec.parkingapp.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Vehicle Model
 */
public class Vehicle implements Parcelable {

    /**
     * id is package-private while every other field is private, so classes in this package can set
     * it directly without setId.
     */
    int id;
    /**
     * These Strings default to null, so their getters return null on a fresh Vehicle until set.
     * Costs, times and formatted totals are text and are not derived from the int amounts declared
     * below.
     */
    private String licensePlate, entryDate, entryTime, operator, terminal, location,
                   spaces, vehicle, rateInitialFractionCost, rateAdditionalMinutesCost, availabilityStartTime,
                   availabilityEndTime, exitDate, exitTime, totalFormatted, transactionNumber, ticketDiscount,
                   advertisementName, advertisementTypeName, advertisementContent, totalTime, discountFormatted,
                   subtotalFormatted, outstandingBalanceFormatted, outstandingBalanceDate;
    /**
     * Money amounts and minutes are plain ints with no range check, and a fresh Vehicle has all of
     * them at 0. Codes such as transactionState, vehicleType, chargeType and paymentMethod are
     * bare ints with no mapping in this class.
     */
    private int outstandingBalance, subtotal, transactionState, advertisementType, minutes, total,
                vehicleType, rateInitialFractionMinutes, rateAdditionalMinutes, rateMaximumMinutes,
                discount, transactionStateId, chargeType, paymentMethod;
    /**
     * These flags are independent of the values they describe: hasOutstandingBalance is not
     * computed from outstandingBalance, nor paymentRealized from any amount, so setting one leaves
     * the other unchanged.
     */
    private boolean advancedRate, hasOutstandingBalance, hasAdvertisement, paymentRealized;
    /**
     * qr, data and png are initialised to empty strings rather than null, so a Vehicle from the
     * empty constructor returns non-null values for them. The Parcel constructor overwrites these
     * initial values with whatever was read, which is null if null was written.
     */
    private String ted, folio, message, qr="", data="", png="", liberatedTicketNumber, parkingSpot, state;

    /**
     * CREATOR is the static factory the Android Parcelable mechanism uses to rebuild Vehicle
     * objects; createFromParcel hands all of the reading to the protected constructor.
     */
    public static final Creator<Vehicle> CREATOR = new Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel in) {
            return new Vehicle(in);
        }

        @Override
        public Vehicle[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for code that needs a
            // typed Vehicle array.
            return new Vehicle[size];
        }
    };

    /*
    * Empty constructor
    */
    public Vehicle(){}

    /*
    * Parcelable Creator Constructor
    */
    protected Vehicle(Parcel in) {
        // Reads fields in exactly the order writeToParcel wrote them, because a Parcel is read
        // sequentially and carries no field names. Inserting, removing or reordering a read here
        // without the matching write makes every later read consume another field's bytes, for
        // example an int read where a String was written.
        id = in.readInt();
        licensePlate = in.readString();
        entryDate = in.readString();
        entryTime = in.readString();
        operator = in.readString();
        terminal = in.readString();
        location = in.readString();
        spaces = in.readString();
        vehicle = in.readString();
        rateInitialFractionCost = in.readString();
        rateAdditionalMinutesCost = in.readString();
        availabilityStartTime = in.readString();
        availabilityEndTime = in.readString();
        exitDate = in.readString();
        exitTime = in.readString();
        totalFormatted = in.readString();
        transactionNumber = in.readString();
        ticketDiscount = in.readString();
        advertisementName = in.readString();
        advertisementTypeName = in.readString();
        advertisementContent = in.readString();
        totalTime = in.readString();
        discountFormatted = in.readString();
        subtotalFormatted = in.readString();
        outstandingBalanceFormatted = in.readString();
        outstandingBalanceDate = in.readString();
        // After id and the 25 Strings, the next thirteen reads are ints, matching the ints written
        // right after outstandingBalanceDate.
        outstandingBalance = in.readInt();
        subtotal = in.readInt();
        transactionState = in.readInt();
        advertisementType = in.readInt();
        minutes = in.readInt();
        total = in.readInt();
        vehicleType = in.readInt();
        rateInitialFractionMinutes = in.readInt();
        rateAdditionalMinutes = in.readInt();
        rateMaximumMinutes = in.readInt();
        discount = in.readInt();
        transactionStateId = in.readInt();
        chargeType = in.readInt();
        // Booleans travel as one byte each; any nonzero byte reads back as true, while
        // writeToParcel only ever writes 1 or 0.
        advancedRate = in.readByte() != 0;
        hasOutstandingBalance = in.readByte() != 0;
        hasAdvertisement = in.readByte() != 0;
        ted = in.readString();
        folio = in.readString();
        message = in.readString();
        // paymentRealized is read here, between message and qr, rather than with the other
        // booleans, because that is where writeToParcel writes it. The parcel order follows
        // writeToParcel, not the field declarations.
        paymentRealized = in.readByte() != 0;
        qr = in.readString();
        data = in.readString();
        png = in.readString();
        liberatedTicketNumber = in.readString();
        // Likewise, paymentMethod is declared with the ints but is read near the end, after
        // liberatedTicketNumber.
        paymentMethod = in.readInt();
        parkingSpot = in.readString();
        // The Parcel constructor is the only place in this class that assigns state, since no
        // setter exists for it. A Vehicle built with the empty constructor therefore returns null
        // from getState.
        state = in.readString();
    }

    /*
    * Getters & Setters
    */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    /**
     * Setters in this class store the argument exactly as given, including null, with no trimming
     * or validation.
     */
    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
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

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSpaces() {
        return spaces;
    }

    public void setSpaces(String spaces) {
        this.spaces = spaces;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    public String getRateInitialFractionCost() {
        return rateInitialFractionCost;
    }

    public void setRateInitialFractionCost(String rateInitialFractionCost) {
        this.rateInitialFractionCost = rateInitialFractionCost;
    }

    public String getRateAdditionalMinutesCost() {
        return rateAdditionalMinutesCost;
    }

    public void setRateAdditionalMinutesCost(String rateAdditionalMinutesCost) {
        this.rateAdditionalMinutesCost = rateAdditionalMinutesCost;
    }

    public String getAvailabilityStartTime() {
        return availabilityStartTime;
    }

    public void setAvailabilityStartTime(String availabilityStartTime) {
        this.availabilityStartTime = availabilityStartTime;
    }

    public String getAvailabilityEndTime() {
        return availabilityEndTime;
    }

    public void setAvailabilityEndTime(String availabilityEndTime) {
        this.availabilityEndTime = availabilityEndTime;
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

    public String getTotalFormatted() {
        return totalFormatted;
    }

    public void setTotalFormatted(String totalFormatted) {
        this.totalFormatted = totalFormatted;
    }

    public String getTransactionNumber() {
        return transactionNumber;
    }

    public void setTransactionNumber(String transactionNumber) {
        this.transactionNumber = transactionNumber;
    }

    public String getTicketDiscount() {
        return ticketDiscount;
    }

    public void setTicketDiscount(String ticketDiscount) {
        this.ticketDiscount = ticketDiscount;
    }

    public String getAdvertisementName() {
        return advertisementName;
    }

    public void setAdvertisementName(String advertisementName) {
        this.advertisementName = advertisementName;
    }

    public String getAdvertisementTypeName() {
        return advertisementTypeName;
    }

    public void setAdvertisementTypeName(String advertisementTypeName) {
        this.advertisementTypeName = advertisementTypeName;
    }

    public String getAdvertisementContent() {
        return advertisementContent;
    }

    public void setAdvertisementContent(String advertisementContent) {
        this.advertisementContent = advertisementContent;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getDiscountFormatted() {
        return discountFormatted;
    }

    public void setDiscountFormatted(String discountFormatted) {
        this.discountFormatted = discountFormatted;
    }

    public String getSubtotalFormatted() {
        return subtotalFormatted;
    }

    public void setSubtotalFormatted(String subtotalFormatted) {
        this.subtotalFormatted = subtotalFormatted;
    }

    public String getOutstandingBalanceFormatted() {
        return outstandingBalanceFormatted;
    }

    public void setOutstandingBalanceFormatted(String outstandingBalanceFormatted) {
        this.outstandingBalanceFormatted = outstandingBalanceFormatted;
    }

    public String getOutstandingBalanceDate() {
        return outstandingBalanceDate;
    }

    public void setOutstandingBalanceDate(String outstandingBalanceDate) {
        this.outstandingBalanceDate = outstandingBalanceDate;
    }

    /**
     * outstandingBalance is an int kept separately from outstandingBalanceFormatted and
     * outstandingBalanceDate; setting it updates neither of those, nor hasOutstandingBalance.
     */
    public int getOutstandingBalance() {
        return outstandingBalance;
    }

    public void setOutstandingBalance(int outstandingBalance) {
        this.outstandingBalance = outstandingBalance;
    }

    public int getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(int subtotal) {
        this.subtotal = subtotal;
    }

    public int getTransactionState() {
        return transactionState;
    }

    public void setTransactionState(int transactionState) {
        this.transactionState = transactionState;
    }

    public int getAdvertisementType() {
        return advertisementType;
    }

    public void setAdvertisementType(int advertisementType) {
        this.advertisementType = advertisementType;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public int getRateInitialFractionMinutes() {
        return rateInitialFractionMinutes;
    }

    public void setRateInitialFractionMinutes(int rateInitialFractionMinutes) {
        this.rateInitialFractionMinutes = rateInitialFractionMinutes;
    }

    public int getRateAdditionalMinutes() {
        return rateAdditionalMinutes;
    }

    public void setRateAdditionalMinutes(int rateAdditionalMinutes) {
        this.rateAdditionalMinutes = rateAdditionalMinutes;
    }

    public int getRateMaximumMinutes() {
        return rateMaximumMinutes;
    }

    public void setRateMaximumMinutes(int rateMaximumMinutes) {
        this.rateMaximumMinutes = rateMaximumMinutes;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getTransactionStateId() {
        return transactionStateId;
    }

    public void setTransactionStateId(int transactionStateId) {
        this.transactionStateId = transactionStateId;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public boolean isAdvancedRate() {
        return advancedRate;
    }

    public void setAdvancedRate(boolean advancedRate) {
        this.advancedRate = advancedRate;
    }

    /**
     * Returns the stored flag only; it is not recomputed from outstandingBalance, so a balance of
     * 0 can sit alongside true.
     */
    public boolean isHasOutstandingBalance() {
        return hasOutstandingBalance;
    }

    public void setHasOutstandingBalance(boolean hasOutstandingBalance) {
        this.hasOutstandingBalance = hasOutstandingBalance;
    }

    public boolean isHasAdvertisement() {
        return hasAdvertisement;
    }

    public void setHasAdvertisement(boolean hasAdvertisement) {
        this.hasAdvertisement = hasAdvertisement;
    }

    public String getTed() {
        return ted;
    }

    public void setTed(String ted) {
        this.ted = ted;
    }

    public String getFolio() {
        return folio;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isPaymentRealized() {
        return paymentRealized;
    }

    public void setPaymentRealized(boolean paymentRealized) {
        this.paymentRealized = paymentRealized;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getQr() {
        return qr;
    }

    public void setQr(String qr) {
        this.qr = qr;
    }

    public String getPng() {
        return png;
    }

    public void setPng(String png) {
        this.png = png;
    }

    public String getLiberatedTicketNumber() {
        return liberatedTicketNumber;
    }

    public void setLiberatedTicketNumber(String liberatedTicketNumber) {
        this.liberatedTicketNumber = liberatedTicketNumber;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(int paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getParkingSpot() {
        return parkingSpot;
    }

    public void setParkingSpot(String parkingSpot) {
        this.parkingSpot = parkingSpot;
    }

    /**
     * Read-only from outside: the value comes only from the Parcel constructor and is written back
     * by writeToParcel.
     */
    public String getState() {
        return state;
    }

    @Override
    public int describeContents() {
        // Returns 0, declaring no special contents such as file descriptors in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes every field in the fixed order the Parcel constructor reads: id, 25 Strings, 13
        // ints, three flag bytes, then a mixed tail. The flags argument is ignored, so the output
        // is the same whatever context the write is done in.
        dest.writeInt(id);
        dest.writeString(licensePlate);
        dest.writeString(entryDate);
        dest.writeString(entryTime);
        dest.writeString(operator);
        dest.writeString(terminal);
        dest.writeString(location);
        dest.writeString(spaces);
        dest.writeString(vehicle);
        dest.writeString(rateInitialFractionCost);
        dest.writeString(rateAdditionalMinutesCost);
        dest.writeString(availabilityStartTime);
        dest.writeString(availabilityEndTime);
        dest.writeString(exitDate);
        dest.writeString(exitTime);
        dest.writeString(totalFormatted);
        dest.writeString(transactionNumber);
        dest.writeString(ticketDiscount);
        dest.writeString(advertisementName);
        dest.writeString(advertisementTypeName);
        dest.writeString(advertisementContent);
        dest.writeString(totalTime);
        dest.writeString(discountFormatted);
        dest.writeString(subtotalFormatted);
        dest.writeString(outstandingBalanceFormatted);
        dest.writeString(outstandingBalanceDate);
        dest.writeInt(outstandingBalance);
        dest.writeInt(subtotal);
        dest.writeInt(transactionState);
        dest.writeInt(advertisementType);
        dest.writeInt(minutes);
        dest.writeInt(total);
        dest.writeInt(vehicleType);
        dest.writeInt(rateInitialFractionMinutes);
        dest.writeInt(rateAdditionalMinutes);
        dest.writeInt(rateMaximumMinutes);
        dest.writeInt(discount);
        dest.writeInt(transactionStateId);
        dest.writeInt(chargeType);
        // Each boolean is encoded as byte 1 for true and 0 for false, and decoded by the != 0 test
        // on read.
        dest.writeByte((byte) (advancedRate ? 1 : 0));
        dest.writeByte((byte) (hasOutstandingBalance ? 1 : 0));
        dest.writeByte((byte) (hasAdvertisement ? 1 : 0));
        dest.writeString(ted);
        dest.writeString(folio);
        dest.writeString(message);
        // paymentRealized is written after message, matching its read position in the Parcel
        // constructor.
        dest.writeByte((byte) (paymentRealized ? 1 : 0));
        dest.writeString(qr);
        dest.writeString(data);
        dest.writeString(png);
        dest.writeString(liberatedTicketNumber);
        // paymentMethod is the only int in the tail, written between liberatedTicketNumber and
        // parkingSpot. Moving it here or in the reader alone would shift both parkingSpot and
        // state.
        dest.writeInt(paymentMethod);
        dest.writeString(parkingSpot);
        // state is written last, so the reader must also take it last. New fields appended after
        // it leave all existing positions intact, as long as the constructor reads them at its end
        // too.
        dest.writeString(state);
    }
}
