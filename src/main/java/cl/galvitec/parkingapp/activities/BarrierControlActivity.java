package cl.galvitec.parkingapp.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cl.galvitec.parkingapp.R;
import cl.galvitec.parkingapp.models.Barrier;
import cl.galvitec.parkingapp.utilities.UserPreferenceUtility;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Opens the branch's entry or exit barrier through its Bluetooth LE relay, then returns to
 * HomeActivity. The "type" extra picks the side: 1 entry, 2 exit, 3 entry in a branch that takes
 * payment at entry. The relay is reached by its MAC; after connecting and discovering its
 * services the relay password is written to the stored characteristic of the stored service.
 * The stored delay is the wait, in seconds, between discovery and that write, and the hold the
 * time, in seconds, the connection is kept after the write before going home. Every caller has
 * finished its own screen, so this screen always ends by starting HomeActivity.
 */
public class BarrierControlActivity extends AppCompatActivity {

    private static final String TAG = BarrierControlActivity.class.getSimpleName();

    TextView barrierControlTitleTextView;
    TextView barrierControlStatusTextView;

    int type = 1;
    String releeMac = "";
    String releePassword = "";
    String bleService = "";
    String bleCharacteristic = "";
    float delay = 0;
    float hold = 0;

    private BluetoothGatt bluetoothGatt;
    /**
     * GATT callbacks arrive on a Binder thread, so each one is handed to the main thread here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set once the screen is leaving, so late callbacks (such as the disconnection that closing
     * the connection causes) do nothing.
     */
    private boolean done = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barrier_control);

        barrierControlTitleTextView = findViewById(R.id.barrierControlTitleTextView);
        barrierControlStatusTextView = findViewById(R.id.barrierControlStatusTextView);

        type = getIntent().getIntExtra("type", 1);
        setupBarrierData();
        connectBarrier();
    }

    /**
     * getUser fills the barrier with both sides' relay settings as the last login stored them.
     */
    private void setupBarrierData() {
        Barrier barrier = UserPreferenceUtility.getUser(this).getBarrier();
        if (type == 2) {
            barrierControlTitleTextView.setText("Barrera de Salida");
            releeMac = barrier.getExitReleeMac();
            releePassword = barrier.getExitReleePassword();
            bleService = barrier.getExitBleService();
            bleCharacteristic = barrier.getExitBleCharacteristic();
            delay = barrier.getExitDelay();
            hold = barrier.getExitHold();
        } else {
            barrierControlTitleTextView.setText("Barrera de Entrada");
            releeMac = barrier.getEntryReleeMac();
            releePassword = barrier.getEntryReleePassword();
            bleService = barrier.getEntryBleService();
            bleCharacteristic = barrier.getEntryBleCharacteristic();
            delay = barrier.getEntryDelay();
            hold = barrier.getEntryHold();
        }
        Log.d(TAG, "type " + type + " mac " + releeMac + " delay " + delay + " hold " + hold);
    }

    private void connectBarrier() {
        if (releeMac == null || releeMac.isEmpty()) {
            barrierFailed("La barrera no tiene un relé configurado");
            return;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            barrierFailed("Bluetooth no disponible en este dispositivo");
            return;
        }

        barrierControlStatusTextView.setText("Conectando con la barrera...");
        try {
            // getRemoteDevice only accepts upper-case MAC addresses.
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(releeMac.trim().toUpperCase());
            bluetoothGatt = device.connectGatt(this, false, gattCallback);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "MAC: " + e.getMessage());
        } catch (SecurityException e) {
            Log.e(TAG, "Permission: " + e.getMessage());
        }
        // A null connection means Bluetooth is off or the MAC is invalid.
        if (bluetoothGatt == null) {
            barrierFailed("No fue posible conectar con la barrera");
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (done) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                        barrierControlStatusTextView.setText("Conectado, buscando servicio...");
                        if (!gatt.discoverServices()) {
                            barrierFailed("No fue posible leer los servicios de la barrera");
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        barrierFailed("No fue posible conectar con la barrera");
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (done) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        barrierControlStatusTextView.setText("Abriendo barrera...");
                        // The relay gets the password only after the configured delay.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                writePassword(gatt);
                            }
                        }, secondsToMillis(delay));
                    } else {
                        barrierFailed("No fue posible leer los servicios de la barrera");
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (done) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        barrierOpened();
                    } else {
                        barrierFailed("La barrera rechazó la apertura");
                    }
                }
            });
        }
    };

    private void writePassword(BluetoothGatt gatt) {
        if (done) {
            return;
        }
        BluetoothGattCharacteristic characteristic = null;
        try {
            BluetoothGattService service = gatt.getService(UUID.fromString(bleService.trim()));
            if (service != null) {
                characteristic = service.getCharacteristic(UUID.fromString(bleCharacteristic.trim()));
            }
        } catch (RuntimeException e) {
            // A missing or malformed UUID in the settings
            Log.e(TAG, "UUID: " + e.getMessage());
        }
        if (characteristic == null) {
            barrierFailed("No se encontró el servicio de la barrera");
            return;
        }

        String password = releePassword != null ? releePassword : "";
        characteristic.setValue(password.getBytes(Charset.forName("UTF-8")));
        if (!gatt.writeCharacteristic(characteristic)) {
            barrierFailed("No fue posible enviar la clave a la barrera");
        }
    }

    /**
     * The connection is kept for the hold time, so the relay stays engaged, and then the screen
     * goes home.
     */
    private void barrierOpened() {
        barrierControlStatusTextView.setText("Barrera abierta");
        Toast.makeText(this, "Barrera abierta", Toast.LENGTH_SHORT).show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                goToHome();
            }
        }, secondsToMillis(hold));
    }

    private void barrierFailed(String message) {
        if (done) {
            return;
        }
        Log.e(TAG, message);
        barrierControlStatusTextView.setText(message);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        goToHome();
    }

    private long secondsToMillis(float seconds) {
        return seconds > 0 ? (long) (seconds * 1000) : 0;
    }

    private void closeConnection() {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    private void goToHome() {
        if (done) {
            return;
        }
        done = true;
        handler.removeCallbacksAndMessages(null);
        closeConnection();
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        goToHome();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        closeConnection();
        super.onDestroy();
    }
}
