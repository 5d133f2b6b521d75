/*
 * Holds one branch's charging configuration as a flat record that Sugar ORM can store in the app's
 * SQLite database and that Gson can fill from or write to JSON. Values come in through the
 * no-argument constructor plus setters or deserialization, or all at once through the full
 * constructor. They leave only through the getters. No method computes anything: each getter
 * returns its field unchanged and each setter overwrites it, so whatever reads these values must
 * interpret them itself. The settings form parallel groups: a standard and an advanced set of
 * fractions, costs and maxima, three time blocks for each set, and four discount slots.
 */
package cl.galvitec.parkingapp.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

/**
 * Extending SugarRecord maps each instance to a table row; save, find and delete come from the
 * superclass, and the non-static, non-transient fields below become its columns.
 */
public class ChargingRule extends SugarRecord {
    /**
     * This id is separate from the one SugarRecord keeps. getId and setId below are overridden to
     * read and write this field, so calls through them use this copy and not the superclass's.
     */
    Long id;
    /**
     * A primitive int, so a record built without a branch value holds 0 rather than null.
     */
    int branchId;
    /**
     * Standard-rate values. Each has a same-named advanced counterpart below, and nothing in this
     * class links them or derives one from the other.
     */
    int minuteFraction;
    int costFraction;
    int initialMinuteFraction;
    int initialCostFraction;
    int maximumMinutes;
    int maximumAmount;
    int discountRate;
    /**
     * Advanced-rate counterparts of the standard values above, stored independently; editing a
     * standard value leaves these as they were.
     */
    int advancedMinuteFraction;
    int advancedCostFraction;
    int advancedInitialMinuteFraction;
    int advancedInitialCostFraction;
    int advancedMaximumMinutes;
    int advancedMaximumAmount;
    /**
     * The advanced window is kept twice: as these strings and as the advancedStartHour,
     * advancedStartMinute, advancedEndHour and advancedEndMinute ints. Setting one form leaves the
     * other unchanged, so code that edits a window must update both forms to keep them in
     * agreement.
     */
    String advancedStartTime;
    String advancedEndTime;
    int advancedDiscountRate;
    /**
     * Starts false on a fresh instance, and stays false when deserialized JSON lacks this key.
     */
    boolean advancedRateEnabled;
    /**
     * The standard window as separate hour and minute ints. No range check is made, so values such
     * as 25 or -1 are stored exactly as given.
     */
    int startHour;
    int startMinute;
    int endHour;
    int endMinute;
    int advancedStartHour;
    int advancedStartMinute;
    int advancedEndHour;
    int advancedEndMinute;
    /**
     * Kept as a raw string. Nothing here compiles or checks it, so a malformed pattern only fails
     * where some caller compiles it.
     */
    String advancedRegex;
    /**
     * For Gson the explicit keys in these annotations, such as block_1_start_time, override
     * whatever naming policy the Gson instance uses. The annotation is Gson's alone, so the
     * database column name still comes from the field name.
     */
    @SerializedName("block_1_start_time")
    String blockOneStartTime;
    @SerializedName("block_1_end_time")
    String blockOneEndTime;
    @SerializedName("block_2_start_time")
    String blockTwoStartTime;
    @SerializedName("block_2_end_time")
    String blockTwoEndTime;
    @SerializedName("block_3_start_time")
    String blockThreeStartTime;
    @SerializedName("block_3_end_time")
    String blockThreeEndTime;
    /**
     * Advanced-set block times, mapped to JSON the same way as the standard blocks above and
     * stored independently of them.
     */
    @SerializedName("advanced_block_1_start_time")
    String advancedBlockOneStartTime;
    @SerializedName("advanced_block_1_end_time")
    String advancedBlockOneEndTime;
    @SerializedName("advanced_block_2_start_time")
    String advancedBlockTwoStartTime;
    @SerializedName("advanced_block_2_end_time")
    String advancedBlockTwoEndTime;
    @SerializedName("advanced_block_3_start_time")
    String advancedBlockThreeStartTime;
    @SerializedName("advanced_block_3_end_time")
    String advancedBlockThreeEndTime;
    /**
     * Four discount slots, one per suffix One to Four, each made of a pattern, an amount, a type
     * code and an enabled flag. A slot missing from the JSON keeps a null pattern, zero amount and
     * type, and a false flag.
     */
    String discountRegexOne;
    int discountAmountOne;
    int discountTypeOne;
    boolean discountEnabledOne;
    String discountRegexTwo;
    int discountAmountTwo;
    int discountTypeTwo;
    boolean discountEnabledTwo;
    String discountRegexThree;
    int discountAmountThree;
    int discountTypeThree;
    boolean discountEnabledThree;
    String discountRegexFour;
    int discountAmountFour;
    int discountTypeFour;
    boolean discountEnabledFour;
    /**
     * Income goals held as plain ints. None of them is checked against the others or against the
     * charging values.
     */
    int weekdayIncomeGoal;
    int saturdayIncomeGoal;
    int sundayIncomeGoal;
    int monthIncomeGoal;
    /**
     * Stored as given; no method here relates it to any other field.
     */
    int totalSpaces;
    /**
     * These codes are bare ints with no named constants in this class, so the meaning of each
     * value is fixed by the code that reads them.
     */
    int initialChargeMethod;
    int roundMethod;
    /**
     * Stored as given and never applied here; any use of it belongs to the code that reads it.
     */
    int minutesTolerance;
    /**
     * Null when the record is built without a description.
     */
    String rateDescription;

