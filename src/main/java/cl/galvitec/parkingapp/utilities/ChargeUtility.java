/*
 * Computes the exit charge for a parked vehicle. generateCharge loads the company and charging
 * rule whose ids are kept in user preferences and finds the open entry for the plate. It then
 * picks the time block for today's day of week, using the advanced variant when the code matches
 * the advanced pattern, and lets applyDiscountToEnteyVehicle record any discount. Finally it
 * prices the stay through calculateTotalCostService and saves the closed record.
 * entryVehicleToVehicle copies the finished record into a Vehicle for display, and the int
 * constants are the codes these methods compare against or store.
 */
package cl.galvitec.parkingapp.utilities;

import android.content.Context;
import android.util.Log;

import cl.galvitec.parkingapp.models.ChargingRule;
import cl.galvitec.parkingapp.models.Company;
import cl.galvitec.parkingapp.models.EntryVehicle;
import cl.galvitec.parkingapp.models.User;
import cl.galvitec.parkingapp.models.Vehicle;

import java.util.Calendar;
import java.util.List;

public class ChargeUtility {

    //Metodo de TipoCobro
    static int CHARGE_NONE = 0;
    static int CHARGE_NORMAL = 1;
    static int CHARGE_PARTIAL = 2;
    static int CHARGE_WHITELISTED = 3;
    static int CHARGE_OUTSTANDING = 4;

    //Metodo de calculo del monto
    static int CHARGE_METHOD_FRACTION = 0;
    /**
     * With CHARGE_METHOD_MINUTE the initial cost is charged per minute of the initial fraction;
     * any other value charges it as a flat amount.
     */
    static int CHARGE_METHOD_MINUTE = 1;

    //Metodos de redondeo
    static int ROUND_METHOD_ENTER = 1;
    /**
     * ROUND_METHOD_ENTER bills a partly used extra fraction as a whole one; any other value drops
     * the partial fraction.
     */
    static int ROUND_METHOD_EXPIRED =2;

    //Tipo de descuentos
    static int DISCOUNT_TYPE_NONE = 0;
    /**
     * These are the codes stored on EntryVehicle, and they differ from the rule's own discount
     * types: applyDiscountToEnteyVehicle maps rule type 0 to DISCOUNT_TYPE_AMOUNT and rule type 1
     * to DISCOUNT_TYPE_MINUTES.
     */
    static int DISCOUNT_TYPE_AMOUNT = 1;
    static int DISCOUNT_TYPE_MINUTES = 2;


    //Estados del cobro
    static int PENDING_CLOSURE = 1;
    /**
     * Open entries are queried with transaction_state_id 1, the PENDING_CLOSURE value, and
     * generateCharge closes an entry with CLOSURE_BY_VEHICLE.
     */
    static int CLOSURE_BY_VEHICLE = 2;
    static int CLOSURE_BY_ADMIN = 3;


