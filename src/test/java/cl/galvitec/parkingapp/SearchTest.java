/*
 * Robolectric tests for the vehicle search screen and the pending-balance screen. fromDrawer
 * clicks a home menu row, and each screen is built from the intent the home activity started.
 * Tests log in as operator, optionally switch BackendServer offline and seed local EntryVehicle
 * rows, then type plate parts and read result rows or the detail dialog opened from a row. Printed
 * text is checked through PaperRecord, for which pairPrinter runs before login because
 * HomeActivity connects the printer at its start. Asynchronous results are awaited with waitFor
 * and the Callable probes at the bottom.
 */
package cl.galvitec.parkingapp;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cl.galvitec.parkingapp.activities.HomeActivity;
import cl.galvitec.parkingapp.activities.PendingBalanceActivity;
import cl.galvitec.parkingapp.activities.ScannerActivity;
import cl.galvitec.parkingapp.activities.SearchActivity;
import cl.galvitec.parkingapp.models.EntryVehicle;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.Callable;

import standin.BackendServer;
import standin.PaperRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen and the pending-balance screen, both opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestSupport {

    // ----- search, online and offline, a vehicle inside -----

    @Test
    public void onlineSearchChargesVehicleInsideAndReprintsEntryTicket() {
        pairPrinter();
        BackendServer.addStay("AB-CD-12", 2, 47);
        // openSearch returns a controller whose screen has already gone through setup; get takes
        // the activity.
        SearchActivity search = openSearch(loginAsOperator()).get();
        // The parts are typed in lowercase, yet the result row still shows the plate in capitals,
        // AB-CD-12.
        type(search, R.id.searchLicenseOnePartOneEditText, "ab");
        type(search, R.id.searchLicenseOnePartTwoEditText, "cd");
        click(search, R.id.searchVehicleButton);
        // Online results arrive asynchronously, so the row count is polled before any row is read.
        waitForRows(search, 1);
        assertEquals("AB-CD-12\nAuto\nEstado: Activo", row(search, 0));

        // Tapping a row opens the vehicle detail dialog, whose exit button charges the stay.
        Dialog detail = openRow(search, 0);
        detail.findViewById(R.id.vehicleDetailExitSearchButton).performClick();
        // The online receipt shows the total with a dollar sign, $1.100, unlike the offline ticket
        // format.
        waitFor("receipt printed", paperHas("Total:     $1.100"));
        assertTrue(PaperRecord.get().contains("Patente:   AB-CD-12"));
        // After the charge the stay's transaction state is 2, and both the row and the detail
        // dialog reflect the closed state.
        assertEquals(2, BackendServer.lastStay("AB-CD-12").transactionStateId);
        assertEquals("AB-CD-12\nAuto\nEstado: Cerrado", row(search, 0));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.vehicleDetailExitSearchButton).getVisibility());

        // Paper is cleared so that the next check sees only the reprinted entry ticket.
        PaperRecord.clear();
        detail.findViewById(R.id.vehicleDetailPrintButton).performClick();
        // Passing the paper as the assertion message prints it when the check fails.
        assertTrue(PaperRecord.get(), PaperRecord.get().contains("TICKET DE INGRESO"));
        assertTrue(PaperRecord.get().contains("Patente:   AB-CD-12"));
    }

    @Test
    public void offlineSearchReprintsEntryTicketAndChargesLocalEntry() {
        BackendServer.setOffline(true);
        pairPrinter();
        HomeActivity home = loginAsOperator();
        enteredOffline("AB-CD-12", 47);
        SearchActivity search = openSearch(home).get();
        type(search, R.id.searchLicenseOnePartOneEditText, "AB");
        type(search, R.id.searchLicenseOnePartTwoEditText, "CD");
        click(search, R.id.searchVehicleButton);
        // There is no polling here, because the local search has filled the list by the time click
        // returns.
        assertEquals("AB-CD-12\nAuto\nEstado: Activo", row(search, 0));

        Dialog detail = openRow(search, 0);
        detail.findViewById(R.id.vehicleDetailPrintButton).performClick();
        // The offline entry ticket uses its own header and a wider column padding than the online
        // receipt.
        assertTrue(PaperRecord.get(), PaperRecord.get().contains("TICKET ENTRADA"));
        assertTrue(PaperRecord.get().contains("Vehiculo:      Auto"));
        PaperRecord.clear();
        detail.findViewById(R.id.vehicleDetailExitSearchButton).performClick();
        String paper = PaperRecord.get();
        assertTrue(paper, paper.contains("TICKET DE SALIDA"));
        assertTrue(paper, paper.contains("Patente:       AB-CD-12"));
        assertTrue(paper, paper.contains("Vehiculo:      Auto"));
        // The offline exit ticket prints the total without a dollar sign.
        assertTrue(paper, paper.contains("Total:          1.100"));
        // The charge is written to the local entry first, with state 2 and amount 1100.
        EntryVehicle stored = EntryVehicle.listAll(EntryVehicle.class).get(0);
        assertEquals(2, stored.getTransactionStateId());
        assertEquals(1100, stored.getAmount());
        assertEquals("AB-CD-12\nAuto\nEstado: Cerrado", row(search, 0));
        // The charge then reaches BackendServer asynchronously, so its arrival is polled.
        waitFor("charge sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return BackendServer.lastStay("AB-CD-12") != null;
            }
        });
        assertEquals(1100, BackendServer.lastStay("AB-CD-12").total);
    }

    // ----- scan to search -----

    @Test
    public void scannerItemBringsThePlateIntoTheForm() {
        BackendServer.addStay("AB-CD-12", 2, 30);
        ActivityController<SearchActivity> controller = openSearch(loginAsOperator());
        SearchActivity search = controller.get();
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        // The scanner item must be in the toolbar menu before it can be triggered.
        assertNotNull(toolbar.getMenu().findItem(R.id.scanner_license_menu));

        // Triggering the item starts ScannerActivity with activity_from 2, which is checked below.
        toolbar.getMenu().performIdentifierAction(R.id.scanner_license_menu, 0);
        Intent scan = startedBy(search);
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(2, scan.getIntExtra("activity_from", 0));

        // The search screen is paused while the scanner runs and resumed after it, as a real
        // screen switch would do. The plate appears in the form only after the resume.
        controller.pause();
        ZBarScannerView.heldCode = "AB-CD-12";
        // The scanner is built from the very intent the search screen started, and it finishes by
        // itself after reading the held code.
        final ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
        waitFor("scanner closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return scanner.isFinishing();
            }
        });
        controller.resume();
        // The scanned plate lands whole in the free-form field.
        assertEquals("AB-CD-12", ((EditText) search.findViewById(R.id.searchLicenseOneFreeEditText)).getText().toString());
        click(search, R.id.searchVehicleButton);
        waitForRows(search, 1);
        assertEquals("AB-CD-12\nAuto\nEstado: Activo", row(search, 0));
    }

    @Test
    public void scannedShortPlateOutsideChileFillsTheFieldsItReaches() {
        // The company country is set before login, and the plate then goes into the third field
        // layout.
        BackendServer.setCompanyValue("company_country", "Argentina");
        ActivityController<SearchActivity> controller = openSearch(loginAsOperator());
        SearchActivity search = controller.get();
        UserPreferenceUtility.setVehicleSearch("AB-123", search); // as the scanner leaves a 5-character code
        // Pausing and then resuming makes the screen take up the stored search, splitting AB-123
        // at the dash into AB and 123.
        controller.pause().resume();
        assertEquals("AB", ((EditText) search.findViewById(R.id.searchLicenseThreePartOneEditText)).getText().toString());
        assertEquals("123", ((EditText) search.findViewById(R.id.searchLicenseThreePartTwoEditText)).getText().toString());
    }

    // ----- branches: a vehicle already out, online and offline; nothing to search -----

    @Test
    public void vehicleAlreadyOutOnlineReprintsTheStoredReceipt() {
        pairPrinter();
        BackendServer.addStay("ABC-123", 2, 47);
        SearchActivity search = openSearch(loginAsOperator()).get();
        searchTypeTwo(search, "ABC", "123");
        waitForRows(search, 1);
        // The stay is charged first through the detail dialog, so it is already out for the rest
        // of the test.
        openRow(search, 0).findViewById(R.id.vehicleDetailExitSearchButton).performClick();
        waitFor("charged", paperHas("Total:     $1.100"));
        PaperRecord.clear();
        // Clear resets the form before the second search, which leaves part two empty and still
        // finds the plate.
        click(search, R.id.searchClearButton);
        searchTypeTwo(search, "ABC", "");
        waitForRows(search, 1);
        assertEquals("ABC-123\nAuto\nEstado: Cerrado", row(search, 0));
        Dialog detail = openRow(search, 0);
        // For a closed stay the exit button is hidden, and the print button offers the receipt
        // instead.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.vehicleDetailExitSearchButton).getVisibility());
        assertEquals("Imprimir Boleta", ((TextView) detail.findViewById(R.id.vehicleDetailExitPrintSearchButton)).getText().toString());
        detail.findViewById(R.id.vehicleDetailExitPrintSearchButton).performClick();
        // The reprint carries the same $1.100 total as the original charge.
        assertTrue(PaperRecord.get(), PaperRecord.get().contains("Total:     $1.100"));
        assertTrue(PaperRecord.get().contains("Patente:   ABC-123"));
    }

    @Test
    public void vehicleAlreadyOutOfflineReprintsItsInvoiceAsDuplicate() {
        BackendServer.setOffline(true);
        pairPrinter();
        HomeActivity home = loginAsOperator();
        enteredOffline("ABC-123", 47);
        SearchActivity search = openSearch(home).get();
        searchTypeTwo(search, "ABC", "123");
        // The first search and exit charge the local entry; the second search then shows it
        // closed.
        openRow(search, 0).findViewById(R.id.vehicleDetailExitSearchButton).performClick();
        PaperRecord.clear();
        searchTypeTwo(search, "ABC", "123");
        assertEquals("ABC-123\nAuto\nEstado: Cerrado", row(search, 0));
        Dialog detail = openRow(search, 0);
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.vehicleDetailExitSearchButton).getVisibility());
        detail.findViewById(R.id.vehicleDetailExitPrintSearchButton).performClick();
        String paper = PaperRecord.get();
        // An offline reprint of an exit ticket is marked DUPLICADO.
        assertTrue(paper, paper.contains("DUPLICADO"));
        assertTrue(paper, paper.contains("Vehiculo:      Auto"));
        assertTrue(paper, paper.contains("Total:          1.100"));
    }

    @Test
    public void searchWithoutPlateOrWithoutMatchGetsTheMessage() {
        SearchActivity search = openSearch(loginAsOperator()).get();
        // A search with every field empty shows a message and records no request whose text
        // contains vehiculos.
        click(search, R.id.searchVehicleButton);
        assertTrue(latestDialogText().contains("Debe ingresar una patente válida"));
        assertFalse(BackendServer.requests().toString().contains("vehiculos"));

        // A plate with no stays produces a message instead of rows, and that message arrives
        // asynchronously.
        searchTypeTwo(search, "ZZZ", "999");
        waitFor("no-match message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return latestDialogText().contains("No se encontraron registro de la patente.");
            }
        });
    }

    // ----- pending balance and its branches -----

    @Test
    public void pendingBalanceIsShownPaidAndItsReceiptPrinted() {
        pairPrinter();
        PendingBalanceActivity screen = openPendingBalance(loginAsOperator());
        type(screen, R.id.pendingBalanceLicenseEditText, "BB-CC-11");
        click(screen, R.id.pendingBalanceSearchButton);
        // The amount for this plate comes from BackendServer, shown with dot grouping as 2.500.
        waitFor("balance shown", textIs(screen, R.id.pendingBalanceAmountTextView, "Saldo pendiente: 2.500"));
        ListView transactions = screen.findViewById(R.id.pendingBalanceTransactionListView);
        // One transaction row is listed, and it shows the same 2.500.
        assertEquals(1, transactions.getAdapter().getCount());
        assertTrue(textOf(transactions.getAdapter().getView(0, null, transactions)).contains("2.500"));

        // Paying clears the balance on the server, prints a detail receipt and disables the pay
        // button.
        click(screen, R.id.pendingBalancePayButton);
        waitFor("balance paid", textIs(screen, R.id.pendingBalanceAmountTextView, "La patente no tiene saldo pendiente"));
        assertEquals(0, BackendServer.balance("BB-CC-11"));
        String paper = PaperRecord.get();
        assertTrue(paper, paper.contains("DETALLE DE SALDO PENDIENTE"));
        assertTrue(paper, paper.contains("Patente:    BB-CC-11"));
        assertTrue(paper, paper.contains("Total:      2.500"));
        assertFalse(screen.findViewById(R.id.pendingBalancePayButton).isEnabled());
    }

    @Test
    public void plateWithoutBalanceCannotBePaid() {
        PendingBalanceActivity screen = openPendingBalance(loginAsOperator());
        click(screen, R.id.pendingBalanceSearchButton);
        // String.valueOf turns the field's CharSequence error, or null, into text for the
        // comparison.
        assertEquals("Debe ingresar una patente.", String.valueOf(((EditText) screen.findViewById(R.id.pendingBalanceLicenseEditText)).getError()));

        type(screen, R.id.pendingBalanceLicenseEditText, "AB-CD-12");
        click(screen, R.id.pendingBalanceSearchButton);
        // A plate with no balance shows the no-balance text and an empty transaction list.
        waitFor("no balance shown", textIs(screen, R.id.pendingBalanceAmountTextView, "La patente no tiene saldo pendiente"));
        assertEquals(0, ((ListView) screen.findViewById(R.id.pendingBalanceTransactionListView)).getAdapter().getCount());
        assertFalse(screen.findViewById(R.id.pendingBalancePayButton).isEnabled());
        // The click lands on a disabled button, and the next line confirms that no POST to a
        // pendiente path was recorded.
        click(screen, R.id.pendingBalancePayButton);
        // (?s) lets .* cross line breaks, and matches must cover the whole text, so the pattern
        // finds POST followed by a path containing pendiente anywhere.
        assertFalse(BackendServer.requests().toString().matches("(?s).*POST \\S*pendiente.*"));
    }

    // ----- helpers -----

    /** A Bluetooth printer paired with the device, so HomeActivity connects it at its start. */
    private static void pairPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow adapter is switched on so that the app sees Bluetooth as enabled.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The bonded set is replaced with this one device, so it is the only paired printer.
        shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Collections.singletonList(printer)));
    }

    /** The local open entry an offline entry (or the login's download) leaves for a plate. */
    private static void enteredOffline(String plate, int minutesAgo) {
        // minutesAgo times 60000L is computed in long; for example, 47 minutes is 2,820,000 ms
        // back.
        Date in = new Date(System.currentTimeMillis() - minutesAgo * 60000L);
        EntryVehicle entry = new EntryVehicle();
        entry.setLicensePlate(plate);
        entry.setLicensePlateFormatted(plate);
        entry.setVehicleTypeId(2);
        entry.setVehicleName("Auto");
        entry.setSpaces("1");
        // The entry date is kept as Date.toString text, with separate dd/MM/yyyy and HH:mm copies.
        entry.setEntryDate(in.toString());
        entry.setEntryDateFormat(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(in));
        entry.setEntryTime(new SimpleDateFormat("HH:mm", Locale.US).format(in));
        // State 1 is what the rows show as Estado: Activo before a charge.
        entry.setTransactionStateId(1);
        // save stores the entry locally, where EntryVehicle.listAll later reads it back.
        entry.save();
    }

    private static ActivityController<SearchActivity> openSearch(HomeActivity home) {
        // The controller, not the activity, is returned so that tests can pause and resume the
        // screen.
        return Robolectric.buildActivity(SearchActivity.class, fromDrawer(home, 2, SearchActivity.class)).setup();
    }

    private static PendingBalanceActivity openPendingBalance(HomeActivity home) {
        return Robolectric.buildActivity(PendingBalanceActivity.class, fromDrawer(home, 3, PendingBalanceActivity.class)).setup().get();
    }

    private static Intent fromDrawer(Activity from, int position, Class<?> expected) {
        ListView menu = from.findViewById(R.id.mainMenuListView);
        // The drawer row is clicked with a freshly inflated view for that position.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        // The resulting intent is taken from the home screen's started queue and checked to target
        // the expected screen class.
        Intent intent = startedBy(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Intent startedBy(final Activity from) {
        // A one-element array lets the anonymous Callable hand the intent out, because captured
        // locals must be final.
        final Intent[] started = new Intent[1];
        waitFor("activity started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each started screen is
                // seen only once.
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    private static void searchTypeTwo(SearchActivity search, String partOne, String partTwo) {
        // Fills the two parts of the second plate layout and starts the search.
        type(search, R.id.searchLicenseTwoPartOneEditText, partOne);
        type(search, R.id.searchLicenseTwoPartTwoEditText, partTwo);
        click(search, R.id.searchVehicleButton);
    }

    private static Dialog openRow(SearchActivity search, int position) {
        ListView list = search.findViewById(R.id.searchLicenseListView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Idling lets the row click's work run, so the detail dialog is the latest dialog when it
        // is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Plate, vehicle and state of a result row. */
    private static String row(SearchActivity search, int position) {
        ListView list = search.findViewById(R.id.searchLicenseListView);
        // getView with a null convertView inflates a new row, so the texts reflect the adapter's
        // current data.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(R.id.searchVehicleLicenseTextView)).getText() + "\n"
                + ((TextView) view.findViewById(R.id.searchVehicleTypeTextView)).getText() + "\n"
                + ((TextView) view.findViewById(R.id.searchItemStateTextView)).getText();
    }

    private static void waitForRows(final SearchActivity search, final int count) {
        waitFor(count + " result rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = search.findViewById(R.id.searchLicenseListView);
                // The adapter is null until the first results are set, so it is checked before
                // counting.
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    private static Callable<Boolean> paperHas(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polled until the printed text contains the wanted line anywhere.
                return PaperRecord.get().contains(text);
            }
        };
    }

    private static Callable<Boolean> textIs(final Activity activity, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The full text is compared exactly, so a partial match does not end the wait.
                return ((TextView) activity.findViewById(id)).getText().toString().equals(text);
            }
        };
    }
}