    /**
     * Sugar ORM needs a no-argument constructor to rebuild rows read from the database, and Gson
     * uses it when present. Fields absent from the source therefore keep Java defaults: for
     * example, JSON with only a branch id yields minuteFraction 0, advancedRateEnabled false and
     * rateDescription null.
     */
    public ChargingRule() {
        super();
    }

    /**
     * Parameters follow the field declaration order exactly. Many neighbours share a type, such as
     * startHour, startMinute, endHour and endMinute, so swapped arguments still compile and are
     * stored in the wrong fields. Passing an id here sets only this class's id field.
     */
    public ChargingRule(Long id, int branchId, int minuteFraction, int costFraction, int initialMinuteFraction,
                        int initialCostFraction, int maximumMinutes, int maximumAmount, int discountRate,
                        int advancedMinuteFraction, int advancedCostFraction, int advancedInitialMinuteFraction,
                        int advancedInitialCostFraction, int advancedMaximumMinutes, int advancedMaximumAmount,
                        String advancedStartTime, String advancedEndTime, int advancedDiscountRate,
                        boolean advancedRateEnabled, int startHour, int startMinute, int endHour, int endMinute,
                        int advancedStartHour, int advancedStartMinute, int advancedEndHour,
                        int advancedEndMinute, String advancedRegex, String blockOneStartTime,
                        String blockOneEndTime, String blockTwoStartTime, String blockTwoEndTime,
                        String blockThreeStartTime, String blockThreeEndTime, String advancedBlockOneStartTime,
                        String advancedBlockOneEndTime, String advancedBlockTwoStartTime,
                        String advancedBlockTwoEndTime, String advancedBlockThreeStartTime,
                        String advancedBlockThreeEndTime, String discountRegexOne, int discountAmountOne,
                        int discountTypeOne, boolean discountEnabledOne, String discountRegexTwo,
                        int discountAmountTwo, int discountTypeTwo, boolean discountEnabledTwo,
                        String discountRegexThree, int discountAmountThree, int discountTypeThree,
                        boolean discountEnabledThree, String discountRegexFour, int discountAmountFour,
                        int discountTypeFour, boolean discountEnabledFour, int weekdayIncomeGoal,
                        int saturdayIncomeGoal, int sundayIncomeGoal, int monthIncomeGoal, int totalSpaces,
                        int initialChargeMethod, int roundMethod, int minutesTolerance, String rateDescription) {
        // Each assignment copies its argument with no check; strings are kept by reference, which
        // is harmless because String is immutable.
        this.id = id;
        this.branchId = branchId;
        this.minuteFraction = minuteFraction;
        this.costFraction = costFraction;
        this.initialMinuteFraction = initialMinuteFraction;
        this.initialCostFraction = initialCostFraction;
        this.maximumMinutes = maximumMinutes;
        this.maximumAmount = maximumAmount;
        this.discountRate = discountRate;
        this.advancedMinuteFraction = advancedMinuteFraction;
        this.advancedCostFraction = advancedCostFraction;
        this.advancedInitialMinuteFraction = advancedInitialMinuteFraction;
        this.advancedInitialCostFraction = advancedInitialCostFraction;
        this.advancedMaximumMinutes = advancedMaximumMinutes;
        this.advancedMaximumAmount = advancedMaximumAmount;
        this.advancedStartTime = advancedStartTime;
        this.advancedEndTime = advancedEndTime;
        this.advancedDiscountRate = advancedDiscountRate;
        this.advancedRateEnabled = advancedRateEnabled;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.advancedStartHour = advancedStartHour;
        this.advancedStartMinute = advancedStartMinute;
        this.advancedEndHour = advancedEndHour;
        this.advancedEndMinute = advancedEndMinute;
        this.advancedRegex = advancedRegex;
        this.blockOneStartTime = blockOneStartTime;
        this.blockOneEndTime = blockOneEndTime;
        this.blockTwoStartTime = blockTwoStartTime;
        this.blockTwoEndTime = blockTwoEndTime;
        this.blockThreeStartTime = blockThreeStartTime;
        this.blockThreeEndTime = blockThreeEndTime;
        this.advancedBlockOneStartTime = advancedBlockOneStartTime;
        this.advancedBlockOneEndTime = advancedBlockOneEndTime;
        this.advancedBlockTwoStartTime = advancedBlockTwoStartTime;
        this.advancedBlockTwoEndTime = advancedBlockTwoEndTime;
        this.advancedBlockThreeStartTime = advancedBlockThreeStartTime;
        this.advancedBlockThreeEndTime = advancedBlockThreeEndTime;
        this.discountRegexOne = discountRegexOne;
        this.discountAmountOne = discountAmountOne;
        this.discountTypeOne = discountTypeOne;;
        this.discountEnabledOne = discountEnabledOne;
        this.discountRegexTwo = discountRegexTwo;
        this.discountAmountTwo = discountAmountTwo;
        this.discountTypeTwo = discountTypeTwo;
        this.discountEnabledTwo = discountEnabledTwo;
        this.discountRegexThree = discountRegexThree;
        this.discountAmountThree = discountAmountThree;
        this.discountTypeThree = discountTypeThree;
        this.discountEnabledThree = discountEnabledThree;
        this.discountRegexFour = discountRegexFour;
        this.discountAmountFour = discountAmountFour;
        this.discountTypeFour = discountTypeFour;
        this.discountEnabledFour = discountEnabledFour;
        this.weekdayIncomeGoal = weekdayIncomeGoal;
        this.saturdayIncomeGoal = saturdayIncomeGoal;
        this.sundayIncomeGoal = sundayIncomeGoal;
        this.monthIncomeGoal = monthIncomeGoal;
        this.totalSpaces = totalSpaces;
        this.initialChargeMethod = initialChargeMethod;
        this.roundMethod = roundMethod;
        this.minutesTolerance = minutesTolerance;
        this.rateDescription = rateDescription;
    }