    /**
     * Returns a new, unsaved EntryVehicle with validateContent 0 when the plate has no open entry;
     * otherwise it returns the updated and saved entry with validateContent 1. The company, rule
     * and user must exist for the ids in preferences, because their results are dereferenced
     * directly.
     */
    public static EntryVehicle generateCharge(Context context, String licensePlate, String discountCode) {

        EntryVehicle entryVehicle = new EntryVehicle();

        Company company = Company.findById(Company.class, Long.valueOf(UserPreferenceUtility.getCompanyId(context)));

        ChargingRule chargingRule = ChargingRule.findById(ChargingRule.class, Long.valueOf(UserPreferenceUtility.getChargingRuleId(context)));

        Log.e("ChargeUtility", "License: " + licensePlate);

        // The plate is upper-cased both here and when it is stored, so the lookup ignores the case
        // the caller typed. If several open entries match, the first one returned is charged.
        List<EntryVehicle> entryVehicleList = EntryVehicle.find(EntryVehicle.class, "license_plate = ? and transaction_state_id = 1", licensePlate.toUpperCase());

        if (entryVehicleList.size() == 0) {
            entryVehicle.setValidateContent(0);
            return entryVehicle;
        }

        entryVehicle = entryVehicleList.get(0);

        // The exit moment comes from the device clock. It is parsed back into a Calendar to get
        // the day of week and to build the block limit.
        String exitDate = DateTimeUtility.getCurrentDateString();

        Calendar dateCalender = DateTimeUtility.convertStringToCalendar(exitDate);

        int currentDayOfWeek = dateCalender.get(Calendar.DAY_OF_WEEK);

        boolean isAdvancedRate = false;

        String blockStartTime = "";

        String blockEndTime = "";

        // The same code can switch on the advanced rate and is also matched against the discount
        // patterns further down; under the advanced rate those discounts do not change the total.
        if (chargingRule.isAdvancedRateEnabled() && PatternUtility.matchParams(chargingRule.getAdvancedRegex(), discountCode)) {
            isAdvancedRate = true;
        }

        // Monday to Friday use block one, Saturday block two and Sunday block three, each taken
        // from the advanced set when isAdvancedRate is true.
        if (Calendar.MONDAY == currentDayOfWeek || Calendar.TUESDAY == currentDayOfWeek || Calendar.WEDNESDAY == currentDayOfWeek
                || Calendar.THURSDAY == currentDayOfWeek || Calendar.FRIDAY == currentDayOfWeek) {

            if (isAdvancedRate) {
                blockStartTime = chargingRule.getAdvancedBlockOneStartTime();
                blockEndTime = chargingRule.getAdvancedBlockOneEndTime();
            } else {
                blockStartTime = chargingRule.getBlockOneStartTime();
                blockEndTime = chargingRule.getBlockOneEndTime();
            }

        } else if (Calendar.SATURDAY == currentDayOfWeek) {

            if (isAdvancedRate) {
                blockStartTime = chargingRule.getAdvancedBlockTwoStartTime();
                blockEndTime = chargingRule.getAdvancedBlockTwoEndTime();
            } else {
                blockStartTime = chargingRule.getBlockTwoStartTime();
                blockEndTime = chargingRule.getBlockTwoEndTime();
            }

        } else if (Calendar.SUNDAY == currentDayOfWeek) {

            if (isAdvancedRate) {
                blockStartTime = chargingRule.getAdvancedBlockThreeStartTime();
                blockEndTime = chargingRule.getAdvancedBlockThreeEndTime();
            } else {
                blockStartTime = chargingRule.getBlockThreeStartTime();
                blockEndTime = chargingRule.getBlockThreeEndTime();
            }
        }

        // Every later step treats maxExitTime as the exit, so the minutes, the stored exit date
        // and the exit time all come from this Calendar built from the day's block.
        String maxEndTime = DateTimeUtility.getCurrentBlockEndTime(blockStartTime, blockEndTime, dateCalender);

        Calendar maxExitTime = DateTimeUtility.getMinDate(exitDate, maxEndTime);

        // This must run before pricing, because the branches below read the discount type and
        // amount it sets on the entry.
        applyDiscountToEnteyVehicle(entryVehicle, chargingRule, discountCode);

        Double priceMultiplier;

        // Vehicle type 1 pays half, type 2 pays the base price, and types 3 to 11 pay (type minus
        // one) times the base, so type 4 gives 3.0. Any other type pays the base price.
        if (entryVehicle.getVehicleTypeId() == 1) {
            priceMultiplier = 1 * 0.5;
        } else if (entryVehicle.getVehicleTypeId() == 2) {
            priceMultiplier = 1.0;
        } else if (entryVehicle.getVehicleTypeId() > 2 && entryVehicle.getVehicleTypeId() < 12) {
            priceMultiplier = (double) entryVehicle.getVehicleTypeId() - 1;
        } else {
            priceMultiplier = 1.0;
        }

        int totalTimeWithTolerance = DateTimeUtility.getTotalMinutesService(entryVehicle.getEntryDate(), maxExitTime.getTime().toString());
        // The subtotal is always priced with zero discount minutes, so it is the undiscounted
        // cost.
        int subtotal = calculateTotalCostService(chargingRule, entryVehicle, maxExitTime, priceMultiplier, totalTimeWithTolerance, 0, isAdvancedRate);
        int total;

        // An amount discount subtracts money and floors at zero, so subtotal 1500 with discount
        // 2000 gives 0. A minutes discount reprices the stay with those minutes removed. The
        // advanced rate skips both.
        if (!isAdvancedRate && entryVehicle.getDiscountType() == DISCOUNT_TYPE_AMOUNT) {
            total = Math.max(subtotal - entryVehicle.getDiscountAmount(), 0);
        } else if (!isAdvancedRate && entryVehicle.getDiscountType() == DISCOUNT_TYPE_MINUTES) {
            total = calculateTotalCostService(chargingRule, entryVehicle, maxExitTime, priceMultiplier, totalTimeWithTolerance, entryVehicle.getDiscountAmount(), isAdvancedRate);
        } else {
            total = subtotal;
        }

        Log.e("Charge", "Subtotal:" + subtotal);

        Log.e("Charge", "InitialCostFraction:" + chargingRule.getInitialCostFraction());

        Log.e("Charge", "InitialMinuteFraction: " + chargingRule.getInitialMinuteFraction());

        Log.e("Charge", "MinuteFraction" + chargingRule.getMinuteFraction());

        Log.e("Charge", "EntryVehicle:" + entryVehicle.getDiscountType());

        Log.e("Charge", "Total:" + total);

        entryVehicle.setLicensePlate(licensePlate.toUpperCase());
        entryVehicle.setLicensePlateFormatted(licensePlate.toUpperCase());
        // From here on, discountAmount holds the money actually saved, subtotal minus total, even
        // when the rule granted minutes; a subtotal of 2000 repriced to 1400 stores 600.
        entryVehicle.setDiscountAmount(subtotal - total);
        entryVehicle.setDiscountFormatted(CurrencyFormat.currencyFormatted(String.valueOf(subtotal - total)));
        entryVehicle.setCoupon(discountCode);
        entryVehicle.setSubtotal(subtotal);
        entryVehicle.setSubtotalFormatted(CurrencyFormat.currencyFormatted(String.valueOf(subtotal)));
        entryVehicle.setAmount(total);
        entryVehicle.setAmountFormatted(CurrencyFormat.currencyFormatted(String.valueOf(total)));
        entryVehicle.setTotalMinutes(totalTimeWithTolerance);
        entryVehicle.setTotalMinutesFormatted(DateTimeUtility.getTotalTimeServiceFormat(totalTimeWithTolerance));
        entryVehicle.setExitDate(maxExitTime.getTime().toString());
        entryVehicle.setExitDateFormat(DateTimeUtility.getCurrentDateSimpleFormat());
        entryVehicle.setExitTime(DateTimeUtility.getCurrentHourFormatted(String.valueOf(maxExitTime.get(Calendar.HOUR_OF_DAY)), String.valueOf(maxExitTime.get(Calendar.MINUTE))));
        entryVehicle.setUserOutId(User.findById(User.class, UserPreferenceUtility.getUserId(context)).getUserId());
        entryVehicle.setDeviceImeiOut(TelephoneUtility.getDeviceId(context));
        entryVehicle.setTerminalOutId(company.getTerminalId());
        // After this state is saved, the query for open entries, which matches only state 1, no
        // longer finds this record.
        entryVehicle.setTransactionStateId(CLOSURE_BY_VEHICLE);
        entryVehicle.setCompanyId(company.getCompanyId());
        entryVehicle.setValidateContent(1);
        entryVehicle.setChargeType(CHARGE_NORMAL);
        entryVehicle.setAdvancedRate(isAdvancedRate);
        entryVehicle.setUpdateVehicle(false);
        entryVehicle.save();

        return entryVehicle;
    }


