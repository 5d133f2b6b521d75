/*
 * Bundles in one object the login session values, company and operator details, the terminal and
 * its branch, two rate sets (a regular one and an advanced one, each with an availability window,
 * initial fraction and additional-minute pricing and a minute maximum), per-day schedules,
 * advertisement content and flags such as offline, forcePrint and appPayment. It is a plain
 * object, not a SugarRecord, so it has no persistence of its own and lives only as long as
 * whatever holds it. Values arrive either through the long positional constructor or through
 * setters on an empty instance, and nothing here validates or derives any of them.
 */
package cl.galvitec.parkingapp.models;

/**
 * Unlike ExitVehicle it does not extend SugarRecord; getId and setId are ordinary accessors over
 * an int id, so an unset id reads as 0.
 */
public class GlobalDetail {
    int id;
    /**
     * All thirteen names on this line are Strings, including loginDate and loginTime, which are
     * kept as text and never parsed here.
     */
    String singleAccessToken, company, companyLineOfBusiness, companyRut, companyAddress, companyCommune, companyRegion, companyCountry, firstName, lastName, location, loginDate,  loginTime;
    int loginSessionId;
    String name, terminal;
    /**
     * Numeric id kept alongside the terminal String; the two are set independently and nothing
     * keeps them matching.
     */
    int terminalId;
    /**
     * Rate costs are held as Strings while their minute counts are ints, so any code that prices a
     * stay has to parse the cost text itself.
     */
    String availabilityStartTime, availabilityEndTime, rateInitialFractionCost;
    int rateInitialFractionMinutes;
    String rateAdditionalMinutesCost;
    /**
     * Minute counts for the regular rate; 0 when unset, and nothing here rejects 0 or negative
     * values.
     */
    int rateAdditionalMinutes, rateMaximumMinutes;
    /**
     * The advanced rate repeats the regular rate's shape field for field, with its own
     * availability window; the two sets share no values.
     */
    String advancedAvailabilityStartTime, advancedAvailabilityEndTime, advancedRateInitialFractionCost;
    int advancedRateInitialFractionMinutes;
    String advancedRateAdditionalMinutesCost;
    int advancedRateAdditionalMinutes,advancedRateMaximumMinutes;
    /**
     * One schedule String per day group; their text format is whatever the caller stores.
     */
    String weekdaySchedule, saturdaySchedule, sundaySchedule;
    /**
     * Holds the Branch reference passed in, not a copy, so changes made to that object are visible
     * through getBranch.
     */
    Branch branch;
    /**
     * Flag kept apart from the advertisement fields that follow; those can be non-null while this
     * is false, since nothing couples them.
     */
    boolean hasAdvertisement;
    String advertisementName, advertisementTypeName, advertisementContent;
    int advertisementType;
    /**
     * Stored flag only; no code in this class reads it or changes it on its own.
     */
    boolean offline;

    /**
     * String stored as given; no method here reads or interprets it.
     */
    String resSii;

    //sino imprime , obliga la impresion
    boolean forcePrint;

    /**
     * Flag held beside forcePrint; like the other booleans it starts false with the empty
     * constructor.
     */
    boolean appPayment;
    /**
     * A single String, not a list, so any several values must be encoded and split by the caller.
     */
    String licensePlateTypes;
    /**
     * Address text stored as given; not parsed or checked here.
     */
    String lprIpAddress;

    /**
     * Empty constructor leaves every String and the branch null, every int 0 and every boolean
     * false; callers filling it through setters must cover each field they later read.
     */
    public GlobalDetail() {
    }

