// Stands in for the plate-recognition (LPR) camera: a socket.io server (Engine.IO v3, as the app's
// socket.io-client 1.0.0 speaks) on 127.0.0.1:3000, built on netty-socketio. It emits
// "licence_plate_recognized" {"license_plate": ...} for a plate a run gives it and records the
// "totem_car_detected" events the app sends.
package standin;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LprServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 3000;

    private static SocketIOServer server;
    private static final List<String> TOTEM_EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private LprServer() {
    }

    /** Starts the socket.io server once on 127.0.0.1:3000; later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        Configuration config = new Configuration();
        config.setHostname(HOST);
        config.setPort(PORT);
        SocketConfig socketConfig = new SocketConfig();
        socketConfig.setReuseAddress(true);
        config.setSocketConfig(socketConfig);
        // Under the host java.vm.name is "Dalvik", so netty takes the platform for Android with
        // Java 6 and would compress through JZlib, which is not on the class path: no compression.
        config.setHttpCompression(false);
        config.setWebsocketCompression(false);
        SocketIOServer s = new SocketIOServer(config);
        s.addConnectListener(new ConnectListener() {
            @Override
            public void onConnect(SocketIOClient client) {
                System.out.println("[lpr] client connected " + client.getSessionId());
            }
        });
        s.addDisconnectListener(new DisconnectListener() {
            @Override
            public void onDisconnect(SocketIOClient client) {
                System.out.println("[lpr] client disconnected " + client.getSessionId());
            }
        });
        s.addEventListener("totem_car_detected", Object.class, new DataListener<Object>() {
            @Override
            public void onData(SocketIOClient client, Object data, AckRequest ackRequest) {
                String text = String.valueOf(data);
                TOTEM_EVENTS.add(text);
                System.out.println("[lpr] totem_car_detected: " + text);
            }
        });
        s.start();
        server = s;
        System.out.println("[lpr] listening on " + HOST + ":" + PORT);
    }

    /** Emits licence_plate_recognized {"license_plate": plate} to every connected app. */
    public static void recognize(String plate) {
        if (server == null) {
            throw new IllegalStateException("LprServer not started");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("license_plate", plate);
        server.getBroadcastOperations().sendEvent("licence_plate_recognized", data);
        System.out.println("[lpr] licence_plate_recognized: " + plate + " (" + connectionCount() + " client(s))");
    }

    /** The data of every totem_car_detected event received, in order. */
    public static List<String> totemEvents() {
        synchronized (TOTEM_EVENTS) {
            return new ArrayList<>(TOTEM_EVENTS);
        }
    }

    /** Connected socket.io clients now. */
    public static int connectionCount() {
        return server == null ? 0 : server.getAllClients().size();
    }

    /** Waits up to timeoutMillis for a client to connect. */
    public static boolean awaitConnection(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (connectionCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return connectionCount() > 0;
    }

    public static void clear() {
        TOTEM_EVENTS.clear();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        clear();
    }

}