    /**
     * Returns the cost in whole currency units for totalMinutes of stay after discountMinutes are
     * removed, using either the normal or the advanced tariff fields of the rule.
     */
    public static int calculateTotalCostService(ChargingRule chargingRule, EntryVehicle entryVehicle, Calendar exitDate, Double priceMultiplier, int totalMinutes, int discountMinutes, boolean isAdvancedRate) {

        float initialCostFraction = chargingRule.getInitialCostFraction();
        float initialMinuteFraction = chargingRule.getInitialMinuteFraction();
        float costFraction = chargingRule.getCostFraction();
        float minuteFraction = chargingRule.getMinuteFraction();
        int maximumMinutes = chargingRule.getMaximumMinutes();
        int maximumAmount = chargingRule.getMaximumAmount();

        if (isAdvancedRate) {
            initialCostFraction = chargingRule.getAdvancedInitialCostFraction();
            initialMinuteFraction = chargingRule.getAdvancedInitialMinuteFraction();
            costFraction = chargingRule.getAdvancedCostFraction();
            minuteFraction = chargingRule.getAdvancedMinuteFraction();
            maximumMinutes = chargingRule.getAdvancedMaximumMinutes();
            maximumAmount = chargingRule.getAdvancedMaximumAmount();
        }

        // Both early returns make the stay free: either the discount covers every minute, or the
        // raw stay, counted before any discount, is within the tolerance.
        if (totalMinutes <= discountMinutes) {
            return 0;
        }

        if (totalMinutes <= chargingRule.getMinutesTolerance()) {
            return 0;
        }

        // Billable minutes are clamped between zero and maximumMinutes. minutesService is what
        // remains after the initial fraction, and for short stays the initial fraction itself is
        // cut down to the billable minutes.
        float totalMinutesService = Math.min(Math.max(totalMinutes - discountMinutes, 0), maximumMinutes);

        float minutesService = (float) Math.max(totalMinutesService - initialMinuteFraction, 0.0);

        initialMinuteFraction = Math.min(totalMinutesService, initialMinuteFraction);

        if (chargingRule.getInitialChargeMethod() == CHARGE_METHOD_MINUTE) {
            initialCostFraction = initialMinuteFraction * initialCostFraction;
            Log.e("Charge", "ENTRO a CHARGE_METHOD_MINUTE");
        }

        // Worked example with a flat initial charge and multiplier 1: the first 30 minutes cost
        // 500, then 200 per 15 minutes. A 70-minute stay leaves 40 extra minutes, and 40 / 15 =
        // 2.67. Rounding up gives 3 fractions for 600, so the cost is 1100; rounding down gives 2
        // fractions and a cost of 900.
        float tempExtraMinute = (minutesService / minuteFraction);

        int extraMinuteFraction = (chargingRule.getRoundMethod() == ROUND_METHOD_ENTER)
                ? (int) Math.ceil(tempExtraMinute)
                : (int) Math.floor(tempExtraMinute);

        float extraCostFraction = extraMinuteFraction * costFraction;

        float costService = initialCostFraction + extraCostFraction;

        // The multiplier scales the cost, the result is truncated to an int, and maximumAmount is
        // scaled by the same multiplier before capping; with 0.5, a cost of 1100 becomes 550.
        int total = (int) (costService * priceMultiplier);

        return (int) Math.min(total, maximumAmount * priceMultiplier);
    }


