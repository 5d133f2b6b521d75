/*
 * Checks the rules HomeActivity applies when a plate is entered: which plate field group is used,
 * how the size counter and the type icons turn into the vehicle type sent, and how a plate already
 * inside is refused both online and offline. enterAndWait is the shared step. It presses entry,
 * waits until the reprint button is enabled as the sign the reply was handled, confirms that
 * BackendServer holds an open stay for the expected plate, and presses Clear so the next plate
 * starts from an empty form.
 */
package cl.galvitec.parkingapp;

import cl.galvitec.parkingapp.activities.HomeActivity;
import cl.galvitec.parkingapp.models.EntryVehicle;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the entry rests on: plate formats, vehicle type selection, duplicate refusal. */
@RunWith(RobolectricTestRunner.class)
public class EntryRulesTest extends AppTestSupport {

    /** Presses the entry button and waits until the app has the reply: the ticket can be reprinted. */
    static void enterAndWait(final HomeActivity home, String plate) {
        click(home, R.id.homeVehicleEntryButton);
        waitFor(plate + " entered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The reprint button is polled because the entry reply is handled in the
                // background.
                return home.findViewById(R.id.homePrintImageButton).isEnabled();
            }
        });
        assertNotNull(BackendServer.openStay(plate));
        // Clear empties every plate field, so the next typed group is the only one filled.
        click(home, R.id.homeClearButton);
    }

    static String counter(HomeActivity home) {
        // Reads the size counter as shown, for example "1x" or "1/2x".
        return textOf(home.findViewById(R.id.homeTypeNumberEditText)).trim();
    }

    @Test
    public void plateFormatsAreTriedInOrderAndAnIncompletePlateIsRefused() {
        HomeActivity home = loginAsOperator();
        // The stay count taken here is compared at the end: exactly four of the five tries may
        // create a stay.
        int stays = BackendServer.stays().size();

        // 2-2-2 wins over a filled free field, and the plate is sent upper-cased
        type(home, R.id.homeLicenseOnePartOneEditText, "ab");
        type(home, R.id.homeLicenseOnePartTwoEditText, "cd");
        type(home, R.id.homeLicenseOnePartThreeEditText, "12");
        type(home, R.id.homeLicenseOneFreeEditText, "FREE1");
        enterAndWait(home, "AB-CD-12");
        assertNull(BackendServer.openStay("FREE1"));

        // The 3-3 group joins "ABC" and "123" into "ABC-123".
        type(home, R.id.homeLicenseTwoPartOneEditText, "ABC");
        type(home, R.id.homeLicenseTwoPartTwoEditText, "123");
        enterAndWait(home, "ABC-123");

        // The 2-3-2 group joins "AB", "123" and "CD" into "AB-123-CD".
        type(home, R.id.homeLicenseThreePartOneEditText, "AB");
        type(home, R.id.homeLicenseThreePartTwoEditText, "123");
        type(home, R.id.homeLicenseThreePartThreeEditText, "CD");
        enterAndWait(home, "AB-123-CD");

        // a 2-2-2 plate with a short part falls through to the free field
        type(home, R.id.homeLicenseOnePartOneEditText, "EF");
        type(home, R.id.homeLicenseOnePartTwoEditText, "G");
        type(home, R.id.homeLicenseOnePartThreeEditText, "34");
        type(home, R.id.homeLicenseOneFreeEditText, "XYZ9");
        enterAndWait(home, "XYZ9");

        // The free field was emptied by the Clear in enterAndWait, so an incomplete 2-2-2 group
        // leaves no usable plate. It is refused on the spot, without a request.
        type(home, R.id.homeLicenseOnePartOneEditText, "EF");
        type(home, R.id.homeLicenseOnePartTwoEditText, "G");
        click(home, R.id.homeVehicleEntryButton);
        assertTrue(latestDialogText().contains("Debe ingresar una patente válida"));
        assertEquals(stays + 4, BackendServer.stays().size());
    }

    @Test
    public void sizeCounterStepsWithinMotorcycleAndMaxParkingSize() {
        // A branch maximum of 3 caps the size counter at 3x.
        BackendServer.setBranchValue("max_parking_size", 3);
        HomeActivity home = loginAsOperator();

        assertEquals("1x", counter(home));
        click(home, R.id.homeTypeNumberLessButton);
        click(home, R.id.homeTypeNumberLessButton);
        // Two presses down end at 1/2x, and the five presses up below stop at 3x, so the counter
        // is clamped at both ends.
        assertEquals("1/2x", counter(home));
        for (int i = 0; i < 5; i++) {
            click(home, R.id.homeTypeNumberMoreButton);
        }
        assertEquals("3x", counter(home));
        type(home, R.id.homeLicenseOneFreeEditText, "TRUCK3");
        enterAndWait(home, "TRUCK3");
        // A 3x vehicle is sent as type 4. The Clear inside enterAndWait puts the counter back at
        // 1x.
        assertEquals(4, BackendServer.openStay("TRUCK3").vehicleType);
        assertEquals("1x", counter(home));

        // One press down from 1x is entered as type 1, while an untouched 1x is type 2 in the
        // other tests.
        click(home, R.id.homeTypeNumberLessButton);
        type(home, R.id.homeLicenseOneFreeEditText, "MOTO1");
        enterAndWait(home, "MOTO1");
        assertEquals(1, BackendServer.openStay("MOTO1").vehicleType);
    }

    @Test
    public void typeIconsFollowTheBranchAndClearMarksOnlyTheCar() {
        // With motorcycles turned off, the moto icon ignores clicks and the car icon stays marked.
        // The icon selector preference is set before login so the home screen shows the icons.
        BackendServer.setBranchValue("motorcycle", false);
        BackendServer.setBranchValue("max_parking_size", 3);
        UserPreferenceUtility.setTypeSelector(true, RuntimeEnvironment.getApplication());
        HomeActivity home = loginAsOperator();

        click(home, R.id.homeTypeIconMotoImageButton);
        assertFalse(home.findViewById(R.id.homeTypeIconMotoImageButton).isActivated());
        assertTrue(home.findViewById(R.id.homeTypeIconCarImageButton).isActivated());

        // Picking the 3x truck unmarks the car, so exactly one icon is marked at a time.
        click(home, R.id.homeTypeIconTruck3xImageButton);
        assertTrue(home.findViewById(R.id.homeTypeIconTruck3xImageButton).isActivated());
        assertFalse(home.findViewById(R.id.homeTypeIconCarImageButton).isActivated());
        type(home, R.id.homeLicenseOneFreeEditText, "TRUCK3");
        enterAndWait(home, "TRUCK3");
        assertEquals(4, BackendServer.openStay("TRUCK3").vehicleType);

        // enterAndWait pressed Clear: only the car stays marked, and the plate field has focus
        assertTrue(home.findViewById(R.id.homeTypeIconCarImageButton).isActivated());
        assertFalse(home.findViewById(R.id.homeTypeIconTruck3xImageButton).isActivated());
        assertTrue(home.findViewById(R.id.homeLicenseOnePartOneEditText).isFocused());
        type(home, R.id.homeLicenseOneFreeEditText, "CAR1");
        enterAndWait(home, "CAR1");
        assertEquals(2, BackendServer.openStay("CAR1").vehicleType);
    }

    @Test
    public void aPlateAlreadyInsideIsRefusedOnline() {
        // The stay exists before login. The plate is typed in lower case in the free field and
        // must still match it once upper-cased.
        BackendServer.addStay("AB-CD-12", 2, 30);
        HomeActivity home = loginAsOperator();
        int stays = BackendServer.stays().size();

        type(home, R.id.homeLicenseOneFreeEditText, "ab-cd-12");
        click(home, R.id.homeVehicleEntryButton);
        waitFor("refusal shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return latestDialogText().contains("ya se encuentra ingresado");
            }
        });
        assertEquals(stays, BackendServer.stays().size());
        // After the refusal, no stay is added and the entry button is enabled again, so another
        // plate can be tried.
        assertTrue(home.findViewById(R.id.homeVehicleEntryButton).isEnabled());
    }

    @Test
    public void aPlateAlreadyInsideIsRefusedOffline() {
        // Offline, the duplicate check has to rely on the entries stored locally.
        BackendServer.setOffline(true);
        HomeActivity home = loginAsOperator();

        type(home, R.id.homeLicenseOneFreeEditText, "xy123");
        click(home, R.id.homeVehicleEntryButton);
        click(home, R.id.homeClearButton);
        // Clearing the dialog shadows makes the dialog read next come from the second entry only.
        ShadowDialog.reset();
        type(home, R.id.homeLicenseOneFreeEditText, "XY123");
        click(home, R.id.homeVehicleEntryButton);
        assertTrue(latestDialogText().contains("Error, el vehículo ya fue ingresado!"));
        // "xy123" was stored upper-cased, so "XY123" matched it and only one local row exists.
        assertEquals(1, EntryVehicle.find(EntryVehicle.class, "license_plate = ?", "XY123").size());
    }
}
