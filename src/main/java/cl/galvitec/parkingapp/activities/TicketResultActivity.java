/*
 * Shows the result for the vehicle passed in the launching intent and prints its exit ticket once
 * as soon as the screen opens. onCreate stores the vehicle and calls setupElementView, which finds
 * the views and then calls setupTicketData and setupOnClickListener. setupTicketData fills the
 * labels and triggers the first print, and the reprint button calls the same print method again.
 * The finalize button leaves through goToChargeActivity.
 */
package cl.galvitec.parkingapp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import btmanager.Pos;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.models.Company;
import cl.galvitec.parkingapp.models.Configuration;
import cl.galvitec.parkingapp.models.User;
import cl.galvitec.parkingapp.models.Vehicle;
import cl.galvitec.parkingapp.utilities.PrintedTicketUtility;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import com.qs.helper.printer.PrintService;

public class TicketResultActivity extends MainActivity {
    TextView ticketResultLicenseTextView;
    TextView ticketResultDateTextView;
    TextView ticketResultStartHourTextView;
    TextView ticketResultEndHourTextView;
    TextView ticketResultLapsedTimeTextView;
    TextView ticketResultSubTotalTextView;
    TextView ticketResultTotalTextView;
    TextView ticketRestulOutstandingBalanceTextView;
    TextView ticketResultDateOutstandingBalanceTextView;
    Button ticketResultFinalizeButton;
    Button ticketResultReprintButton;


    PrintService ps = new PrintService();

    Vehicle vehicle = new Vehicle();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_result);

        // Must be set before setupElementView, because the labels and the automatic print read
        // this vehicle.
        vehicle = getIntent().getParcelableExtra("vehicle");

        setupElementView();
    }


    private void setupElementView() {
        ticketResultLicenseTextView = findViewById(R.id.ticketResultLicenseTextView);
        ticketResultDateTextView = findViewById(R.id.ticketResultDateTextView);
        ticketResultStartHourTextView = findViewById(R.id.ticketResultStartHourTextView);
        ticketResultEndHourTextView = findViewById(R.id.ticketResultEndHourTextView);
        ticketResultLapsedTimeTextView = findViewById(R.id.ticketResultLapsedTimeTextView);
        ticketResultSubTotalTextView = findViewById(R.id.ticketResultSubTotalTextView);
        ticketResultTotalTextView = findViewById(R.id.ticketResultTotalTextView);
        ticketRestulOutstandingBalanceTextView = findViewById(R.id.ticketRestulOutstandingBalanceTextView);
        ticketResultDateOutstandingBalanceTextView = findViewById(R.id.ticketResultDateOutstandingBalanceTextView);

        ticketResultFinalizeButton = findViewById(R.id.ticketResultFinalizeButton);
        ticketResultReprintButton = findViewById(R.id.ticketResultReprintButton);

        // Called only after every view is found, because setupTicketData writes to all of them and
        // starts printing during onCreate.
        setupTicketData();
        setupOnClickListener();
    }


    private void setupTicketData() {
        ticketResultLicenseTextView.setText("Patente:                    ".concat(vehicle.getLicensePlate()));
        ticketResultDateTextView.setText("Fecha de Ingreso:    ".concat(vehicle.getEntryDate()));
        ticketResultStartHourTextView.setText("Hora de Ingreso:      ".concat(vehicle.getEntryTime()));
        // A vehicle with no exit time shows "-" in place of the hour.
        if (vehicle.getExitTime() == null) {
            ticketResultEndHourTextView.setText("Hora de Salida:         " + "-");
        } else {
            ticketResultEndHourTextView.setText("Hora de Salida:        ".concat(vehicle.getExitTime()));
        }


        ticketResultLapsedTimeTextView.setText("Tiempo a Cobrar:     ".concat(vehicle.getTotalTime()));
        ticketResultSubTotalTextView.setText("Subtotal:             ".concat(vehicle.getSubtotalFormatted()));
        ticketResultTotalTextView.setText("Total:                  ".concat(vehicle.getTotalFormatted()));


        // With no outstanding balance both balance rows are hidden with INVISIBLE, which keeps
        // their space in the layout.
        if (vehicle.isHasOutstandingBalance()) {
            ticketRestulOutstandingBalanceTextView.setText("SALDO PENDIENTE: ".concat(vehicle.getOutstandingBalanceFormatted()));
            ticketResultDateOutstandingBalanceTextView.setText("FECHA SALDO:     ".concat(vehicle.getOutstandingBalanceDate()));
        } else {
            ticketRestulOutstandingBalanceTextView.setVisibility(View.INVISIBLE);
            ticketResultDateOutstandingBalanceTextView.setVisibility(View.INVISIBLE);
        }


        // The automatic first print passes 0; the reprint button passes 1.
        printVehicleExit(vehicle, 0);
    }


    private void setupOnClickListener() {
        ticketResultFinalizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToChargeActivity(TicketResultActivity.this);
            }
        });

        ticketResultReprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printVehicleExit(vehicle, 1);
            }
        });

    }

    /**
     * Loads configuration, company and user from the ids in user preferences each time it runs, so
     * a reprint uses the current stored records.
     */
    private void printVehicleExit(Vehicle vehicle, int printCopy) {
        Configuration configuration = Configuration.findById(Configuration.class, Long.valueOf(UserPreferenceUtility.getConfigurationId(this)));
        Company company = Company.findById(Company.class, Long.valueOf(UserPreferenceUtility.getCompanyId(this)));
        User user = User.findById(User.class, UserPreferenceUtility.getUserId(this));


        // Unlike the subscription screen, printer info is not checked here. Paper output is the
        // ticket body with its QR and image, then the configuration's advertisement, then the cut,
        // in that order.
        if (user.isForcePrint() || Pos.POS_isConnected() || isTelpoPos()) {
            PrintedTicketUtility.printGenericTicket(
                    vehicle.getData(),
                    vehicle.getQr(),
                    vehicle.getPng(),
                    this);
            PrintedTicketUtility.printAdvertisement(configuration, this);
            PrintedTicketUtility.print_and_cut_paper();
        }

        // Show the ticket on screen when requested or when nothing could be printed
        if (UserPreferenceUtility.isPrintOnScreen(this) || (!user.isForcePrint() && !Pos.POS_isConnected() && !isTelpoPos())) {
            // The screen condition is the exact negation of the paper condition, plus the
            // print-on-screen preference, so every call produces at least one of paper or screen
            // output.
            PrintedTicketUtility.printScreenInvoiceTicket(vehicle, this);
        }
    }
}
