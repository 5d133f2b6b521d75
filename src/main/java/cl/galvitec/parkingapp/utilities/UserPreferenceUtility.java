/*
 * Stores the logged-in user's session data and the entry and exit barrier relay settings in one
 * private SharedPreferences file, and reads them back. login writes a User and its Barrier in a
 * single editor batch. logout overwrites the session and barrier keys with zero, empty or false
 * values instead of removing them. getUser rebuilds a User with a new Barrier from part of those
 * keys, and the other static methods each read or write one key. Every write ends with apply, so
 * later reads in this process see the change at once while the disk write happens in the
 * background.
 */
package cl.galvitec.parkingapp.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cl.galvitec.parkingapp.models.Barrier;
import cl.galvitec.parkingapp.models.User;

import static android.content.Context.MODE_PRIVATE;

public class UserPreferenceUtility
{
    /**
     * PREFS_USER names the preferences file and the other constants are keys inside it. Changing a
     * string value leaves any data already saved under the old key unread.
     */
    private final static String
        TAG = UserPreferenceUtility.class.getSimpleName(),
        PREFS_USER = "PREFERENCES_USER",
        USER_LOGGED_IN = "USER_LOGGED_IN",
        USER_ID = "USER_ID",
        USER_LOGIN_ID = "USER_LOGIN_ID",
        SINGLE_ACCESS_TOKEN = "SINGLE_ACCESS_TOKEN",
        LOGIN_SESSION_ID = "LOGIN_SESSION_ID",
        IMEI_USER_PHONE = "IMEI_USER_PHONE",
        CHARGING_RULE_ID = "CHARGING_RULE_ID",
        CONFIGURATION_ID = "CONFIGURATION_ID",
        COMPANY_ID = "COMPANY_ID",
        ENTRY_RELEE_DATA = "ENTRY_RELEE_DATA",
        ENTRY_RELEE_MAC = "ENTRY_RELEE_MAC",
        ENTRY_RELEE_PASSWORD = "ENTRY_RELEE_PASSWORD",
        ENTRY_BLE_SERVICE = "ENTRY_BLE_SERVICE",
        ENTRY_BLE_CHARACTERISTIC = "ENTRY_BLE_CHARACTERISTIC",
        ENTRY_DELAY = "ENTRY_DELAY",
        ENTRY_HOLD = "ENTRY_HOLD",
        ENTRY_BARRIER_ACTIVE = "ENTRY_BARRIER_ACTIVE",
        ENTRY_BARRIER_VISIBLE = "ENTRY_BARRIER_VISIBLE",

        EXIT_RELEE_DATA = "EXIT_RELEE_DATA",
        EXIT_RELEE_MAC = "EXIT_RELEE_MAC",
        EXIT_RELEE_PASSWORD = "EXIT_RELEE_PASSWORD",
        EXIT_BLE_SERVICE = "EXIT_BLE_SERVICE",
        EXIT_BLE_CHARACTERISTIC = "EXIT_BLE_CHARACTERISTIC",
        EXIT_DELAY = "EXIT_DELAY",
        EXIT_HOLD = "EXIT_HOLD",
        EXIT_BARRIER_ACTIVE = "EXIT_BARRIER_ACTIVE",
        EXIT_BARRIER_VISIBLE = "EXIT_BARRIER_VISIBLE",

        COMPANY_COUNTRY = "COMPANY_COUNTRY",

        ANNEXED_TICKET = "ANNEXED_TICKET",

        VEHICLE_SEARCH = "VEHICLE_SEARCH",
        VEHICLE_EXIT = "VEHICLE_EXIT",
        TYPE_SELECTOR = "TYPE_SELECTOR",
        PRINT_ON_SCREEN = "PRINT_ON_SCREEN",
        PRINT_QR = "PRINT_QR",
        REGISTRATION_PHOTO = "REGISTRATION_PHOTO";

    /**
     * Needs a non-null user whose getBarrier() is non-null with non-null entry and exit MACs,
     * because isEmpty is called on them. If any getter throws before apply, none of the batched
     * puts are saved, so the file keeps its previous state.
     */
    public static void login(User user, Context context) {
        Log.d(TAG, "LOGIN USER");

        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).edit();

