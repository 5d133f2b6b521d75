package cl.galvitec.parkingapp.models;

/**
 * Answer of the app payment request, {"token": "..."}. The token is shown as a QR code for the
 * customer's app payment.
 */
public class SelectPayment {

    private String token;

    public SelectPayment() {}

    public String getToken() {
        return token;
    }
}