    /**
     * Parameter order differs from field declaration order: hasAdvertisement comes right after
     * advancedRateMaximumMinutes and before the three schedules and branch, while the fields list
     * it after branch. With long runs of String and int parameters, a misplaced argument compiles
     * and silently fills the wrong field.
     */
    public GlobalDetail(int id, String singleAccessToken, String company, String companyLineOfBusiness, String companyRut, String companyAddress, String companyCommune, String companyRegion, String companyCountry, String firstName, String lastName, String location, String loginDate, String loginTime, int loginSessionId, String name, String terminal, int terminalId, String availabilityStartTime, String availabilityEndTime, String rateInitialFractionCost, int rateInitialFractionMinutes, String rateAdditionalMinutesCost, int rateAdditionalMinutes, int rateMaximumMinutes, String advancedAvailabilityStartTime, String advancedAvailabilityEndTime, String advancedRateInitialFractionCost, int advancedRateInitialFractionMinutes, String advancedRateAdditionalMinutesCost, int advancedRateAdditionalMinutes, int advancedRateMaximumMinutes, boolean hasAdvertisement, String weekdaySchedule, String saturdaySchedule, String sundaySchedule, Branch branch, String advertisementName, String advertisementTypeName, String advertisementContent, int advertisementType, boolean offline, String resSii, boolean forcePrint, boolean appPayment, String licensePlateTypes, String lprIpAddress) {
        this.id = id;
        this.singleAccessToken = singleAccessToken;
        this.company = company;
        this.companyLineOfBusiness = companyLineOfBusiness;
        this.companyRut = companyRut;
        this.companyAddress = companyAddress;
        this.companyCommune = companyCommune;
        this.companyRegion = companyRegion;
        this.companyCountry = companyCountry;
        this.firstName = firstName;
        this.lastName = lastName;
        this.location = location;
        this.loginDate = loginDate;
        this.loginTime = loginTime;
        this.loginSessionId = loginSessionId;
        this.name = name;
        this.terminal = terminal;
        this.terminalId = terminalId;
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
        this.weekdaySchedule = weekdaySchedule;
        this.saturdaySchedule = saturdaySchedule;
        this.sundaySchedule = sundaySchedule;
        this.branch = branch;
        this.hasAdvertisement = hasAdvertisement;
        this.advertisementName = advertisementName;
        this.advertisementTypeName = advertisementTypeName;
        this.advertisementContent = advertisementContent;
        this.advertisementType = advertisementType;
        this.offline = offline;
        this.resSii = resSii;
        this.forcePrint = forcePrint;
        this.appPayment = appPayment;
        this.licensePlateTypes = licensePlateTypes;
        this.lprIpAddress = lprIpAddress;
    }

    /**
     * Plain int accessor, not an override; there is no superclass id to keep in step with.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSingleAccessToken() {
        return singleAccessToken;
    }

    /**
     * Token stored exactly as given; there is no expiry or check in this class.
     */
    public void setSingleAccessToken(String singleAccessToken) {
        this.singleAccessToken = singleAccessToken;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompanyLineOfBusiness() {
        return companyLineOfBusiness;
    }

    public void setCompanyLineOfBusiness(String companyLineOfBusiness) {
        this.companyLineOfBusiness = companyLineOfBusiness;
    }

    public String getCompanyRut() {
        return companyRut;
    }

    public void setCompanyRut(String companyRut) {
        this.companyRut = companyRut;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public String getCompanyCommune() {
        return companyCommune;
    }

    public void setCompanyCommune(String companyCommune) {
        this.companyCommune = companyCommune;
    }

    public String getCompanyRegion() {
        return companyRegion;
    }

    public void setCompanyRegion(String companyRegion) {
        this.companyRegion = companyRegion;
    }

    public String getCompanyCountry() {
        return companyCountry;
    }

    public void setCompanyCountry(String companyCountry) {
        this.companyCountry = companyCountry;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLoginDate() {
        return loginDate;
    }

    public void setLoginDate(String loginDate) {
        this.loginDate = loginDate;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public int getLoginSessionId() {
        return loginSessionId;
    }

    public void setLoginSessionId(int loginSessionId) {
        this.loginSessionId = loginSessionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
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

    /**
     * Returns the regular rate's maximum; the advanced rate keeps its own in
     * advancedRateMaximumMinutes.
     */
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

    /**
     * Returns the stored reference itself, so a caller that modifies the returned Branch changes
     * it for every holder of this object.
     */
    public Branch getBranch() {
        return branch;
    }

    public void setBranch(Branch branch) {
        this.branch = branch;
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

    public int getAdvertisementType() {
        return advertisementType;
    }

    public void setAdvertisementType(int advertisementType) {
        this.advertisementType = advertisementType;
    }

    public String getAdvertisementContent() {
        return advertisementContent;
    }

    public void setAdvertisementContent(String advertisementContent) {
        this.advertisementContent = advertisementContent;
    }

    public int getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(int terminalId) {
        this.terminalId = terminalId;
    }

    /**
     * Reports only the stored flag; nothing here tests connectivity.
     */
    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public String getResSii() {
        return resSii;
    }

    public void setResSii(String resSii) {
        this.resSii = resSii;
    }

    /**
     * Returns the flag as set; the class itself does not act on it.
     */
    public boolean isForcePrint() {
        return forcePrint;
    }

    public void setForcePrint(boolean forcePrint) {
        this.forcePrint = forcePrint;
    }

    public boolean isAppPayment() {
        return appPayment;
    }

    public void setAppPayment(boolean appPayment) {
        this.appPayment = appPayment;
    }

    public String getLicensePlateTypes() {
        return licensePlateTypes;
    }

    public void setLicensePlateTypes(String licensePlateTypes) {
        this.licensePlateTypes = licensePlateTypes;
    }

    /**
     * Returns the stored text unchanged; null when never set.
     */
    public String getLprIpAddress() {
        return lprIpAddress;
    }

    public void setLprIpAddress(String lprIpAddress) {
        this.lprIpAddress = lprIpAddress;
    }

}