        // USER_ID comes from getId as a long and USER_LOGIN_ID from getUserId as an int; they are
        // separate values under separate keys.
        editor.putLong(USER_ID, user.getId());
        editor.putInt(USER_LOGIN_ID, user.getUserId());
        // The logged-in flag is in the same batch as the session fields, so isLoggedIn turns true
        // together with the token and ids.
        editor.putBoolean(USER_LOGGED_IN, true);
        editor.putString(SINGLE_ACCESS_TOKEN, user.getSingleAccessToken());
        editor.putInt(LOGIN_SESSION_ID, user.getLoginSessionId());
        // The device id is read from TelephoneUtility when login runs, not taken from the User.
        editor.putString(IMEI_USER_PHONE, TelephoneUtility.getDeviceId(context));
        editor.putString(COMPANY_COUNTRY, user.getCompanyCountry());

        // ENTRADA
        Log.e( TAG, "----- User - Barrera Entrada -----: " +user.getBarrier().getEntryReleeMac() );
        // Entry barrier connection data is copied field by field from the user's Barrier.
        editor.putString(ENTRY_RELEE_MAC, user.getBarrier().getEntryReleeMac() );
        editor.putString(ENTRY_RELEE_PASSWORD, user.getBarrier().getEntryReleePassword());
        editor.putString(ENTRY_BLE_SERVICE, user.getBarrier().getEntryBleService());
        editor.putString(ENTRY_BLE_CHARACTERISTIC, user.getBarrier().getEntryBleCharacteristic());
        // Delay and hold are stored as floats and read back as floats by getUser.
        editor.putFloat(ENTRY_DELAY, user.getBarrier().getEntryDelay());
        editor.putFloat(ENTRY_HOLD, user.getBarrier().getEntryHold());
        editor.putBoolean(ENTRY_BARRIER_ACTIVE, user.getBarrier().isEntryActive() );
        editor.putBoolean(ENTRY_BARRIER_VISIBLE, user.getBarrier().isEntryVisible() );
        // ENTRY_RELEE_DATA is derived, not copied: an entry MAC of "" stores false, and any
        // non-empty MAC stores true, including a single space " ".
        if(user.getBarrier().getEntryReleeMac().isEmpty()){
            editor.putBoolean(ENTRY_RELEE_DATA, false);
        }else{
            editor.putBoolean(ENTRY_RELEE_DATA, true);
        }

        // SALIDA
        Log.e( TAG, "----- User - Barrera Salida -----: " +user.getBarrier().getExitReleeMac() );
        // Exit barrier data follows the same pattern as the entry block, under the EXIT_ keys.
        editor.putString(EXIT_RELEE_MAC, user.getBarrier().getExitReleeMac() );
        editor.putString(EXIT_RELEE_PASSWORD, user.getBarrier().getExitReleePassword() );
        editor.putString(EXIT_BLE_SERVICE, user.getBarrier().getExitBleService() );
        editor.putString(EXIT_BLE_CHARACTERISTIC, user.getBarrier().getExitBleCharacteristic() );
        editor.putFloat(EXIT_DELAY, user.getBarrier().getExitDelay() );
        editor.putFloat(EXIT_HOLD, user.getBarrier().getExitHold() );
        editor.putBoolean(EXIT_BARRIER_ACTIVE, user.getBarrier().isExitActive() );
        editor.putBoolean(EXIT_BARRIER_VISIBLE, user.getBarrier().isExitVisible() );
        // Same derivation as for the entry side: an empty exit MAC gives false, and anything else
        // gives true.
        if(user.getBarrier().getExitReleeMac().isEmpty()){
            editor.putBoolean(EXIT_RELEE_DATA, false);
        }else{
            editor.putBoolean(EXIT_RELEE_DATA, true);
        }


