/*
 * Builds the text, image and QR content of parking slips (login and logout reports, entry and exit
 * tickets, electronic receipts, pending-balance and subscription slips, and receipts supplied by
 * the server) and sends it to the device's printer, or shows some of them in on-screen dialogs
 * instead. Content reaches the printer through print_text, print_image or print_qr. On each call,
 * these choose between the built-in USB thermal printer (when MainActivity reports a Telpo
 * device), the Bluetooth driver in Pos, and the Epson printer held by MainActivity. Text is laid
 * out for a 31-character line with center_text and dashed separators, and server fields mark line
 * breaks with a literal backslash-n that is split before printing. Epson calls only queue commands
 * in the shared printer object until print_and_cut_paper connects and sends them. Caught printer
 * exceptions are logged or shown as toasts rather than thrown to the caller.
 */
package cl.galvitec.parkingapp.utilities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import btmanager.Pos;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.activities.MainActivity;
import cl.galvitec.parkingapp.models.Company;
import cl.galvitec.parkingapp.models.Configuration;
import cl.galvitec.parkingapp.models.PendingBalance;
import cl.galvitec.parkingapp.models.RawResponse;
import cl.galvitec.parkingapp.models.Report;
import cl.galvitec.parkingapp.models.Subscription;
import cl.galvitec.parkingapp.models.User;
import cl.galvitec.parkingapp.models.Vehicle;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.Printer;
import com.qs.helper.printer.BarcodeCreater;
import com.qs.helper.printer.PrintService;
import com.telpo.tps550.api.printer.UsbThermalPrinter;

import java.io.ByteArrayOutputStream;

/**
 * Esta clase es la responsable de imprimir los tickets/boletas/vouchers dentro de la aplicación,
 * ya sea en la impresora Telpo, en una impresora Epson o en una impresora Bluetooth.
 */
public class PrintedTicketUtility {

    private static final String TAG = "PrintedTicketUtility";
    /**
     * Set when a Telpo print fails for lack of paper; it is read and cleared in the finally block
     * of the same call.
     */
    private static Boolean nopaper = false;

    /**
     * Holds the text of the last Telpo printer exception, used to match it against the no-paper
     * and overheat class names.
     */
    private static String Result;
    /**
     * Read again from MainActivity wherever it is tested, so the Epson printer that MainActivity's
     * discovery finds after this class has loaded is used.
     */
    private static Printer mPrinter = MainActivity.getmPrinter();

    PrintService ps = new PrintService();

    private int printGray = 10;


    /**
     * Builds the whole login slip as one string so it reaches the printer in a single print_text
     * call; center_text pads each heading to the line width and ends it with a newline.
     */
    public static void printerTicketLogin(User user, Context c) {
        String text = "";
        text += "--------------------------------\n";
        text += PrintedTicketUtility.center_text("INICIO DE SESION");
        text += PrintedTicketUtility.center_text("PARKING");
        text += "Fecha Inicio:  " + user.getLoginDate() + "\n";
        text += "Hora Inicio:  " + user.getLoginTime() + "\n";
        text += "Terminal:      " + TelephoneUtility.getDeviceId(c) + "\n";
        text += "Ubicacion:     " + user.getLocation() + "\n";
        text += "Operador:      " + user.getName() + "\n";
        text += "--------------------------------\n";

        print_text(text, "left", c);
    }


    /**
     * Prints up to three text and QR pairs from a server response in a fixed order: data, QR,
     * data2, QR2, data3, QR3. A field equal to the empty string is skipped, so any subset can be
     * printed. Every getter must return non-null, because equalsIgnoreCase is called on its
     * result.
     */
    public static void printRawResponse(RawResponse rawResponse, Context c) {
        if (!rawResponse.getData().equalsIgnoreCase("")) {
            printStringWithScape(c, rawResponse.getData());
        }
        if (!rawResponse.getQr().equalsIgnoreCase("")) {
            PrintedTicketUtility.print_qr(rawResponse.getQr(), c);
        }
        if (!rawResponse.getData2().equalsIgnoreCase("")) {
            printStringWithScape(c, rawResponse.getData2());
        }
        if (!rawResponse.getQr2().equalsIgnoreCase("")) {
            PrintedTicketUtility.print_qr(rawResponse.getQr2(), c);
        }
        if (!rawResponse.getData3().equalsIgnoreCase("")) {
            printStringWithScape(c, rawResponse.getData3());
        }
        if (!rawResponse.getQr3().equalsIgnoreCase("")) {
            PrintedTicketUtility.print_qr(rawResponse.getQr3(), c);
        }
    }

    /**
     * Turns server text that encodes line breaks as backslash-n markers into real lines and prints
     * it left-aligned; the raw-response, generic and extra ticket paths all print through it.
     */
    public static void printStringWithScape(Context c, String textWithSlashN) {
        // The pattern matches a literal backslash followed by "n" (two characters), not a real
        // newline; the pieces are joined with line breaks, so "A\nB" prints as two lines. Real
        // newline characters inside a piece pass through untouched.
        String[] textList = textWithSlashN.split("\\\\n", -1);
        print_text(TextUtils.join("\n", textList), "left", c);
    }

