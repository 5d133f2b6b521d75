/*
 * Holds one branch's settings as a plain mutable record that Gson can fill from JSON and write
 * back out. Every value sits in its own field, and each accessor only reads or writes that one
 * field, with no checks, conversion or derived values. The fields fall into groups: opening times,
 * a base rate set and an advanced copy of it, three time blocks for each set, four discount slots,
 * income goals, entry and exit device settings, business details and feature flags. Nothing ties
 * the groups together, and no call order is needed.
 */
package cl.galvitec.parkingapp.models;

import com.google.gson.annotations.SerializedName;

/**
 * Has only the implicit no-argument constructor. A reflective reader such as Gson therefore builds
 * an instance through it, and the field initializers run. Any key missing from the JSON leaves its
 * field at the Java default: 0, false or null, or the empty string for reportKey. No equals,
 * hashCode or toString is overridden, so two instances compare by identity.
 */
public class Branch {

	/**
	 * Unlike every other field, id has package access instead of private. Classes in
	 * cl.galvitec.parkingapp.models can read and write it without going through getId and setId.
	 */
	int id;
	private String name;
	/**
	 * startTime and endTime are kept as strings, while startHour, startMinute, endHour and
	 * endMinute below are separate ints. No code here parses one form into the other. Setting only
	 * the string leaves the int fields unchanged, and the reverse is also true.
	 */
	private String startTime;
	private String endTime;
	private boolean active;
	private String address;
	private int transactionsCount;
	private boolean whitelistEnabled;
	private int advertisementId;
	/**
	 * costFraction through discountRate make up the base rate set. The advanced fields that follow
	 * repeat the same names with an advanced prefix, and add advancedStartTime, advancedEndTime,
	 * advancedRateEnabled and advancedRegex. All of them are plain ints or strings with no range
	 * checks, so zero or negative amounts pass through untouched.
	 */
	private int costFraction;
	private int minuteFraction;
	private int initialCostFraction;
	private int initialMinuteFraction;
	private int maximumMinutes;
	private int maximumAmount;
	private int discountRate;
	private int advancedCostFraction;
	private int advancedMinuteFraction;
	private int advancedInitialCostFraction;
	private int advancedInitialMinuteFraction;
	private int advancedMaximumMinutes;
	private int advancedMaximumAmount;
	private String advancedStartTime;
	private String advancedEndTime;
	private int advancedDiscountRate;
	/**
	 * advancedRateEnabled is a plain flag. Nothing in this class stops the advanced values from
	 * being read or changed while it is false.
	 */
	private boolean advancedRateEnabled;
	/**
	 * Stored as a String and never compiled here. An invalid pattern is kept as is and only fails
	 * where some caller compiles it.
	 */
	private String advancedRegex;
	/**
	 * Hour and minute parts for the base and advanced periods. No accessor limits hours to 0
	 * through 23 or minutes to 0 through 59, so any int is stored.
	 */
	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;
	private int advancedStartHour;
	private int advancedStartMinute;
	private int advancedEndHour;
	private int advancedEndMinute;

	@SerializedName("block_1_start_time")
	private String blockOneStartTime;
	@SerializedName("block_1_end_time")
	private String blockOneEndTime;
	@SerializedName("block_2_start_time")
	private String blockTwoStartTime;
	@SerializedName("block_2_end_time")
	private String blockTwoEndTime;
	@SerializedName("block_3_start_time")
	private String blockThreeStartTime;
	@SerializedName("block_3_end_time")
	private String blockThreeEndTime;

	/**
	 * The advanced blocks use the same key pattern with an advanced_ prefix. Each block's start
	 * and end are separate strings, so a block with only one end set is stored exactly as
	 * received.
	 */
	@SerializedName("advanced_block_1_start_time")
	private String advancedBlockOneStartTime;
	@SerializedName("advanced_block_1_end_time")
	private String advancedBlockOneEndTime;
	@SerializedName("advanced_block_2_start_time")
	private String advancedBlockTwoStartTime;
	@SerializedName("advanced_block_2_end_time")
	private String advancedBlockTwoEndTime;
	@SerializedName("advanced_block_3_start_time")
	private String advancedBlockThreeStartTime;
	@SerializedName("advanced_block_3_end_time")
	private String advancedBlockThreeEndTime;

