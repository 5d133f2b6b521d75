package cl.galvitec.parkingapp.utilities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class TelephoneUtility {

    private final static String TAG = TelephoneUtility.class.getSimpleName();

    /**
     * Identifier sent as the IMEI header and stored on transactions. The phone's IMEI when the
     * system still hands it out (READ_PHONE_STATE granted, before Android 10); otherwise the
     * Settings.Secure ANDROID_ID. Never throws and never returns null ("" when neither exists).
     */
    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        String deviceId = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && hasPhoneStatePermission(context)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    deviceId = telephonyManager.getDeviceId();
                }
            } catch (Exception e) {
                Log.e(TAG, "IMEI unavailable: " + e.getMessage());
            }
        }
        if (deviceId == null || deviceId.isEmpty()) {
            try {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                Log.e(TAG, "ANDROID_ID unavailable: " + e.getMessage());
            }
        }
        return deviceId == null ? "" : deviceId;
    }

    private static boolean hasPhoneStatePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }
}