    /**
     * Prints the end-of-shift cash report and then the pending plates list. It returns false
     * without printing when the Bluetooth driver is not connected and the device is not a Telpo,
     * so an Epson-only setup gets false here; otherwise it returns true after both blocks are
     * sent.
     */
    public static boolean printTicketLogout(User user, Report report, String ssd, Context c) {
        if (!Pos.POS_isConnected() && !MainActivity.isTelpoPos())
            return false;

        String text = "";
        text += PrintedTicketUtility.center_text("FIN DE SESION");
        text += "Terminal:  " + TelephoneUtility.getDeviceId(c) + "\n";
        // The location is cut at the first " - ", so "Centro - Nivel 2" prints as "Centro". A
        // location without that separator makes indexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        int charToStop = user.getLocation().indexOf(" - ");
        String aux = user.getLocation().substring(0, charToStop);
        text += "Ubicacion: " + aux + "\n";
        text += "Operador:  " + user.getName() + "\n";
        text += "Fecha: " + user.getLogoutDate() + " Hora: " + user.getLogoutTime() + "\n";
        text += "\n";
        text += "***** REPORTE CAJA ***** \n";
        text += "\n";

        // The counts and totals are printed exactly as the Report getters return them; no
        // formatting happens here.
        text += "Cantidad Ingresos:   " + report.getReportTransactionsInCount() + "\n";
        text += "Cantidad Salidas: " + report.getReportTransactionsOutCount() + "\n";
        text += "\n";
        text += "Cantidad Descuentos: " + report.getReportTransactionsDiscountCount() + "\n";
        text += "Monto de Descuentos: " + report.getReportTransactionsDiscountTotal() + "\n";
        text += "\n";
        text += "Saldos Cobrado:      " + report.getReportOutstandigCollectTotal() + "\n";
        text += "Cobro en efectivo:   " + report.getReportTransactionsOutCashTotal() + "\n";
        text += "Cobro electrónico:   " + report.getReportTransactionsOutEpaymentTotal() + "\n";
        text += "\n";
        text += "Recaudacion total:   " + report.getReportOverallCollectTotal() + "\n";
        text += "\n";
        text += "Cantidad Pendientes: " + report.getReportTransactionsPendingCount() + "\n";
        text += "\n";
        text += PrintedTicketUtility.center_text("PATENTES PENDIENTES");

        // The report is sent before the pending list, so the PATENTES PENDIENTES heading that
        // closes it sits directly above the list printed next.
        print_text(text + "\n", "left", c);

        // ssd is the caller's preformatted list of pending plates, printed as is. The footer says
        // only the 100 oldest appear, but this method does not limit the list itself.
        String pending = ssd;
        pending += PrintedTicketUtility.center_text("** Solo se Imprimen los");
        pending += PrintedTicketUtility.center_text("100 pendientes mas antiguos.");
        PrintedTicketUtility.print_text(pending, "left", c);
        return true;
    }

    /**
     * Prints the configured advertisement when it is enabled. Type 1 prints the stored image file
     * through print_image; any other type prints the configured text between dashed lines. A null
     * text prints nothing.
     */
    public static void printAdvertisement(Configuration configuration, Context c) {
        if (configuration.isHasAdvertisement()) {
            if (configuration.getAdvertisementType() == 1) {
                //imprimir imagen por defecto para publicidad
                Bitmap bitmap = BitmapUtility.getThumbnail("orsanAdvertising.png", c);
                // The image goes to print_image as base64 of an encoded PNG, the form it decodes.
                // Without a saved image nothing is printed.
                if (bitmap != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    String imageStringBase64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                    print_image(imageStringBase64, c);
                }
            } else {
                if (configuration.getAdvertisementContent() != null) {
                    //imprimir mensaje de publicidad
                    String textAdvertising = "-------------------------------\n";
                    textAdvertising += configuration.getAdvertisementContent() + "\n";
                    textAdvertising += "-------------------------------\n";

                    PrintedTicketUtility.print_text(textAdvertising + "\n", "left", c);
                }
            }
        } //fin if publicidad activa
    }

    /**
     * Prints the exit ticket and then, as separate print calls, the electronic stamp, the
     * advertisement, the optional operator copy and three feed lines. A non-empty folio selects
     * the electronic receipt header; a null or empty folio prints TICKET DE SALIDA.
     */
    public static void printInvoice(Vehicle v, Company comp, Configuration config, User user, int isDuplicated, PrintService ps, Context c) {
        String text = "";
        if (v.getFolio() != null && !v.getFolio().isEmpty()) {
            text += PrintedTicketUtility.center_text("BOLETA ELECTRONICA");
            text += PrintedTicketUtility.center_text("Folio: " + v.getFolio());
        } else {
            text += PrintedTicketUtility.center_text("TICKET DE SALIDA");
        }
        text += PrintedTicketUtility.center_text("RUT: " + comp.getCompanyRut());
        // The company name may carry literal backslash-n markers, and each piece is centered on
        // its own line, so "Parking\nCentro" gives two centered lines. With no limit argument,
        // trailing empty pieces are dropped.
        String[] comName = comp.getCompanyName().split("\\\\n");
        for (String name : comName) {
            text += PrintedTicketUtility.center_text(name);
        }
        // Any non-zero isDuplicated marks the slip as a reprint.
        if (isDuplicated != 0) {
            text += PrintedTicketUtility.center_text("DUPLICADO");
        }

        text += "-------------------------------\n";
        text += "Patente:       " + v.getLicensePlate() + "\n";
        text += "Ubicacion:     " + config.getBranchName() + "\n";
        text += "Vehiculo:      " + v.getVehicle() + "\n";
        // The code "000000" hides the discount-code line. getTicketDiscount must not be null here.
        if (!v.getTicketDiscount().equalsIgnoreCase("000000")) {
            text += "Cod. descuento: " + v.getTicketDiscount() + "\n";
        }
        text += "Fecha Ingreso: " + v.getEntryDate() + "\n";
        text += "Hora Ingreso   " + v.getEntryTime() + "\n";
        text += "Hora Salida:   " + v.getExitTime() + "\n";
        text += "Tiempo Cobrar: " + v.getTotalTime() + "\n";
        text += "Operador:      " + user.getName() + "\n";
        text += "-------------------------------\n";
        // Sub-total and discount appear only when a discount was applied; otherwise the slip shows
        // just the total.
        if (v.getDiscount() != 0) {
            text += "Sub-Total:     " + v.getSubtotalFormatted() + "\n";
            text += "Descuento:     " + v.getDiscountFormatted() + "\n";
        }
        text += "Total:          " + v.getTotalFormatted() + "\n";
        text += "-------------------------------\n";
        if (v.isHasOutstandingBalance()) {
            text += "SALDO PENDIENTE: " + v.getOutstandingBalanceFormatted() + "\n";
            text += "FECHA SALDO:     " + v.getOutstandingBalanceDate() + "\n";
            text += "-------------------------------\n";
        }
        // The charging rule is appended to the body, so it goes out in the same print_text call.
        text += addCharginRule(config, v);
        PrintedTicketUtility.print_text(text, "left", c);

        // Everything up to and including the first comma of the stamp string is removed before
        // base64 decoding; with no comma, indexOf gives -1 and the whole string is decoded. The
        // resolution text follows it centered, and only when a stamp exists.
        if (v.getTed() != null && !v.getTed().isEmpty()) {
            String TED = v.getTed().substring(v.getTed().indexOf(",") + 1);
            PrintedTicketUtility.print_image(TED, c);
            // Literal backslash-n markers in the resolution text become line breaks.
            String[] resSii = config.getResSii().split("\\\\n", -1);
            String msge = TextUtils.join("\n", resSii);
            print_text(msge, "center", c);
        }
        // Inline copy of the printAdvertisement logic, also repeated in printSubscriptionTicket; a
        // change to one copy needs the same change in the others.
        if (config.isHasAdvertisement()) {
            if (config.getAdvertisementType() == 1) {
                //imprimir imagen por defecto para publicidad
                Bitmap bitmap = BitmapUtility.getThumbnail("orsanAdvertising.png", c);
                if (bitmap != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    String imageStringBase64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                    print_image(imageStringBase64, c);
                }
            } else {
                if (config.getAdvertisementContent() != null) {
                    //imprimir mensaje de publicidad
                    String textAdvertising = "-------------------------------\n";
                    textAdvertising += config.getAdvertisementContent() + "\n";
                    textAdvertising += "-------------------------------\n";

                    print_text(textAdvertising + "\n", "left", c);
                }
            }
        } //fin if publicidad activa

        // When the annexed-ticket preference is on, a short operator copy follows, with the date,
        // time and folio labels printed with empty values; the folio label appears only when a
        // folio exists. The dashed line passed to center_text is already wider than the line, so
        // center_text returns it unchanged.
        if (UserPreferenceUtility.isActiveAnnexedTicket(c)) {
            String text2 = "";
            text2 += "--------------------------------\n";
            text2 += PrintedTicketUtility.center_text("COPIA OPERADOR SALIDA");
            text2 += PrintedTicketUtility.center_text("--------------------------------\n");
            text2 += "Fecha:          \n";
            text2 += "Hora de Salida: \n";
            if (v.getFolio() != null && !v.getFolio().isEmpty())
                text2 += "Folio:          \n";
            text2 += "Total:          " + v.getTotalFormatted() + "\n";
            text2 += "Patente:        " + v.getLicensePlate() + "\n";
            text2 += "-------------------------------\n";
            text2 += "-------------------------------\n";
            print_text(text2, "left", c);
        }
        // Three blank lines end the slip; on Epson they are only queued, like the rest of the
        // content.
        PrintedTicketUtility.print_text("\n\n\n", "left", c);
    }

