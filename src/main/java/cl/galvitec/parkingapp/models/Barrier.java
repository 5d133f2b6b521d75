/*
 * Settings come in two groups of nine, one for the entry barrier and one for the exit barrier,
 * with the same names, types and order apart from the prefix, so a setting added to one side needs
 * a matching field, getter and setter on the other. The accessors only store and return values:
 * nothing here checks a MAC or password format, or that delay and hold are non-negative, so any
 * checks fall to the code that reads them.
 */
package cl.galvitec.parkingapp.models;

/**
 * Entry and exit barrier settings of the branch: whether each barrier is active and shown to the
 * operator, and the BLE relay (MAC, password, service, characteristic, delay and hold) that opens
 * it. A plain object: LoginActivity fills it from the branch and UserPreferenceUtility keeps it in
 * the preferences, so it is never stored as a Sugar table.
 */
public class Barrier {

    /**
     * Entry group. Until a setter runs, each field holds its Java default: the flags false, the
     * strings null and the floats 0.0f, so a freshly built Barrier reports the entry barrier as
     * inactive and hidden.
     */
    private boolean entryActive;
    private boolean entryVisible;
    private String entryReleeMac;
    private String entryReleePassword;
    private String entryBleService;
    private String entryBleCharacteristic;
    /**
     * Delay and hold are plain floats with no unit or range enforced here; a value that was never
     * set reads back as 0.0f.
     */
    private float entryDelay;
    private float entryHold;
    private boolean entryReleeData;

    /**
     * Exit group, field for field the same as the entry group and with the same defaults, so the
     * two barriers are configured independently and setting one side never changes the other.
     */
    private boolean exitActive;
    private boolean exitVisible;
    private String exitReleeMac;
    private String exitReleePassword;
    private String exitBleService;
    private String exitBleCharacteristic;
    private float exitDelay;
    private float exitHold;
    private boolean exitReleeData;

    /**
     * The constructor leaves every field at its default; values are set through the setters below.
     */
    public Barrier() {}

    /**
     * Boolean settings use the is prefix and the rest use get; each getter returns the stored
     * field unchanged, with no fallback when it was never set.
     */
    public boolean isEntryActive() {
        return entryActive;
    }

    public void setEntryActive(boolean entryActive) {
        this.entryActive = entryActive;
    }

    public boolean isEntryVisible() {
        return entryVisible;
    }

    public void setEntryVisible(boolean entryVisible) {
        this.entryVisible = entryVisible;
    }

    /**
     * Returns null when the MAC was never set, so code that reads it cannot assume a value.
     */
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

    public String getEntryBleService() {
        return entryBleService;
    }

    public void setEntryBleService(String entryBleService) {
        this.entryBleService = entryBleService;
    }

    public String getEntryBleCharacteristic() {
        return entryBleCharacteristic;
    }

    public void setEntryBleCharacteristic(String entryBleCharacteristic) {
        this.entryBleCharacteristic = entryBleCharacteristic;
    }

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

    public boolean isEntryReleeData() {
        return entryReleeData;
    }

    public void setEntryReleeData(boolean entryReleeData) {
        this.entryReleeData = entryReleeData;
    }

    /**
     * The exit accessors match the entry accessors one for one; changing the type of a field on
     * one side means changing its twin and both accessors on the other side as well.
     */
    public boolean isExitActive() {
        return exitActive;
    }

    public void setExitActive(boolean exitActive) {
        this.exitActive = exitActive;
    }

    public boolean isExitVisible() {
        return exitVisible;
    }

    public void setExitVisible(boolean exitVisible) {
        this.exitVisible = exitVisible;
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

    public String getExitBleService() {
        return exitBleService;
    }

    public void setExitBleService(String exitBleService) {
        this.exitBleService = exitBleService;
    }

    public String getExitBleCharacteristic() {
        return exitBleCharacteristic;
    }

    public void setExitBleCharacteristic(String exitBleCharacteristic) {
        this.exitBleCharacteristic = exitBleCharacteristic;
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

    public boolean isExitReleeData() {
        return exitReleeData;
    }

    public void setExitReleeData(boolean exitReleeData) {
        this.exitReleeData = exitReleeData;
    }
}
