/*
 * Lets an operator close out a vehicle by entering or scanning a liberated ticket number and
 * sending it with the vehicle id to the fast-exit endpoint. The vehicle id and formatted amount
 * arrive as intent extras in onCreate. The OCR button opens a camera screen, and its result fills
 * the ticket field only when that screen reports the ticket as liberated. The exit button checks
 * that the ticket is not empty, then saveExitVehicle sends the request, retrying once on a network
 * failure. On success it returns the updated vehicle to the caller and finishes.
 */
package cl.galvitec.parkingapp.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.api.WebService;
import cl.galvitec.parkingapp.dialogs.LoadingDialog;
import cl.galvitec.parkingapp.dialogs.ResponseDialog;
import cl.galvitec.parkingapp.models.APIError;
import cl.galvitec.parkingapp.models.Vehicle;
import cl.galvitec.parkingapp.utilities.ErrorUtility;
import cl.galvitec.parkingapp.utilities.TelephoneUtility;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FastExitActivity extends AppCompatActivity {

    private TextView fastExitAmountTextView;
    private EditText fastExitTicketEditText;
    private Button fastExitOCRButton;
    private Button fastExitVehicleExitButton;
    private Button fastExitClearButton;
    /**
     * Last ticket read, either from the OCR result or from the text field just before sending.
     */
    private String ticket;
    private Context mContext = this;
    /**
     * Built from intent extras in onCreate and replaced by the server's response body after a
     * successful send.
     */
    private Vehicle vehicle;
    /**
     * Request code that onActivityResult uses to match the OCR screen's result.
     */
    private final int CAMERA_CODE = 123;

    private ProgressDialog fastExitProgressDialog;
    /**
     * Counts failed sends in the current exit attempt; it is reset to 0 on any HTTP response or
     * after the last retry gives up.
     */
    private int retryCount = 0;
    /**
     * Maximum retries after a failure: with 1, a send is tried at most twice before the error
     * dialog shows.
     */
    private int retryAttempts = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_parking_fast_exit);

        vehicle = new Vehicle();
        // A missing "id" extra leaves the id at 0, and that value is sent as is to the endpoint.
        vehicle.setId(getIntent().getIntExtra("id", 0));
        vehicle.setTotalFormatted(getIntent().getStringExtra("amount"));

        setupToolbar();
        setupContentView();
        setupInitialState();
        setupOnClickListener();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Salida Rápida");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_arrow_back_white);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    private void setupContentView() {
        fastExitAmountTextView = findViewById(R.id.fastExitAmountTextView);
        fastExitTicketEditText = findViewById(R.id.fastExitTicketEditText);
        fastExitOCRButton = findViewById(R.id.fastExitOCRButton);
        fastExitVehicleExitButton = findViewById(R.id.fastExitVehicleExitButton);
        fastExitClearButton = findViewById(R.id.fastExitClearButton);
    }

    private void setupInitialState() {
        // The dialog is created once here and reused, with a new message, for each send.
        fastExitProgressDialog = LoadingDialog.create(mContext, "Cargando Información...");
        fastExitAmountTextView.setText(vehicle.getTotalFormatted());
    }

    private void setupOnClickListener() {
        fastExitOCRButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ocrIntent = new Intent().setClass(mContext, OCRPhotoActivity.class);
                startActivityForResult(ocrIntent, CAMERA_CODE);
            }
        });
        fastExitVehicleExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptTicket();
            }
        });

        fastExitClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearVehicleExit();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for the OCR request is acted on; cancelled results and other codes go
        // straight to the superclass call.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    switch (requestCode) {
                        case CAMERA_CODE:
                            // The OCR screen returns the ticket text and a liberated flag. A
                            // missing flag counts as not liberated, so the field stays unchanged
                            // and a dialog explains why.
                            ticket = data.getStringExtra("ticket");
                            boolean liberated = data.getBooleanExtra("liberated", false);
                            if (liberated) {
                                fastExitTicketEditText.setText(ticket);
                            } else {
                                HomeActivity.createEmptyDialog(mContext, "Ticket escaneado no es un ticket liberado.").show();
                            }
                            break;
                    }
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void saveExitVehicle() {
        fastExitProgressDialog.setMessage("Enviando datos...");
        fastExitProgressDialog.show();
        // The ticket is read again from the field, so any manual edit made after a scan is what
        // gets sent.
        ticket = fastExitTicketEditText.getText().toString();
        vehicle.setLiberatedTicketNumber(ticket);
        WebService webservice = new WebService();
        // The request carries the stored access token, the device id, the ticket and the vehicle
        // id.
        Call<Vehicle> call = webservice.createEndPoint().vehicleFastExit(UserPreferenceUtility.getSingleAccessToken(mContext), TelephoneUtility.getDeviceId(mContext), ticket, vehicle.getId());
        call.enqueue(new Callback<Vehicle>() {
            @Override
            public void onResponse(Call<Vehicle> call, Response<Vehicle> response) {
                // Any HTTP response, success or error, ends the retry sequence.
                retryCount = 0;
                fastExitProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    vehicle = response.body();
                    Intent intent = new Intent(mContext, FastEntryActivity.class);
                    intent.putExtra("vehicle", vehicle);
                    // The updated vehicle goes back to the caller under the "vehicle" extra before
                    // this screen closes.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // A 401 shows the server's message briefly and passes the code to
                    // HomeActivity.authorizedOrLogout; other error codes show the parsed message
                    // in an error dialog.
                    if (response.code() == 401) {
                        APIError error = ErrorUtility.parseError(response);
                        Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                        HomeActivity.authorizedOrLogout(response.code(), mContext);
                    } else {
                        APIError error = ErrorUtility.parseError(response);
                        new ResponseDialog().dialogError(mContext, error.getMessage()).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Vehicle> call, Throwable t) {
                // Trace with retryAttempts 1: the first failure sees retryCount 0, so it resends
                // and sets the count to 1. A second failure sees 1, which is not below 1, so the
                // error dialog shows and the count resets to 0.
                if (retryCount < retryAttempts) {
                    fastExitProgressDialog.dismiss();
                    Log.e("Retrying ", "... (" + retryCount + " out of " + retryAttempts + ")");
                    saveExitVehicle();
                    // The count rises after the resend is enqueued. Enqueue returns at once and
                    // Retrofit delivers callbacks later on the main thread, so the new count is in
                    // place before that callback runs.
                    retryCount++;
                } else {
                    fastExitProgressDialog.dismiss();
                    new ResponseDialog().dialogError(mContext, t.getLocalizedMessage()).show();
                    retryCount = 0;
                }
            }
        });
    }

    /**
     * Enables the exit button again and empties the ticket field so another ticket can be entered.
     */
    public void clearVehicleExit() {
        fastExitVehicleExitButton.setEnabled(true);
        fastExitTicketEditText.setText("");
    }

    private void attemptTicket() {
        // Only emptiness is checked, so any non-empty text, including spaces, is sent to the
        // server.
        if (fastExitTicketEditText.getText().toString().isEmpty()) {
            HomeActivity.createEmptyDialog(mContext, "Debe ingresar numero de ticket liberado").show();
        } else {
            saveExitVehicle();
        }
    }
}