    /**
     * Prints several server-built receipts packed into three parallel "##"-separated strings. For
     * each index it prints the text, then the base64 image, then the QR, skipping empty entries.
     * The loop runs to the longest list, so data "A##B", QR "##Q" and images "" print A, then B
     * followed by the QR for Q.
     */
    public static void printGenericTicket(String receiptData, String receiptQr, String receiptImages, Context c) {
        String[] receipts = receiptData.split("##");
        String[] receiptsQr = receiptQr.split("##");
        String[] receiptsImages = receiptImages.split("##");

        // String.split keeps leading empty pieces but drops trailing ones, so an empty first slot
        // keeps later entries aligned, while "A##" yields a single entry.
        int specificTicketCount = Math.max(Math.max(receipts.length, receiptsQr.length), receiptsImages.length);

        for (int i = 0; i < specificTicketCount; i++) {
            if (receipts.length > i && !receipts[i].equals("")) {
                String ticket = receipts[i];
                printStringWithScape(c, ticket);
            }
            if (receiptsImages.length > i && !receiptsImages[i].equals("")) {
                String imageStringBase64 = receiptsImages[i];
                print_image(imageStringBase64, c);
            }
            if (receiptsQr.length > i && !receiptsQr[i].equals("")) {
                String ticketQr = receiptsQr[i];
                print_qr(ticketQr, c);
            }
        }
    }

    /**
     * Prints an operator copy of a receipt. Only the first "##"-separated receipt is used, trimmed
     * by changeExtraText to its heading and body. On Epson a cut is queued first, so the copy is
     * separated from whatever is already in the buffer.
     */
    public static void printExtraTicket(String extraTicket, Context c) {
        if ((mPrinter = MainActivity.getmPrinter()) != null) {
            try {
                mPrinter.addCut(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty extraTicket splits into a single empty piece, so nothing is printed.
        String firstTicket = extraTicket.split("##")[0];

        if (!firstTicket.equals("")) {
            String etc = changeExtraText(firstTicket);
            printStringWithScape(c, etc);
        }
    }

    private static String changeExtraText(String extraTicketComplete) {
        String[] lines = extraTicketComplete.split("\n");
        lines[1] = "         COPIA OPERADOR        ";

        // corta el ticket en la tercera línea separadora
        int pointOfStop = 1;
        int flag = 1;
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].contains("----------")) {
                if (flag < 3) {
                    flag++;
                } else {
                    pointOfStop = i;
                    break;
                }
            }
        }
        if (pointOfStop == 1) {
            pointOfStop = 0;
        }
        String result = "";
        if (pointOfStop != 0) {
            for (int i = 1; i <= pointOfStop; i++) {
                result += lines[i] + "\n";
            }

            // A blank line ends the trimmed copy.
            result += "\n";
            extraTicketComplete = result;
        }

        return extraTicketComplete;
    }