    /**
     * Copies the already priced and formatted fields of a closed entry into the display model. It
     * computes nothing, marks no outstanding balance, and passes on discountAmount as the money
     * saved set by generateCharge.
     */
    public static Vehicle entryVehicleToVehicle(EntryVehicle entryVehicle) {

        Vehicle vehicle = new Vehicle();

        vehicle.setLicensePlate(entryVehicle.getLicensePlate());
        vehicle.setEntryDate(entryVehicle.getEntryDateFormat());
        vehicle.setSpaces(entryVehicle.getSpaces());
        vehicle.setVehicle(entryVehicle.getVehicleName());
        vehicle.setTicketDiscount(entryVehicle.getCoupon());
        vehicle.setEntryTime(entryVehicle.getEntryTime());
        vehicle.setExitTime(entryVehicle.getExitTime());
        vehicle.setTotalTime(entryVehicle.getTotalMinutesFormatted());
        vehicle.setHasOutstandingBalance(false);
        vehicle.setSubtotalFormatted(entryVehicle.getSubtotalFormatted());
        vehicle.setDiscount(entryVehicle.getDiscountAmount());
        vehicle.setDiscountFormatted(entryVehicle.getDiscountFormatted());
        vehicle.setTotalFormatted(entryVehicle.getAmountFormatted());
        vehicle.setAdvancedRate(entryVehicle.isAdvancedRate());

        return vehicle;
    }