    /**
     * Returns null until an id is given by the full constructor, by setId or by deserialization.
     */
    @Override
    public Long getId() {
        return id;
    }

    /**
     * Only the in-memory value changes; the stored row reflects it only after the record is saved
     * again.
     */
    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns the stored int as is, 0 when no branch was given.
     */
    public int getBranchId() {
        return branchId;
    }

    /**
     * Like every setter here, this writes only the object's field; the database row changes only
     * when save is called.
     */
    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    /**
     * Returns the standard value. The advanced value comes from getAdvancedMinuteFraction and is
     * never substituted here.
     */
    public int getMinuteFraction() {
        return minuteFraction;
    }

    public void setMinuteFraction(int minuteFraction) {
        this.minuteFraction = minuteFraction;
    }

    public int getCostFraction() {
        return costFraction;
    }

    public void setCostFraction(int costFraction) {
        this.costFraction = costFraction;
    }

    public int getInitialMinuteFraction() {
        return initialMinuteFraction;
    }

    public void setInitialMinuteFraction(int initialMinuteFraction) {
        this.initialMinuteFraction = initialMinuteFraction;
    }

    public int getInitialCostFraction() {
        return initialCostFraction;
    }

    public void setInitialCostFraction(int initialCostFraction) {
        this.initialCostFraction = initialCostFraction;
    }

    /**
     * Returns the stored value; no comparison with other limits is made.
     */
    public int getMaximumMinutes() {
        return maximumMinutes;
    }

    public void setMaximumMinutes(int maximumMinutes) {
        this.maximumMinutes = maximumMinutes;
    }

    public int getMaximumAmount() {
        return maximumAmount;
    }

    public void setMaximumAmount(int maximumAmount) {
        this.maximumAmount = maximumAmount;
    }

    public int getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(int discountRate) {
        this.discountRate = discountRate;
    }

    /**
     * Reads only the advanced field, even when advancedRateEnabled is false.
     */
    public int getAdvancedMinuteFraction() {
        return advancedMinuteFraction;
    }