	/**
	 * Four discount slots, each made of a regex string, an int amount, an int type and an enabled
	 * flag. They are separate fields rather than an array, so a fifth slot would need new fields,
	 * new accessors and new JSON keys. The type codes are not interpreted anywhere in this class.
	 */
	private String discountRegexOne;
	private int discountAmountOne;
	private int discountTypeOne;
	private boolean discountEnabledOne;
	private String discountRegexTwo;
	private int discountAmountTwo;
	private int discountTypeTwo;
	private boolean discountEnabledTwo;
	private String discountRegexThree;
	private int discountAmountThree;
	private int discountTypeThree;
	private boolean discountEnabledThree;
	private String discountRegexFour;
	private int discountAmountFour;
	private int discountTypeFour;
	private boolean discountEnabledFour;

	/**
	 * Four income goals held as int. Nothing checks that they are non-negative or that the month
	 * goal relates to the daily ones.
	 */
	private int weekdayIncomeGoal;
	private int saturdayIncomeGoal;
	private int sundayIncomeGoal;
	private int monthIncomeGoal;
	private int totalSpaces;
	/**
	 * initialChargeMethod and roundMethod are bare int codes. This class defines no constants or
	 * checks for them, so any int value is stored.
	 */
	private int initialChargeMethod;
	private int roundMethod;
	private int minutesTolerance;
	private String rateDescription;
	private String freeMinutesDescription;
	/**
	 * The entry and exit device settings mirror each other field for field: a MAC string, a
	 * password string, delay and hold as float, and BLE characteristic and service strings. No
	 * format check is made on any of them.
	 */
	private String entryReleeMac;
	private String entryReleePassword;
	private float entryDelay;
	private float entryHold;
	private String entryBleCharacteristic;
	private String entryBleService;
	private String exitReleeMac;
	private String exitReleePassword;
	private float exitDelay;
	private float exitHold;
	private String exitBleCharacteristic;
	private String exitBleService;

	/**
	 * entryReleeData and exitReleeData are set independently of the matching MAC and password
	 * fields. A true flag does not guarantee that those strings are non-null.
	 */
	private boolean entryReleeData;
	private boolean exitReleeData;

	/**
	 * motorcycle is exposed through two getters, isMotorcycleAvailable and isMotorcycle, which
	 * return this same field. setMotorcycle changes what both of them report.
	 */
	private boolean motorcycle;
	private int maxParkingSize;

	private String businessAddress;
	private String businessCommune;
	private String businessRegion;

	private int currentDateId;
	private int companyId;

	/**
	 * Starts as the empty string, so getReportKey returns a non-null value when the source omits
	 * this key. setReportKey(null) still stores null, because the setter does not check its
	 * argument.
	 */
	private String reportKey = "";

	/**
	 * The two barrier flags and the two visibility flags below have getters but no setters. After
	 * construction they keep whatever a reflective reader such as Gson wrote into them, or false
	 * if the key was absent.
	 */
	private boolean hasEntryBarrier;
	private boolean hasExitBarrier;

	/**
	 * Each visibility flag is independent of hasEntryBarrier and hasExitBarrier. Nothing here
	 * forces a barrier marked visible to also be marked present.
	 */
	private boolean entryBarrierVisibleToOp;
	private boolean exitBarrierVisibleToOp;

	/**
	 * These four flags are read through has-prefixed methods rather than is or get. Gson works on
	 * the fields, not the methods, so the JSON keys stay the field names. That includes
	 * entryPayment and fixPrice, which have no has prefix.
	 */
	private boolean hasFastEntry;
	private boolean entryPayment;
	private boolean hasParkingSpots;
	private boolean fixPrice;

	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public int getCurrentDateId() {
		return currentDateId;
	}

	public void setCurrentDateId(int currentDateId) {
		this.currentDateId = currentDateId;
	}

	public boolean isActive() {
		return active;
	}


	public void setActive(boolean active) {
		this.active = active;
	}


	public int getTransactionsCount() {
		return transactionsCount;
	}


	public void setTransactionsCount(int transactionsCount) {
		this.transactionsCount = transactionsCount;
	}

	public String getBusinessAddress() {
		return businessAddress;
	}

	public void setBusinessAddress(String businessAddress) {
		this.businessAddress = businessAddress;
	}

	public String getBusinessCommune() {
		return businessCommune;
	}

	public void setBusinessCommune(String businessCommune) {
		this.businessCommune = businessCommune;
	}

	public String getBusinessRegion() {
		return businessRegion;
	}

	public void setBusinessRegion(String businessRegion) {
		this.businessRegion = businessRegion;
	}

	public int getAdvertisementId() {
		return advertisementId;
	}

	public void setAdvertisementId(int advertisementId) {
		this.advertisementId = advertisementId;
	}

