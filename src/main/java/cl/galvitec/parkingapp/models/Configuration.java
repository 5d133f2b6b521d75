/*
 * Stores one parking-lot setup as a Sugar ORM record: opening hours, two parallel tariff sets (a
 * standard one and an "advanced" one), advertisement settings, day schedules, display texts and
 * feature switches. Values go in through the long constructor or the setters and come back out
 * through the matching getters. No method here computes, checks or converts anything, so every
 * rule about formats and ranges is left to the callers. Costs and times are kept as strings while
 * minute counts are ints, so callers must parse the strings before doing any arithmetic.
 */
package cl.galvitec.parkingapp.models;

import com.orm.SugarRecord;

public class Configuration extends SugarRecord{
    /**
     * Redeclares an id field of its own. getId and setId are overridden below to read and write
     * this field, so code that reaches the id through those methods sees this value, not the one
     * inherited from SugarRecord.
     */
    Long id;
    /**
     * These fields carry no access modifier, so other classes in this package can read or assign
     * them directly and bypass the setters. The availability window is two plain strings, and
     * nothing here checks their format or that the start comes before the end.
     */
    String availabilityStartTime;
    String availabilityEndTime;
    /**
     * Standard tariff: each cost is a string paired with an int minute count, first for the
     * initial fraction and then for each additional block, plus a cap in minutes. A zero or
     * negative minute count is accepted as given, so any division by these values must be guarded
     * by the caller.
     */
    String rateInitialFractionCost;
    int rateInitialFractionMinutes;
    String rateAdditionalMinutesCost;
    int rateAdditionalMinutes;
    int rateMaximumMinutes;
    /**
     * The advanced fields mirror the standard ones one for one: window, initial fraction,
     * additional block and maximum. Nothing in this class chooses between the two sets.
     */
    String advancedAvailabilityStartTime;
    String advancedAvailabilityEndTime;
    String advancedRateInitialFractionCost;
    int advancedRateInitialFractionMinutes;
    String advancedRateAdditionalMinutesCost;
    int advancedRateAdditionalMinutes;
    int advancedRateMaximumMinutes;
    /**
     * hasAdvertisement does not guard or clear the other advertisement fields, so name, type and
     * content can still hold values while it is false. advertisementType (an int) and
     * advertisementTypeName (a string) are set separately and are never checked against each
     * other.
     */
    boolean hasAdvertisement;
    String advertisementName;
    int advertisementType;
    String advertisementTypeName;
    String advertisementContent;
    /**
     * The three schedules are free-form strings, one each for weekdays, Saturday and Sunday, with
     * no parsing or format check.
     */
    String weekdaySchedule;
    String saturdaySchedule;
    String sundaySchedule;
    /**
     * resSii is not a constructor parameter. It stays null until setResSii is called or the field
     * is assigned directly.
     */
    String resSii;
    String rateDescription;
    String freeMinutesDescription;
    boolean appPayment;
    String branchName;
    boolean motorcycle;
    int maxParkingSize;
    /**
     * The empty-string start only holds after the no-argument constructor. The full constructor
     * overwrites it with whatever is passed, including null.
     */
    String reportKey = "";
    boolean hasFastEntry;
    boolean entryPayment;
    String lprIpAddress;
    boolean hasParkingSpotCheckIn;
    /**
     * fixPrice is also missing from both constructors, so it stays false until setFixPrice(true)
     * is called. Its getter is hasFixPrice, not isFixPrice.
     */
    boolean fixPrice;

    /**
     * Leaves ints at 0, booleans false and strings null, except reportKey, which starts as "".
     * Sugar ORM relies on a no-argument constructor when it rebuilds instances from stored rows.
     */
    public Configuration() {}

