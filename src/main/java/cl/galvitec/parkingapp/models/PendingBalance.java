/*
 * Describes a license plate's outstanding balance: a numeric amount, a yes/no flag, a formatted
 * amount string, a date, ted and folio strings, and a list of Transaction objects. The class holds
 * no logic linking these values. Whoever builds the object must keep the amount, flag and
 * formatted text consistent with one another.
 */
package cl.galvitec.parkingapp.models;

import java.util.ArrayList;

public class PendingBalance {
    private String licensePlate;
    /**
     * Setting this does not update hasOutstandingBalance or outstandingBalanceFormatted, so the
     * three values can disagree unless the caller sets all of them.
     */
    private int outstandingBalance;
    private boolean hasOutstandingBalance;
    private String outstandingBalanceFormatted;
    private String outstandingBalanceDate;
    private String ted;
    private String folio;
    /**
     * The constructor and setter store the caller's list reference itself, so later changes made
     * through that reference show up here as well.
     */
    ArrayList<Transaction> transactions;

    /**
     * Leaves every string and the list null, the amount 0 and the flag false; callers must check
     * for null before using the strings or iterating transactions.
     */
    public PendingBalance(){}

    public PendingBalance(String licensePlate, int outstandingBalance, boolean hasOutstandingBalance, String outstandingBalanceFormatted, String outstandingBalanceDate, String ted, String folio, ArrayList<Transaction> transactions){
        this.licensePlate = licensePlate;
        this.outstandingBalance = outstandingBalance;
        this.hasOutstandingBalance = hasOutstandingBalance;
        this.outstandingBalanceFormatted = outstandingBalanceFormatted;
        this.outstandingBalanceDate = outstandingBalanceDate;
        this.ted = ted;
        this.folio = folio;
        this.transactions = transactions;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public int getOutstandingBalance() {
        return outstandingBalance;
    }

    public void setOutstandingBalance(int outstandingBalance) {
        this.outstandingBalance = outstandingBalance;
    }

    public boolean isHasOutstandingBalance() {
        return hasOutstandingBalance;
    }

    public void setHasOutstandingBalance(boolean hasOutstandingBalance) {
        this.hasOutstandingBalance = hasOutstandingBalance;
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

    public ArrayList<Transaction> getTransactions() {
        return transactions;
    }

    public void setTransactions(ArrayList<Transaction> transactions) {
        this.transactions = transactions;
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
}