    public void setAdvancedMinuteFraction(int advancedMinuteFraction) {
        this.advancedMinuteFraction = advancedMinuteFraction;
    }

    public int getAdvancedCostFraction() {
        return advancedCostFraction;
    }

    public void setAdvancedCostFraction(int advancedCostFraction) {
        this.advancedCostFraction = advancedCostFraction;
    }

    public int getAdvancedInitialMinuteFraction() {
        return advancedInitialMinuteFraction;
    }

    public void setAdvancedInitialMinuteFraction(int advancedInitialMinuteFraction) {
        this.advancedInitialMinuteFraction = advancedInitialMinuteFraction;
    }

    public int getAdvancedInitialCostFraction() {
        return advancedInitialCostFraction;
    }

    public void setAdvancedInitialCostFraction(int advancedInitialCostFraction) {
        this.advancedInitialCostFraction = advancedInitialCostFraction;
    }

    public int getAdvancedMaximumMinutes() {
        return advancedMaximumMinutes;
    }

    public void setAdvancedMaximumMinutes(int advancedMaximumMinutes) {
        this.advancedMaximumMinutes = advancedMaximumMinutes;
    }

    public int getAdvancedMaximumAmount() {
        return advancedMaximumAmount;
    }

    public void setAdvancedMaximumAmount(int advancedMaximumAmount) {
        this.advancedMaximumAmount = advancedMaximumAmount;
    }

    /**
     * May return null, and does not rebuild the string from advancedStartHour and
     * advancedStartMinute.
     */
    public String getAdvancedStartTime() {
        return advancedStartTime;
    }

    /**
     * Leaves advancedStartHour and advancedStartMinute untouched, so those ints keep their old
     * values until they are set as well.
     */
    public void setAdvancedStartTime(String advancedStartTime) {
        this.advancedStartTime = advancedStartTime;
    }

    public String getAdvancedEndTime() {
        return advancedEndTime;
    }

    /**
     * Leaves advancedEndHour and advancedEndMinute untouched, so the two forms of the window end
     * can disagree.
     */
    public void setAdvancedEndTime(String advancedEndTime) {
        this.advancedEndTime = advancedEndTime;
    }

    public int getAdvancedDiscountRate() {
        return advancedDiscountRate;
    }

    public void setAdvancedDiscountRate(int advancedDiscountRate) {
        this.advancedDiscountRate = advancedDiscountRate;
    }

    /**
     * Boolean getters use the is prefix, which Java bean conventions expect for boolean
     * properties.
     */
    public boolean isAdvancedRateEnabled() {
        return advancedRateEnabled;
    }

    public void setAdvancedRateEnabled(boolean advancedRateEnabled) {
        this.advancedRateEnabled = advancedRateEnabled;
    }

    /**
     * Returns the raw hour; the standard window's string form does not exist in this class, only
     * these ints.
     */
    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    /**
     * The int form of the advanced start time; it is not parsed from advancedStartTime.
     */
    public int getAdvancedStartHour() {
        return advancedStartHour;
    }

    public void setAdvancedStartHour(int advancedStartHour) {
        this.advancedStartHour = advancedStartHour;
    }

    public int getAdvancedStartMinute() {
        return advancedStartMinute;
    }

    public void setAdvancedStartMinute(int advancedStartMinute) {
        this.advancedStartMinute = advancedStartMinute;
    }

    public int getAdvancedEndHour() {
        return advancedEndHour;
    }

    public void setAdvancedEndHour(int advancedEndHour) {
        this.advancedEndHour = advancedEndHour;
    }

    public int getAdvancedEndMinute() {
        return advancedEndMinute;
    }

    public void setAdvancedEndMinute(int advancedEndMinute) {
        this.advancedEndMinute = advancedEndMinute;
    }

    /**
     * Returns the string as stored, null when none was given.
     */
    public String getAdvancedRegex() {
        return advancedRegex;
    }

    public void setAdvancedRegex(String advancedRegex) {
        this.advancedRegex = advancedRegex;
    }

    /**
     * Returns null when the JSON lacked the block_1_start_time key and no setter supplied a value.
     */
    public String getBlockOneStartTime() {
        return blockOneStartTime;
    }

    public void setBlockOneStartTime(String blockOneStartTime) {
        this.blockOneStartTime = blockOneStartTime;
    }

    public String getBlockOneEndTime() {
        return blockOneEndTime;
    }