    /**
     * Copies every field except resSii and fixPrice straight from its parameters, with no
     * validation. Many consecutive parameters share a type, so swapping two of them still
     * compiles. For example, passing rateAdditionalMinutes where rateInitialFractionMinutes
     * belongs silently stores each value in the other's field.
     */
    public Configuration(Long id, String availabilityStartTime, String availabilityEndTime, String rateInitialFractionCost, int rateInitialFractionMinutes, String rateAdditionalMinutesCost, int rateAdditionalMinutes, int rateMaximumMinutes, String advancedAvailabilityStartTime, String advancedAvailabilityEndTime, String advancedRateInitialFractionCost, int advancedRateInitialFractionMinutes, String advancedRateAdditionalMinutesCost, int advancedRateAdditionalMinutes, int advancedRateMaximumMinutes, boolean hasAdvertisement, String advertisementName, int advertisementType, String advertisementTypeName, String advertisementContent, String weekdaySchedule, String saturdaySchedule, String sundaySchedule, String rateDescription, String freeMinutesDescription, boolean appPayment, String branchName, boolean motorcycle, int maxParkingSize, String reportKey, boolean hasFastEntry, boolean entryPayment, String lprIpAddress, boolean hasParkingSpotCheckIn) {
        this.id = id;
        this.availabilityStartTime = availabilityStartTime;
        this.availabilityEndTime = availabilityEndTime;
        this.rateInitialFractionCost = rateInitialFractionCost;
        this.rateInitialFractionMinutes = rateInitialFractionMinutes;
        this.rateAdditionalMinutesCost = rateAdditionalMinutesCost;
        this.rateAdditionalMinutes = rateAdditionalMinutes;
        this.rateMaximumMinutes = rateMaximumMinutes;
        this.advancedAvailabilityStartTime = advancedAvailabilityStartTime;
        this.advancedAvailabilityEndTime = advancedAvailabilityEndTime;
        this.advancedRateInitialFractionCost = advancedRateInitialFractionCost;
        this.advancedRateInitialFractionMinutes = advancedRateInitialFractionMinutes;
        this.advancedRateAdditionalMinutesCost = advancedRateAdditionalMinutesCost;
        this.advancedRateAdditionalMinutes = advancedRateAdditionalMinutes;
        this.advancedRateMaximumMinutes = advancedRateMaximumMinutes;
        this.hasAdvertisement = hasAdvertisement;
        this.advertisementName = advertisementName;
        this.advertisementType = advertisementType;
        this.advertisementTypeName = advertisementTypeName;
        this.advertisementContent = advertisementContent;
        this.weekdaySchedule = weekdaySchedule;
        this.saturdaySchedule = saturdaySchedule;
        this.sundaySchedule = sundaySchedule;
        this.rateDescription = rateDescription;
        this.freeMinutesDescription = freeMinutesDescription;
        this.appPayment = appPayment;
        this.branchName = branchName;
        this.motorcycle = motorcycle;
        this.maxParkingSize = maxParkingSize;
        this.reportKey = reportKey;
        this.hasFastEntry = hasFastEntry;
        this.entryPayment = entryPayment;
        this.lprIpAddress = lprIpAddress;
        this.hasParkingSpotCheckIn = hasParkingSpotCheckIn;
    }

    /**
     * Overrides the inherited getter so the ORM and callers read this class's own id. After the
     * no-argument constructor it is null until setId runs.
     */
    @Override
    public Long getId() {
        return id;
    }