	public boolean isWhitelistEnabled() {
		return whitelistEnabled;
	}

	public void setWhitelistEnabled(boolean whitelistEnabled) {
		this.whitelistEnabled = whitelistEnabled;
	}

	/**
	 * Declared among the accessors rather than with the other fields. Its position does not affect
	 * Java or whether Gson maps it, and it starts at 0 like the other ints.
	 */
	private int liberatedVehiclesCount;

	public int getLiberatedVehiclesCount() {
		return liberatedVehiclesCount;
	}

	public void setLiberatedVehiclesCount(int liberatedVehiclesCount) {
		this.liberatedVehiclesCount = liberatedVehiclesCount;
	}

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

	/**
	 * Returns the raw string as stored, with no format enforced. Callers that parse it must handle
	 * null and unexpected text, and it is not kept in step with startHour or startMinute.
	 */
	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * Returns the pattern text uncompiled. Null is returned when the key was absent, since String
	 * fields default to null.
	 */
	public String getAdvancedRegex() {
		return advancedRegex;
	}

	public void setAdvancedRegex(String advancedRegex) {
		this.advancedRegex = advancedRegex;
	}

	public int getDiscountRate() {
		return discountRate;
	}

	public void setDiscountRate(int discountRate) {
		this.discountRate = discountRate;
	}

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

	public String getAdvancedStartTime() {
		return advancedStartTime;
	}

	public void setAdvancedStartTime(String advancedStartTime) {
		this.advancedStartTime = advancedStartTime;
	}

	public String getAdvancedEndTime() {
		return advancedEndTime;
	}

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
	 * Only reports the flag. The advanced getters return their values whether it is true or false.
	 */
	public boolean isAdvancedRateEnabled() {
		return advancedRateEnabled;
	}

	public void setAdvancedRateEnabled(boolean advancedRateEnabled) {
		this.advancedRateEnabled = advancedRateEnabled;
	}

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
	 * Returns null when the JSON omitted block_1_start_time, because nothing initialises the block
	 * fields. The same holds for every block getter that follows.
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
	 * Returns null when the slot's regex key was absent. Each slot getter reads only its own
	 * field, so slots never fall back to one another.
	 */
	public String getDiscountRegexOne() {
		return discountRegexOne;
	}

	public void setDiscountRegexOne(String discountRegexOne) {
		this.discountRegexOne = discountRegexOne;
	}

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
	 * Stored independently of discountRegexOne and discountAmountOne. An enabled slot may still
	 * carry a null regex or a zero amount.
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

	public int getMonthIncomeGoal() {
		return monthIncomeGoal;
	}

	public void setMonthIncomeGoal(int monthIncomeGoal) {
		this.monthIncomeGoal = monthIncomeGoal;
	}

	public int getTotalSpaces() {
		return totalSpaces;
	}

	public void setTotalSpaces(int totalSpaces) {
		this.totalSpaces = totalSpaces;
	}

	public int getInitialChargeMethod() {
		return initialChargeMethod;
	}

	public void setInitialChargeMethod(int initialChargeMethod) {
		this.initialChargeMethod = initialChargeMethod;
	}

	public int getRoundMethod() {
		return roundMethod;
	}

	public void setRoundMethod(int roundMethod) {
		this.roundMethod = roundMethod;
	}

	public int getMinutesTolerance() {
		return minutesTolerance;
	}

