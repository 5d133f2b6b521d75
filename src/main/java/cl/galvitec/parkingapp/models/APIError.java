package cl.galvitec.parkingapp.models;

/**
 * Error body of a failed request, {"message": "..."}. ErrorUtility builds it from the error body
 * of any Retrofit response.
 */
public class APIError {

    private String message;

    public APIError() {}

    public APIError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
