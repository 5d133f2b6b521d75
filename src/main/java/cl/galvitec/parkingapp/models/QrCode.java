/*
 * Parses the text of a scanned QR code into typed fields. The constructor first sets defaults,
 * then splits the text on "&&" and takes the first token as a version number that selects the
 * field layout. Text without "&&" is treated as version 0: a plain date, optionally prefixed with
 * "LIBRE". showData logs only the fields that belong to the parsed version.
 */
package cl.galvitec.parkingapp.models;

import android.util.Log;

public class QrCode {

    private static final String TAG = "QrCode";

    private String transactionId;
    private String Date;
    private String accessType;
    private int branchId;
    private int version;
    private int expirationTime;
    private boolean isLiberated;
    private int totemId;

    /**
     * Fields that a version does not fill keep these defaults. For example, a version 2 code
     * leaves transactionId as "-1" and totemId as -1, and a version 3 code leaves expirationTime
     * at 0.
     */
    public QrCode(String qrCode) {
        transactionId = "-1";
        Date = "";
        accessType = "";
        branchId = -1;
        totemId = -1;
        expirationTime = 0;
        isLiberated = false;
        // String.split takes a regex, but "&" is not special, so this splits on the literal pair.
        // For example, "1&&D&&T&&5&&A&&30" yields six tokens.
        String[] qrData = qrCode.split("&&");
        if (qrData.length > 1) {
            // A non-numeric first token throws NumberFormatException. A version whose layout needs
            // more tokens than were supplied throws ArrayIndexOutOfBoundsException.
            version = Integer.parseInt(qrData[0]);
            // Version 1 layout: version, date, transaction id, branch id, access type, expiration
            // time. This needs at least six tokens.
            if (version == 1) {
                Date = qrData[1];
                transactionId = qrData[2];
                branchId = Integer.parseInt(qrData[3]);
                accessType = qrData[4];
                expirationTime = Integer.parseInt(qrData[5]);
            } else if(version == 2){
                Date = qrData[1];
                branchId = Integer.parseInt(qrData[2]);
                accessType = qrData[3];
                expirationTime = Integer.parseInt(qrData[4]);
            }
            else if(version == 3){
                Date = qrData[1];
                totemId = Integer.parseInt(qrData[2]);
            }
        } else {
            // Legacy format: plain date, optionally prefixed with "LIBRE"
            version = 0;
            // The comparison is case-sensitive. Input shorter than five characters throws
            // StringIndexOutOfBoundsException here. For example, "LIBREabc" sets Date to "abc" and
            // isLiberated to true.
            if(qrCode.substring(0, 5).equals("LIBRE")){
                Date = qrCode.substring(5);
                isLiberated = true;
            }
            else{
                Date = qrCode;
            }
        }
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public int getBranchId() {
        return branchId;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    public int getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(int expirationTime) {
        this.expirationTime = expirationTime;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isLiberated() {
        return isLiberated;
    }

    public void setLiberated(boolean liberated) {
        isLiberated = liberated;
    }

    public int getTotemId() {
        return totemId;
    }

    public void setTotemId(int totemId) {
        this.totemId = totemId;
    }

    /**
     * Builds one newline-separated string and logs it at debug level under TAG. For a version
     * outside 0 to 3, only the version line is logged.
     */
    public void showData(){
        String value = "";
        value +="version: "+this.version+"\n";
        if(version == 1){
            value +="transactionId: "+transactionId+"\n";
            value +="Date: "+Date+"\n";
            value +="branchId: "+branchId+"\n";
            value +="accessType: "+accessType+"\n";
            value +="expirationTime: "+expirationTime+"\n";
        }
        else if(version == 2){
            value +="Date: "+Date+"\n";
            value +="branchId: "+branchId+"\n";
            value +="accessType: "+accessType+"\n";
            value +="expirationTime: "+expirationTime+"\n";
        }
        else if(version == 3){
            value +="Date: "+Date+"\n";
            value +="totemId: "+totemId+"\n";
        }
        else if(version == 0){
            value +="Date: "+Date+"\n";
            value +="isLiberated: "+isLiberated+"\n";
        }
        Log.d(TAG,value);
    }
}
