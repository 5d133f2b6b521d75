/*
 * Gives the app's screens navigation helpers, a message dialog, font loaders and the logout flow,
 * and keeps printer state in static fields. Logout runs as a chain. logout picks updateVehicles
 * for offline companies or goes straight to logoutUser, and updateVehicles uploads unsynced
 * entries before calling logoutUser. logoutUser fetches the server report, and logoutUserSuccess
 * fills the user and hands it to printUserLogoutSession, which prints or shows the ticket and
 * wipes local data through setupFullLogout. Both network calls share one retry counter and the
 * static progress dialog, while an Epson printer found by discovery is stored statically and
 * disconnected after each print job reports back.
 */
package cl.galvitec.parkingapp.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import btmanager.Pos;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.api.WebService;
import cl.galvitec.parkingapp.dialogs.LoadingDialog;
import cl.galvitec.parkingapp.models.ChargingRule;
import cl.galvitec.parkingapp.models.Company;
import cl.galvitec.parkingapp.models.Configuration;
import cl.galvitec.parkingapp.models.EntryVehicle;
import cl.galvitec.parkingapp.models.ExitVehicle;
import cl.galvitec.parkingapp.models.Report;
import cl.galvitec.parkingapp.models.User;
import cl.galvitec.parkingapp.models.VehicleSend;
import cl.galvitec.parkingapp.models.VehicleSync;
import cl.galvitec.parkingapp.receivers.BluetoothBroadcastReceiver;
import cl.galvitec.parkingapp.utilities.BitmapUtility;
import cl.galvitec.parkingapp.utilities.PrintPreferenceUtility;
import cl.galvitec.parkingapp.utilities.PrintedTicketUtility;
import cl.galvitec.parkingapp.utilities.TelephoneUtility;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;
import cl.galvitec.parkingapp.utilities.ValidationUtility;

import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.orm.SugarContext;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.telpo.tps550.api.printer.UsbThermalPrinter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements ReceiveListener so the Epson printer built in the discovery listener reports finished
 * jobs back to onPtrReceive.
 */
public class MainActivity extends AppCompatActivity implements ReceiveListener {

    /**
     * Static so setupFullLogout and other static helpers can dismiss it without an instance; each
     * onCreate replaces it with a new dialog bound to that activity.
     */
    static ProgressDialog mainProgressDialog;
    /**
     * Loaded in logoutUserSuccess and read by printUserLogoutSession; null until a logout response
     * has arrived.
     */
    User userMaster;
    /**
     * Set from the logout response; getPendingData reads it, so it must be assigned before that
     * method runs.
     */
    Report report;
    /**
     * Target string of the last printer found by discovery, exposed through getPrinterInfo; null
     * until onDiscovery has run.
     */
    private static String printerInfo;
    private static Printer mPrinter;
    /**
     * These two fields hold this activity under its own types so the anonymous listener and
     * runnables below can reach it directly.
     */
    private Context mContext = this;
    private ReceiveListener receiveListener = this;

    private Target target;

    /**
     * Static flag read through isTelpoPos; printUserLogoutSession clears it after stopping the
     * Telpo printer.
     */
    static boolean isTelpoPos = false;
    //TelpoPrinter
    UsbThermalPrinter mUsbThermalPrinter = new UsbThermalPrinter(this);

    /**
     * Registered in onResume and unregistered in onPause; the two calls must stay paired, since
     * unregistering a receiver that is not registered throws.
     */
    private final BluetoothBroadcastReceiver bluetoothReceiver = new BluetoothBroadcastReceiver();

