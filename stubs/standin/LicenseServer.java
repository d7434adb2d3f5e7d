// Stand-in for the licence server: listens on 127.0.0.1 and refuses every licence.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the licence server (for tests and runs on the JVM): listens on 127.0.0.1 and
 * refuses every licence, answering HTTP 200 with {"code":403,"msg":"licence refused"}.
 */
public final class LicenseServer {

    private static final byte[] REFUSAL = "{\"code\":403,\"msg\":\"licence refused\"}".getBytes(StandardCharsets.UTF_8);

    private final HttpServer mServer;
    private volatile String mLastBody;

    private LicenseServer(HttpServer server) {
        mServer = server;
    }

    /** port 0: any free port (see getUrl) */
    public static LicenseServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        LicenseServer licenseServer = new LicenseServer(server);
        server.createContext("/", licenseServer::refuse);
        server.start();
        return licenseServer;
    }

    private void refuse(HttpExchange exchange) throws IOException {
        mLastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, REFUSAL.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(REFUSAL);
        }
    }

    /** The address to give the app's licence server setting, e.g. http://127.0.0.1:port/ */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** Body of the last request received (the JSON the app sent), or null */
    public String getLastBody() {
        return mLastBody;
    }

    public void stop() {
        mServer.stop(0);
    }
}
