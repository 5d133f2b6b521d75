package cl.galvitec.parkingapp;

import cl.galvitec.parkingapp.activities.HomeActivity;
import cl.galvitec.parkingapp.models.ChargingRule;
import cl.galvitec.parkingapp.models.EntryVehicle;
import cl.galvitec.parkingapp.utilities.ChargeUtility;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import standin.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Offline charging rules, through ChargeUtility as the exit tab calls it, on the ChargingRule and
 * the EntryVehicle rows an offline login stores (seed branch: 20 min for 500, then 200 per 10 min
 * rounded up, tolerance 5, maximum 720 min and 12.000; CINE 500 off, FARMACIA 30 min off,
 * MALL[0-9]{4} 1.000 off, PROMO disabled; advanced VIP[0-9]{3}: 30 min for 300, then 150 per 15 min,
 * maximum 6.000).
 */
@RunWith(RobolectricTestRunner.class)
public class ChargingRulesTest extends AppTestSupport {

    /**
     * Default zone before the shift, put back by restoreZone so later tests see the usual zone.
     */
    private TimeZone zone;
    private HomeActivity home;

    /** Runs at local noon, so no stay or block end crosses midnight whatever the hour. */
    @Before
    public void offlineCompanyAtNoon() {
        zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset puts local time between 12:00 and 12:59 while keeping the current minutes.
        // For example, UTC hour 3 gives "GMT+09:00" and UTC hour 20 gives "GMT-08:00". %+03d keeps
        // the sign and two digits, from "+12" down to "-11".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", 12 - utcHour)));
        // Must be set before login(), so the login follows the offline path that stores the rule
        // and stays locally.
        BackendServer.setOffline(true);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void timeBlockOfTheWeekdayCapsTheStay() {
        // Each block ends as HH:mm a set number of minutes ago. A 180-minute stay is then cut at
        // 180 minus that many minutes: 150, 120 or 90, and 140, 110 or 80 for the advanced blocks.
        String[] ends = {hoursMinutesAgo(30), hoursMinutesAgo(60), hoursMinutesAgo(90)};
        String[] advancedEnds = {hoursMinutesAgo(40), hoursMinutesAgo(70), hoursMinutesAgo(100)};
        for (int block = 1; block <= 3; block++) {
            BackendServer.setBranchValue("block_" + block + "_end_time", ends[block - 1]);
            BackendServer.setBranchValue("advanced_block_" + block + "_end_time", advancedEnds[block - 1]);
        }
        BackendServer.addStay("AA-AA-01", 2, 180);
        BackendServer.addStay("AA-AA-02", 2, 180);
        login();

        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Weekday stays use block 1, Saturday block 2 and Sunday block 3. For example, on Saturday
        // the normal stay ends 60 min ago, giving about 120 minutes.
        int block = day == Calendar.SATURDAY ? 2 : day == Calendar.SUNDAY ? 3 : 1;
        EntryVehicle normal = charge("AA-AA-01", "");
        assertEquals(ends[block - 1], normal.getExitTime());
        assertMinutes(150 - 30 * (block - 1), normal.getTotalMinutes());
        EntryVehicle advanced = charge("AA-AA-02", "VIP123");
        assertEquals(advancedEnds[block - 1], advanced.getExitTime());
        assertMinutes(140 - 30 * (block - 1), advanced.getTotalMinutes());
    }

    @Test
    public void vehicleTypeMultipliesThePrice() {
        BackendServer.addStay("MO-TO-01", 1, 47);
        BackendServer.addStay("AU-TO-02", 2, 47);
        BackendServer.addStay("CA-MI-03", 3, 47);
        BackendServer.addStay("CA-MI-11", 11, 47);
        login();
        // A 47-minute stay costs 1.100 at type 2: 500 for the first 20 min plus 27 min as three
        // 10-min fractions of 200. The asserted amounts for types 1, 3 and 11 are 0.5, 2 and 10
        // times that.
        assertEquals(550, charge("MO-TO-01", "").getAmount());
        assertEquals(1100, charge("AU-TO-02", "").getAmount());
        assertEquals(2200, charge("CA-MI-03", "").getAmount());
        assertEquals(11000, charge("CA-MI-11", "").getAmount());
    }

    @Test
    public void staysWithinToleranceAreFree() {
        BackendServer.addStay("TO-LE-05", 2, 5);
        BackendServer.addStay("TO-LE-06", 2, 6);
        login();
        EntryVehicle free = charge("TO-LE-05", "");
        assertEquals(0, free.getAmount());
        // A 5-minute stay is within the tolerance of 5 minutes, so it is free and recorded with
        // state 2. At 6 minutes the initial 500 applies.
        assertEquals(2, free.getTransactionStateId());
        assertEquals(500, charge("TO-LE-06", "").getAmount());
    }

    @Test
    public void fractionsAreRoundedByTheRoundMethod() {
        BackendServer.addStay("FR-AC-01", 2, 15);
        BackendServer.addStay("FR-AC-02", 2, 47);
        BackendServer.addStay("FR-AC-03", 2, 47);
        BackendServer.addStay("FR-AC-04", 2, 15);
        BackendServer.addStay("FR-AC-05", 2, 47);
        login();
        assertEquals(500, charge("FR-AC-01", "").getAmount()); // initial fraction only
        EntryVehicle roundedUp = charge("FR-AC-02", "");
        assertEquals(1100, roundedUp.getAmount()); // 27 min: 3 fractions
        assertEquals("1.100", roundedUp.getAmountFormatted());
        assertEquals(47, roundedUp.getTotalMinutes());

        ChargingRule rule = rule();
        rule.setRoundMethod(2);
        rule.save();
        // With round method 2, the 27 minutes after the initial 20 count as two whole fractions:
        // 500 + 2 x 200.
        assertEquals(900, charge("FR-AC-03", "").getAmount()); // 27 min: 2 whole fractions

        rule.setInitialChargeMethod(1);
        rule.setInitialCostFraction(30);
        rule.save();
        assertEquals(450, charge("FR-AC-04", "").getAmount()); // 15 min at 30
        // Round method 2 from the earlier save still holds. The first 20 min cost 30 each (600),
        // plus two whole fractions (400). A 15-minute stay is 15 x 30 = 450.
        assertEquals(1000, charge("FR-AC-05", "").getAmount()); // 20 min at 30 + 2 fractions
    }

    @Test
    public void maximumAmountAndMinutesCapThePrice() {
        BackendServer.addStay("MA-XI-01", 2, 600);
        BackendServer.addStay("MA-XI-02", 3, 600);
        BackendServer.addStay("MA-XI-03", 2, 600);
        login();
        // 600 min is 500 + 58 fractions x 200 = 12.100, which is over the 12.000 maximum.
        assertEquals(12000, charge("MA-XI-01", "").getAmount()); // 12.100 capped
        assertEquals(24000, charge("MA-XI-02", "").getAmount()); // cap times the multiplier

        ChargingRule rule = rule();
        rule.setMaximumMinutes(60);
        rule.save();
        EntryVehicle capped = charge("MA-XI-03", "");
        // Only 60 minutes are priced, 500 + 4 x 200, while getTotalMinutes still reports the full
        // 600.
        assertEquals(1300, capped.getAmount()); // billed as 60 min
        assertEquals(600, capped.getTotalMinutes());
    }

    @Test
    public void discountCodesByPatternSlot() {
        String[] plates = {"DE-SC-01", "DE-SC-02", "DE-SC-03", "DE-SC-04", "DE-SC-05"};
        for (String plate : plates) {
            BackendServer.addStay(plate, 2, 47);
        }
        BackendServer.addStay("DE-SC-06", 2, 12);
        BackendServer.addStay("DE-SC-07", 2, 25);
        login();

        EntryVehicle amount = charge("DE-SC-01", "CINE");
        assertEquals(1100, amount.getSubtotal());
        assertEquals(600, amount.getAmount());
        assertEquals(500, amount.getDiscountAmount());
        assertTrue(amount.isDiscount());
        assertEquals("CINE", amount.getCoupon());
        EntryVehicle minutes = charge("DE-SC-02", "FARMACIA");
        assertEquals(1100, minutes.getSubtotal());
        // Taking 30 minutes off leaves 17 min, which falls inside the initial 20-minute fraction,
        // so the price is 500.
        assertEquals(500, minutes.getAmount()); // 17 min billed
        assertEquals(100, charge("DE-SC-03", "MALL1234").getAmount());
        // Matching is on the whole code, so one extra digit fails MALL[0-9]{4} and no discount
        // applies.
        assertEquals(1100, charge("DE-SC-04", "MALL12345").getAmount()); // the whole code must match
        assertEquals(1100, charge("DE-SC-05", "PROMO").getAmount()); // slot four is disabled
        assertEquals(0, charge("DE-SC-06", "MALL1234").getAmount()); // never below zero
        // A 25-minute stay minus a 30-minute discount is negative time, which is charged as 0.
        assertEquals(0, charge("DE-SC-07", "FARMACIA").getAmount()); // discount covers the stay
    }

    @Test
    public void advancedRateByPatternIgnoresDiscounts() {
        BackendServer.addStay("AD-VA-01", 2, 47);
        BackendServer.addStay("AD-VA-02", 2, 700);
        BackendServer.addStay("AD-VA-03", 2, 47);
        BackendServer.addStay("AD-VA-04", 2, 47);
        login();
        // The advanced rate applies: 300 for 30 min, then 17 min rounded up to two 15-minute
        // fractions of 150.
        assertEquals(600, charge("AD-VA-01", "VIP123").getAmount()); // 300 + 2 x 150
        assertEquals(6000, charge("AD-VA-02", "VIP123").getAmount()); // advanced maximum

        ChargingRule rule = rule();
        rule.setDiscountRegexOne("VIP[0-9]{3}"); // the code now also names the 500 discount
        rule.save();
        EntryVehicle advanced = charge("AD-VA-03", "VIP123");
        assertEquals(600, advanced.getSubtotal());
        // The code matches both the advanced regex and discount slot one. The advanced price stays
        // 600 with no 500 taken off.
        assertEquals(600, advanced.getAmount());
        assertTrue(EntryVehicle.findById(EntryVehicle.class, advanced.getId()).isAdvancedRate());
        assertTrue(ChargeUtility.entryVehicleToVehicle(advanced).isAdvancedRate());
        rule.setAdvancedRateEnabled(false);
        rule.save();
        EntryVehicle normal = charge("AD-VA-04", "VIP123");
        assertEquals(1100, normal.getSubtotal());
        // With the advanced rate disabled, the normal 1.100 is charged and the same code now takes
        // the slot-one 500 off.
        assertEquals(600, normal.getAmount());
        assertFalse(normal.isAdvancedRate());
    }

    // ---------------------------------------------------------------------------------------------

    private void login() {
        home = loginAsOperator();
    }

    private EntryVehicle charge(String plate, String coupon) {
        EntryVehicle charged = ChargeUtility.generateCharge(home, plate, coupon);
        // validateContent must be 1 for a charge that went through. The plate is the assertion
        // message, so a failure names the stay.
        assertEquals(plate, 1, charged.getValidateContent());
        return charged;
    }

    /** The rule the login stored, to change as a login with other branch settings would. */
    private ChargingRule rule() {
        // The stored rule is looked up by the id the login saved in the user preferences.
        return ChargingRule.findById(ChargingRule.class, UserPreferenceUtility.getChargingRuleId(home));
    }

    private static String hoursMinutesAgo(int minutes) {
        // The time is formatted in the shifted default zone set in offlineCompanyAtNoon, the same
        // zone the block times are read in.
        return new SimpleDateFormat("HH:mm", Locale.US).format(System.currentTimeMillis() - minutes * 60000L);
    }

    /** Whole minutes from entry to a block end set to the minute: up to one less than planned. */
    private static void assertMinutes(int planned, int actual) {
        // The block end has no seconds, while the stay's entry keeps them, and seconds are dropped
        // from the whole-minute count. For example, an entry 150.5 minutes before a block end
        // counts 150, and 149.5 counts 149.
        assertTrue(planned + " ~ " + actual, actual == planned || actual == planned - 1);
    }
}