    /**
     * Tries the rule's four discount slots in order and applies only the first one whose flag is
     * enabled and whose pattern matches the code. A matching slot whose type is neither 0 nor 1
     * still marks the entry as discounted but leaves the amount at 0. With no match, the amount is
     * set to 0.
     */
    public static void applyDiscountToEnteyVehicle(EntryVehicle entryVehicle, ChargingRule chargingRule, String discountCode) {

        int discountAmount = 0;

        if (chargingRule.isDiscountEnabledOne() && PatternUtility.matchParams(chargingRule.getDiscountRegexOne(), discountCode)) {
            entryVehicle.setDiscount(true);
            if (chargingRule.getDiscountTypeOne() == 1) {
                entryVehicle.setDiscountType(DISCOUNT_TYPE_MINUTES);
                discountAmount = chargingRule.getDiscountAmountOne();
            } else if (chargingRule.getDiscountTypeOne() == 0) {
                entryVehicle.setDiscountType(DISCOUNT_TYPE_AMOUNT);
                discountAmount = chargingRule.getDiscountAmountOne();
            }
        } else if (chargingRule.isDiscountEnabledTwo() && PatternUtility.matchParams(chargingRule.getDiscountRegexTwo(), discountCode)) {
            entryVehicle.setDiscount(true);
            entryVehicle.setCoupon(discountCode);
            if (chargingRule.getDiscountTypeTwo() == 1) {
                entryVehicle.setDiscountType(DISCOUNT_TYPE_MINUTES);
                discountAmount = chargingRule.getDiscountAmountTwo();
            } else if (chargingRule.getDiscountTypeTwo() == 0) {
                entryVehicle.setDiscountType(DISCOUNT_TYPE_AMOUNT);
                discountAmount = chargingRule.getDiscountAmountTwo();
            }
        } else if (chargingRule.isDiscountEnabledThree() && PatternUtility.matchParams(chargingRule.getDiscountRegexThree(), discountCode)) {
            entryVehicle.setDiscount(true);
            entryVehicle.setCoupon(discountCode);
            if (chargingRule.getDiscountTypeThree() == 1) {
                entryVehicle.setDiscountType(DISCOUNT_TYPE_MINUTES);
                discountAmount = chargingRule.getDiscountAmountThree();
            } else if (chargingRule.getDiscountTypeThree() == 0) {
                entryVehicle.setDiscountType(DISCOUNT_TYPE_AMOUNT);
                discountAmount = chargingRule.getDiscountAmountThree();
            }
        } else if (chargingRule.isDiscountEnabledFour() && PatternUtility.matchParams(chargingRule.getDiscountRegexFour(), discountCode)) {
            entryVehicle.setDiscount(true);
            entryVehicle.setCoupon(discountCode);
            if (chargingRule.getDiscountTypeFour() == 1) {
                entryVehicle.setDiscountType(DISCOUNT_TYPE_MINUTES);
                discountAmount = chargingRule.getDiscountAmountFour();
            } else if (chargingRule.getDiscountTypeFour() == 0) {
                entryVehicle.setDiscountType(DISCOUNT_TYPE_AMOUNT);
                discountAmount = chargingRule.getDiscountAmountFour();
            }
        }

        entryVehicle.setDiscountAmount(discountAmount);
    }
}