        // apply commits the whole batch to memory at once and writes the file in the background.
        editor.apply();
    }

    /**
     * Returns false before the first login and after logout. getBoolean returns a primitive, so
     * the boxed result is never null.
     */
    public static Boolean isLoggedIn(Context context) {
        return context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).getBoolean(USER_LOGGED_IN,false);
    }

    /**
     * Fills only the id, the access token and the barrier connection fields. Login id, session id,
     * company country and the active and visible flags are not copied into the User, so callers
     * read those through their own getters.
     */
    public static User getUser(Context context) {
        User user = new User();
        Barrier barrier = new Barrier();
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_USER, MODE_PRIVATE);


        // Falls back to 0 here when nothing is stored, while getUserId falls back to -1 for the
        // same key.
        user.setId(sharedPreferences.getLong(USER_ID,0));
        user.setSingleAccessToken(sharedPreferences.getString(SINGLE_ACCESS_TOKEN,""));

        // ENTRADA
        barrier.setEntryReleeMac(sharedPreferences.getString(ENTRY_RELEE_MAC,""));
        barrier.setEntryReleePassword(sharedPreferences.getString(ENTRY_RELEE_PASSWORD,""));
        barrier.setEntryBleService(sharedPreferences.getString(ENTRY_BLE_SERVICE,""));
        barrier.setEntryBleCharacteristic(sharedPreferences.getString(ENTRY_BLE_CHARACTERISTIC,""));
        barrier.setEntryDelay(sharedPreferences.getFloat(ENTRY_DELAY,0));
        barrier.setEntryHold(sharedPreferences.getFloat(ENTRY_HOLD,0));
        // The relay-data flags are read as stored by login, not recomputed from the MAC strings
        // read just above.
        barrier.setEntryReleeData(sharedPreferences.getBoolean(ENTRY_RELEE_DATA,false));

        // SALIDA
        barrier.setExitReleeMac(sharedPreferences.getString(EXIT_RELEE_MAC,""));
        barrier.setExitReleePassword(sharedPreferences.getString(EXIT_RELEE_PASSWORD,""));
        barrier.setExitBleService(sharedPreferences.getString(EXIT_BLE_SERVICE,""));
        barrier.setExitBleCharacteristic(sharedPreferences.getString(EXIT_BLE_CHARACTERISTIC,""));
        barrier.setExitDelay(sharedPreferences.getFloat(EXIT_DELAY,0));
        barrier.setExitHold(sharedPreferences.getFloat(EXIT_HOLD,0));
        barrier.setExitReleeData(sharedPreferences.getBoolean(EXIT_RELEE_DATA,false));

        user.setBarrier(barrier);

        return user;
    }

    /**
     * Overwrites keys with neutral values instead of removing them. Keys not listed here, such as
     * the vehicle search and exit, the annexed ticket, print, photo and type selector flags, and
     * the charging rule id, keep their values across logout.
     */
    public static void logout(Context context) {
        Log.d(TAG, "LOGOUT USER");

        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).edit();

        // Writing 0 means getUserId returns 0 after logout but -1 before any login, because -1 is
        // only the default for a missing key.
        editor.putLong(USER_ID, 0);
        editor.putInt(USER_LOGIN_ID,0);
        editor.putBoolean(USER_LOGGED_IN,false);
        editor.putString(SINGLE_ACCESS_TOKEN, "");
        editor.putInt(LOGIN_SESSION_ID, 0);
        editor.putString(IMEI_USER_PHONE, "");
        editor.putString(COMPANY_COUNTRY, "");
        // Configuration and company ids are not written by login; they come from their own setters
        // and are reset here with the session.
        editor.putLong(CONFIGURATION_ID, 0);
        editor.putLong(COMPANY_ID,0);
        // ENTRADA
        editor.putString(ENTRY_RELEE_MAC, "");
        editor.putString(ENTRY_RELEE_PASSWORD, "");
        editor.putString(ENTRY_BLE_SERVICE, "");
        editor.putString(ENTRY_BLE_CHARACTERISTIC, "");
        editor.putFloat(ENTRY_DELAY, 0);
        editor.putFloat(ENTRY_HOLD, 0);
        // Clearing the relay-data flags makes isEntryReleeData and isExitReleeData return false
        // until the next login.
        editor.putBoolean(ENTRY_RELEE_DATA, false);
        editor.putBoolean(ENTRY_BARRIER_VISIBLE, false);
        editor.putBoolean(ENTRY_BARRIER_ACTIVE, false);

        // SALIDA
        editor.putString(EXIT_RELEE_MAC, "");
        editor.putString(EXIT_RELEE_PASSWORD, "");
        editor.putString(EXIT_BLE_SERVICE, "");
        editor.putString(EXIT_BLE_CHARACTERISTIC, "");
        editor.putFloat(EXIT_DELAY, 0);
        editor.putFloat(EXIT_HOLD, 0);
        editor.putBoolean(EXIT_RELEE_DATA, false);
        editor.putBoolean(EXIT_BARRIER_VISIBLE, false);
        editor.putBoolean(EXIT_BARRIER_ACTIVE, false);

        // Same background write as in login. isLoggedIn reads false at once in this process.
        editor.apply();
    }

    /**
     * Stores the value under VEHICLE_SEARCH in its own one-key batch. Under SharedPreferences
     * rules, a null value removes the key, and getVehicleSearch then returns "".
     */
    public static void setVehicleSearch(String vehicleSearch, Context context){
        Log.e(TAG, "SET VEHICLE SEARCH");
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).edit();
        editor.putString(VEHICLE_SEARCH, vehicleSearch);
        editor.apply();
    }

    public static void setAnnexedTicket(boolean annexedTicket, Context context){
        Log.e(TAG, "SET ANNEXED TICKET");
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).edit();
        editor.putBoolean(ANNEXED_TICKET, annexedTicket);
        editor.apply();
    }

    public static void setTypeSelector(boolean typeSelector, Context context){
        Log.e(TAG, "SET TYPE_SELECTOR");
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).edit();
        editor.putBoolean(TYPE_SELECTOR, typeSelector);
        editor.apply();
    }

    /**
     * Returns "" when the key has never been set or was removed.
     */
    public static String getVehicleSearch(Context context){
        return context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).getString(VEHICLE_SEARCH,"");
    }

    /**
     * Works like setVehicleSearch, but under the VEHICLE_EXIT key.
     */
    public static void setVehicleExit(String vehicleExit, Context context){
        Log.e(TAG, "SET VEHICLE EXIT");
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).edit();
        editor.putString(VEHICLE_EXIT, vehicleExit);
        editor.apply();
    }

    public static String getVehicleExit(Context context){
        return context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).getString(VEHICLE_EXIT,"");
    }

    /**
     * Defaults to -1 when the key is missing; after logout the stored 0 is returned instead.
     */
    public static Long getUserId(Context context){
        return context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).getLong(USER_ID, -1L);
    }

    /**
     * Returns "" before login and after logout.
     */
    public static String getSingleAccessToken(Context context){
        return context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).getString(SINGLE_ACCESS_TOKEN,"");
    }

    /**
     * Holds the device id captured at login; logout resets it to "".
     */
    public static String getImeiUserPhone(Context context){
        return context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).getString(IMEI_USER_PHONE,"");
    }

    /**
     * Defaults to -1 when the key is missing; logout stores 0, so the two states can be told
     * apart.
     */
    public static int getLoginSessionId(Context context){
        return context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).getInt(LOGIN_SESSION_ID, -1);
    }

    /**
     * Set by login from the user and reset to "" by logout.
     */
    public static String getCompanyCountry(Context context){
        return context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).getString(COMPANY_COUNTRY,"");
    }

    /**
     * Takes the Context first and the value second, the reverse of the flag setters further down.
     */
    public static void setConfigurationId(Context context, long configurationId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).edit();

        editor.putLong(CONFIGURATION_ID, configurationId);

        editor.apply();

    }

    /**
     * Returns 0 before it is set and after logout.
     */
    public static long getConfigurationId(Context context) {
        return context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).getLong(CONFIGURATION_ID, 0);
    }

    /**
     * Stores the company id on its own; login does not touch this key, and logout resets it to 0.
     */
    public static void setCompanyId(Context context, long CompanyId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).edit();

        editor.putLong(COMPANY_ID, CompanyId);

        editor.apply();

    }

    /**
     * Returns 0 before it is set and after logout.
     */
    public static long getCompanyId(Context context) {
        return context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).getLong(COMPANY_ID, 0);
    }

    /**
     * Neither login nor logout changes this key, so the last value set survives logout.
     */
    public static void setChargingRuleId(Context context, long chargingRuleId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).edit();

        editor.putLong(CHARGING_RULE_ID, chargingRuleId);

        editor.apply();

    }

    /**
     * Returns 0 only if the key was never written.
     */
    public static long getChargingRuleId(Context context) {
        return context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).getLong(CHARGING_RULE_ID, 0);
    }

    /**
     * Defaults to false until setAnnexedTicket has stored a value; logout does not reset it.
     */
    public static boolean isActiveAnnexedTicket(Context context){
        return context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).getBoolean(ANNEXED_TICKET,false);
    }

    /**
     * Reads the flag written by setTypeSelector, with false when it is unset.
     */
    public static boolean isTypeIconSelector(Context context){
        return context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).getBoolean(TYPE_SELECTOR,false);
    }

    /**
     * Stores the PRINT_ON_SCREEN flag, which isPrintOnScreen reads back.
     */
    public static void setPrintOnScreen(boolean printOnScreen, Context context){
        Log.e(TAG, "SET TYPE_SELECTOR");
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).edit();
        editor.putBoolean(PRINT_ON_SCREEN, printOnScreen);
        editor.apply();
    }

    public static boolean isPrintOnScreen(Context context){
        return context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).getBoolean(PRINT_ON_SCREEN,false);
    }

    /**
     * Stores the PRINT_QR flag, which isPrintQR reads back.
     */
    public static void setPrintQR(boolean printQR, Context context){
        Log.e(TAG, "SET TYPE_SELECTOR");
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).edit();
        editor.putBoolean(PRINT_QR, printQR);
        editor.apply();
    }

    public static boolean isPrintQR(Context context){
        return context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).getBoolean(PRINT_QR,false);
    }

    /**
     * Written only by this setter; login and logout leave it unchanged.
     */
    public static void setRegistrationPhoto(boolean registrationPhoto, Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).edit();
        editor.putBoolean(REGISTRATION_PHOTO, registrationPhoto);
        editor.apply();
    }

    /**
     * Defaults to false until setRegistrationPhoto has run.
     */
    public static boolean isActiveRegistrationPhoto(Context context){
        return context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).getBoolean(REGISTRATION_PHOTO,false);
    }

    /**
     * True only if the last login saw a non-empty entry MAC and no logout has run since.
     */
    public static boolean isEntryReleeData(Context context){
        return context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).getBoolean(ENTRY_RELEE_DATA,false);
    }

    /**
     * True only if the last login saw a non-empty exit MAC and no logout has run since.
     */
    public static boolean isExitReleeData(Context context){
        return context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).getBoolean(EXIT_RELEE_DATA,false);
    }

    /**
     * Copied from the Barrier at login and forced to false by logout; it has no separate setter.
     */
    public static boolean isEntryBarrierActive(Context context){
        return context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).getBoolean(ENTRY_BARRIER_ACTIVE,false);
    }

    /**
     * Mirrors isEntryBarrierActive for the exit barrier.
     */
    public static boolean isExitBarrierActive(Context context){
        return context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).getBoolean(EXIT_BARRIER_ACTIVE,false);
    }

    /**
     * Copied from the Barrier at login and reset to false by logout; getUser does not copy it into
     * the Barrier.
     */
    public static boolean isEntryBarrierVisible( Context context){
        return context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).getBoolean(ENTRY_BARRIER_VISIBLE,false);
    }

    /**
     * Mirrors isEntryBarrierVisible for the exit barrier.
     */
    public static boolean isExitBarrierVisible( Context context){
        return context.getSharedPreferences(PREFS_USER, MODE_PRIVATE).getBoolean(EXIT_BARRIER_VISIBLE,false);
    }
}
