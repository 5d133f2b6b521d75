package cl.galvitec.parkingapp.utilities;

import android.util.Log;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class PatternUtility {

    private final static String TAG = PatternUtility.class.getSimpleName();

    /**
     * True when the whole of value matches the regular expression, as ChargeUtility checks a
     * coupon against the advanced-rate and discount regexes. A missing or empty regex or value
     * never matches, so no coupon selects no discount; an invalid regex does not match either.
     */
    public static boolean matchParams(String regex, String value) {
        if (regex == null || regex.isEmpty() || value == null || value.isEmpty()) {
            return false;
        }
        try {
            return Pattern.compile(regex).matcher(value).matches();
        } catch (PatternSyntaxException e) {
            Log.e(TAG, "Invalid regex: " + regex);
            return false;
        }
    }
}
