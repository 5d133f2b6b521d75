/*
 * Holds one static Socket.IO client that connects to a host on port 3000. It passes licence plates
 * received from the server to the registered entry fragment and emits a car-detected event on
 * request. setFragment must be called before a "licence_plate_recognized" event arrives, because
 * the listener calls the stored fragment directly. Each call to connectSocket builds a new socket
 * and assigns it to the shared field.
 */
package cl.galvitec.parkingapp.sockets;

import android.util.Log;

import cl.galvitec.parkingapp.fragments.ParkingEntryFragment;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketManager {

    private static String TAG = SocketManager.class.getSimpleName();
    private static final String PORT = ":3000";
    private static Socket mSocket;
    private static ParkingEntryFragment MyFragment;


    /**
     * Shared by the error and connect-error events. It logs only the first argument.
     */
    private static Emitter.Listener onError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e(TAG, "Error: " + args[0].toString());
        }
    };

    public static void connectSocket(String uri) {
        if (!uri.isEmpty()) {
            try {
                mSocket = IO.socket("http://" + uri + PORT);
            } catch (URISyntaxException e) {
                Log.e(TAG, "MSG: " + e.getMessage());
                e.printStackTrace();
                return;
            }
            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d(TAG, "connected");
                }
            }).on(Socket.EVENT_ERROR, onError)
                    .on(Socket.EVENT_CONNECT_ERROR, onError)
                    .on("licence_plate_recognized", new Emitter.Listener() {
                        @Override
                        public void call(Object... args) {
                            Log.d(TAG, "Licence plate received");
                            Log.d(TAG, "args: " + args[0].toString());
                            try {
                                // The payload is turned into a string and parsed again as JSON,
                                // and only "license_plate" is read. Bad JSON or a missing field
                                // throws JSONException, which is logged as a warning.
                                JSONObject jsonLicensePlate = new JSONObject(args[0].toString());
                                MyFragment.setLicensePlate(jsonLicensePlate.getString("license_plate"));
                            } catch (JSONException e) {
                                Log.w(TAG, "Error trying to parse json");
                            }
                        }
                    });
            mSocket.connect();
        } else {
            Log.w(TAG, "Uri is empty. Cannot connect sockets");
        }

    }

    /**
     * Does nothing if connectSocket has never created a socket. If a socket exists but is not
     * connected, the event is dropped with a warning and not queued.
     */
    public static void vehicleDetected() {
        if (mSocket != null) {
            if (mSocket.connected()) {
                String message = "car check in via operador app";
                Log.d(TAG, "EMITING SOCKET");
                mSocket.emit("totem_car_detected", message);
            } else {
                Log.w(TAG, "Socket is not connected");
            }
        }
    }

    public static void setFragment(ParkingEntryFragment newFragment) {
        MyFragment = newFragment;
    }
}
