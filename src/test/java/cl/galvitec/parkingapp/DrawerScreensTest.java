/*
 * Drives the drawer screens through Robolectric from an operator login. Each test opens a screen
 * by tapping its row in the main menu list, presses buttons, and then checks three things: the
 * printed text in PaperRecord, the requests and records kept by BackendServer, and the dialogs,
 * toasts and intents the screen produced. BackendServer, PaperRecord, the
 * UsbThermalPrinter.plugged flag and the local EntryVehicle table are static state shared by the
 * code under test, so each test sets the printer and server conditions it needs before logging in.
 * Work answered in the background is awaited with waitFor polling a Callable; results of
 * synchronous clicks are asserted at once.
 */
package cl.galvitec.parkingapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cl.galvitec.parkingapp.activities.AssistanceActivity;
import cl.galvitec.parkingapp.activities.ConfigurationActivity;
import cl.galvitec.parkingapp.activities.FastEntryActivity;
import cl.galvitec.parkingapp.activities.HomeActivity;
import cl.galvitec.parkingapp.activities.RegistrationPhotoActivity;
import cl.galvitec.parkingapp.activities.ReportActivity;
import cl.galvitec.parkingapp.activities.SubscriptionActivity;
import cl.galvitec.parkingapp.activities.SubscriptionDetailActivity;
import cl.galvitec.parkingapp.models.EntryVehicle;
import cl.galvitec.parkingapp.models.Subscription;
import cl.galvitec.parkingapp.utilities.PrintedTicketUtility;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import com.telpo.tps550.api.printer.UsbThermalPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import standin.BackendServer;
import standin.PaperRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer screens: reports, assistance, configuration, subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest extends AppTestSupport {

    /** The operator taps a drawer row; returns the screen it opens. */
    static <T extends Activity> T drawer(Activity from, int position, Class<T> expected) {
        // Relies on the tap having been fully processed by tapDrawer before next looks for the
        // started screen of the expected class.
        tapDrawer(from, position);
        return next(from, expected);
    }

    static void tapDrawer(Activity from, int position) {
        // The menu is looked up on the given screen, so any activity that shows the drawer can be
        // the starting point, as the later hops from settings and subscriptions show.
        ListView menu = (ListView) from.findViewById(R.id.mainMenuListView);
        // The row view comes from the adapter with a null convertView, so a fresh row is built,
        // and the position doubles as the item id. This goes through the same click listener a
        // touch would reach.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        // Idling the main looper runs whatever the click posted, so callers can read the next
        // started activity or dialog straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean requested(String request) {
        // Only successful calls count, because the log entries read "method path -> status". For
        // example, requested("POST transactions") matches only "POST transactions -> 200", so a
        // refused upload does not pass as sent.
        return BackendServer.requests().contains(request + " -> 200");
    }

    /**
     * Online company with no report key and a plugged USB printer. The session ticket prints
     * during the click, while the collections report prints only after its request is answered,
     * hence the waitFor.
     */
    @Test
    public void reportsPrintSessionTicketAndCollections() {
        UsbThermalPrinter.plugged = true;
        ReportActivity reports = drawer(loginAsOperator(), 7, ReportActivity.class);

        click(reports, R.id.buttonSesionReport);
        // The paper text is the assertion message, so a failure shows what was actually printed.
        assertTrue(PaperRecord.get(), PaperRecord.get().contains("INICIO DE SESION"));
        assertTrue(PaperRecord.get().contains("Operador:      Juan Perez"));

        PaperRecord.clear();
        click(reports, R.id.buttonAccountReport); // no report key: no PIN asked
        waitFor("collections report printed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PaperRecord.get().contains("REPORTE DE RECAUDACION");
            }
        });
        // QR codes reach the paper as a line starting "[QR] " followed by their content; here the
        // content is tagged with the session.
        assertTrue(PaperRecord.get(), PaperRecord.get().contains("[QR] RECAUDACION;SESION="));
        assertTrue(PaperRecord.get().contains("DETALLE"));
        assertFalse("an online company uploads nothing", requested("POST transactions"));

        PaperRecord.clear(); // server text with escaped line breaks
        // The Java literal holds a backslash followed by n, not a line break. printStringWithScape
        // must turn that pair into a real break, so "TOTAL\\nPendientes" prints as two lines. trim
        // removes trailing line feeds before the comparison.
        PrintedTicketUtility.printStringWithScape(reports, "TOTAL\\nPendientes");
        assertEquals("TOTAL\nPendientes", PaperRecord.get().trim());
    }

    /**
     * Offline company with a report key. The collections report sits behind a PIN dialog, and once
     * the key is accepted the pending offline stay is uploaded before the report is fetched.
     */
    @Test
    public void collectionsReportAsksPinAndOfflineCompanyUploadsFirst() {
        BackendServer.setReportKey("Clave9");
        BackendServer.setOffline(true);
        // Vehicle type 2 is the type the entry tests get for a plain car. The returned id is
        // compared later with what the app uploads.
        final int stayId = BackendServer.addStay("AB-CD-12", 2, 30);
        UsbThermalPrinter.plugged = true;
        ReportActivity reports = drawer(loginAsOperator(), 7, ReportActivity.class);
        // With the server offline, the stay appears after login as exactly one local EntryVehicle
        // with update_vehicle = 0, the row the upload is expected to clear.
        assertEquals(1, EntryVehicle.find(EntryVehicle.class, "update_vehicle = 0").size());

        click(reports, R.id.buttonAccountReport);
        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin.isShowing());
        EditText pinText = (EditText) pin.findViewById(R.id.editTextDialogPin);
        // An empty PIN is refused in the dialog itself, with an error on the field and no request.
        pin.findViewById(R.id.textViewSendDialogPin).performClick();
        assertEquals("Debe ingresar un código correcto", String.valueOf(pinText.getError()));

        // A wrong PIN gets a refusal dialog once the looper runs. Neither the upload nor the
        // report request may have gone out.
        pinText.setText("1234");
        pin.findViewById(R.id.textViewSendDialogPin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(latestDialogText().contains("El código es incorrecto"));
        assertFalse(requested("POST transactions") || requested("GET reportes/recaudacion"));

        // The refusal leaves no PIN dialog to reuse, so the button is pressed again for a new one.
        click(reports, R.id.buttonAccountReport);
        pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.editTextDialogPin)).setText("clave9"); // case is ignored
        pin.findViewById(R.id.textViewSendDialogPin).performClick();
        waitFor("collections report printed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PaperRecord.get().contains("REPORTE DE RECAUDACION");
            }
        });
        List<String> requests = BackendServer.requests();
        // The upload has to come before the report request in the log, so the report counts the
        // offline stay.
        assertTrue(requests.indexOf("POST transactions -> 200") < requests.indexOf("GET reportes/recaudacion -> 200"));
        // The first uploaded transaction carries the id addStay returned. After that, no local row
        // is left marked un-uploaded.
        assertEquals(stayId, BackendServer.uploadedTransactions().get(0).get("id").getAsInt());
        assertEquals(0, EntryVehicle.find(EntryVehicle.class, "update_vehicle = 0").size());
    }

    /**
     * Sends one preset message and two manual ones. The server accepts the second manual message;
     * the first local check and the third are refused. The test ends by leaving through a drawer
     * row.
     */
    @Test
    public void assistanceSendsPresetAndManualMessages() {
        AssistanceActivity assistance = drawer(loginAsOperator(), 4, AssistanceActivity.class);

        // The preset button needs no dialog. Success shows up only as a toast, which is polled
        // because sending is asynchronous.
        click(assistance, R.id.assistancePaperMessageButton);
        waitFor("preset message sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Mensaje Enviado".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // BackendServer keeps messages in the order received: index 0 is the preset request and
        // index 1 the manual one.
        assertEquals("Solicitud de Papel", BackendServer.messages().get(0).title);

        click(assistance, R.id.assistanceManualMessageButton);
        final Dialog manual = ShadowDialog.getLatestDialog();
        // Sending an empty dialog sets an error on both fields at once, and nothing is sent.
        manual.findViewById(R.id.manualMessageSendButton).performClick();
        assertEquals("Debe ingresar un titulo.", String.valueOf(((EditText) manual.findViewById(R.id.manualMessageSubjectEditText)).getError()));
        assertEquals("Debe ingresar un mensaje.", String.valueOf(((EditText) manual.findViewById(R.id.manualMessageEditText)).getError()));
        ((EditText) manual.findViewById(R.id.manualMessageSubjectEditText)).setText("Barrera");
        ((EditText) manual.findViewById(R.id.manualMessageEditText)).setText("La barrera de salida no abre");
        manual.findViewById(R.id.manualMessageSendButton).performClick();
        // The dialog closing is the only success signal the manual send gives, so the test waits
        // for it.
        waitFor("manual message sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !manual.isShowing();
            }
        });
        assertEquals("La barrera de salida no abre", BackendServer.messages().get(1).message);

        click(assistance, R.id.assistanceManualMessageButton); // a blank subject, refused by the server
        // Three spaces are enough for the local check, which only saw empty fields fail above. The
        // refusal then comes from the server, as the dialog text awaited next shows.
        Dialog blank = ShadowDialog.getLatestDialog();
        ((EditText) blank.findViewById(R.id.manualMessageSubjectEditText)).setText("   ");
        ((EditText) blank.findViewById(R.id.manualMessageEditText)).setText("Sin asunto");
        blank.findViewById(R.id.manualMessageSendButton).performClick();
        waitFor("refusal shown", ExitTest.dialogHas("Debe ingresar asunto y mensaje"));

        tapDrawer(assistance, 10); // "Salida Rápida"
        // getNextStartedActivity returns the intent without launching it, so only its target class
        // is checked.
        Intent opened = shadowOf(assistance).getNextStartedActivity();
        assertEquals(FastEntryActivity.class.getName(), opened.getComponent().getClassName());
    }

    /**
     * Each toggle starts off, so one click turns its preference on, as the combined assertion
     * checks. The home screen then has to honour all five settings on a single entry.
     */
    @Test
    public void configurationSwitchesAreFollowedByTheEntryScreen() {
        UsbThermalPrinter.plugged = true;
        ConfigurationActivity settings = drawer(loginAsOperator(), 6, ConfigurationActivity.class);
        click(settings, R.id.configurationAnnexedToggleButton);
        click(settings, R.id.configurationTypeSelectorToggleButton);
        click(settings, R.id.configurationPrintOnScreenToggleButton);
        click(settings, R.id.configurationPrintQRToggleButton);
        click(settings, R.id.configurationRegistrationPhotoToggleButton);
        assertTrue(UserPreferenceUtility.isActiveAnnexedTicket(settings) && UserPreferenceUtility.isTypeIconSelector(settings)
                && UserPreferenceUtility.isPrintOnScreen(settings) && UserPreferenceUtility.isPrintQR(settings)
                && UserPreferenceUtility.isActiveRegistrationPhoto(settings));

        // Row 0 leads back to the home screen. The extra idle lets it finish applying the
        // preferences before its views are read.
        HomeActivity home = drawer(settings, 0, HomeActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // With the icon selector on, the icon row shows and the other type selector becomes
        // invisible, so it keeps its space in the layout.
        assertEquals(View.VISIBLE, home.findViewById(R.id.homeVehicleTypeIconLinearLayout).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.homeVehicleTypeLinearLayout).getVisibility());

        type(home, R.id.homeLicenseOnePartOneEditText, "KL");
        type(home, R.id.homeLicenseOnePartTwoEditText, "MN");
        type(home, R.id.homeLicenseOnePartThreeEditText, "34");
        click(home, R.id.homeVehicleEntryButton);
        next(home, RegistrationPhotoActivity.class); // registration photo on
        assertTrue(PaperRecord.get(), PaperRecord.get().contains("[QR] KL-MN-34\n")); // print QR on: the plate's QR
        assertTrue(latestDialogText().contains("KL-MN-34")); // print on screen, though printed
    }

    /**
     * Lists the plans, opens the first one through a parcelled intent, sells it for a free-format
     * plate, and checks the sale record and the printed ticket.
     */
    @Test
    public void subscriptionPlanIsListedOpenedAndBought() {
        UsbThermalPrinter.plugged = true;
        final SubscriptionActivity plans = drawer(loginAsOperator(), 8, SubscriptionActivity.class);
        final ListView list = (ListView) plans.findViewById(R.id.subscriptionListView);
        // Plans arrive in the background, so the test waits until the adapter exists and holds 3
        // rows.
        waitFor("plans listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        // The row is built from the adapter to read the name and price the list shows, which the
        // detail screen must then repeat.
        View row = list.getAdapter().getView(0, null, list);
        String name = ((TextView) row.findViewById(R.id.subscriptionItemNameTextView)).getText().toString();
        assertFalse(name.isEmpty());

        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(plans).getNextStartedActivity();
        Parcel parcel = Parcel.obtain(); // the system hands the plan over parcelled
        // The intent is written out, the Parcel is rewound to position 0 and read back. The plan
        // extra is therefore rebuilt from its parcelled form rather than passed as the same
        // object.
        opened.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // Without Subscription's class loader, the extras holding the parcelled plan cannot be
        // unparcelled.
        delivered.setExtrasClassLoader(Subscription.class.getClassLoader());
        // setup runs the activity's lifecycle up to resumed, so its views are filled from the
        // delivered intent.
        SubscriptionDetailActivity detail = Robolectric.buildActivity(SubscriptionDetailActivity.class, delivered).setup().get();
        assertEquals(name, textOf(detail.findViewById(R.id.subscriptionDetailNameTextView)).trim());
        // The detail price only has to begin with the list price, so extra text after it is
        // allowed.
        assertTrue(textOf(detail.findViewById(R.id.subscriptionDetailPriceTextView)).startsWith(
                ((TextView) row.findViewById(R.id.subscriptionItemPriceTextView)).getText().toString()));
        type(detail, R.id.subscriptionLicenseOneFreeEditText, "ZZ1234");
        click(detail, R.id.subscriptionDetailButton);
        next(detail, SubscriptionActivity.class);
        assertEquals("ZZ1234", BackendServer.subscriptionsSold().get(0).licensePlate);
        // The first listed plan is sold as plan id 1. The next test sells the second row as plan
        // id 2.
        assertEquals(1, BackendServer.subscriptionsSold().get(0).prepaidPlanId);
        assertTrue(PaperRecord.get(), PaperRecord.get().contains("Patente:        ZZ1234"));
        assertTrue(PaperRecord.get().contains("Suscripcion:    " + name));
    }

    /**
     * The printer is never marked plugged here. The sale and the collections report must still
     * complete, and nothing at all reaches the paper.
     */
    @Test
    public void withoutPrinterSaleAndReportGoThroughUnprinted() {
        final SubscriptionActivity plans = drawer(loginAsOperator(), 8, SubscriptionActivity.class);
        final ListView list = (ListView) plans.findViewById(R.id.subscriptionListView);
        waitFor("plans listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        // A null view is passed, so the list's click handling has to work from the position alone.
        list.performItemClick(null, 1, 1);
        SubscriptionDetailActivity detail = next(plans, SubscriptionDetailActivity.class);
        // The three 2-2-2 parts are joined with hyphens: "XY", "ZW", "12" become "XY-ZW-12", as
        // the sale record shows.
        type(detail, R.id.subscriptionLicenseOnePartOneEditText, "XY");
        type(detail, R.id.subscriptionLicenseOnePartTwoEditText, "ZW");
        type(detail, R.id.subscriptionLicenseOnePartThreeEditText, "12");
        click(detail, R.id.subscriptionDetailButton);
        SubscriptionActivity back = next(detail, SubscriptionActivity.class);
        assertEquals("XY-ZW-12", BackendServer.subscriptionsSold().get(0).licensePlate);
        assertEquals(2, BackendServer.subscriptionsSold().get(0).prepaidPlanId);

        ReportActivity reports = drawer(back, 7, ReportActivity.class);
        click(reports, R.id.buttonAccountReport);
        // No report key is set, so the latest dialog is the one shown while the report is fetched.
        // Its closing marks the reply.
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("collections report answered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !loading.isShowing();
            }
        });
        // The report is still requested even though nothing can be printed.
        assertTrue(requested("GET reportes/recaudacion"));
        click(reports, R.id.buttonSesionReport);
        // Nothing was printed at any point in this test, neither the sale ticket nor the session
        // ticket, so the paper is still empty.
        assertEquals("", PaperRecord.get());
    }
}