	public void setMinutesTolerance(int minutesTolerance) {
		this.minutesTolerance = minutesTolerance;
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

	public String getEntryReleeMac() {
		return entryReleeMac;
	}

	public void setEntryReleeMac(String entryReleeMac) {
		this.entryReleeMac = entryReleeMac;
	}

	public String getEntryReleePassword() {
		return entryReleePassword;
	}

	public void setEntryReleePassword(String entryReleePassword) {
		this.entryReleePassword = entryReleePassword;
	}

	/**
	 * Held as float, so a JSON value such as 1.5 keeps its fraction and an integer such as 2 is
	 * read as 2.0f. The unit is not defined in this class.
	 */
	public float getEntryDelay() {
		return entryDelay;
	}

	public void setEntryDelay(float entryDelay) {
		this.entryDelay = entryDelay;
	}

	public float getEntryHold() {
		return entryHold;
	}

	public void setEntryHold(float entryHold) {
		this.entryHold = entryHold;
	}

	public String getEntryBleCharacteristic() {
		return entryBleCharacteristic;
	}

	public void setEntryBleCharacteristic(String entryBleCharacteristic) {
		this.entryBleCharacteristic = entryBleCharacteristic;
	}

	public String getEntryBleService() {
		return entryBleService;
	}

	public void setEntryBleService(String entryBleService) {
		this.entryBleService = entryBleService;
	}

	public String getExitReleeMac() {
		return exitReleeMac;
	}

	public void setExitReleeMac(String exitReleeMac) {
		this.exitReleeMac = exitReleeMac;
	}

	public String getExitReleePassword() {
		return exitReleePassword;
	}

	public void setExitReleePassword(String exitReleePassword) {
		this.exitReleePassword = exitReleePassword;
	}

	public float getExitDelay() {
		return exitDelay;
	}

	public void setExitDelay(float exitDelay) {
		this.exitDelay = exitDelay;
	}

	public float getExitHold() {
		return exitHold;
	}

	public void setExitHold(float exitHold) {
		this.exitHold = exitHold;
	}

	public String getExitBleCharacteristic() {
		return exitBleCharacteristic;
	}

	public void setExitBleCharacteristic(String exitBleCharacteristic) {
		this.exitBleCharacteristic = exitBleCharacteristic;
	}

	public String getExitBleService() {
		return exitBleService;
	}

	public void setExitBleService(String exitBleService) {
		this.exitBleService = exitBleService;
	}

	public boolean isEntryReleeData() {
		return entryReleeData;
	}

	public void setEntryReleeData(boolean entryReleeData) {
		this.entryReleeData = entryReleeData;
	}

	/**
	 * Mirrors isEntryReleeData for the exit side. Each flag reads only its own field, so entry and
	 * exit can disagree.
	 */
	public boolean isExitReleeData() {
		return exitReleeData;
	}

	public void setExitReleeData(boolean exitReleeData) {
		this.exitReleeData = exitReleeData;
	}

	/**
	 * Returns the same field as isMotorcycle further down. Both getters always give equal results
	 * for one instance.
	 */
	public boolean isMotorcycleAvailable() {
		return motorcycle;
	}

	public void setMotorcycle(boolean motorcycle) {
		this.motorcycle = motorcycle;
	}

	/**
	 * Stored with no link to totalSpaces; neither value is checked against the other.
	 */
	public int getMaxParkingSize() {
		return maxParkingSize;
	}

	public void setMaxParkingSize(int maxParkingSize) {
		this.maxParkingSize = maxParkingSize;
	}

	public boolean isMotorcycle() {
		return motorcycle;
	}

	/**
	 * Returns the empty string, not null, unless a null was set or written by deserialization.
	 */
	public String getReportKey() {
		return reportKey;
	}

	public void setReportKey(String reportKey) {
		this.reportKey = reportKey;
	}

	/**
	 * Read-only accessor. The value comes only from deserialization or the default of false, since
	 * no setHasEntryBarrier exists.
	 */
	public boolean hasEntryBarrier() {
		return hasEntryBarrier;
	}

	public boolean hasExitBarrier() {
		return hasExitBarrier;
	}

	public boolean isEntryBarrierVisibleToOp() {
		return entryBarrierVisibleToOp;
	}

	public boolean isExitBarrierVisibleToOp() {
		return exitBarrierVisibleToOp;
	}

	public boolean hasFastEntry() {
		return hasFastEntry;
	}

	/**
	 * This setter keeps the has prefix of its field, while setEntryPayment and setFixPrice match
	 * their own field names. All three simply assign the value.
	 */
	public void setHasFastEntry(boolean hasFastEntry) {
		this.hasFastEntry = hasFastEntry;
	}

	/**
	 * Returns the entryPayment field under a has-prefixed name. The JSON key is still
	 * entryPayment.
	 */
	public boolean hasEntryPayment() {
		return entryPayment;
	}

	public void setEntryPayment(boolean entryPayment) {
		this.entryPayment = entryPayment;
	}

	/**
	 * hasParkingSpots is stored separately from totalSpaces and maxParkingSize. A false flag does
	 * not reset those counts.
	 */
	public boolean hasParkingSpots() {
		return hasParkingSpots;
	}

	public void setHasParkingSpots(boolean hasParkingSpots) {
		this.hasParkingSpots = hasParkingSpots;
	}

	/**
	 * Returns the fixPrice field; the method name adds a has prefix that the field and its JSON
	 * key lack.
	 */
	public boolean hasFixPrice() {
		return fixPrice;
	}

	/**
	 * Assigns without touching any rate field. A fixed-price flag leaves costFraction and the
	 * other rate values as they were.
	 */
	public void setFixPrice(boolean fixPrice) {
		this.fixPrice = fixPrice;
	}
}
