/*
 * Formats a numeric string as a whole number with dot thousands separators, so "1234567" becomes
 * "1.234.567".
 */
package cl.galvitec.parkingapp.utilities;

import java.text.DecimalFormat;

public class CurrencyFormat {

    public static String currencyFormatted(String money){
        DecimalFormat format = new DecimalFormat("###,###,###");
        return format.format(Double.parseDouble(money)).replaceAll("[,]", ".");
    }

}
