/*
 * Stand-in for the push server, which can't be had here: the REST api that the push client's
 * rest package calls (verification codes, installations) over HTTPS on 443, and the MQTT broker
 * over TLS on 4443 (embedded Moquette), where a message published on app/<appId>/publish/<topic>
 * is delivered on app/<appId>/user/<topic>. stubs/hosts points the server's host names at this
 * machine and stubs/push-server.p12 is its key; both are given as JVM properties.
 */
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PushServer {
    public static final int HTTPS_PORT = 443;
    public static final int MQTT_PORT = 4443;

    private static PushServer running;

    private final SecureRandom random = new SecureRandom();
    /** The last code sent to each user id. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Installations by id, with the fields last saved for each. */
    public final Map<String, JSONObject> installations = new ConcurrentHashMap<>();
    /** Topics of the events the clients published (seen, dismiss). */
    public final List<String> events = new CopyOnWriteArrayList<>();
    private HttpsServer https;
    private Server broker;

    /**
     * Starts the server once; later calls return the running one.
     */
    public static synchronized PushServer start() throws Exception {
        if (running == null) {
            PushServer server = new PushServer();
            server.open();
            running = server;
        }
        return running;
    }

    private void open() throws Exception {
        String keyStore = System.getProperty("javax.net.ssl.trustStore", "stubs/push-server.p12");
        String password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/api/", new Api());
        https.start();

        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", "disabled");
        config.setProperty("websocket_port", "disabled");
        config.setProperty("ssl_port", String.valueOf(MQTT_PORT));
        config.setProperty("jks_path", keyStore);
        config.setProperty("key_store_type", "pkcs12");
        config.setProperty("key_store_password", password);
        config.setProperty("key_manager_password", password);
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        broker = new Server();
        broker.startServer(config);
        broker.addInterceptHandler(new Router());
    }

    /**
     * The code last sent to the user, as the SMS would show it.
     */
    public String codeFor(String userId) {
        return codes.get(userId);
    }

    /**
     * Publishes a message to app/<appId>/user/<topic>, as the server does for a published one.
     */
    public void deliver(String appId, String topic, String payload) {
        broker.internalPublish(MqttMessageBuilders.publish()
                .topicName("app/" + appId + "/user/" + topic)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false)
                .payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8))
                .build(), "push-server");
    }

    /**
     * Hands messages published for a topic on to its subscribers, and keeps the events.
     */
    private final class Router extends AbstractInterceptHandler {
        @Override
        public String getID() {
            return "router";
        }

        @Override
        public void onPublish(InterceptPublishMessage message) {
            String[] parts = message.getTopicName().split("/", 4);
            if (parts.length == 4 && parts[0].equals("app")) {
                byte[] payload = new byte[message.getPayload().readableBytes()];
                message.getPayload().getBytes(message.getPayload().readerIndex(), payload);
                if (parts[2].equals("publish")) {
                    deliver(parts[1], parts[3], new String(payload, StandardCharsets.UTF_8));
                } else if (parts[2].equals("event")) {
                    events.add(message.getTopicName());
                }
            }
            super.onPublish(message);
        }

        @Override
        public void onSessionLoopError(Throwable error) {
            error.printStackTrace();
        }
    }

    /**
     * POST verification/requestCode, POST verification/verify, POST installation (a new one, or
     * the fields sent for a known id) and DELETE installation/<id>, each with an access token.
     */
    private final class Api implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            String query = exchange.getRequestURI().getRawQuery();
            String method = exchange.getRequestMethod();
            try {
                if (query == null || !query.startsWith("access_token=")
                        || URLDecoder.decode(query.substring("access_token=".length()), "UTF-8").isEmpty()) {
                    answer(exchange, 401, new JSONObject().put("error", "access token required"));
                } else if (method.equals("POST") && path.equals("verification/requestCode")) {
                    JSONObject body = body(exchange);
                    String code = String.valueOf(10000 + random.nextInt(90000));
                    codes.put(body.getString("userId"), code);
                    // The code is only printed to standard output, and codeFor returns it, where
                    // the push server sends it to the user as an SMS; nothing is sent to the phone
                    // here.
                    System.out.println("[push server] SMS to " + body.getString("userId") + ": " + code);
                    answer(exchange, 200, new JSONObject().put("result", true));
                } else if (method.equals("POST") && path.equals("verification/verify")) {
                    JSONObject body = body(exchange);
                    boolean valid = body.getString("code").equals(codes.get(body.getString("userId")));
                    answer(exchange, 200, new JSONObject().put("result", valid));
                } else if (method.equals("POST") && path.equals("installation")) {
                    JSONObject body = body(exchange);
                    String id = body.optString("id", "");
                    JSONObject stored = installations.get(id);
                    if (stored == null) {
                        id = UUID.randomUUID().toString();
                        stored = new JSONObject();
                    }
                    // a save to a known id updates the fields it sends
                    for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        stored.put(key, body.get(key));
                    }
                    stored.put("id", id);
                    installations.put(id, stored);
                    answer(exchange, 200, stored);
                } else if (method.equals("DELETE") && path.startsWith("installation/")) {
                    boolean removed = installations.remove(path.substring("installation/".length())) != null;
                    answer(exchange, removed ? 200 : 404, new JSONObject().put("count", removed ? 1 : 0));
                } else {
                    answer(exchange, 404, new JSONObject().put("error", "no such method"));
                }
            } catch (JSONException e) {
                answer(exchange, 400, new JSONObject());
            }
        }

        private JSONObject body(HttpExchange exchange) throws IOException, JSONException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        }

        private void answer(HttpExchange exchange, int status, JSONObject json) throws IOException {
            byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }
}
