/*
 * Stand-in for the licence server (stubs/, see README). Once the 31 days from the first play are
 * over, the game's licence check (au/Authorize) asks a server over HTTP whether the licence still
 * holds: in HOST mode at the URL in the auth-value property, in VIBO mode at the fixed address in
 * UidChecker. Those servers are not reachable from here, and no licence can be bought here, so this
 * one answers every request, whatever its path, with a refusal and never with a pass: a body of the
 * single byte 0x01, which both checks read as "not licensed" (result code 10). It also serves as an
 * HTTP proxy, since a proxied request is answered the same way: with the JVM's http.proxyHost and
 * http.proxyPort set to it, the VIBO check's fixed address reaches it instead of the outside.
 * It listens on this machine's loopback address only.
 */
package host.licence;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class LicenceServer implements HttpHandler {

    /** The refusal: HOST reads any first character but '0' as one, VIBO reads U+0001 as one. */
    static final byte[] REFUSAL = {1};

    /** Requests answered so far, and the last one's target (an absolute URI when proxied). */
    public static volatile int requests;
    public static volatile String lastTarget;

    /** Starts the stand-in on 127.0.0.1 at the given port (0: any free port) and returns it. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new LicenceServer());
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        lastTarget = exchange.getRequestURI().toString();
        requests++;
        System.out.println("licence stand-in: refused " + exchange.getRequestMethod() + " " + lastTarget);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, REFUSAL.length);
        OutputStream body = exchange.getResponseBody();
        body.write(REFUSAL);
        body.close();
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765).getAddress().getPort();
        System.out.println("licence stand-in on 127.0.0.1:" + port + ": every check is refused");
    }
}