    /**
     * Prints the entry ticket and ends with print_and_cut_paper, which on Epson also sends
     * everything queued by earlier calls. A charge type of 3 prints a framed VEHICULO LIBERADO
     * header instead of TICKET ENTRADA.
     */
    public static void printEntryTicket(Vehicle v, Configuration config, Company comp, User user, int isDuplicated, PrintService ps, Context c) {
        String text = "";

        if (v.getChargeType() == 3) {
            text += "-------------------------------\n";
            text += PrintedTicketUtility.center_text("VEHICULO LIBERADO");
            text += "-------------------------------\n";
        } else {
            text += PrintedTicketUtility.center_text("TICKET ENTRADA");
        }
        // The RUT is centered here without the "RUT:" prefix that the other tickets use.
        text += PrintedTicketUtility.center_text(comp.getCompanyRut());
        String[] comName = comp.getCompanyName().split("\\\\n");
        for (String name : comName) {
            text += PrintedTicketUtility.center_text(name);
        }
        if (isDuplicated != 0) {
            text += PrintedTicketUtility.center_text("DUPLICADO");
        }
        text += "-------------------------------\n";
        text += "Patente:       " + v.getLicensePlate() + "\n";
        text += "Ubicacion:     " + config.getBranchName() + "\n";
        text += "Vehiculo:      " + v.getVehicle() + "\n";
        text += "Fecha Ingreso: " + v.getEntryDate() + "\n";
        text += "Hora Ingreso:  " + v.getEntryTime() + "\n";
        text += "Operador:      " + user.getName() + "\n";
        text += "-------------------------------\n";
        if (v.isHasOutstandingBalance()) {
            text += "SALDO PENDIENTE: " + v.getOutstandingBalanceFormatted() + "\n";
            text += "FECHA SALDO:     " + v.getOutstandingBalanceDate() + "\n";
            text += "-------------------------------\n";
        }

        // Opening hours and the charging rule are left out when the transaction state id is 3.
        if (v.getTransactionStateId() != 3) {
            text += PrintedTicketUtility.center_text("HORARIOS");
            text += "Lunes a Viernes: " + config.getWeekdaySchedule() + "\n";
            text += "Sabado:          " + config.getSaturdaySchedule() + "\n";
            text += "Domingo:         " + config.getSundaySchedule() + "\n";
            text += addCharginRule(config, v);
        }

        PrintedTicketUtility.print_text(text, "left", c);

        // The optional QR encodes only the license plate.
        if (UserPreferenceUtility.isPrintQR(c)) {
            PrintedTicketUtility.print_qr(v.getLicensePlate(), c);
        }

        PrintedTicketUtility.print_and_cut_paper();
    }

    /**
     * Shows the entry ticket on screen instead of printing it. Without an outstanding balance, the
     * two balance views are set INVISIBLE, which keeps their space in the layout; the close icon
     * dismisses the dialog.
     */
    public static void printScreenEntryTicket(Vehicle vehicle, Context c) {
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_screen_entry_ticket);

        TextView licensePlate = dialog.findViewById(R.id.dialogScreenEntryTicketLicenseTextView);
        TextView vehicleT = dialog.findViewById(R.id.dialogScreenEntryTicketVehicleTextView);
        TextView dateEntry = dialog.findViewById(R.id.dialogScreenEntryTicketDateTextView);
        TextView hourEntry = dialog.findViewById(R.id.dialogScreenEntryTicketHourTextView);
        TextView ob = dialog.findViewById(R.id.dialogScreenEntryTicketOutstandingBalanceTextView);
        TextView dob = dialog.findViewById(R.id.dialogScreenEntryTicketDateOutstandingBalanceTextView);
        ImageView close = dialog.findViewById(R.id.dialogScreenEntryTicketCloseImageView);