    public void setBlockOneEndTime(String blockOneEndTime) {
        this.blockOneEndTime = blockOneEndTime;
    }

    public String getBlockTwoStartTime() {
        return blockTwoStartTime;
    }

    public void setBlockTwoStartTime(String blockTwoStartTime) {
        this.blockTwoStartTime = blockTwoStartTime;
    }

    public String getBlockTwoEndTime() {
        return blockTwoEndTime;
    }

    public void setBlockTwoEndTime(String blockTwoEndTime) {
        this.blockTwoEndTime = blockTwoEndTime;
    }

    public String getBlockThreeStartTime() {
        return blockThreeStartTime;
    }

    public void setBlockThreeStartTime(String blockThreeStartTime) {
        this.blockThreeStartTime = blockThreeStartTime;
    }

    public String getBlockThreeEndTime() {
        return blockThreeEndTime;
    }

    public void setBlockThreeEndTime(String blockThreeEndTime) {
        this.blockThreeEndTime = blockThreeEndTime;
    }

    /**
     * Advanced-set counterpart of block one; it is read and written independently of
     * getBlockOneStartTime.
     */
    public String getAdvancedBlockOneStartTime() {
        return advancedBlockOneStartTime;
    }

    public void setAdvancedBlockOneStartTime(String advancedBlockOneStartTime) {
        this.advancedBlockOneStartTime = advancedBlockOneStartTime;
    }

    public String getAdvancedBlockOneEndTime() {
        return advancedBlockOneEndTime;
    }

    public void setAdvancedBlockOneEndTime(String advancedBlockOneEndTime) {
        this.advancedBlockOneEndTime = advancedBlockOneEndTime;
    }

    public String getAdvancedBlockTwoStartTime() {
        return advancedBlockTwoStartTime;
    }

    public void setAdvancedBlockTwoStartTime(String advancedBlockTwoStartTime) {
        this.advancedBlockTwoStartTime = advancedBlockTwoStartTime;
    }

    public String getAdvancedBlockTwoEndTime() {
        return advancedBlockTwoEndTime;
    }

    public void setAdvancedBlockTwoEndTime(String advancedBlockTwoEndTime) {
        this.advancedBlockTwoEndTime = advancedBlockTwoEndTime;
    }

    public String getAdvancedBlockThreeStartTime() {
        return advancedBlockThreeStartTime;
    }

    public void setAdvancedBlockThreeStartTime(String advancedBlockThreeStartTime) {
        this.advancedBlockThreeStartTime = advancedBlockThreeStartTime;
    }

    public String getAdvancedBlockThreeEndTime() {
        return advancedBlockThreeEndTime;
    }

    public void setAdvancedBlockThreeEndTime(String advancedBlockThreeEndTime) {
        this.advancedBlockThreeEndTime = advancedBlockThreeEndTime;
    }

    /**
     * Slot one's pattern; the four slots are stored independently, and nothing here orders or
     * merges them.
     */
    public String getDiscountRegexOne() {
        return discountRegexOne;
    }

    public void setDiscountRegexOne(String discountRegexOne) {
        this.discountRegexOne = discountRegexOne;
    }

    /**
     * Returns the stored amount whatever discountTypeOne holds; any link between amount and type
     * belongs to callers.
     */
    public int getDiscountAmountOne() {
        return discountAmountOne;
    }

    public void setDiscountAmountOne(int discountAmountOne) {
        this.discountAmountOne = discountAmountOne;
    }

    public int getDiscountTypeOne() {
        return discountTypeOne;
    }

    public void setDiscountTypeOne(int discountTypeOne) {
        this.discountTypeOne = discountTypeOne;
    }

    /**
     * Returns false unless a value was set; that is also the state of every slot built by the
     * no-argument constructor.
     */
    public boolean isDiscountEnabledOne() {
        return discountEnabledOne;
    }

    public void setDiscountEnabledOne(boolean discountEnabledOne) {
        this.discountEnabledOne = discountEnabledOne;
    }

    public String getDiscountRegexTwo() {
        return discountRegexTwo;
    }

    public void setDiscountRegexTwo(String discountRegexTwo) {
        this.discountRegexTwo = discountRegexTwo;
    }

    public int getDiscountAmountTwo() {
        return discountAmountTwo;
    }

    public void setDiscountAmountTwo(int discountAmountTwo) {
        this.discountAmountTwo = discountAmountTwo;
    }

    public int getDiscountTypeTwo() {
        return discountTypeTwo;
    }

