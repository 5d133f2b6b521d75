/*
 * Holds a license plate with an encoded image string, a description and an entry date and time.
 * The record is stored through Sugar ORM and handed between Android components as a Parcelable.
 * The Parcel constructor and writeToParcel must handle the fields in the same order, with a
 * one-byte marker before the id so that a null id survives the round trip. getLicensePhoto scans
 * every stored record and returns the first one whose license matches, ignoring case.
 */
package cl.galvitec.parkingapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

import java.util.Iterator;

public class LicensePhoto extends SugarRecord implements Parcelable {

    /**
     * Backs the getId and setId overrides below and may be null, which is why the parcel format
     * carries a presence marker ahead of it.
     */
    Long id;
    private String license;
    private String currentImageEncode;
    private String description;
    private String entryDate;
    private String entryTime;

    public LicensePhoto(){}

    public LicensePhoto(String license, String currentImageEncode, String description, String entryDate, String entryTime) {
        this.license = license;
        this.currentImageEncode = currentImageEncode;
        this.description = description;
        this.entryDate = entryDate;
        this.entryTime = entryTime;
    }

    /**
     * Reads in the exact order writeToParcel writes: the marker byte, the long only when the
     * marker is non-zero, then five strings. For example, bytes 1 then 42 restore id 42, while a
     * leading 0 leaves id null and goes straight to the license string.
     */
    protected LicensePhoto(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        license = in.readString();
        currentImageEncode = in.readString();
        description = in.readString();
        entryDate = in.readString();
        entryTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null id writes only the 0 marker and no long, so the reader must not call readLong in
        // that case or every later string would shift.
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        dest.writeString(license);
        dest.writeString(currentImageEncode);
        dest.writeString(description);
        dest.writeString(entryDate);
        dest.writeString(entryTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static field to rebuild instances and typed arrays from a Parcel.
     */
    public static final Creator<LicensePhoto> CREATOR = new Creator<LicensePhoto>() {
        @Override
        public LicensePhoto createFromParcel(Parcel in) {
            return new LicensePhoto(in);
        }

        @Override
        public LicensePhoto[] newArray(int size) {
            return new LicensePhoto[size];
        }
    };

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getCurrentImageEncode() {
        return currentImageEncode;
    }

    public void setCurrentImageEncode(String currentImageEncode) {
        this.currentImageEncode = currentImageEncode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    /**
     * Walks all stored rows and skips null entries and null licenses. The comparison ignores case,
     * so "abc123" finds a stored "ABC123". When nothing matches, including when the argument is
     * null, the result is a new unsaved instance with all fields null rather than null itself, so
     * callers should test getLicense() for null.
     */
    public static LicensePhoto getLicensePhoto(String license){
        LicensePhoto licensePhotoResult = new LicensePhoto();
        boolean doFind = true;
        Iterator<LicensePhoto> item = LicensePhoto.findAll(LicensePhoto.class);
        // Clearing doFind stops at the first match, so among duplicate licenses the row returned
        // first by findAll wins.
        while (item.hasNext() && doFind){
            LicensePhoto v = item.next();
            if(v != null && v.getLicense() != null && v.getLicense().equalsIgnoreCase(license)){
                licensePhotoResult = v;
                doFind = false;
            }
        }
        return licensePhotoResult;
    }

}