    /**
     * Writes the shadowing id field, the same one getId returns.
     */
    @Override
    public void setId(Long id) {
        this.id = id;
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

    public String getRateInitialFractionCost() {
        return rateInitialFractionCost;
    }

    public void setRateInitialFractionCost(String rateInitialFractionCost) {
        this.rateInitialFractionCost = rateInitialFractionCost;
    }

    public int getRateInitialFractionMinutes() {
        return rateInitialFractionMinutes;
    }

    public void setRateInitialFractionMinutes(int rateInitialFractionMinutes) {
        this.rateInitialFractionMinutes = rateInitialFractionMinutes;
    }

    public String getRateAdditionalMinutesCost() {
        return rateAdditionalMinutesCost;
    }

    public void setRateAdditionalMinutesCost(String rateAdditionalMinutesCost) {
        this.rateAdditionalMinutesCost = rateAdditionalMinutesCost;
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

    public String getAdvancedAvailabilityStartTime() {
        return advancedAvailabilityStartTime;
    }

    public void setAdvancedAvailabilityStartTime(String advancedAvailabilityStartTime) {
        this.advancedAvailabilityStartTime = advancedAvailabilityStartTime;
    }

    public String getAdvancedAvailabilityEndTime() {
        return advancedAvailabilityEndTime;
    }

    public void setAdvancedAvailabilityEndTime(String advancedAvailabilityEndTime) {
        this.advancedAvailabilityEndTime = advancedAvailabilityEndTime;
    }

    public String getAdvancedRateInitialFractionCost() {
        return advancedRateInitialFractionCost;
    }

    public void setAdvancedRateInitialFractionCost(String advancedRateInitialFractionCost) {
        this.advancedRateInitialFractionCost = advancedRateInitialFractionCost;
    }

    public int getAdvancedRateInitialFractionMinutes() {
        return advancedRateInitialFractionMinutes;
    }

    public void setAdvancedRateInitialFractionMinutes(int advancedRateInitialFractionMinutes) {
        this.advancedRateInitialFractionMinutes = advancedRateInitialFractionMinutes;
    }

    public String getAdvancedRateAdditionalMinutesCost() {
        return advancedRateAdditionalMinutesCost;
    }

    public void setAdvancedRateAdditionalMinutesCost(String advancedRateAdditionalMinutesCost) {
        this.advancedRateAdditionalMinutesCost = advancedRateAdditionalMinutesCost;
    }

    public int getAdvancedRateAdditionalMinutes() {
        return advancedRateAdditionalMinutes;
    }

    public void setAdvancedRateAdditionalMinutes(int advancedRateAdditionalMinutes) {
        this.advancedRateAdditionalMinutes = advancedRateAdditionalMinutes;
    }

    public int getAdvancedRateMaximumMinutes() {
        return advancedRateMaximumMinutes;
    }

    public void setAdvancedRateMaximumMinutes(int advancedRateMaximumMinutes) {
        this.advancedRateMaximumMinutes = advancedRateMaximumMinutes;
    }

    public boolean isHasAdvertisement() {
        return hasAdvertisement;
    }

    public void setHasAdvertisement(boolean hasAdvertisement) {
        this.hasAdvertisement = hasAdvertisement;
    }

    public String getAdvertisementName() {
        return advertisementName;
    }

    public void setAdvertisementName(String advertisementName) {
        this.advertisementName = advertisementName;
    }

    public int getAdvertisementType() {
        return advertisementType;
    }

    public void setAdvertisementType(int advertisementType) {
        this.advertisementType = advertisementType;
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

    public String getWeekdaySchedule() {
        return weekdaySchedule;
    }

    public void setWeekdaySchedule(String weekdaySchedule) {
        this.weekdaySchedule = weekdaySchedule;
    }

    public String getSaturdaySchedule() {
        return saturdaySchedule;
    }

    public void setSaturdaySchedule(String saturdaySchedule) {
        this.saturdaySchedule = saturdaySchedule;
    }

    public String getSundaySchedule() {
        return sundaySchedule;
    }

    public void setSundaySchedule(String sundaySchedule) {
        this.sundaySchedule = sundaySchedule;
    }

    public String getResSii() {
        return resSii;
    }

    public void setResSii(String resSii) {
        this.resSii = resSii;
    }

    public String getRateDescription() {
        return rateDescription;
    }

    public void setRateDescription(String rateDescription) {
        this.rateDescription = rateDescription;
    }

    public String getFreeMinutesDescription() {
        return freeMinutesDescription;
    }

    public void setFreeMinutesDescription(String freeMinutesDescription) {
        this.freeMinutesDescription = freeMinutesDescription;
    }

    public boolean isAppPayment() {
        return appPayment;
    }

    public void setAppPayment(boolean appPayment) {
        this.appPayment = appPayment;
    }

    public String getBranchName() {
        return branchName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public boolean isMotorcycle() {
        return motorcycle;
    }

    public void setMotorcycle(boolean motorcycle) {
        this.motorcycle = motorcycle;
    }

    public int getMaxParkingSize() {
        return maxParkingSize;
    }

    public void setMaxParkingSize(int maxParkingSize) {
        this.maxParkingSize = maxParkingSize;
    }

    /**
     * Returns "" for an object built with the no-argument constructor and never changed, but may
     * return null after the full constructor.
     */
    public String getReportKey() {
        return reportKey;
    }

    public void setReportKey(String reportKey) {
        this.reportKey = reportKey;
    }

    /**
     * This getter and hasParkingSpotCheckIn use a "has" prefix instead of "is", unlike the other
     * boolean getters in this class. Callers must use these exact names.
     */
    public boolean hasFastEntry() {
        return hasFastEntry;
    }

    public void setHasFastEntry(boolean hasFastEntry) {
        this.hasFastEntry = hasFastEntry;
    }

    public boolean isEntryPayment() {
        return entryPayment;
    }

    public void setEntryPayment(boolean entryPayment) {
        this.entryPayment = entryPayment;
    }

    public String getLprIpAddress() {
        return lprIpAddress;
    }

    public void setLprIpAddress(String lprIpAddress) {
        this.lprIpAddress = lprIpAddress;
    }

    /**
     * Returns whatever the constructor or setter last stored, and false by default.
     */
    public boolean hasParkingSpotCheckIn() {
        return hasParkingSpotCheckIn;
    }

    public void setHasParkingSpotCheckIn(boolean hasParkingSpotCheckIn) {
        this.hasParkingSpotCheckIn = hasParkingSpotCheckIn;
    }

    public boolean hasFixPrice() {
        return fixPrice;
    }

    /**
     * Aside from direct field access within the package, this setter is the only way to turn the
     * flag on.
     */
    public void setFixPrice(boolean fixPrice) {
        this.fixPrice = fixPrice;
    }
}
