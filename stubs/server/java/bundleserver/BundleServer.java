// Stand-in for the bundle server that serves the app's Weex pages (not part of this repo): serves
// the files under a folder (stubs/server by default, so /dist/index.js) on 127.0.0.1:8080, the
// address that res/xml/app_config.xml names. Used by the start (start/AppStart.java) and the tests.
package bundleserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class BundleServer {
    public static final int PORT = 8080;
    private static HttpServer server;
    private static File root = new File("stubs/server");

    /** Starts the server once; later calls only change the folder it serves. */
    public static synchronized void serve(File folder) throws IOException {
        root = folder;
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }
}
