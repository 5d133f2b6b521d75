/*
 * Holds the figures of one logout session as a plain mutable bean: who and where (company, first
 * and last name, location, terminal), when (logout date, time and session id), and a set of
 * transaction counts and money totals. Each getter returns exactly what its setter stored, with no
 * parsing, validation or derived value. The counts and totals therefore stay Strings, and any sum,
 * comparison or formatting must be done by the caller.
 */
package cl.galvitec.parkingapp.models;

/**
 * Report Model
 */
public class Report {

    /**
     * Fields have no access modifier, so other classes in this package can read and write them
     * without going through the accessors. No constructor is declared, so a new Report starts with
     * the ints at 0 and every String at null until a setter runs.
     */
    int id;
    /**
     * Date and time are separate Strings, not a date type, so nothing checks their format or their
     * order, and a logoutDate set without any logoutTime is accepted.
     */
    String company, firstName, lastName, location, logoutDate, logoutTime, terminal;
    /**
     * An unset session id reads back as 0, which cannot be told apart from an id that was
     * deliberately set to 0.
     */
    int logoutSessionId;
    /**
     * Counts and totals from here down are text: a value such as "12" passes through untouched,
     * and adding two of them means parsing each one first and guarding against null or non-numeric
     * text.
     */
    String reportTransactionsDiscountCount;
    String reportTransactionsDiscountTotal;
    String reportTransactionsInCount;
    String reportTransactionsPendingCount;
    /**
     * A single String rather than a collection, so however many values it carries must be packed
     * into one text by whoever calls the setter.
     */
    String reportTransactionsPendingLicenses;
    String reportTransactionsOutCount;
    String reportOverallCollectTotal;
    String reportOutstandigCollectTotal;
    String reportTransactionsOutCashTotal;
    String reportTransactionsOutEpaymentTotal;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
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

    public String getLogoutDate() {
        return logoutDate;
    }

    public void setLogoutDate(String logoutDate) {
        this.logoutDate = logoutDate;
    }

    public String getLogoutTime() {
        return logoutTime;
    }

    public void setLogoutTime(String logoutTime) {
        this.logoutTime = logoutTime;
    }

    public int getLogoutSessionId() {
        return logoutSessionId;
    }

    public void setLogoutSessionId(int logoutSessionId) {
        this.logoutSessionId = logoutSessionId;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getReportTransactionsDiscountCount() {
        return reportTransactionsDiscountCount;
    }

    public void setReportTransactionsDiscountCount(String reportTransactionsDiscountCount) {
        this.reportTransactionsDiscountCount = reportTransactionsDiscountCount;
    }

    public String getReportTransactionsDiscountTotal() {
        return reportTransactionsDiscountTotal;
    }

    public void setReportTransactionsDiscountTotal(String reportTransactionsDiscountTotal) {
        this.reportTransactionsDiscountTotal = reportTransactionsDiscountTotal;
    }

    public String getReportTransactionsInCount() {
        return reportTransactionsInCount;
    }

    public void setReportTransactionsInCount(String reportTransactionsInCount) {
        this.reportTransactionsInCount = reportTransactionsInCount;
    }

    public String getReportTransactionsPendingCount() {
        return reportTransactionsPendingCount;
    }

    public void setReportTransactionsPendingCount(String reportTransactionsPendingCount) {
        this.reportTransactionsPendingCount = reportTransactionsPendingCount;
    }

    public String getReportTransactionsPendingLicenses() {
        return reportTransactionsPendingLicenses;
    }

    public void setReportTransactionsPendingLicenses(String reportTransactionsPendingLicenses) {
        this.reportTransactionsPendingLicenses = reportTransactionsPendingLicenses;
    }

    public String getReportTransactionsOutCount() {
        return reportTransactionsOutCount;
    }

    public void setReportTransactionsOutCount(String reportTransactionsOutCount) {
        this.reportTransactionsOutCount = reportTransactionsOutCount;
    }

    public String getReportOverallCollectTotal() {
        return reportOverallCollectTotal;
    }

    public void setReportOverallCollectTotal(String reportOverallCollectTotal) {
        this.reportOverallCollectTotal = reportOverallCollectTotal;
    }

    /**
     * The getter and setter repeat the field's exact spelling, so a rename has to change the field
     * and both accessors together or callers stop compiling.
     */
    public String getReportOutstandigCollectTotal() {
        return reportOutstandigCollectTotal;
    }

    public void setReportOutstandigCollectTotal(String reportOutstandigCollectTotal) {
        this.reportOutstandigCollectTotal = reportOutstandigCollectTotal;
    }

    public String getReportTransactionsOutCashTotal() {
        return reportTransactionsOutCashTotal;
    }

    public void setReportTransactionsOutCashTotal(String reportTransactionsOutCashTotal) {
        this.reportTransactionsOutCashTotal = reportTransactionsOutCashTotal;
    }

    public String getReportTransactionsOutEpaymentTotal() {
        return reportTransactionsOutEpaymentTotal;
    }

    public void setReportTransactionsOutEpaymentTotal(String reportTransactionsOutEpaymentTotal) {
        this.reportTransactionsOutEpaymentTotal = reportTransactionsOutEpaymentTotal;
    }
}
