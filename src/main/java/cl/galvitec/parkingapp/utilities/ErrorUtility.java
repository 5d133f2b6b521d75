package cl.galvitec.parkingapp.utilities;

import android.util.Log;

import java.lang.annotation.Annotation;

import cl.galvitec.parkingapp.api.WebService;
import cl.galvitec.parkingapp.models.APIError;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtility {

    private final static String TAG = ErrorUtility.class.getSimpleName();

    public final static String DEFAULT_ERROR_MESSAGE = "Ha ocurrido un error, intentar nuevamente.";

    /**
     * Reads the {"message": "..."} error body of a failed call with the same Gson converter as
     * WebService. A body that is not JSON gives the parser's exception text as the message; a
     * missing or empty body, or one without a message, gives DEFAULT_ERROR_MESSAGE.
     */
    public static APIError parseError(Response<?> response) {
        ResponseBody errorBody = response == null ? null : response.errorBody();
        if (errorBody == null) {
            return new APIError(DEFAULT_ERROR_MESSAGE);
        }

        String text;
        try {
            text = errorBody.string();
        } catch (Exception e) {
            Log.e(TAG, "Error body unreadable: " + e.getMessage());
            return new APIError(DEFAULT_ERROR_MESSAGE);
        }
        if (text == null || text.trim().isEmpty()) {
            return new APIError(DEFAULT_ERROR_MESSAGE);
        }

        Converter<ResponseBody, APIError> converter =
                WebService.retrofit.responseBodyConverter(APIError.class, new Annotation[0]);
        APIError error;
        try {
            error = converter.convert(ResponseBody.create(errorBody.contentType(), text));
        } catch (Exception e) {
            Log.e(TAG, "Error body is not JSON: " + text);
            String message = e.getMessage() != null ? e.getMessage() : e.toString();
            return new APIError(message);
        }
        if (error == null || error.getMessage() == null) {
            return new APIError(DEFAULT_ERROR_MESSAGE);
        }
        return error;
    }
}
