package cl.galvitec.parkingapp.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Prepaid plan on sale (GET prepago) and, once bought, the purchase (POST suscripcion), which adds
 * the validity dates and the e-billing data. Parcelable because SubscriptionActivity hands the
 * chosen plan to SubscriptionDetailActivity as an Intent extra.
 */
public class Subscription implements Parcelable {

    /**
     * Plan id, sent back as prepaid_plan_id when the plan is bought.
     */
    private int id;
    private String name;
    private String detail;
    private String startHour;
    private String endHour;
    private String formattedCost;
    private String startsAt;
    private String endsAt;
    private String folio;
    /**
     * Data URL of the e-billing stamp; the part after the first comma is printed as an image. Set
     * whenever ebillingPresent is true.
     */
    private String ted;
    private boolean ebillingPresent;

    public static final Creator<Subscription> CREATOR = new Creator<Subscription>() {
        @Override
        public Subscription createFromParcel(Parcel in) {
            return new Subscription(in);
        }

        @Override
        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };

    public Subscription() {}

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    protected Subscription(Parcel in) {
        id = in.readInt();
        name = in.readString();
        detail = in.readString();
        startHour = in.readString();
        endHour = in.readString();
        formattedCost = in.readString();
        startsAt = in.readString();
        endsAt = in.readString();
        folio = in.readString();
        ted = in.readString();
        ebillingPresent = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(detail);
        dest.writeString(startHour);
        dest.writeString(endHour);
        dest.writeString(formattedCost);
        dest.writeString(startsAt);
        dest.writeString(endsAt);
        dest.writeString(folio);
        dest.writeString(ted);
        dest.writeByte((byte) (ebillingPresent ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    public String getStartHour() {
        return startHour;
    }

    public String getEndHour() {
        return endHour;
    }

    public String getFormattedCost() {
        return formattedCost;
    }

    public String getStartsAt() {
        return startsAt;
    }

    public String getEndsAt() {
        return endsAt;
    }

    public String getFolio() {
        return folio;
    }

    public String getTed() {
        return ted;
    }

    public boolean isEbillingPresent() {
        return ebillingPresent;
    }
}