    public void setDiscountTypeTwo(int discountTypeTwo) {
        this.discountTypeTwo = discountTypeTwo;
    }

    public boolean isDiscountEnabledTwo() {
        return discountEnabledTwo;
    }

    public void setDiscountEnabledTwo(boolean discountEnabledTwo) {
        this.discountEnabledTwo = discountEnabledTwo;
    }

    /**
     * Slot three's pattern, stored under its own column like the other slots.
     */
    public String getDiscountRegexThree() {
        return discountRegexThree;
    }

    public void setDiscountRegexThree(String discountRegexThree) {
        this.discountRegexThree = discountRegexThree;
    }

    public int getDiscountAmountThree() {
        return discountAmountThree;
    }

    public void setDiscountAmountThree(int discountAmountThree) {
        this.discountAmountThree = discountAmountThree;
    }

    public int getDiscountTypeThree() {
        return discountTypeThree;
    }

    public void setDiscountTypeThree(int discountTypeThree) {
        this.discountTypeThree = discountTypeThree;
    }

    public boolean isDiscountEnabledThree() {
        return discountEnabledThree;
    }

    public void setDiscountEnabledThree(boolean discountEnabledThree) {
        this.discountEnabledThree = discountEnabledThree;
    }

    /**
     * Slot four's pattern, null when none was given.
     */
    public String getDiscountRegexFour() {
        return discountRegexFour;
    }

    public void setDiscountRegexFour(String discountRegexFour) {
        this.discountRegexFour = discountRegexFour;
    }

    public int getDiscountAmountFour() {
        return discountAmountFour;
    }

    public void setDiscountAmountFour(int discountAmountFour) {
        this.discountAmountFour = discountAmountFour;
    }

    public int getDiscountTypeFour() {
        return discountTypeFour;
    }

    public void setDiscountTypeFour(int discountTypeFour) {
        this.discountTypeFour = discountTypeFour;
    }

    public boolean isDiscountEnabledFour() {
        return discountEnabledFour;
    }

    public void setDiscountEnabledFour(boolean discountEnabledFour) {
        this.discountEnabledFour = discountEnabledFour;
    }

    /**
     * Returns the stored goal as is; no total across days or the month is computed here.
     */
    public int getWeekdayIncomeGoal() {
        return weekdayIncomeGoal;
    }

    public void setWeekdayIncomeGoal(int weekdayIncomeGoal) {
        this.weekdayIncomeGoal = weekdayIncomeGoal;
    }

    public int getSaturdayIncomeGoal() {
        return saturdayIncomeGoal;
    }

    public void setSaturdayIncomeGoal(int saturdayIncomeGoal) {
        this.saturdayIncomeGoal = saturdayIncomeGoal;
    }

    public int getSundayIncomeGoal() {
        return sundayIncomeGoal;
    }

    public void setSundayIncomeGoal(int sundayIncomeGoal) {
        this.sundayIncomeGoal = sundayIncomeGoal;
    }

    /**
     * Stored separately from the daily goals and never derived from them.
     */
    public int getMonthIncomeGoal() {
        return monthIncomeGoal;
    }

    public void setMonthIncomeGoal(int monthIncomeGoal) {
        this.monthIncomeGoal = monthIncomeGoal;
    }

    /**
     * Returns the stored count, 0 if never set.
     */
    public int getTotalSpaces() {
        return totalSpaces;
    }

    public void setTotalSpaces(int totalSpaces) {
        this.totalSpaces = totalSpaces;
    }

    /**
     * Returns the raw code; this class does not interpret it.
     */
    public int getInitialChargeMethod() {
        return initialChargeMethod;
    }

    public void setInitialChargeMethod(int initialChargeMethod) {
        this.initialChargeMethod = initialChargeMethod;
    }

    /**
     * Returns the raw code; this class does not interpret it.
     */
    public int getRoundMethod() {
        return roundMethod;
    }

    public void setRoundMethod(int roundMethod) {
        this.roundMethod = roundMethod;
    }

    public int getMinutesTolerance() {
        return minutesTolerance;
    }

    /**
     * Accepts any int, including negative values.
     */
    public void setMinutesTolerance(int minutesTolerance) {
        this.minutesTolerance = minutesTolerance;
    }

    public String getRateDescription() {
        return rateDescription;
    }

    /**
     * Accepts null, which replaces any earlier description.
     */
    public void setRateDescription(String rateDescription) {
        this.rateDescription = rateDescription;
    }
}