        licensePlate.setText("Patente:              ".concat(vehicle.getLicensePlate()));
        vehicleT.setText("Vehiculo:            ".concat(vehicle.getVehicle()));
        dateEntry.setText("Fecha Ingreso:   ".concat(vehicle.getEntryDate()));
        hourEntry.setText("Hora Ingreso:     ".concat(vehicle.getEntryTime()));
        if (vehicle.isHasOutstandingBalance()) {
            ob.setText("SALDO PENDIENTE: ".concat(vehicle.getOutstandingBalanceFormatted()));
            dob.setText("FECHA SALDO:     ".concat(vehicle.getOutstandingBalanceDate()));
        } else {
            ob.setVisibility(View.INVISIBLE);
            dob.setVisibility(View.INVISIBLE);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * On-screen version of the exit ticket. Unlike printInvoice, it always shows subtotal and
     * discount, and a null or empty discount code shows as "-".
     */
    public static void printScreenInvoiceTicket(Vehicle vehicle, Context c) {
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_screen_invoice_ticket);

        TextView licensePlate = dialog.findViewById(R.id.dialogScreenInvoiceTicketLicenseTextView);
        TextView dateEntry = dialog.findViewById(R.id.dialogScreenInvoiceTicketDateTextView);
        TextView codeDiscount = dialog.findViewById(R.id.dialogScreenInvoiceTicketCodeDiscountTextView);
        TextView startHour = dialog.findViewById(R.id.dialogScreenInvoiceTicketStartHourTextView);
        TextView endHour = dialog.findViewById(R.id.dialogScreenInvoiceTicketEndHourTextView);
        TextView lapsedTime = dialog.findViewById(R.id.dialogScreenInvoiceTicketLapsedTimeTextView);
        TextView subTotal = dialog.findViewById(R.id.dialogScreenInvoiceSubTotalTicketTextView);
        TextView discount = dialog.findViewById(R.id.dialogScreenInvoiceTicketDiscountTextView);
        TextView total = dialog.findViewById(R.id.dialogScreenInvoiceTicketTotalTextView);
        TextView ob = dialog.findViewById(R.id.dialogScreenInvoiceTicketOutstandingBalanceTextView);
        TextView dob = dialog.findViewById(R.id.dialogScreenInvoiceTicketDateOutstandingBalanceTextView);

        ImageView close = dialog.findViewById(R.id.dialogScreenInvoiceTicketCloseImageView);

        licensePlate.setText("Patente:                    ".concat(vehicle.getLicensePlate()));
        dateEntry.setText("Fecha de Ingreso:    ".concat(vehicle.getEntryDate()));
        if (vehicle.getTicketDiscount() != null && !vehicle.getTicketDiscount().isEmpty()) {
            codeDiscount.setText("Cód. de Descuento:  ".concat(vehicle.getTicketDiscount()));
        } else {
            codeDiscount.setText("Cód. de Descuento:   -");
        }
        startHour.setText("Hora de Ingreso:      ".concat(vehicle.getEntryTime()));
        endHour.setText("Hora de Salida:        ".concat(vehicle.getExitTime()));
        lapsedTime.setText("Tiempo a Cobrar:     ".concat(vehicle.getTotalTime()));
        subTotal.setText("Subtotal:             ".concat(vehicle.getSubtotalFormatted()));
        discount.setText("Descuento:         ".concat(vehicle.getDiscountFormatted()));
        total.setText("Total:                  ".concat(vehicle.getTotalFormatted()));

        if (vehicle.isHasOutstandingBalance()) {
            ob.setText("SALDO PENDIENTE: ".concat(vehicle.getOutstandingBalanceFormatted()));
            dob.setText("FECHA SALDO:     ".concat(vehicle.getOutstandingBalanceDate()));
        } else {
            ob.setVisibility(View.INVISIBLE);
            dob.setVisibility(View.INVISIBLE);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * On-screen logout report. Closing the dialog calls MainActivity.setupFullLogout before
     * dismissing it, so the logout finishes only when this view is closed. The full location is
     * shown, without the cut at " - " used on the printed report.
     */
    public static void printScreenTicketLogout(User user, Report report, String ssd, Context c, MainActivity mainActivity) {
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_screen_ticket_logout);

        TextView terminal = dialog.findViewById(R.id.dialogScreenTicketLogoutTerminalTextView);
        TextView location = dialog.findViewById(R.id.dialogScreenTicketLogoutLocationTextView);
        TextView date = dialog.findViewById(R.id.dialogScreenTicketLogoutDateTextView);
        TextView transactionsInCount = dialog.findViewById(R.id.dialogScreenTicketLogoutTransactionsInCountTextView);
        TextView transactionsOutCount = dialog.findViewById(R.id.dialogScreenTicketTransactionsOutCountTextView);
        TextView transactionsOutTotal = dialog.findViewById(R.id.dialogScreenTicketLogoutTransactionsOutTotalTextView);
        TextView outstandigCollectTotal = dialog.findViewById(R.id.dialogScreenTicketLogoutOutstandigCollectTotalTextView);
        TextView overall = dialog.findViewById(R.id.dialogScreenTicketLogoutOverallCollectTotalTextView);
        TextView discountCount = dialog.findViewById(R.id.dialogScreenTicketLogoutDiscountCountTextView);
        TextView discountTotal = dialog.findViewById(R.id.dialogScreenTicketLogoutDiscountTotalTextView);

        TextView pendingCount = dialog.findViewById(R.id.dialogScreenTicketLogoutPendingCountTextView);
        TextView pendingData = dialog.findViewById(R.id.dialogScreenTicketLogoutPendingDataTextView);

        ImageView close = dialog.findViewById(R.id.dialogScreenTicketLogoutCloseImageView);

        terminal.setText("Terminal:  " + TelephoneUtility.getDeviceId(c));
        location.setText("Ubicacion: " + user.getLocation());
        date.setText("Fecha: " + user.getLogoutDate() + " Hora: " + user.getLogoutTime());
        transactionsInCount.setText("Cantidad Ingresos:   " + report.getReportTransactionsInCount());
        transactionsOutCount.setText("Cantidad Salidas: " + report.getReportTransactionsOutCount());

        outstandigCollectTotal.setText("Saldos cobrados:     " + report.getReportOutstandigCollectTotal());
        transactionsOutTotal.setText("Cobro en efectivo:   " + report.getReportTransactionsOutCashTotal());
        overall.setText("Recaudacion Total:   " + report.getReportOverallCollectTotal());
        discountCount.setText("Cantidad Descuentos: " + report.getReportTransactionsDiscountCount());
        discountTotal.setText("Monto de Descuentos: " + report.getReportTransactionsDiscountTotal());
        pendingCount.setText("Cantidad Pendientes: " + report.getReportTransactionsPendingCount());
        pendingData.setText(ssd);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.setupFullLogout(c);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * When the balance was paid, all three amount lines show msgNRG. Otherwise the subtotal and
     * total show the outstanding balance, the discount 0, and a pending status line is added.
     */
    public static void printTicketPendingBalance(PendingBalance pb, String msgNRG, boolean wasPaid, Configuration config, Company comp, User user, int isDuplicated, Context c, PrintService ps) {
        // The toast appears before any content is built, whichever printer is in use.
        Toast.makeText(c, "Imprimiendo", Toast.LENGTH_LONG).show();

        String text = "";
        text += PrintedTicketUtility.center_text("DETALLE DE SALDO PENDIENTE");

        if (pb.getFolio() != null && !pb.getFolio().isEmpty()) {
            text += PrintedTicketUtility.center_text("BOLETA ELECTRONICA");
            text += PrintedTicketUtility.center_text("Folio: " + pb.getFolio());
        }
        text += PrintedTicketUtility.center_text("RUT: " + comp.getCompanyRut());
        // DUPLICADO needs both a non-zero isDuplicated and a paid balance, so an unpaid slip never
        // shows it.
        if (isDuplicated != 0 && wasPaid) {
            text += PrintedTicketUtility.center_text("DUPLICADO");
        }
        String[] comName = comp.getCompanyName().split("\\\\n");
        for (String name : comName) {
            text += PrintedTicketUtility.center_text(name);
        }
        // Line of business and address are split on the marker and centered the same way as the
        // name.
        comName = comp.getCompanyLineOfBusiness().split("\\\\n");
        for (String name : comName) {
            text += PrintedTicketUtility.center_text(name);
        }
        comName = comp.getCompanyAddress().split("\\\\n");
        for (String name : comName) {
            text += PrintedTicketUtility.center_text(name);
        }

        text += "-------------------------------\n";
        text += "Patente:    " + pb.getLicensePlate() + "\n";
        text += "Operador:   " + user.getName() + "\n";
        text += "-------------------------------\n";
        if (wasPaid) {
            text += "Sub-Total:  " + msgNRG + "\n";
            text += "Descuento:  " + msgNRG + "\n";
            text += "Total:      " + msgNRG + "\n";
        } else {
            text += "Sub-Total:  " + pb.getOutstandingBalanceFormatted() + "\n";
            // The zero discount goes through CurrencyFormat so it matches the format of the
            // balance amounts around it.
            text += "Descuento:  " + CurrencyFormat.currencyFormatted("0") + "\n";
            text += "Total:      " + pb.getOutstandingBalanceFormatted() + "\n";
            text += "Estado:     PAGO PENDIENTE \n";
        }
        text += "-------------------------------\n";
        PrintedTicketUtility.print_text(text, "left", c);

        // When a stamp is present, the stamp block ends with three blank lines; without a stamp
        // the slip gets no trailing feed from this method.
        if (pb.getTed() != null && !pb.getTed().isEmpty()) {
            String TED = pb.getTed().substring(pb.getTed().indexOf(",") + 1);
            PrintedTicketUtility.print_image(TED, c);
            String[] resSii = config.getResSii().split("\\\\n", -1);
            String msge = TextUtils.join("\n", resSii);
            print_text(msge + "\n\n\n", "left", c);
        }
    }

    /**
     * Returns the charging rule text for a ticket. A non-empty rate description from the
     * configuration takes precedence: each backslash-n piece is centered, followed by the
     * free-minutes description if that is also non-empty. Otherwise the rule is built from the
     * advanced or the normal rate fields, as the vehicle selects.
     */
    private static String addCharginRule(Configuration config, Vehicle v) {
        String text = "";
        String messageConfig;
        String messageFreeMinutes;

        if (config.getRateDescription() != null && !config.getRateDescription().equals("")) {
            messageConfig = config.getRateDescription();
            String[] messageDescription = messageConfig.split("\\\\n");
            messageConfig = "";
            for (String message : messageDescription) {
                messageConfig += PrintedTicketUtility.center_text(message);
            }

            text += messageConfig;

            if (config.getFreeMinutesDescription() != null && !config.getFreeMinutesDescription().equals("")) {
                messageFreeMinutes = config.getFreeMinutesDescription();
                String[] messageDescriptionFree = messageFreeMinutes.split("\\\\n");
                messageFreeMinutes = "";
                for (String message : messageDescriptionFree) {
                    messageFreeMinutes += PrintedTicketUtility.center_text(message);
                }

                text += messageFreeMinutes;
            }
        } else {
            // Example with an initial cost of 500 for 30 minutes and 100 per 10 additional
            // minutes: "500 primeros 30 min o fraccion" then "100 cada 10 min adicionales". The
            // advanced-rate lines have no space before "min".
            text += "" + "       REGLAS DE COBRO\n";
            if (v.isAdvancedRate()) {
                text += config.getAdvancedRateInitialFractionCost() + " primeros ";
                text += config.getAdvancedRateInitialFractionMinutes() + "min o fraccion\n";
                text += config.getAdvancedRateAdditionalMinutesCost() + " cada ";
                text += config.getAdvancedRateAdditionalMinutes() + " min adicionales\n";
            } else {
                text += config.getRateInitialFractionCost() + " primeros ";
                text += config.getRateInitialFractionMinutes() + " min o fraccion\n";
                text += config.getRateAdditionalMinutesCost() + " cada ";
                text += config.getRateAdditionalMinutes() + " min adicionales\n";
            }
        }
        return text;
    }

    /**
     * Prints a subscription receipt: an electronic header with folio when e-billing is present,
     * then plate, branch, operator, period, hours and cost. After that come the stamp, the
     * advertisement, the optional operator copy and three feed lines.
     */
    public static void printSubscriptionTicket(Subscription subscription, String licensePlate, Company comp, Configuration config, User user, int isDuplicated, PrintService ps, Context c) {
        String text = "";
        if (subscription.isEbillingPresent()) {
            text += PrintedTicketUtility.center_text("BOLETA ELECTRONICA");
            text += PrintedTicketUtility.center_text("SUSCRIPCION");
            text += PrintedTicketUtility.center_text("Folio: " + subscription.getFolio());
        } else {
            text += PrintedTicketUtility.center_text("SUSCRIPCIÓN");
        }
        text += PrintedTicketUtility.center_text("RUT: " + comp.getCompanyRut());
        String[] comName = comp.getCompanyName().split("\\\\n");

        for (String name : comName) {
            text += PrintedTicketUtility.center_text(name);
        }
        if (isDuplicated != 0) {
            text += PrintedTicketUtility.center_text("DUPLICADO");
        }

        text += "-------------------------------\n";
        text += "Patente:        " + licensePlate + "\n";
        text += "Ubicacion:      " + config.getBranchName() + "\n";
        text += "Operador:       " + user.getName() + "\n";
        text += "-------------------------------\n";
        text += "Suscripcion:    " + subscription.getName() + "\n";
        text += "Fecha Inicio:   " + subscription.getStartsAt() + "\n";
        text += "Fecha Final:    " + subscription.getEndsAt() + "\n";
        text += "Horario:        " + subscription.getStartHour() + " a " + subscription.getEndHour() + "\n";
        text += "Total:          " + subscription.getFormattedCost() + "\n";
        text += "-------------------------------\n";

        PrintedTicketUtility.print_text(text, "left", c);

        // The stamp is printed whenever e-billing is present, so getTed must be non-null then; the
        // text after the first comma is decoded, as in printInvoice.
        if (subscription.isEbillingPresent()) {
            String TED = subscription.getTed().substring(subscription.getTed().indexOf(",") + 1);
            PrintedTicketUtility.print_image(TED, c);
            String[] resSii = config.getResSii().split("\\\\n", -1);
            String msge = TextUtils.join("\n", resSii);
            print_text(msge, "center", c);
        }

        if (config.isHasAdvertisement()) {
            if (config.getAdvertisementType() == 1) {
                //imprimir imagen por defecto para publicidad
                Bitmap bitmap = BitmapUtility.getThumbnail("orsanAdvertising.png", c);
                if (bitmap != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    String imageStringBase64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
                    print_image(imageStringBase64, c);
                }
            } else {
                if (config.getAdvertisementContent() != null) {
                    //imprimir mensaje de publicidad
                    String textAdvertising = "-------------------------------\n";
                    textAdvertising += config.getAdvertisementContent() + "\n";
                    textAdvertising += "-------------------------------\n";
                    print_text(textAdvertising + "\n", "left", c);
                }
            }
        } //fin if publicidad activa

        if (UserPreferenceUtility.isActiveAnnexedTicket(c)) {
            String text2 = "";
            text2 += "--------------------------------\n";
            text2 += PrintedTicketUtility.center_text("COPIA OPERADOR SALIDA");

            text2 += PrintedTicketUtility.center_text("--------------------------------\n");

            text2 += "Fecha:          \n";
            text2 += "Hora de Salida: \n";
            if (subscription.getFolio() != null && !subscription.getFolio().isEmpty())
                text2 += "Folio:          \n";
            text2 += "Total:          " + subscription.getFormattedCost() + "\n";
            text2 += "Patente:        " + licensePlate + "\n";
            text2 += "-------------------------------\n";
            text2 += "-------------------------------\n";
            print_text(text2, "left", c);
        }
        PrintedTicketUtility.print_text("\n\n\n", "left", c);
    }

    /**
     * Converts a text length into the horizontal offset passed to POS_S_TextOut for centered
     * Bluetooth text: 170 minus 10 for each pair of characters, never below zero. A 20-character
     * text gives 170 - 100 = 70, and 34 or more characters give 0.
     */
    private static int getSpace(int l) {
        int nb = l / 2;
        int space = 170 - (nb * 10);
        if (space < 0) {
            space = 0;
        }
        return space;
    }

    private static String completeSlash(String pre) {
        String slash = "-------------------------------\n";
        int nb = pre.length() / 2;
        int divNb = 15 - nb;
        String res1 = slash.substring(0, divNb);
        String res2 = slash.substring(nb + 15);

        return res1 + pre + res2;
    }

    /**
     * Sends one block of text to a printer. The Telpo path is checked first, then the Bluetooth
     * driver if it is connected, then the Epson printer; only the Bluetooth path uses the
     * alignment. With no printer available the call prints nothing, and if no connection is under
     * way and a device address is saved, it starts opening that Bluetooth printer for later calls.
     */
    private static void print_text(String text, String alignment, Context ctx) {
        if (MainActivity.isTelpoPos()) {
            // A new USB printer object is created and reset for every block, so the text size is
            // set again on each call.
            UsbThermalPrinter mUsbThermalPrinter = new UsbThermalPrinter(ctx);
            try {
                mUsbThermalPrinter.reset();
                mUsbThermalPrinter.setTextSize(20);
                mUsbThermalPrinter.addString(text);
                mUsbThermalPrinter.printString();
                mUsbThermalPrinter.walkPaper(2);
            } catch (Exception e) {
                e.printStackTrace();
                // The exception is identified by comparing its toString() with the full class
                // names of the no-paper and overheat exceptions; anything else gets the generic
                // toast.
                Result = e.toString();
                if (Result.equals("com.telpo.tps550.api.printer.NoPaperException")) {
                    nopaper = true;
                } else if (Result.equals("com.telpo.tps550.api.printer.OverHeatException")) {
                    Toast.makeText(ctx, "Impresora Sobrecalentada", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ctx, "Error desconocido de impresora", Toast.LENGTH_LONG).show();
                }

            } finally {
                // The out-of-paper toast is shown in finally and the flag is cleared there, so it
                // never carries over to the next print call.
                if (nopaper == true) {
                    Toast.makeText(ctx, "Falta papel", Toast.LENGTH_LONG).show();
                    nopaper = false;
                }
            }
        } else {
            if (Pos.POS_isConnected()) {

                // The Bluetooth printer is reset before each block, and the text goes out with
                // offset 0, or the getSpace offset when centered.
                Pos.POS_Reset();
                if (alignment.compareToIgnoreCase("center") == 0) {
                    Pos.POS_S_TextOut(text, getSpace(text.length()), 0, 0, 0, 0);
                } else {
                    Pos.POS_S_TextOut(text, 0, 0, 0, 0, 0);
                }
                Pos.POS_FeedLine();
            } else {
                // Epson text is only added to the printer's command buffer; print_and_cut_paper
                // sends it later.
                if ((mPrinter = MainActivity.getmPrinter()) != null) {
                    try {
                        mPrinter.addText(text);
                        mPrinter.addFeedLine(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // sin impresora disponible: intenta conectar la impresora Bluetooth guardada
                    if (!Pos.POS_isConnecting()) {
                        String macDevice = PrintPreferenceUtility.getMacDevice();
                        // With an empty saved address, no connection is attempted.
                        if (!macDevice.isEmpty()) {
                            Pos.APP_Init(ctx);
                            Pos.POS_Open(macDevice);
                        }
                    }
                }
            }
        }
    }

    /**
     * Prints a base64-encoded image. Unlike print_text, this method tries the Epson printer before
     * the Bluetooth driver.
     */
    private static void print_image(String image, Context ctx) {
        if (MainActivity.isTelpoPos()) {
            UsbThermalPrinter mUsbThermalPrinter = new UsbThermalPrinter(ctx);
            try {
                mUsbThermalPrinter.reset();
                mUsbThermalPrinter.setGray(10);
                mUsbThermalPrinter.setAlgin(1);
                byte[] decodedBtimap = Base64.decode(image, Base64.DEFAULT);
                Bitmap b = BitmapFactory.decodeByteArray(decodedBtimap, 0, decodedBtimap.length);
                // If the bytes do not decode to a bitmap, the logo is skipped but printString
                // still runs.
                if (b != null)
                    mUsbThermalPrinter.printLogo(b, true);
                mUsbThermalPrinter.printString();
            } catch (Exception e) {
                e.printStackTrace();
                Result = e.toString();
                if (Result.equals("com.telpo.tps550.api.printer.NoPaperException")) {
                    nopaper = true;
                } else if (Result.equals("com.telpo.tps550.api.printer.OverHeatException")) {
                    Toast.makeText(ctx, "Impresora Sobrecalentada", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ctx, "Error desconocido de impresora", Toast.LENGTH_LONG).show();
                }
            } finally {
                if (nopaper == true) {
                    Toast.makeText(ctx, "Falta papel", Toast.LENGTH_LONG).show();
                    nopaper = false;
                }
            }
        } else {
            if ((mPrinter = MainActivity.getmPrinter()) != null) {
                Bitmap bmp = BitmapUtility.base64ToBitmap(image);
                try {
                    // The image is queued with a horizontal position of 50, and
                    // print_and_cut_paper sends it later.
                    mPrinter.addHPosition(50);
                    mPrinter.addImage(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), 1, 0, 0, -2.0, 2);
                } catch (Epos2Exception e) {
                    e.printStackTrace();
                }
            } else {
                Bitmap bmp = BitmapUtility.base64ToBitmap(image);
                String nameDevice = PrintPreferenceUtility.getName();
                // A device whose saved name contains "QS" in any case gets the image as raster
                // bytes from PrintService; any other device uses the driver's own picture command
                // with width 300.
                if (!nameDevice.toUpperCase().contains("QS")) {
                    Pos.POS_PrintPicture(bmp, 300, 0);
                } else {
                    PrintService ps = new PrintService();
                    float scaleWidth = bmp.getWidth();
                    float scaleHeight = bmp.getHeight();
                    Bitmap newbmp = Bitmap.createScaledBitmap(bmp, (int) scaleWidth, (int) scaleHeight, true);
                    Pos.POS_Write(ps.getImage(newbmp));
                }
            }
        }
    }

    /**
     * Prints text as a QR code, trying the printers in the same order as print_image. Telpo and
     * Epson print a 300 by 300 bitmap from BarcodeCreater. On Bluetooth, a non-QS device gets the
     * driver's QR command and a QS device gets the same bitmap as raster bytes.
     */
    public static void print_qr(String text, Context ctx) {
        if (MainActivity.isTelpoPos()) {
            UsbThermalPrinter mUsbThermalPrinter = new UsbThermalPrinter(ctx);
            try {
                mUsbThermalPrinter.reset();
                mUsbThermalPrinter.setGray(10);
                Bitmap b = BarcodeCreater.encode2dAsBitmap(text, 300, 300, 2);
                if (b != null)
                    mUsbThermalPrinter.printLogo(b, true);
                mUsbThermalPrinter.printString();
                // Ten feed lines follow the code, compared with two after a text block.
                mUsbThermalPrinter.walkPaper(10);
            } catch (Exception e) {
                e.printStackTrace();
                Result = e.toString();
                if (Result.equals("com.telpo.tps550.api.printer.NoPaperException")) {
                    nopaper = true;
                } else if (Result.equals("com.telpo.tps550.api.printer.OverHeatException")) {
                    Toast.makeText(ctx, "Impresora Sobrecalentada", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(ctx, "Error desconocido de impresora", Toast.LENGTH_LONG).show();
                }
            } finally {
                if (nopaper == true) {
                    Toast.makeText(ctx, "Falta papel", Toast.LENGTH_LONG).show();
                    nopaper = false;
                }
            }
        } else {
            if ((mPrinter = MainActivity.getmPrinter()) != null) {
                Bitmap b = BarcodeCreater.encode2dAsBitmap(text, 300, 300, 2);
                try {
                    mPrinter.addHPosition(50);
                    mPrinter.addImage(b, 0, 0, b.getWidth(), b.getHeight(), 1, 0, 0, -2.0, 2);
                } catch (Epos2Exception e) {
                    e.printStackTrace();
                }
            } else {
                String nameDevice = PrintPreferenceUtility.getName();
                if (!nameDevice.toUpperCase().contains("QS")) {
                    Pos.POS_S_SetQRcode(text, 6, 4);
                } else {
                    PrintService ps = new PrintService();
                    Bitmap bmp = BarcodeCreater.encode2dAsBitmap(text, 300, 300, 2);
                    Pos.POS_Write(ps.getImage(bmp));
                }
            }
        }
    }

    // centra el texto en una línea de 31 caracteres
    private static String center_text(String text) {
        // Text of 31 or more characters is returned unchanged and without a newline, so whatever
        // is appended next continues on the same line.
        if (text.length() >= 31) {
            return text;
        }
        String temp = "                               \n";
        // Padding comes from a line of spaces that ends in a newline: 15 minus half the length
        // goes before the text, and the rest of the line, from index 15 plus half the length, goes
        // after. For "PARKING" (7 characters), nb is 3, so 12 spaces go before it and the suffix
        // starts at index 18.
        int nb = text.length() / 2;
        int divNb = 15 - nb;
        String res1 = temp.substring(0, divNb);
        String res2 = temp.substring(nb + 15);
        return res1 + text + res2;
    }

    /**
     * Queues a cut on the Epson printer, connects to the target MainActivity provides, opens a
     * transaction and sends the whole buffer, including text, images and QR codes added by earlier
     * calls. It does nothing when no Epson printer is set, and Epos2 errors are only logged.
     */
    public static void print_and_cut_paper() {
        if ((mPrinter = MainActivity.getmPrinter()) != null) {
            try {
                mPrinter.addCut(1);

                mPrinter.connect(MainActivity.getPrinterInfo(), -2);
                mPrinter.beginTransaction();
                mPrinter.sendData(-2);
            } catch (Epos2Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues a drawer pulse on the Epson printer; like the other Epson commands, it is sent only
     * by a later print_and_cut_paper call.
     */
    public static void open_drawer() {
        if ((mPrinter = MainActivity.getmPrinter()) != null) {
            try {
                mPrinter.addPulse(-2, -2);
            } catch (Epos2Exception e) {
                e.printStackTrace();
            }
        }
    }
}