    /**
     * Shared by updateVehicles and logoutUser; with retryAttempts at 1, each request is sent at
     * most twice before an error dialog appears.
     */
    private int retryCount = 0;
    private final int retryAttempts = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sugar must be initialised before any record lookup here or in the methods below.
        SugarContext.init(this);
        mainProgressDialog = LoadingDialog.create(this, "Enviando...");
        // The advertisement image is fetched only for a logged-in session, since setupImage reads
        // the stored configuration id.
        boolean loggedIn = UserPreferenceUtility.isLoggedIn(MainActivity.this);
        if (loggedIn) {
            setupImage();
        }
    }

    /**
     * Handles Epson discovery results. A found device sets printerInfo and builds mPrinter wired
     * to this activity's receive listener, then discovery stops so no later device replaces it.
     * The work is posted to the UI thread because the Toasts need it.
     */
    DiscoveryListener mDiscoveryListener = new DiscoveryListener() {

        @Override
        public void onDiscovery(final DeviceInfo deviceInfo) {
            MainActivity.this.runOnUiThread(new Runnable() {

                @Override
                public synchronized void run() {
                    printerInfo = deviceInfo.getTarget();
                    try {
                        mPrinter = new Printer(6, 0, mContext);
                        mPrinter.setReceiveEventListener(receiveListener);

                        Toast.makeText(mContext, "impresora USB encontrada", Toast.LENGTH_LONG).show();

                        // If the Printer constructor throws, this stop is skipped and discovery
                        // keeps running, so the next device found is tried.
                        Discovery.stop();

                    } catch (final Exception e) {
                        Toast.makeText(mContext, "Falla al conectar impresora usb", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Called by the printer when a job finishes. The transaction is ended, the command buffer
     * cleared and the connection closed on a new worker thread, off the UI thread, so the printer
     * must connect again before the next job. Failures are only logged.
     */
    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status,
                             final String printJobId) {
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mPrinter.endTransaction();
                            mPrinter.clearCommandBuffer();
                            mPrinter.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    public void onLowMemory() {
        super.onLowMemory();
    }

    protected void onResume() {
        super.onResume();

        // Each resume resets the stored printer-on flag to false before the Bluetooth receiver
        // starts listening for adapter state, ACL connect and disconnect, and bond changes.
        PrintPreferenceUtility.setPrinterOn(false, MainActivity.this);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        this.registerReceiver(bluetoothReceiver, filter);
    }

    protected boolean isPasswordValid(String password) {
        return ValidationUtility.isPasswordValid(password);
    }

    /**
     * Builds a title-less dialog showing the message, whose exit image dismisses it; the caller
     * must call show. Any Context works, as the network error paths pass MainActivity.this.
     */
    public static Dialog createEmptyDialog(Context c, String message) {
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_empty_form);
        TextView dialogEmptyFormMessageTextView = dialog.findViewById(R.id.dialogEmptyFormMessageTextView);
        ImageView dialogEmptyFormExitImageView = dialog.findViewById(R.id.dialogEmptyFormExitImageView);
        dialogEmptyFormMessageTextView.setText(message);

        dialogEmptyFormExitImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Each call creates a new Typeface from the bundled asset; callers that use the font often can
     * keep the result.
     */
    public static Typeface getRobotoBold(AssetManager am) {
        return Typeface.createFromAsset(am,
                "fonts/Roboto-Bold.ttf");
    }

    public static Typeface getRobotoLight(AssetManager am) {
        return Typeface.createFromAsset(am,
                "fonts/Roboto-Light.ttf");
    }

    public static Typeface getRobotoMedium(AssetManager am) {
        return Typeface.createFromAsset(am,
                "fonts/Roboto-Medium.ttf");
    }

    /**
     * Offline companies first upload unsynced vehicles, whose success path then calls logoutUser;
     * online companies log out at once. The company is looked up by the id stored in user
     * preferences.
     */
    public void logout() {
        Company company = Company.findById(Company.class, Long.valueOf(UserPreferenceUtility.getCompanyId(MainActivity.this)));
        if (company.isOffline()) {
            updateVehicles();
        } else {
            logoutUser();
        }
    }

    /**
     * Static and does not finish the caller; CLEAR_TOP removes activities above an existing
     * LoginActivity in the task.
     */
    public static void goToLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Each goTo helper from here down starts its target from this activity and then finishes it,
     * so the current screen leaves the back stack; the context argument only builds the Intent.
     */
    public void goToHome(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void goToEscapedActivity(Context context) {
        Intent intent = new Intent(context, EscapedVehicleActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Opens HomeActivity, the same target as goToHome.
     */
    public void goToChargeActivity(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void goToSearchActivity(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void goToPendingBalanceActivity(Context context) {
        Intent intent = new Intent(context, PendingBalanceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void goToAssistanceActivity(Context context) {
        Intent intent = new Intent(context, AssistanceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void goToConfiguration(Context context) {
        Intent intent = new Intent(context, ConfigurationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void goToSubscription(Context context) {
        Intent intent = new Intent(context, SubscriptionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void goToPrinterActivity(Context context) {
        Intent intent = new Intent(context, PrinterSetupActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void goToReport(Context context) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void goToFastEntry(Context context) {
        Intent intent = new Intent(context, FastEntryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void goToQrCharge(Context context) {
        Intent intent = new Intent(context, QrChargeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Sends every EntryVehicle whose update_vehicle is still 0 in one batch. On success it stores
     * the server's rows locally, marks the sent entries as updated and continues to logoutUser.
     */
    public void updateVehicles() {

        mainProgressDialog.setMessage("Enviando datos...");
        mainProgressDialog.show();

        // Kept final because the success callback flags these same records; a retry runs the query
        // again, so rows added in the meantime go out then.
        final List<EntryVehicle> entryVehicles = EntryVehicle.find(EntryVehicle.class, "update_vehicle = 0");

        ArrayList<VehicleSend> vehicleSendList = new ArrayList<>();
        Log.e("Update", "Size: " + vehicleSendList.size());
        for (EntryVehicle entryVehicle : entryVehicles) {

            VehicleSend vehicleSend = new VehicleSend();

            // A transaction id of 0 leaves the id unset on the outgoing record; any other value is
            // sent as the id.
            if (entryVehicle.getTransactionId() != 0)
                vehicleSend.setId(entryVehicle.getTransactionId());
            vehicleSend.setLicensePlate(entryVehicle.getLicensePlateFormatted());
            vehicleSend.setSpaces(entryVehicle.getSpaces());
            vehicleSend.setEntryDate(entryVehicle.getEntryDate());
            vehicleSend.setExitDate(entryVehicle.getExitDate());
            vehicleSend.setDeviceImeiIn(entryVehicle.getDeviceImeiIn());
            vehicleSend.setDeviceImeiOut(entryVehicle.getDeviceImeiOut());
            vehicleSend.setAmount(entryVehicle.getAmount());
            vehicleSend.setDiscount(entryVehicle.isDiscount());
            vehicleSend.setUserInId(entryVehicle.getUserInId());
            vehicleSend.setUserOutId(entryVehicle.getUserOutId());
            vehicleSend.setBranchId(entryVehicle.getBranchId());
            vehicleSend.setTransactionStateId(entryVehicle.getTransactionStateId());
            vehicleSend.setVehicleTypeId(entryVehicle.getVehicleTypeId());
            vehicleSend.setTotalMinutes(entryVehicle.getTotalMinutes());
            vehicleSend.setTerminalInId(entryVehicle.getTerminalInId());
            vehicleSend.setTerminalOutId(entryVehicle.getTerminalOutId());
            vehicleSend.setCompanyId(entryVehicle.getCompanyId());
            vehicleSend.setChargeType(entryVehicle.getChargeType());
            vehicleSend.setCoupon(entryVehicle.getCoupon());
            vehicleSend.setSubtotal(entryVehicle.getSubtotal());
            vehicleSend.setMaximumMinutes(entryVehicle.getMaximumMinutes());
            // Advanced rate is always sent as false, whatever the entry holds.
            vehicleSend.setAdvancedRate(false);
            vehicleSend.setDiscountType(entryVehicle.getDiscountType());

            vehicleSendList.add(vehicleSend);
        }

        // The stored access token and the device id go with the list; an empty list is still sent.
        WebService service = new WebService();
        Call<ArrayList<VehicleSync>> call = service.createEndPoint()
                .updateVehicles(UserPreferenceUtility.getSingleAccessToken(MainActivity.this), TelephoneUtility.getDeviceId(MainActivity.this), vehicleSendList);
        call.enqueue(new retrofit2.Callback<ArrayList<VehicleSync>>() {
            @Override
            public void onResponse(Call<ArrayList<VehicleSync>> call, Response<ArrayList<VehicleSync>> response) {
                // Any response resets the shared counter, so logoutUser, called next on success,
                // starts with its full retry.
                retryCount = 0;
                mainProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    ArrayList<VehicleSync> vehicleSyncList = response.body();

                    // Each returned VehicleSync is copied field by field into this one ExitVehicle
                    // object, which is saved after each copy.
                    ExitVehicle exitVehicle = new ExitVehicle();
                    for (VehicleSync vehicleSync : vehicleSyncList) {
                        exitVehicle.setTransactionId(vehicleSync.getId());
                        exitVehicle.setLicensePlate(vehicleSync.getLicensePlate());
                        exitVehicle.setSpaces(vehicleSync.getSpaces());
                        exitVehicle.setEntryDate(vehicleSync.getEntryDate());
                        exitVehicle.setExitDate(vehicleSync.getExitDate());
                        exitVehicle.setDeviceImeiIn(vehicleSync.getDeviceImeiIn());
                        exitVehicle.setDeviceImeiOut(vehicleSync.getDeviceImeiOut());
                        exitVehicle.setAmount(vehicleSync.getAmount());
                        exitVehicle.setDiscount(vehicleSync.isDiscount());
                        exitVehicle.setUserInId(vehicleSync.getUserInId());
                        exitVehicle.setUserOutId(vehicleSync.getUserOutId());
                        exitVehicle.setBranchId(vehicleSync.getBranchId());
                        exitVehicle.setTransactionStateId(vehicleSync.getTransactionStateId());
                        exitVehicle.setVehicleTypeId(vehicleSync.getVehicleTypeId());
                        exitVehicle.setTotalMinutes(vehicleSync.getTotalMinutes());
                        exitVehicle.setTerminalInId(vehicleSync.getTerminalInId());
                        exitVehicle.setTerminalOutId(vehicleSync.getTerminalOutId());
                        exitVehicle.setCompanyId(vehicleSync.getCompanyId());
                        exitVehicle.setChargeType(vehicleSync.getChargeType());
                        exitVehicle.setCoupon(vehicleSync.getCoupon());
                        exitVehicle.setSubtotal(vehicleSync.getSubtotal());
                        exitVehicle.setMaximumMinutes(vehicleSync.getMaximumMinutes());
                        exitVehicle.setAdvancedRate(false);
                        exitVehicle.setDiscountType(vehicleSync.getDiscountType());

                        exitVehicle.save();
                    }

                    // Entries are flagged only after a successful response, so on failure they
                    // stay at update_vehicle = 0 and are sent again next time.
                    for (EntryVehicle entryVehicle : entryVehicles) {
                        entryVehicle.setUpdateVehicle(true);
                        entryVehicle.save();
                    }


                    Log.e("UpdateVehicle", "doIn:Success");
                    logoutUser();

                } else {

                    // A 401 wipes local data and returns to login through authorizedOrLogout.
                    // Other errors show the server's message field, the exception text if the body
                    // is not JSON with that field, or a generic text when there is no body.
                    if (response.code() == 401) {
                        authorizedOrLogout(response.code(), MainActivity.this);
                    } else {
                        if (response.errorBody() != null) {

                            try {
                                // The error body is a one-shot stream, so it is read a single time
                                // here.
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                String message = jsonObject.getString("message");
                                Dialog dialog = createEmptyDialog(MainActivity.this, message);
                                dialog.show();
                            } catch (Exception e) {
                                Dialog dialog = createEmptyDialog(MainActivity.this, e.getMessage());
                                dialog.show();
                            }

                        } else {
                            Dialog dialog = createEmptyDialog(MainActivity.this, "Ha ocurrido un error, intentar nuevamente.");
                            dialog.show();
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<ArrayList<VehicleSync>> call, Throwable t) {
                // With retryAttempts at 1, the first failure sees retryCount 0, resends the
                // request and sets the counter to 1. A second failure sees 1, shows the error,
                // dismisses the dialog and resets the counter to 0. The progress dialog stays up
                // across the retry because updateVehicles shows it again.
                if (retryCount < retryAttempts) {

                    Log.e("Retrying ", "... (" + retryCount + " out of " + retryAttempts + ")");

                    updateVehicles();
                    retryCount++;
                } else {

                    Dialog dialog = createEmptyDialog(MainActivity.this, t.getLocalizedMessage());
                    dialog.show();

                    mainProgressDialog.dismiss();
                    retryCount = 0;
                }
            }
        });
    }

    /**
     * Asks the server to close the session and receives a Report. Success passes it to
     * logoutUserSuccess; errors are handled the same way as in updateVehicles.
     */
    private void logoutUser() {
        mainProgressDialog.setMessage("Cerrando sesión...");
        mainProgressDialog.show();
        WebService service = new WebService();
        Call<Report> call = service.createEndPoint()
                .logout(UserPreferenceUtility.getSingleAccessToken(MainActivity.this), TelephoneUtility.getDeviceId(MainActivity.this));
        call.enqueue(new retrofit2.Callback<Report>() {
            @Override
            public void onResponse(Call<Report> call, Response<Report> response) {
                retryCount = 0;
                mainProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    logoutUserSuccess(response.body());

                } else {
                    if (response.code() == 401) {
                        authorizedOrLogout(response.code(), MainActivity.this);
                    } else {
                        if (response.errorBody() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                String message = jsonObject.getString("message");
                                Dialog dialog = createEmptyDialog(MainActivity.this, message);
                                dialog.show();
                            } catch (Exception e) {
                                Dialog dialog = createEmptyDialog(MainActivity.this, e.getMessage());
                                dialog.show();
                            }
                        } else {
                            Dialog dialog = createEmptyDialog(MainActivity.this, "Ha ocurrido un error, intentar nuevamente.");
                            dialog.show();
                        }
                    }
                }

            }

            @Override
            public void onFailure(Call<Report> call, Throwable t) {
                // Same single retry as updateVehicles, on the same counter; a logout that still
                // fails leaves local data untouched and the user logged in.
                if (retryCount < retryAttempts) {

                    Log.e("Retrying ", "... (" + retryCount + " out of " + retryAttempts + ")");

                    logoutUser();
                    retryCount++;
                } else {

                    Dialog dialog = createEmptyDialog(MainActivity.this, t.getLocalizedMessage());
                    dialog.show();

                    mainProgressDialog.dismiss();
                    retryCount = 0;
                }
            }
        });
    }

    /**
     * The server report supplies the logout fields for the current user. The logout ticket is
     * printed and/or shown from them; the user is then wiped by setupFullLogout, and these changes
     * are never saved.
     */
    private void logoutUserSuccess(Report report) {
        this.report = new Report();
        this.report = report;
        // The user is found by the id in preferences; its session id also comes from preferences,
        // while the logout fields come from the report.
        userMaster = User.findById(User.class, UserPreferenceUtility.getUserId(MainActivity.this));
        userMaster.setLoginSessionId(UserPreferenceUtility.getLoginSessionId(MainActivity.this));
        userMaster.setLogoutDate(report.getLogoutDate());
        userMaster.setLogoutTime(report.getLogoutTime());
        userMaster.setLogoutSessionId(report.getLogoutSessionId());
        userMaster.setLocation(report.getLocation());

        // printUserLogoutSession reads userMaster and, through getPendingData, this.report, so
        // both must be set before this call.
        printUserLogoutSession(report);
    }

    /**
     * Static so authorizedOrLogout can call it with any context. It clears the user preferences,
     * deletes all stored User, Configuration, ChargingRule, Company and EntryVehicle records,
     * opens login and dismisses the static progress dialog, which onCreate must already have
     * created.
     */
    public static void setupFullLogout(Context context) {
        UserPreferenceUtility.logout(context);
        User.deleteAll(User.class);
        Configuration.deleteAll(Configuration.class);
        ChargingRule.deleteAll(ChargingRule.class);
        Company.deleteAll(Company.class);
        EntryVehicle.deleteAll(EntryVehicle.class);
        goToLogin(context);
        mainProgressDialog.dismiss();
    }

    /**
     * Lays out the comma-separated pending plates four to a row. For "A,B,C,D,E", each plate gets
     * two trailing spaces and the fourth adds a newline, giving "A  B  C  D  \n" then "E  ". An
     * empty list yields two spaces, and report must already be set.
     */
    public String getPendingData() {
        String data = "";
        String pendingTransactions = report.getReportTransactionsPendingLicenses();
        String[] licensePlates;
        String delimiter = ",";
        String extractedString = "";
        licensePlates = pendingTransactions.split(delimiter);
        int position = 1;
        for (String transaction : licensePlates) {
            if (position == 1) {
                data = transaction + "  ";
            } else if (position % 4 == 0) {
                extractedString = transaction + "  ";
                data = data + extractedString + "\n";
            } else {
                data = data + transaction + "  ";
            }

            position++;
        }
        return data;
    }

    //method login print
    public void printerTicketLogin(Context context) {
        PrintedTicketUtility.printerTicketLogin(User.findById(User.class, UserPreferenceUtility.getUserId(context)), context);
        PrintedTicketUtility.print_and_cut_paper();
    }

    private void printUserLogoutSession(Report report) {
        boolean result;

        // Built once and passed to both the paper ticket and the screen ticket.
        String pendingData = getPendingData();

        // Without forced printing and without any printer, nothing is printed on paper
        if (!userMaster.isForcePrint() && !Pos.POS_isConnected() && !isTelpoPos()) {
            // Counting this case as success lets the logout finish with only the screen ticket.
            result = true;
        } else {
            result = PrintedTicketUtility.printTicketLogout(userMaster, report, pendingData, MainActivity.this);
        }

        // The on-screen ticket is shown when the preference asks for it, or when printing is not
        // forced and neither printer kind is there, as the print test above has it.
        if (UserPreferenceUtility.isPrintOnScreen(MainActivity.this) || (!userMaster.isForcePrint() && !Pos.POS_isConnected() && !isTelpoPos())) {
            PrintedTicketUtility.printScreenTicketLogout(userMaster, report, pendingData, MainActivity.this, MainActivity.this);
        }

        // Local data is wiped only when printing succeeded or was skipped; a failed print leaves
        // the session and its records in place.
        if (result) {
            setupFullLogout(this);
        }

        // The Telpo printer is stopped and the flag cleared whatever the print result, so the next
        // use must set the flag again.
        if (isTelpoPos()) {
            mUsbThermalPrinter.stop();
            setIsTelpoPos(false);
        }
    }

    /**
     * Only advertisement type 1 loads an image; a missing configuration or a configuration without
     * an advertisement does nothing.
     */
    private void setupImage() {
        Configuration conf = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(MainActivity.this)));

        if (conf != null) {
            if (conf.isHasAdvertisement()) {
                if (conf.getAdvertisementType() == 1) {
                    loadBitmapImage(conf.getAdvertisementContent());
                }
            }
        }
    }

    /**
     * Picasso keeps only a weak reference to a Target, so it is held in this field. It is created
     * on the first call and reused, and each load ends in bitmapImageLoaded or
     * bitmapImageLoadError.
     */
    public void loadBitmapImage(final String imageUrl) {

        if (target == null) {
            target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    bitmapImageLoaded(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    bitmapImageLoadError();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
        }

        Picasso.with(this).load(imageUrl).into(target);
    }

    /**
     * The downloaded advertisement bitmap is written to internal storage through BitmapUtility;
     * the log line only records the load.
     */
    public void bitmapImageLoaded(Bitmap image) {
        BitmapUtility.saveImageToInternalStorage(image, this);
        Log.d("LOADED", "BITMAP LOADED: " + image);
    }

    public void bitmapImageLoadError() {
        Log.d("LOADED", "ERROR");
    }

    /**
     * Any code other than 401 does nothing, so callers can pass every error code through it.
     */
    public static void authorizedOrLogout(int code, Context context){
        if (code == 401){
            Toast.makeText(context,"Error, dispositivo no autorizado.",Toast.LENGTH_SHORT).show();
            setupFullLogout(context);
        }
    }

    public static void setIsTelpoPos(boolean isTelpo){
        MainActivity.isTelpoPos = isTelpo;
    }

    public static boolean isTelpoPos() {
        return isTelpoPos;
    }

    /**
     * Null until discovery has built a printer; onPtrReceive disconnects it after each job.
     */
    public static Printer getmPrinter() {
        return mPrinter;
    }

    public static String getPrinterInfo() {
        return printerInfo;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registerReceiver call in onResume.
        unregisterReceiver(bluetoothReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
